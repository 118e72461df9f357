/*
 * Shows one auction vehicle's details, fetched from the server by item id, and runs the bidding,
 * watchlist and membership-payment flows around it. onCreate reads the intent extras and, when
 * online, calls detail(). The callback of detail() fills the text views and wires the watchlist,
 * view-images and bid buttons with values captured from that response. The bid button goes through
 * document_list(), which checks paid status, KYC documents, address and remaining bids before it
 * shows a bid dialog that calls bid(); a successful bid or a KYC update reloads detail(). Every
 * request is an asynchronous OkHttp multipart POST carrying the stored user token, and its toasts,
 * dialogs and view updates are posted to the main thread with runOnUiThread.
 */
package com.obvivia.vehicledunia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.PaykunActivity;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;
import com.obvivia.vehicledunia.util.countDown.Counter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing is saved to or restored from savedInstanceState, so a recreated instance rereads its
 * intent extras and fetches the item again through onCreate.
 */
public class AuctionItemDescriptionActivity extends AppCompatActivity {
    /**
     * Detail views filled by the callback of detail(). Each one shows "-" when its server field
     * holds the text "null". The names do not all match their sources: tv_contact_number shows
     * contract_no, tv_chassis_description shows make, tv_model_description shows chassis_desc, and
     * tvtime shows reposs_date.
     */
    TextView tvtime, tvclick, tv_available_bids, tv_wining_state, tv_rc_available_state, tv_remark, tv_reposs_date, tvbasic_price, tv_contact_number, tv_yard_number, tv_yard_name, tv_yard_city, tv_yard_state,
            tv_chassis_description, tv_model_description, tv_rcnumber, tv_year_of_manu, tv_chassis_number, tv_engine_number;
    ImageView ivback, ivtime;
    /**
     * Intent extras. item_id is sent with every item request (detail, bid, add and remove
     * wishlist). A page of "auction_wishlist" forces the remove-from-watchlist button; otherwise
     * is_wish "0" selects the add button and any other value selects remove.
     */
    String item_id, page, is_wish;
    Button btsubmitbit, btadd_wishlist;
    /**
     * Holds whichever popup was created most recently by any flow here. The cancel and action
     * listeners dismiss through this field rather than through a local variable, so each flow
     * assigns it right after create() and before show().
     */
    AlertDialog alertDialog;
    private final Timer mTimer = new Timer();
    /**
     * Amount read from preferences in onCreate and sent as the pay_amount form field by
     * update_payment_status.
     */
    String pay_amount = "";
    /**
     * Starts as "" so the isEmpty checks in detail()'s callback work when the intent carries no
     * end_date extra; it is then expected to look like "yyyy-MM-dd HH:mm:ss".
     */
    String end_date = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auctions_item_description);

        // item_id is read without a default, so every request that sends it depends on the
        // launching screen supplying this extra.
        item_id = getIntent().getStringExtra("item_id");
        // getStringExtra returns null for a missing key, so the hasExtra guard keeps end_date at
        // "" and the later end_date.isEmpty() calls stay valid.
        if (getIntent().hasExtra("end_date"))
            end_date = getIntent().getStringExtra("end_date");
        page = getIntent().getStringExtra("page");
        is_wish = getIntent().getStringExtra("is_wish");
        System.out.println("nmsasnamsnsmas=" + item_id);
        // Read once at creation; a price stored later in preferences is not seen by this instance.
        pay_amount = PrefManager.getString(this, "PAYMENT_PRICE");

        ivtime = findViewById(R.id.ivtime);
        // The counter view must be bound here, before detail() is called below, because the
        // response callback calls setDate and getDate on it.
        mCounter1 = findViewById(R.id.counte1);
        tvclick = findViewById(R.id.tvclick);
        btadd_wishlist = findViewById(R.id.btadd_wishlist);
        tv_remark = findViewById(R.id.tv_remark);
        tv_wining_state = findViewById(R.id.tv_wining_state);
        tv_available_bids = findViewById(R.id.tv_available_bids);
        tv_rc_available_state = findViewById(R.id.tv_rc_available_state);
        tv_reposs_date = findViewById(R.id.tv_reposs_date);
        tv_year_of_manu = findViewById(R.id.tv_year_of_manu);
        tv_chassis_number = findViewById(R.id.tv_chassis_number);
        tv_engine_number = findViewById(R.id.tv_engine_number);
        tv_rcnumber = findViewById(R.id.tv_rcnumber);
        tv_model_description = findViewById(R.id.tv_model_description);
        tv_chassis_description = findViewById(R.id.tv_chassis_description);
        tv_yard_state = findViewById(R.id.tv_yard_state);
        tv_yard_city = findViewById(R.id.tv_yard_city);
        tv_yard_name = findViewById(R.id.tv_yard_name);
        tv_yard_number = findViewById(R.id.tv_yard_number);
        tv_contact_number = findViewById(R.id.tv_contact_number);
        tvbasic_price = findViewById(R.id.tvbasic_price);
        tvtime = findViewById(R.id.tvtime);
        btsubmitbit = findViewById(R.id.btsubmitbit);


        ivback = findViewById(R.id.ivback);
        // The toolbar back icon closes the screen, the same as the system back button.
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The item is fetched only when a connection is reported. Otherwise the no-internet helper
        // runs and the views keep their layout defaults, with no listeners attached to the
        // watchlist, images or bid controls.
        if (InternetConnection.checkConnection(AuctionItemDescriptionActivity.this)) {
            detail();
        } else {
            {
                new ProjectUtils().no_internet(AuctionItemDescriptionActivity.this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Reports a completed payment to update-payment-status. The same payment_id is sent in both
     * the order-id and payment-id form fields, type is fixed to "auction", and pay_amount comes
     * from the field read in onCreate. A progress dialog is shown until the callback returns.
     */
    private void update_payment_status(String payment_status, String payment_id) {
        final ProgressBuilder progressDialog = new ProgressBuilder(AuctionItemDescriptionActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MultipartBody requestBody1 = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "auction")
                .addFormDataPart("razorpay_order_id", payment_id)
                .addFormDataPart("razorpay_payment_id", payment_id)
                .addFormDataPart("payment_status", payment_status)
                .addFormDataPart("pay_amount", pay_amount)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "update-payment-status")
                .method("POST", requestBody1)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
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
                    // The body can be read only once, so it is stored here. A body that is not
                    // JSON makes the JSONObject constructor throw, and the catch below closes the
                    // progress dialog.
                    final String myResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + myResponse);
                    JSONObject jsonObject = new JSONObject(myResponse);
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // status is compared as text, and optString yields "" for a missing key, so a
                    // response without status falls through to the code checks.
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        // expiry_date comes from the nested data object, which arrives as a string
                        // and is parsed a second time.
                        String expiry_date = jsonObject1.optString("expiry_date");
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Marks the user as paid with "1". document_list() and bid()
                                // compare USER_PAID_STATUS against "0" to decide whether to show
                                // the membership dialog, and the expiry is kept under
                                // USER_PAYMENT_DATE.
                                PrefManager.setString(AuctionItemDescriptionActivity.this, "USER_PAID_STATUS", "1");
                                PrefManager.setString(AuctionItemDescriptionActivity.this, "USER_PAYMENT_DATE", expiry_date);
                                Toast.makeText(AuctionItemDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                // Opens NavigationActivity with an empty page extra and finishes
                                // this screen, so back navigation does not return to the
                                // pre-payment state.
                                Intent intent = new Intent(AuctionItemDescriptionActivity.this, NavigationActivity.class);
                                intent.putExtra("page", "");
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else if (
                            code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")
                    ) {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(AuctionItemDescriptionActivity.this, message);
                            }
                        });
                    } else {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AuctionItemDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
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
     * Loads the item from item/detail with item_id and the stored USER_ID. No progress dialog is
     * shown here. The response nests data, then item_info, and each level arrives as a JSON string
     * that is parsed again.
     */
    private void detail() {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody requestBody1 = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("item_id", item_id)
                .addFormDataPart("login_id", PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_ID"))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "item/detail")
                .method("POST", requestBody1)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String myResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + item_id);
                    System.out.println("buildingList_result=" + PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_ID"));
                    System.out.println("buildingList_result=" + myResponse);
                    JSONObject jsonObject = new JSONObject(myResponse);
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Only a literal "true" (any case) counts as success; anything else goes to
                    // the code checks at the end of this callback.
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String item_info = jsonObject1.optString("item_info");
                        // Every field is read with optString. A missing key gives "", and a JSON
                        // null gives the text "null", which is why the display code compares each
                        // value with "null" rather than with null.
                        JSONObject jsonObject2 = new JSONObject(item_info);
                        String id = jsonObject2.optString("id");
                        String base_price = jsonObject2.optString("base_price");
                        String contract_no = jsonObject2.optString("contract_no");
                        String yard_name = jsonObject2.optString("yard_name");
                        String yard_code = jsonObject2.optString("yard_code");
                        String yard_city = jsonObject2.optString("yard_city");
                        String yard_region = jsonObject2.optString("yard_region");
                        String yard_state = jsonObject2.optString("yard_state");
                        String make = jsonObject2.optString("make");
                        String chassis_desc = jsonObject2.optString("chassis_desc");
                        String ppt = jsonObject2.optString("ppt");
                        String rc_no = jsonObject2.optString("rc_no");
                        String vehicle_registered = jsonObject2.optString("vehicle_registered");
                        String engine_no = jsonObject2.optString("engine_no");
                        String chassis_no = jsonObject2.optString("chassis_no");
                        String yom = jsonObject2.optString("yom");
                        String reposs_date = jsonObject2.optString("reposs_date");
                        String days_in_stock = jsonObject2.optString("days_in_stock");
                        String rc_avaliable_status = jsonObject2.optString("rc_avaliable_status");
                        String valuation_link = jsonObject2.optString("valuation_link");
                        String fuel_type = jsonObject2.optString("fuel_type");
                        String vd_contact_person = jsonObject2.optString("vd_contact_person");
                        String vd_contact_number = jsonObject2.optString("vd_contact_number");
                        String remark = jsonObject2.optString("remark");
                        String image = jsonObject2.optString("image");
                        String last_bid_amount = jsonObject2.optString("last_bid_amount");
                        String created_at = jsonObject2.optString("created_at");
                        String bid_amount = jsonObject2.optString("bid_amount");
                        String winning_status = jsonObject2.optString("winning_status");
                        String available_bids = jsonObject2.optString("available_bids");
                        String membership = jsonObject2.optString("membership");
                        // images is kept as its raw JSON text and parsed into an array only when
                        // the view-images link is tapped.
                        String image_array = jsonObject2.optString("images");

                        // All UI work for the response runs here on the main thread. The listeners
                        // set below capture the local values from this response, so each new call
                        // to detail() replaces them with fresh values such as available_bids and
                        // last_bid_amount.
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A missing repossession date hides the bid button and shows "-"
                                // in tvtime; the countdown setup is skipped entirely in that case.
                                if (reposs_date.equalsIgnoreCase("null")) {

                                    btsubmitbit.setVisibility(View.GONE);
                                    tvtime.setText("-");
                                } else {
                                    btsubmitbit.setVisibility(View.VISIBLE);
                                    tvtime.setText(reposs_date);

                                    // The intent end date uses a space between date and time,
                                    // while the counter is given a "T" separator, so "yyyy-MM-dd
                                    // HH:mm:ss" becomes "yyyy-MM-dd'T'HH:mm:ss".
                                    if (!end_date.isEmpty()) {
                                        mCounter1.setVisibility(View.VISIBLE);
                                        ivtime.setVisibility(View.VISIBLE);
                                        String[] splitStr = end_date.split(" ");
                                        mCounter1.setDate(splitStr[0] + "T" + splitStr[1]);
                                    }

                                    // The current time is formatted and then reparsed with the
                                    // same pattern as the counter's date. This truncates both to
                                    // whole seconds so that after() compares like with like.
                                    Calendar currentDate = Calendar.getInstance();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    String date = simpleDateFormat.format(currentDate.getTime());
                                    try {
                                        Date currentDate1 = simpleDateFormat.parse(date);
                                        Date currentDate2 = simpleDateFormat.parse(mCounter1.getDate());
                                        System.out.println("buildingList_result=" + currentDate1 + "><" + currentDate2);
                                        // Past the end time, only the clock icon is hidden; the
                                        // bid button keeps the visibility set above. Before the
                                        // end time, both the button and the icon are shown.
                                        if (currentDate1.after(currentDate2)) {
                                            ivtime.setVisibility(View.GONE);
                                            System.out.println("buildingList_result=IF");

                                        } else {
                                            btsubmitbit.setVisibility(View.VISIBLE);
                                            ivtime.setVisibility(View.VISIBLE);
                                            System.out.println("buildingList_result=ELSE");

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }


                                // The remaining fields follow one rule: the text "null" shows as
                                // "-" and any other value, including "", is shown as is.
                                if (base_price.equalsIgnoreCase("null")) {
                                    tvbasic_price.setText("-");
                                } else {
                                    tvbasic_price.setText(base_price);
                                }
                                // contract_no is shown in the view named tv_contact_number.
                                if (contract_no.equalsIgnoreCase("null")) {
                                    tv_contact_number.setText("-");
                                } else {
                                    tv_contact_number.setText(contract_no);
                                }
                                if (yard_code.equalsIgnoreCase("null")) {
                                    tv_yard_number.setText("-");
                                } else {
                                    tv_yard_number.setText(yard_code);
                                }
                                if (yard_name.equalsIgnoreCase("null")) {
                                    tv_yard_name.setText("-");
                                } else {
                                    tv_yard_name.setText(yard_name);
                                }
                                if (yard_city.equalsIgnoreCase("null")) {
                                    tv_yard_city.setText("-");
                                } else {
                                    tv_yard_city.setText(yard_city);
                                }
                                if (yard_state.equalsIgnoreCase("null")) {
                                    tv_yard_state.setText("-");
                                } else {
                                    tv_yard_state.setText(yard_state);
                                }
                                // make fills the chassis description view, and chassis_desc fills
                                // the model description view.
                                if (make.equalsIgnoreCase("null")) {
                                    tv_chassis_description.setText("-");
                                } else {
                                    tv_chassis_description.setText(make);
                                }
                                if (chassis_desc.equalsIgnoreCase("null")) {
                                    tv_model_description.setText("-");
                                } else {
                                    tv_model_description.setText(chassis_desc);
                                }
                                if (rc_no.equalsIgnoreCase("null")) {
                                    tv_rcnumber.setText("-");
                                } else {
                                    tv_rcnumber.setText(rc_no);
                                }
                                if (engine_no.equalsIgnoreCase("null")) {
                                    tv_engine_number.setText("-");
                                } else {
                                    tv_engine_number.setText(engine_no);
                                }
                                if (chassis_no.equalsIgnoreCase("null")) {
                                    tv_chassis_number.setText("-");
                                } else {
                                    tv_chassis_number.setText(chassis_no);
                                }
                                if (yom.equalsIgnoreCase("null")) {
                                    tv_year_of_manu.setText("-");
                                } else {
                                    tv_year_of_manu.setText(yom);

                                }
                                if (available_bids.equalsIgnoreCase("null")) {
                                    tv_available_bids.setText("-");
                                } else {
                                    tv_available_bids.setText(available_bids);
                                }
                                // A non-null winning_status shows as "NA" when available_bids is
                                // exactly "10". For example, available_bids "10" gives "NA", while
                                // "9" shows the server's status text.
                                if (winning_status.equalsIgnoreCase("null")) {
                                    tv_wining_state.setText("-");
                                } else {
                                    if (available_bids.equalsIgnoreCase("10")) {
                                        tv_wining_state.setText("NA");
                                    } else {
                                        tv_wining_state.setText(winning_status);
                                    }
                                }
                                if (reposs_date.equalsIgnoreCase("null")) {
                                    tv_reposs_date.setText("-");
                                } else {
                                    tv_reposs_date.setText(reposs_date);
                                }
                                if (remark.equalsIgnoreCase("null")) {
                                    tv_remark.setText("-");
                                } else {

                                    // Indent the remark's first line by half the screen width
                                    DisplayMetrics displayMetrics = new DisplayMetrics();
                                    // The width is read from the default display metrics. On a
                                    // 1080 px wide screen, setwidth is 540, so the first line
                                    // starts 540 px in and the following lines start at 0, which
                                    // is the second argument of the span.
                                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                    int height = displayMetrics.heightPixels;
                                    int width = displayMetrics.widthPixels;
                                    int setwidth = width / 2;
                                    System.out.println("mnsasmsnamans=" + height + "<>" + width + "<>" + setwidth);
                                    LeadingMarginSpan leadingMarginSpan = new LeadingMarginSpan.Standard(setwidth, 0);
                                    SpannableString formattedString = new SpannableString(remark);
                                    // The span covers the whole text, and
                                    // LeadingMarginSpan.Standard applies its first margin to the
                                    // first line of each paragraph, so every paragraph in a
                                    // multi-paragraph remark gets the indent.
                                    formattedString.setSpan(leadingMarginSpan, 0, formattedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    tv_remark.setText(formattedString);
                                    // Sets the line spacing to 1.5 times the normal height, with
                                    // no extra pixels added.
                                    tv_remark.setLineSpacing(0, (float) 1.5);
                                }
                                if (rc_avaliable_status.equalsIgnoreCase("null")) {
                                    tv_rc_available_state.setText("-");
                                } else {
                                    tv_rc_available_state.setText(rc_avaliable_status);
                                }
                                // Repeats the counter setup inside a try. An end_date without a
                                // space, such as a bare "yyyy-MM-dd", splits into one element, and
                                // splitStr[1] then throws; here that throw is caught and printed.
                                try {
                                    if (!end_date.isEmpty()) {
                                        String[] splitStr = end_date.split(" ");
                                        mCounter1.setDate(splitStr[0] + "T" + splitStr[1]);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.out.println("mnasmnamnas=" + page + "<>" + is_wish);

                                // The button label and action come from intent extras, not from
                                // this response. Opening from the wishlist page always offers
                                // removal, whatever is_wish holds.
                                if (page.equalsIgnoreCase("auction_wishlist")) {
                                    btadd_wishlist.setText("Remove to watchlist");
                                    btadd_wishlist.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (InternetConnection.checkConnection(AuctionItemDescriptionActivity.this)) {
                                                // A LOGIN_TYPE of "skip" marks a user without an
                                                // account; such users get the login prompt instead
                                                // of a wishlist request, and the same check guards
                                                // every watchlist, image and bid action.
                                                if (PrefManager.getString(AuctionItemDescriptionActivity.this, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                                                    new ProjectUtils().login_first(AuctionItemDescriptionActivity.this);
                                                } else {
                                                    remove_wishlist();
                                                }
                                            } else {
                                                {
                                                    new ProjectUtils().no_internet(AuctionItemDescriptionActivity.this);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // Only the exact text "0" selects the add action. Any other
                                    // is_wish value, including "1" or "", selects removal.
                                    if (is_wish.equalsIgnoreCase("0")) {
                                        btadd_wishlist.setText("Add to watchlist");
                                        btadd_wishlist.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (InternetConnection.checkConnection(AuctionItemDescriptionActivity.this)) {
                                                    if (PrefManager.getString(AuctionItemDescriptionActivity.this, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                                                        new ProjectUtils().login_first(AuctionItemDescriptionActivity.this);
                                                    } else {
                                                        add_wishlist();
                                                    }
                                                } else {
                                                    {
                                                        new ProjectUtils().no_internet(AuctionItemDescriptionActivity.this);
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        btadd_wishlist.setText("Remove to watchlist");
                                        btadd_wishlist.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (InternetConnection.checkConnection(AuctionItemDescriptionActivity.this)) {
                                                    if (PrefManager.getString(AuctionItemDescriptionActivity.this, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                                                        new ProjectUtils().login_first(AuctionItemDescriptionActivity.this);
                                                    } else {
                                                        remove_wishlist();
                                                    }
                                                } else {
                                                    {
                                                        new ProjectUtils().no_internet(AuctionItemDescriptionActivity.this);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                // Tapping the view link prompts guests to log in, offers the
                                // payment popup when membership is "0", and otherwise opens the
                                // item's images or valuation link.
                                tvclick.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (PrefManager.getString(AuctionItemDescriptionActivity.this, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                                            new ProjectUtils().login_first(AuctionItemDescriptionActivity.this);
                                        } else if (membership.equalsIgnoreCase("0")) {
                                            LayoutInflater inflater2 = LayoutInflater.from(AuctionItemDescriptionActivity.this);
                                            View dialogView = inflater2.inflate(R.layout.bid_popup, null);
                                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AuctionItemDescriptionActivity.this);
                                            dialogBuilder.setView(dialogView);
                                            ImageView ivcancel = (ImageView) dialogView.findViewById(R.id.ivcancel);
                                            ivcancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            RelativeLayout rlsearch = dialogView.findViewById(R.id.rlsearch);
                                            TextView tv2 = dialogView.findViewById(R.id.tv2);
                                            RadioGroup rg_auction = dialogView.findViewById(R.id.rg_auction);
                                            RadioButton rb_auction = dialogView.findViewById(R.id.rb_auction);
                                            RadioButton rb_lifetime = dialogView.findViewById(R.id.rb_lifetime);
                                            tv2.setVisibility(View.GONE);
                                            rg_auction.setVisibility(View.VISIBLE);
                                            // The listener sets both radio buttons explicitly so
                                            // that exactly one stays checked. If neither was ever
                                            // checked, the Pay handler's else branch treats the
                                            // choice as "auction".
                                            rg_auction.setOnCheckedChangeListener((group, checkedId) -> {
                                                if (checkedId == R.id.rb_auction) {
                                                    rb_auction.setChecked(true);
                                                    rb_lifetime.setChecked(false);
                                                }
                                                if (checkedId == R.id.rb_lifetime) {
                                                    rb_auction.setChecked(false);
                                                    rb_lifetime.setChecked(true);
                                                }
                                            });
                                            final EditText etamt = dialogView.findViewById(R.id.etamt);
                                            rlsearch.setVisibility(View.GONE);
                                            Button btfind = dialogView.findViewById(R.id.btfind);
                                            btfind.setText("Pay");
                                            btfind.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The payment screen receives a page tag naming this
                                                    // screen, plus either payment_type "lifeTime" with a
                                                    // lifeTime marker extra, or "auction" with a
                                                    // hasAuction marker extra.
                                                    Intent intent = new Intent(AuctionItemDescriptionActivity.this, PaykunActivity.class);
                                                    intent.putExtra("page", "auction-item-description");
                                                    intent.putExtra("agent_name", "");
                                                    if (rb_lifetime.isChecked()) {
                                                        intent.putExtra("payment_type", "lifeTime");
                                                        intent.putExtra("agent_name", "");
                                                        intent.putExtra("lifeTime", "");
                                                    } else {
                                                        intent.putExtra("payment_type", "auction");
                                                        intent.putExtra("hasAuction", "");
                                                    }
                                                    startActivity(intent);
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            // The dialog is stored in the shared field before
                                            // show(), because the cancel and Pay listeners above
                                            // call alertDialog.dismiss().
                                            alertDialog = dialogBuilder.create();
                                            alertDialog.show();
                                            // The window background is cleared so that only the
                                            // inflated popup layout is drawn.
                                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        } else {
                                            try {
                                                // If images is not valid JSON array text,
                                                // JSONException is thrown, the catch below prints
                                                // it, and nothing opens.
                                                JSONArray jsonArray = new JSONArray(image_array);

                                                // With no images, the valuation link is used. A link
                                                // containing the checked host substring is opened
                                                // directly as an image; any other link goes through
                                                // url_base().
                                                if (jsonArray.length() == 0) {
                                                    if (valuation_link.contains("amazonaws")) {
                                                        Intent intent = new Intent(AuctionItemDescriptionActivity.this, ViewImageActivity.class);
                                                        intent.putExtra("image_array", valuation_link);
                                                        intent.putExtra("type", "image");
                                                        startActivity(intent);
                                                    } else {
                                                        url_base(valuation_link);
                                                    }
                                                } else {
                                                    // The raw array text is passed on unchanged, so
                                                    // ViewImageActivity receives the JSON string itself.
                                                    Intent intent = new Intent(AuctionItemDescriptionActivity.this, ViewImageActivity.class);
                                                    intent.putExtra("image_array", image_array);
                                                    intent.putExtra("type", "image");
                                                    startActivity(intent);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                // The bid button passes this response's values into
                                // document_list(), which decides between membership, KYC, address
                                // and bid dialogs.
                                btsubmitbit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (PrefManager.getString(AuctionItemDescriptionActivity.this, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                                            new ProjectUtils().login_first(AuctionItemDescriptionActivity.this);

                                        } else {
                                            document_list(available_bids, membership, rc_no, base_price, last_bid_amount);
                                        }
                                    }
                                });
                            }
                        });
                    } else if (
                            code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")
                    ) {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(AuctionItemDescriptionActivity.this, message);
                            }
                        });
                    } else {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AuctionItemDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses how to open a valuation link from its text. For example, "a/report.pdf" ends in the
     * segment "pdf" and goes to the external viewer, while "a/report.pdf?x=1" ends in "pdf?x=1"
     * and reaches PdfViewerActivity further down. The declared JSONException comes from the
     * "photos." branch and is caught by the tvclick listener.
     */
    public void url_base(String valuation_link) throws JSONException {
        if (!valuation_link.isEmpty()) {
            // A non-empty link without any dot cannot carry an extension or host, so only the
            // "Image Not Available" toast is shown.
            if (valuation_link.contains(".")) {
                String[] parts = valuation_link.split("\\.");
                // The text after the last dot is compared with "pdf". The trimmed link is appended
                // to an embedded online viewer address and opened with ACTION_VIEW.
                if (parts[parts.length - 1].equalsIgnoreCase("pdf")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/gview?embedded=true&url=" + valuation_link.trim())));
                } else if (valuation_link.contains("photos.")) {
                    JSONArray jsonArray = new JSONArray(valuation_link);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonArray.getString(0))));
                } else {
                    Log.d("MYT", " valuation_link " + valuation_link);
                    // Reached when ".pdf" appears somewhere other than at the end, such as before
                    // a query string; the raw link is handed to the in-app PDF viewer.
                    if (valuation_link.contains(".pdf")) {
                        Intent intent = new Intent(this, PdfViewerActivity.class);
                        intent.putExtra("url", valuation_link);
                        startActivity(intent);
                    } else {
                        Intent browserIntent;
                        // Image extensions found anywhere in the link open ViewImageActivity with
                        // the single link as image_array and an extra "temp" marker.
                        if (valuation_link.contains(".jpg") || valuation_link.contains(".png") || valuation_link.contains(".jpeg")) {
                            browserIntent = new Intent(this, ViewImageActivity.class);
                            browserIntent.putExtra("image_array", valuation_link);
                            browserIntent.putExtra("type", "image");
                            browserIntent.putExtra("temp", "temp");
                        } else {
                            // Any other link is treated as a one-element JSON array in text form.
                            // Two characters are cut from each end and backslashes are removed, so
                            // ["x.y\/z"] becomes x.y/z before it is opened with ACTION_VIEW.
                            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(valuation_link.substring(2, valuation_link.length() - 2).trim().replace("\\", "")));
                        }
                        startActivity(browserIntent);
                    }
                }
            } else {
                Toast.makeText(this, "Image Not Available", Toast.LENGTH_SHORT).show();
            }
        } else {
            // In this branch the link is already empty, so its trimmed form is empty too; the "No
            // Data" toast is shown and the activity finishes.
            if (!valuation_link.trim().equalsIgnoreCase("null") && !valuation_link.trim().isEmpty()) {
                Toast.makeText(this, "" + valuation_link.trim(), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, "No Data", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Fetches the user's KYC state from document-list and then picks the next step. The parameters
     * are the item values captured by detail()'s callback, so the checks use the item data from
     * the last load.
     */
    private void document_list(String available_bids, String membership, String rc_no, String base_price, String last_bid_amount) {
        final ProgressBuilder progressDialog = new ProgressBuilder(AuctionItemDescriptionActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody requestBody1 = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_ID"))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "document-list")
                .method("POST", requestBody1)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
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
                    final String myResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + myResponse);
                    JSONObject jsonObject = new JSONObject(myResponse);
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        // data arrives as a JSON string and is parsed again; address is read from
                        // it whatever the document status.
                        String data = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String document_status = jsonObject1.optString("document_status");
                        String address = jsonObject1.optString("address");
                        String pan_number = "";
                        String pan_front_id = "";
                        String adhar_back_id = "";
                        String adhar_front_id = "";
                        // The documents object is read only when document_status is "1"; in every
                        // other case the four ID values stay "".
                        if (document_status.equalsIgnoreCase("1")) {
                            String documents = jsonObject1.optString("documents");
                            JSONObject jsonObject2 = new JSONObject(documents);
                            pan_number = jsonObject2.optString("pan_number");
                            adhar_front_id = jsonObject2.optString("adhar_front_id");
                            adhar_back_id = jsonObject2.optString("adhar_back_id");
                            pan_front_id = jsonObject2.optString("pan_front_id");
                        }
                        // The ID variables are reassigned above, so these copies are needed for
                        // the anonymous Runnable, which can capture only effectively final locals.
                        String finalPan_number = pan_number;
                        String finalPan_front_id = pan_front_id;
                        String finalAdhar_back_id = adhar_back_id;
                        String finalAdhar_front_id = adhar_front_id;
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The checks run in a fixed order. First an unpaid user (both paid
                                // flags "0") gets the membership popup. Then missing KYC, then
                                // incomplete KYC, then a missing address, then zero bids, and
                                // finally the bid dialog. Reordering them changes which popup a
                                // user with several gaps sees first.
                                if (PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_PAID_STATUS").equalsIgnoreCase("0") &&
                                        PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                    getmembership();
                                } else if (document_status.trim().equalsIgnoreCase("0")) {
                                    LayoutInflater inflater2 = LayoutInflater.from(AuctionItemDescriptionActivity.this);
                                    View dialogView = inflater2.inflate(R.layout.bid_popup, null);
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AuctionItemDescriptionActivity.this);
                                    dialogBuilder.setView(dialogView);
                                    ImageView ivcancel = dialogView.findViewById(R.id.ivcancel);
                                    ivcancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    TextView tv = dialogView.findViewById(R.id.tv);
                                    TextView tv2 = dialogView.findViewById(R.id.tv2);
                                    RadioGroup rg_auction = dialogView.findViewById(R.id.rg_auction);
                                    tv2.setVisibility(View.VISIBLE);
                                    rg_auction.setVisibility(View.GONE);
                                    tv2.setText("Please upload kyc first before Bidding");
                                    // The title includes the RC number only when one exists, so
                                    // "Bid On Vehicle" becomes "Bid On Vehicle(rc)" with a real
                                    // value.
                                    if (rc_no.isEmpty() || rc_no.equalsIgnoreCase("null")) {
                                        tv.setText("Bid On Vehicle");
                                    } else {
                                        tv.setText("Bid On Vehicle" + "(" + rc_no + ")");
                                    }
                                    RelativeLayout rlsearch = dialogView.findViewById(R.id.rlsearch);
                                    rlsearch.setVisibility(View.GONE);
                                    Button btfind = dialogView.findViewById(R.id.btfind);
                                    btfind.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (PrefManager.getString(AuctionItemDescriptionActivity.this, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                                                new ProjectUtils().login_first(AuctionItemDescriptionActivity.this);
                                            } else {
                                                alertDialog.dismiss();
                                                Intent intent = new Intent(AuctionItemDescriptionActivity.this, AddKYCActivity.class);
                                                // Request code 200 ties this launch to
                                                // onActivityResult, which reloads the item when the
                                                // KYC screen reports "update".
                                                startActivityForResult(intent, 200);
                                            }
                                        }
                                    });
                                    alertDialog = dialogBuilder.create();
                                    alertDialog.show();
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                } else if (document_status.trim().equalsIgnoreCase("1") && (finalPan_number.isEmpty() || finalPan_number.equalsIgnoreCase("null") || finalPan_front_id.isEmpty() || address.isEmpty() || address.equalsIgnoreCase("null") || finalAdhar_back_id.isEmpty() || finalAdhar_front_id.isEmpty())) {
                                    LayoutInflater inflater2 = LayoutInflater.from(AuctionItemDescriptionActivity.this);
                                    View dialogView = inflater2.inflate(R.layout.bid_popup, null);
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AuctionItemDescriptionActivity.this);
                                    dialogBuilder.setView(dialogView);
                                    ImageView ivcancel = dialogView.findViewById(R.id.ivcancel);
                                    ivcancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    TextView tv = dialogView.findViewById(R.id.tv);
                                    TextView tv2 = dialogView.findViewById(R.id.tv2);
                                    RadioGroup rg_auction = dialogView.findViewById(R.id.rg_auction);
                                    tv2.setVisibility(View.VISIBLE);
                                    rg_auction.setVisibility(View.GONE);
                                    tv2.setText("Please upload kyc first before Bidding");
                                    if (rc_no.isEmpty() || rc_no.equalsIgnoreCase("null")) {
                                        tv.setText("Bid On Vehicle");
                                    } else {
                                        tv.setText("Bid On Vehicle" + "(" + rc_no + ")");
                                    }
                                    RelativeLayout rlsearch = dialogView.findViewById(R.id.rlsearch);
                                    rlsearch.setVisibility(View.GONE);
                                    Button btfind = dialogView.findViewById(R.id.btfind);
                                    btfind.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (PrefManager.getString(AuctionItemDescriptionActivity.this, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                                                new ProjectUtils().login_first(AuctionItemDescriptionActivity.this);
                                            } else {
                                                alertDialog.dismiss();
                                                Intent intent = new Intent(AuctionItemDescriptionActivity.this, AddKYCActivity.class);
                                                startActivityForResult(intent, 200);
                                            }
                                        }
                                    });
                                    alertDialog = dialogBuilder.create();
                                    alertDialog.show();
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                } else if (address.equalsIgnoreCase("null")) {
                                    LayoutInflater inflater2 = LayoutInflater.from(AuctionItemDescriptionActivity.this);
                                    View dialogView = inflater2.inflate(R.layout.bid_popup, null);
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AuctionItemDescriptionActivity.this);
                                    dialogBuilder.setView(dialogView);
                                    ImageView ivcancel = dialogView.findViewById(R.id.ivcancel);
                                    ivcancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    TextView tv = dialogView.findViewById(R.id.tv);
                                    TextView tv2 = dialogView.findViewById(R.id.tv2);
                                    RadioGroup rg_auction = dialogView.findViewById(R.id.rg_auction);
                                    tv2.setVisibility(View.VISIBLE);
                                    rg_auction.setVisibility(View.GONE);
                                    // The address popup reuses bid_popup. It shows the address row
                                    // and its own etamt1 field, and hides the amount row and the
                                    // secondary text.
                                    final EditText etamt = dialogView.findViewById(R.id.etamt1);
                                    RelativeLayout rlAddress = dialogView.findViewById(R.id.rlAddress);
                                    RelativeLayout rlsearch = dialogView.findViewById(R.id.rlsearch);
                                    rlAddress.setVisibility(View.VISIBLE);
                                    rlsearch.setVisibility(View.GONE);
                                    tv2.setVisibility(View.GONE);
                                    tv.setText("Please update address");
                                    Button btfind = dialogView.findViewById(R.id.btfind);
                                    btfind.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (InternetConnection.checkConnection(AuctionItemDescriptionActivity.this)) {
                                                if (etamt.getText().toString().trim().isEmpty()) {
                                                    Toast.makeText(AuctionItemDescriptionActivity.this, "Please enter your address", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // The address is uploaded and the popup closed.
                                                    // document_list() is not run again, so the user taps
                                                    // bid again to continue.
                                                    upload_document(etamt.getText().toString().trim());
                                                    alertDialog.dismiss();
                                                }
                                            } else {
                                                {
                                                    new ProjectUtils().no_internet(AuctionItemDescriptionActivity.this);
                                                }
                                            }
                                        }
                                    });
                                    alertDialog = dialogBuilder.create();
                                    alertDialog.show();
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                } else if (available_bids.equalsIgnoreCase("0")) {
                                    Toast.makeText(AuctionItemDescriptionActivity.this, "You don't have enough bid", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The full bid dialog requires an amount and the terms
                                    // checkbox before it calls bid().
                                    LayoutInflater inflater2 = LayoutInflater.from(AuctionItemDescriptionActivity.this);
                                    View dialogView = inflater2.inflate(R.layout.bid_popup, null);
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AuctionItemDescriptionActivity.this);
                                    dialogBuilder.setView(dialogView);
                                    ImageView ivcancel = dialogView.findViewById(R.id.ivcancel);
                                    ivcancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    TextView tv = dialogView.findViewById(R.id.tv);
                                    TextView tv2 = dialogView.findViewById(R.id.tv2);
                                    RadioGroup rg_auction = dialogView.findViewById(R.id.rg_auction);
                                    tv2.setVisibility(View.VISIBLE);
                                    rg_auction.setVisibility(View.GONE);
                                    final CheckBox cb_terms_and_conditions = dialogView.findViewById(R.id.cb_terms_and_conditions);
                                    TextView tv_text_box = dialogView.findViewById(R.id.tv_text_box);
                                    LinearLayout ll_check_box = dialogView.findViewById(R.id.ll_check_box);
                                    // Html.fromHtml colours the "Terms & Conditions" part of the
                                    // label, and tapping the label opens CmsActivity.
                                    tv_text_box.setText(Html.fromHtml("I agree <font color='#0754a0'>Terms & Conditions</font>"));
                                    ll_check_box.setVisibility(View.VISIBLE);
                                    tv_text_box.setOnClickListener(view -> {
                                        Intent intent = new Intent(AuctionItemDescriptionActivity.this, CmsActivity.class);
                                        startActivity(intent);
                                    });
                                    // last_bid_amount is shown exactly as received, so a JSON null
                                    // appears as the text "null".
                                    tv2.setText("You are Premium User. You can Bid Now. Your Last Bid amount is ₹ " + last_bid_amount);
                                    if (rc_no.isEmpty() || rc_no.equalsIgnoreCase("null")) {
                                        tv.setText("Bid On Vehicle");
                                    } else {
                                        tv.setText("Bid On Vehicle" + "(" + rc_no + ")");
                                    }

                                    final EditText etamt = dialogView.findViewById(R.id.etamt);
                                    Button btfind = dialogView.findViewById(R.id.btfind);
                                    btfind.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (InternetConnection.checkConnection(AuctionItemDescriptionActivity.this)) {
                                                // Only emptiness is checked on the device. The
                                                // trimmed amount is sent as text with the item's
                                                // base_price, and the server validates its value.
                                                if (etamt.getText().toString().trim().isEmpty()) {
                                                    Toast.makeText(AuctionItemDescriptionActivity.this, "Please enter amount", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    if (cb_terms_and_conditions.isChecked()) {
                                                        bid(etamt.getText().toString().trim(), base_price);
                                                        alertDialog.dismiss();
                                                    } else {
                                                        Toast.makeText(AuctionItemDescriptionActivity.this, "Please Agree on Terms & Conditions", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } else {
                                                {
                                                    new ProjectUtils().no_internet(AuctionItemDescriptionActivity.this);
                                                }
                                            }
                                        }
                                    });
                                    alertDialog = dialogBuilder.create();
                                    alertDialog.show();
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                }
                            }
                        });


                    } else {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Non-success responses from document-list use the same code split
                                // as the other requests, but inside a single main-thread Runnable.
                                if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")
                                ) {
                                    new ProjectUtils().Authorization(AuctionItemDescriptionActivity.this, message);
                                } else {
                                    Toast.makeText(AuctionItemDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed closes the progress dialog and is only
                    // printed, so the bid tap appears to do nothing.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Sends only an address to upload-document, with pan_number as an empty field. It is used by
     * the address popup in document_list().
     */
    private void upload_document(String address) {
        final ProgressBuilder progressDialog = new ProgressBuilder(AuctionItemDescriptionActivity.this);
        progressDialog.show();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("login_id", PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_ID"));
        builder.addFormDataPart("pan_number", "");
        builder.addFormDataPart("address", address);
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "upload-document")
                .method("POST", requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_TOKEN"))
                .build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request);
        // The callback is attached to this enqueued call; the call object created on the line
        // above is never executed.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(AuctionItemDescriptionActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    String myResponse = response.body().string().trim();
                    System.out.println("result===1234" + myResponse);
                    JSONObject jsonObject = new JSONObject(myResponse);
                    // Unlike the other callbacks, these use getString, so a response missing
                    // status, code or message throws JSONException. The catch then closes the
                    // progress dialog without any toast.
                    String status = jsonObject.getString("status");
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (status.trim().equalsIgnoreCase("true")) {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The success toast uses fixed text instead of the server message.
                                Toast.makeText(AuctionItemDescriptionActivity.this, "Address updated successfully", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (
                            code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")
                    ) {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(AuctionItemDescriptionActivity.this, message);
                            }
                        });
                    } else {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AuctionItemDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (data.getStringExtra("message").trim().equalsIgnoreCase("update")) {
                detail();
            }
        }
    }

    /**
     * Shows the membership payment popup, the same choice of auction or lifetime payment offered
     * from the view link. It is opened by document_list() and bid() when both paid flags in
     * preferences are "0".
     */
    private void getmembership() {
        LayoutInflater inflater2 = LayoutInflater.from(AuctionItemDescriptionActivity.this);
        View dialogView = inflater2.inflate(R.layout.bid_popup, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AuctionItemDescriptionActivity.this);
        dialogBuilder.setView(dialogView);
        RelativeLayout rlsearch = dialogView.findViewById(R.id.rlsearch);
        TextView tv2 = dialogView.findViewById(R.id.tv2);
        // The text is set from resources and then hidden a few lines below, so only the radio
        // choice and the Pay button are visible.
        tv2.setText(getString(R.string.bid_lagao));
        EditText etamt = dialogView.findViewById(R.id.etamt);
        rlsearch.setVisibility(View.GONE);
        RadioGroup rg_auction = dialogView.findViewById(R.id.rg_auction);
        RadioButton rb_auction = dialogView.findViewById(R.id.rb_auction);
        RadioButton rb_lifetime = dialogView.findViewById(R.id.rb_lifetime);
        tv2.setVisibility(View.GONE);
        rg_auction.setVisibility(View.VISIBLE);
        rg_auction.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_auction) {
                rb_auction.setChecked(true);
                rb_lifetime.setChecked(false);
            }
            if (checkedId == R.id.rb_lifetime) {
                rb_auction.setChecked(false);
                rb_lifetime.setChecked(true);
            }
        });
        Button btfind = dialogView.findViewById(R.id.btfind);
        btfind.setText("Pay");
        btfind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuctionItemDescriptionActivity.this, PaykunActivity.class);
                intent.putExtra("page", "auction-item-description");
                intent.putExtra("agent_name", "");
                if (rb_lifetime.isChecked()) {
                    intent.putExtra("payment_type", "lifeTime");
                    intent.putExtra("agent_name", "");
                    intent.putExtra("lifeTime", "");
                } else {
                    intent.putExtra("payment_type", "auction");
                    intent.putExtra("hasAuction", "");
                }
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Adds the item to the watchlist with status "1". On success only the server message is shown;
     * the button keeps its current label and action.
     */
    private void add_wishlist() {
        final ProgressBuilder progressDialog = new ProgressBuilder(AuctionItemDescriptionActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody requestBody1 = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_ID"))
                .addFormDataPart("item_id", item_id)
                .addFormDataPart("status", "1")
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "add-wishlist")
                .method("POST", requestBody1)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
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
                    final String myResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + myResponse);
                    JSONObject jsonObject = new JSONObject(myResponse);
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AuctionItemDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else if (
                            code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")
                    ) {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(AuctionItemDescriptionActivity.this, message);
                            }
                        });
                    } else {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AuctionItemDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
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
     * Places a bid with the entered amount, the item's base_price, item_id and the user id. The
     * dialog that calls this has already been dismissed, so results appear as toasts or new
     * popups.
     */
    private void bid(String amount, String base_price) {
        final ProgressBuilder progressDialog = new ProgressBuilder(AuctionItemDescriptionActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody requestBody1 = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_ID"))
                .addFormDataPart("base_price", base_price)
                .addFormDataPart("amount", amount)
                .addFormDataPart("item_id", item_id)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "item/bid")
                .method("POST", requestBody1)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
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
                    final String myResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + myResponse);
                    JSONObject jsonObject = new JSONObject(myResponse);
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A successful bid reloads the item, so available_bids, the last
                                // bid amount and the captured listener values are refreshed before
                                // the next bid.
                                detail();
                                Toast.makeText(AuctionItemDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else if (
                            code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")
                    ) {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(AuctionItemDescriptionActivity.this, message);
                            }
                        });
                    } else {
                        String membership = jsonObject.optString("membership");
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a rejected bid, preferences decide the reaction. A user with
                                // both paid flags at "0" is shown the membership popup instead of
                                // the server message.
                                if (PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_PAID_STATUS").equalsIgnoreCase("0") &&
                                        PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                    getmembership();
                                } else {
                                    Toast.makeText(AuctionItemDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                }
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
     * Removes the item from the watchlist by login_id and item_id. As with adding, the button
     * label stays unchanged after success.
     */
    private void remove_wishlist() {
        final ProgressBuilder progressDialog = new ProgressBuilder(AuctionItemDescriptionActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody requestBody1 = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_ID"))
                .addFormDataPart("item_id", item_id)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "remove-wishlist")
                .method("POST", requestBody1)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AuctionItemDescriptionActivity.this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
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
                    final String myResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + myResponse);
                    JSONObject jsonObject = new JSONObject(myResponse);
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AuctionItemDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else if (
                            code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")
                    ) {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(AuctionItemDescriptionActivity.this, message);
                            }
                        });
                    } else {
                        AuctionItemDescriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AuctionItemDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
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
     * Countdown view bound in onCreate and given the end time in detail()'s callback; getDate() is
     * read back there to compare with the current time.
     */
    private Counter mCounter1;

}
