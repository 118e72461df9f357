/*
 * Shows the signed-in user's profile, fetches it from the server's user/profile endpoint on start,
 * and offers links to edit the profile, change mobile, email or password, and log out. Both
 * network calls post the stored USER_ID as login_id with the stored USER_TOKEN in a bearer header.
 * They run on OkHttp's background thread and reach views and preferences through runOnUiThread.
 * State is shared through PrefManager: profile() writes USER_PAID_STATUS, edits are read back in
 * onActivityResult, and a successful logout blanks the session keys and restarts at LoginActivity.
 * Leaving by the back arrow or the system Back key returns result 200.
 */
package com.obvivia.vehicledunia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * View references are looked up once in onCreate and then used by the click handlers and the
 * network callbacks.
 */
public class ShowProfileActivity extends AppCompatActivity {
    ImageView ivback, ivedit_profile;
    CircleImageView civProfile;
    RelativeLayout rlchnage_email, rlchnage_mobile, rlchnage_password, rllogout;
    TextView tvUsername, tvname,
            tvphone, tvemail, tvmembership, tvcontactus;
    /**
     * Assigned each time the logout dialog is built. The yes and no listeners read this field when
     * clicked, after create() has set it, so they dismiss the dialog that is showing.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showprofile);

        ivback = findViewById(R.id.ivback);
        civProfile = findViewById(R.id.civProfile);
        tvphone = findViewById(R.id.tvphone);
        tvemail = findViewById(R.id.tvemail);
        tvUsername = findViewById(R.id.tvUsername);
        tvmembership = findViewById(R.id.tvmembership);
        tvname = findViewById(R.id.tvname);
        ivedit_profile = findViewById(R.id.ivedit_profile);
        rllogout = findViewById(R.id.rllogout);
        rlchnage_password = findViewById(R.id.rlchnage_password);
        rlchnage_email = findViewById(R.id.rlchnage_email);
        rlchnage_mobile = findViewById(R.id.rlchnage_mobile);
        tvcontactus = findViewById(R.id.tvcontactus);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns result code 200 with an empty intent, the same as onBackPressed, so both
                // ways out report alike.
                Intent returnIntent = new Intent();
                setResult(200, returnIntent);
                finish();
            }
        });

        civProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // USER_PROFILE is read when the picture is tapped, not when the screen opens, so a
                // picture saved by the edit screen is the one passed as image_path.
                startActivity(new Intent(ShowProfileActivity.this, ZoomProfileActivity.class).putExtra("image_path", PrefManager.getString(ShowProfileActivity.this, "USER_PROFILE")));
            }
        });

        // The profile is fetched only when a connection is found; otherwise a no-internet notice
        // appears and the fields keep their layout text.
        if (InternetConnection.checkConnection(ShowProfileActivity.this)) {
            profile();
        } else {
            new ProjectUtils().no_internet(ShowProfileActivity.this);
        }
        // The membership line shows if either stored flag is "1". For example, USER_PAID_STATUS
        // "0" with USER_PAID_LIFETIME_STATUS "1" still shows it. The check uses the values stored
        // before profile() replies, and the paid_status that profile() saves does not change this
        // visibility while the screen stays open.
        if (PrefManager.getString(ShowProfileActivity.this, "USER_PAID_STATUS").equalsIgnoreCase("1") ||
                PrefManager.getString(ShowProfileActivity.this, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("1")) {
            tvmembership.setVisibility(View.VISIBLE);
        } else {
            tvmembership.setVisibility(View.GONE);
        }


        ivedit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowProfileActivity.this, EditProfileActivity.class);
                // Request code 200 is what onActivityResult matches to reload the name and
                // picture. It reloads for any result code, including a cancelled edit.
                startActivityForResult(intent, 200);
            }
        });

        rlchnage_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShowProfileActivity.this, ChangeMobileActivity.class));
            }
        });

        rlchnage_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShowProfileActivity.this, ChangeEmailActivity.class));
            }
        });

        rlchnage_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShowProfileActivity.this, ChangePasswordActivity.class));
            }
        });


        rllogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is inflated anew on each tap, and the yes and no views are
                // found in that inflated layout, not in the activity.
                View dialogView = LayoutInflater.from(ShowProfileActivity.this).inflate(R.layout.other_logout2_popup, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShowProfileActivity.this);
                dialogBuilder.setView(dialogView);
                TextView yesText = dialogView.findViewById(R.id.tvyes);
                TextView noText = dialogView.findViewById(R.id.tvno);
                noText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                yesText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes first, and logout then runs only if a connection is
                        // found.
                        alertDialog.dismiss();
                        if (InternetConnection.checkConnection(ShowProfileActivity.this)) {
                            user_logout();
                        } else {
                            new ProjectUtils().no_internet(ShowProfileActivity.this);
                        }

                    }
                });

                alertDialog = dialogBuilder.create();
                alertDialog.show();
                // Runs after show(), so the custom layout is drawn on a transparent window instead
                // of the default dialog background.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
    }

    /**
     * Posts login_id to user/logout with a progress dialog up until the reply. On status "true"
     * the session keys are blanked, IS_USER_LOGGED_IN becomes "false", and LoginActivity opens.
     * Code 422 or 403 passes the server message to ProjectUtils.Authorization, and any other reply
     * shows the message in a toast.
     */
    private void user_logout() {
        ProgressBuilder progressDialog = new ProgressBuilder(ShowProfileActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(ShowProfileActivity.this, "USER_ID"))
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(getString(R.string.api_local_url) + "user/logout")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this, "USER_TOKEN"))
                .build();
        // enqueue sends the call off the main thread, and both callbacks run on an OkHttp worker.
        // Views, toasts and preferences are therefore touched only inside runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Without a reply, the exception text is shown. The "" + prefix turns a
                        // null message into the text "null" instead of throwing.
                        Toast.makeText(ShowProfileActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // A non-JSON body or a missing status, code or message key throws into the catch.
                // The catch hides the progress dialog and shows the error in a toast.
                try {
                    // The dialog is dismissed before the body is read, so it closes even if
                    // reading or parsing then throws.
                    progressDialog.dismiss();
                    String result = response.body().string().trim();
                    System.out.println("result===1234" + result);
                    JSONObject jObject = new JSONObject(result);
                    String status = jObject.getString("status");
                    String code = jObject.getString("code");
                    final String message = jObject.getString("message");

                    // status is trimmed and compared without case, so " TRUE " counts as success.
                    // code is consulted only when status is not true.
                    if (status.trim().equalsIgnoreCase("true")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // USER_PAID_STATUS and USER_PAID_LIFETIME_STATUS are not among the
                                // keys reset here.
                                PrefManager.setString(ShowProfileActivity.this, "IS_USER_LOGGED_IN", "false");
                                PrefManager.setString(ShowProfileActivity.this, "LOGIN_TYPE", "");
                                PrefManager.setString(ShowProfileActivity.this, "USER_ID", "");
                                PrefManager.setString(ShowProfileActivity.this, "USER_TOKEN", "");
                                PrefManager.setString(ShowProfileActivity.this, "USER_NAME", "");
                                PrefManager.setString(ShowProfileActivity.this, "USER_PHONE", "");
                                PrefManager.setString(ShowProfileActivity.this, "USER_USER_EMAIL", "");
                                PrefManager.setString(ShowProfileActivity.this, "USER_PROFILE", "");
                                startActivity(new Intent(ShowProfileActivity.this, LoginActivity.class));
                                // finishAffinity() closes this activity and every one below it in
                                // the task, so Back from login cannot return to a signed-in
                                // screen.
                                finishAffinity();
                            }
                        });

                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(ShowProfileActivity.this, message);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShowProfileActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }

                        });
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShowProfileActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * The name and picture are re-read from preferences rather than fetched again. skipMemoryCache
     * makes Glide skip its in-memory copy, while DiskCacheStrategy.ALL still lets it use the disk
     * cache.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            tvname.setText(PrefManager.getString(this, "USER_NAME"));
            Glide.with(this)
                    .load(PrefManager.getString(this, "USER_PROFILE")).placeholder(R.drawable.default_profile)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(civProfile);
        }
    }

    /**
     * Replaces the default Back so the caller gets result 200, matching the back arrow.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(200, returnIntent);
        finish();
    }

    /**
     * Posts login_id to user/profile and fills the screen from the reply's data object. status and
     * code use optString, so a missing key reads as "" and matches neither branch. message uses
     * getString, so a reply without it lands in the catch. A network failure only dismisses the
     * dialog and prints the error, leaving the fields as they were.
     */
    private void profile() {
        ProgressBuilder progressDialog = new ProgressBuilder(ShowProfileActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"))
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(getString(R.string.api_local_url) + "user/profile")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ShowProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    progressDialog.dismiss();
                    final String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject jObject = new JSONObject(result);
                    String status = jObject.optString("status");
                    final String message = jObject.getString("message");
                    String code = jObject.optString("code");

                    if (status.equalsIgnoreCase("true")) {
                        // data is read as JSON text and parsed again. Each field uses optString,
                        // so an absent key becomes "" and a JSON null becomes the string "null",
                        // which the expiry_date check below relies on.
                        String userData = jObject.optString("data");
                        JSONObject userDataObject = new JSONObject(userData);
                        String name = userDataObject.optString("name");
                        String email = userDataObject.optString("email");
                        String phone = userDataObject.optString("phone");
                        String image = userDataObject.optString("image");
                        String paid_status = userDataObject.optString("paid_status");
                        String expiry_date = userDataObject.optString("expiry_date");
                        ShowProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PrefManager.setString(ShowProfileActivity.this, "USER_PAID_STATUS", paid_status);
                                // The membership text is set in up to three steps, each overriding
                                // the last. First comes the server's expiry_date. If that was
                                // "null", the stored USER_PAYMENT_DATE replaces it. If
                                // USER_PAID_LIFETIME_STATUS is "1", a fixed lifetime message
                                // replaces both. For example, expiry_date null with lifetime
                                // status "1" ends on the lifetime text.
                                tvmembership.setText("Membership Activation Date " + expiry_date);
                                // The server's image URL goes only into the view. It is not saved
                                // to USER_PROFILE, so the zoom screen keeps using the stored
                                // value.
                                Glide.with(ShowProfileActivity.this)
                                        .load(image).placeholder(R.drawable.default_profile)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(civProfile);
                                tvname.setText(name);
                                tvname.setText(name);
                                tvUsername.setText(name);
                                tvemail.setText(email);
                                tvphone.setText(phone);
                                if (expiry_date.equals("null")) {
                                    tvmembership.setText("Membership Activation Date " + PrefManager.getString(ShowProfileActivity.this, "USER_PAYMENT_DATE"));
                                }

                                if (PrefManager.getString(ShowProfileActivity.this, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("1")) {
                                    tvmembership.setText("Membership Lifetime Activated");
                                }

                            }
                        });

                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        // Code 422 or 403 passes the server message to ProjectUtils.Authorization.
                        // Any other reply whose status is not true changes nothing on screen.
                        ShowProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(ShowProfileActivity.this, message);
                            }
                        });


                    }
                } catch (Exception e) {
                    // A parse failure closes the dialog and prints the stack trace, and no message
                    // reaches the user.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        });
    }
}
