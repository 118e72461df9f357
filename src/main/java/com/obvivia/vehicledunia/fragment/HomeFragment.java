/*
 * Builds the home screen: a banner pager, a loan-banner pager, a video card with a tagline, and
 * two horizontal rows, one of live auctions and one of vehicle-bazaar listings, plus buttons that
 * open loan, insurance, sign-up and external auction screens. onCreateView finds the views, hands
 * empty lists to the two pager adapters and starts two timers that move the pagers every four
 * seconds. If a connection check passes, it then sends four asynchronous OkHttp requests. Each
 * callback runs on an OkHttp worker thread and parses a JSON envelope of status, code, message and
 * data. It passes results to the main thread through getActivity().runOnUiThread, and only after
 * checking that the fragment is still attached. The pager lists are shared with their adapters, so
 * callbacks fill them in place, and onDestroyView stops both timers.
 */
package com.obvivia.vehicledunia.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.ApplyLoanActivity;
import com.obvivia.vehicledunia.activity.InsurancePageActivity;
import com.obvivia.vehicledunia.activity.LoanActivity;
import com.obvivia.vehicledunia.adapter.HomeLatestAuctionAdapter;
import com.obvivia.vehicledunia.adapter.HomeVehicleBazaarAdapter;
import com.obvivia.vehicledunia.adapter.LoanSliderAdapter;
import com.obvivia.vehicledunia.adapter.SliderAdapter;
import com.obvivia.vehicledunia.beans.AuctionBean;
import com.obvivia.vehicledunia.beans.HomeBanner;
import com.obvivia.vehicledunia.beans.HomeLoanBanner;
import com.obvivia.vehicledunia.beans.UserInfo;
import com.obvivia.vehicledunia.beans.VehcileBazzerBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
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

public class HomeFragment extends Fragment {

    /**
     * onCreateView creates this list and passes the same instance to SliderAdapter, and getBanners
     * later appends to that instance. Assigning a new list here would leave the adapter showing
     * the old one. SliderTimer reads its size to decide when to wrap back to the first page.
     */
    private ArrayList<HomeBanner> sliderList;
    /**
     * Shared in the same way with loanSliderAdapter: getYoutubeAndTagline appends to it, and
     * LoanSliderTimer reads its size to cycle vpLoan.
     */
    private ArrayList<HomeLoanBanner> loanSliderList;
    RecyclerView rv_auction;
    RecyclerView rv_vehicle_bazzer;
    TextView tv_latest_auction;
    SliderAdapter adapter;
    LoanSliderAdapter loanSliderAdapter;
    /**
     * Read by the play-button listener at tap time. It stays "" until getYoutubeAndTagline gets a
     * link containing ".be/" and extracts an id from it.
     */
    String youtubeVideoId = "";
    NestedScrollView svMain;
    ViewPager viewPager, vpLoan;
    TabLayout bannerIndicator, loanIndicator;
    ImageView ivhome, ivauction, ivbrowes, ivnotication, ivmore;
    TextView tvhome, tvauction, tvbrowes, tvnotication, tvmore, tvvehiclebazaarlisting, tvvehicle_bazzer_listing_view_all;

    /**
     * The bottom-navigation icons and labels belong to the host screen. The view-all listeners
     * dereference them, so those clicks only work on an instance built with this constructor.
     */
    public HomeFragment(ImageView ivhome, ImageView ivauction, ImageView ivbrowes, ImageView ivnotication, ImageView ivmore, TextView tvhome,
                        TextView tvauction, TextView tvbrowes, TextView tvnotication, TextView tvmore) {
        this.ivhome = ivhome;
        this.ivauction = ivauction;
        this.ivbrowes = ivbrowes;
        this.ivnotication = ivnotication;
        this.ivmore = ivmore;
        this.tvhome = tvhome;
        this.tvauction = tvauction;
        this.tvbrowes = tvbrowes;
        this.tvnotication = tvnotication;
        this.tvmore = tvmore;
    }

    public HomeFragment() {
    }

