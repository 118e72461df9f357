/*
 * Hosts the app's bottom-tab screen. Five tab areas swap a fragment into the ll_home container and
 * recolour their own icon and label so that one tab looks active. At creation, the "page" extra
 * can pick a starting tab, open a plan-choice pay popup, or forward a tapped notification to
 * another screen. On each resume, two OkHttp calls run in the background. One compares a server
 * version code with the installed one and may show an update popup; the other fetches the user's
 * plan statuses, stores some in PrefManager and may show a renewal reminder. All popups are held
 * in the single alertDialog field, and the popups and toasts raised from network callbacks are
 * posted back with runOnUiThread.
 */
package com.obvivia.vehicledunia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.obvivia.vehicledunia.PaykunActivity;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.UrlResponce;
import com.obvivia.vehicledunia.fragment.HomeFragment;
import com.obvivia.vehicledunia.fragment.MoreFragment;
import com.obvivia.vehicledunia.fragment.MyListingFragment;
import com.obvivia.vehicledunia.fragment.NewAuctionFragment;
import com.obvivia.vehicledunia.fragment.NewRTOAgentFragment;
import com.obvivia.vehicledunia.fragment.VehicleBazaarFragment;
import com.obvivia.vehicledunia.util.CheckIsUpdateReady;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Each of the five tabs is an area, an icon and a label. The active tab uses the drawable whose
 * name ends in _active and the label colour #0754a0. The other tabs use the plain drawable and
 * #000000, and every switch below sets all ten views to keep that pattern.
 */
public class NavigationActivity extends AppCompatActivity {

    /**
     * Set by the first back press and cleared by a delayed task; onBackPressed exits only while it
     * is true.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Tab areas that take the taps. Each pairs with the icon and label of the same suffix, for
     * example rlauction with ivauction and tvauction.
     */
    RelativeLayout rlmore,rlnotication,rlbrowes,rlauction,rlhome;
    ImageView ivhome,ivauction,ivbrowes,ivnotication,ivmore;
    TextView tvauction,tvbrowes,tvnotication,tvmore,tvhome;
    /**
     * Every popup in this class is stored here. Creating a popup overwrites the field, and each
     * dismiss handler reads the field when it is clicked. A handler therefore closes whichever
     * popup was assigned last.
     */
    AlertDialog alertDialog;
    /**
     * page comes from the launch intent and selects the start-up branches in onCreate; pay_amount
     * is loaded from the PAYMENT_PRICE preference.
     */
    String page = "",pay_amount="";
     ImageView rlcall;

    private static final int RC_APP_UPDATE = 1000;
    private AppUpdateManager mAppUpdateManager;

