/*
 * Loads one vehicle listing for editing, lets the user change it, and posts the changes back.
 * onCreate checks connectivity and then starts five asynchronous requests: the listing detail,
 * plus the brand, city, state and model suggestion lists. Each request shows its own progress
 * dialog and fills its own field. The detail response prefills the inputs, builds the fuel, owner,
 * finance and transfer spinners, and only then attaches the submit handler, so submit does nothing
 * until the listing has loaded. Submit validates the form, sends the fields to the update endpoint
 * and, on success, opens EditVehicleImageActivity with the edited values.
 */
package com.obvivia.vehicledunia.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.DropdownAdapter;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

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

/**
 * Activity that holds the edit form. Its fields are state shared between the UI listeners and the
 * network callbacks. The selected_* strings, machine_type and vehicel_insurance are what the
 * update request sends; they are not read back from the widgets at submit time.
 */
public class EditListingActivity extends AppCompatActivity {
    ImageView ivback;
    /**
     * Listing id from the launching intent's "vehicle_id" extra. It is sent to the detail and
     * update requests and passed on to the image screen.
     */
    String vehicle_id;
    CheckBox chno,chyes;
    Button btsubmit;
    /**
     * Insurance flag sent as the "insurance" form field: "0" for no and "1" for yes. The two
     * checkboxes and the loaded listing set it.
     */
    String vehicel_insurance="0";
    EditText etkm,etprice,ettype,etyear,etdescription,etinsurance_date;
    Spinner sfinance,sfuel,sowner,sname_of_transfer;
    AutoCompleteTextView actv_brand,actv_model,actv_state,actv_city;
    RelativeLayout rlinsurencedate;
    Calendar cal_insurance_date;
    DatePickerDialog.OnDateSetListener insurance_date_listener;
    Button btmanual,btautomatic;
    /**
     * Transmission value sent as "type". The two buttons and the loaded listing set it to "Manual"
     * or "Auto". The listing always replaces this starting value before submit can run, because
     * the submit handler is attached in the same step.
     */
    String machine_type="manual";
    /**
     * Current spinner choices. Each starts as a placeholder label and changes only through its
     * spinner's item-selected listener. Submit refuses to go on while any of them still equals its
     * placeholder text.
     */
    String selected_name_of_transfer="Select Name Transfer Documents",selected_owner="Select Owner",selected_fuel="Select Fuel",selected_finance="Select Finance Facility";
    /**
     * Image ids from the loaded listing's "images" array, kept in response order.
     */
    ArrayList<String> update_image_List=new ArrayList<String>();
    /**
     * state_list and state_id_list are filled together, so index i in one matches index i in the
     * other. brand_list and brand_id_list work the same way.
     */
    ArrayList<String> state_list=new ArrayList<String>();
    ArrayList<String> state_id_list=new ArrayList<String>();
    ArrayList<String> brand_list=new ArrayList<String>();
    ArrayList<String> brand_id_list=new ArrayList<String>();
    ArrayList<String> model_list=new ArrayList<String>();
    ArrayList<String> fuel_list=new ArrayList<String>();
    ArrayList<String> owner_list=new ArrayList<String>();
    ArrayList<String> finance_list=new ArrayList<String>();
    ArrayList<String> name_of_transfer_list=new ArrayList<String>();
    ArrayList<String> city_list=new ArrayList<String>();
    /**
     * Binds the views, wires the local listeners, then starts loading. The date picker, checkbox
     * and transmission listeners work offline. Without a connection no request is made, the form
     * stays empty and the submit button gets no handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_listing);
        // getStringExtra returns null when the launching intent has no such extra.
        vehicle_id = getIntent().getStringExtra("vehicle_id");
        cal_insurance_date = Calendar.getInstance();
        actv_model=findViewById(R.id.actv_model);
        actv_brand=findViewById(R.id.actv_brand);
        actv_state=findViewById(R.id.actv_state);
        rlinsurencedate=findViewById(R.id.rlinsurencedate);
        chno=findViewById(R.id.chno);
        chyes=findViewById(R.id.chyes);
        etinsurance_date=findViewById(R.id.etinsurance_date);
        etdescription=findViewById(R.id.etdescription);
        actv_city=findViewById(R.id.actv_city);
        sfinance=findViewById(R.id.sfinance);
        sname_of_transfer=findViewById(R.id.sname_of_transfer);
        etprice=findViewById(R.id.etprice);
        sowner=findViewById(R.id.sowner);
        etkm=findViewById(R.id.etkm);
        btmanual=findViewById(R.id.btmanual);
        btautomatic=findViewById(R.id.btautomatic);
        sfuel=findViewById(R.id.sfuel);
        ettype=findViewById(R.id.ettype);
        etyear=findViewById(R.id.etyear);
        ivback=findViewById(R.id.ivback);
        btsubmit=findViewById(R.id.btsubmit);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Copies the picked date into cal_insurance_date and then rewrites the text field, so the
        // field always shows what the calendar now holds.
        insurance_date_listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                cal_insurance_date.set(Calendar.YEAR, year);
                cal_insurance_date.set(Calendar.MONTH, monthOfYear);
                cal_insurance_date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Must run after the three set calls so the formatted text reflects the new year,
                // month and day.
                updateInsuranceDate();
            }

        };
        // The picker opens at cal_insurance_date, which starts at today and then holds the last picked date.
        // It does not start at the insurance date loaded from the server.
        etinsurance_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(EditListingActivity.this, insurance_date_listener,
                        cal_insurance_date.get(Calendar.YEAR), cal_insurance_date.get(Calendar.MONTH),
                        cal_insurance_date.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // chno and chyes act as one yes/no choice. Each click forces its own box on and the other
        // off. Clicking an already checked box therefore leaves it checked, so the pair never ends
        // up with both unchecked. The date row shows only while insurance is "1".
        chno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chno.setChecked(true);
                chyes.setChecked(false);
                vehicel_insurance="0";
                rlinsurencedate.setVisibility(View.GONE);
            }
        });
        // Mirror of the chno handler: choosing yes sets the flag to "1" and reveals the insurance
        // date row.
        chyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chno.setChecked(false);
                chyes.setChecked(true);
                vehicel_insurance="1";
                rlinsurencedate.setVisibility(View.VISIBLE);
            }
        });
        // The two buttons work as a toggle. The chosen one gets bg_signup and the other gets
        // bg_manual, the same styling vehical_bazar_detail applies when it loads the stored
        // transmission.
        btmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                machine_type="Manual";
                btmanual.setBackgroundResource(R.drawable.bg_signup);
                btautomatic.setBackgroundResource(R.drawable.bg_manual);
            }
        });
        btautomatic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The strings "Manual" and "Auto" are sent to the server as "type", so they must
                // match what the detail branch below compares against.
                machine_type="Auto";
                btmanual.setBackgroundResource(R.drawable.bg_manual);
                btautomatic.setBackgroundResource(R.drawable.bg_signup);
            }
        });
        // The five requests are queued without waiting for each other, so their responses can
        // arrive in any order. None of them reads another's result.
        if(InternetConnection.checkConnection(EditListingActivity.this)) {
            vehical_bazar_detail();
            setbrand();
            setcity();
            setstate();
            setmodel();
        }
        else
        {
            new ProjectUtils().no_internet(EditListingActivity.this);
        }
    }
    /**
     * Fetches all states with a GET and offers their names as autocomplete suggestions for
     * actv_state. The field stays free text: whatever is typed is sent, whether or not it is in
     * the list.
     */
    private void setstate(){
        // Clearing first stops names and ids from doubling if the method runs again.
        state_list.clear();
        state_id_list.clear();
        final ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        // Builds a fresh client with OkHttp's default timeouts. The X-Authorization header carries
        // the stored USER_TOKEN as a bearer token, as in every request in this activity.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"state/list")
                .method("GET", null)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(EditListingActivity.this,"USER_TOKEN"))
                .build();
        // OkHttp runs these callbacks on a background thread. That is why every view change below
        // goes through runOnUiThread, while the list filling happens directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network failure the dialog closes and the error is only printed. The
                // suggestions stay unset and the field still accepts typed text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // Dismissed before parsing, so the dialog closes whether or not the body
                    // parses.
                    progressDialog.dismiss();
                    // A response body can be read only once, so it is read into result here and
                    // reused.
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject mainObject = new JSONObject(result);
                    // optString returns an empty string for a missing key. A body without "status"
                    // therefore takes the failure branch, and one without "code" gets the toast
                    // rather than the authorization handler.
                    String status = mainObject.optString("status");
                    String code=mainObject.optString("code");
                    String message = mainObject.optString("message");
                    // Success means a "status" of "true" in any case. optString turns both a JSON
                    // boolean and a string into the same text.
                    if(status.equalsIgnoreCase("true")) {
                        String data=mainObject.optString("data");
                        JSONObject dataObject=new JSONObject(data);
                        String states=dataObject.optString("states");
                        // "data" and "states" are read as text and parsed again, so they must hold
                        // a JSON object and a JSON array. Otherwise the catch below takes the
                        // error and no suggestions are set.
                        JSONArray states_array=new JSONArray(states);
                        for(int i=0;i<states_array.length();i++)
                        {
                            JSONObject object2=states_array.getJSONObject(i);
                            String name=object2.optString("name");
                            String id=object2.optString("id");
                            // Name and id are added together, so the lists stay the same length
                            // even when an entry lacks one of them; optString supplies "" for the
                            // missing key.
                            state_list.add(name);
                            state_id_list.add(id);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter wraps state_list itself, which the background thread
                                // has finished filling before this runnable is posted.
                                ArrayAdapter<String> state_adapter=new ArrayAdapter<String>(EditListingActivity.this,R.layout.simple_spinner_item,state_list);
                                // Suggestions appear once two characters have been typed.
                                actv_state.setThreshold(2);
                                actv_state.setAdapter(state_adapter);
                            }
                        });
                    }
                    else {
                        // Only codes 422 and 403 go to ProjectUtils.Authorization with the server
                        // message. Any other failure code shows the message as a toast.
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().Authorization(EditListingActivity.this, message);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EditListingActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only logged. Unlike vehical_bazar_detail, no message
                    // reaches the user.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Same flow as setstate, but sent as a multipart POST. Only the names are kept, and they fill
     * actv_city's suggestions.
     */
    private void setcity(){
        city_list.clear();
        final ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // Sends state_id as the fixed value "0" instead of anything read from actv_state, so the
        // city list does not follow the state entered.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("state_id","0")
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"city/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(EditListingActivity.this,"USER_TOKEN"))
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
            public void onResponse(Call call, final Response response) {
                try {
                    progressDialog.dismiss();
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject mainObject = new JSONObject(result);
                    String status = mainObject.optString("status");
                    String code=mainObject.optString("code");
                    String message = mainObject.optString("message");
                    if(status.equalsIgnoreCase("true")) {
                        String data=mainObject.optString("data");
                        JSONObject dataObject=new JSONObject(data);
                        String cities=dataObject.optString("cities");
                        JSONArray cities_array=new JSONArray(cities);
                        // Each city entry adds only its "name". An entry without one adds an empty
                        // string.
                        for(int i=0;i<cities_array.length();i++)
                        {
                            JSONObject object2=cities_array.getJSONObject(i);
                            String name=object2.optString("name");
                            city_list.add(name);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> adapter=new ArrayAdapter<String>(EditListingActivity.this,R.layout.simple_spinner_item,city_list);
                                actv_city.setThreshold(2);
                                actv_city.setAdapter(adapter);
                            }
                        });
                    }
                    else {
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().Authorization(EditListingActivity.this, message);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EditListingActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Same pattern as setfuel: each setSelection index is that entry's position in
     * name_of_transfer_list. Matching ignores case. An unmatched value stays on the placeholder,
     * which submit rejects.
     */
    private void setname_of_transfer(String type){
        name_of_transfer_list.add("Select Name Transfer Documents");
        name_of_transfer_list.add("Bank Kit With RC");
        name_of_transfer_list.add("Bank Kit Without RC");
        name_of_transfer_list.add("With RTO NOC");
        name_of_transfer_list.add("Owner Available");
        DropdownAdapter name_of_transfer_adapter=new DropdownAdapter(EditListingActivity.this,name_of_transfer_list);
        sname_of_transfer.setAdapter(name_of_transfer_adapter);
        if(type.equalsIgnoreCase("Bank Kit with RC"))
        {
            // Indexes are positions in name_of_transfer_list. Index 1 holds "Bank Kit With RC", so
            // a stored "Bank Kit with RC" with a lowercase "with" still lands here.
            sname_of_transfer.setSelection(1);
        }
        else if(type.equalsIgnoreCase("Bank Kit Without RC"))
        {
            sname_of_transfer.setSelection(2);
        }
        else if(type.equalsIgnoreCase("With RTO NOC"))
        {
            sname_of_transfer.setSelection(3);
        }
        else if(type.equalsIgnoreCase("owner Available"))
        {
            sname_of_transfer.setSelection(4);
        }
        sname_of_transfer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Copies the list text at the picked position. The value submitted is therefore
                // the list's own spelling, such as "Bank Kit With RC", even if the server stored a
                // different case.
                selected_name_of_transfer=name_of_transfer_list.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Builds the finance spinner from three fixed entries and preselects the loaded value.
     * "Available" goes to index 1, "Only Cash Deals" to index 2, and anything else stays on the
     * placeholder at index 0.
     */
    private void setfinance(String type){
        finance_list.add("Select Finance Facility");
        finance_list.add("Available");
        finance_list.add("Only Cash Deals");
        DropdownAdapter finance_adapter=new DropdownAdapter(EditListingActivity.this,finance_list);
        sfinance.setAdapter(finance_adapter);
        if(type.equalsIgnoreCase("Available"))
        {
            sfinance.setSelection(1);
        }
        else if(type.equalsIgnoreCase("Only Cash Deals"))
        {
            sfinance.setSelection(2);
        }
        sfinance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the entry text, not the index, so the update request sends labels such as
                // "Only Cash Deals".
                selected_finance=finance_list.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Builds the owner-count spinner. Its entries are strings, so the loaded no_of_owner must
     * match an entry's text, ignoring case. For example, "3" selects index 3, while "5" or " 3"
     * matches nothing and keeps the placeholder.
     */
    private void setowner(String type){
        owner_list.add("Select Owner");
        owner_list.add("1");
        owner_list.add("2");
        owner_list.add("3");
        owner_list.add("4");
        owner_list.add("above 5");
        DropdownAdapter owner_adapter=new DropdownAdapter(EditListingActivity.this,owner_list);
        sowner.setAdapter(owner_adapter);
        if(type.equalsIgnoreCase("1"))
        {
            sowner.setSelection(1);
        }
        else if(type.equalsIgnoreCase("2"))
        {
            sowner.setSelection(2);
        }
        else if(type.equalsIgnoreCase("3"))
        {
            sowner.setSelection(3);
        }
        else if(type.equalsIgnoreCase("4"))
        {
            sowner.setSelection(4);
        }
        else if(type.equalsIgnoreCase("above 5"))
        {
            sowner.setSelection(5);
        }
        sowner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores text such as "2" or "above 5", which update_vehical_bazar sends as
                // no_of_owner.
                selected_owner=owner_list.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Same flow as setstate, but for brands, and it feeds actv_brand. Brand ids are kept alongside
     * the names in brand_id_list.
     */
    private void setbrand(){
        brand_list.clear();
        brand_id_list.clear();
        final ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"brand/list")
                .method("GET", null)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(EditListingActivity.this,"USER_TOKEN"))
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
            public void onResponse(Call call, final Response response) {
                try {
                    progressDialog.dismiss();
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject mainObject = new JSONObject(result);
                    String status = mainObject.optString("status");
                    String code=mainObject.optString("code");
                    String message = mainObject.optString("message");
                    if(status.equalsIgnoreCase("true")) {
                        String data=mainObject.optString("data");
                        JSONObject dataObject=new JSONObject(data);
                        String brands=dataObject.optString("brands");
                        JSONArray brands_array=new JSONArray(brands);
                        for(int i=0;i<brands_array.length();i++)
                        {
                            JSONObject object2=brands_array.getJSONObject(i);
                            String name=object2.optString("name");
                            String id=object2.optString("id");
                            brand_list.add(name);
                            brand_id_list.add(id);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> brand_adapter=new ArrayAdapter<String>(EditListingActivity.this,R.layout.simple_spinner_item,brand_list);
                                actv_brand.setThreshold(2);
                                actv_brand.setAdapter(brand_adapter);
                            }
                        });
                    }
                    else {
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().Authorization(EditListingActivity.this, message);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EditListingActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Fetches the model list with a POST whose brand_id is an empty string, so the request does
     * not depend on the brand typed in actv_brand. The names become actv_model's suggestions.
     */
    private void setmodel(){
        model_list.clear();
        final ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("brand_id","")
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"model/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(EditListingActivity.this,"USER_TOKEN"))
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
            public void onResponse(Call call, final Response response) {
                try {
                    progressDialog.dismiss();
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject mainObject = new JSONObject(result);
                    String status = mainObject.optString("status");
                    String code=mainObject.optString("code");
                    String message = mainObject.optString("message");
                    if(status.equalsIgnoreCase("true")) {
                        String data=mainObject.optString("data");
                        JSONObject dataObject=new JSONObject(data);
                        String models=dataObject.optString("models");
                        JSONArray models_array=new JSONArray(models);
                        for(int i=0;i<models_array.length();i++) {
                            JSONObject object2=models_array.getJSONObject(i);
                            String name = object2.optString("name");
                            // Only names are kept for models; no id list is built here.
                            model_list.add(name);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> adapter=new ArrayAdapter<String>(EditListingActivity.this,R.layout.simple_spinner_item,model_list);
                                actv_model.setThreshold(2);
                                actv_model.setAdapter(adapter);
                            }
                        });
                    }
                    else {
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().Authorization(EditListingActivity.this, message);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EditListingActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Builds the fuel spinner and preselects the stored fuel. Selection indexes are positions in
     * fuel_list: "Diesel" gives 2, "Petrol + LPG" gives 6. Unlike the other spinner setup methods,
     * this one is public.
     */
    public void setfuel(String type){
        // This placeholder reads "Select Fuel Type", while selected_fuel starts as "Select Fuel".
        // The submit check rejects both strings, so either one counts as no choice.
        fuel_list.add("Select Fuel Type");
        fuel_list.add("CNG & hybrids");
        fuel_list.add("Diesel");
        fuel_list.add("Electric");
        fuel_list.add("LPG");
        fuel_list.add("Petrol");
        fuel_list.add("Petrol + LPG");
        DropdownAdapter fuel_adapter=new DropdownAdapter(EditListingActivity.this,fuel_list);
        sfuel.setAdapter(fuel_adapter);
        if(type.equalsIgnoreCase("CNG & hybrids"))
        {
            sfuel.setSelection(1);
        }
        else if(type.equalsIgnoreCase("Diesel"))
        {
            sfuel.setSelection(2);
        }
        else if(type.equalsIgnoreCase("Electric"))
        {
            sfuel.setSelection(3);
        }
        else if(type.equalsIgnoreCase("LPG"))
        {
            sfuel.setSelection(4);
        }
        else if(type.equalsIgnoreCase("Petrol"))
        {
            sfuel.setSelection(5);
        }
        else if(type.equalsIgnoreCase("Petrol + LPG"))
        {
            sfuel.setSelection(6);
        }
        sfuel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This listener is the only code that writes selected_fuel.
                selected_fuel=fuel_list.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Loads the listing using its id and the stored user id, fills the form on the UI thread, and
     * attaches the submit handler. It sets 60-second connect, read and write timeouts, while the
     * list requests keep OkHttp's defaults.
     */
    private void vehical_bazar_detail(){
        System.out.println("buildingList_result=" + vehicle_id);
        System.out.println("buildingList_result=" + PrefManager.getString(EditListingActivity.this,"USER_ID"));
        final ProgressBuilder progressDialog = new ProgressBuilder(EditListingActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // The listing is identified by login_id and vehical_id; "type" is sent as an empty string.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id",PrefManager.getString(EditListingActivity.this,"USER_ID"))
                .addFormDataPart("vehical_id",vehicle_id)
                .addFormDataPart("type","")
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"vehical/bazar/detail")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(EditListingActivity.this,"USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network failure the form stays empty and submit never gets a handler, so
                // the user cannot submit until the screen is opened again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    progressDialog.dismiss();
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject mainObject = new JSONObject(result);
                    String status = mainObject.optString("status");
                    String code=mainObject.optString("code");
                    String message = mainObject.optString("message");
                    if(status.equalsIgnoreCase("true")) {
                        String data=mainObject.optString("data");
                        JSONObject detailObject=new JSONObject(data);
                        String membership=detailObject.optString("membership");
                        String vehicalbazar=detailObject.optString("vehicalbazar");
                        JSONObject vehicalbazarObject=new JSONObject(vehicalbazar);
                        // vehicalType and urgent_sell have no input on this form. The submit
                        // handler captures them and sends them back unchanged.
                        String vehicalType = vehicalbazarObject.optString("vehical_type");
                        String vehicalId = vehicalbazarObject.optString("id");
                        String make = vehicalbazarObject.optString("brand");
                        String model = vehicalbazarObject.optString("model");
                        String year = vehicalbazarObject.optString("year");
                        String type = vehicalbazarObject.optString("type");
                        String fuel = vehicalbazarObject.optString("fuel");
                        String km = vehicalbazarObject.optString("km");
                        String no_of_owner = vehicalbazarObject.optString("no_of_owner");
                        String location = vehicalbazarObject.optString("location");
                        String state = vehicalbazarObject.optString("state");
                        String name_of_transfer = vehicalbazarObject.optString("name_of_transfer");
                        String description = vehicalbazarObject.optString("description");
                        String insurance = vehicalbazarObject.optString("insurance");
                        String insurance_date = vehicalbazarObject.optString("insurance_date");
                        String urgent_sell = vehicalbazarObject.optString("urgent_sell");
                        String sold_mark = vehicalbazarObject.optString("sold_mark");
                        String is_active = vehicalbazarObject.optString("is_active");
                        String created_at = vehicalbazarObject.optString("created_at");
                        String updated_at = vehicalbazarObject.optString("updated_at");
                        String is_wish = vehicalbazarObject.optString("is_wish");
                        String finance = vehicalbazarObject.optString("finance");
                        String price = vehicalbazarObject.optString("price");
                        // "images" must hold a JSON array. A missing key gives an empty string,
                        // which fails to parse and goes to the catch, so no field is filled.
                        String images=vehicalbazarObject.optString("images");
                        JSONArray imageJsonArray=new JSONArray(images);
                        List<String> imageList = new ArrayList<>();
                        // Each image adds its url to imageList and its id to update_image_List at
                        // the same position.
                        if(imageJsonArray.length() != 0) {
                            for(int i=0;i<imageJsonArray.length();i++) {
                                JSONObject imageObject=imageJsonArray.getJSONObject(i);
                                String id=imageObject.optString("id");
                                String url=imageObject.optString("url");
                                imageList.add(url);
                                update_image_List.add(id);
                            }
                        }
                        // All widget updates and the submit wiring happen in this one runnable,
                        // after parsing has fully succeeded. A parse failure therefore leaves the
                        // form untouched and submit without a handler.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any insurance value other than "0", including an empty one,
                                // counts as insured and shows the date row.
                                if(insurance.equalsIgnoreCase("0"))
                                {
                                    chno.setChecked(true);
                                    chyes.setChecked(false);
                                    vehicel_insurance="0";
                                    rlinsurencedate.setVisibility(View.GONE);
                                }
                                else
                                {
                                    chno.setChecked(false);
                                    chyes.setChecked(true);
                                    vehicel_insurance="1";
                                    rlinsurencedate.setVisibility(View.VISIBLE);
                                }
                                // optString turns a JSON null into the text "null", which is why
                                // that string, in any case, becomes an empty field.
                                if(insurance_date.equalsIgnoreCase("null"))
                                {
                                    etinsurance_date.setText("");
                                }
                                else
                                {
                                    etinsurance_date.setText(insurance_date);
                                }
                                etyear.setText(year);
                                etprice.setText(price);
                                etkm.setText(km);
                                actv_city.setText(location);
                                actv_state.setText(state);
                                etdescription.setText(description);
                                actv_brand.setText(make);
                                actv_model.setText(model);
                                // The four spinners get their adapters, preselection and listeners
                                // only here, from the loaded values. Before this point they have
                                // no entries.
                                setfuel(fuel);
                                setowner(no_of_owner);
                                setfinance(finance);
                                setname_of_transfer(name_of_transfer);
                                // Only "Manual", in any case, selects manual. Every other value,
                                // including an empty one, selects automatic.
                                if(type.equalsIgnoreCase("Manual"))
                                {
                                    machine_type="Manual";
                                    btmanual.setBackgroundResource(R.drawable.bg_signup);
                                    btautomatic.setBackgroundResource(R.drawable.bg_manual);
                                }
                                else
                                {
                                    machine_type="Auto";
                                    btmanual.setBackgroundResource(R.drawable.bg_manual);
                                    btautomatic.setBackgroundResource(R.drawable.bg_signup);
                                }
                                // Attached here rather than in onCreate, so the handler can use
                                // vehicalType and urgent_sell from this response and cannot run
                                // before the form is filled.
                                btsubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Checks run in a fixed order and stop at the first
                                        // failure with a single toast: make, model, year, fuel,
                                        // km, owner, price, city, transfer document, finance,
                                        // description. Text fields are trimmed, so input that is
                                        // only spaces counts as empty. State and insurance date
                                        // are not checked.
                                        if(actv_brand.getText().toString().trim().isEmpty())
                                        {
                                            Toast.makeText(EditListingActivity.this, "Please enter make", Toast.LENGTH_SHORT).show();
                                        }
                                        else if(actv_model.getText().toString().trim().isEmpty())
                                        {
                                            Toast.makeText(EditListingActivity.this, "Please enter model", Toast.LENGTH_SHORT).show();
                                        }
                                        else if(etyear.getText().toString().trim().isEmpty())
                                        {
                                            Toast.makeText(EditListingActivity.this, "Please enter year", Toast.LENGTH_SHORT).show();
                                        }
                                        else if(selected_fuel.equalsIgnoreCase("Select Fuel") || selected_fuel.equalsIgnoreCase("Select Fuel Type"))
                                        {
                                            Toast.makeText(EditListingActivity.this, "Please select fuel", Toast.LENGTH_SHORT).show();
                                        }
                                        else if(etkm.getText().toString().trim().isEmpty())
                                        {
                                            Toast.makeText(EditListingActivity.this, "Please enter kilometer", Toast.LENGTH_SHORT).show();
                                        }
                                        else if(selected_owner.equalsIgnoreCase("Select Owner"))
                                        {
                                            Toast.makeText(EditListingActivity.this, "Please select number of owner", Toast.LENGTH_SHORT).show();
                                        }
                                        else if(etprice.getText().toString().trim().isEmpty())
                                        {
                                            Toast.makeText(EditListingActivity.this, "Please enter price", Toast.LENGTH_SHORT).show();
                                        }
                                        else if(actv_city.getText().toString().trim().isEmpty())
                                        {
                                            Toast.makeText(EditListingActivity.this, "Please enter city", Toast.LENGTH_SHORT).show();
                                        }
                                        else if(selected_name_of_transfer.equalsIgnoreCase("Select Name Transfer Documents"))
                                        {
                                            Toast.makeText(EditListingActivity.this, "Please enter name transfer document", Toast.LENGTH_SHORT).show();
                                        }
                                        else if(selected_finance.equalsIgnoreCase("Select Finance Facility"))
                                        {
                                            Toast.makeText(EditListingActivity.this, "Please select finance", Toast.LENGTH_SHORT).show();
                                        }
                                        else if(etdescription.getText().toString().trim().isEmpty())
                                        {
                                            Toast.makeText(EditListingActivity.this, "Please enter description", Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            // Connectivity is checked again here because it may
                                            // have changed since onCreate.
                                            if(InternetConnection.checkConnection(EditListingActivity.this)) {
                                                // Passes the two values from the detail response,
                                                // not anything the user entered.
                                                update_vehical_bazar(vehicalType,urgent_sell);
                                            }
                                            else
                                            {
                                                new ProjectUtils().no_internet(EditListingActivity.this);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                    else {
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().Authorization(EditListingActivity.this, message);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EditListingActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Reached when the body or any nested JSON fails to parse. This is the one
                    // loader that also shows the exception message as a toast.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    // Toasts must be shown on the UI thread, and this catch runs on OkHttp's
                    // callback thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EditListingActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    /**
     * Posts the edited listing. Text fields are read and trimmed at call time. Spinner and toggle
     * values come from the selected_* fields, machine_type and vehicel_insurance. vehicleType and
     * sellType are the values from the detail response.
     */
    private void update_vehical_bazar(String vehicleType,String sellType){
        final ProgressBuilder progressDialog = new ProgressBuilder(EditListingActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // "update_image_id" is sent as an empty string. insurance_date is sent as the field's
        // text: yyyy-MM-dd when picked, or whatever the server returned when left alone.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id",PrefManager.getString(EditListingActivity.this,"USER_ID"))
                .addFormDataPart("vehical_type",vehicleType)
                .addFormDataPart("brand",actv_brand.getText().toString().trim())
                .addFormDataPart("model",actv_model.getText().toString().trim())
                .addFormDataPart("year",etyear.getText().toString().trim())
                .addFormDataPart("type",machine_type)
                .addFormDataPart("fuel",selected_fuel)
                .addFormDataPart("km",etkm.getText().toString().trim())
                .addFormDataPart("no_of_owner",selected_owner)
                .addFormDataPart("location",actv_city.getText().toString().trim())
                .addFormDataPart("state",actv_state.getText().toString().trim())
                .addFormDataPart("name_of_transfer",selected_name_of_transfer)
                .addFormDataPart("description",etdescription.getText().toString().trim())
                .addFormDataPart("urgent_sell",sellType)
                .addFormDataPart("id",vehicle_id)
                .addFormDataPart("finance",selected_finance)
                .addFormDataPart("update_image_id","")
                .addFormDataPart("price",etprice.getText().toString().trim())
                .addFormDataPart("insurance",vehicel_insurance)
                .addFormDataPart("insurance_date",etinsurance_date.getText().toString().trim())
                .build();
        // Uses the same base URL string and bearer header as the loading requests.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"update/vehical/bazar")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(EditListingActivity.this,"USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network failure the dialog closes and the error is only printed. The form
                // keeps its values and the submit handler stays attached, so the user can try
                // again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // Dismissed before parsing, so the dialog never stays up on a reply that
                    // cannot be parsed.
                    progressDialog.dismiss();
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject mainObject = new JSONObject(result);
                    String status = mainObject.optString("status");
                    String code=mainObject.optString("code");
                    String message = mainObject.optString("message");
                    // On success the edited values go to EditVehicleImageActivity as extras. This
                    // activity is not finished, so it stays underneath the image screen.
                    if(status.equalsIgnoreCase("true")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent=new Intent(EditListingActivity.this,EditVehicleImageActivity.class);
                                intent.putExtra("vehicle_id",vehicle_id);
                                intent.putExtra("brand",actv_brand.getText().toString().trim());
                                intent.putExtra("model",actv_model.getText().toString().trim());
                                intent.putExtra("year",etyear.getText().toString().trim());
                                // "type" is passed empty and the transmission goes in
                                // "machine_type" instead. "owner" and "name_transfer_doc" carry
                                // the spinner choices. The insurance fields are not passed on.
                                intent.putExtra("type","");
                                intent.putExtra("fuel",selected_fuel);
                                intent.putExtra("km",etkm.getText().toString().trim());
                                intent.putExtra("owner",selected_owner);
                                intent.putExtra("price",etprice.getText().toString().trim());
                                intent.putExtra("location",actv_city.getText().toString().trim());
                                intent.putExtra("state",actv_state.getText().toString().trim());
                                intent.putExtra("name_transfer_doc",selected_name_of_transfer);
                                intent.putExtra("finance",selected_finance);
                                intent.putExtra("description",etdescription.getText().toString().trim());
                                intent.putExtra("vehicle_type",vehicleType);
                                intent.putExtra("machine_type",machine_type);
                                intent.putExtra("urgent_sell",sellType);
                                startActivity(intent);
                            }
                        });
                    }
                    else {
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().Authorization(EditListingActivity.this, message);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EditListingActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only logged. The user sees the dialog close and stays on
                    // the form.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Writes cal_insurance_date as yyyy-MM-dd. Locale.US keeps the digits ASCII whatever the
     * device locale is. The picker's month is zero-based, so a picked month index of 2 is written
     * as "03".
     */
    private void updateInsuranceDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        etinsurance_date.setText(sdf.format(cal_insurance_date.getTime()));
    }
    /**
     * Only calls the default behaviour, which finishes the activity as the back arrow does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
