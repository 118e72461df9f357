/*
 * Lets the user submit a loan request with a name, mobile number, state, city and one vehicle
 * type. If the connection check passes, onCreate starts two independent background lookups that
 * fill the autocomplete suggestions for the state and city fields; otherwise it hands off to
 * ProjectUtils.no_internet. Four checkboxes act as one choice and store a code in vehical_type,
 * which submit reads together with the text fields. Submit validates in a fixed order and then
 * calls loan(), which posts a form using the saved USER_ID and USER_TOKEN. All three requests
 * handle replies the same way: status "true" is success, code 422 or 403 goes to
 * ProjectUtils.Authorization, and anything else shows the server message as a toast.
 */
package com.obvivia.vehicledunia.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanActivity extends AppCompatActivity {

    /**
     * These are free-text fields, and loan() sends whatever was typed. The suggestion lists only
     * help with typing, so a value that is not in them still passes validation.
     */
    AutoCompleteTextView actv_state, actv_city;
    EditText etfullname, etphone;
    CheckBox chci, chcar, chcv, chtractor;
    Button btsubmit;
    ImageView ivback;
    /**
     * Holds the code of the one checked vehicle box ("CI", "CAR", "TRACTOR" or "CV"), or "" when
     * no box is checked. Submit refuses to send while it is empty.
     */
    String vehical_type = "";
    AlertDialog alertDialog;
    /**
     * Filled on the network callback thread by setstate and setcity, then wrapped in adapters on
     * the UI thread. Each method clears its own list first, so a repeat call does not add to old
     * entries. state_id_list is filled in step with state_list, so index i names the same state in
     * both.
     */
    ArrayList<String> state_list = new ArrayList<String>();
    ArrayList<String> state_id_list = new ArrayList<String>();
    ArrayList<String> city_list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_insurance);
        actv_state = findViewById(R.id.actv_state);
        actv_city = findViewById(R.id.actv_city);
        chci = findViewById(R.id.chci);
        chcar = findViewById(R.id.chcar);
        chcv = findViewById(R.id.chcv);
        chtractor = findViewById(R.id.chtractor);
        etphone = findViewById(R.id.etphone);
        etfullname = findViewById(R.id.etfullname);
        ivback = findViewById(R.id.ivback);


        // Both lookups start together and finish in any order. With no connection neither runs, so
        // the fields get no suggestions but can still be typed in; the connection is checked again
        // on submit.
        if (InternetConnection.checkConnection(LoanActivity.this)) {
            setstate();
            setcity();
        } else {
            new ProjectUtils().no_internet(LoanActivity.this);
        }


        // The four boxes act as a radio group: checking one unchecks the other three. Unchecking
        // another box fires its listener with isChecked false, which sets that box unchecked again
        // and clears vehical_type; the newly checked box records its type after that. Its state no
        // longer changes, so the listener does not fire again and there is no loop. Unticking the
        // only checked box leaves no type, so submit asks for one.
        chci.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chci.setChecked(true);
                    chcar.setChecked(false);
                    chtractor.setChecked(false);
                    chcv.setChecked(false);
                    vehical_type = "CI";
                } else {
                    chci.setChecked(false);
                    vehical_type = "";
                }
            }
        });

        chcar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chci.setChecked(false);
                    chcar.setChecked(true);
                    chtractor.setChecked(false);
                    chcv.setChecked(false);
                    vehical_type = "CAR";
                } else {
                    chcar.setChecked(false);
                    vehical_type = "";
                }
            }
        });

        chtractor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chci.setChecked(false);
                    chcar.setChecked(false);
                    chtractor.setChecked(true);
                    chcv.setChecked(false);
                    vehical_type = "TRACTOR";
                } else {
                    chtractor.setChecked(false);
                    vehical_type = "";
                }
            }
        });
        chcv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chci.setChecked(false);
                    chcar.setChecked(false);
                    chtractor.setChecked(false);
                    chcv.setChecked(true);
                    vehical_type = "CV";
                } else {
                    chcv.setChecked(false);
                    vehical_type = "";
                }
            }
        });

        // The back arrow and the system back button (onBackPressed) both just finish this screen.
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        btsubmit = findViewById(R.id.btsubmit);
        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and stop at the first failure, so one tap shows at most
                // one toast. Name, phone, state and city are trimmed before the empty checks, so
                // input made only of spaces counts as empty.
                if (etfullname.getText().toString().trim().isEmpty()) {
                    Toast.makeText(LoanActivity.this, "Please enter fullname",
                            Toast.LENGTH_SHORT).show();
                } else if (etphone.getText().toString().trim().isEmpty()) {
                    Toast.makeText(LoanActivity.this, "Please enter mobile number",
                            Toast.LENGTH_SHORT).show();
                } else if (etphone.getText().length() <= 9) {
                    Toast.makeText(LoanActivity.this, "Please enter valid mobile number",
                            Toast.LENGTH_SHORT).show();
                } else if (actv_state.getText().toString().trim().isEmpty()) {
                    Toast.makeText(LoanActivity.this, "Please enter state",
                            Toast.LENGTH_SHORT).show();
                } else if (actv_city.getText().toString().trim().isEmpty()) {
                    Toast.makeText(LoanActivity.this, "Please enter city",
                            Toast.LENGTH_SHORT).show();
                } else if (vehical_type.isEmpty()) {
                    Toast.makeText(LoanActivity.this, "Please select type",
                            Toast.LENGTH_SHORT).show();
                } else {

                    // The connection is checked again here because it may have dropped since
                    // onCreate.
                    if (InternetConnection.checkConnection(LoanActivity.this)) {
                        loan();
                    } else {
                        new ProjectUtils().no_internet(LoanActivity.this);
                    }
                }
            }
        });


    }

    /**
     * Loads state names with a GET to "state/list" that carries the saved USER_TOKEN, then
     * installs them as suggestions on actv_state. The call is queued on OkHttp's own thread, so
     * onCreate returns at once.
     */
    private void setstate() {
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
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(LoanActivity.this,
                        "USER_TOKEN"))
                .build();
        // OkHttp calls back off the main thread, so every view or toast change below is posted
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage() + "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    // body().string() reads the whole body once. A body that is not JSON throws
                    // and lands in the catch below, which only closes the dialog.
                    String responce = response.body().string().trim();
                    System.out.println("buildingList_result=" + responce + "");
                    JSONObject jsonObject = new JSONObject(responce);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    // optString returns "" for a missing key. A reply without "status" therefore
                    // falls through to the code checks, and a reply with neither status nor code
                    // shows its message, possibly empty, as a toast.
                    if (status.equalsIgnoreCase("true")) {
                        // "data" is read as text and parsed again; the expected shape is
                        // {"data":{"states":[{"id":..,"name":..}]}}. If data or states is missing,
                        // the parse throws and the list stays empty.
                        String data = jsonObject.optString("data");
                        JSONObject dataJSONObject = new JSONObject(data);
                        String states = dataJSONObject.optString("states");
                        JSONArray statesArray = new JSONArray(states);
                        for (int i = 0; i < statesArray.length(); i++) {
                            JSONObject stateObject = statesArray.getJSONObject(i);
                            String name = stateObject.optString("name");
                            String id = stateObject.optString("id");
                            state_list.add(name);
                            state_id_list.add(id);
                        }

                        // The adapter is built from the filled list inside this runnable, so the
                        // view is only touched on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoanActivity.this,
                                        R.layout.simple_spinner_item, state_list);
                                actv_state.setThreshold(2);//suggestions start after two characters
                                actv_state.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
                            }
                        });


                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        // For codes 422 and 403, the server message goes to
                        // ProjectUtils.Authorization with this activity instead of being shown as
                        // a toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(LoanActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoanActivity.this, "" + message,
                                        Toast.LENGTH_SHORT).show();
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
     * Works like setstate, but POSTs a multipart form with state_id "0" to "city/list" and keeps
     * only city names. The list is fetched once from onCreate and does not change when a state is
     * picked.
     */
    private void setcity() {
        city_list.clear();
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("state_id", "0")
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "city/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(LoanActivity.this,
                        "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage() + "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    String responce = response.body().string().trim();
                    System.out.println("buildingList_result=" + responce + "");
                    JSONObject jsonObject = new JSONObject(responce);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonObject.optString("data");
                        JSONObject dataJSONObject = new JSONObject(data);
                        // Only each city's "name" is kept; the expected shape is
                        // {"data":{"cities":[{"name":..}]}}.
                        String cities = dataJSONObject.optString("cities");
                        JSONArray citiesArray = new JSONArray(cities);
                        for (int i = 0; i < citiesArray.length(); i++) {
                            JSONObject cityObject = citiesArray.getJSONObject(i);
                            String name = cityObject.optString("name");
                            city_list.add(name);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoanActivity.this,
                                        R.layout.simple_spinner_item, city_list);
                                actv_city.setThreshold(2);//suggestions start after two characters
                                actv_city.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
                            }
                        });


                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        // The same 422/403 handling as the state lookup.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(LoanActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoanActivity.this, "" + message,
                                        Toast.LENGTH_SHORT).show();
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
     * Sends the request as a multipart POST to "submit/loan". login_id is the saved USER_ID, state
     * and city are the typed text rather than ids, and vehical_type is the code of the checked
     * box. It is called only after submit's validation and connection check pass.
     */
    private void loan() {

        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(LoanActivity.this,
                        "USER_ID"))
                .addFormDataPart("name", etfullname.getText().toString().trim())
                .addFormDataPart("phone", etphone.getText().toString().trim())
                .addFormDataPart("state", actv_state.getText().toString().trim())
                .addFormDataPart("city", actv_city.getText().toString().trim())
                .addFormDataPart("vehical_type", vehical_type)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "submit/loan")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(LoanActivity.this,
                        "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            // Unlike the two lookups, a failed submit also shows the exception message as a toast,
            // so the failure is visible on screen.
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage() + "");
                        Toast.makeText(LoanActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    String responce = response.body().string().trim();
                    System.out.println("buildingList_result=" + responce + "");
                    JSONObject jsonObject = new JSONObject(responce);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    // Success is judged by "status" alone, and ProjectUtils.thanku receives this
                    // activity and the tag "loan".
                    if (status.equalsIgnoreCase("true")) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().thanku(LoanActivity.this, "loan");
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        // Codes 422 and 403 are handed to ProjectUtils.Authorization, the same as
                        // in the lookups.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(LoanActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoanActivity.this, "" + message,
                                        Toast.LENGTH_SHORT).show();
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
     * Closes this screen with no other handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
