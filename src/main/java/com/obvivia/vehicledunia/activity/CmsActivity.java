/*
 * Loads the terms sections from the server once, when the screen opens, and lists them with
 * TCAdapter. The title and description of each section are parsed on the network thread into
 * TCBean objects. The adapter is then set on the UI thread. Without a connection, or after a
 * failed call, the list stays empty.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.TCAdapter;
import com.obvivia.vehicledunia.beans.TCBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Terms & Conditions, loaded from the server as titled sections with HTML text.
 */
public class CmsActivity extends AppCompatActivity {
    ImageView ivback;
    RecyclerView rv_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms);
        ivback = findViewById(R.id.ivback);
        rv_user = findViewById(R.id.rv_user);
        rv_user.setLayoutManager(new LinearLayoutManager(this));

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The terms are requested only here, so a screen opened offline stays empty until it is
        // opened again.
        if (InternetConnection.checkConnection(this)) {
            terms();
        } else {
            new ProjectUtils().no_internet(this);
        }
    }

    private void terms() {
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // The user's login id is the only form field.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "cms/terms")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this, "USER_TOKEN"))
                .build();
        // The callbacks run on OkHttp's background thread. The list is built there, and only the
        // adapter assignment is posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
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
                    String jsonData = response.body().string().trim();
                    System.out.println("buildingList_result=" + jsonData);
                    JSONObject json = new JSONObject(jsonData);
                    String status = json.optString("status");
                    String code = json.optString("code");
                    final String message = json.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        // data and terms are read as strings and parsed again. If either is
                        // missing, the parse throws and the catch below runs.
                        JSONArray terms = new JSONArray(new JSONObject(json.optString("data")).optString("terms"));
                        final List<TCBean> list = new ArrayList<>();
                        // Sections keep the server's order. A missing title or description becomes
                        // "". An empty array gives an empty list.
                        for (int i = 0; i < terms.length(); i++) {
                            JSONObject term = terms.getJSONObject(i);
                            TCBean bean = new TCBean();
                            bean.setTitle(term.optString("title"));
                            bean.setDescription(term.optString("description"));
                            list.add(bean);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rv_user.setAdapter(new TCAdapter(list, CmsActivity.this));
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(CmsActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CmsActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, the same as the back arrow.
        finish();
    }
}
