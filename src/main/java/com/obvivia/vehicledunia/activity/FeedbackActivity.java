/*
 * Collects a name, a mobile number and a message, checks them in a fixed order, and posts them as
 * a multipart form to the feedback endpoint along with the stored user id and token. onCreate
 * wires up the views and the two click handlers. A valid submit with a connection calls feedback,
 * which shows a progress dialog and sends the request asynchronously. The JSON reply then leads to
 * a thank-you screen, an authorization handler or a plain toast.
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

public class FeedbackActivity extends AppCompatActivity {
    Button btsubmit;
    EditText etmsg,etemail,etname;
    ImageView ivback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        btsubmit = findViewById(R.id.btsubmit);
        etmsg = findViewById(R.id.etmsg);
        etemail = findViewById(R.id.etemail);
        etname = findViewById(R.id.etname);
        ivback = findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checks run in order and stop at the first failure, so one tap shows at most one toast.
        // The order is name, mobile number, its length, then message, and connectivity is checked
        // only when all of them pass.
        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "email" field holds the mobile number
                if (etname.getText().toString().trim().isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
                }else if (etemail.getText().toString().trim().isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, "Please enter mobile no.", Toast.LENGTH_SHORT).show();
                } else if (etemail.getText().length() <= 9) {
                    // This is reached when the number is not blank but has at most 9 characters.
                    // The length is taken from the untrimmed text, so "98765" is rejected, while
                    // any 10 characters pass, spaces included.
                    Toast.makeText(FeedbackActivity.this, "Please enter valid mobile no.", Toast.LENGTH_SHORT).show();
                }else if (etmsg.getText().toString().trim().isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, "Please enter message", Toast.LENGTH_SHORT).show();
                } else {
                    if (InternetConnection.checkConnection(FeedbackActivity.this)) {
                        feedback();
                    } else {
                        // With no connection the request is never built, and the shared
                        // no-internet notice is shown instead.
                        new ProjectUtils().no_internet(FeedbackActivity.this);
                    }
                }
            }
        });
    }

    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
         Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private void feedback() {
        final ProgressBuilder progressDialog = new ProgressBuilder(FeedbackActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // Every field is sent trimmed, and login_id comes from the USER_ID preference.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(FeedbackActivity.this,"USER_ID"))
                .addFormDataPart("name", etname.getText().toString().trim())
                .addFormDataPart("email", etemail.getText().toString().trim())
                .addFormDataPart("message", etmsg.getText().toString().trim())
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "submit/feedback")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(FeedbackActivity.this,"USER_TOKEN"))
                .build();
        // enqueue returns at once and both callbacks run on an OkHttp background thread, which is
        // why all UI work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the dialog closes and the error is only printed, so
                        // the user sees no message.
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    progressDialog.dismiss();
                    // A reply that is not a JSON object throws here or on the next parse and ends
                    // up in the catch below.
                    final String jsonData = response.body().string().trim();
                    System.out.println("buildingList_result=" + jsonData);
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // optString gives an empty string for absent keys, so a reply without status
                    // falls through to the code check and then to the plain toast.
                    final String status = jsonObject.optString("status");
                    final String message = jsonObject.optString("message");
                    final String code = jsonObject.optString("code");
                    // Success means status "true" in any letter case. The server message is
                    // toasted and the thank-you screen opens with the "feedback" tag.
                    if (status.equalsIgnoreCase("true")) {
                        FeedbackActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(FeedbackActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                new  ProjectUtils().thanku(FeedbackActivity.this, "feedback");
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        // Codes 422 and 403, compared as strings, hand the server message to the
                        // shared authorization handler.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(FeedbackActivity.this, message);

                            }
                        });
                    } else {
                        FeedbackActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(FeedbackActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // If anything fails, the dialog closes and the exception message is shown as a
                    // toast.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FeedbackActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * Closes the screen the same way as the back icon. A request already sent is not cancelled, so
     * its callback still runs.
     */
    public void onBackPressed() {
        finish();
    }
}
