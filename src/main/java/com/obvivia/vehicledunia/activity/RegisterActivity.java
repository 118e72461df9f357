/*
 * Runs the registration screen. On creation it opens the Google account picker so the returned
 * name and email can prefill the form, and, when online, fetches the state list in the background
 * and attaches it to the state autocomplete on the UI thread. Pressing register checks the fields
 * in a fixed order, then posts a multipart form. On a true status it opens OTPVerificationActivity
 * with the email and phone and closes itself. The state lists are filled by the network callback
 * and read by the adapter, and the mobile number comes in through the "mobile" intent extra.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity  implements GoogleApiClient.OnConnectionFailedListener {
    ImageView ivback;
    EditText etfullname,etmobile,etemail;
    AutoCompleteTextView actv_state;
    TextView tvheading,tvvarification1,tvvarification2,tvvarification3,tvvarification4;
    Button btregister;
    String mobile;
    /**
     * Parallel to state_list: the id at index i belongs to the state name at the same index,
     * because setstate appends both in the same loop step.
     */
    ArrayList<String> state_id_list=new ArrayList<String>();
    ArrayList<String> state_list=new ArrayList<String>();
    /**
     * Request code passed to startActivityForResult for the sign-in intent; onActivityResult
     * handles only results carrying this code.
     */
    private static final int RC_SIGN_IN = 1;
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // When the launching intent has no "mobile" extra this is null, the field starts empty,
        // and submitting then stops at the "Please enter mobile number" check.
        mobile=getIntent().getStringExtra("mobile");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes unresolved connection errors to onConnectionFailed below.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        tvvarification4=findViewById(R.id.tvvarification4);
        actv_state=findViewById(R.id.actv_state);
        etemail=findViewById(R.id.etemail);
        tvheading=findViewById(R.id.tvheading);
        tvvarification1=findViewById(R.id.tvvarification1);
        tvvarification2=findViewById(R.id.tvvarification2);
        tvvarification3=findViewById(R.id.tvvarification3);
        ivback=findViewById(R.id.ivback);
        etmobile=findViewById(R.id.etmobile);
        etfullname=findViewById(R.id.etfullname);
        btregister=findViewById(R.id.btregister);

        // Google sign-in is used to prefill the name and email fields
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The picker is launched on every creation, before the state request, so its result may
        // arrive before or after the state list loads.
        startActivityForResult(signInIntent, RC_SIGN_IN);

        // Without a connection the state request is skipped and the autocomplete gets no adapter,
        // so the user can still type a state but sees no suggestions.
        boolean isInternet = InternetConnection.checkConnection(this);
        if (isInternet) {
            setstate();
        } else {
            new ProjectUtils().no_internet(this);
        }

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etmobile.setText(mobile);
        btregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and the first failing one wins; each branch shows
                // exactly one message view and hides the other three, so a stale message never
                // stays visible.
                if (etfullname.getText().toString().trim().isEmpty())
                {
                    tvvarification1.setVisibility(View.VISIBLE);
                    tvvarification2.setVisibility(View.GONE);
                    tvvarification3.setVisibility(View.GONE);
                    tvvarification4.setVisibility(View.GONE);
                }
                else if (etmobile.getText().toString().trim().isEmpty())
                {
                    tvvarification1.setVisibility(View.GONE);
                    tvvarification2.setVisibility(View.VISIBLE);
                    tvvarification3.setVisibility(View.GONE);
                    tvvarification4.setVisibility(View.GONE);
                    tvvarification2.setText("*Please enter mobile number");

                }
                else if (etmobile.getText().length()<=9)
                {
                    tvvarification1.setVisibility(View.GONE);
                    tvvarification2.setVisibility(View.VISIBLE);
                    tvvarification3.setVisibility(View.GONE);
                    tvvarification4.setVisibility(View.GONE);
                    tvvarification2.setText("*Please enter valid mobile number");
                }
                else if (etemail.getText().toString().trim().isEmpty())
                {
                    tvvarification1.setVisibility(View.GONE);
                    tvvarification2.setVisibility(View.GONE);
                    tvvarification3.setVisibility(View.VISIBLE);
                    tvvarification4.setVisibility(View.GONE);
                    tvvarification3.setText("*Please enter email ID");
                }
                else if (!isValidEmail(etemail.getText().toString().trim()))
                {
                    tvvarification1.setVisibility(View.GONE);
                    tvvarification2.setVisibility(View.GONE);
                    tvvarification3.setVisibility(View.VISIBLE);
                    tvvarification4.setVisibility(View.GONE);
                    tvvarification3.setText("*Please enter valid email ID");
                }
                else if (actv_state.getText().toString().trim().isEmpty())
                {
                    tvvarification1.setVisibility(View.GONE);
                    tvvarification2.setVisibility(View.GONE);
                    tvvarification3.setVisibility(View.GONE);
                    tvvarification4.setVisibility(View.VISIBLE);
                }
                else {
                    tvvarification1.setVisibility(View.GONE);
                    tvvarification2.setVisibility(View.GONE);
                    tvvarification3.setVisibility(View.GONE);
                    tvvarification4.setVisibility(View.GONE);

                    // Connectivity is checked again at submit time because it may have changed
                    // since onCreate.
                    boolean isInternet = InternetConnection.checkConnection(RegisterActivity.this);
                    if (isInternet) {
                        register();
                    } else {
                        new ProjectUtils().no_internet(RegisterActivity.this);
                    }

                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // On success the account name and email overwrite whatever the user typed meanwhile; on
        // cancellation or failure only the status is logged and the fields keep their contents.
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            etfullname.setText(account.getDisplayName());
            etemail.setText(account.getEmail());
        } else {
            Log.d("handleSignInResult", ""+result.getStatus());
        }
    }

    /**
     * Left empty, so a failed client connection is ignored and only the sign-in result decides
     * whether the fields are prefilled.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * Loads state names and ids from the server into the two lists, then builds the autocomplete
     * adapter from state_list.
     */
    private void setstate() {


        // Both lists are cleared first so a repeated call replaces the entries rather than
        // appending duplicates.
        state_list.clear();
        state_id_list.clear();
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "state/list")
                .method("GET", null)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + (PrefManager.getString(RegisterActivity.this, "USER_TOKEN")))
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, which is why every view or toast
        // update below is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                RegisterActivity.this.runOnUiThread(new Runnable() {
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
                    JSONObject Jobject = new JSONObject(jsonData);
                    final String status = Jobject.optString("status");
                    final String message = Jobject.optString("message");
                    String code = Jobject.optString("code");
                    // Expects a body shaped like
                    // {"status","message","code","data":{"states":[{"id","name"}]}}. The status is
                    // compared as text, so a JSON boolean true read through optString becomes
                    // "true" and matches, while "1" does not.
                    if (status.equalsIgnoreCase("true")) {
                        String data = Jobject.optString("data");
                        JSONObject Jobject2 = new JSONObject(data);
                        String states = Jobject2.optString("states");
                        JSONArray jsonArray = new JSONArray(states);
                        // Each entry adds its name and id at the same position in the two lists; a
                        // missing field is added as "" because optString returns an empty string.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject Jobject3 = jsonArray.getJSONObject(i);
                            String name = Jobject3.optString("name");
                            String id = Jobject3.optString("id");
                            state_list.add(name);
                            state_id_list.add(id);
                        }

                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(RegisterActivity.this, R.layout.simple_spinner_item, state_list);
                                // With a threshold of 2, suggestions appear only after two
                                // characters are typed; one letter shows nothing.
                                actv_state.setThreshold(2);
                                actv_state.setAdapter(myAdapter);

                            }
                        });


                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(RegisterActivity.this,message);
                            }
                        });
                    } else {
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterActivity.this, "" + message, Toast.LENGTH_SHORT).show();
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


    /**
     * Closes the screen directly, the same as the back arrow.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    /**
     * Sends the validated form as multipart data. The android_token comes from the
     * "FIREBASE_TOKEN" preference, the field values are trimmed, and country and step are fixed to
     * "India" and "1". Unlike setstate, this request carries no authorization header.
     */
    private void register() {
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("android_token",PrefManager.getString(RegisterActivity.this, "FIREBASE_TOKEN"))
                .addFormDataPart("name",etfullname.getText().toString().trim())
                .addFormDataPart("email",etemail.getText().toString().trim())
                .addFormDataPart("phone",etmobile.getText().toString().trim())
                .addFormDataPart("state",actv_state.getText().toString().trim())
                .addFormDataPart("country","India")
                .addFormDataPart("step","1")
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "user/testing/register")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                RegisterActivity.this.runOnUiThread(new Runnable() {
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
                    JSONObject Jobject = new JSONObject(jsonData);
                    final String status = Jobject.optString("status");
                    final String message = Jobject.optString("message");
                    // Only status "true" counts as success; unlike setstate, there is no special
                    // handling of the code field, so every other status just shows the server
                    // message.
                    if (status.equalsIgnoreCase("true")) {

                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterActivity.this, "" + message, Toast.LENGTH_SHORT).show();

                                // The email and phone are read from the fields again at this
                                // moment and passed on with page "register". finish() then removes
                                // this screen so back navigation from the OTP screen does not
                                // return to the form.
                                Intent intent=new Intent(RegisterActivity.this,OTPVerificationActivity.class);
                                intent.putExtra("email",etemail.getText().toString().trim());
                                intent.putExtra("phone",etmobile.getText().toString().trim());
                                intent.putExtra("page","register");
                                startActivity(intent);
                                finish();
                            }
                        });


                    } else {
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterActivity.this, "" + message, Toast.LENGTH_SHORT).show();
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

    private boolean isValidEmail(String input) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = Patterns.EMAIL_ADDRESS.pattern();
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(input);
        return matcher.matches();
    }



}
