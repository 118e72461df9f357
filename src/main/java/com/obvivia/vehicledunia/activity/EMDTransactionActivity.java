/*
 * Shows the transaction history and EMD balance of the user whose id and token are stored in
 * PrefManager. onCreate binds the views and calls transactions() when InternetConnection reports a
 * connection, both at start and on pull-to-refresh. transactions() posts the user id to the
 * end_transaction endpoint with OkHttp and parses the JSON reply on the callback thread, filling
 * beanList. It then switches to the UI thread to show either the list with the balance or the
 * no-data view. A reply with code 422 or 403 is passed with its message to
 * ProjectUtils().Authorization instead.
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
import com.obvivia.vehicledunia.adapter.EMDTransactionAdapter;
import com.obvivia.vehicledunia.beans.TransactionBean;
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

public class EMDTransactionActivity extends AppCompatActivity {

    TextView tvemd,tvnodata;
    ImageView ivback;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView rv_user;

    /**
     * This is the list the adapter displays. transactions() clears it before each request and the
     * callback appends to it, so a refresh replaces the rows instead of adding to them.
     */
    List<TransactionBean> beanList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emd_transaction);

        tvemd = findViewById(R.id.tvemd);
        tvnodata = findViewById(R.id.tvnodata);
        ivback = findViewById(R.id.ivback);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        rv_user = findViewById(R.id.rv_user);

        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(EMDTransactionActivity.this);
        rv_user.setLayoutManager(linearlayoutManager);
        rv_user.setItemAnimator(new DefaultItemAnimator());

        // add pull to refresh in list start
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because transactions() shows its own
                // ProgressBuilder dialog while the request runs.
                swipeRefresh.setRefreshing(false);

                if (InternetConnection.checkConnection(EMDTransactionActivity.this)) {
                    transactions();
                } else {
                    new ProjectUtils().no_internet(EMDTransactionActivity.this);
                }
            }
        });
        // add pull to refresh in list end


        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loads the list once when the screen opens; without a connection only the no-internet
        // handling runs and the list stays empty.
        if (InternetConnection.checkConnection(EMDTransactionActivity.this)) {
            transactions();
        } else {
            new ProjectUtils().no_internet(EMDTransactionActivity.this);
        }
    }

    private void transactions() {
        beanList.clear();
        // The previous adapter still holds beanList, which was just emptied, so it is detached
        // until the callback attaches a new one.
        rv_user.setAdapter(null);
        // ye ek progress dialog show krta h
        final ProgressBuilder progressDialog = new ProgressBuilder(EMDTransactionActivity.this);
        progressDialog.show();

        // A new client is built for every load, with 60-second connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("text/plain");
        // The request body is a multipart form carrying only the stored USER_ID as the id field.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", PrefManager.getString(EMDTransactionActivity.this,"USER_ID"))
                .build();
        // The URL is the api_local_url string resource with end_transaction appended, and the
        // stored token is sent as a Bearer value in the X-Authorization header.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "end_transaction")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(EMDTransactionActivity.this,"USER_TOKEN"))
                .build();
        // enqueue returns immediately and OkHttp calls back on a background thread, which is why
        // every view change below is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network failure the dialog is closed and the error is only printed, so the
                // list stays empty and no message is shown to the user.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ye progress dialog hide krta h
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // ye progress dialog hide krta h
                    progressDialog.dismiss();
                    final String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject obj = new JSONObject(result);
                    String status = obj.optString("status");
                    String code = obj.optString("code");
                    String message = obj.optString("message");

                    // status is read as a string, so both a JSON boolean true and the text "true"
                    // (in any case) pass this check.
                    if (status.equalsIgnoreCase("true")) {
                        // data and history are read as strings and parsed again; if history is
                        // missing, optString gives an empty string and new JSONArray throws, which
                        // ends in the catch below.
                        String  data = obj.optString("data");
                        JSONObject jsondata = new JSONObject(data);
                        String history = jsondata.optString("history");
                        String acc_balance = jsondata.optString("acc_balance");

                        JSONArray  jsonArray = new JSONArray(history);
                        // When the history is empty, only the no-data view is shown and tvemd
                        // keeps its earlier text.
                        if (jsonArray.length() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_user.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // optString turns a missing field into an empty string instead of
                            // throwing, so a partial entry still becomes a row.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject source = jsonArray.getJSONObject(i);
                                String id = source.optString("id").trim();
                                String type = source.optString("type").trim();
                                String amount = source.optString("amount").trim();
                                String remark = source.optString("remark").trim();
                                String created_at = source.optString("created_at").trim();

                                TransactionBean bean = new TransactionBean();
                                bean.setRemark(remark);
                                bean.setId(id);
                                bean.setType(type);
                                bean.setAmount(amount);
                                bean.setCreated_at(created_at);
                                beanList.add(bean);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The balance is shown as received, for example acc_balance
                                    // 500 gives "Current EMD amount : ₹500".
                                    tvemd.setText("Current EMD amount : ₹"+acc_balance);
                                    tvnodata.setVisibility(View.GONE);
                                    rv_user.setVisibility(View.VISIBLE);
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    // A new adapter is built on each successful load from the
                                    // shared beanList and the activity's fragment manager.
                                    EMDTransactionAdapter adapter = new EMDTransactionAdapter(beanList, EMDTransactionActivity.this, fragmentManager);
                                    rv_user.setAdapter(adapter);
                                }
                            });
                        }
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(EMDTransactionActivity.this, message);
                            }
                        });
                    } else {
                        // Any other false status falls back to the no-data view without showing
                        // the server message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvnodata.setVisibility(View.VISIBLE);
                                rv_user.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // ye progress dialog hide krta h
                    progressDialog.dismiss();
                    // Invalid JSON or a missing body ends here; the error is only printed and the
                    // views keep whatever state they had.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the screen, the same as the back icon.
        finish();
    }
}
