/*
 * Shows a vertical list of loan banners, first from the "loanList" extra the caller passes in,
 * then from a fresh getHomeAsset reply when that reply has any banners. Row taps arrive from
 * LoanAdapter through onItemClick, which opens ApplyLoanActivity with the tapped banner through a
 * result launcher. When that screen returns RESULT_OK with a "success" extra, this screen closes
 * as well.
 */
package com.obvivia.vehicledunia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.LoanAdapter;
import com.obvivia.vehicledunia.beans.HomeLoanBanner;
import com.obvivia.vehicledunia.beans.UserInfo;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoanAdapter.LoanAdapterInterface so the adapter can report row taps through
 * onItemClick.
 */
public class LoansActivity extends AppCompatActivity implements LoanAdapter.LoanAdapterInterface {

    ImageView ivBack;
    RecyclerView rvLoan;

    LoanAdapter loanAdapter;
    /**
     * Kept final and refilled in place, because this one instance is the list handed to
     * LoanAdapter; a refresh clears and refills it and then notifies the adapter.
     */
    private final ArrayList<HomeLoanBanner> loanList = new ArrayList<>();
    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * Activity Result API requires. It closes this screen only when the launched screen returns
     * RESULT_OK with a "success" extra; a cancel, or OK without that extra, leaves the list open.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null && data.hasExtra("success")) {
                        finish();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loans);

        ivBack = findViewById(R.id.ivback);
        rvLoan = findViewById(R.id.rv_loan);

        // Shows the caller's banners immediately, before the network refresh below can replace
        // them.
        loanList.addAll(getIntent().getParcelableArrayListExtra("loanList"));

        ivBack.setOnClickListener(v -> onBackPressed());

        loanAdapter = new LoanAdapter(this, loanList, this);
        rvLoan.setLayoutManager(new LinearLayoutManager(LoansActivity.this, RecyclerView.VERTICAL, false));
        rvLoan.setAdapter(loanAdapter);


        // If this refresh fails, throws, or returns no banners, the list from the intent stays on
        // screen.
        getLoanBanners();
    }

    /**
     * POSTs the saved USER_ID as form field "user_id" to "getHomeAsset", with no Accept or
     * X-Authorization header, and rebuilds loanList from the reply's data.loan_banners array.
     */
    private void getLoanBanners() {
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", PrefManager.getString(LoansActivity.this, "USER_ID"))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "getHomeAsset")
                .method("POST", body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage() + "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    String responce = response.body().string().trim();
                    System.out.println("buildingList_result=" + responce + "");
                    JSONObject jsonObject = new JSONObject(responce);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonObject.optString("data");
                        JSONObject dataJSONObject = new JSONObject(data);
                        String dsa_banner = dataJSONObject.optString("dsa_banner");
                        String loan_banners = dataJSONObject.optString("loan_banners");

                        // Parsing runs inside a UI-thread runnable. The try wraps the whole loop,
                        // so a JSONException from any one banner abandons the entire refresh.
                        runOnUiThread(() -> {
                            try {
                                JSONArray jsonArray = new JSONArray(loan_banners);
                                // An empty array leaves the current list untouched instead of
                                // clearing it.
                                if (jsonArray.length() != 0) {

                                    final ArrayList<HomeLoanBanner> finalLoanBannerList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // getString throws for a missing key, so every banner must
                                        // have banner_type, banner_image, id, is_user_applied and
                                        // user_info.
                                        String banner_type = object.getString("banner_type");
                                        String banner_image = object.getString("banner_image");
                                        String id = object.getString("id");
                                        String is_user_applied = object.getString("is_user_applied");
                                        // If user_info is JSON null, getString returns the text
                                        // "null", which is what both checks below test for.
                                        String user_info = object.getString("user_info");

                                        // Starts with empty strings and is attached only when
                                        // user_info is a real object; otherwise the banner keeps
                                        // the null passed to the HomeLoanBanner constructor.
                                        UserInfo userInfo = new UserInfo("", "", "", "", "", "", "", "", "");
                                        if (!user_info.equalsIgnoreCase("null")) {
                                            JSONObject infoObject = new JSONObject(user_info);
                                            userInfo.setId(infoObject.getString("id"));
                                            userInfo.setUserId(infoObject.getString("user_id"));
                                            userInfo.setName(infoObject.getString("name"));
                                            userInfo.setPhoneNumber(infoObject.getString("phone_number"));
                                            userInfo.setEmail(infoObject.getString("email"));
                                            userInfo.setCity(infoObject.getString("city"));
                                            userInfo.setState(infoObject.getString("state"));
                                            userInfo.setLoanType(infoObject.getString("loan_type"));
                                            userInfo.setLoanAmount(infoObject.getString("loan_amount"));
                                        }

                                        HomeLoanBanner loanBanner = new HomeLoanBanner("", "", "", "", null);
                                        loanBanner.setId(id);
                                        loanBanner.setBannerImage(banner_image);
                                        loanBanner.setBannerType(banner_type);
                                        if (!user_info.equalsIgnoreCase("null")) {
                                            loanBanner.setUserInfo(userInfo);
                                        }
                                        loanBanner.setUserApplied(is_user_applied);

                                        finalLoanBannerList.add(loanBanner);
                                    }

                                    // Called while already on the UI thread, so this runs at once.
                                    // The list is swapped only after every banner has parsed, so a
                                    // failure midway never leaves it half filled.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loanList.clear();
                                            loanList.addAll(finalLoanBannerList);
                                            loanAdapter.notifyDataSetChanged();
                                        }
                                    });


                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        });


                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        // For codes 422 and 403, the server message goes to
                        // ProjectUtils.Authorization instead of being shown as a toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(LoansActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoansActivity.this, "" + message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after both the normal path and a thrown exception, so the dialog closes
                    // even when parsing fails.
                    progressDialog.dismiss();
                }
            }
        });
    }


    /**
     * Called by LoanAdapter for a tapped row. The banner is sent as the "applyLoan" extra, and
     * launching through someActivityResultLauncher lets the result callback close this screen when
     * the result carries "success".
     */
    @Override
    public void onItemClick(HomeLoanBanner banner) {
        Intent intent = new Intent(this, ApplyLoanActivity.class);
        intent.putExtra("applyLoan", banner);
        someActivityResultLauncher.launch(intent);
    }
}
