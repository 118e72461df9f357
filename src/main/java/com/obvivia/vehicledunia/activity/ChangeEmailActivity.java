/*
 * Lets a logged-in user request an email change. The entered address is checked for emptiness and
 * format, then posted with the stored user id and token. When the server accepts it, the screen
 * opens OTPVerificationActivity with the new email, "empty" for phone and page "change_email",
 * then finishes itself. Codes 422 and 403 go to ProjectUtils.Authorization, and other replies are
 * shown as a toast.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ChangeEmailActivity extends AppCompatActivity {
    EditText etemail;
    Button btnext;
    ImageView ivback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        etemail = findViewById(R.id.etemail);
        ivback = findViewById(R.id.ivback);
        btnext = findViewById(R.id.btnext);
        // The checks run in order: empty field, then format, then connectivity. Only a well-formed
        // address reaches change_email.
        btnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etemail.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ChangeEmailActivity.this, "Please enter email id", Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(etemail.getText().toString().trim())) {
                    Toast.makeText(ChangeEmailActivity.this, "Please enter valid email id", Toast.LENGTH_SHORT).show();
                } else if (InternetConnection.checkConnection(ChangeEmailActivity.this)) {
                    change_email();
                } else {
                    new ProjectUtils().no_internet(ChangeEmailActivity.this);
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

    private boolean isValidEmail(String email) {
        boolean isValid = false;
        String expression = Patterns.EMAIL_ADDRESS.pattern();
        Pattern patt = Pattern.compile(expression);
        Matcher matcher = patt.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Posts the new address to the shared change endpoint. ChangeMobileActivity calls the same
     * path and sends a phone number in the same email_phone field.
     */
    private void change_email() {
        ProgressBuilder progressDialog = new ProgressBuilder(ChangeEmailActivity.this);
        progressDialog.show();
        // Uses OkHttp's default timeouts, with no custom limits here.
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // The form carries the user id from USER_ID and the trimmed address, which is the same
        // text the validation checked.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(ChangeEmailActivity.this, "USER_ID"))
                .addFormDataPart("email_phone", etemail.getText().toString().trim())
                .build();
        // The request is authenticated with the stored USER_TOKEN as a bearer value in the
        // X-Authorization header.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "change/email/phone")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(ChangeEmailActivity.this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //this runs as part of the async HTTP request, so you need to jump back onto the UI thread to do your work
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure closes the dialog and only prints the error. The user
                        // stays on this screen and can press next again.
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
                    // A status of "true" in any case means the OTP step follows. Codes 422 and 403
                    // are treated as authorization problems, and every other reply just shows the
                    // server message.
                    if (status.equalsIgnoreCase("true")) {
                        ChangeEmailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChangeEmailActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                // The OTP screen tells the email and mobile flows apart by the
                                // page extra, and the channel not in use is passed as the literal
                                // "empty". Finishing here means going back from the OTP screen
                                // does not return to this form.
                                Intent intent = new Intent(ChangeEmailActivity.this, OTPVerificationActivity.class);
                                intent.putExtra("email", etemail.getText().toString().trim());
                                intent.putExtra("phone", "empty");
                                intent.putExtra("page", "change_email");
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        ChangeEmailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stuff that updates the UI
                                new ProjectUtils().Authorization(ChangeEmailActivity.this, message);
                            }
                        });
                    }else {
                        ChangeEmailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChangeEmailActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed closes the dialog and shows the user its error
                    // message.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    ChangeEmailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChangeEmailActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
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
