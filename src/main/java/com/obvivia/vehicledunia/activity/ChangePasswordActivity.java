/*
 * Sends a new password, with the current one, to the server for the logged-in user after checking
 * the new password and its confirmation locally. The submit listener validates the form and calls
 * change_password. That method posts the form, and its callback closes the screen only when the
 * server reports success. Every other reply shows the message and leaves the form open.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Changes the password: current password, new password and its confirmation.
 */
public class ChangePasswordActivity extends AppCompatActivity {
    ImageView ivback;
    EditText etcurentpassword, etpassword, etcinfirmpassword;
    Button btsubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ivback = findViewById(R.id.ivback);
        etcurentpassword = findViewById(R.id.etcurentpassword);
        etpassword = findViewById(R.id.etpassword);
        etcinfirmpassword = findViewById(R.id.etcinfirmpassword);
        btsubmit = findViewById(R.id.btsubmit);

        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null only when every check passes. Otherwise it holds the first failing
                // check. For example, "abc" and "abd" give "Password does not match".
                String message = null;
                // The current password stays blank until a first one is set (sign-in is by OTP).
                if (etpassword.getText().toString().trim().isEmpty()) {
                    message = "Please enter new password";
                } else if (etcinfirmpassword.getText().toString().trim().isEmpty()) {
                    message = "Please enter confirm password";
                } else if (!etpassword.getText().toString().trim().equals(etcinfirmpassword.getText().toString().trim())) {
                    message = "Password does not match";
                }
                if (message != null) {
                    Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                } else if (InternetConnection.checkConnection(ChangePasswordActivity.this)) {
                    change_password();
                } else {
                    new ProjectUtils().no_internet(ChangePasswordActivity.this);
                }
            }
        });
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the login id, the current password and the new password with the user's token.
     */
    private void change_password() {
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"))
                .addFormDataPart("current_password", etcurentpassword.getText().toString().trim())
                .addFormDataPart("password", etpassword.getText().toString().trim())
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "user/change-password")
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
                    final String status = json.optString("status");
                    String code = json.optString("code");
                    final String message = json.optString("message");
                    // The 422 and 403 codes are checked before status here. The authorization
                    // handler therefore takes those replies whatever their status says.
                    if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(ChangePasswordActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every other reply shows the server's message. The screen closes
                                // only on status "true", so a refused change leaves the entries in
                                // place for another try.
                                Toast.makeText(ChangePasswordActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                if (status.equalsIgnoreCase("true")) {
                                    finish();
                                }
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
        finish();
    }
}
