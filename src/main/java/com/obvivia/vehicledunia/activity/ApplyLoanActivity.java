/*
 * Collects a user's details for one of two forms, a loan application or a DSA enrolment, and posts
 * them to the server; the mode comes from whether the launching intent carries the "applyLoan" or
 * the "joinDSA" extra. On start it loads the state list into the state autocomplete field, and
 * picking a state there fetches that state's cities for the city field. In loan mode the banner
 * passed in the intent sets the heading and the loan type; in DSA mode products picked in the
 * spinner collect in dsaList, which DsaAdapter shows as chips and getDSAProduct joins for upload.
 * If a prior submission exists (user info in the banner, or a dsa_users record from the server),
 * the fields are filled and the thank-you panel replaces the form. Every request runs
 * asynchronously through OkHttp, and each callback moves its UI work onto the main thread with
 * runOnUiThread.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.DsaAdapter;
import com.obvivia.vehicledunia.beans.HomeLoanBanner;
import com.obvivia.vehicledunia.beans.StateData;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DsaAdapter.DsaAdapterInterface so the chip list can report a removed product back
 * through onItemRemove, which edits the same dsaList the adapter displays.
 */
public class ApplyLoanActivity extends AppCompatActivity implements DsaAdapter.DsaAdapterInterface {
    ImageView ivBack, ivDsaProduct;
    TextView tvHeading;
    AutoCompleteTextView acTvState, acTvCity;
    EditText etName, etEmail, etPhone, etLoanAmount;
    RecyclerView rvDsa;
    Button btn;
    /**
     * Set only when the intent has the "applyLoan" extra; applyLoan reads its banner type as the
     * loan_type field, so that request relies on this being set.
     */
    HomeLoanBanner applyLoanData;
    Spinner dsaProductSpinner;
    RelativeLayout rlLoanAmount;
    ConstraintLayout clDsaProduct, clThankYou;
    DsaAdapter dsaAdapter;
    ScrollView sv;
    /**
     * Spinner entries, loaded once from the dsa_product string array in onCreate; position 0 is
     * what onItemRemove resets the spinner to.
     */
    private final ArrayList<String> dsaProductList = new ArrayList<>();
    /**
     * Products chosen so far in DSA mode. The same list instance is handed to DsaAdapter, so after
     * any edit a notifyDataSetChanged call is enough for the chips to match.
     */
    private final ArrayList<String> dsaList = new ArrayList<>();
    ArrayAdapter<String> dsaSpinnerAdapter;
    /**
     * Filled by setState from the server and searched by name when a state suggestion is picked,
     * to find the id that setCity needs.
     */
    ArrayList<StateData> state_list = new ArrayList<>();
    /**
     * Filled alongside state_list in the same order, one id per state.
     */
    ArrayList<String> state_id_list = new ArrayList<>();
    /**
     * Backing list of the city adapter; setCity refills it on the UI thread after each successful
     * response.
     */
    ArrayList<String> city_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_apply_loan);
        ivBack = findViewById(R.id.ivback);
        tvHeading = findViewById(R.id.tvheading);
        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        etPhone = findViewById(R.id.et_phone);
        etLoanAmount = findViewById(R.id.et_loan_amount);
        acTvState = findViewById(R.id.actv_state);
        acTvCity = findViewById(R.id.actv_city);
        dsaProductSpinner = findViewById(R.id.dsa_product_spinner);
        clDsaProduct = findViewById(R.id.cl_dsa_product);
        rlLoanAmount = findViewById(R.id.rl_loan_amount);
        ivDsaProduct = findViewById(R.id.iv_dsa_product);
        rvDsa = findViewById(R.id.rv_dsa);
        btn = findViewById(R.id.btn);
        clThankYou = findViewById(R.id.cl_thank_you);
        sv = findViewById(R.id.sv);

        ivBack.setOnClickListener(v -> onBackPressed());

        // The state list is requested only once, here. Without a connection at this moment no
        // state adapter is installed, so no state suggestion can be picked and setCity is never
        // reached.
        if (InternetConnection.checkConnection(this)) {
            setState();
        } else {
            new ProjectUtils().no_internet(this);
        }

        // The selection listener below treats the item "Select DSA Product" as no choice, so that
        // text is expected among these array entries.
        dsaProductList.addAll(Arrays.asList(getResources().getStringArray(R.array.dsa_product)));
        dsaSpinnerAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, dsaProductList);
        dsaProductSpinner.setAdapter(dsaSpinnerAdapter);

        // A row-direction flexbox with FLEX_START lets the product chips wrap onto new lines,
        // aligned to the start edge.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        dsaAdapter = new DsaAdapter(this, dsaList, this);
        rvDsa.setLayoutManager(layoutManager);
        rvDsa.setAdapter(dsaAdapter);

        // The state is matched by the text now in the field, trimmed and compared without case,
        // not by the clicked position. Each entry whose name matches starts its own setCity
        // request, so duplicate names would send more than one.
        acTvState.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < state_list.size(); i++) {
                if (state_list.get(i).getName().equalsIgnoreCase(acTvState.getText().toString().trim())) {
                    setCity(state_list.get(i).getId());
                }
            }
        });

        // Tapping the icon opens the spinner's dropdown, as if the spinner itself had been tapped.
        ivDsaProduct.setOnClickListener(v -> dsaProductSpinner.performClick());

        // Loan mode: the loan amount row is shown and the DSA product controls are hidden.
        // Non-null user info in the banner means the form was already submitted, so the fields are
        // filled, the heading becomes the banner type followed by " Form Submitted", and the form
        // is locked.
        if (getIntent().hasExtra("applyLoan")) {
            applyLoanData = getIntent().getParcelableExtra("applyLoan");
            tvHeading.setText(applyLoanData.getBannerType());
            btn.setText(getResources().getString(R.string.apply));
            rlLoanAmount.setVisibility(View.VISIBLE);
            clDsaProduct.setVisibility(View.GONE);
            rvDsa.setVisibility(View.GONE);
            if (applyLoanData.getUserInfo() != null) {
                etName.setText(applyLoanData.getUserInfo().getName());
                etEmail.setText(applyLoanData.getUserInfo().getEmail());
                etPhone.setText(applyLoanData.getUserInfo().getPhoneNumber());
                acTvState.setText(applyLoanData.getUserInfo().getState());
                acTvCity.setText(applyLoanData.getUserInfo().getCity());
                etLoanAmount.setText(applyLoanData.getUserInfo().getLoanAmount());
                tvHeading.setText(applyLoanData.getBannerType() + " Form Submitted");
                disableFields();
            }
        }

        // A Spinner also reports its initial selection, so this runs once on layout as well; the
        // placeholder check keeps that call from adding anything.
        dsaProductSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String product = dsaProductSpinner.getSelectedItem().toString();
                // "All Product" excludes every other choice. Tracing picks A, then All Product,
                // then B: A is added giving [A]; All Product is added and then the list is reset
                // to [All Product]; B finds All Product present, so the list is cleared to [B].
                // Picking a product that is already listed changes nothing.
                if (!product.equals("Select DSA Product")) {
                    if (!dsaList.contains(product)) {
                        if (dsaList.contains("All Product")) {
                            dsaList.clear();
                            dsaList.add(product);
                        } else {
                            dsaList.add(product);
                        }
                    }
                    if (product.equals("All Product")) {
                        dsaList.clear();
                        dsaList.add(product);
                    }
                    dsaAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // DSA mode: the loan amount row is hidden, the product picker and chips are shown, and the
        // server is asked whether this user already submitted a DSA form.
        if (getIntent().hasExtra("joinDSA")) {
            tvHeading.setText(getResources().getString(R.string.join_dsa_earn));
            btn.setText(getResources().getString(R.string.submit));
            rlLoanAmount.setVisibility(View.GONE);
            clDsaProduct.setVisibility(View.VISIBLE);
            rvDsa.setVisibility(View.VISIBLE);
            getYoutubeAndTagline();
        }

        // Validation runs first and stops at the first failed rule. The mode is read again from
        // the intent at click time, and each extra sends its own request.
        btn.setOnClickListener(v -> {
            if (isValidate()) {
                if (InternetConnection.checkConnection(this)) {
                    if (getIntent().hasExtra("applyLoan")) {
                        applyLoan();
                    }
                    if (getIntent().hasExtra("joinDSA")) {
                        joinDSA();
                    }
                } else {
                    new ProjectUtils().no_internet(this);
                }
            }
        });
    }

    /**
     * Switches to the submitted view: the scroll view holding the form is hidden and the thank-you
     * panel shown. The inputs are also disabled and the button greyed with the search_text_color
     * resource.
     */
    private void disableFields() {
        sv.setVisibility(View.GONE);
        clThankYou.setVisibility(View.VISIBLE);
        etName.setEnabled(false);
        etEmail.setEnabled(false);
        etPhone.setEnabled(false);
        acTvState.setEnabled(false);
        acTvCity.setEnabled(false);
        etLoanAmount.setEnabled(false);
        dsaProductSpinner.setEnabled(false);
        ivDsaProduct.setEnabled(false);
        btn.setEnabled(false);
        btn.setBackgroundColor(getResources().getColor(R.color.search_text_color));
    }

    /**
     * Posts the loan form as multipart form data with trimmed field values, the stored USER_ID and
     * the banner type as loan_type. The stored USER_TOKEN is sent as a bearer value in the
     * X-Authorization header.
     */
    private void applyLoan() {
        ProgressBuilder progressBuilder = new ProgressBuilder(this);
        progressBuilder.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", PrefManager.getString(this, "USER_ID"))
                .addFormDataPart("name", etName.getText().toString().trim())
                .addFormDataPart("phone_number", etPhone.getText().toString().trim())
                .addFormDataPart("email", etEmail.getText().toString().trim())
                .addFormDataPart("state", acTvState.getText().toString().trim())
                .addFormDataPart("city", acTvCity.getText().toString().trim())
                .addFormDataPart("loan_amount", etLoanAmount.getText().toString().trim())
                .addFormDataPart("loan_type", applyLoanData.getBannerType().trim())
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "loan/apply")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this,
                        "USER_TOKEN"))
                .build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
        // every UI change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure only closes the progress dialog and prints the message
                        // to standard output; the user sees no toast.
                        progressBuilder.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) {
                try {
                    progressBuilder.dismiss();
                    // The body is read whole as a string; a body that is not a JSON object makes
                    // the JSONObject constructor throw, and the catch below only prints the stack
                    // trace.
                    String json = response.body().string().trim();
                    System.out.println("buildingList_result=" + json);
                    JSONObject jsonpObj = new JSONObject(json);
                    // optString turns any JSON value into text and returns an empty string for a
                    // missing key. So {"status":false,"code":403} yields status "false" and code
                    // "403" and reaches the authorization branch, while a reply with no code falls
                    // through to the plain toast.
                    String status = jsonpObj.optString("status");
                    String message = jsonpObj.optString("message");
                    String code = jsonpObj.optString("code");
                    // On success the activity returns RESULT_OK with a "success" extra and
                    // finishes, so a caller that started it for a result can react.
                    if (status.equalsIgnoreCase("true")) {
                        runOnUiThread(() -> {
                            showToast(message);
                            final Intent intent = new Intent();
                            intent.putExtra("success", "success");
                            setResult(RESULT_OK, intent);
                            finish();
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(ApplyLoanActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ApplyLoanActivity.this, "" + message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (final Exception e) {
                    // The dialog was already dismissed before parsing; this second call covers an
                    // exception thrown by the dismiss line itself or by reading the body.
                    progressBuilder.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request pattern as applyLoan, posted to dsa-product/apply, with no loan fields and the
     * selected products joined into one dsa_product value.
     */
    private void joinDSA() {
        ProgressBuilder progressBuilder = new ProgressBuilder(this);
        progressBuilder.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", PrefManager.getString(this, "USER_ID"))
                .addFormDataPart("name", etName.getText().toString().trim())
                .addFormDataPart("phone_number", etPhone.getText().toString().trim())
                .addFormDataPart("email", etEmail.getText().toString().trim())
                .addFormDataPart("state", acTvState.getText().toString().trim())
                .addFormDataPart("city", acTvCity.getText().toString().trim())
                .addFormDataPart("dsa_product", getDSAProduct())
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "dsa-product/apply")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this,
                        "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBuilder.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) {
                try {
                    progressBuilder.dismiss();
                    String json = response.body().string().trim();
                    System.out.println("buildingList_result=" + json);
                    JSONObject jsonpObj = new JSONObject(json);
                    String status = jsonpObj.optString("status");
                    String message = jsonpObj.optString("message");
                    String code = jsonpObj.optString("code");
                    // On success this mode shows the server message and goes back through
                    // onBackPressed without setting a result.
                    if (status.equalsIgnoreCase("true")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(message);
                                onBackPressed();
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(ApplyLoanActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ApplyLoanActivity.this, "" + message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (final Exception e) {
                    progressBuilder.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins dsaList in its current order with commas and no spaces, for example [A, B] gives "A,B"
     * and an empty list gives "". The first branch tests the builder's length, not the index, so
     * an empty first entry adds no separator: ["", B] gives "B".
     */
    private String getDSAProduct() {
        String str = "";
        StringBuilder commaSepValueBuilder = new StringBuilder();
        for (int i = 0; i < dsaList.size(); i++) {
            if (commaSepValueBuilder.length() == 0) {
                commaSepValueBuilder = new StringBuilder(dsaList.get(i));
            } else {
                commaSepValueBuilder.append(",").append(dsaList.get(i));
            }
        }
        str = commaSepValueBuilder.toString();
        Log.d("MYT", "str " + commaSepValueBuilder);
        return str;
    }

    /**
     * Asks getHomeAsset for this user's existing DSA record. The form carries only user_id, and
     * unlike the other requests no Accept or X-Authorization header is added.
     */
    private void getYoutubeAndTagline() {
        ProgressBuilder progressBuilder = new ProgressBuilder(this);
        progressBuilder.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", PrefManager.getString(this, "USER_ID"))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "getHomeAsset")
                .method("POST", body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBuilder.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) {
                try {
                    // Dismissed here, before parsing, and again in the finally block, so every
                    // path through this callback closes the dialog.
                    progressBuilder.dismiss();
                    String json = response.body().string().trim();
                    System.out.println("buildingList_result=" + json);
                    JSONObject jsonpObj = new JSONObject(json);
                    String status = jsonpObj.optString("status");
                    String message = jsonpObj.optString("message");
                    String code = jsonpObj.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        // A missing data or dsa_users key gives an empty string, and parsing it
                        // throws, which ends this callback in the catch block.
                        String data = jsonpObj.optString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        String dsaUsers = jsonObject.optString("dsa_users");
                        runOnUiThread(() -> {
                            try {
                                // optString returns the text "null" for an explicit JSON null, so
                                // only a real dsa_users object is parsed. Each getString throws
                                // when its key is missing, and then no field is filled.
                                if (!dsaUsers.equalsIgnoreCase("null")) {
                                    JSONObject obj = new JSONObject(dsaUsers);
                                    String name = obj.getString("name");
                                    String phone = obj.getString("phone_number");
                                    String email = obj.getString("email");
                                    String state = obj.getString("state");
                                    String city = obj.getString("city");
                                    String dsaproduct = obj.getString("dsa_product");
                                    // Already on the UI thread here, and runOnUiThread runs its
                                    // task immediately when called from that thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A stored value such as "A,B,C" is split and added in
                                            // reverse, giving C, B, A in dsaList. Parts are not
                                            // trimmed, and they are appended to whatever the list
                                            // already holds.
                                            if (dsaproduct.contains(",")) {
                                                String[] str = dsaproduct.split(",");
                                                for (int i = str.length - 1; i >= 0; i--) {
                                                    dsaList.add(str[i]);
                                                }
                                            } else {
                                                dsaList.add(dsaproduct);
                                            }
                                            tvHeading.setText("DSA Form Submitted");
                                            dsaAdapter.notifyDataSetChanged();
                                            etName.setText(name);
                                            etEmail.setText(email);
                                            etPhone.setText(phone);
                                            acTvState.setText(state);
                                            acTvCity.setText(city);
                                            disableFields();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(ApplyLoanActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ApplyLoanActivity.this, "" + message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    progressBuilder.dismiss();
                }
            }
        });
    }

    /**
     * Checks run in this order, and only the first failure's toast is shown. Name length counts
     * the untrimmed text: 4 characters passes while 3 fails, and 50 passes while 51 fails. The
     * name regex accepts letters and spaces only, over the whole text.
     */
    private boolean isValidate() {
        Pattern special = Pattern.compile("^[a-zA-Z ]+$");
        Matcher hasSpecialchar = special.matcher(etName.getText().toString());
        if (etName.getText().length() <= 3) {
            showToast("Please Enter Valid Full Name");
            return false;
        }
        if (etName.getText().length() > 50) {
            showToast("Full Name must be less than 50 character");
            return false;
        }
        if (!hasSpecialchar.matches()) {
            showToast("Full Name does not contain any special character");
            return false;
        }
        // Only the length is checked here: exactly 10 characters, untrimmed.
        if (etPhone.getText().toString().length() != 10) {
            showToast("Please enter valid mobile number");
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString().trim()).matches()) {
            showToast("Please Enter Valid Email Address");
            return false;
        }
        // State and city need only be non-blank; typed text not matching any suggestion is still
        // accepted.
        if (acTvState.getText().toString().trim().isEmpty()) {
            showToast("Please enter state");
            return false;
        }
        if (acTvCity.getText().toString().trim().isEmpty()) {
            showToast("Please enter city");
            return false;
        }
        // Each mode adds its own final rule: a loan amount in loan mode, at least one chosen
        // product in DSA mode.
        if (getIntent().hasExtra("applyLoan") && etLoanAmount.getText().toString().trim().isEmpty()) {
            showToast("Please enter loan amount");
            return false;
        }
        if (getIntent().hasExtra("joinDSA") && dsaList.isEmpty()) {
            showToast("Please select DSA product");
            return false;
        }
        return true;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both state lists are emptied before the request, so a repeated call does not keep old
     * entries. The entries are added on the OkHttp thread, before the adapter using state_list is
     * created on the UI thread.
     */
    private void setState() {
        state_list.clear();
        state_id_list.clear();
        ProgressBuilder progressBuilder = new ProgressBuilder(this);
        progressBuilder.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "state/list")
                .method("GET", null)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this,
                        "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBuilder.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) {
                try {
                    progressBuilder.dismiss();
                    String json = response.body().string().trim();
                    System.out.println("buildingList_result=" + json);
                    JSONObject jsonpObj = new JSONObject(json);
                    String status = jsonpObj.optString("status");
                    String message = jsonpObj.optString("message");
                    String code = jsonpObj.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonpObj.optString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        String states = jsonObject.optString("states");
                        // Each element supplies name and id through optString, so a missing key is
                        // stored as an empty string rather than failing the loop.
                        JSONArray jsonArray = new JSONArray(states);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String state = obj.optString("name");
                            String state_id = obj.optString("id");
                            StateData data1 = new StateData(state, state_id);
                            state_list.add(data1);
                            state_id_list.add(state_id);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<StateData> arrayAdapter = new ArrayAdapter<StateData>(ApplyLoanActivity.this, R.layout.simple_spinner_item, state_list);
                                // With a threshold of 2, suggestions appear only after the user
                                // has typed two characters.
                                acTvState.setThreshold(2);
                                acTvState.setAdapter(arrayAdapter);
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(ApplyLoanActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ApplyLoanActivity.this, "" + message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (final Exception e) {
                    progressBuilder.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the previous city suggestions before the request. Each successful response replaces
     * them on the UI thread and installs a new adapter that replaces the old one. City text the
     * user already typed is left as it is.
     */
    private void setCity(String id) {
        city_list.clear();
        ProgressBuilder progressBuilder = new ProgressBuilder(this);
        progressBuilder.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // The chosen state's id is the only form field; the server returns that state's cities
        // under data.cities.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("state_id", id)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "city/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this,
                        "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBuilder.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) {
                try {
                    progressBuilder.dismiss();
                    String json = response.body().string().trim();
                    System.out.println("buildingList_result=" + json);
                    JSONObject jsonpObj = new JSONObject(json);
                    String status = jsonpObj.optString("status");
                    String message = jsonpObj.optString("message");
                    String code = jsonpObj.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonpObj.optString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        String cities = jsonObject.optString("cities");
                        JSONArray jsonArray = new JSONArray(cities);
                        // Names are first gathered into a local list, so city_list, which backs
                        // the live adapter, is edited only on the UI thread.
                        ArrayList<String> cities_found = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String city_name = obj.optString("name");
                            cities_found.add(city_name);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                city_list.clear();
                                city_list.addAll(cities_found);
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ApplyLoanActivity.this, R.layout.simple_spinner_item, city_list);
                                acTvCity.setThreshold(2);
                                acTvCity.setAdapter(arrayAdapter);
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(ApplyLoanActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ApplyLoanActivity.this, "" + message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (final Exception e) {
                    progressBuilder.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called by DsaAdapter when a chip is removed. ArrayList.remove(Object) drops only the first
     * equal entry. A spinner still showing the removed product goes back to the placeholder, so
     * picking that product again fires a selection.
     */
    @Override
    public void onItemRemove(String dsa_product) {
        dsaList.remove(dsa_product);
        dsaAdapter.notifyDataSetChanged();
        if (dsa_product.equals(dsaProductSpinner.getSelectedItem().toString())) {
            // Resetting to position 0 fires the selection listener with the placeholder, which
            // that listener ignores, so dsaList is not changed again.
            dsaProductSpinner.setSelection(0);
        }
    }
}
