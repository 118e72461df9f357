/*
 * Collects the details of a vehicle listing in a form, checks them, and passes them as Intent
 * extras to ImageTempActivity. onCreate binds the views and fills four fixed spinners from local
 * lists. If the device is online, it then starts four asynchronous OkHttp requests whose results
 * become autocomplete suggestions for state, city, brand and model. Spinner, checkbox and button
 * listeners write into shared string fields (the selected_* values, machine_type,
 * vehicel_insurance), and the submit handler reads them. Network callbacks run off the UI thread
 * and post their view updates back through runOnUiThread.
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
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in package-private fields that the listeners and the submit handler share. Each
 * selected_* string starts as its spinner's placeholder text, which is also item 0 of that
 * spinner's list, so submit detects "nothing chosen" by comparing against that text.
 */
public class AddListingActivity extends AppCompatActivity {

    ImageView ivback;
    Button btmanual,btautomatic;
    EditText ettype,etyear,etkm,etprice,etdescription,etinsurance_date;
    Spinner sfinance,sowner,sfuel,sname_of_transfer;
    RelativeLayout rlinsurencedate;
    AutoCompleteTextView actv_state,actv_city,actv_brand,actv_model;
    CheckBox chyes,chno;
    Button btsubmit;
    Calendar cal_insurance_date;
    DatePickerDialog.OnDateSetListener insurance_date_listener;

    /**
     * Read once from the launching Intent and forwarded unchanged as the "vehicle_type" extra;
     * getStringExtra gives null when the caller did not supply it.
     */
    String vehicle_type;
    /**
     * "0" while the No checkbox is chosen and "1" after Yes; it is kept in step with the
     * visibility of rlinsurencedate, which the submit handler uses to decide whether a date is
     * required.
     */
    String vehicel_insurance="0";
    /**
     * Overwritten with "Manual" or "Auto" by the two transmission buttons and sent as the
     * "machine_type" extra.
     */
    String machine_type="manual";
    /**
     * These four placeholders must match, ignoring case, both the first entry added by the
     * matching set* helper and the literal compared in the submit handler; if one copy is changed
     * alone, validation either always fails or never fires.
     */
    String selected_name_of_transfer ="Select Name Transfer Documents";
    String selected_owner="Select Owner";
    String selected_fuel="Select Fuel Type";
    String selected_finance="Select Finance Facility";

    /**
     * Parallel lists filled in the same loop, so index i of each comes from the same JSON element
     * of the state response; only the names reach the adapter.
     */
    ArrayList<String> state_list = new ArrayList<>();
    ArrayList<String> state_id_list = new ArrayList<>();
    ArrayList<String> brand_list = new ArrayList<>();
    ArrayList<String> brand_id_list = new ArrayList<>();
    /**
     * Model and city responses keep names only, with no id list alongside.
     */
    ArrayList<String> model_list = new ArrayList<>();
    ArrayList<String> fuel_list = new ArrayList<>();
    /**
     * The fixed spinner lists are appended to by setfuel, setowner, setfinance and setdoc without
     * clearing, so each helper must run only once per activity instance or entries repeat.
     */
    ArrayList<String> owner_list = new ArrayList<>();
    ArrayList<String> finance_list = new ArrayList<>();
    ArrayList<String> name_of_transfer_list = new ArrayList<>();
    ArrayList<String> city_list = new ArrayList<>();


