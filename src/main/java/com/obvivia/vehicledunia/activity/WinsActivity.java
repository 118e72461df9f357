/*
 * Shows the auctions the logged-in user has won, with a search box that reloads the list filtered
 * by the typed text. detail(search) sends a GET to the "myWins" endpoint carrying the stored
 * USER_ID and the URL-encoded search text, authorised by the stored USER_TOKEN, and handles the
 * JSON reply on OkHttp's background thread. onCreate and pull-to-refresh both call it with an
 * empty search, and the keyboard search action calls it with the trimmed field text. A successful
 * non-empty reply copies each row into a WinsItemBean, swaps the rows into beanList on the UI
 * thread and builds a fresh MyWinsAdapter over that list.
 */
package com.obvivia.vehicledunia.activity;

import android.net.Uri;
import android.os.Bundle;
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
import com.obvivia.vehicledunia.adapter.MyWinsAdapter;
import com.obvivia.vehicledunia.beans.WinsItemBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinsActivity extends AppCompatActivity {

    RecyclerView rv_auction_item;
    TextView tvnodata;
    ImageView ivback;
    SwipeRefreshLayout swipeRefresh;
    String pay_amount = "";
    EditText etsearch;
    /**
     * The list MyWinsAdapter draws; replaced wholesale on each successful load, and cleared before
     * each request and on empty results.
     */
    List<WinsItemBean> beanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wins);
        tvnodata = findViewById(R.id.tvnodata);
        etsearch = findViewById(R.id.etsearch);
        ivback = findViewById(R.id.ivback);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        rv_auction_item = findViewById(R.id.rv_auction_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_auction_item.setLayoutManager(layoutManager);
        rv_auction_item.setItemAnimator(new DefaultItemAnimator());
        pay_amount = PrefManager.getString(this,"PAYMENT_PRICE");
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WinsActivity.this.finish();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped immediately and the ProgressBuilder dialog shows
                // progress instead; refresh always loads with an empty search, so any text left in
                // the search box is not applied.
                swipeRefresh.setRefreshing(false);
                if (InternetConnection.checkConnection(WinsActivity.this)) {
                    detail("");
                } else {
                    new ProjectUtils().no_internet(WinsActivity.this);
                }
            }
        });
        if (InternetConnection.checkConnection(this)) {
            detail("");
        } else {
            new ProjectUtils().no_internet(this);
        }

    }


    /**
     * Loads the wins matching search and rebuilds the list; each call first clears beanList and
     * detaches the adapter, so old rows vanish while the request is pending.
     */
    private void detail(String search) {
        beanList.clear();
        rv_auction_item.setAdapter(null);
        ProgressBuilder pb = new ProgressBuilder(this);
        pb.show();

        // A new client per call, with 60-second timeouts on connect, read and write.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Uri.encode escapes the search text for the query string, e.g. "swift dzire" is sent as
        // "swift%20dzire" and "&" as "%26", so typed text cannot split into extra parameters;
        // USER_ID is appended as stored, without encoding.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "myWins?login_id="+PrefManager.getString(WinsActivity.this,"USER_ID")+"&search=" + Uri.encode(search))
                .method("GET", null)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(WinsActivity.this, "USER_TOKEN"))
                .build();
        // Callbacks run off the main thread, so every view change below is wrapped in
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network failure the dialog is closed and the message printed; beanList
                // stays empty and no adapter is set.
                WinsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {


                    // The dialog is closed before the body is read, so it disappears whether or
                    // not the parsing below succeeds.
                    pb.dismiss();
                    final String responce = response.body().string().trim();
                    System.out.println("buildingList_result=" + responce);
                    JSONObject jsonObject = new JSONObject(responce);
                    // optString gives "" for a missing key and "true" for a JSON boolean true, so
                    // either form of status passes the case-insensitive check below.
                    String success_flag = jsonObject.optString("status");
                    String errorcode = jsonObject.optString("code");
                    String massage_flag = jsonObject.optString("message");
                    if (success_flag.equalsIgnoreCase("true")) {
                        // "data" is read as text and reparsed, then its "mywin" value as an array;
                        // a missing or malformed part throws and lands in the catch block.
                        String getdata = jsonObject.optString("data");
                        JSONObject jsonObject2 = new JSONObject(getdata);
                        String mywin = jsonObject2.optString("mywin");
                        JSONArray jsonArray = new JSONArray(mywin);
                        if (jsonArray.length() == 0) {
                            WinsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared on the UI thread, the same thread the non-empty
                                    // branch uses to fill the list.
                                    beanList.clear();
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_auction_item.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // Each key must match the server's JSON spelling exactly, because a
                            // mismatched key silently reads as "". The "images" value goes into
                            // image_array unparsed. Rows are collected here and moved into beanList
                            // on the UI thread, so two loads in flight cannot mix their rows.
                            List<WinsItemBean> rows = new ArrayList<>();
                            // One WinsItemBean per array element, in server order; a three-element
                            // mywin array yields three rows.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                String id = jsonObject3.optString("id");
                                String base_price = jsonObject3.optString("base_price");
                                String contract_no = jsonObject3.optString("contract_no");
                                String yard_name = jsonObject3.optString("yard_name");
                                String yard_code = jsonObject3.optString("yard_code");
                                String yard_city = jsonObject3.optString("yard_city");
                                String yard_region = jsonObject3.optString("yard_region");
                                String yard_state = jsonObject3.optString("yard_state");
                                String make = jsonObject3.optString("make");
                                String chassis_desc = jsonObject3.optString("chassis_desc");
                                String ppt = jsonObject3.optString("ppt");
                                String rc_no = jsonObject3.optString("rc_no");
                                String vehicle_registered = jsonObject3.optString("vehicle_registered");
                                String engine_no = jsonObject3.optString("engine_no");
                                String chassis_no = jsonObject3.optString("chassis_no");
                                String yom = jsonObject3.optString("yom");
                                String reposs_date = jsonObject3.optString("reposs_date");
                                String days_in_stock = jsonObject3.optString("days_in_stock");
                                String rc_avaliable_status = jsonObject3.optString("rc_avaliable_status");
                                String valuation_link = jsonObject3.optString("valuation_link");
                                String fuel_type = jsonObject3.optString("fuel_type");
                                String vd_contact_person = jsonObject3.optString("vd_contact_person");
                                String vd_contact_number = jsonObject3.optString("vd_contact_number");
                                String remark = jsonObject3.optString("remark");
                                String image = jsonObject3.optString("image");
                                String stock_status = jsonObject3.optString("stock_status");
                                String created_at = jsonObject3.optString("created_at");
                                String is_wish = jsonObject3.optString("is_wish");
                                String bid_amount = jsonObject3.optString("bid_amount");
                                String winId = jsonObject3.optString("winId");
                                String images = jsonObject3.optString("images");

                                WinsItemBean bean = new WinsItemBean();
                                bean.setImage_array(images);
                                bean.setWinId(winId);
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

                                rows.add(bean);
                            }
                            WinsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing before addAll means a repeated load replaces the
                                    // rows instead of appending, and the list changes only on the
                                    // thread that draws it.
                                    beanList.clear();
                                    beanList.addAll(rows);
                                    tvnodata.setVisibility(View.GONE);
                                    rv_auction_item.setVisibility(View.VISIBLE);
                                    // The search listener is attached here, only after a load that
                                    // returned at least one win, and is replaced on each such
                                    // load; an empty or failed first load leaves the keyboard
                                    // search action without this handler.
                                    etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                        @Override
                                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                            // Only the keyboard's search action triggers a reload
                                            // and returns true to consume it; other actions return
                                            // false so their default handling runs.
                                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                                beanList.clear();
                                                if (InternetConnection.checkConnection(WinsActivity.this)) {
                                                    // The field text is trimmed, so "  swift " searches
                                                    // for "swift".
                                                    detail(etsearch.getText().toString().trim());
                                                } else {
                                                    new ProjectUtils().no_internet(WinsActivity.this);
                                                }
                                                return true;
                                            }
                                            return false;
                                        }
                                    });
                                    // A new adapter is built on every successful load over the
                                    // same beanList instance.
                                    MyWinsAdapter myWinsAdapter = new MyWinsAdapter(beanList, WinsActivity.this);
                                    rv_auction_item.setAdapter(myWinsAdapter);
                                }
                            });
                        }
                    } else {
                        // Codes 422 and 403 pass the server message to ProjectUtils.Authorization;
                        // any other failure shows the no-data text, with the previous rows already
                        // cleared at the start of the call.
                        if (errorcode.equalsIgnoreCase("422") || errorcode.equalsIgnoreCase("403")) {
                            WinsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().Authorization(WinsActivity.this, massage_flag);
                                }
                            });
                        } else {
                            WinsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_auction_item.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing closes the dialog and prints the
                    // trace; visibility is left unchanged and no adapter is set.
                    pb.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Back ends the activity with finish(), as the back arrow does.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
