/*
 * Lets the user confirm a one-time code, either typed into the pin field or filled in through
 * onOtpReceived. The code goes out with the phone, email and page extras as a multipart POST to
 * user/verify-otp. onCreate reads the extras and wires the verify button, which needs a non-empty
 * code and a connection before it calls verify_otp. The OkHttp callback runs off the main thread,
 * so every toast and navigation step is posted with runOnUiThread. On success the login and
 * register pages store the session in PrefManager and open NavigationActivity, while the change
 * pages reopen ShowProfileActivity.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;
import com.obvivia.vehicledunia.util.interfaces.OtpReceivedInterface;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Verifies the OTP sent for the extra "page": "login" and "register" complete the sign-in and
 * store the user; "change_mobile" and "change_email" confirm the new contact and return. The
 * channel not being verified holds the literal "empty".
 */
public class OTPVerificationActivity extends AppCompatActivity implements OtpReceivedInterface {
    EditText pinview;
    TextView tvverify, tvt1;
    ImageView ivback;
    /**
     * Read once in onCreate. phone and page are dereferenced without null checks, so the caller
     * must always pass both extras.
     */
    String email, phone, page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        page = getIntent().getStringExtra("page");

        pinview = findViewById(R.id.pinview);
        tvverify = findViewById(R.id.tvverify);
        tvt1 = findViewById(R.id.tvt1);
        ivback = findViewById(R.id.ivback);

        tvt1.setText("Enter the OTP sent to " + (phone.equalsIgnoreCase("empty") ? email : phone));

        tvverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a code of only spaces count as missing, so no request is sent for
                // it.
                if (pinview.getText().toString().trim().isEmpty()) {
                    Toast.makeText(OTPVerificationActivity.this, "Please enter OTP", Toast.LENGTH_SHORT).show();
                } else if (InternetConnection.checkConnection(OTPVerificationActivity.this)) {
                    verify_otp();
                } else {
                    new ProjectUtils().no_internet(OTPVerificationActivity.this);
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

    @Override
    public void onOtpReceived(String otp) {
        // Only fills the field; the code is sent when the user taps verify.
        pinview.setText(otp);
    }

    @Override
    public void onOtpTimeout() {
        // Nothing to do: the OTP can still be typed in by hand.
    }

    private void verify_otp() {
        // Every callback path dismisses this dialog: onFailure, the start of onResponse, and the
        // catch block.
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("phone", phone)
                .addFormDataPart("email", email)
                .addFormDataPart("otp", pinview.getText().toString().trim())
                .addFormDataPart("page", page)
                .build();
        Request.Builder builder = new Request.Builder()
                .url(getString(R.string.api_local_url) + "user/verify-otp")
                .method("POST", body)
                .addHeader("Accept", "application/json");
        // Only the change pages come from a signed-in user.
        if (page.startsWith("change")) {
            builder.addHeader("X-Authorization", "Bearer " + PrefManager.getString(this, "USER_TOKEN"));
        }
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // A network failure is only logged, with no message to the user, who can
                        // tap verify again.
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    // The body can be read only once. Text that is not a JSON object throws and
                    // ends in the catch block.
                    String jsonData = response.body().string().trim();
                    System.out.println("buildingList_result=" + jsonData);
                    JSONObject json = new JSONObject(jsonData);
                    // optString gives "" for a missing key, so the comparisons below never meet
                    // null. A JSON true and the string "true" both become "true".
                    String status = json.optString("status");
                    String code = json.optString("code");
                    final String message = json.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        // Parsing optString("data") accepts data either as a nested object or as
                        // JSON text. A missing data key gives "", which throws, so no session is
                        // stored.
                        final JSONObject data = page.startsWith("change") ? null : new JSONObject(json.optString("data"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OTPVerificationActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                if (data == null) {
                                    // A fresh profile screen in place of the one below shows the new value.
                                    startActivity(new Intent(OTPVerificationActivity.this, ShowProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                    return;
                                }
                                // LOGIN_TYPE is stored as "mobile" even when the code went to the
                                // email.
                                PrefManager.setString(OTPVerificationActivity.this, "IS_USER_LOGGED_IN", "true");
                                PrefManager.setString(OTPVerificationActivity.this, "LOGIN_TYPE", "mobile");
                                // The token saved here is the one sent as X-Authorization on later
                                // change requests.
                                PrefManager.setString(OTPVerificationActivity.this, "USER_ID", data.optString("id"));
                                PrefManager.setString(OTPVerificationActivity.this, "USER_TOKEN", data.optString("token"));
                                PrefManager.setString(OTPVerificationActivity.this, "USER_NAME", data.optString("name"));
                                PrefManager.setString(OTPVerificationActivity.this, "USER_PROFILE", data.optString("image"));
                                PrefManager.setString(OTPVerificationActivity.this, "USER_PHONE", data.optString("phone"));
                                Intent intent = new Intent(OTPVerificationActivity.this, NavigationActivity.class);
                                intent.putExtra("page", "");
                                startActivity(intent);
                                // finishAffinity also closes the screens below this one in the
                                // task, so back does not return to them.
                                finishAffinity();
                            }
                        });
                    } else if (page.startsWith("change") && (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403"))) {
                        // A token problem can only happen on the change pages; a wrong OTP is a toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server message goes to ProjectUtils.Authorization instead of
                                // a toast.
                                new ProjectUtils().Authorization(OTPVerificationActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reached for any other failure, including code 422 or 403 on the
                                // login and register pages.
                                Toast.makeText(OTPVerificationActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parse errors only print a stack trace; the user sees no message.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the back arrow: it just finishes this screen.
        finish();
    }
}