    /**
     * auctions() appends one AuctionBean per live auction, and HomeLatestAuctionAdapter is then
     * given this list itself.
     */
    List<AuctionBean> beanList = new ArrayList<>();
    /**
     * bazar_list() appends one bean per listing, and HomeVehicleBazaarAdapter is then given this
     * list itself.
     */
    List<VehcileBazzerBean> bazaarList = new ArrayList<>();
    String finalYoutubeLink = "";
    ImageView ivYoutube, ivYoutubePlayButton, ivDsaBanner;
    TextView tvTagline, tvYoutubeTitle, tvLoanTitle;
    ConstraintLayout clYoutube;
    Button btnJoinDsa;
    Button btclickhere_insurance;
    Button btclickhere;
    /** The two slider timers of the current view; onDestroyView cancels them. */
    Timer timer, loanTimer;

    // Opens the video in the YouTube app, falling back to the browser.
    public static void watchYoutubeVideo(Context context, String id) {
        // The "vnd.youtube:" scheme is meant for an installed YouTube app. If no activity handles
        // it, startActivity throws ActivityNotFoundException, and the catch then starts the web
        // watch URL for the same id.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, but onCreateView still runs for each new
        // view. It rebuilds both slider lists, starts new timers (the old view's stop in
        // onDestroyView) and issues all four requests again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ivYoutube = view.findViewById(R.id.iv_youtube);
        tvTagline = view.findViewById(R.id.tv_tagline);
        tvYoutubeTitle = view.findViewById(R.id.tv_youtube_title);
        ivYoutubePlayButton = view.findViewById(R.id.iv_youtube_play_button);
        clYoutube = view.findViewById(R.id.cl_youtube);
        viewPager = view.findViewById(R.id.vpHomeSlider);
        vpLoan = view.findViewById(R.id.vp_apply_loan);
        bannerIndicator = view.findViewById(R.id.banner_indicator);
        loanIndicator = view.findViewById(R.id.loan_indicator);
        tvLoanTitle = view.findViewById(R.id.tv_loan_title);
        ivDsaBanner = view.findViewById(R.id.iv_dsa_banner);
        svMain = view.findViewById(R.id.sv_main);
        btnJoinDsa = view.findViewById(R.id.btn_join_dsa);
        Button ivJoinPropertyAuction = view.findViewById(R.id.iv_join_property_auction);
        // Sends a fixed web address to whichever installed app handles ACTION_VIEW for it.
        ivJoinPropertyAuction.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://property.auction-portal.example/"));
            startActivity(intent);
        });
        // The list starts empty and goes to the adapter before any request is sent.
        // setupWithViewPager(viewPager, true) tells the TabLayout to watch the adapter, so an
        // indicator dot appears for each banner that getBanners adds.
        sliderList = new ArrayList<>();
        adapter = new SliderAdapter(requireContext(), sliderList);
        viewPager.setAdapter(adapter);
        bannerIndicator.setupWithViewPager(viewPager, true);
        // Auto-advance the banner slider every 4 seconds
        timer = new Timer();
        timer.scheduleAtFixedRate(new SliderTimer(), 4000, 4000);
        // A second, independent list–adapter–indicator set for the loan pager, filled by
        // getYoutubeAndTagline from the loan_banners array.
        loanSliderList = new ArrayList<>();
        loanSliderAdapter = new LoanSliderAdapter(requireContext(), loanSliderList);
        vpLoan.setAdapter(loanSliderAdapter);
        loanIndicator.setupWithViewPager(vpLoan, true);
        // java.util.Timer runs its tasks on its own background thread. For this reason the
        // TimerTask classes below post page changes to the UI thread instead of touching vpLoan
        // directly. The first tick comes 4000 ms after scheduling, and later ticks come every 4000
        // ms.
        loanTimer = new Timer();
        loanTimer.scheduleAtFixedRate(new LoanSliderTimer(), 4000, 4000);
        btclickhere_insurance = view.findViewById(R.id.btclickhere_insurance);
        btclickhere = view.findViewById(R.id.btclickhere);
        tv_latest_auction = view.findViewById(R.id.tv_latest_auction);
        tvvehiclebazaarlisting = view.findViewById(R.id.tvvehiclebazaarlisting);
        tvvehicle_bazzer_listing_view_all = view.findViewById(R.id.tvvehicle_bazzer_listing_view_all);
        rv_vehicle_bazzer = view.findViewById(R.id.rv_vehicle_bazzar);
        // Both rows use horizontal LinearLayoutManagers with default item animations. They sit
        // inside the NestedScrollView svMain, so nested scrolling is enabled for both.
        rv_vehicle_bazzer.setNestedScrollingEnabled(true);
        rv_auction = view.findViewById(R.id.rv_auction);
        rv_auction.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_vehicle_bazzer.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_auction.setItemAnimator(new DefaultItemAnimator());
        rv_vehicle_bazzer.setItemAnimator(new DefaultItemAnimator());
        rv_auction.setNestedScrollingEnabled(true);
        // Opens ApplyLoanActivity with an extra whose key and value are both "joinDSA". The same
        // activity class can be started elsewhere without this extra.
        btnJoinDsa.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ApplyLoanActivity.class);
            intent.putExtra("joinDSA", "joinDSA");
            startActivity(intent);
        });
        // A TextView set to marquee ellipsizing scrolls only while it is selected. Selecting it
        // here lets a long tagline scroll once getYoutubeAndTagline sets the text.
        tvTagline.setSelected(true);
        ivYoutubePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // youtubeVideoId is read when the button is tapped, not when the listener is
                // built. This is how the listener gets the id that the response sets later.
                watchYoutubeVideo(requireContext(), youtubeVideoId);
            }
        });
        // All four requests are started together and finish in any order; each one fills only its
        // own section. Without a connection none is sent and the sections stay empty. The timers
        // still tick, but do nothing because each list's size is at most 1.
        if (InternetConnection.checkConnection(getActivity())) {
            getBanners();
            getYoutubeAndTagline();
            auctions();
            bazar_list("");
        } else {
            new ProjectUtils().no_internet(getActivity());
        }
        tv_latest_auction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the bottom-bar highlight from home to auction, using dark text and the
                // "#0754a0" accent. It then replaces the content of the activity's R.id.ll_home
                // container with NewAuctionFragment, which removes this fragment from that
                // container.
                ivhome.setImageResource(R.drawable.home);
                ivauction.setImageResource(R.drawable.auction_active);
                tvhome.setTextColor(Color.parseColor("#000000"));
                tvauction.setTextColor(Color.parseColor("#0754a0"));
                Fragment newAuctionFragment = new NewAuctionFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_home, newAuctionFragment);
                transaction.commit();
            }
        });
        tvvehicle_bazzer_listing_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the auction link, this resets all five bottom-bar icons and labels. Only
                // the bazaar item gets the active drawable and the "#0754a0" colour, and then
                // VehicleBazaarFragment replaces the ll_home container.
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
                Fragment vcfragment = new VehicleBazaarFragment();
                FragmentTransaction transactions = getActivity().getSupportFragmentManager().beginTransaction();
                transactions.replace(R.id.ll_home, vcfragment);
                transactions.commit();
            }
        });
        btclickhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored LOGIN_TYPE of "skip", compared without regard to case, sends the user
                // to ProjectUtils.login_first instead of LoanActivity. The insurance button below
                // applies the same check.
                if (PrefManager.getString(getActivity(), "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                    new ProjectUtils().login_first(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), LoanActivity.class);
                    startActivity(intent);
                }

            }
        });
        btclickhere_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefManager.getString(getActivity(), "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                    new ProjectUtils().login_first(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), InsurancePageActivity.class);
                    startActivity(intent);
                }

            }
        });
        return view;
    }

    public String getVideoIdFromYoutubeUrl(String url) {
        // Returns null when the pattern does not match, so callers may build URLs containing
        // "null".
        String videoId = null;
        String regex = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        // find() rather than matches() allows text before or after the link. Only the first match
        // is used.
        if (matcher.find()) {
            videoId = matcher.group(1);
        }
        return videoId;
    }

    private void getYoutubeAndTagline() {
        // Each of the four request methods shows its own ProgressBuilder, so up to four can be
        // open at once. Each callback dismisses only its own.
        ProgressBuilder progressDialog = new ProgressBuilder(getActivity());
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // Multipart form with one field, user_id, taken from the USER_ID preference.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", PrefManager.getString(getActivity(), "USER_ID"))
                .build();
        Request request = new Request.Builder().url(getActivity().getString(R.string.api_local_url) + "getHomeAsset").method("POST", body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // After a network or I/O failure the only effect is to close the dialog and print
                // the message. The video card, DSA banner and loan pager stay as they were.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    progressDialog.dismiss();
                    // The body can be read only once, so it is kept as a trimmed string. A body
                    // that is not a JSON object makes the constructor below throw JSONException,
                    // which the outer catch logs, and the finally still closes the dialog.
                    String responseBody = response.body().string().trim();
                    System.out.println("buildingList_result=" + responseBody);
                    JSONObject jsn_data = new JSONObject(responseBody);
                    final String status = jsn_data.optString("status");
                    final String message = jsn_data.optString("message");
                    String code = jsn_data.optString("code");
                    // Envelope rule shared by all four callbacks: status "true" (any case) means
                    // success. Otherwise, code "422" or "403" goes to ProjectUtils.Authorization
                    // with the server message, and any other case shows the message in a toast.
                    // optString gives "" for a missing key, so a missing status counts as failure.
                    if (status.equalsIgnoreCase("true")) {
                        // data is a nested object. optString returns its JSON text, which is
                        // parsed again here; a non-object data throws and skips the rest.
                        String data = jsn_data.optString("data");
                        final JSONObject jsonObject = new JSONObject(data);
                        final String youtubeUrl = jsonObject.optString("youtube_url");
                        final String tagLine = jsonObject.optString("tag_line");
                        final String dsaBanner = jsonObject.optString("dsa_banner");
                        final String loanBanners = jsonObject.optString("loan_banners");
                        final String dsaUsers = jsonObject.optString("dsa_users");
                        // The fragment can be detached while the request is in flight, and
                        // getActivity() then returns null. Returning here drops the result instead
                        // of using a missing activity.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(() -> {
                            finalYoutubeLink = youtubeUrl;
                            if (getActivity() != null) {
                                // getActivity() is checked again because this lambda runs later,
                                // after being posted to the main thread.
                                Glide.with(getActivity()).load(dsaBanner).into(ivDsaBanner);
                            }
                            try {
                                // Each banner is read with getString, which throws on a missing
                                // key. One bad entry therefore sends control to the catch at the
                                // end and drops every loan banner. The video-card code after that
                                // catch still runs.
                                JSONArray jsnArray = new JSONArray(loanBanners);
                                if (jsnArray.length() != 0) {
                                    final ArrayList<HomeLoanBanner> finalLoanBannerList = new ArrayList<>();
                                    for (int i = 0; i < jsnArray.length(); i++) {
                                        JSONObject jsn_obj1 = jsnArray.getJSONObject(i);
                                        String bannerType = jsn_obj1.getString("banner_type");
                                        String bannerImage = jsn_obj1.getString("banner_image");
                                        String id = jsn_obj1.getString("id");
                                        String isUserApplied = jsn_obj1.getString("is_user_applied");
                                        String userInfo = jsn_obj1.getString("user_info");
                                        // Starts with nine blank fields. They are overwritten only
                                        // when user_info is not JSON null; org.json turns a JSON
                                        // null into the text "null" for getString.
                                        UserInfo userInfoBean = new UserInfo("",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "");
                                        if (!userInfo.equalsIgnoreCase("null")) {
                                            JSONObject jsnUserInfo = new JSONObject(userInfo);
                                            userInfoBean.setId(jsnUserInfo.getString("id"));
                                            userInfoBean.setUserId(jsnUserInfo.getString("user_id"));
                                            userInfoBean.setName(jsnUserInfo.getString("name"));
                                            userInfoBean.setPhoneNumber(jsnUserInfo.getString("phone_number"));
                                            userInfoBean.setEmail(jsnUserInfo.getString("email"));
                                            userInfoBean.setCity(jsnUserInfo.getString("city"));
                                            userInfoBean.setState(jsnUserInfo.getString("state"));
                                            userInfoBean.setLoanType(jsnUserInfo.getString("loan_type"));
                                            userInfoBean.setLoanAmount(jsnUserInfo.getString("loan_amount"));
                                        }
                                        // When user_info is "null" the banner keeps the null
                                        // user-info passed here, and only the id, image, type and
                                        // applied flag are set.
                                        HomeLoanBanner loanBanner = new HomeLoanBanner("",
                                                "",
                                                "",
                                                "",
                                                null);
                                        loanBanner.setId(id);
                                        loanBanner.setBannerImage(bannerImage);
                                        loanBanner.setBannerType(bannerType);
                                        if (!userInfo.equalsIgnoreCase("null")) {
                                            loanBanner.setUserInfo(userInfoBean);
                                        }
                                        loanBanner.setUserApplied(isUserApplied);
                                        finalLoanBannerList.add(loanBanner);
                                    }
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // This code already runs on the main thread.
                                    // Activity.runOnUiThread then runs the Runnable at once
                                    // instead of queueing it, so the list update happens before
                                    // the video code below.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // loanSliderList is the instance held by
                                            // loanSliderAdapter, so appending to it and notifying
                                            // updates the pager.
                                            loanSliderList.addAll(finalLoanBannerList);
                                            loanSliderAdapter.notifyDataSetChanged();
                                            // The pager and its title become visible only when at
                                            // least one loan banner arrived. An empty array skips
                                            // this block, so they stay in whatever state the
                                            // layout gives them.
                                            vpLoan.setVisibility(View.VISIBLE);
                                            tvLoanTitle.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (youtubeUrl.contains(".be/")) {
                                Uri thumbnailUri = Uri.parse("https://img.youtube.com/vi/" + getVideoIdFromYoutubeUrl(youtubeUrl) + "/0.jpg");
                                String highQualityImage = "https://i.ytimg.com/vi/" + getVideoIdFromYoutubeUrl(youtubeUrl) + "/maxresdefault.jpg";

                                Log.d("highQualityImage", "highQualityImage " + highQualityImage);
                                // The same pure extraction runs three times on the same URL, so
                                // all three calls give the same id.
                                youtubeVideoId = getVideoIdFromYoutubeUrl(youtubeUrl);
                                // Glide shows home_dummy_image until the thumbnail loads.
                                // requireContext() throws if the fragment has detached since the
                                // attach check above.
                                Glide.with(requireContext()).load(highQualityImage).placeholder(R.drawable.home_dummy_image).into(ivYoutube);
                                tvTagline.setText(tagLine);
                                clYoutube.setVisibility(View.VISIBLE);
                                tvTagline.setVisibility(View.VISIBLE);
                                tvYoutubeTitle.setVisibility(View.VISIBLE);
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(getActivity(), message);
                            }
                        });
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Concatenating with "" turns the message into a String. A missing
                                // message gives an empty toast.
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // finally runs on every exit from the try, including the early returns on
                    // detach and any caught exception, so the dialog is always dismissed.
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void getBanners() {
        ProgressBuilder progressDialog = new ProgressBuilder(getActivity());
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // A plain GET with no body and no auth header, unlike the auction and bazaar requests.
        Request request = new Request.Builder().url(getActivity().getString(R.string.api_local_url) + "getBanners").method("GET", null).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    progressDialog.dismiss();
                    String responseBody = response.body().string().trim();
                    System.out.println("buildingList_result=" + responseBody);
                    JSONObject jsn_data = new JSONObject(responseBody);
                    final String status = jsn_data.optString("status");
                    final String message = jsn_data.optString("message");
                    String code = jsn_data.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsn_data.optString("data");
                        try {
                            JSONArray jsnArray = new JSONArray(data);
                            // An empty array hides the banner pager, and the indicator then has no
                            // pages. The return still passes through the outer finally, which
                            // closes the dialog.
                            if (jsnArray.length() == 0) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> viewPager.setVisibility(View.GONE));
                                }
                                return;
                            }
                            final ArrayList<HomeBanner> sliderFinalList = new ArrayList<>();
                            for (int i = 0; i < jsnArray.length(); i++) {
                                JSONObject jsn_obj1 = jsnArray.getJSONObject(i);
                                // getString throws when a key is missing. The inner catch then
                                // logs it and adds none of the banners, because the list is handed
                                // over only after the loop.
                                String id = jsn_obj1.getString("id");
                                String image = jsn_obj1.getString("image");
                                String redirectUrl = jsn_obj1.getString("redirect_url");
                                String createdAt = jsn_obj1.getString("created_at");
                                String updatedAt = jsn_obj1.getString("updated_at");

                                HomeBanner homeBanner = new HomeBanner();
                                homeBanner.setId(id);
                                homeBanner.setRedirectUrl(redirectUrl);
                                homeBanner.setImage(image);
                                homeBanner.setUpdatedAt(updatedAt);
                                homeBanner.setCreatedAt(createdAt);
                                // Banners with an empty image string are left out. For example,
                                // three entries where one image is "" produce a two-page pager,
                                // and SliderTimer then cycles between the two.
                                if (!image.isEmpty()) {
                                    sliderFinalList.add(homeBanner);
                                }
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Appends to the list the adapter holds, so repeated
                                    // successful responses on the same view add pages rather than
                                    // replace them. notifyDataSetChanged also updates the
                                    // indicator dots.
                                    sliderList.addAll(sliderFinalList);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(getActivity(), message);
                            }
                        });
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void auctions() {
        ProgressBuilder progressDialog = new ProgressBuilder(getActivity());
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // Asks for up to six auctions in "home" sort order with an empty search, for the user in
        // the USER_ID preference.
        RequestBody body1 = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("limit", "6").addFormDataPart("sort", "home").addFormDataPart("search", "")
                .addFormDataPart("login_id", PrefManager.getString(getActivity(), "USER_ID"))
                .build();
        // Sends the USER_TOKEN preference as a bearer token in the X-Authorization header and asks
        // for a JSON response.
        Request request1 = new Request.Builder().url(getActivity().getString(R.string.api_local_url) + "auctions").method("POST", body1).addHeader("Accept", "application/json").addHeader("X-Authorization", "Bearer " + PrefManager.getString(getActivity(), "USER_TOKEN"))
                .build();
        client.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    progressDialog.dismiss();
                    String responseBody = response.body().string().trim();
                    System.out.println("buildingList_result=" + responseBody);
                    JSONObject jsn_data = new JSONObject(responseBody);
                    final String status = jsn_data.optString("status");
                    final String message = jsn_data.optString("message");
                    String code = jsn_data.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsn_data.optString("data");
                        final JSONObject jsnObject = new JSONObject(data);
                        final String liveAuctions = jsnObject.optString("live_auctions");
                        String upcomingAuctions = jsnObject.optString("upcoming_auctions");
                        try {
                            // Only live_auctions feeds the row. An empty array returns before any
                            // adapter is set, so rv_auction stays blank; the dialog was already
                            // dismissed at the top of onResponse.
                            JSONArray jsnArray = new JSONArray(liveAuctions);
                            if (jsnArray.length() == 0) {
                                return;
                            }
                            for (int i = 0; i < jsnArray.length(); i++) {
                                JSONObject jsn_obj1 = jsnArray.getJSONObject(i);
                                // Every field uses getString, so one auction missing a key stops
                                // the loop. Beans added before it stay in beanList, but the
                                // adapter is never set, because the catch skips the runOnUiThread
                                // call below.
                                final String id = jsn_obj1.getString("id");
                                final String auction_key = jsn_obj1.getString("auction_key");
                                final String title = jsn_obj1.getString("title");
                                final String mode = jsn_obj1.getString("mode");
                                final String start_date = jsn_obj1.getString("start_date");
                                final String end_date = jsn_obj1.getString("end_date");
                                final String auctionStatus = jsn_obj1.getString("status");
                                final String state = jsn_obj1.getString("state");
                                final String category = jsn_obj1.getString("category");
                                final String city = jsn_obj1.getString("city");
                                final String venue = jsn_obj1.getString("venue");
                                final String created_at = jsn_obj1.getString("created_at");
                                final String no_of_items = jsn_obj1.getString("no_of_items");
                                final String bid_report_url = jsn_obj1.getString("bid_report_url");
                                final AuctionBean auctionBean = new AuctionBean();
                                auctionBean.setNo_of_items(no_of_items);
                                auctionBean.setId(id);
                                auctionBean.setAuction_key(auction_key);
                                auctionBean.setTitle(title);
                                auctionBean.setMode(mode);
                                auctionBean.setStart_date(start_date);
                                auctionBean.setEnd_date(end_date);
                                auctionBean.setStatus(auctionStatus);
                                auctionBean.setState(state);
                                auctionBean.setCategory(category);
                                auctionBean.setCity(city);
                                auctionBean.setVenue(venue);
                                auctionBean.setCreated_at(created_at);
                                auctionBean.setBid_report_url(bid_report_url);
                                beanList.add(auctionBean);
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A new adapter is built on each successful response, with the
                                    // "upcoming_auction" tag and beanList itself as its data.
                                    final HomeLatestAuctionAdapter adapter1 = new HomeLatestAuctionAdapter(beanList, getActivity(), "upcoming_auction");
                                    rv_auction.setAdapter(adapter1);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(getActivity(), message);
                            }
                        });
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (Exception e) {
                    // This callback has no finally, so the dialog is closed here on error and at
                    // the top of the try otherwise.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
        loanTimer.cancel();
    }

    private void bazar_list(String strSearch) {
        ProgressBuilder progressDialog = new ProgressBuilder(getActivity());
        progressDialog.show();
        // The only request given explicit 60-second connect, read and write timeouts; the other
        // three use OkHttpClient defaults.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("limit", "6")
                .addFormDataPart("sort", "home")
                .addFormDataPart("search", strSearch)
                .addFormDataPart("login_id", PrefManager.getString(getActivity(), "USER_ID"))
                .addFormDataPart("type", "")
                .build();
        // Fragment.getString needs an attached fragment. It is safe to call here because this runs
        // synchronously from onCreateView.
        Request request = new Request.Builder().url(getString(R.string.api_local_url) + "vehical/bazar/list")
                .method("POST", body).addHeader("Accept", "application/json").addHeader("X-Authorization", "Bearer " + PrefManager.getString(getActivity(), "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    progressDialog.dismiss();
                    String responseBody = response.body().string().trim();
                    System.out.println("buildingList_result=" + responseBody);
                    JSONObject jsnObject = new JSONObject(responseBody);
                    final String status = jsnObject.optString("status");
                    final String message = jsnObject.optString("message");
                    String code = jsnObject.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        // Listings sit under data.vehicalbazar. A missing key gives "", and the
                        // JSONArray constructor then throws, which the outer catch logs.
                        final String strData = jsnObject.optString("data");
                        JSONObject jObjectData = new JSONObject(strData);
                        final String strVehiclebazar = jObjectData.optString("vehicalbazar");
                        JSONArray jsnArray = new JSONArray(strVehiclebazar);
                        if (jsnArray.length() == 0) {
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        } else {
                            for (int i = 0; i < jsnArray.length(); i++) {
                                JSONObject jsnObject1 = jsnArray.getJSONObject(i);
                                String id = jsnObject1.optString("id");
                                String login_id = jsnObject1.optString("login_id");
                                String vehical_type = jsnObject1.optString("vehical_type");
                                String brand = jsnObject1.optString("brand");
                                String model = jsnObject1.optString("model");
                                String year = jsnObject1.optString("year");
                                String type = jsnObject1.optString("type");
                                String fuel = jsnObject1.optString("fuel");
                                String km = jsnObject1.optString("km");
                                String no_of_owner = jsnObject1.optString("no_of_owner");
                                String price = jsnObject1.optString("price");
                                String location = jsnObject1.optString("location");
                                String name_of_transfer = jsnObject1.optString("name_of_transfer");
                                String description = jsnObject1.optString("description");
                                String urgent_sell = jsnObject1.optString("urgent_sell");
                                String is_active = jsnObject1.optString("is_active");
                                String created_at = jsnObject1.optString("created_at");
                                String updated_at = jsnObject1.optString("updated_at");
                                String is_wish = jsnObject1.optString("is_wish");
                                // images is parsed as its own array. An empty array stores the
                                // literal "no_image" in the bean instead of a URL, so the adapter
                                // can tell that no picture exists.
                                String images = jsnObject1.optString("images");
                                JSONArray jsnArray1 = new JSONArray(images);
                                VehcileBazzerBean vehcileBazzerBean = new VehcileBazzerBean();
                                // Only the first image is shown on the home screen
                                if (jsnArray1.length() == 0) {
                                    vehcileBazzerBean.setImages("no_image");
                                } else {
                                    for (int j = 0; j < jsnArray1.length(); j++) {
                                        JSONObject jsnObject2 = jsnArray1.getJSONObject(0);
                                        String url = jsnObject2.optString("url");
                                        vehcileBazzerBean.setImages(url);
                                    }
                                }
                                // optString is used for every listing field, so a missing key
                                // gives "" instead of aborting the loop, unlike the getString
                                // parsing in auctions().
                                vehcileBazzerBean.setUrgent_sell(urgent_sell);
                                vehcileBazzerBean.setUpdated_at(updated_at);
                                vehcileBazzerBean.setCreated_at(created_at);
                                vehcileBazzerBean.setIs_wish(is_wish);
                                vehcileBazzerBean.setIs_active(is_active);
                                vehcileBazzerBean.setName_of_transfer(name_of_transfer);
                                vehcileBazzerBean.setDescription(description);
                                vehcileBazzerBean.setLocation(location);
                                vehcileBazzerBean.setNo_of_owner(no_of_owner);
                                vehcileBazzerBean.setFuel(fuel);
                                vehcileBazzerBean.setType(type);
                                vehcileBazzerBean.setYear(year);
                                vehcileBazzerBean.setPrice(price);
                                vehcileBazzerBean.setModel(model);
                                vehcileBazzerBean.setBrand(brand);
                                vehcileBazzerBean.setVehical_type(vehical_type);
                                vehcileBazzerBean.setId(id);
                                vehcileBazzerBean.setLogin_id(login_id);
                                vehcileBazzerBean.setKm(km);
                                bazaarList.add(vehcileBazzerBean);
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again inside the Runnable, because the fragment can
                                    // detach between posting the task and its run on the main
                                    // thread.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // The row heading and its view-all link become visible only
                                    // when at least one listing was parsed.
                                    tvvehiclebazaarlisting.setVisibility(View.VISIBLE);
                                    tvvehicle_bazzer_listing_view_all.setVisibility(View.VISIBLE);
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    // The adapter gets the activity's FragmentManager, which it
                                    // can use to show fragments from the row. An empty string goes
                                    // in its last slot.
                                    final HomeVehicleBazaarAdapter adapter1 = new HomeVehicleBazaarAdapter(bazaarList, getActivity(), fm, "");
                                    rv_vehicle_bazzer.setAdapter(adapter1);
                                }
                            });
                        }
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(getActivity(), message);

                            }
                        });
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
        // This runs straight after enqueue, before any response arrives. The scroll view becomes
        // visible as soon as the four requests are sent, not when their data is in.
        svMain.setVisibility(View.VISIBLE);
    }

    /**
     * Cycles through the banners. It runs on the Timer's background thread and posts the page
     * change to the main thread, because ViewPager must be changed there.
     */
    private class SliderTimer extends TimerTask {

        @Override
        public void run() {
            // A tick already running when the view goes may find the fragment detached. A null
            // activity turns it into a no-op.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A list of 0 or 1 items never moves. With 3 banners the pages go 0, 1, 2,
                    // then 0, one step every 4 s. The size is read at each tick, so banners that
                    // arrive later join the cycle.
                    if (sliderList.size() > 1) {
                        if (viewPager.getCurrentItem() < sliderList.size() - 1) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same cycling rule as SliderTimer, applied to the loan pager and loanSliderList.
     */
    private class LoanSliderTimer extends TimerTask {

        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loanSliderList.size() > 1) {
                        if (vpLoan.getCurrentItem() < loanSliderList.size() - 1) {
                            vpLoan.setCurrentItem(vpLoan.getCurrentItem() + 1);
                        } else {
                            vpLoan.setCurrentItem(0);
                        }
                    }
                }
            });
        }
    }
}
