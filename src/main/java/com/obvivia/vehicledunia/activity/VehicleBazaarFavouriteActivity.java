/*
 * Shows the signed-in user's saved vehicle-bazaar listings in a vertical list and lets the user
 * refresh or search them. onCreate, the swipe gesture and the keyboard search action all call
 * wishlist. It posts login_id and a search string, parses the reply on OkHttp's worker thread into
 * VehicleBazzarFavouriteBean objects in beanList, then posts a new adapter over that list to the
 * UI thread. An empty result, or a failing status other than 422 or 403, shows the no-data text
 * instead of the list. The search box listener is attached only after a non-empty result has been
 * shown.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.FavouriteVehicleBazaarAdapter;
import com.obvivia.vehicledunia.beans.VehicleBazzarFavouriteBean;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleBazaarFavouriteActivity extends AppCompatActivity {

    RecyclerView rv_user;
    ImageView ivback;
    SwipeRefreshLayout swipeRefresh;
    /**
     * One list object reused for every load. It is filled on the worker thread, handed to each new
     * adapter, and cleared before each request.
     */
    List<VehicleBazzarFavouriteBean> beanList = new ArrayList<>();
    TextView tvnodata;
    EditText etsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_bazaar_favourite);

        tvnodata = findViewById(R.id.tvnodata);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        ivback = findViewById(R.id.ivback);
        etsearch = findViewById(R.id.etsearch);
        rv_user = findViewById(R.id.rv_user);
        LinearLayoutManager layoutManager = new LinearLayoutManager(VehicleBazaarFavouriteActivity.this);
        rv_user.setLayoutManager(layoutManager);
        rv_user.setItemAnimator(new DefaultItemAnimator());

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because wishlist shows its own progress
                // dialog during the load.
                swipeRefresh.setRefreshing(false);
                if (InternetConnection.checkConnection(VehicleBazaarFavouriteActivity.this)) {
                    wishlist("");
                } else {
                    new ProjectUtils().no_internet(VehicleBazaarFavouriteActivity.this);
                }
            }
        });
        // The first load runs straight away; with no connection the list stays empty and only the
        // no-internet notice appears.
        if (InternetConnection.checkConnection(VehicleBazaarFavouriteActivity.this)) {
            wishlist("");
        } else {
            new ProjectUtils().no_internet(VehicleBazaarFavouriteActivity.this);
        }
    }

    /**
     * search is the typed query, and "" asks for the unfiltered list. The list is cleared and the
     * adapter detached first because beanList is refilled on the network thread. Without an
     * attached adapter the RecyclerView cannot read the list while it changes.
     */
    private void wishlist(String search) {
        beanList.clear();
        rv_user.setAdapter(null);
        // Each call makes its own dialog and client, so overlapping requests each show and dismiss
        // a separate progress.
        final ProgressBuilder progressDialog = new ProgressBuilder(VehicleBazaarFavouriteActivity.this);
        progressDialog.show();
        // Connect, read and write timeouts are 60 seconds each; a timeout arrives in onFailure.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // search is sent as a form part even when it is empty.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(VehicleBazaarFavouriteActivity.this, "USER_ID"))
                .addFormDataPart("search", search)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "vehical-bazar/wishlist")
                .method("POST", body)
                .addHeader("Accept", "application/json")

                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(VehicleBazaarFavouriteActivity.this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A failure only hides the progress and prints the error. After wishlist's reset
                // the list is empty with no adapter, and the no-data text keeps whatever
                // visibility it had.
                VehicleBazaarFavouriteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    // Dismissed here on the worker thread, before parsing, so the progress goes
                    // away on every branch below.
                    progressDialog.dismiss();

                    final String responseBody = response.body().string().trim();
                    System.out.println("buildingList_result=" + responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);

                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");

                    // status is matched as text, so a JSON true and the string "true" both pass.
                    if (status.equalsIgnoreCase("true")) {
                        // data and vehicalbazar are read as strings and parsed again. If either is
                        // missing, optString yields "" and the JSONObject or JSONArray constructor
                        // throws into the catch.
                        String data = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String membership = jsonObject1.optString("membership");
                        String vehicalbazar = jsonObject1.optString("vehicalbazar");

                        JSONArray jsonArray = new JSONArray(vehicalbazar);

                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                // optString turns missing keys into "", so the bean fields filled
                                // below never hold null.
                                String id = jsonObject2.optString("id");
                                String login_id = jsonObject2.optString("login_id");
                                String vehical_type = jsonObject2.optString("vehical_type");
                                String brand = jsonObject2.optString("brand");
                                String model = jsonObject2.optString("model");
                                String year = jsonObject2.optString("year");
                                String type = jsonObject2.optString("type");

                                String fuel = jsonObject2.optString("fuel");
                                String km = jsonObject2.optString("km");
                                String no_of_owner = jsonObject2.optString("no_of_owner");
                                String location = jsonObject2.optString("location");

                                String name_of_transfer = jsonObject2.optString("name_of_transfer");

                                String description = jsonObject2.optString("description");
                                String urgent_sell = jsonObject2.optString("urgent_sell");
                                String is_active = jsonObject2.optString("is_active");
                                String created_at = jsonObject2.optString("created_at");
                                String updated_at = jsonObject2.optString("updated_at");
                                String is_wish = jsonObject2.optString("is_wish");
                                String price = jsonObject2.optString("price");

                                // Only the first image's url is kept for the row, and an empty
                                // images array gives "". For example, images [{url:a},{url:b}]
                                // sets url a.
                                String images = jsonObject2.optString("images");
                                JSONArray imagesArray = new JSONArray(images);

                                VehicleBazzarFavouriteBean bean = new VehicleBazzarFavouriteBean();
                                if (imagesArray.length() == 0) {
                                    bean.setUrl("");
                                } else {
                                    JSONObject objects = imagesArray.getJSONObject(0);
                                    String url = objects.optString("url");
                                    bean.setUrl(url);

                                }
                                bean.setIs_wish(is_wish);
                                bean.setUpdated_at(updated_at);
                                bean.setCreated_at(created_at);
                                bean.setIs_active(is_active);
                                bean.setDescription(description);
                                bean.setName_of_transfer(name_of_transfer);

                                bean.setLocation(location);
                                bean.setNo_of_owner(no_of_owner);
                                bean.setKm(km);
                                bean.setPrice(price);
                                bean.setFuel(fuel);
                                bean.setType(type);
                                bean.setYear(year);
                                bean.setModel(model);
                                bean.setBrand(brand);
                                bean.setId(id);
                                bean.setVehical_type(vehical_type);
                                bean.setUrgent_sell(urgent_sell);
                                bean.setLogin_id(login_id);

                                // Rows are added in server order while no adapter is attached,
                                // since wishlist detached it before the request.
                                beanList.add(bean);
                            }
                            // One UI post after the loop shows the list and attaches a new adapter
                            // over the same beanList, so the RecyclerView reads the list only once
                            // it is complete.
                            VehicleBazaarFavouriteActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    tvnodata.setVisibility(View.GONE);
                                    rv_user.setVisibility(View.VISIBLE);

                                    // Replaced on every non-empty load. It searches only on the
                                    // keyboard's search action and returns false for other
                                    // actions, so their default handling goes on.
                                    etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                        @Override
                                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                                beanList.clear();
                                                if (InternetConnection.checkConnection(VehicleBazaarFavouriteActivity.this)) {
                                                    // The typed text is trimmed, so a query of only
                                                    // spaces is sent as "".
                                                    wishlist(etsearch.getText().toString().trim());
                                                } else {
                                                    new ProjectUtils().no_internet(VehicleBazaarFavouriteActivity.this);
                                                }
                                                return true;
                                            }

                                            return false;
                                        }
                                    });

                                    FragmentManager manager = getSupportFragmentManager();
                                    FavouriteVehicleBazaarAdapter adapter = new FavouriteVehicleBazaarAdapter(beanList, VehicleBazaarFavouriteActivity.this, manager);
                                    rv_user.setAdapter(adapter);

                                }
                            });

                        } else {
                            // An empty vehicalbazar array shows the no-data text, and the search
                            // listener is not attached in this case.
                            VehicleBazaarFavouriteActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_user.setVisibility(View.GONE);
                                }
                            });
                        }

                    } else {
                        // Codes 422 and 403 go to the shared authorization handler with the server
                        // message. Other failures only show the no-data text and the message is
                        // not displayed.
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            VehicleBazaarFavouriteActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    new ProjectUtils().Authorization(VehicleBazaarFavouriteActivity.this, message);

                                }
                            });
                        } else {
                            VehicleBazaarFavouriteActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_user.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // A parse error only hides the progress and prints the error. beanList may
                    // keep rows added before the error, but no adapter is attached to show them.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
