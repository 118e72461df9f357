/*
 * Shows the buyer a scrollable list of vehicle listings fetched from the server, with
 * pull-to-refresh and keyboard search. onCreate wires the views and makes the first request with
 * an empty search term. buyer_vehical_bazar posts the search text with the stored user id and
 * token. It parses the JSON reply on the OkHttp callback thread into VehcileBazzerBean objects
 * held in beanList, then switches to the UI thread to attach a BuyerListingAdapter or show the
 * no-data text. Refresh and search both reload through buyer_vehical_bazar, which empties beanList
 * and detaches the adapter first.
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
import com.obvivia.vehicledunia.adapter.BuyerListingAdapter;
import com.obvivia.vehicledunia.beans.VehcileBazzerBean;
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

public class BuyerListingActivity extends AppCompatActivity {
    RecyclerView rv_user;
    TextView tvnodata;
    ImageView ivback;
    /**
     * The parsing callback fills this list, and the adapter is handed this same instance. It is
     * cleared at the start of each request so that rows from an earlier search do not linger.
     */
    List<VehcileBazzerBean> beanList = new ArrayList<>();
    SwipeRefreshLayout swipeRefresh;
    EditText etsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_listing);
        tvnodata = findViewById(R.id.tvnodata);
        ivback = findViewById(R.id.ivback);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        etsearch = findViewById(R.id.etsearch);

        // A vertical linear list with the default add and remove animations.
        rv_user = findViewById(R.id.rv_user);
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(BuyerListingActivity.this);
        rv_user.setLayoutManager(mLayoutManager);
        rv_user.setItemAnimator(new DefaultItemAnimator());
        // The refresh spinner is stopped at once because the ProgressBuilder dialog shown by the
        // request acts as the busy indicator. A refresh always reloads with an empty search term,
        // so it drops any typed filter.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
                if (InternetConnection.checkConnection(BuyerListingActivity.this)) {
                    buyer_vehical_bazar("");
                } else {
                    new ProjectUtils().no_internet(BuyerListingActivity.this);
                }
            }
        });
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first load uses an empty search term. When offline, ProjectUtils handles the
        // no-internet case and the list stays empty.
        if (InternetConnection.checkConnection(BuyerListingActivity.this)) {
            buyer_vehical_bazar("");
        } else {
            new ProjectUtils().no_internet(BuyerListingActivity.this);
        }
    }

    /**
     * Fetches listings matching search (an empty string for all listings) and rebuilds the list.
     * The request runs asynchronously: beans are built on the OkHttp worker thread and each view
     * change is posted with runOnUiThread. Every call site here checks connectivity before
     * calling.
     */
    private void buyer_vehical_bazar(final String search) {
        // Clearing the list and detaching the adapter before the call means no stale rows are
        // shown while the request is in flight.
        beanList.clear();
        rv_user.setAdapter(null);
        ProgressBuilder progressDialog = new ProgressBuilder(BuyerListingActivity.this);
        progressDialog.show();
        // Each request builds a fresh client with 60-second connect, read and write limits.
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // A multipart form body carrying the search text and the user id stored in preferences
        // under USER_ID.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("search", search)
                .addFormDataPart("login_id", PrefManager.getString(BuyerListingActivity.this, "USER_ID"))
                .build();
        // POSTs to the base URL from string resources plus the listing path. It authenticates with
        // the stored USER_TOKEN as a bearer value in the X-Authorization header.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "buyer/vehical/bazar")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(BuyerListingActivity.this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //this runs as part of the async HTTP request, so you need to jump back onto the UI thread to do your work
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the dialog closes and the error is only printed, so
                        // the list stays in its cleared state.
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    // string() reads the whole reply. A missing body or non-JSON text throws here
                    // and lands in the outer catch.
                    String responseData = response.body().string().trim();
                    System.out.println("buildingList_result=" + responseData);
                    JSONObject json = new JSONObject(responseData);
                    // optString returns "" for absent keys. A reply without status therefore falls
                    // to the code check, and without a matching code it reaches the no-data
                    // branch.
                    String status = json.optString("status");
                    String code = json.optString("code");
                    final String message = json.optString("message");
                    // There are three outcomes. A status of "true" in any case fills the list;
                    // code 422 or 403 goes to ProjectUtils.Authorization with the server message;
                    // anything else shows the no-data text.
                    if (status.equalsIgnoreCase("true")) {
                        String data = json.optString("data");
                        // data and vehicalbazar are re-parsed from their string form. If either is
                        // not valid JSON, the outer catch ends the call with the error shown.
                        JSONObject jsonObject = new JSONObject(data);
                        String vehicalbazar = jsonObject.optString("vehicalbazar");
                        JSONArray jsonArray = new JSONArray(vehicalbazar);
                        // An empty vehicalbazar array shows the no-data text in place of the list.
                        if (jsonArray.length() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_user.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // Each array element becomes one bean. Fields are copied as strings
                            // with optString, so absent ones become "".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String id = jsonObject1.optString("id");
                                String login_id = jsonObject1.optString("login_id");
                                String vehical_type = jsonObject1.optString("vehical_type");
                                String brand = jsonObject1.optString("brand");
                                String model = jsonObject1.optString("model");
                                String year = jsonObject1.optString("year");
                                String type = jsonObject1.optString("type");
                                String fuel = jsonObject1.optString("fuel");
                                String km = jsonObject1.optString("km");
                                String no_of_owner = jsonObject1.optString("no_of_owner");
                                String price = jsonObject1.optString("price");
                                String location = jsonObject1.optString("location");
                                String name_of_transfer = jsonObject1.optString("name_of_transfer");
                                String description = jsonObject1.optString("description");
                                // The inner try covers the images parsing. If images is not a JSON
                                // array, the loop stops, the error is printed and the method
                                // returns without attaching an adapter.
                                try {
                                    String urgent_sell = jsonObject1.optString("urgent_sell");
                                    String sold_mark = jsonObject1.optString("sold_mark");
                                    String is_active = jsonObject1.optString("is_active");
                                    String created_at = jsonObject1.optString("created_at");
                                    String updated_at = jsonObject1.optString("updated_at");
                                    String is_wish = jsonObject1.optString("is_wish");
                                    String images = jsonObject1.optString("images");
                                    String offers = jsonObject1.optString("offers");

                                    VehcileBazzerBean vehcileBazzerBean = new VehcileBazzerBean();
                                    // Only the first image's url is kept, and an empty array
                                    // stores the marker "no_image" instead. Example: images
                                    // [{"url":"a.jpg"},{"url":"b.jpg"}] stores "a.jpg".
                                    JSONArray jsonArrayImages = new JSONArray(images);
                                    if (jsonArrayImages.length() == 0) {
                                        vehcileBazzerBean.setImages("no_image");
                                    } else {
                                        JSONObject jsonObject2 = jsonArrayImages.getJSONObject(0);
                                        vehcileBazzerBean.setImages(jsonObject2.optString("url"));
                                    }
                                    vehcileBazzerBean.setSold_mark(sold_mark);
                                    vehcileBazzerBean.setOffers(offers);
                                    vehcileBazzerBean.setUrgent_sell(urgent_sell);
                                    vehcileBazzerBean.setUpdated_at(updated_at);
                                    vehcileBazzerBean.setCreated_at(created_at);
                                    vehcileBazzerBean.setIs_wish(is_wish);
                                    vehcileBazzerBean.setIs_active(is_active);
                                    vehcileBazzerBean.setName_of_transfer(name_of_transfer);
                                    vehcileBazzerBean.setDescription(description);
                                    vehcileBazzerBean.setLocation(location);
                                    vehcileBazzerBean.setNo_of_owner(no_of_owner);
                                    vehcileBazzerBean.setPrice(price);
                                    vehcileBazzerBean.setFuel(fuel);
                                    vehcileBazzerBean.setType(type);
                                    vehcileBazzerBean.setYear(year);
                                    vehcileBazzerBean.setModel(model);
                                    vehcileBazzerBean.setBrand(brand);
                                    vehcileBazzerBean.setVehical_type(vehical_type);
                                    vehcileBazzerBean.setId(id);
                                    vehcileBazzerBean.setLogin_id(login_id);
                                    vehcileBazzerBean.setKm(km);
                                    beanList.add(vehcileBazzerBean);
                                } catch (Exception e) {
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                    return;
                                }
                            }
                            // Once the whole array is parsed, the list is shown and the adapter
                            // attached on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvnodata.setVisibility(View.GONE);
                                    rv_user.setVisibility(View.VISIBLE);
                                    // The search action is registered only after a successful
                                    // non-empty load. It reruns the request with the trimmed text
                                    // and returns true to consume the action. Other editor actions
                                    // return false, so their default handling still applies.
                                    etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                        @Override
                                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                                beanList.clear();
                                                if (InternetConnection.checkConnection(BuyerListingActivity.this)) {
                                                    buyer_vehical_bazar(etsearch.getText().toString().trim());
                                                } else {
                                                    new ProjectUtils().no_internet(BuyerListingActivity.this);
                                                }
                                                return true;
                                            }
                                            return false;
                                        }
                                    });
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    // The adapter receives beanList itself together with the
                                    // fragment manager.
                                    BuyerListingAdapter buyerListingAdapter = new BuyerListingAdapter(beanList, BuyerListingActivity.this, fragmentManager);
                                    rv_user.setAdapter(buyerListingAdapter);
                                }
                            });
                        }
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stuff that updates the UI
                                new ProjectUtils().Authorization(BuyerListingActivity.this, message);
                            }
                        });
                    } else {
                        // Any other reply, for example status false with code 500, hides the list
                        // and shows the no-data text.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvnodata.setVisibility(View.VISIBLE);
                                rv_user.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // The error is shown and the no-data text replaces the list.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BuyerListingActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            tvnodata.setVisibility(View.VISIBLE);
                            rv_user.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

    }

    /**
     * The back key closes the screen, the same as the back arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
