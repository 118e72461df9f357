/*
 * Shows the vehicle bazaar list. onCreateView wires the views and calls load(""), which checks the
 * connection and then posts a multipart request in bazar_list. The reply is parsed on an OkHttp
 * worker thread into beans. On the UI thread those beans replace allList, and show_list copies the
 * entries that match vehicle_filter into beanList, which is the list the adapter holds. A filter
 * result only refilters the loaded entries, while a keyboard search reloads from the server with
 * the typed text. Guests (LOGIN_TYPE "skip") get the login popup instead of the favourites or sell
 * screens.
 */
package com.obvivia.vehicledunia.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AddListingActivity;
import com.obvivia.vehicledunia.activity.VehicleBazaarFavouriteActivity;
import com.obvivia.vehicledunia.activity.VehicleFilterActivity;
import com.obvivia.vehicledunia.adapter.VehicleBazaarAdapter;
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
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The vehicle bazaar tab: every listing (vehical/bazar/list, type ""), with search, a vehicle
 * type filter (VehicleFilterActivity), selling (AddListingActivity) and the saved listings.
 */
public class VehicleBazaarFragment extends Fragment {

    /**
     * Sent with the filter screen and checked again in onActivityResult, so only that screen's
     * reply changes vehicle_filter.
     */
    static final int REQUEST_FILTER = 100;
    /** Same labels as VehicleFilterActivity, so a listing's vehical_type matches the filter. */
    static final String[] VEHICLE_TYPES = {"2W", "3W", "Car", "Tractor", "Commercial vehicle", "Machine"};

