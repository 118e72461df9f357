/*
 * Shows the signed-in user's auction wishlist as a scrolling list loaded from the server's
 * wishlist endpoint. onCreate wires the views and starts the first load. Pull-to-refresh and the
 * keyboard search action call wishlist again, which clears the shared beanList, posts a multipart
 * form, and handles the reply on OkHttp's callback thread. Parsed items become AuctionWishlishBean
 * objects in beanList, and list and empty-view changes are posted back to the main thread with
 * runOnUiThread. A failed call, an error status, a parse error or an empty item array shows the
 * no-data text instead of the list.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.FavouriteAuctionAdapter;
import com.obvivia.vehicledunia.beans.AuctionWishlishBean;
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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View fields are filled once in onCreate. The bean list is shared between the network callback
 * that fills it and the adapter that displays it.
 */
public class AuctionFavouriteActivity extends AppCompatActivity {
    ImageView ivback;
    RecyclerView rv_user;
    EditText etsearch;
    TextView tvnodata;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Filled from the PAYMENT_PRICE preference in onCreate.
     */
    String pay_amount = "";
    /**
     * The same list instance is kept across reloads, so wishlist clears it instead of replacing
     * it, and each new adapter is built over this one list.
     */
    List<AuctionWishlishBean> beanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_favourite);

        pay_amount = PrefManager.getString(AuctionFavouriteActivity.this, "PAYMENT_PRICE");

        tvnodata = findViewById(R.id.tvnodata);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        etsearch = findViewById(R.id.etsearch);
        ivback = findViewById(R.id.ivback);
        rv_user = findViewById(R.id.rv_user);

        // A vertical linear layout gives one wishlist item per row.
        LinearLayoutManager manager = new LinearLayoutManager(AuctionFavouriteActivity.this);
        rv_user.setLayoutManager(manager);
        rv_user.setItemAnimator(new DefaultItemAnimator());

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once because wishlist shows its own progress
                // dialog; SwipeRefreshLayout would otherwise keep spinning until told to stop.
                swipeRefresh.setRefreshing(false);
                if (InternetConnection.checkConnection(AuctionFavouriteActivity.this)) {
                    // A refresh always reloads with an empty search, so any filter typed into
                    // etsearch is not applied to the reloaded list.
                    wishlist("");
                } else {
                    new ProjectUtils().no_internet(AuctionFavouriteActivity.this);
                }
            }
        });

        // The first load runs only when a connection is reported. Otherwise the no-internet
        // handler runs and the list stays empty until a refresh succeeds.
        if (InternetConnection.checkConnection(AuctionFavouriteActivity.this)) {
            wishlist("");
        } else {
            new ProjectUtils().no_internet(AuctionFavouriteActivity.this);
        }

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Back simply closes this screen with finish, the same as the back arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Fetches the wishlist filtered by search, where an empty string sends no filter, and rebuilds
     * the list from the reply. The call is asynchronous, so this method returns before any result
     * arrives and the callbacks below do the rest.
     */
    private void wishlist(String search) {
        // Clearing the list and detaching the adapter first keeps stale rows from showing while
        // the request is in flight.
        beanList.clear();
        rv_user.setAdapter(null);

        // Each outcome dismisses this dialog: onFailure does, onResponse does on entry, and the
        // catch block does again if parsing fails.
        ProgressBuilder progressDialog = new ProgressBuilder(AuctionFavouriteActivity.this);
        progressDialog.show();

        // A new client is built for each call with 60-second connect, read and write limits. A
        // server that stalls longer than that ends in onFailure.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // The form fields are login_id, taken from the stored USER_ID preference, and the search
        // text.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("login_id", PrefManager.getString(AuctionFavouriteActivity.this, "USER_ID"))
                .addFormDataPart("search", search).build();
        // The endpoint is the api_local_url string resource with "wishlist" appended. The stored
        // USER_TOKEN is sent as a bearer value in the X-Authorization header.
        Request request = new Request.Builder()
                .url(this.getString(R.string.api_local_url) + "wishlist")
                .method("POST", body).addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AuctionFavouriteActivity.this, "USER_TOKEN"))
                .build();
        // enqueue runs the request off the main thread and calls back on an OkHttp worker thread,
        // which is why view updates below go through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network error the exception message is shown as a toast and the no-data
                // text replaces the list.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                        Toast.makeText(AuctionFavouriteActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        tvnodata.setVisibility(View.VISIBLE);
                        rv_user.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    // The body can be read only once, so its text is kept in this string for
                    // logging and parsing.
                    String buildingList_result = response.body().string().trim();
                    System.out.println("buildingList_result=" + buildingList_result);

                    // A body that is not a JSON object throws here and is handled by the catch
                    // below, which shows the error and the empty view.
                    JSONObject object = new JSONObject(buildingList_result);
                    String status = object.optString("status");
                    String code = object.optString("code");
                    String message = object.optString("message");

                    // optString turns a JSON boolean true into "true", so a boolean or a string
                    // status both match. A missing status gives "" and falls through to the code
                    // checks.
                    if (status.equalsIgnoreCase("true")) {
                        String data = object.optString("data");
                        // optString gives "" for a missing data or items key. Parsing "" throws
                        // and lands in the catch, which shows the error and the empty view.
                        JSONObject object_data = new JSONObject(data);
                        String items = object_data.optString("items");
                        JSONArray jsonArray = new JSONArray(items);

                        // A well-formed but empty items array shows the no-data text. No toast is
                        // shown in this case.
                        if (jsonArray.length() == 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_user.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // Each array element must be an object, or getJSONObject throws into
                            // the catch. optString gives "" for any missing field, so absent
                            // fields become empty strings in the bean.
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
                                String stock_status = jsonObject.optString("stock_status");
                                String bid_amount = jsonObject.optString("bid_amount");
                                String auction_id = jsonObject.optString("auction_id");
                                String created_at = jsonObject.optString("created_at");
                                String updated_at = jsonObject.optString("updated_at");
                                // optString returns the JSON text of a nested array or object, so
                                // images reaches the bean as one raw string for the adapter to
                                // interpret.
                                String images = jsonObject.optString("images");

                                AuctionWishlishBean bean = new AuctionWishlishBean();
                                bean.setImage(images);
                                bean.setUpdated_at(updated_at);
                                bean.setCreated_at(created_at);
                                bean.setAuction_id(auction_id);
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
                                bean.setValuation_link(vehicle_registered);
                                bean.setChassis_no(chassis_no);
                                bean.setEngine_no(engine_no);
                                bean.setYom(yom);
                                bean.setReposs_date(reposs_date);
                                bean.setDays_in_stock(days_in_stock);
                                bean.setRc_avaliable_status(rc_avaliable_status);
                                bean.setValuation_link(valuation_link);
                                bean.setFuel_type(fuel_type);
                                bean.setVd_contact_person(vd_contact_person);
                                bean.setVd_contact_number(vd_contact_number);
                                bean.setRemark(remark);
                                bean.setStock_status(stock_status);
                                bean.setBid_amount(bid_amount);

                                // Beans are appended on the worker thread before the runnable
                                // below is posted, so the adapter is built over the complete list.
                                beanList.add(bean);
                            }

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    tvnodata.setVisibility(View.GONE);
                                    rv_user.setVisibility(View.VISIBLE);

                                    FragmentManager fm = getSupportFragmentManager();
                                    // The adapter receives the shared list, this activity and the
                                    // fragment manager.
                                    FavouriteAuctionAdapter adapter = new FavouriteAuctionAdapter(beanList, AuctionFavouriteActivity.this, fm);
                                    rv_user.setAdapter(adapter);

                                    // The search listener is attached only after a non-empty load,
                                    // and each successful load replaces it with a new one. Until
                                    // then this class handles no keyboard search action.
                                    etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                        @Override
                                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                            // Only the keyboard search action starts a reload;
                                            // returning true marks it handled. Other actions
                                            // return false so the default handling still runs.
                                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                                                beanList.clear();
                                                if (InternetConnection.checkConnection(AuctionFavouriteActivity.this)) {
                                                    wishlist(etsearch.getText().toString().trim());
                                                } else {
                                                    new ProjectUtils().no_internet(AuctionFavouriteActivity.this);
                                                }
                                                return true;
                                            } else {
                                                return false;
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        // Codes 422 and 403, compared as strings, pass the server message to
                        // ProjectUtils.Authorization instead of touching the list.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                new ProjectUtils().Authorization(AuctionFavouriteActivity.this, message);
                            }
                        });
                    } else {
                        // Any other unsuccessful status shows the no-data text without a message.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvnodata.setVisibility(View.VISIBLE);
                                rv_user.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // The catch covers JSON errors and body-read failures in onResponse. It shows
                    // the exception message and the empty view.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(AuctionFavouriteActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            tvnodata.setVisibility(View.VISIBLE);
                            rv_user.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }
}
