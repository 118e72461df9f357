/*
 * Fetches the signed-in user's notifications and shows them in a list, or a no-data text when none
 * come back. notification_list posts login_id with the stored token. The response callback turns
 * each entry into a NotificationBean on OkHttp's worker thread, then one UI-thread block switches
 * visibility and sets a new NotificationAdapter. Responses with code 422 or 403 go to
 * ProjectUtils.Authorization and leave the views unchanged.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.NotificationAdapter;
import com.obvivia.vehicledunia.beans.NotificationBean;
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
 * Lists the user's notifications; NotificationAdapter opens the screen each one points to.
 */
public class NotificationActivity extends AppCompatActivity {
    ImageView ivback;
    RecyclerView rv_notification;
    TextView tvnodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaiton);
        ivback = findViewById(R.id.ivback);
        tvnodata = findViewById(R.id.tvnodata);
        rv_notification = findViewById(R.id.rv_notification);
        // The adapter is only set from the network callback, so the layout manager is attached
        // first.
        rv_notification.setLayoutManager(new LinearLayoutManager(this));

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list is fetched on each onCreate, so a recreated screen loads it again.
        if (InternetConnection.checkConnection(this)) {
            notification_list();
        } else {
            new ProjectUtils().no_internet(this);
        }
    }

    private void notification_list() {
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "notification/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the dialog closes and the message is printed;
                        // neither the list nor the no-data text changes.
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
                    // The list is created before the status check so that a failure other than
                    // 422/403 reaches the UI step with an empty list.
                    final List<NotificationBean> list = new ArrayList<>();
                    if (status.equalsIgnoreCase("true")) {
                        // data and notifications are each read as strings and parsed again; if
                        // either is missing, the JSONException goes to the catch below.
                        JSONArray notifications = new JSONArray(new JSONObject(json.optString("data")).optString("notifications"));
                        for (int i = 0; i < notifications.length(); i++) {
                            JSONObject item = notifications.getJSONObject(i);
                            NotificationBean bean = new NotificationBean();
                            bean.setId(item.optString("id"));
                            bean.setLogin_id(item.optString("login_id"));
                            bean.setCommon_id(item.optString("common_id"));
                            bean.setType(item.optString("type"));
                            bean.setMsg_type(item.optString("msg_type"));
                            bean.setComment(item.optString("comment"));
                            bean.setKeyvalue(item.optString("keyvalue"));
                            // Every field, including position and time, is copied as a string with
                            // no conversion.
                            bean.setPosition(item.optString("position"));
                            bean.setTime(item.optString("time"));
                            list.add(bean);
                        }
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(NotificationActivity.this, message);
                            }
                        });
                        // Returning here skips the UI update, so the views keep their layout
                        // defaults behind the authorization handling.
                        return;
                    }
                    // An empty list or any other failure shows the "no data" text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The two views are always switched in opposite directions: an empty
                            // list shows the text and hides the list, while three notifications
                            // show the list and hide the text.
                            tvnodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                            rv_notification.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                            // The adapter is set even for an empty list, replacing any earlier
                            // one.
                            rv_notification.setAdapter(new NotificationAdapter(list, NotificationActivity.this));
                        }
                    });
                } catch (Exception e) {
                    // Parse errors close the dialog and are only printed, with no change to
                    // visibility.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
