/*
 * Starts a session from a mobile number, or enters guest mode. login posts the number to
 * user/login without a token. On a true status it reads data.registered to choose the next screen
 * and passes the number along. The guest button writes LOGIN_TYPE and IS_USER_LOGGED_IN, then
 * replaces the whole task with NavigationActivity.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * Sign-in with a mobile number. A registered number gets an OTP and goes on to
 * OTPVerificationActivity (page "login"); an unknown number goes on to RegisterActivity. A guest
 * can skip sign-in.
 */
public class LoginActivity extends AppCompatActivity {
    EditText etmobile;
    Button btlogin, bthome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etmobile = findViewById(R.id.etmobile);
        btlogin = findViewById(R.id.btlogin);
        bthome = findViewById(R.id.bthome);

        btlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a number made only of spaces is treated as empty.
                if (etmobile.getText().toString().trim().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                } else if (etmobile.getText().toString().trim().length() <= 9) {
                    Toast.makeText(LoginActivity.this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                } else if (InternetConnection.checkConnection(LoginActivity.this)) {
                    login();
                } else {
                    new ProjectUtils().no_internet(LoginActivity.this);
                }
            }
        });

        // Guest mode: the rest of the app checks LOGIN_TYPE "skip" before member-only actions.
        bthome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefManager.setString(LoginActivity.this, "LOGIN_TYPE", "skip");
                PrefManager.setString(LoginActivity.this, "IS_USER_LOGGED_IN", "false");
                Intent intent = new Intent(LoginActivity.this, NavigationActivity.class);
                intent.putExtra("page", "");
                startActivity(intent);
                // finishAffinity closes this activity and all those below it in the task, so
                // pressing back on the home screen does not return here.
                finishAffinity();
            }
        });
    }

    /**
     * Asks the server whether the number is registered; for a registered number the server sends
     * the OTP.
     */
    private void login() {
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        // The number is read once, so the same trimmed value goes to the server and to the next
        // screen even if the field changes meanwhile.
        final String mobile = etmobile.getText().toString().trim();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("phone", mobile)
                .build();
        // No X-Authorization header is sent, unlike the member screens, since the user has no
        // token yet.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "user/login")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the dialog closes and the message is printed; no
                        // toast is shown.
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
                    // There is no 422/403 handling here: any status other than true just shows the
                    // server message.
                    final String message = json.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        // registered is compared as a string. Only "1" leads to the OTP screen;
                        // anything else, including a missing value, opens RegisterActivity.
                        final String registered = new JSONObject(json.optString("data")).optString("registered");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent;
                                if (registered.equalsIgnoreCase("1")) {
                                    Toast.makeText(LoginActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                    intent = new Intent(LoginActivity.this, OTPVerificationActivity.class);
                                    intent.putExtra("page", "login");
                                    intent.putExtra("phone", mobile);
                                    intent.putExtra("email", "empty");
                                } else {
                                    intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                    intent.putExtra("mobile", mobile);
                                }
                                // This screen is not finished, so pressing back on the next screen
                                // returns here.
                                startActivity(intent);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, and the user stays on this screen.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
}
