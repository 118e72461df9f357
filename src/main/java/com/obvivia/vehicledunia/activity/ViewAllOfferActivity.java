/*
 * Lists the purchase offers the server holds for one vehicle, whose ID arrives as the "vehicle_id"
 * intent extra. A load runs once in onCreate and again on each pull-to-refresh, in both cases only
 * when InternetConnection.checkConnection passes; otherwise ProjectUtils.no_internet is called
 * instead. Each load POSTs the ID as a multipart form to the "offers" endpoint with the stored
 * USER_TOKEN as a bearer header, parses the JSON reply off the main thread, then switches the
 * screen between the offer list and the no-data text on the UI thread. beanList is shared state:
 * the loader fills it and the adapter is built over that same list.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.ViewAllOfferAdapter;
import com.obvivia.vehicledunia.beans.ViewOffersBean;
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

public class ViewAllOfferActivity extends AppCompatActivity {

    ImageView ivback;
    /**
     * Rows shown by the adapter; emptied at the start of every load so a refresh replaces the
     * offers rather than appending a second copy.
     */
    List<ViewOffersBean> beanList = new ArrayList<>();
    RecyclerView rv_user;
    SwipeRefreshLayout swipeRefresh;
    TextView tvnodata;
    /**
     * Holds whatever getStringExtra returns, so it is null when the launching intent carries no
     * "vehicle_id".
     */
    String vehicle_id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_offers);
        vehicle_id=getIntent().getStringExtra("vehicle_id");
        swipeRefresh=findViewById(R.id.swipeRefresh);
        tvnodata=findViewById(R.id.tvnodata);
        ivback=findViewById(R.id.ivback);
        rv_user=findViewById(R.id.rv_user);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        rv_user.setLayoutManager(layoutManager);
        rv_user.setItemAnimator(new DefaultItemAnimator());

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once; progress during the request is shown by
                // the ProgressBuilder dialog instead.
                swipeRefresh.setRefreshing(false);
                if (InternetConnection.checkConnection(ViewAllOfferActivity.this)) {
                    vehical_bazar_offer_list();
                } else {
                    new ProjectUtils().no_internet(ViewAllOfferActivity.this);
                }
            }
        });

        if (InternetConnection.checkConnection(this)) {
            vehical_bazar_offer_list();
        } else {
            new ProjectUtils().no_internet(this);
        }

    }

    /**
     * Fetches the offer list and rebuilds the screen from it; the result arrives asynchronously,
     * so the method returns before any row is shown.
     */
    private void vehical_bazar_offer_list() {
        beanList.clear();
        // Detaching the adapter together with clearing the list keeps the RecyclerView from
        // drawing stale rows while the new request is in flight.
        rv_user.setAdapter(null);
        ProgressBuilder pb = new ProgressBuilder(this);
        pb.show();

        // A new client is built per call, with 60-second connect, read and write timeouts, so a
        // stalled server ends in onFailure after at most a minute per phase.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM);
        buildernew.addFormDataPart("vehicle_id", vehicle_id);

        RequestBody body = buildernew.build();
        // The endpoint is the api_local_url string resource with "offers" appended directly, so
        // that resource must end in a slash for the path to join correctly.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "offers")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(ViewAllOfferActivity.this, "USER_TOKEN"))
                .build();

        // enqueue returns immediately and OkHttp calls back on a background thread, which is why
        // every view change below is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {

                // On a network failure the dialog is closed and the message printed; the list
                // stays empty and without an adapter, as set at the start of the load.
                ViewAllOfferActivity.this.runOnUiThread(new Runnable() {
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


                    pb.dismiss();
                    final String responce = response.body().string().trim();
                    System.out.println("buildingList_result=" + responce);
                    JSONObject jsonObject = new JSONObject(responce);
                    // optString yields "" for a missing key and turns a JSON boolean true into
                    // "true", so both a string and a boolean status pass the check below.
                    String success_flag = jsonObject.optString("status");
                    String massage_flag = jsonObject.optString("message");
                    String code = jsonObject.optString("code");

                    if (success_flag.equalsIgnoreCase("true")) {
                        // The nested "data" object is read as text and reparsed; if it or its
                        // "offers" array is missing or not JSON, the constructor throws and the
                        // catch block handles it.
                        String getdata = jsonObject.optString("data");
                        JSONObject jsonObject2 = new JSONObject(getdata);
                        String offers = jsonObject2.optString("offers");
                        JSONArray jsonArray = new JSONArray(offers);
                        if (jsonArray.length() == 0) {
                            ViewAllOfferActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_user.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // Each offer contributes its vehicle, name, phone and amount fields;
                            // absent keys become empty strings in the bean.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                String vehical = jsonObject3.optString("vehical");
                                String name = jsonObject3.optString("name");
                                String phone = jsonObject3.optString("phone");
                                String amount = jsonObject3.optString("amount");
                                ViewOffersBean bean = new ViewOffersBean();
                                bean.setAmount(amount);
                                bean.setName(name);
                                bean.setPhone(phone);
                                bean.setVehical(vehical);
                                beanList.add(bean);
                            }
                            ViewAllOfferActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvnodata.setVisibility(View.GONE);
                                    rv_user.setVisibility(View.VISIBLE);
                                    FragmentManager manager = ViewAllOfferActivity.this.getSupportFragmentManager();
                                    // The adapter is given the same beanList this method filled,
                                    // plus the support fragment manager.
                                    ViewAllOfferAdapter adapter = new ViewAllOfferAdapter(beanList, ViewAllOfferActivity.this, manager);
                                    rv_user.setAdapter(adapter);
                                }
                            });
                        }
                    } else {
                        // Codes 422 and 403 are passed with the server message to
                        // ProjectUtils.Authorization; any other failed status just shows the
                        // no-data text.
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            ViewAllOfferActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().Authorization(ViewAllOfferActivity.this, massage_flag);
                                }
                            });
                        } else {
                            ViewAllOfferActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_user.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any parse or I/O error here closes the dialog and prints the trace, leaving
                    // the views as they were before the reply.
                    pb.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Back ends this activity with finish(), the same as the back arrow wired in onCreate.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