    /**
     * Binds the views, shows the home tab, then tests page against each start-up case. The cases
     * are separate if statements rather than an else-if chain. So defualt_call always runs first,
     * and a matching case then replaces the home fragment or puts a popup or another activity on
     * top. The tab and call listeners are attached only after these cases have run.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_navigation);

        // page must be non-null, because every case below calls page.equalsIgnoreCase on it. An
        // empty string matches no case and leaves the home tab showing.
        page = getIntent().getStringExtra("page");
        rlcall=findViewById(R.id.rlcall);

        // Read once here, so a later change to PAYMENT_PRICE is not picked up until the screen is
        // created again.
        pay_amount = PrefManager.getString(NavigationActivity.this,"PAYMENT_PRICE");

        tvmore = findViewById(R.id.tvmore);
        tvnotication = findViewById(R.id.tvnotication);
        tvbrowes =findViewById(R.id.tvbrowes);
        tvauction =findViewById(R.id.tvauction);
        ivhome  = findViewById(R.id.ivhome);
        ivauction = findViewById(R.id.ivauction);
        ivbrowes= findViewById(R.id.ivbrowes);
        ivnotication = findViewById(R.id.ivnotication);
        ivmore = findViewById(R.id.ivmore);
        rlhome = findViewById(R.id.rlhome);
        rlauction =findViewById(R.id.rlauction);
        rlbrowes = findViewById(R.id.rlbrowes);
        rlnotication = findViewById(R.id.rlnotication);
        rlmore = findViewById(R.id.rlmore);
        tvhome = findViewById(R.id.tvhome);

        // Commits the home fragment before the page cases. Fragment transactions apply in commit
        // order, so when a case commits its own replace afterwards, that later fragment is the one
        // left in ll_home.
        defualt_call();

        // Shows the listing fragment without changing any tab icon or label, so the home tab keeps
        // the active look set by defualt_call.
        if (page.equalsIgnoreCase("urgent_sell")){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ll_home, new MyListingFragment());
            transaction.commit();
        }

        // Same highlight and fragment as tapping the RTO tab. This case does not read LOGIN_TYPE,
        // while the tap listener and the add_agent case do.
        if (page.equalsIgnoreCase("agent")){
            ivhome.setImageResource(R.drawable.home);
            ivauction.setImageResource(R.drawable.auction);
            ivbrowes.setImageResource(R.drawable.vehicle_bazzer);
            ivnotication.setImageResource(R.drawable.rto_active);
            ivmore.setImageResource(R.drawable.more);
            tvhome.setTextColor(Color.parseColor("#000000"));
            tvauction.setTextColor(Color.parseColor("#000000"));
            tvbrowes.setTextColor(Color.parseColor("#000000"));
            tvnotication.setTextColor(Color.parseColor("#0754a0"));
            tvmore.setTextColor(Color.parseColor("#000000"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ll_home, new NewRTOAgentFragment());
            transaction.commit();

        }

        // Lets the user pick the auction plan or the lifetime plan before paying. The bid_popup
        // layout is shared with the renewal reminders in payments. Here its message text and
        // search row are hidden and its radio group is shown; the reminders do the opposite.
        if (page.equalsIgnoreCase("membership_expire")){
            View view = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.bid_popup, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
            builder.setView(view);

            ImageView ivcancel = view.findViewById(R.id.ivcancel);
            // alertDialog is assigned below before show is called, so the field holds this popup
            // whenever the close icon can be tapped.
            ivcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            RelativeLayout rlsearch = view.findViewById(R.id.rlsearch);


            TextView tv = view.findViewById(R.id.tv2);

            RadioGroup rg_auction = (RadioGroup)view.findViewById(R.id.rg_auction);
            final RadioButton rb_auction = (RadioButton)view.findViewById(R.id.rb_auction);
            final RadioButton rb_lifetime = (RadioButton)view.findViewById(R.id.rb_lifetime);
            tv.setVisibility(View.GONE);
            rg_auction.setVisibility(View.VISIBLE);
            // Keeps the two buttons to a single choice by checking the chosen one and clearing the
            // other explicitly.
            rg_auction.setOnCheckedChangeListener((radioGroup, id) -> {
                if(id == R.id.rb_auction){
                    rb_auction.setChecked(true);
                    rb_lifetime.setChecked(false);
                }
                if(id == R.id.rb_lifetime){
                    rb_auction.setChecked(false);
                    rb_lifetime.setChecked(true);
                }
            });

            EditText etmb = (EditText) view.findViewById(R.id.etamt);
            rlsearch.setVisibility(View.GONE);
            Button btfind = view.findViewById(R.id.btfind);
            btfind.setText("Pay");
            // Sends the chosen plan as payment_type: lifeTime when the lifetime button is checked,
            // otherwise auction. The otherwise case also covers no button being checked. The
            // remaining extras are empty strings, and page is always auction-item-description.
            btfind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(NavigationActivity.this, PaykunActivity.class);
                    i.putExtra("page", "auction-item-description");
                    i.putExtra("agent_name", "");
                    if(rb_lifetime.isChecked()){
                        i.putExtra("payment_type", "lifeTime");
                        i.putExtra("agent_name", "");
                        i.putExtra("lifeTime", "");
                    }else{
                        i.putExtra("payment_type", "auction");
                        i.putExtra("hasAuction", "");
                    }

                    startActivity(i);
                    alertDialog.dismiss();
                }
            });

            alertDialog = builder.create();
            // The window background is made transparent after show, so only what the inflated
            // layout draws is visible.
            alertDialog.show();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

        // Opens the More tab with a page argument of edit_vehicle. The More tab tap sends an empty
        // page instead, so MoreFragment reads the same argument key on both paths.
        if (page.equalsIgnoreCase("edit_vehicle")){
            ivhome.setImageResource(R.drawable.home);
            ivauction.setImageResource(R.drawable.auction);
            ivbrowes.setImageResource(R.drawable.vehicle_bazzer);
            ivnotication.setImageResource(R.drawable.rto);
            ivmore.setImageResource(R.drawable.more_active);
            tvhome.setTextColor(Color.parseColor("#000000"));
            tvauction.setTextColor(Color.parseColor("#000000"));
            tvbrowes.setTextColor(Color.parseColor("#000000"));
            tvnotication.setTextColor(Color.parseColor("#000000"));
            tvmore.setTextColor(Color.parseColor("#0754a0"));

            Fragment fragment = new MoreFragment();
            Bundle bundle = new Bundle();
            bundle.putString("page","edit_vehicle");
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ll_home, fragment);
            transaction.commit();
        }
        // When LOGIN_TYPE is skip, ProjectUtils.login_first is called and no tab changes.
        // Otherwise the view is the same as in the agent case.
        if (page.equalsIgnoreCase("add_agent")){
            if (PrefManager.getString(NavigationActivity.this,"LOGIN_TYPE").equalsIgnoreCase("skip")){
                ProjectUtils projectUtils = new ProjectUtils();
                projectUtils.login_first(NavigationActivity.this);

            }else {
                ivhome.setImageResource(R.drawable.home);
                ivauction.setImageResource(R.drawable.auction);
                ivbrowes.setImageResource(R.drawable.vehicle_bazzer);
                ivnotication.setImageResource(R.drawable.rto_active);
                ivmore.setImageResource(R.drawable.more);
                tvhome.setTextColor(Color.parseColor("#000000"));
                tvauction.setTextColor(Color.parseColor("#000000"));
                tvbrowes.setTextColor(Color.parseColor("#000000"));
                tvnotication.setTextColor(Color.parseColor("#0754a0"));
                tvmore.setTextColor(Color.parseColor("#000000"));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_home, new NewRTOAgentFragment());
                transaction.commit();
            }


        }

        // Route a tapped push notification to the matching screen
        if (page.equalsIgnoreCase("notification")){
            // NOTIFICATION_TYPE and NOTIFICATION_ID are read from PrefManager, not from the
            // intent, so they must be stored before this screen is launched with page set to
            // notification. The types are tested in order and the first match wins. The target
            // activity starts on top of this one, and the home fragment stays underneath.
            if (PrefManager.getString(NavigationActivity.this,"NOTIFICATION_TYPE").equalsIgnoreCase("vehicleComment")||
                    PrefManager.getString(NavigationActivity.this,"NOTIFICATION_TYPE").equalsIgnoreCase("vehicleOffer")){
                // Comment and offer notifications open the bazaar description for the stored id,
                // with login_id set to 0 and an empty type.
                startActivity(new Intent(NavigationActivity.this, VehicleBazaarDescriptionActivity.class)
                        .putExtra("login_id", "0").putExtra("id",PrefManager.getString(NavigationActivity.this,"NOTIFICATION_ID")).putExtra("type", ""));
            }else if (PrefManager.getString(NavigationActivity.this,"NOTIFICATION_TYPE").equalsIgnoreCase("emdamount")){
                // EMD notifications open the auction dashboard and pass no extras.
                startActivity(new Intent(NavigationActivity.this, AuctionDashboardActivity.class));
            }else if (PrefManager.getString(NavigationActivity.this,"NOTIFICATION_TYPE").equalsIgnoreCase("rtonotification")||PrefManager.getString(NavigationActivity.this,
                    "NOTIFICATION_TYPE").equalsIgnoreCase("insurancenotification")||PrefManager.getString(NavigationActivity.this,"NOTIFICATION_TYPE").equalsIgnoreCase("auctionnotification")){
                // RTO, insurance and auction notification types all open PaymentActivity with no
                // extras.
                startActivity(new Intent(NavigationActivity.this, PaymentActivity.class));
            }else if (PrefManager.getString(NavigationActivity.this,"NOTIFICATION_TYPE").equalsIgnoreCase("new_auction")){
                // new_auction sends the stored id as auction_id, whereas the fallback below sends
                // it as item_id.
                startActivity(new Intent(NavigationActivity.this, AuctionItemActivity.class).putExtra("auction_id", PrefManager.getString(NavigationActivity.this, "NOTIFICATION_ID")));
            }else {
                // Any type not matched above opens an auction item description for the stored id,
                // except admin. Only this test trims the type, so an admin type with surrounding
                // spaces is still recognised. In that case nothing opens and the user stays on the
                // home tab.
                if (!PrefManager.getString(NavigationActivity.this,
                        "NOTIFICATION_TYPE").trim().equalsIgnoreCase("admin")){
                    startActivity(new Intent(NavigationActivity.this, AuctionItemDescriptionActivity.class).putExtra("item_id", PrefManager.getString(NavigationActivity.this, "NOTIFICATION_ID")).
                            putExtra("end_date", "").putExtra("page", "").putExtra("is_wish", "0"));
                }
            }
        }

        // Lands on the bazaar tab, with the same highlight and fragment as tapping it.
        if (page.equalsIgnoreCase("vehicle_add_without_pay")){
            ivhome.setImageResource(R.drawable.home);
            ivauction.setImageResource(R.drawable.auction);
            ivbrowes.setImageResource(R.drawable.vehicle_bazzer_active);
            ivnotication.setImageResource(R.drawable.rto);
            ivmore.setImageResource(R.drawable.more);
            tvhome.setTextColor(Color.parseColor("#000000"));
            tvauction.setTextColor(Color.parseColor("#000000"));
            tvbrowes.setTextColor(Color.parseColor("#0754a0"));
            tvnotication.setTextColor(Color.parseColor("#000000"));
            tvmore.setTextColor(Color.parseColor("#000000"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ll_home, new VehicleBazaarFragment());
            transaction.commit();
        }


        // Each tab listener builds a fresh fragment instance. Tapping the tab that is already
        // active therefore recreates its fragment instead of doing nothing.
        rlhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defualt_call();
            }
        });

        // The auction tab opens without any login check, unlike the RTO tab and the call button.
        rlauction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivhome.setImageResource(R.drawable.home);
                ivauction.setImageResource(R.drawable.auction_active);
                ivbrowes.setImageResource(R.drawable.vehicle_bazzer);
                ivnotication.setImageResource(R.drawable.rto);
                ivmore.setImageResource(R.drawable.more);
                tvhome.setTextColor(Color.parseColor("#000000"));
                tvauction.setTextColor(Color.parseColor("#0754a0"));
                tvbrowes.setTextColor(Color.parseColor("#000000"));
                tvnotication.setTextColor(Color.parseColor("#000000"));
                tvmore.setTextColor(Color.parseColor("#000000"));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_home, new NewAuctionFragment());
                transaction.commit();
            }
        });

        // Same highlight and fragment as the vehicle_add_without_pay start-up case.
        rlbrowes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivhome.setImageResource(R.drawable.home);
                ivauction.setImageResource(R.drawable.auction);
                ivbrowes.setImageResource(R.drawable.vehicle_bazzer_active);
                ivnotication.setImageResource(R.drawable.rto);
                ivmore.setImageResource(R.drawable.more);
                tvhome.setTextColor(Color.parseColor("#000000"));
                tvauction.setTextColor(Color.parseColor("#000000"));
                tvbrowes.setTextColor(Color.parseColor("#0754a0"));
                tvnotication.setTextColor(Color.parseColor("#000000"));
                tvmore.setTextColor(Color.parseColor("#000000"));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_home, new VehicleBazaarFragment());
                transaction.commit();
            }
        });

        // LOGIN_TYPE is read at tap time, not when the screen is created, so a change to that
        // preference takes effect on the next tap.
        rlnotication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefManager.getString(NavigationActivity.this,"LOGIN_TYPE").equalsIgnoreCase("skip")){
                    ProjectUtils projectUtils =new ProjectUtils();
                    projectUtils.login_first(NavigationActivity.this);
                }else {
                    ivhome.setImageResource(R.drawable.home);
                    ivauction.setImageResource(R.drawable.auction);
                    ivbrowes.setImageResource(R.drawable.vehicle_bazzer);
                    ivnotication.setImageResource(R.drawable.rto_active);
                    ivmore.setImageResource(R.drawable.more);
                    tvhome.setTextColor(Color.parseColor("#000000"));
                    tvauction.setTextColor(Color.parseColor("#000000"));
                    tvbrowes.setTextColor(Color.parseColor("#000000"));
                    tvnotication.setTextColor(Color.parseColor("#0754a0"));
                    tvmore.setTextColor(Color.parseColor("#000000"));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.ll_home, new NewRTOAgentFragment());
                    transaction.commit();
                }

            }
        });

        // Passes an empty page argument, as opposed to edit_vehicle from the start-up case.
        rlmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivhome.setImageResource(R.drawable.home);
                ivauction.setImageResource(R.drawable.auction);
                ivbrowes.setImageResource(R.drawable.vehicle_bazzer);
                ivnotication.setImageResource(R.drawable.rto);
                ivmore.setImageResource(R.drawable.more_active);
                tvhome.setTextColor(Color.parseColor("#000000"));
                tvauction.setTextColor(Color.parseColor("#000000"));
                tvbrowes.setTextColor(Color.parseColor("#000000"));
                tvnotication.setTextColor(Color.parseColor("#000000"));
                tvmore.setTextColor(Color.parseColor("#0754a0"));

                Fragment fragment = new MoreFragment();
                Bundle bundle = new Bundle();
                bundle.putString("page","");
                fragment.setArguments(bundle);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_home, fragment);
                transaction.commit();
            }
        });

       // Opens CallActivity only when LOGIN_TYPE is not skip. It does not change which tab is
       // highlighted, and no fragment is replaced.
       rlcall.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               if (PrefManager.getString(NavigationActivity.this, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                   ProjectUtils projectUtils = new ProjectUtils();
                   projectUtils.login_first(NavigationActivity.this);

               } else {


                   Intent i=new Intent(NavigationActivity.this,CallActivity.class);
                   startActivity(i);

               }
           }
       });


    }

    /**
     * Makes home the active tab and loads a new HomeFragment into ll_home. It runs once at
     * creation and again on each home tap. The fragment is built with references to all ten tab
     * icons and labels.
     */
    public void defualt_call(){
        ivhome.setImageResource(R.drawable.home_active);
        ivauction.setImageResource(R.drawable.auction);
        ivbrowes.setImageResource(R.drawable.vehicle_bazzer);
        ivnotication.setImageResource(R.drawable.rto);
        ivmore.setImageResource(R.drawable.more);
        tvhome.setTextColor(Color.parseColor("#0754a0"));
        tvauction.setTextColor(Color.parseColor("#000000"));
        tvbrowes.setTextColor(Color.parseColor("#000000"));
        tvnotication.setTextColor(Color.parseColor("#000000"));
        tvmore.setTextColor(Color.parseColor("#000000"));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ll_home, new HomeFragment(ivhome,ivauction,ivbrowes,ivnotication,ivmore,tvhome,tvauction,tvbrowes,tvnotication,tvmore)
        );
        transaction.commit();
    }


    /**
     * The first press only arms the flag and shows a toast. A press while the flag is armed runs
     * the normal back handling and then finish.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            // finish closes the screen even when super.onBackPressed handles the press some other
            // way, such as popping a fragment back stack.
            finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit",Toast.LENGTH_SHORT).show();
        // Second press must come within two seconds to exit
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler is created on the main thread and uses its looper, so this reset and
                // the flag checks all happen on the UI thread.
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
    /**
     * Both server calls run on every resume, including a return from the payment screen or another
     * activity. Their popups can therefore appear again each time, and the payments progress
     * dialog shows until its reply or failure arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUpdate();
        payments();
    }

    /**
     * Asks the server for the latest version code with a GET to check_app_update and compares it
     * with the installed versionCode. Only a status of true leads to the comparison. Any other
     * status toasts the server message, and a network failure only prints the error.
     */
    private void getUpdate() {
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder().build();

        // The endpoint name is appended directly to the api_local_url string resource, with no
        // separator added.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"check_app_update")
                .method("GET",null)
                .addHeader("Accept", "application/json")
                .build();
        // enqueue runs the call on OkHttp's own threads, which is why the popup and toast below
        // are posted with runOnUiThread.
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("buildingList_result=" +e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read once as a string. A body that is not JSON makes the
                    // JSONObject constructor throw, and the outer catch only prints the stack
                    // trace.
                    String res = response.body().string().trim();
                    System.out.println("buildingList_result=" + res);
                    JSONObject jsonObject = new JSONObject(res);
                    String data1;
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        // data must hold a whole number, because it is parsed with
                        // Integer.parseInt inside the UI-thread block below.
                        data1 = jsonObject.optString("data");

                        runOnUiThread(() -> {
                            PackageInfo pInfo = null;

                            try {
                                // Looks up this app's own package. If pInfo stays null, the
                                // version comparison is skipped.
                                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            if(pInfo!=null) {
                                int versionCode = pInfo.versionCode;
                                // Logs the comparison result and both values under the MYT tag.
                                Log.d("MYT","<= "+(Integer.parseInt(data1) > versionCode));
                                Log.d("MYT","appVersion "+versionCode);
                                Log.d("MYT","data "+Integer.parseInt(data1));

                                // Server reports a newer version code than the installed one
                                if (Integer.parseInt(data1) > versionCode ) {
                                    // Skips the popup when the screen is already closing by the
                                    // time the response arrives.
                                    if (!isFinishing()) {
                                        View view = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.app_update_popup, null);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                                        builder.setView(view);
                                        // Not cancelable, so back and outside taps do not close
                                        // it. Its button opens the store listing for this package
                                        // through ACTION_VIEW and then dismisses the popup.
                                        builder.setCancelable(false);
                                        Button button = view.findViewById(R.id.btok);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                NavigationActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                                alertDialog.dismiss();
                                            }
                                        });
                                        alertDialog = builder.create();
                                        alertDialog.show();
                                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    }

                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // optString gives an empty string for a missing message, so this
                                // toast can be blank.
                                Toast.makeText(NavigationActivity.this, "" +message, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the user's plan statuses with a multipart POST to payments. A progress dialog shows
     * until the reply or failure arrives. On success it stores the lifetime and auction statuses
     * and dates, then checks at most one plan for an upcoming expiry. Codes 422 and 403 go to
     * ProjectUtils.Authorization, and other non-true replies toast the server message.
     */
    private void payments() {

        // Created anew on each call. The failure path, the response path and the catch each
        // dismiss it.
        ProgressBuilder progressDialog = new ProgressBuilder(NavigationActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder()
                .build();
        // login_id comes from the USER_ID preference. The stored USER_TOKEN is sent as a Bearer
        // value in an X-Authorization header, not the standard Authorization header.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id",PrefManager.getString(NavigationActivity.this,"USER_ID"))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"payments")
                .method("POST",body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+PrefManager.getString(NavigationActivity.this,"USER_TOKEN"))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure dismisses the progress dialog and prints the error. The stored
                // statuses are left as they were.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" +e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    // A null body skips all parsing, so the preferences keep whatever the last
                    // successful call stored.
                    if (response.body() != null) {
                        String res = response.body().string().trim();
                        System.out.println("buildingList_result=" + res);
                        JSONObject jsonObject = new JSONObject(res);
                        String status = jsonObject.optString("status");
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        String data1;
                        // Only the string true counts as success, compared without regard to case.
                        if (status.equalsIgnoreCase("true")) {
                            data1 = jsonObject.optString("data");

                            // data and then payments are each read back with optString and parsed
                            // again, so the object used is data.payments. A missing key yields an
                            // empty string, which makes the JSONObject constructor throw into the
                            // outer catch.
                            JSONObject object2 = new JSONObject(data1);
                            String pay = object2.optString("payments");
                            JSONObject object = new JSONObject(pay);
                            String action_expiry_date = object.optString("action_expiry_date");
                            String action_payment_status = object.optString("action_payment_status");
                            String rto_expiry_date = object.optString("rto_expiry_date");
                            String rto_paid_status = object.optString("rto_paid_status");
                            String insurance_expiry_date = object.optString("insurance_expiry_date");
                            String insurance_paid_status = object.optString("insurance_paid_status");
                            // When the server omits them, the lifetime fields default to status 0
                            // and an empty date, which skips the lifetime reminder.
                            String lifetime_status = "0";
                            String lifetime_expiry_date = "";

                            if(object.has("lifetime_status")){
                                lifetime_status = object.optString("lifetime_status");
                            }
                            if(object.has("lifetime_expiry_date")){
                                lifetime_expiry_date = object.optString("lifetime_expiry_date");
                            }
                            object.optString("emd");

                            // Effectively final copies, needed so the Runnable below can capture
                            // them.
                            String finalLifetime_status = lifetime_status;
                            String finalLifetime_expiry_date = lifetime_expiry_date;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each status is stored as sent. Its date is stored only when
                                    // the status is exactly 1, and any other value, including an
                                    // empty one, clears the date. Only lifetime and auction are
                                    // saved; the RTO and insurance values are used just for the
                                    // reminders.
                                    PrefManager.setString(NavigationActivity.this,"USER_PAID_LIFETIME_STATUS", finalLifetime_status);
                                    if(finalLifetime_status.equals("1")){
                                        PrefManager.setString(NavigationActivity.this,"USER_PAYMENT_LIFETIME_DATE", finalLifetime_expiry_date);
                                    }else{
                                        PrefManager.setString(NavigationActivity.this,"USER_PAYMENT_LIFETIME_DATE", "");
                                    }
                                    PrefManager.setString(NavigationActivity.this,"USER_PAID_STATUS",action_payment_status);
                                    if(action_payment_status.equals("1")) {
                                        PrefManager.setString(NavigationActivity.this, "USER_PAYMENT_DATE", action_expiry_date);
                                    } else {
                                        PrefManager.setString(NavigationActivity.this, "USER_PAYMENT_DATE", "");
                                    }

                                    // Each paid plan shows a renewal reminder when it ends within 7 days
                                    if(finalLifetime_status.equals("1")) {
                                        PrefManager.setString(NavigationActivity.this, "USER_PAYMENT_LIFETIME_DATE", finalLifetime_expiry_date);
                                        // Today is formatted as dd-MM-yyyy and parsed back, which
                                        // drops the time of day. Both dates are then midnights in
                                        // the default time zone, and diff is a whole number of
                                        // days apart from daylight-saving shifts. The expiry
                                        // string must follow the same day-month-year pattern to
                                        // parse.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                                        Date date = new Date();
                                        simpleDateFormat.format(date);
                                        String date1 = simpleDateFormat.format(date);
                                        Date firstDate = null;
                                        long diff = 0;
                                        try {
                                            firstDate = simpleDateFormat.parse(date1);
                                            Date secondDate = simpleDateFormat.parse(finalLifetime_expiry_date);

                                            if (secondDate != null && firstDate != null) {
                                                diff = secondDate.getTime() - firstDate.getTime();
                                            }

                                        } catch (ParseException parseException) {
                                            parseException.printStackTrace();
                                        }
                                        // convert truncates toward zero. An expiry three days
                                        // after today gives a diff of 259,200,000 ms and days = 3,
                                        // so the reminder shows; ten days gives 10 and nothing
                                        // shows. A 23-hour day from a clock change turns two days
                                        // into 47 hours, which gives days = 1.
                                        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                                        // A past expiry gives a negative diff, which also passes
                                        // this test. So does the zero diff left by an unparsable
                                        // date. In both cases the reminder appears on every resume
                                        // until the server stops reporting the plan as paid. As
                                        // with the update popup, a screen already finishing (the
                                        // user left before the answer) shows none.
                                        if (days <= 7 && !isFinishing()) {
                                            View view = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.bid_popup, null);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                                            // With setCancelable(false), only the close icon,
                                            // Cancel and Ok dismiss this reminder. The RTO and
                                            // insurance reminders below do not make this call, so
                                            // back closes them as well.
                                            builder.setView(view).setCancelable(false);

                                            ImageView ivcancel = view.findViewById(R.id.ivcancel);
                                            ivcancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            // Puts bid_popup into reminder mode: the message text
                                            // is shown, the radio group and search row are hidden,
                                            // an extra Cancel button appears, and the heading
                                            // reads Note.
                                            RelativeLayout rlsearch = view.findViewById(R.id.rlsearch);

                                            TextView tv = view.findViewById(R.id.tv2);
                                            TextView tv1 = view.findViewById(R.id.tv);
                                            RadioGroup rg_auction = (RadioGroup) view.findViewById(R.id.rg_auction);
                                            tv.setVisibility(View.VISIBLE);
                                            rg_auction.setVisibility(View.GONE);
                                            tv1.setText("Note");
                                            tv.setText("Your lifetime membership is expired on " + finalLifetime_expiry_date + ", Please pay your renewal amount.");

                                            EditText etmb = (EditText) view.findViewById(R.id.etamt);
                                            Button cancel = view.findViewById(R.id.cancel);
                                            rlsearch.setVisibility(View.GONE);
                                            cancel.setVisibility(View.VISIBLE);
                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            Button btfind = view.findViewById(R.id.btfind);
                                            btfind.setText("Ok");
                                            // Opens the payment screen with payment_type lifeTime.
                                            // Like Cancel and the close icon, it then dismisses
                                            // whatever popup the shared field holds.
                                            btfind.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent i = new Intent(NavigationActivity.this, PaykunActivity.class);
                                                    i.putExtra("page", "auction-item-description");
                                                    i.putExtra("payment_type", "lifeTime");
                                                    i.putExtra("agent_name", "");
                                                    i.putExtra("hasAuction", "");
                                                    i.putExtra("lifeTime", "");

                                                    startActivity(i);

                                                    alertDialog.dismiss();
                                                }
                                            });

                                            alertDialog = builder.create();
                                            alertDialog.show();
                                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                        }
                                    } else if (action_payment_status.equals("1")) {
                                        // Reached only when the lifetime status is not 1. Uses the
                                        // same date arithmetic, seven-day test and non-cancelable
                                        // popup as the lifetime reminder, with different message
                                        // text and payment type.
                                        PrefManager.setString(NavigationActivity.this, "USER_PAYMENT_DATE", action_expiry_date);
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                                        Date date = new Date();
                                        simpleDateFormat.format(date);
                                        String date1 = simpleDateFormat.format(date);
                                        Date firstDate = null;
                                        long diff = 0;
                                        try {
                                            firstDate = simpleDateFormat.parse(date1);
                                            Date secondDate = simpleDateFormat.parse(action_expiry_date);

                                            if (secondDate != null && firstDate != null) {
                                                diff = secondDate.getTime() - firstDate.getTime();
                                            }

                                        } catch (ParseException parseException) {
                                            parseException.printStackTrace();
                                        }
                                        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                                        if (days <= 7 && !isFinishing()) {
                                            View view = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.bid_popup, null);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                                            builder.setView(view).setCancelable(false);

                                            ImageView ivcancel = view.findViewById(R.id.ivcancel);
                                            ivcancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            RelativeLayout rlsearch = view.findViewById(R.id.rlsearch);

                                            TextView tv = view.findViewById(R.id.tv2);
                                            TextView tv1 = view.findViewById(R.id.tv);
                                            RadioGroup rg_auction = (RadioGroup) view.findViewById(R.id.rg_auction);
                                            tv.setVisibility(View.VISIBLE);
                                            rg_auction.setVisibility(View.GONE);
                                            tv1.setText("Note");
                                            tv.setText("Your membership is expired on " + action_expiry_date + ", Please pay your renewal amount.");

                                            EditText etmb = (EditText) view.findViewById(R.id.etamt);
                                            Button cancel = view.findViewById(R.id.cancel);
                                            rlsearch.setVisibility(View.GONE);
                                            cancel.setVisibility(View.VISIBLE);
                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            Button btfind = view.findViewById(R.id.btfind);
                                            btfind.setText("Ok");
                                            btfind.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Sends payment_type auction with empty agent_name
                                                    // and hasAuction extras; unlike the lifetime
                                                    // reminder, no lifeTime extra is included.
                                                    Intent i = new Intent(NavigationActivity.this, PaykunActivity.class);
                                                    i.putExtra("page", "auction-item-description");
                                                    i.putExtra("payment_type", "auction");
                                                    i.putExtra("agent_name", "");
                                                    i.putExtra("hasAuction", "");
                                                    startActivity(i);

                                                    alertDialog.dismiss();
                                                }
                                            });

                                            alertDialog = builder.create();
                                            alertDialog.show();
                                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                        }
                                    }else if (rto_paid_status.equals("1")){
                                        // Reached only when neither the lifetime nor the auction
                                        // status is 1. The RTO expiry date is not saved to
                                        // preferences and must also be in dd-MM-yyyy form.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                                        Date date = new Date();
                                        simpleDateFormat.format(date);
                                        String date1 = simpleDateFormat.format(date);
                                        Date firstDate = null;
                                        long diff = 0;
                                        try {
                                            firstDate = simpleDateFormat.parse(date1);
                                            Date secondDate = simpleDateFormat.parse(rto_expiry_date);

                                            if (secondDate != null && firstDate != null) {
                                                diff = secondDate.getTime() - firstDate.getTime();
                                            }

                                        } catch (ParseException parseException) {
                                            parseException.printStackTrace();
                                        }
                                        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                                        if (days <= 7 && !isFinishing()) {
                                            View view = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.bid_popup, null);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                                            // No setCancelable call is made, so back or an outside
                                            // tap also closes this reminder.
                                            builder.setView(view);

                                            ImageView ivcancel = view.findViewById(R.id.ivcancel);
                                            ivcancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            RelativeLayout rlsearch = view.findViewById(R.id.rlsearch);

                                            TextView tv = view.findViewById(R.id.tv2);
                                            TextView tv1 = view.findViewById(R.id.tv);
                                            RadioGroup rg_auction = (RadioGroup) view.findViewById(R.id.rg_auction);
                                            tv.setVisibility(View.VISIBLE);
                                            rg_auction.setVisibility(View.GONE);
                                            tv1.setText("Note");
                                            tv.setText("Your RTO is expired on " + rto_expiry_date + " please pay your renewal amount.");

                                            EditText etmb = (EditText) view.findViewById(R.id.etamt);
                                            Button cancel = view.findViewById(R.id.cancel);
                                            rlsearch.setVisibility(View.GONE);
                                            cancel.setVisibility(View.VISIBLE);
                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            Button btfind = view.findViewById(R.id.btfind);
                                            btfind.setText("Ok");
                                            btfind.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Sends payment_type rto with only page and
                                                    // agent_name besides, and no hasAuction or lifeTime
                                                    // extras.
                                                    Intent i = new Intent(NavigationActivity.this, PaykunActivity.class);
                                                    i.putExtra("page", "auction-item-description");
                                                    i.putExtra("payment_type", "rto");
                                                    i.putExtra("agent_name", "");
                                                    startActivity(i);

                                                    alertDialog.dismiss();
                                                }
                                            });

                                            alertDialog = builder.create();
                                            alertDialog.show();
                                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                        }
                                    }else if (insurance_paid_status.equals("1")){
                                        // Last in the chain, reached only when the lifetime,
                                        // auction and RTO statuses are all not 1. The message
                                        // names this plan IAR.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                                        Date date = new Date();
                                        simpleDateFormat.format(date);
                                        String date1 = simpleDateFormat.format(date);
                                        Date firstDate = null;
                                        long diff = 0;
                                        try {
                                            firstDate = simpleDateFormat.parse(date1);
                                            Date secondDate = simpleDateFormat.parse(insurance_expiry_date);

                                            if (secondDate != null && firstDate != null) {
                                                diff = secondDate.getTime() - firstDate.getTime();
                                            }

                                        } catch (ParseException parseException) {
                                            parseException.printStackTrace();
                                        }
                                        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                                        if (days <= 7 && !isFinishing()) {
                                            View view = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.bid_popup, null);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                                            builder.setView(view);

                                            ImageView ivcancel = view.findViewById(R.id.ivcancel);
                                            ivcancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            RelativeLayout rlsearch = view.findViewById(R.id.rlsearch);

                                            TextView tv = view.findViewById(R.id.tv2);
                                            TextView tv1 = view.findViewById(R.id.tv);
                                            RadioGroup rg_auction = (RadioGroup) view.findViewById(R.id.rg_auction);
                                            tv.setVisibility(View.VISIBLE);
                                            rg_auction.setVisibility(View.GONE);
                                            tv1.setText("Note");
                                            tv.setText("Your IAR is expired on " + insurance_expiry_date + " please pay your renewal amount.");

                                            EditText etmb = (EditText) view.findViewById(R.id.etamt);
                                            Button cancel = view.findViewById(R.id.cancel);
                                            rlsearch.setVisibility(View.GONE);
                                            cancel.setVisibility(View.VISIBLE);
                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            Button btfind = view.findViewById(R.id.btfind);
                                            btfind.setText("Ok");
                                            btfind.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Sends payment_type insurance with the same other
                                                    // extras as the RTO reminder.
                                                    Intent i = new Intent(NavigationActivity.this, PaykunActivity.class);
                                                    i.putExtra("page", "auction-item-description");
                                                    i.putExtra("payment_type", "insurance");
                                                    i.putExtra("agent_name", "");
                                                    startActivity(i);

                                                    alertDialog.dismiss();
                                                }
                                            });

                                            alertDialog = builder.create();
                                            alertDialog.show();
                                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        }
                                    }
                                }
                            });
                        } else if (code.equalsIgnoreCase("422")||code.equalsIgnoreCase("403")){
                            // The code is compared as the string optString returned, so numeric
                            // codes 422 and 403 both match. ProjectUtils.Authorization receives
                            // the server message.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProjectUtils projectUtils = new ProjectUtils();
                                    projectUtils.Authorization(NavigationActivity.this, message);


                                }
                            });
                        } else {
                            // Any other non-true status only toasts the server message and stores
                            // nothing.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NavigationActivity.this, "" +message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }catch (Exception e) {
                    // Catches any parse or runtime error in the response path, logs it under the
                    // MYT tag and dismisses the progress dialog again. Preferences are not written
                    // if the error came before the Runnable was posted.
                    Log.d("MYT","e "+e.getLocalizedMessage());
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Gives CheckIsUpdateReady the store page URL for this package, with an hl=en parameter. When
     * the callback returns a result, it is compared with the installed versionName. A mismatch
     * shows the same non-cancelable update popup that getUpdate uses.
     */
    private void _getUpdate() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String finalVersion = pInfo.versionName;
        new CheckIsUpdateReady("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en", new UrlResponce() {
            @Override
            public void onReceived(String result) {

                try {
                    System.out.println("nsamsanmsansma=" +finalVersion + "<>" + result);
                    // This is an inequality test, ignoring case, not an ordering. With versionName
                    // 1.2, a result of 1.3 or 1.1 shows the popup, and only 1.2 shows nothing.
                    if (!result.equalsIgnoreCase(finalVersion)) {
                        // As in getUpdate, no popup is built once the screen is closing.
                        if (!isFinishing()) {
                            View view = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.app_update_popup, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                            builder.setView(view);
                            builder.setCancelable(false);
                            Button button = view.findViewById(R.id.btok);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    NavigationActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = builder.create();
                            alertDialog.show();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).execute();
    }

}
