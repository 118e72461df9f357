/*
 * Loads and shows the signed-in user's own vehicle-bazaar listings in a RecyclerView. On view
 * creation and on every swipe refresh it checks connectivity and calls bazar_list. That method
 * posts a multipart form with the stored user id and token, and parses the JSON reply on OkHttp's
 * background thread into beanList. It then switches to the UI thread to attach a new adapter or to
 * show the no-data text. The search box is wired only inside a successful, non-empty load, and it
 * re-runs bazar_list with the typed text. Both the back icon and the hardware back key start
 * NavigationActivity and finish the host activity.
 */
package com.obvivia.vehicledunia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.adapter.VehicleBazaarMyListingAdapter;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyListingFragment extends Fragment {

    ImageView ivback;
    SwipeRefreshLayout swipeRefresh;
    TextView tvnodata;
    EditText etsearch;
    RecyclerView rv_user;
    /**
     * Filled from the PAYMENT_PRICE preference each time the view is created.
     */
    String pay_amount = "";
    /**
     * Shared by the background response callback, which appends to it, and by the adapter built on
     * the UI thread. It is cleared at the start of every bazar_list call and before each search.
     */
    List<VehcileBazzerBean> beanList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and with it beanList, across configuration changes, while
        // onCreateView still re-inflates and re-binds the views each time.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mylisting, container, false);

        tvnodata = view.findViewById(R.id.tvnodata);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        etsearch = view.findViewById(R.id.etsearch);
        ivback = view.findViewById(R.id.ivback);
        rv_user = view.findViewById(R.id.rv_user);
        // Vertical list with default item animations.
        LinearLayoutManager mManager = new LinearLayoutManager(getActivity());
        rv_user.setLayoutManager(mManager);
        rv_user.setItemAnimator(new DefaultItemAnimator());
        pay_amount = PrefManager.getString(getActivity(), "PAYMENT_PRICE");

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is stopped at once, because bazar_list shows its own
                // ProgressBuilder dialog while loading.
                swipeRefresh.setRefreshing(false);
                if (InternetConnection.checkConnection(getActivity())) {
                    // Passes an empty search term, so any text left in etsearch is not applied on
                    // refresh.
                    bazar_list("");
                } else {
                    ProjectUtils pu = new ProjectUtils();
                    pu.no_internet(getActivity());
                }
            }
        });

        // Cleared before the first load, although bazar_list also clears it.
        beanList.clear();
        if (InternetConnection.checkConnection(getActivity())) {
            bazar_list("");
        } else {
            ProjectUtils pu = new ProjectUtils();
            pu.no_internet(getActivity());
        }

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as the hardware back key handled in onResume: an empty "page"
                // extra, then finish() so the current activity leaves the back stack.
                Intent in = new Intent(getActivity(), NavigationActivity.class);
                in.putExtra("page", "");
                startActivity(in);
                getActivity().finish();
            }
        });

        return view;
    }

    /**
     * Clears beanList and detaches the adapter before refilling the list from the network thread.
     * Each call builds its own OkHttpClient with 60-second connect, read and write timeouts, and
     * the reply is handled on OkHttp's callback thread.
     */
    private void bazar_list(String search) {
        beanList.clear();
        // Without this, a previously attached adapter would stay bound to beanList while the
        // background thread clears it and adds to it.
        rv_user.setAdapter(null);
        ProgressBuilder progressDialog = new ProgressBuilder(getActivity());
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType.parse("text/plain");
        // limit and sort are sent empty and type is fixed to "my". login_id comes from the USER_ID
        // preference, and search is the only field that differs between calls.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("limit", "")
                .addFormDataPart("sort", "")
                .addFormDataPart("search", search)
                .addFormDataPart("login_id", PrefManager.getString(getActivity(), "USER_ID"))
                .addFormDataPart("type", "my")
                .build();
        // The endpoint is the api_local_url string resource with "vehical/bazar/list" appended.
        // The token from USER_TOKEN goes in an X-Authorization header with a "Bearer " prefix.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "vehical/bazar/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(getActivity(), "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Each callback checks getActivity() first because the fragment may be detached
                // before the reply arrives. On a network failure the error is only logged, so the
                // list stays empty from the earlier adapter reset.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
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
                    progressDialog.dismiss();
                    // The body can be read only once, so it is captured as text and trimmed before
                    // parsing.
                    String networkResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + networkResponse);
                    JSONObject jsonStatus = new JSONObject(networkResponse);
                    // optString turns a JSON boolean into text, so both {"status":true} and
                    // {"status":"TRUE"} pass the case-insensitive "true" check.
                    String status = jsonStatus.optString("status").toString();
                    String message = jsonStatus.optString("message").toString();
                    // Read the same way, so a numeric 422 in the reply matches the string "422"
                    // further down.
                    String code = jsonStatus.optString("code").toString();
                    if (status.equalsIgnoreCase("true")) {
                        // The payload is nested as data → vehicalbazar → array, and each level is
                        // read as text and parsed again. If a level is missing, optString yields
                        // "" and the JSONArray/JSONObject constructor throws; the catch below
                        // shows the error and the no-data text.
                        String data = jsonStatus.optString("data").toString();
                        JSONObject vehicle_info = new JSONObject(data);
                        String vehicalbazar = vehicle_info.optString("vehicalbazar").toString();
                        JSONArray vehcile_list = new JSONArray(vehicalbazar);
                        // An empty array shows the no-data text and returns before the search
                        // listener is set up on this pass.
                        if (vehcile_list.length() == 0) {
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_user.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }

                        // Each array element becomes one bean. A missing key yields "" through
                        // optString rather than an exception.
                        for (int l = 0; l < vehcile_list.length(); l++) {
                            JSONObject objlist = vehcile_list.getJSONObject(l);

                            String id = objlist.optString("id").toString();
                            String login_id = objlist.optString("login_id").toString();
                            String vehical_type = objlist.optString("vehical_type").toString();
                            String brand = objlist.optString("brand").toString();
                            String model = objlist.optString("model").toString();
                            String year = objlist.optString("year").toString();
                            String type = objlist.optString("type").toString();
                            String fuel = objlist.optString("fuel").toString();
                            String km = objlist.optString("km").toString();
                            String price = objlist.optString("price").toString();
                            String no_of_owner = objlist.optString("no_of_owner").toString();
                            String location = objlist.optString("location").toString();
                            String name_of_transfer = objlist.optString("name_of_transfer").toString();
                            String description = objlist.optString("description").toString();
                            String urgent_sell = objlist.optString("urgent_sell").toString();
                            String sold_mark = objlist.optString("sold_mark").toString();
                            String is_active = objlist.optString("is_active").toString();
                            String created_at = objlist.optString("created_at").toString();
                            String updated_at = objlist.optString("updated_at").toString();
                            String is_wish = objlist.optString("is_wish").toString();

                            // images is read as text and parsed as an array. If the key is missing
                            // it yields "", the JSONArray constructor throws, and the whole load
                            // ends in the catch block with no rows shown.
                            String image = objlist.optString("images").toString();
                            String offers = objlist.optString("offers").toString();

                            VehcileBazzerBean vehcileBazzerBean = new VehcileBazzerBean();

                            JSONArray img = new JSONArray(image);

                            // Only the first image's url is kept. An empty images array stores the
                            // marker "no_image" instead.
                            if (img.length() == 0) {
                                vehcileBazzerBean.setImages("no_image");
                            } else {
                                JSONObject obj = img.getJSONObject(0);
                                String img_url = obj.optString("url").toString();
                                vehcileBazzerBean.setImages(img_url);
                            }
                            vehcileBazzerBean.setSold_mark(sold_mark);
                            // offers is stored as raw JSON text and is not parsed here.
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
                            vehcileBazzerBean.setFuel(fuel);
                            vehcileBazzerBean.setType(type);
                            vehcileBazzerBean.setPrice(price);
                            vehcileBazzerBean.setYear(year);
                            vehcileBazzerBean.setModel(model);
                            vehcileBazzerBean.setBrand(brand);
                            vehcileBazzerBean.setVehical_type(vehical_type);
                            vehcileBazzerBean.setId(id);
                            vehcileBazzerBean.setLogin_id(login_id);
                            vehcileBazzerBean.setKm(km);

                            beanList.add(vehcileBazzerBean);
                        }

                        // If the fragment has detached by this point, the parsed beans stay in
                        // beanList but no UI is updated.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvnodata.setVisibility(View.GONE);
                                rv_user.setVisibility(View.VISIBLE);
                                // Assigned again on every successful load, replacing the previous
                                // listener. Only IME_ACTION_SEARCH triggers a query, and returning
                                // true consumes that action so the keyboard's default handling
                                // does not run.
                                etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                            // The trimmed box text becomes the search form field.
                                            // For example, "  swift " is sent as "swift".
                                            beanList.clear();
                                            if (InternetConnection.checkConnection(getActivity())) {
                                                bazar_list(etsearch.getText().toString().trim());
                                            } else {
                                                ProjectUtils pu = new ProjectUtils();
                                                pu.no_internet(getActivity());
                                            }
                                            return true;
                                        }
                                        return false;
                                    }
                                });

                                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                                // A new adapter is created on each successful load, using the host
                                // activity's support FragmentManager.
                                VehicleBazaarMyListingAdapter mAdapter = new VehicleBazaarMyListingAdapter(beanList, getActivity(), mFragmentManager);
                                rv_user.setAdapter(mAdapter);
                            }
                        });

                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProjectUtils pu = new ProjectUtils();
                                pu.Authorization(getActivity(), message);
                            }
                        });
                    } else {
                        // Any other non-true status shows the no-data text.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvnodata.setVisibility(View.VISIBLE);
                                rv_user.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Catches JSON parse errors and any other exception raised while handling the
                    // reply, then dismisses the dialog and shows the no-data text.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The "" + prefix turns a null message into the text "null", so a null
                            // message still shows a toast instead of failing.
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            tvnodata.setVisibility(View.VISIBLE);
                            rv_user.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused in touch mode to receive key events.
        // Otherwise the back-key listener below would never fire.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP runs the navigation once per press rather than on
                // both the down and up events. Returning true stops the default back handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent in = new Intent(getActivity(), NavigationActivity.class);
                    in.putExtra("page", "");
                    startActivity(in);
                    getActivity().finish();

                    return true;
                }
                return false;
            }
        });
    }
}