    ImageView ivfilter, ivfav;
    RelativeLayout rlsellvehicle;
    EditText etsearch;
    TextView tvnodata;
    RecyclerView rv_vehiclebazaarlist;
    /** Every listing of the last load; the list shows those of vehicle_filter ("" = all). */
    List<VehcileBazzerBean> allList = new ArrayList<>();
    /**
     * The adapter holds this exact list object, so it is always cleared and refilled in place;
     * assigning a new list would leave the adapter drawing the old one.
     */
    List<VehcileBazzerBean> beanList = new ArrayList<>();
    String vehicle_filter = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_bazzer, container, false);
        ivfilter = view.findViewById(R.id.ivfilter);
        ivfav = view.findViewById(R.id.ivfav);
        rlsellvehicle = view.findViewById(R.id.rlsellvehicle);
        etsearch = view.findViewById(R.id.etsearch);
        tvnodata = view.findViewById(R.id.tvnodata);
        rv_vehiclebazaarlist = view.findViewById(R.id.rv_vehiclebazaarlist);
        rv_vehiclebazaarlist.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created once over beanList; later loads only change the list's contents
        // and notify it.
        rv_vehiclebazaarlist.setAdapter(new VehicleBazaarAdapter(beanList, getActivity(), getActivity().getSupportFragmentManager()));

        ivfilter.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), VehicleFilterActivity.class), REQUEST_FILTER));
        ivfav.setOnClickListener(v -> {
            // PrefManager.getString gives "" for an unset key, so equalsIgnoreCase never runs on
            // null; any value other than "skip" counts as logged in.
            if (PrefManager.getString(getActivity(), "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                new ProjectUtils().login_first(getActivity());
            } else {
                startActivity(new Intent(getActivity(), VehicleBazaarFavouriteActivity.class));
            }
        });
        rlsellvehicle.setOnClickListener(v -> {
            if (PrefManager.getString(getActivity(), "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                new ProjectUtils().login_first(getActivity());
            } else {
                // which is the index of the tapped row, so tapping the third row starts
                // AddListingActivity with vehicle_type "Car".
                new AlertDialog.Builder(getActivity()).setTitle("Select vehicle type")
                        .setItems(VEHICLE_TYPES, (dialog, which) -> startActivity(new Intent(getActivity(), AddListingActivity.class)
                                .putExtra("vehicle_type", VEHICLE_TYPES[which])))
                        .show();
            }
        });
        etsearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action reloads. An empty or blank field trims to "",
            // which fetches the full list again. Other actions return false so the editor's own
            // handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                load(etsearch.getText().toString().trim());
                return true;
            }
            return false;
        });

        // First load without search text; vehicle_filter is still "" here, so every returned
        // listing is shown.
        load("");
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filter screen reports with result code 200, not RESULT_OK. Any other code, or a
        // missing Intent, leaves the current filter as it is.
        if (requestCode == REQUEST_FILTER && resultCode == 200 && data != null) {
            String status = data.getStringExtra("status");
            // A missing status or "back" clears the filter. Any other status becomes the filter;
            // for example, "Car" keeps beans whose vehical_type is "car" in any case.
            vehicle_filter = status == null || status.equalsIgnoreCase("back") ? "" : status;
            // Refilters the last load without a new request, so the results of an earlier search
            // stay narrowed to that search.
            show_list();
        }
    }

    private void load(String search) {
        // When offline no request is made and the current list stays on screen behind the popup.
        if (InternetConnection.checkConnection(getActivity())) {
            bazar_list(search);
        } else {
            new ProjectUtils().no_internet(getActivity());
        }
    }

    /** Shows the listings of the chosen vehicle type, or all of them. */
    private void show_list() {
        // Rebuilt from allList each time, so switching filters never loses entries that an earlier
        // filter hid.
        beanList.clear();
        for (VehcileBazzerBean bean : allList) {
            if (vehicle_filter.isEmpty() || vehicle_filter.equalsIgnoreCase(bean.getVehical_type())) {
                beanList.add(bean);
            }
        }
        rv_vehiclebazaarlist.getAdapter().notifyDataSetChanged();
        // The empty-state text and the list are toggled together, so exactly one of them is
        // visible.
        tvnodata.setVisibility(beanList.isEmpty() ? View.VISIBLE : View.GONE);
        rv_vehiclebazaarlist.setVisibility(beanList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void bazar_list(String search) {
        // Every path of the callback dismisses this dialog. The catch can dismiss it a second
        // time, which ProgressBuilder ignores.
        ProgressBuilder progressDialog = new ProgressBuilder(getActivity());
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
        // limit, sort and type are sent empty; search is "" on the first load.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("limit", "")
                .addFormDataPart("sort", "")
                .addFormDataPart("search", search)
                .addFormDataPart("login_id", PrefManager.getString(getActivity(), "USER_ID"))
                .addFormDataPart("type", "")
                .build();
        // The token stored at login is sent as a Bearer value; a refused token comes back as code
        // 422 or 403.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "vehical/bazar/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(getActivity(), "USER_TOKEN"))
                .build();
        // enqueue runs both callbacks on an OkHttp worker thread, so every change to the lists or
        // views below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the shown list is kept and the error is only logged.
                progressDialog.dismiss();
                System.out.println("buildingList_result=" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    // The body can be read only once, so it is kept in res for logging and
                    // parsing.
                    String res = response.body().string().trim();
                    System.out.println("buildingList_result=" + res);
                    JSONObject jsonObject = new JSONObject(res);
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    // status is compared as text, so a boolean true and the string "true" both
                    // pass.
                    if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                        // data and vehicalbazar are re-parsed from their string forms. A missing
                        // key yields "", which makes the parser throw; the catch below then keeps
                        // the old list.
                        JSONArray list = new JSONArray(new JSONObject(jsonObject.optString("data")).optString("vehicalbazar"));
                        // Beans are collected in a local list, and allList is touched only on the
                        // UI thread.
                        List<VehcileBazzerBean> loaded = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            VehcileBazzerBean bean = new VehcileBazzerBean();
                            // Only the first photo is shown; "no_image" when there is none.
                            JSONArray img = new JSONArray(obj.optString("images"));
                            bean.setImages(img.length() == 0 ? "no_image" : img.getJSONObject(0).optString("url"));
                            bean.setId(obj.optString("id"));
                            bean.setLogin_id(obj.optString("login_id"));
                            bean.setVehical_type(obj.optString("vehical_type"));
                            bean.setBrand(obj.optString("brand"));
                            bean.setModel(obj.optString("model"));
                            bean.setYear(obj.optString("year"));
                            bean.setType(obj.optString("type"));
                            bean.setFuel(obj.optString("fuel"));
                            bean.setKm(obj.optString("km"));
                            bean.setPrice(obj.optString("price"));
                            bean.setNo_of_owner(obj.optString("no_of_owner"));
                            bean.setLocation(obj.optString("location"));
                            bean.setName_of_transfer(obj.optString("name_of_transfer"));
                            bean.setDescription(obj.optString("description"));
                            bean.setUrgent_sell(obj.optString("urgent_sell"));
                            bean.setSold_mark(obj.optString("sold_mark"));
                            bean.setIs_active(obj.optString("is_active"));
                            bean.setCreated_at(obj.optString("created_at"));
                            bean.setUpdated_at(obj.optString("updated_at"));
                            bean.setIs_wish(obj.optString("is_wish"));
                            bean.setOffers(obj.optString("offers"));
                            bean.setLast_offer(obj.optString("last_offer"));
                            loaded.add(bean);
                        }
                        // The fragment may have been detached while the request ran; the result is
                        // then dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(() -> {
                            // Replaces the whole previous load, so listings removed on the server
                            // disappear here too.
                            allList.clear();
                            allList.addAll(loaded);
                            show_list();
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A refused token clears the stored session and then shows the server's
                        // message with its path to login.
                        getActivity().runOnUiThread(() -> new ProjectUtils().Authorization(getActivity(), message));
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        // Any other false status empties the list, so show_list shows the no-data
                        // text.
                        getActivity().runOnUiThread(() -> {
                            allList.clear();
                            show_list();
                        });
                    }
                } catch (Exception e) {
                    // A parse error keeps whatever list was shown before; a second dismiss does
                    // nothing.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
}
