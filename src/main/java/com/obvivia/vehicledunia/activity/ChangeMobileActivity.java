/*
 * Lets a logged-in user request a mobile number change. The entered number gets a basic length
 * check and is then posted to the same change endpoint as the email flow. On success the screen
 * opens OTPVerificationActivity with the number as phone, "empty" as email and page
 * "change_mobile", then finishes itself. Codes 422 and 403 go to ProjectUtils.Authorization, and
 * other replies are shown as a toast.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ChangeMobileActivity extends AppCompatActivity {
    EditText etmobile;
    Button btnext;
    ImageView ivback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);
        etmobile = findViewById(R.id.etmobile);
        ivback = findViewById(R.id.ivback);
        btnext = findViewById(R.id.btnext);
        // The checks run in order: empty field, then length, then connectivity, before phone() is
        // called.
        btnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etmobile.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ChangeMobileActivity.this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                } else if (etmobile.getText().length() <= 9) {
                    Toast.makeText(ChangeMobileActivity.this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                } else if (InternetConnection.checkConnection(ChangeMobileActivity.this)) {
                    phone();
                } else {
                    new ProjectUtils().no_internet(ChangeMobileActivity.this);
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
     * Sends the number in the email_phone field, the same field ChangeEmailActivity uses for an
     * address, so the endpoint receives either kind of value there.
     */
    private void phone() {
        ProgressBuilder progressDialog = new ProgressBuilder(ChangeMobileActivity.this);
        progressDialog.show();
        // Uses OkHttp's default timeouts, with no custom limits here.
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // The form carries the user id from USER_ID and the trimmed number.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(ChangeMobileActivity.this,"USER_ID"))
                .addFormDataPart("email_phone", etmobile.getText().toString().trim())
                .build();
        // The request is authenticated with the stored USER_TOKEN as a bearer value in the
        // X-Authorization header.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "change/email/phone")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+ PrefManager.getString(ChangeMobileActivity.this,"USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //this runs as part of the async HTTP request, so you need to jump back onto the UI thread to do your work
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure closes the dialog and only prints the error. The user
                        // stays on this screen and can try again.
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    String responseData = response.body().string().trim();
                    System.out.println("buildingList_result=" + responseData);
                    JSONObject json = new JSONObject(responseData);
                    String status = json.optString("status");
                    String code = json.optString("code");
                    final String message = json.optString("message");
                    // A status of "true" in any case leads to the OTP step. Codes 422 and 403 are
                    // treated as authorization problems, and every other reply shows the server
                    // message.
                    if (status.equalsIgnoreCase("true")) {
                        ChangeMobileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChangeMobileActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                // The page extra tells the OTP screen this is the mobile flow, and
                                // the unused email slot is the literal "empty". Finishing here
                                // keeps this form out of the back stack.
                                Intent intent = new Intent(ChangeMobileActivity.this, OTPVerificationActivity.class);
                                intent.putExtra("email", "empty");
                                intent.putExtra("phone", etmobile.getText().toString().trim());
                                intent.putExtra("page","change_mobile");
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        ChangeMobileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stuff that updates the UI
                                new ProjectUtils().Authorization(ChangeMobileActivity.this, message);
                            }
                        });
                    }else {
                        ChangeMobileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChangeMobileActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed closes the dialog and shows the user its
                    // error message.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    ChangeMobileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChangeMobileActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * The back key closes the screen, the same as the back arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