    /**
     * Sets up the whole screen in order: layout, view binding, local spinners, network lists, then
     * the listeners that drive the form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which return null until the layout is
        // inflated.
        setContentView(R.layout.activity_add_listing);
        // Captured before the views are bound; it is only read later by the submit handler.
        vehicle_type = getIntent().getStringExtra("vehicle_type");
        // Starts at the current date and time; the date picker opens at this value, and the set
        // listener overwrites its year, month and day.
        cal_insurance_date = Calendar.getInstance();

        // Every view field is bound here before any set* helper or listener touches it, because
        // those helpers attach adapters to these fields directly.
        actv_model=findViewById(R.id.actv_model);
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
        actv_brand=findViewById(R.id.actv_brand);
        ivback=findViewById(R.id.ivback);
        btsubmit=findViewById(R.id.btsubmit);
        actv_state=findViewById(R.id.actv_state);

        // The fixed spinners are filled before the connectivity check, so they work offline as
        // well.
        setfuel();
        setowner();
        setfinance();
        setdoc();

        // Remote suggestion lists load only when connected; otherwise ProjectUtils.no_internet is
        // shown. The autocomplete fields still accept typed text, and submit only checks that
        // their trimmed text is non-empty.
        if (InternetConnection.checkConnection(this)) {
            // The four requests are enqueued one after another without waiting, so they run
            // concurrently, each with its own ProgressBuilder, and may finish in any order.
            setstate();
            setcity();
            setbrand();
            setmodel();
        } else {
            new ProjectUtils().no_internet(this);
        }

        // Copies the picked year, zero-based month and day into cal_insurance_date, then reformats
        // the text field. For example, picking day 5 of the third month gives monthOfYear 2, and
        // the field ends in "-03-05".
        insurance_date_listener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                cal_insurance_date.set(Calendar.YEAR, year);
                cal_insurance_date.set(Calendar.MONTH, monthOfYear);
                cal_insurance_date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The text field is refreshed only through this call, so the displayed date always
                // comes from cal_insurance_date.
                updateInsuranceDate();
            }

        };

        etinsurance_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at cal_insurance_date, which holds the current date until one is chosen
                // and the last chosen date after that.
                new DatePickerDialog(AddListingActivity.this, insurance_date_listener, cal_insurance_date
                        .get(Calendar.YEAR), cal_insurance_date.get(Calendar.MONTH),
                        cal_insurance_date.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        // The initial checkbox state matches the default vehicel_insurance of "0".
        chno.setChecked(true);

        // A plain CheckBox toggles on each tap, so both boxes are set explicitly. Tapping an
        // already checked box leaves it checked, and the pair behaves like a radio group.
        chno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               chno.setChecked(true);
               chyes.setChecked(false);
                vehicel_insurance="0";
                // Hiding the date row also turns off the date requirement in submit. Any date
                // already typed stays in etinsurance_date and is still sent as "insurance_date".
                rlinsurencedate.setVisibility(View.GONE);
            }
        });
        // Choosing Yes shows the date row, which makes the submit handler require both an
        // insurance date and a description before it continues.
        chyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chno.setChecked(false);
                chyes.setChecked(true);
                vehicel_insurance="1";
                rlinsurencedate.setVisibility(View.VISIBLE);

            }
        });
        // Each transmission button stores its value and swaps the two backgrounds so that only the
        // chosen button shows the bg_signup drawable.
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
                machine_type="Auto";
                btmanual.setBackgroundResource(R.drawable.bg_manual);
                btautomatic.setBackgroundResource(R.drawable.bg_signup);

            }
        });

        // Closes this screen without saving; the form contents are discarded.
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddListingActivity.this.finish();
            }
        });
        // Checks the fields in a fixed order and shows a toast for the first one that fails, then
        // stops. Text fields fail when their trimmed text is empty, and spinner fields fail while
        // the placeholder is still selected. ImageTempActivity starts only when every check
        // passes.
        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Make and model are checked against the typed text only, so a value outside the
                // suggestion lists is accepted.
                if (actv_brand.getText().toString().trim().isEmpty()){
                    Toast.makeText(AddListingActivity.this, "Please enter make", Toast.LENGTH_SHORT).show();
                }else if (actv_model.getText().toString().trim().isEmpty()){
                    Toast.makeText(AddListingActivity.this, "Please enter model", Toast.LENGTH_SHORT).show();
                }else if (etyear.getText().toString().trim().isEmpty()){
                    Toast.makeText(AddListingActivity.this, "Please enter year", Toast.LENGTH_SHORT).show();
                }
                else if (selected_fuel.equalsIgnoreCase("Select Fuel Type")){
                    Toast.makeText(AddListingActivity.this, "Please select fuel", Toast.LENGTH_SHORT).show();
                }
                else if (etkm.getText().toString().trim().isEmpty()){
                    Toast.makeText(AddListingActivity.this, "Please enter kilometer", Toast.LENGTH_SHORT).show();
                }
                else if (selected_owner.equalsIgnoreCase("Select Owner")){
                    Toast.makeText(AddListingActivity.this, "Please select number of owner", Toast.LENGTH_SHORT).show();
                }
                else if (etprice.getText().toString().trim().isEmpty()){
                    Toast.makeText(AddListingActivity.this, "Please enter price", Toast.LENGTH_SHORT).show();
                }
                else if (actv_state.getText().toString().trim().isEmpty()){
                    Toast.makeText(AddListingActivity.this, "Please enter state", Toast.LENGTH_SHORT).show();
                }
                else if (actv_city.getText().toString().trim().isEmpty()){
                    Toast.makeText(AddListingActivity.this, "Please enter city", Toast.LENGTH_SHORT).show();
                }
                else if (selected_name_of_transfer.equalsIgnoreCase("Select Name Transfer Documents")){
                    Toast.makeText(AddListingActivity.this, "Please enter name transfer document", Toast.LENGTH_SHORT).show();
                }
                else if (selected_finance.equalsIgnoreCase("Select Finance Facility")){
                    Toast.makeText(AddListingActivity.this, "Please select finance", Toast.LENGTH_SHORT).show();
                }
                // insurance date is only required when the insured option is shown
                else if (rlinsurencedate.getVisibility()==View.VISIBLE){
                    // Inside the insured branch the date is checked before the description, so an
                    // insured listing missing both reports the date first.
                    if (etinsurance_date.getText().toString().trim().isEmpty()){
                        Toast.makeText(AddListingActivity.this, "Please select insurance date", Toast.LENGTH_SHORT).show();
                    }else if (etdescription.getText().toString().trim().isEmpty()){
                        Toast.makeText(AddListingActivity.this, "Please enter description", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Both success branches put the same seventeen extras; a new form field
                        // has to be added to both blocks, or the two paths send different data.
                        Intent imagetempIntent = new Intent(AddListingActivity.this,ImageTempActivity.class);
                        imagetempIntent.putExtra("brand",actv_brand.getText().toString().trim());
                        imagetempIntent.putExtra("model",actv_model.getText().toString().trim());
                        imagetempIntent.putExtra("year",etyear.getText().toString().trim());
                        // "type" is sent as a literal empty string; ettype's text is not read
                        // anywhere in this class.
                        imagetempIntent.putExtra("type","");
                        imagetempIntent.putExtra("fuel",selected_fuel);
                        imagetempIntent.putExtra("km",etkm.getText().toString().trim());
                        imagetempIntent.putExtra("owner",selected_owner);
                        imagetempIntent.putExtra("price",etprice.getText().toString().trim());
                        // The city text travels under the key "location", while the state text
                        // uses "state".
                        imagetempIntent.putExtra("location",actv_city.getText().toString().trim());
                        imagetempIntent.putExtra("state",actv_state.getText().toString().trim());
                        imagetempIntent.putExtra("name_transfer_doc",selected_name_of_transfer);
                        imagetempIntent.putExtra("finance",selected_finance);
                        imagetempIntent.putExtra("description", etdescription.getText().toString().trim());
                        imagetempIntent.putExtra("vehicle_type",vehicle_type);
                        imagetempIntent.putExtra("machine_type",machine_type);
                        imagetempIntent.putExtra("insurance",vehicel_insurance);
                        // Carries whatever etinsurance_date holds, normally the yyyy-MM-dd text
                        // written by updateInsuranceDate.
                        imagetempIntent.putExtra("insurance_date",etinsurance_date.getText().toString().trim());

                        startActivity(imagetempIntent);
                    }
                }
                else if (etdescription.getText().toString().trim().isEmpty()){
                    Toast.makeText(AddListingActivity.this, "Please enter description", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Uninsured path; "insurance" is "0" here, but "insurance_date" still carries
                    // any text left in the date field.
                    Intent imagetempIntent = new Intent(AddListingActivity.this,ImageTempActivity.class);
                    imagetempIntent.putExtra("brand",actv_brand.getText().toString().trim());
                    imagetempIntent.putExtra("model",actv_model.getText().toString().trim());
                    imagetempIntent.putExtra("year",etyear.getText().toString().trim());
                    imagetempIntent.putExtra("type","");
                    imagetempIntent.putExtra("fuel",selected_fuel);
                    imagetempIntent.putExtra("km",etkm.getText().toString().trim());
                    imagetempIntent.putExtra("owner",selected_owner);
                    imagetempIntent.putExtra("price",etprice.getText().toString().trim());
                    imagetempIntent.putExtra("location",actv_city.getText().toString().trim());
                    imagetempIntent.putExtra("state",actv_state.getText().toString().trim());
                    imagetempIntent.putExtra("name_transfer_doc",selected_name_of_transfer);
                    imagetempIntent.putExtra("finance",selected_finance);
                    imagetempIntent.putExtra("description", etdescription.getText().toString().trim());
                    imagetempIntent.putExtra("vehicle_type",vehicle_type);
                    imagetempIntent.putExtra("machine_type",machine_type);
                    imagetempIntent.putExtra("insurance",vehicel_insurance);
                    imagetempIntent.putExtra("insurance_date",etinsurance_date.getText().toString().trim());
                    startActivity(imagetempIntent);
                }
            }
        });
    }

    /**
     * Fills the transfer-document spinner with the placeholder first, then the four options. The
     * listener maps the selected position straight to the list entry, so the list order must match
     * what the adapter shows. A Spinner reports its initial position 0 on layout, which keeps the
     * placeholder selected until the user chooses.
     */
    private void setdoc() {
        name_of_transfer_list.add("Select Name Transfer Documents");
        name_of_transfer_list.add("Bank Kit With RC");
        name_of_transfer_list.add("Bank Kit Without RC");
        name_of_transfer_list.add("With RTO NOC");
        name_of_transfer_list.add("Owner Available");
        DropdownAdapter dropdownAdapter = new DropdownAdapter(this, name_of_transfer_list);
        sname_of_transfer.setAdapter(dropdownAdapter);
        sname_of_transfer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list given to DropdownAdapter, so the stored string
                // is exactly the shown text.
                selected_name_of_transfer = name_of_transfer_list.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Same pattern as setdoc for the finance choice; only items 1 and 2 pass validation, and the
     * chosen text is sent as the "finance" extra.
     */
    private void setfinance() {
        finance_list.add("Select Finance Facility");
        finance_list.add("Available");
        finance_list.add("Only Cash Deals");
        DropdownAdapter dropdownAdapter = new DropdownAdapter(this, finance_list);
        sfinance.setAdapter(dropdownAdapter);
        sfinance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selected_finance = finance_list.get(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Owner counts are stored as display strings, so "above 5" is sent verbatim as the "owner"
     * extra and is not a number.
     */
    private void setowner() {
        owner_list.add("Select Owner");
        owner_list.add("1");
        owner_list.add("2");
        owner_list.add("3");
        owner_list.add("4");
        owner_list.add("above 5");
        DropdownAdapter dropdownAdapter = new DropdownAdapter(this, owner_list);
        sowner.setAdapter(dropdownAdapter);
        sowner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selected_owner = owner_list.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Fuel choices follow the same placeholder-first pattern; the exact text, such as "Petrol +
     * LPG", becomes the "fuel" extra.
     */
    private void setfuel() {
        fuel_list.add("Select Fuel Type");
        fuel_list.add("CNG & hybrids");
        fuel_list.add("Diesel");
        fuel_list.add("Electric");
        fuel_list.add("LPG");
        fuel_list.add("Petrol");
        fuel_list.add("Petrol + LPG");
        DropdownAdapter dropdownAdapter = new DropdownAdapter(this, fuel_list);
        sfuel.setAdapter(dropdownAdapter);
        sfuel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selected_fuel = fuel_list.get(i);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Clears both state lists, shows a progress dialog, and GETs state/list with the saved
     * USER_TOKEN as a bearer X-Authorization header. On success it fills the lists from
     * data.states and attaches an autocomplete adapter. Error codes 422 and 403 go to
     * ProjectUtils.Authorization; any other failure shows the server message.
     */
    private void setstate(){
        // Clearing first means a repeated call replaces the suggestions instead of appending to
        // them.
        state_list.clear();
        state_id_list.clear();
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"state/list")
                .method("GET", null)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+ PrefManager.getString(this,"USER_TOKEN"))
                .build();
        // enqueue returns at once; OkHttp runs both callbacks on a worker thread, which is why
        // every view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
               // A transport failure only dismisses the dialog and prints the message, so the
               // state field is left with no suggestions and no toast.
               AddListingActivity.this.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       progressDialog.dismiss();
                       System.out.println("buildingList_result=" + e.getMessage());
                   }
               });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any exception from reading the body or parsing the JSON ends here: the dialog is
                // dismissed, the trace is printed, and nothing is shown to the user.
                try {
                    progressDialog.dismiss();
                    // The body can be read only once, so the whole text is pulled into a string,
                    // trimmed and then parsed.
                    String jsonres_result = response.body().string().trim();
                    System.out.println("buildingList_result=" + jsonres_result);
                    JSONObject jsonObject = new JSONObject(jsonres_result);
                    // optString returns an empty string for missing keys, so a reply without
                    // "status" fails the "true" test and falls through to the code checks.
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // The comparison is case-insensitive on the string form, so both a JSON
                    // boolean true and the string "true" count as success.
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonObject.optString("data");
                        // "data" is read as text and parsed again into an object, then its
                        // "states" text is parsed as an array; a missing or malformed level throws
                        // into the catch.
                        JSONObject jsonObject1 = new JSONObject(data);
                        String states = jsonObject1.optString("states");
                        JSONArray jsonArray = new JSONArray(states);
                        // The lists are filled on the worker thread before the adapter is created,
                        // so the adapter sees the complete list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            String name = jsonObject2.optString("name");
                            String id = jsonObject2.optString("id");
                            state_list.add(name);
                            state_id_list.add(id);
                        }
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> state_adapter = new ArrayAdapter<String>(AddListingActivity.this, R.layout.simple_spinner_item, state_list);

                                // With a threshold of 2, suggestions appear only after two
                                // characters are typed.
                                actv_state.setThreshold(2);
                                actv_state.setAdapter(state_adapter);
                            }
                        });

                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(AddListingActivity.this, message);
                            }
                        });
                    } else {
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Prefixing with an empty string turns the message into a plain
                                // String for the toast text.
                                Toast.makeText(AddListingActivity.this, ""+message, Toast.LENGTH_SHORT).show();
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
     * POSTs a multipart form with state_id fixed to "0" to city/list and keeps only the city
     * names. The form value does not follow the state typed in actv_state, so every call sends the
     * same request. Result handling mirrors setstate.
     */
    private void setcity() {
        city_list.clear();
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");

        // FORM type encodes the body as multipart/form-data with a single text part.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("state_id", "0")
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"city/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+ PrefManager.getString(this,"USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AddListingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // As with states, a transport failure leaves the city field with no
                        // suggestions and shows no toast.
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    String jsonres_result = response.body().string().trim();
                    System.out.println("buildingList_result=" + jsonres_result);
                    JSONObject jsonObject = new JSONObject(jsonres_result);
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        // City entries are read from data.cities, and only each entry's name is
                        // kept.
                        String cities = jsonObject1.optString("cities");
                        JSONArray jsonArray = new JSONArray(cities);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            String name = jsonObject2.optString("name");
                            city_list.add(name);
                        }
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> city_adapter = new ArrayAdapter<String>(AddListingActivity.this, R.layout.simple_spinner_item, city_list);
                                // Same two-character threshold as the other autocomplete fields.
                                actv_city.setThreshold(2);
                                actv_city.setAdapter(city_adapter);

                            }
                        });

                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(AddListingActivity.this, message);
                            }
                        });
                    } else {
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddListingActivity.this, ""+message, Toast.LENGTH_SHORT).show();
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
     * GETs brand/list with the same token header and fills brand_list and brand_id_list in
     * parallel from data.brands, so index i of each comes from the same element. Only the names
     * back the make autocomplete.
     */
    private void setbrand(){
        brand_list.clear();
        brand_id_list.clear();
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"brand/list")
                .method("GET", null)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+ PrefManager.getString(this,"USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AddListingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissal runs on the UI thread here, as in the other failure handlers.
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    String jsonres_result = response.body().string().trim();
                    System.out.println("buildingList_result=" + jsonres_result);
                    JSONObject jsonObject = new JSONObject(jsonres_result);
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        // The array key is "brands"; each element supplies "name" and "id".
                        String brands = jsonObject1.optString("brands");
                        JSONArray jsonArray = new JSONArray(brands);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            String name = jsonObject2.optString("name");
                            String id = jsonObject2.optString("id");
                            brand_list.add(name);
                            brand_id_list.add(id);
                        }
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> brand_adapter = new ArrayAdapter<String>(AddListingActivity.this, R.layout.simple_spinner_item, brand_list);
                                // Make suggestions appear after two typed characters, and the make
                                // is still validated only as non-empty text.
                                actv_brand.setThreshold(2);
                                actv_brand.setAdapter(brand_adapter);
                            }
                        });

                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(AddListingActivity.this, message);
                            }
                        });
                    } else {
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddListingActivity.this, ""+message, Toast.LENGTH_SHORT).show();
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
     * POSTs brand_id as a fixed empty form value to model/list and keeps the names from
     * data.models. The value does not follow the make typed in actv_brand, so the model
     * suggestions do not change with it.
     */
    private void setmodel() {
        model_list.clear();
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("brand_id",  "")
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"model/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+ PrefManager.getString(this,"USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AddListingActivity.this.runOnUiThread(new Runnable() {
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
                    String jsonres_result = response.body().string().trim();
                    System.out.println("buildingList_result=" + jsonres_result);
                    JSONObject jsonObject = new JSONObject(jsonres_result);
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String models = jsonObject1.optString("models");
                        // Each model element contributes only its "name"; other fields are
                        // ignored.
                        JSONArray jsonArray = new JSONArray(models);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            String name = jsonObject2.optString("name");
                            model_list.add(name);
                        }
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> model_adapter = new ArrayAdapter<String>(AddListingActivity.this, R.layout.simple_spinner_item, model_list);
                                // Model suggestions are attached once per load and are not rebuilt
                                // when the make changes.
                                actv_model.setThreshold(2);
                                actv_model.setAdapter(model_adapter);
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(AddListingActivity.this, message);
                            }
                        });
                    } else {
                        AddListingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddListingActivity.this, ""+message, Toast.LENGTH_SHORT).show();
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
     * Formats cal_insurance_date as yyyy-MM-dd. Locale.US keeps ASCII digits whatever the device
     * locale, so month index 11 and day 9 produce a value ending in "-12-09".
     */
    private void updateInsuranceDate()
    {
        String dateFormat="yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
       etinsurance_date.setText(sdf.format(cal_insurance_date.getTime()));
    }
    /**
     * Only calls the default handler, which finishes the activity just as the ivback button does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
