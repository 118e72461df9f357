/*
 * Shows three counters from the dashboard endpoint (EMD entries, live events and wins), each
 * written as the text the server returns. The data loads once in onCreate. It loads again in
 * onResume only after the user has opened the wins or EMD screens, which the onResume flag
 * records. The GET request carries the stored USER_TOKEN as a bearer header. A true status writes
 * the counts on the UI thread, codes 422 or 403 go to ProjectUtils.Authorization, and any other
 * reply shows the server message.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AuctionDashboardActivity extends AppCompatActivity {

    ImageView ivback;
    TextView tvtransaction, tvmyend, tvactive_event, tvwins;
    /**
     * Set to true when leaving for WinsActivity or EMDTransactionActivity, so coming back
     * refreshes the counts. It is still false at the first onResume after onCreate, which avoids a
     * second load straight after the first.
     */
    private boolean onResume = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        tvtransaction = findViewById(R.id.tvtransaction);
        tvmyend = findViewById(R.id.tvmyend);
        tvactive_event = findViewById(R.id.tvactive_event);
        tvwins = findViewById(R.id.tvwins);
        ivback = findViewById(R.id.ivback);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.rlmywins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResume = true;
                startActivity(new Intent(AuctionDashboardActivity.this, WinsActivity.class));
            }
        });

        findViewById(R.id.rlmyemd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResume = true;
                Intent intent = new Intent(AuctionDashboardActivity.this, EMDTransactionActivity.class);
                startActivity(intent);
            }
        });

        if (InternetConnection.checkConnection(AuctionDashboardActivity.this)) {
            dashboard();
        } else new ProjectUtils().no_internet(AuctionDashboardActivity.this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (onResume) {

            // The flag is reset only when a reload actually starts. If the device is offline it
            // stays true, and the next resume tries again.
            if (InternetConnection.checkConnection(AuctionDashboardActivity.this)) {
                onResume = false;
                dashboard();
            } else new ProjectUtils().no_internet(AuctionDashboardActivity.this);
        }

    }

    private void dashboard() {
        ProgressBuilder progressBuilder = new ProgressBuilder(AuctionDashboardActivity.this);
        progressBuilder.show();
        // Uses the library's default timeouts, since no limits are set on the builder.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "dashboard")
                .method("GET", null)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AuctionDashboardActivity.this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure closes the progress dialog and shows the exception message in
                // a toast, both on the UI thread.
                AuctionDashboardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBuilder.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                        Toast.makeText(AuctionDashboardActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {

                try {
                    progressBuilder.dismiss();
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject jsonobject = new JSONObject(result);
                    final String status = jsonobject.optString("status");
                    final String code = jsonobject.optString("code");
                    final String message = jsonobject.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        final String data = jsonobject.optString("data");
                        // data is parsed again as an object. mywin, liveevent and myemd are read
                        // with optString, so a missing key shows as empty text rather than
                        // failing.
                        JSONObject jsonObject = new JSONObject(data);
                        final String mywin = jsonObject.optString("mywin");
                        final String liveevent = jsonObject.optString("liveevent");
                        final String myemd = jsonObject.optString("myemd");
                        AuctionDashboardActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvmyend.setText(myemd);
                                tvactive_event.setText(liveevent);
                                tvwins.setText(mywin);
                            }
                        });

                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        AuctionDashboardActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                new ProjectUtils().Authorization(AuctionDashboardActivity.this, message);
                            }
                        });
                    } else {
                        AuctionDashboardActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(AuctionDashboardActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    progressBuilder.dismiss();
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen directly.
        finish();
    }
}
