/*
 * Lists the vehicles in one auction, chosen by the auction_id intent extra, and shows a countdown
 * to the auction's end. detail posts the user id, auction id and search text to the auction/detail
 * endpoint. Its callback reads end_date and membership from auction_info and turns items into
 * AuctionItemBean objects in the shared beanList. On a non-empty result the main thread shows the
 * list, sets the Counter's date and builds an AuctionItemAdapter with end_date, membership and
 * auction_id. Pull-to-refresh and the keyboard search action call detail again, and onDestroy
 * cancels the Timer.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.AuctionItemAdapter;
import com.obvivia.vehicledunia.beans.AuctionItemBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;
import com.obvivia.vehicledunia.util.countDown.Counter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionItemActivity extends AppCompatActivity {
    RecyclerView rv_auction_item;
    ImageView ivback;
    EditText etsearch;
    TextView tvnodata;
    SwipeRefreshLayout swipeRefresh;

    String pay_amount = "";
    /**
     * This one list instance is reused across reloads: detail clears it, the callback refills it,
     * and each new adapter is built over it.
     */
    List<AuctionItemBean> beanList = new ArrayList<>();

    private final Timer mTimer = new Timer();

    /**
     * A countdown view from the layout; it receives the auction's end time through setDate once a
     * non-empty result arrives.
     */
    private Counter mCounter1;

    /**
     * Set once from the intent in onCreate. It is sent with every detail request and passed to the
     * adapter.
     */
    String auction_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_item);

        // This extra selects which auction the screen loads.
        auction_id = getIntent().getStringExtra("auction_id");
        Log.d("MYT", "auction_id" + auction_id);

        tvnodata = findViewById(R.id.tvnodata);
        mCounter1 = findViewById(R.id.counte1);
        etsearch = findViewById(R.id.etsearch);
        ivback = findViewById(R.id.ivback);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        rv_auction_item = findViewById(R.id.rv_auction_item);
        LinearLayoutManager manager = new LinearLayoutManager(AuctionItemActivity.this);
        rv_auction_item.setLayoutManager(manager);
        rv_auction_item.setItemAnimator(new DefaultItemAnimator());

        // Filled from the PAYMENT_PRICE preference.
        pay_amount = PrefManager.getString(AuctionItemActivity.this, "PAYMENT_PRICE");

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once because detail shows its own progress
                // dialog.
                swipeRefresh.setRefreshing(false);
                if (InternetConnection.checkConnection(AuctionItemActivity.this)) {
                    // A refresh reloads with an empty search, so any text in etsearch is not
                    // applied.
                    detail("");
                } else {
                    new ProjectUtils().no_internet(AuctionItemActivity.this);
                }
            }
        });

        // The first load runs only when a connection is reported. Otherwise the no-internet
        // handler runs and the list stays empty until a refresh.
        if (InternetConnection.checkConnection(AuctionItemActivity.this)) {
            detail("");
        } else {
            new ProjectUtils().no_internet(AuctionItemActivity.this);
        }
    }

    /**
     * Back closes the screen directly, the same as the back arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer ends its background thread, so it does not outlive the activity.
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Requests this auction's items filtered by search, where an empty string sends no filter, and
     * rebuilds the list and countdown from the reply. The call is asynchronous; this method
     * returns before the result arrives.
     */
    private void detail(String search) {
        // Clearing the list and detaching the adapter first keeps stale rows hidden while the
        // request runs.
        beanList.clear();
        rv_auction_item.setAdapter(null);
        ProgressBuilder progressDialog = new ProgressBuilder(AuctionItemActivity.this);
        progressDialog.show();

        // A new client is built for each call with 60-second connect, read and write limits. A
        // longer stall ends in onFailure.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // The form carries login_id from the stored USER_ID preference, the auction_id from the
        // intent, and the search text.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("login_id", PrefManager.getString(AuctionItemActivity.this, "USER_ID"))
                .addFormDataPart("auction_id", auction_id)
                .addFormDataPart("search", search).build();
        // The endpoint is the api_local_url string resource with "auction/detail" appended,
        // authorised by the stored USER_TOKEN in an X-Authorization bearer header.
        Request request = new Request.Builder()
                .url(this.getString(R.string.api_local_url) + "auction/detail")
                .method("POST", body).addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AuctionItemActivity.this, "USER_TOKEN"))
                .build();

        // Callbacks arrive on an OkHttp worker thread, so view changes below are posted with
        // runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A network error only dismisses the dialog and logs the message. The list stays
                // detached and no toast or empty view is shown.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();

                    // With no body, nothing further happens; the dialog is already dismissed and
                    // the views keep their current state.
                    if (response.body() != null) {
                        String buildingList_result = response.body().string().trim();
                        System.out.println("buildingList_result=" + buildingList_result);

                        Log.d("MYT", "" + PrefManager.getString(AuctionItemActivity.this, "USER_ID"));
                        Log.d("MYT", "" + auction_id);

                        JSONObject object = new JSONObject(buildingList_result);
                        String status = object.optString("status");
                        String code = object.optString("code");
                        String message = object.optString("message");

                        // A JSON boolean true and the string "true" both match, since optString
                        // renders the boolean as text.
                        if (status.equalsIgnoreCase("true")) {
                            String data = object.optString("data");
                            // data and auction_info must each be JSON object text. A missing key
                            // gives "", which throws and ends in the catch.
                            JSONObject dataobj = new JSONObject(data);

                            String auction_info = dataobj.optString("auction_info");
                            JSONObject auctionobj = new JSONObject(auction_info);
                            // optString yields "" for a missing end_date and the text "null" for a
                            // JSON null; both are checked before the countdown is set.
                            String end_date = auctionobj.optString("end_date");
                            String membership = auctionobj.optString("membership");

                            String items = dataobj.optString("items");
                            // items must be JSON array text, or parsing throws into the catch.
                            JSONArray jsonArray = new JSONArray(items);

                            // An empty items array shows the no-data text, and the countdown is
                            // not set in this case.
                            if (jsonArray.length() == 0) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        beanList.clear();
                                        tvnodata.setVisibility(View.VISIBLE);
                                        rv_auction_item.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                // Each element must be an object or getJSONObject throws. Missing
                                // fields become "" through optString.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String id = jsonObject.optString("id");
                                    String base_price = jsonObject.optString("base_price");
                                    String contract_no = jsonObject.optString("contract_no");
                                    String yard_name = jsonObject.optString("yard_name");
                                    String yard_code = jsonObject.optString("yard_code");
                                    String yard_city = jsonObject.optString("yard_city");
                                    String yard_region = jsonObject.optString("yard_region");
                                    String yard_state = jsonObject.optString("yard_state");
                                    String make = jsonObject.optString("make");
                                    String chassis_desc = jsonObject.optString("chassis_desc");
                                    String ppt = jsonObject.optString("ppt");
                                    String rc_no = jsonObject.optString("rc_no");
                                    String vehicle_registered = jsonObject.optString("vehicle_registered");
                                    String engine_no = jsonObject.optString("engine_no");
                                    String chassis_no = jsonObject.optString("chassis_no");
                                    String yom = jsonObject.optString("yom");
                                    String reposs_date = jsonObject.optString("reposs_date");
                                    String days_in_stock = jsonObject.optString("days_in_stock");
                                    String rc_avaliable_status = jsonObject.optString("rc_avaliable_status");
                                    String valuation_link = jsonObject.optString("valuation_link");
                                    String fuel_type = jsonObject.optString("fuel_type");
                                    String vd_contact_person = jsonObject.optString("vd_contact_person");
                                    String vd_contact_number = jsonObject.optString("vd_contact_number");
                                    String remark = jsonObject.optString("remark");
                                    String image = jsonObject.optString("image");
                                    String stock_status = jsonObject.optString("stock_status");
                                    String created_at = jsonObject.optString("created_at");
                                    String is_wish = jsonObject.optString("is_wish");
                                    String bid_amount = jsonObject.optString("bid_amount");
                                    // images comes back as the raw JSON text of the nested value
                                    // and is stored separately from the single image field.
                                    String image_array = jsonObject.optString("images");

                                    AuctionItemBean bean = new AuctionItemBean();
                                    bean.setImage_array(image_array);
                                    bean.setBid_amount(bid_amount);
                                    bean.setIs_wish(is_wish);
                                    bean.setId(id);
                                    bean.setBase_price(base_price);
                                    bean.setContract_no(contract_no);
                                    bean.setYard_name(yard_name);
                                    bean.setYard_code(yard_code);
                                    bean.setYard_city(yard_city);
                                    bean.setYard_region(yard_region);
                                    bean.setYard_state(yard_state);
                                    bean.setMake(make);
                                    bean.setChassis_desc(chassis_desc);
                                    bean.setPpt(ppt);
                                    bean.setRc_no(rc_no);
                                    bean.setVehicle_registered(vehicle_registered);
                                    bean.setEngine_no(engine_no);
                                    bean.setChassis_no(chassis_no);
                                    bean.setYom(yom);
                                    bean.setReposs_date(reposs_date);
                                    bean.setDays_in_stock(days_in_stock);
                                    bean.setRc_avaliable_status(rc_avaliable_status);
                                    bean.setValuation_link(valuation_link);
                                    bean.setFuel_type(fuel_type);
                                    bean.setVd_contact_person(vd_contact_person);
                                    bean.setVd_contact_number(vd_contact_number);
                                    bean.setRemark(remark);
                                    bean.setImage(image);
                                    bean.setStock_status(stock_status);
                                    bean.setCreated_at(created_at);

                                    beanList.add(bean);
                                }

                                // This runs after the loop has finished filling beanList, so the
                                // adapter below is built over the complete list.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        tvnodata.setVisibility(View.GONE);
                                        rv_auction_item.setVisibility(View.VISIBLE);

                                        // When end_date is present, it is split on spaces and the
                                        // first two pieces are joined with "T". A date part and a
                                        // time part separated by one space thus become one
                                        // "dateTtime" string for Counter.setDate.
                                        if (!end_date.isEmpty() && !end_date.equalsIgnoreCase("null")) {
                                            String[] temp = end_date.split(" ");
                                            String date = temp[0] + "T" + temp[1];
                                            mCounter1.setDate(date);
                                        }

                                        // The search listener is attached only after a non-empty
                                        // load, and each successful load replaces the previous
                                        // one.
                                        etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                            @Override
                                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                // Only the keyboard search action triggers a reload
                                                // and is reported as handled. Other actions return
                                                // false.
                                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                                                    beanList.clear();
                                                    if (InternetConnection.checkConnection(AuctionItemActivity.this)) {
                                                        detail(etsearch.getText().toString().trim());
                                                    } else {
                                                        new ProjectUtils().no_internet(AuctionItemActivity.this);
                                                    }
                                                    return true;
                                                } else {
                                                    return false;
                                                }
                                            }
                                        });

                                        // The adapter gets the auction's end_date and membership
                                        // from auction_info along with the auction id.
                                        AuctionItemAdapter mAdapter = new AuctionItemAdapter(beanList, AuctionItemActivity.this, auction_id, end_date, membership);
                                        rv_auction_item.setAdapter(mAdapter);
                                    }
                                });
                            }
                        } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            // Codes 422 and 403, compared as strings, pass the server message to
                            // ProjectUtils.Authorization.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    new ProjectUtils().Authorization(AuctionItemActivity.this, message);
                                }
                            });
                        } else {
                            // Other unsuccessful statuses show the no-data text with no message.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_auction_item.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Parse and read errors only dismiss the dialog and print the stack trace. No
                    // toast is shown and the views are left as they were.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
}
