/*
 * Shows vehicle auctions in two tabs, live and upcoming, filled from a backend list request. When
 * the view is created, and each time the search field fires its search action, the fragment posts
 * the search text and user id to the auctions endpoint. It parses the live and upcoming arrays
 * into two lists owned by the fragment, then sets a new SectionsPagerAdapter on the ViewPager. The
 * adapter passes those same list instances to two nested page fragments, each of which shows its
 * list in a RecyclerView through AuctionAdapter. The live page also requests further pages by GET
 * when its scroll view reaches the bottom and appends them to the shared list. Tab selection and
 * page swipes follow each other, and the back arrow or back key opens NavigationActivity.
 */
package com.obvivia.vehicledunia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AuctionFavouriteActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.adapter.AuctionAdapter;
import com.obvivia.vehicledunia.beans.AuctionBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host of the auction tabs. It owns the two auction lists and the search field, and it runs the
 * first-page requests whose results drive the pager.
 */
public class AuctionFragment extends Fragment {

    private TabLayout tabLayout;
    TabItem tab1;
    /**
     * The parent's own no-data label. A successful load hides it, and it is passed down to both
     * pages, which hide it again when their list has entries.
     */
    TextView tvnodata;
    private ViewPager viewPager;
    EditText etsearch;
    ImageView ivback, ivfavourite;
    /**
     * Refilled in place (cleared, then added to) by each successful load and never reassigned. The
     * pager adapter and the live page hold this same instance, so they see new contents, including
     * the pages the live tab appends later.
     */
    List<AuctionBean> live_auction_List = new ArrayList<AuctionBean>();
    /**
     * Refilled in place on each successful load, like the live list. Only the upcoming page
     * fragment reads it.
     */
    List<AuctionBean> upcoming_auction_List = new ArrayList<AuctionBean>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so both lists and the view fields, across
        // configuration changes of the host activity.
        setRetainInstance(true);
    }

    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_auctions, container, false);

        tvnodata = rootView.findViewById(R.id.tvnodata);
        etsearch = rootView.findViewById(R.id.etsearch);
        ivfavourite = rootView.findViewById(R.id.ivfavourite);
        tab1 = rootView.findViewById(R.id.tab1);
        ivback = rootView.findViewById(R.id.ivback);
        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.tabLayout);


        // The back arrow opens NavigationActivity with an empty "page" extra. Unlike the back-key
        // handler set in onResume, it leaves the current activity running.
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), NavigationActivity.class);
                i.putExtra("page", "");
                startActivity(i);
            }
        });

        ivfavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A LOGIN_TYPE of "skip", compared without regard to case, sends the user through
                // ProjectUtils.login_first instead of opening the favourites screen.
                if(PrefManager.getString(getActivity(),"LOGIN_TYPE").equalsIgnoreCase("skip")){
                    new ProjectUtils().login_first(getActivity());
                }else {
                    Intent i= new Intent(getActivity(), AuctionFavouriteActivity.class);
                    startActivity(i);
                }
            }


        });



        // First load with an empty search string. Without a connection only the no-internet notice
        // is shown, and the pager gets no adapter.
        if (InternetConnection.checkConnection(getActivity())) {
            auctions("");
        } else {
            new ProjectUtils().no_internet(getActivity());
        }


        // Only the IME search action is handled and consumed by returning true. Other editor
        // actions return false so their default handling still runs.
        etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // This runs before the connection check, so the current page views are removed
                    // even when no request is sent.
                    viewPager.removeAllViews();

                    if (InternetConnection.checkConnection(getActivity())) {
                        // The text is trimmed before sending, so "  bus " searches for "bus", and
                        // an all-blank field searches with an empty string, as the first load
                        // does.
                        auctions(etsearch.getText().toString().trim());
                    } else {
                        new ProjectUtils().no_internet(getActivity());
                    }
                    return true;
                }
                return false;
            }
        });


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without the swipe animation.
                viewPager.setCurrentItem(tab.getPosition(),false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab strip in step with swipes. When the pager moved because of a tab
                // tap, that tab is already selected, so select() only reaches the empty
                // onTabReselected and the two listeners do not call each other in a loop.
                tabLayout.getTabAt(i).select();

            }


            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });




        return rootView;
    }

    /**
     * Loads page 1 from live_auctions by GET, passing the search, login id and page number as
     * query parameters. It then refills both lists and sets the pager adapter the same way
     * auctions does after its POST.
     */
    private void getAuctionsList(String search) {
        // Blocking progress dialog, shown for the length of the request and dismissed in each
        // callback path.
        final ProgressBuilder progressDialog = new ProgressBuilder(getActivity());
        progressDialog.show();


        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // Both list requests send the stored USER_TOKEN as a Bearer value in the X-Authorization
        // header and ask for a JSON reply.
        Request request = new Request.Builder()
                .url(getActivity().getString(R.string.api_local_url) + "live_auctions?&limit=&sort=&search=" + search + "&login_id=" + PrefManager.getString(getActivity(), "USER_ID")+"&page_number=1")
                .method("GET", null)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(getActivity(), "USER_TOKEN"))
                .build();
        // enqueue returns at once. OkHttp calls back on its own worker thread, so every view
        // change below is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // If the fragment has been detached by the time the callback runs, there is no
                // activity to post to, so the callback returns without touching views.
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
            public void onResponse(Call call, Response response) {
                try {
                    // The dialog is closed before parsing, so it goes away whether the reply turns
                    // out to be a success, an auth error or unparsable.
                    progressDialog.dismiss();

                    final String buildingList_result = response.body().string().trim();
                    System.out.println("buildingList_result=" + buildingList_result);
                    JSONObject obj = new JSONObject(buildingList_result);
                    // optString yields "" for a missing key, so a reply without status falls to
                    // the last branch. A JSON boolean true becomes "true" and passes the
                    // case-insensitive check, as does the string "TRUE".
                    String status = obj.optString("status");
                    String message = obj.optString("message");
                    String code = obj.optString("code");
                    if (status.equalsIgnoreCase("true")) {

                        String data = obj.optString("data");
                        // "data" is read as a string and parsed again as an object. If it is
                        // missing, "" fails to parse, and the catch below ends the load with
                        // nothing shown changed.
                        JSONObject data_object = new JSONObject(data);
                        String live_auctions = data_object.optString("live_auctions").trim();
                        String upcoming_auctions = data_object.optString("upcoming_auctions").trim();



                        // The list is emptied before the array is parsed. If a later step throws,
                        // the list keeps only the entries added so far, and no adapter is set.
                        live_auction_List.clear();
                        JSONArray live_array = new JSONArray(live_auctions);
                        if (live_array.length() != 0) {

                            for (int y = 0; y < live_array.length(); y++) {
                                JSONObject auction_object = live_array.getJSONObject(y);

                                // getString throws on any of these fourteen keys being absent, so
                                // one incomplete entry aborts the whole load. Numbers come back as
                                // their text, for example 12 gives "12".
                                String id = auction_object.getString("id");
                                String auction_key = auction_object.getString("auction_key");
                                String title = auction_object.getString("title");
                                String mode = auction_object.getString("mode");
                                String start_date = auction_object.getString("start_date");
                                String end_date = auction_object.getString("end_date");
                                // Named status1 so it does not shadow the reply-level status used
                                // by the branch test above.
                                String status1 = auction_object.getString("status");
                                String state = auction_object.getString("state");
                                String category = auction_object.getString("category");
                                String city = auction_object.getString("city");
                                String venue = auction_object.getString("venue");
                                String created_at = auction_object.getString("created_at");
                                String no_of_items = auction_object.getString("no_of_items");
                                String bid_report_url = auction_object.getString("bid_report_url");



                                final AuctionBean pt = new AuctionBean();
                                pt.setId(id);
                                pt.setNo_of_items(no_of_items);
                                pt.setAuction_key(auction_key);
                                pt.setTitle(title);
                                pt.setMode(mode);
                                pt.setStart_date(start_date);
                                pt.setEnd_date(end_date);
                                pt.setStatus(status1);
                                pt.setState(state);
                                pt.setCategory(category);
                                pt.setCity(city);
                                pt.setVenue(venue);
                                pt.setCreated_at(created_at);
                                pt.setBid_report_url(bid_report_url);



                                live_auction_List.add(pt);
                            }


                        }

                        upcoming_auction_List.clear();
                        JSONArray upcoming_array = new JSONArray(upcoming_auctions);
                        if (upcoming_array.length() != 0) {

                            for (int y = 0; y < upcoming_array.length(); y++) {
                                JSONObject auction_object = upcoming_array.getJSONObject(y);

                                String id = auction_object.getString("id");
                                String auction_key = auction_object.getString("auction_key");
                                String title = auction_object.getString("title");
                                String mode = auction_object.getString("mode");
                                String start_date = auction_object.getString("start_date");
                                String end_date = auction_object.getString("end_date");
                                String status1 = auction_object.getString("status");
                                String state = auction_object.getString("state");
                                String category = auction_object.getString("category");
                                String city = auction_object.getString("city");
                                String venue = auction_object.getString("venue");
                                String created_at = auction_object.getString("created_at");
                                String no_of_items = auction_object.getString("no_of_items");
                                String bid_report_url = auction_object.getString("bid_report_url");



                                final AuctionBean pt = new AuctionBean();

                                pt.setNo_of_items(no_of_items);
                                pt.setId(id);
                                pt.setAuction_key(auction_key);
                                pt.setTitle(title);
                                pt.setMode(mode);
                                pt.setStart_date(start_date);
                                pt.setEnd_date(end_date);
                                pt.setStatus(status1);
                                pt.setState(state);
                                pt.setCategory(category);
                                pt.setCity(city);
                                pt.setVenue(venue);
                                pt.setCreated_at(created_at);
                                pt.setBid_report_url(bid_report_url);
                                upcoming_auction_List.add(pt);
                            }


                        }

                        // The UI is touched only after both arrays have been parsed completely.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("snmsasmasasnam=" + live_auction_List.size()+"<>" + upcoming_auction_List.size());
                                tvnodata.setVisibility(View.GONE);
                                viewPager.setVisibility(View.VISIBLE);
                                // A new adapter is built on every successful load. It uses the
                                // child fragment manager, so the page fragments are children of
                                // this fragment and can be found again by position.
                                SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager(), live_auction_List, upcoming_auction_List,tvnodata, search);
                                viewPager.setAdapter(adapter);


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

                                // Any other unsuccessful status hides the whole pager until a later
                                // successful load shows it again.
                                viewPager.setVisibility(View.GONE);

                            }
                        });

                    }

                } catch (Exception e) {
                    // Reached on a body read error or any JSON error. The dialog is closed, and
                    // the lists keep whatever was added before the failure.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Loads the first page of both lists by POST. This is the call used for the initial load and
     * for each search, and its result replaces the pager's adapter.
     */
    private void auctions(String search) {
        final ProgressBuilder progressDialog = new ProgressBuilder(getActivity());
        progressDialog.show();


        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // Multipart form fields: limit and sort are sent empty, search carries the given text, and
        // login_id is the stored USER_ID.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("limit", "")
                .addFormDataPart("sort", "")
                .addFormDataPart("search",search)
                .addFormDataPart("login_id", PrefManager.getString(getActivity(), "USER_ID"))
                .build();
        // Unlike the GET variant, no page number is sent, so this reply's arrays are the starting
        // contents of both lists.
        Request request = new Request.Builder()
                .url(getActivity().getString(R.string.api_local_url) + "auctions")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(getActivity(), "USER_TOKEN"))
                .build();
        // The callback runs on an OkHttp worker thread. View changes below are posted to the UI
        // thread only while the fragment is still attached.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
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
            public void onResponse(Call call, Response response) {
                try {
                    // Closing the dialog first means each reply path, including a parse failure,
                    // ends with it closed.
                    progressDialog.dismiss();

                    final String buildingList_result = response.body().string().trim();
                    System.out.println("buildingList_result=" + buildingList_result);
                    // The body is read once as a whole and trimmed before parsing. Text that is
                    // not a JSON object throws into the catch below.
                    JSONObject obj = new JSONObject(buildingList_result);
                    String status = obj.optString("status");
                    String message = obj.optString("message");
                    String code = obj.optString("code");
                    // Success needs status equal to "true", ignoring case. The code field is
                    // checked only when status is anything else.
                    if (status.equalsIgnoreCase("true")) {

                        String data = obj.optString("data");
                        JSONObject data_object = new JSONObject(data);
                        String live_auctions = data_object.optString("live_auctions").trim();
                        String upcoming_auctions = data_object.optString("upcoming_auctions").trim();



                        // Both lists are cleared in place rather than replaced, because the nested
                        // fragments and any AuctionAdapter keep references to these exact
                        // instances.
                        live_auction_List.clear();
                        JSONArray live_array = new JSONArray(live_auctions);
                        if (live_array.length() != 0) {

                            for (int y = 0; y < live_array.length(); y++) {
                                JSONObject auction_object = live_array.getJSONObject(y);

                                // Every entry must carry all fourteen keys. A JSON null value
                                // comes back as the text "null", not as a missing key.
                                String id = auction_object.getString("id");
                                String auction_key = auction_object.getString("auction_key");
                                String title = auction_object.getString("title");
                                String mode = auction_object.getString("mode");
                                String start_date = auction_object.getString("start_date");
                                String end_date = auction_object.getString("end_date");
                                String status1 = auction_object.getString("status");
                                String state = auction_object.getString("state");
                                String category = auction_object.getString("category");
                                String city = auction_object.getString("city");
                                String venue = auction_object.getString("venue");
                                String created_at = auction_object.getString("created_at");
                                String no_of_items = auction_object.getString("no_of_items");
                                String bid_report_url = auction_object.getString("bid_report_url");



                                final AuctionBean pt = new AuctionBean();
                                pt.setId(id);
                                pt.setNo_of_items(no_of_items);
                                pt.setAuction_key(auction_key);
                                pt.setTitle(title);
                                pt.setMode(mode);
                                pt.setStart_date(start_date);
                                pt.setEnd_date(end_date);
                                pt.setStatus(status1);
                                pt.setState(state);
                                pt.setCategory(category);
                                pt.setCity(city);
                                pt.setVenue(venue);
                                pt.setCreated_at(created_at);
                                pt.setBid_report_url(bid_report_url);



                                live_auction_List.add(pt);
                            }


                        }

                        // The upcoming list is rebuilt only after the live array parsed without
                        // error. A failure in the live array leaves the upcoming list as it was.
                        upcoming_auction_List.clear();
                        JSONArray upcoming_array = new JSONArray(upcoming_auctions);
                        if (upcoming_array.length() != 0) {

                            for (int y = 0; y < upcoming_array.length(); y++) {
                                JSONObject auction_object = upcoming_array.getJSONObject(y);

                                String id = auction_object.getString("id");
                                String auction_key = auction_object.getString("auction_key");
                                String title = auction_object.getString("title");
                                String mode = auction_object.getString("mode");
                                String start_date = auction_object.getString("start_date");
                                String end_date = auction_object.getString("end_date");
                                String status1 = auction_object.getString("status");
                                String state = auction_object.getString("state");
                                String category = auction_object.getString("category");
                                String city = auction_object.getString("city");
                                String venue = auction_object.getString("venue");
                                String created_at = auction_object.getString("created_at");
                                String no_of_items = auction_object.getString("no_of_items");
                                String bid_report_url = auction_object.getString("bid_report_url");



                                final AuctionBean pt = new AuctionBean();

                                pt.setNo_of_items(no_of_items);
                                pt.setId(id);
                                pt.setAuction_key(auction_key);
                                pt.setTitle(title);
                                pt.setMode(mode);
                                pt.setStart_date(start_date);
                                pt.setEnd_date(end_date);
                                pt.setStatus(status1);
                                pt.setState(state);
                                pt.setCategory(category);
                                pt.setCity(city);
                                pt.setVenue(venue);
                                pt.setCreated_at(created_at);
                                pt.setBid_report_url(bid_report_url);
                                upcoming_auction_List.add(pt);
                            }


                        }

                        // A detached fragment skips the UI step, but both lists have still been
                        // refilled.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("snmsasmasasnam=" + live_auction_List.size()+"<>" + upcoming_auction_List.size());
                                // The parent label is hidden and the pager shown before the new
                                // adapter is set. This also undoes the GONE set by an earlier
                                // unsuccessful reply.
                                tvnodata.setVisibility(View.GONE);
                                viewPager.setVisibility(View.VISIBLE);
                                // The current search text goes to the adapter, which gives it to
                                // the live page so its later page requests use the same filter.
                                SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager(), live_auction_List, upcoming_auction_List,tvnodata, search);
                                viewPager.setAdapter(adapter);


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

                                // Any other unsuccessful status hides the whole pager until a later
                                // successful load shows it again.
                                viewPager.setVisibility(View.GONE);

                            }
                        });

                    }

                } catch (Exception e) {
                    // Catches both body-read and JSON errors. The stack trace is printed, and
                    // nothing shown on screen is changed apart from the dialog.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }


            }
        });
    }


    /**
     * The key listener is set on every resume, so it replaces the previous one rather than
     * stacking.
     */
    @Override

    public void onResume() {

        super.onResume();

        // onCreateView always returns a view here, so getView() is set by the time onResume runs.
        // The root view must be focusable and focused to receive key events.
        getView().setFocusableInTouchMode(true);

        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of BACK is handled. Pressing it opens NavigationActivity and
                // finishes the host activity, and returning true marks the event as consumed.
                // Other keys, and the press of BACK, return false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){

                    Intent i = new Intent(getActivity(), NavigationActivity.class);
                    i.putExtra("page", "");
                    startActivity(i);
                    getActivity().finish();

                    return true;

                }



                return false;

            }

        });

    }



    /**
     * The pager has exactly two pages: 0 is live and 1 is upcoming. FragmentPagerAdapter finds
     * existing child fragments by position and reuses them instead of calling getItem again. Those
     * reused fragments still point at the same shared list instances, so they see the refilled
     * data, and instantiateItem hands the live one this load's search text and page index.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * One entry per page, passed by position to the page fragments as their content string.
         */
        protected final String[] content = new String[]{"123", "123"};
        /**
         * References to the host fragment's lists, not copies, so pages built later still read the
         * current contents.
         */
        List<AuctionBean> live_auction_List;
        List<AuctionBean> upcoming_auction_List;
        TextView tvnodata;
        String search;

        /**
         * The no-data label and search text are kept only to hand them on to the page fragments.
         */
        public SectionsPagerAdapter(FragmentManager fm, List<AuctionBean> live_auction_List, List<AuctionBean> upcoming_auction_List,TextView tvnodata, String search) {

            super(fm);
            this.live_auction_List = live_auction_List;
            this.upcoming_auction_List = upcoming_auction_List;
            this.tvnodata = tvnodata;
            this.search = search;


        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:

                    // The live page starts its counter at 1. The first page came with the host's
                    // load, so its first scroll-triggered request asks for page 2.
                    return Live_Auction_Fragment.newInstance(content[position], live_auction_List, tvnodata, 1, search);
                case 1:
                    // The upcoming page receives the same arguments, but its factory keeps only
                    // the content string, the list and the label.
                    return Upcomming_Auction_Fragment.newInstance(content[position], upcoming_auction_List, tvnodata, 1, search);
            }
            // Only positions 0 and 1 exist, and getCount returns 2, so this null is not reached by
            // the pager.
            return null;
        }


        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // A reused live page pages on from this load, as one from getItem would.
            if (item instanceof Live_Auction_Fragment) {
                ((Live_Auction_Fragment) item).search = search;
                ((Live_Auction_Fragment) item).liveAuctionPageIndex = 1;
            }
            return item;
        }

        @Override
        public int getCount() {


            // A fixed count of two pages, matching the live and upcoming tabs in the tab strip.
            return 2;
        }
    }


    /**
     * The live tab's page. It shows the shared live list and keeps loading further pages into it
     * as the user scrolls to the bottom.
     */
    public static final class Live_Auction_Fragment extends Fragment {
        private String mContent = "???";
        RecyclerView rv_live_auction;
        List<AuctionBean> live_auction_List;
        TextView tvnodata;
        String search;
        /**
         * Small inline spinner shown while a further page loads. It is hidden in both callback
         * paths.
         */
        ProgressBar idPBLoading;
        NestedScrollView idNestedSV;
        /**
         * The page counter starts at 1 from newInstance. The scroll listener increments it before
         * each request, so the first extra load asks for page_number=2, then 3, and so on. Only
         * the pager adapter sets it back to 1, when a new load reuses this fragment.
         */
        int liveAuctionPageIndex;

        /**
         * Values are placed in fields, not an arguments Bundle, so they exist only on this
         * instance. setRetainInstance in onCreate keeps that instance across configuration
         * changes.
         */
        public static Live_Auction_Fragment newInstance(String content, List<AuctionBean> live_auction_List, TextView tvnodata, int liveAuctionPageIndex, String search) {
            Live_Auction_Fragment fragment = new Live_Auction_Fragment();
            fragment.mContent = content;
            fragment.live_auction_List = live_auction_List;
            fragment.tvnodata = tvnodata;
            fragment.liveAuctionPageIndex = liveAuctionPageIndex;
            fragment.search = search;
            return fragment;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);

        }

        /**
         * Requests the page given by liveAuctionPageIndex from live_auctions and appends the
         * entries to the shared list.
         */
        private void getAuctionsList(String search) {
            final ProgressBuilder progressDialog = new ProgressBuilder(getActivity());
            // The counter starts at 1 and is only raised or reset to 1, so this takes the
            // inline-spinner branch rather than the dialog.
            if(liveAuctionPageIndex<1) {
                progressDialog.show();
            } else {
                idPBLoading.setVisibility(View.VISIBLE);
            }

            OkHttpClient client = new OkHttpClient().newBuilder().build();
            // The page number comes from the counter. After the user reaches the bottom twice, the
            // request asks for page_number=3.
            Request request = new Request.Builder()
                    .url(getActivity().getString(R.string.api_local_url) + "live_auctions?&limit=&sort=&search=" + search + "&login_id=" + PrefManager.getString(getActivity(), "USER_ID")+"&page_number="+liveAuctionPageIndex)
                    .method("GET", null)
                    .addHeader("Accept", "application/json")
                    .addHeader("X-Authorization", "Bearer " + PrefManager.getString(getActivity(), "USER_TOKEN"))
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null!=progressDialog)
                            progressDialog.dismiss();
                            idPBLoading.setVisibility(View.GONE);
                            System.out.println("buildingList_result=" + e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (null!=progressDialog)
                        progressDialog.dismiss();
                        // The spinner is hidden on the UI thread before the reply is parsed, so it
                        // disappears whatever the outcome.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    idPBLoading.setVisibility(View.GONE);
                                }
                            });
                        }

                        final String buildingList_result = response.body().string().trim();
                        System.out.println("buildingList_result=" + buildingList_result);
                        JSONObject obj = new JSONObject(buildingList_result);
                        String status = obj.optString("status");
                        String message = obj.optString("message");
                        String code = obj.optString("code");
                        if (status.equalsIgnoreCase("true")) {

                            String data = obj.optString("data");
                            JSONObject data_object = new JSONObject(data);
                            String live_auctions = data_object.optString("live_auctions").trim();
                            // The new page is appended to the list without clearing it first, on the
                            // UI thread, and the list's adapter is notified. This is the same
                            // instance the parent fragment and the AuctionAdapter hold, so pages
                            // accumulate in order. An empty page adds nothing, but the counter has
                            // still advanced.
                            JSONArray live_array = new JSONArray(live_auctions);
                            // Entries are collected in this local list on the worker thread. The
                            // shared list is changed only in the UI-thread step below.
                            final List<AuctionBean> page = new ArrayList<AuctionBean>();
                            if (live_array.length() != 0) {

                                for (int y = 0; y < live_array.length(); y++) {
                                    JSONObject auction_object = live_array.getJSONObject(y);

                                    String id = auction_object.getString("id");
                                    String auction_key = auction_object.getString("auction_key");
                                    String title = auction_object.getString("title");
                                    String mode = auction_object.getString("mode");
                                    String start_date = auction_object.getString("start_date");
                                    String end_date = auction_object.getString("end_date");
                                    String status1 = auction_object.getString("status");
                                    String state = auction_object.getString("state");
                                    String category = auction_object.getString("category");
                                    String city = auction_object.getString("city");
                                    String venue = auction_object.getString("venue");
                                    String created_at = auction_object.getString("created_at");
                                    String no_of_items = auction_object.getString("no_of_items");
                                    String bid_report_url = auction_object.getString("bid_report_url");



                                    final AuctionBean pt = new AuctionBean();
                                    pt.setId(id);
                                    pt.setNo_of_items(no_of_items);
                                    pt.setAuction_key(auction_key);
                                    pt.setTitle(title);
                                    pt.setMode(mode);
                                    pt.setStart_date(start_date);
                                    pt.setEnd_date(end_date);
                                    pt.setStatus(status1);
                                    pt.setState(state);
                                    pt.setCategory(category);
                                    pt.setCity(city);
                                    pt.setVenue(venue);
                                    pt.setCreated_at(created_at);
                                    pt.setBid_report_url(bid_report_url);



                                    page.add(pt);
                                }


                            }
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    live_auction_List.addAll(page);
                                    // Rebinds every row from the grown list.
                                    rv_live_auction.getAdapter().notifyDataSetChanged();
                                }
                            });


                        } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same 422/403 handling as the host, passing the server
                                    // message on.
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
                        // A parse error here drops this page at its first bad entry. The pages
                        // already added stay in the list.
                        e.printStackTrace();
                    }


                }
            });
        }

        /**
         * Sets up the RecyclerView and the bottom-of-scroll trigger, then shows either the list or
         * this page's own no-data message, depending on the shared list at this moment.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.live_auction_fragment, container, false);
            rv_live_auction = rootView.findViewById(R.id.rv_live_auction);
            idPBLoading = rootView.findViewById(R.id.idPBLoading);
            idNestedSV = rootView.findViewById(R.id.idNestedSV);
            TextView noData = rootView.findViewById(R.id.tvnodata);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rv_live_auction.setLayoutManager(mLayoutManager);
            rv_live_auction.setItemAnimator(new DefaultItemAnimator());
            // Scrolling is handled by the surrounding NestedScrollView.
            rv_live_auction.setNestedScrollingEnabled(false);
            // Drops any row views cached in the pool, so none from an earlier view of this page
            // are reused.
            rv_live_auction.getRecycledViewPool().clear();


            // Bottom is reached when scrollY equals the content height minus the viewport height.
            // For content 3000px tall in a 1200px view, that is scrollY 1800.
            idNestedSV.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // on scroll change we are checking when users scroll as bottom.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // in this method we are incrementing page number, making progress bar visible and calling get data method.
                    liveAuctionPageIndex++;
                    // Shown here, then shown again by getAuctionsList, and hidden when the reply
                    // or failure arrives.
                    idPBLoading.setVisibility(View.VISIBLE);
                    // on below line we are again calling
                    // a method to load data in our array list, with the tab's search text.
                    getAuctionsList(search);
                }
            });

            try {

                // The choice between list and message is made once per view creation. A later page
                // arriving through notifyDataSetChanged does not switch the message back.
                if (live_auction_List.size() != 0) {
                    System.out.println("snmsasmasasnam=1IF");
                    if (getActivity() == null) {
                        return null;
                    }
                    // Called on the main thread during onCreateView, so runOnUiThread runs this at
                    // once, and the adapter is set before the view is returned.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The parent's label is hidden, while the page's own label keeps its
                            // layout state.
                            tvnodata.setVisibility(View.GONE);
                            rv_live_auction.setVisibility(View.VISIBLE);
                            FragmentManager mManager = getActivity().getSupportFragmentManager();

                            // The adapter gets the shared list itself, the activity's fragment
                            // manager and the "live" tag.
                            AuctionAdapter adapter = new AuctionAdapter(live_auction_List, getActivity(),mManager,"live");
                            rv_live_auction.setAdapter(adapter);

                        }
                    });
                } else {
                    System.out.println("snmsasmasasnam=2ELSE");

                    // Without an attached activity, no view is returned for this page.
                    if (getActivity() == null) {
                        return null;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The empty case uses this page's own label from its layout, not the
                            // parent's tvnodata.
                            noData.setVisibility(View.VISIBLE);
                            noData.setText("No Live Auction has found.");

                            rv_live_auction.setVisibility(View.GONE);

                        }
                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return rootView;
        }


    }

    /**
     * The upcoming tab's page. It shows the shared upcoming list once per view creation and does
     * no paging of its own.
     */
    public static final class Upcomming_Auction_Fragment extends Fragment {
        private String mContent = "???";
        RecyclerView rv_upcoming_auction;
        List<AuctionBean> upcoming_auction_List;
        TextView tvnodata;

        /**
         * Accepts the same parameters as the live page's factory but stores only the content
         * string, the list and the parent's label.
         */
        public static Upcomming_Auction_Fragment newInstance(String content, List<AuctionBean> upcoming_auction_List, TextView tvnodata, int liveAuctionPageIndex, String search) {
            Upcomming_Auction_Fragment fragment = new Upcomming_Auction_Fragment();
            fragment.mContent = content;
            fragment.upcoming_auction_List = upcoming_auction_List;
            fragment.tvnodata = tvnodata;
            return fragment;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);

        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.upcoming_auction_fragment, container, false);

            rv_upcoming_auction = rootView.findViewById(R.id.rv_upcoming_auction);
            TextView noData = rootView.findViewById(R.id.tvnodata);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rv_upcoming_auction.setLayoutManager(mLayoutManager);
            rv_upcoming_auction.setItemAnimator(new DefaultItemAnimator());
            // Clears cached row views so a recreated page binds fresh ones.
            rv_upcoming_auction.getRecycledViewPool().clear();




            try {

                // Empty or not is decided by the shared list's size at this moment. It changes
                // only when the host refills it and sets a new pager adapter.
                if (upcoming_auction_List.size() != 0) {
                    System.out.println("snmsasmasasnam=2IF");
                    if (getActivity() == null) {
                        return null;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The parent's label is hidden when there is something to show.
                            tvnodata.setVisibility(View.GONE);
                            rv_upcoming_auction.setVisibility(View.VISIBLE);

                            FragmentManager mManager = getActivity().getSupportFragmentManager();

                            // Same adapter as the live page, tagged "upcoming_auction", over the
                            // shared upcoming list.
                            AuctionAdapter adapter = new AuctionAdapter(upcoming_auction_List, getActivity(),mManager,"upcoming_auction");
                            rv_upcoming_auction.setAdapter(adapter);

                        }
                    });
                } else {
                    System.out.println("snmsasmasasnam=2ELSE");

                    if (getActivity() == null) {
                        return null;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is hidden and this page's own label shows the empty-state
                            // text.
                            rv_upcoming_auction.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                            noData.setText("No Upcoming Auction has found.");


                        }
                    });

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return rootView;

        }
    }
}
