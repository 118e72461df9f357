/*
 * Shows the auctions screen: a header with back, favourites and search controls, and a two-tab
 * pager whose pages are built from the current search text. Alongside it runs a paged list loader.
 * Two request methods each fetch one page over OkHttp, turn the JSON rows into AuctionBean objects
 * and, on the UI thread, append them to one shared list behind a RecyclerView. The fields
 * currentIndex, isLoading and noMoreAuction tie the loaders to the scroll listener. The listener
 * sets isLoading and advances the page before it calls a loader, and that flag later decides which
 * progress indicator each callback hides.
 */
package com.obvivia.vehicledunia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AuctionFavouriteActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.adapter.AuctionAdapter;
import com.obvivia.vehicledunia.adapter.ViewPagerAdapter;
import com.obvivia.vehicledunia.beans.AuctionBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts both the pager-based tab screen set up in onCreateView and the single-list loading path
 * that works on rvLiveAuction.
 */
public class NewAuctionFragment extends Fragment {
    Context context;
    EditText etSearch;
    ImageView ivFavourite,ivBack;
    TextView tvLiveAuction,tvUpcomingAuction;
    LinearLayout llLiveAuction,llUpComingAuction;
    View vLiveAuction,vUpcomingAuction;

    AuctionAdapter liveAuctionAdapter;

    RecyclerView rvLiveAuction;

    ProgressBar progressBar;

    /**
     * One list object serves both loaders and the scroll listener. Each new AuctionAdapter is
     * built over this same list, so addAll or clear followed by notifyDataSetChanged is enough to
     * refresh the rows.
     */
    ArrayList<AuctionBean> liveAuctionList = new ArrayList<>();

    /**
     * Pages are numbered from 1. currentIndex starts equal to pageIndex, so the first request asks
     * for page_number=1.
     */
    int pageIndex = 1;
    int currentIndex = pageIndex;
    /**
     * True only while a scroll-triggered next page is in flight. It picks the inline progress bar
     * instead of the full dialog and stops the scroll listener from firing a second request.
     */
    boolean isLoading = false;
    /**
     * Set once a page comes back empty. After that, the scroll listener stops asking for further
     * pages.
     */
    boolean noMoreAuction = false;

    ProgressBuilder progressDialog;
    /**
     * Indexed by tab position in the TabLayoutMediator callback: 0 is the first tab and 1 is the
     * second.
     */
    private final String[] titles = new String[]{"Live Auction", "Upcoming Auction"};


    TextView tvNoData;
    boolean isSearch = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept from onAttach so it is available before the view exists, and the
        // list requests' dialog is built on it.
        this.context = context;
        progressDialog = new ProgressBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_auctions, container, false);

        ivFavourite = root.findViewById(R.id.ivfavourite);
        ivBack = root.findViewById(R.id.ivback);
        etSearch = root.findViewById(R.id.etsearch);
        progressBar = root.findViewById(R.id.progressBar);
        rvLiveAuction = root.findViewById(R.id.rv_live_auction);
        tvNoData = root.findViewById(R.id.tv_no_data);

        ViewPager2 viewPager = root.findViewById(R.id.viewpager);
        TabLayout tabLayout = root.findViewById(R.id.tabLayout);

        // Back opens NavigationActivity with an empty "page" extra rather than popping this
        // fragment.
        ivBack.setOnClickListener(v -> {
            Intent intent=new Intent(getActivity(), NavigationActivity.class);
            intent.putExtra("page", "");
            startActivity(intent);
        });

        ivFavourite.setOnClickListener(v -> {
            // A stored LOGIN_TYPE equal to "skip", compared case-insensitively, sends the user to
            // the login prompt instead of the favourites screen.
            if (PrefManager.getString(getActivity(),"LOGIN_TYPE").equalsIgnoreCase("skip")){
                new ProjectUtils().login_first(getActivity());
            }
            else {
                startActivity(new Intent(getActivity(), AuctionFavouriteActivity.class));
            }
        });
        // The pager adapter receives the trimmed search text when it is built. The tab pages
        // therefore see a new query only when a new adapter replaces this one, as the search
        // action does.
        viewPager.setAdapter(new ViewPagerAdapter(requireActivity(),etSearch.getText().toString().trim(),requireActivity()));
        // Each tab's label is taken from titles by its position. attach() keeps the tabs and the
        // pager pages in step.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            tab.setText(titles[position]);

            switch (position) {
                case 0: {
                    LiveAuctionFragment tab1 = new LiveAuctionFragment();
                }
                case 1: {
                    UpComingAuctionFragment tab2 = new UpComingAuctionFragment();
                } break;
            }
        }).attach();

        // Only the IME search action is handled. With a connection, a fresh pager adapter carrying
        // the current text replaces the old one and true consumes the event. Offline, a notice is
        // shown and false lets the default editor handling continue.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (InternetConnection.checkConnection(requireActivity())) {
                        viewPager.setAdapter(new ViewPagerAdapter(requireActivity(),etSearch.getText().toString().trim(),requireActivity()));
                        return true;
                    }
                    else {
                        new ProjectUtils().no_internet(getActivity());
                    }
                }
                return false;
            }
        });

        return root;
    }

    /**
     * These two flags take turns being true, and onTap swaps them on every call.
     */
    boolean liveAuction = true;
    boolean upcomingAuction = false;
    /**
     * Each call switches the highlighted label and loads the matching list. Starting with
     * liveAuction true, the first call colours the live label and fetches live auctions, and it
     * leaves upcomingAuction true. The next call then colours the upcoming label and fetches
     * upcoming auctions, which sets liveAuction back to true.
     */
    private void onTap() {
        if (liveAuction) {
            upcomingAuction = true;
            liveAuction = false;
            tvLiveAuction.setTextColor(ContextCompat.getColor(requireContext(),R.color.colorPrimary));
            tvUpcomingAuction.setTextColor(ContextCompat.getColor(requireContext(),R.color.search_text_color));

            vLiveAuction.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.temp1));
            vUpcomingAuction.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.temp2));
            if (InternetConnection.checkConnection(getActivity())) {
                getAuctionsList(etSearch.getText().toString().trim());
            }
            else {
                new ProjectUtils().no_internet(getActivity());
            }
        }
        else if (upcomingAuction) {
            liveAuction = true;
            upcomingAuction = false;
            tvUpcomingAuction.setTextColor(ContextCompat.getColor(requireContext(),R.color.colorPrimary));
            tvLiveAuction.setTextColor(ContextCompat.getColor(requireContext(),R.color.search_text_color));

            vUpcomingAuction.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.temp1));
            vLiveAuction.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.temp2));
            if (InternetConnection.checkConnection(getActivity())) {
                getUpComingAuctionsList(etSearch.getText().toString().trim());
            }
            else {
                new ProjectUtils().no_internet(getActivity());
            }

        }
    }


    /**
     * Sends one GET for page currentIndex with the search text, the stored USER_ID and the bearer
     * token from USER_TOKEN. enqueue runs the callbacks on an OkHttp background thread, so every
     * view change is posted through runOnUiThread.
     */
    private void getAuctionsList(String serchText) {
        // A plain load shows the blocking dialog. A next-page load started by the scroll listener
        // shows only the small progress bar.
        if (!isLoading) {
            progressDialog.show();
        }else progressBar.setVisibility(View.VISIBLE);

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .url(getActivity().getString(R.string.api_local_url)+"live_auctions?&limit=&sort=&search="+serchText+"&login_id="+PrefManager.getString(getActivity(),"USER_ID")+"&page_number="+currentIndex)
                .method("GET", null)
                .addHeader("Accept","application/json")
                .addHeader("X-Authorization", "Bearer "+PrefManager.getString(getActivity(),"USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Once the fragment is detached, getActivity() is null. Only the dialog is
                // dismissed, and no view is touched.
                if (getActivity() == null) {
                    progressDialog.dismiss();
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides whichever indicator the request showed, chosen by the same
                        // isLoading test. A failed next page is asked for again by the next scroll.
                        if (!isLoading){
                            progressDialog.dismiss();
                        }else {
                            progressBar.setVisibility(View.GONE);
                            isLoading = false;
                            // For example, if page 3 fails, currentIndex drops from 3 to 2, so the
                            // next bottom-of-list scroll raises it back to 3.
                            currentIndex--;
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read and trimmed before parsing. A malformed body throws
                    // and falls through to the catch at the end.
                    String res=response.body().string().trim();
                    System.out.println("buildingList_result=" + res);
                    JSONObject object=new JSONObject(res);
                    // optString returns an empty string for a missing key, so a reply without
                    // "status" fails the "true" test instead of throwing.
                    String status = object.optString("status");
                    String message = object.optString("message");
                    String code = object.optString("code");
                    if (status.equalsIgnoreCase("true")){
                        // "data" is read as text and parsed again as an object whose
                        // "live_auctions" member holds the row array.
                        String data=object.optString("data");
                        JSONObject object1=new JSONObject(data);

                        // optString on an array member yields its JSON text, which the next line
                        // parses back into a JSONArray. A missing key gives an empty string, the
                        // JSONArray constructor throws, and the catch handles it.
                        String liveAuctions =object1.optString("live_auctions").trim();

                        JSONArray auctionArray =new JSONArray(liveAuctions);
                        // The page is appended to the adapter's list on the UI thread below.
                        final ArrayList<AuctionBean> page = new ArrayList<>();

                        System.out.println("buildingList_result=" + "length "+auctionArray.length());

                        // An empty array is treated as the end of results. The UI block below sets
                        // noMoreAuction, shows the no-data text and, on the first page, clears the
                        // list.
                        if (auctionArray.length()!=0) {
                            for (int j=0; j<auctionArray.length(); j++) {

                                JSONObject jsonObject = auctionArray.getJSONObject(j);

                                // getString throws when a key is missing, which jumps to the catch
                                // below and drops that page.
                                String id = jsonObject.getString("id");
                                String auction_key = jsonObject.getString("auction_key");
                                String title = jsonObject.getString("title");
                                String mode = jsonObject.getString("mode");
                                String start_date = jsonObject.getString("start_date");
                                String end_date = jsonObject.getString("end_date");
                                String status_2 = jsonObject.getString("status");
                                String state = jsonObject.getString("state");
                                String category = jsonObject.getString("category");
                                String city = jsonObject.getString("city");
                                String venue = jsonObject.getString("venue");
                                String created_at = jsonObject.getString("created_at");
                                String no_of_items = jsonObject.getString("no_of_items");
                                String bid_report_url = jsonObject.getString("bid_report_url");

                                AuctionBean bean = new AuctionBean();

                                bean.setId(id);
                                bean.setNo_of_items(no_of_items);
                                bean.setAuction_key(auction_key);
                                bean.setTitle(title);
                                bean.setMode(mode);
                                bean.setStart_date(start_date);
                                bean.setEnd_date(end_date);
                                bean.setStatus(status_2);
                                bean.setState(state);
                                bean.setCategory(category);
                                bean.setCity(city);
                                bean.setVenue(venue);
                                bean.setCreated_at(created_at);
                                bean.setBid_report_url(bid_report_url);
                                // The list grows across pages; only an empty first page clears it.
                                page.add(bean);
                            }
                        }
                        else {
                            if (getActivity() !=null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noMoreAuction = true;
                                        tvNoData.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        if (currentIndex == 1)
                                            liveAuctionList.clear();
                                        isLoading = false;
                                        // The adapter is first built when a page's rows are shown.
                                        if (liveAuctionAdapter != null)
                                            liveAuctionAdapter.notifyDataSetChanged();
                                    }
                                });

                            }
                        }

                        // Posted for every status-true reply, including an empty page. In that
                        // case it is queued after the empty-page block, so it runs second on the
                        // UI thread.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rvLiveAuction.setVisibility(View.VISIBLE);
                                    tvNoData.setVisibility(View.GONE);
                                    liveAuctionList.addAll(page);
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    // A new adapter tagged "live" is built over the whole
                                    // accumulated list on each page and installed in place of the
                                    // previous one.
                                    liveAuctionAdapter = new AuctionAdapter(liveAuctionList, requireActivity(), fragmentManager,"live");
                                    rvLiveAuction.setAdapter(liveAuctionAdapter);
                                    liveAuctionAdapter.notifyDataSetChanged();
                                    // Uses the same isLoading test as the start of the request to
                                    // pick which indicator to hide. Clearing isLoading lets the
                                    // scroll listener request the next page.
                                    if (!isLoading) {
                                        progressDialog.dismiss();
                                    }
                                    else {
                                        progressBar.setVisibility(View.GONE);
                                        isLoading = false;
                                    }

                                }
                            });
                        }
                    }
                    else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(getActivity(),message);
                            }
                        });
                    }
                }catch (Exception e){
                    // Any exception here lands in this block: reading the body, parsing, a missing
                    // row key, or a null activity. The dialog is dismissed and the page is dropped
                    // without touching the list.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows the same steps as getAuctionsList, with the same query parameters, headers, page
     * counter, flags and shared list. It differs only in reading the "upcoming_auctions" array and
     * in tagging its adapter "upcoming_auction".
     */
    private void getUpComingAuctionsList(String serchText) {
        if (!isLoading) {
            progressDialog.show();
        }else progressBar.setVisibility(View.VISIBLE);

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .url(getActivity().getString(R.string.api_local_url)+"live_auctions?&limit=&sort=&search="+serchText+"&login_id="+PrefManager.getString(getActivity(),"USER_ID")+"&page_number="+currentIndex)
                .method("GET", null)
                .addHeader("Accept","application/json")
                .addHeader("X-Authorization", "Bearer "+PrefManager.getString(getActivity(),"USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() == null) {
                    progressDialog.dismiss();
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the indicator that was shown at the start. On a failed next page
                        // it also rolls currentIndex back by one so a later scroll asks for the
                        // same page again.
                        if (!isLoading){
                            progressDialog.dismiss();
                        }else {
                            progressBar.setVisibility(View.GONE);
                            isLoading = false;
                            currentIndex--;
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read once and trimmed. Any parse failure jumps to the catch
                    // below.
                    String res=response.body().string().trim();
                    System.out.println("buildingList_result=" + res);
                    JSONObject object=new JSONObject(res);
                    String status = object.optString("status");
                    String message = object.optString("message");
                    String code = object.optString("code");
                    if (status.equalsIgnoreCase("true")){
                        String data=object.optString("data");
                        JSONObject object1=new JSONObject(data);

                        // Row objects come from the "upcoming_auctions" member of "data". A
                        // missing member becomes an empty string, which makes the JSONArray
                        // constructor throw.
                        String upcomingAuctions =object1.optString("upcoming_auctions").trim();

                        JSONArray auctionArray =new JSONArray(upcomingAuctions);
                        // The page is appended to the adapter's list on the UI thread below.
                        final ArrayList<AuctionBean> page = new ArrayList<>();

                        System.out.println("buildingList_result=" + "length "+auctionArray.length());

                        if (auctionArray.length()!=0) {
                            for (int j=0; j<auctionArray.length(); j++) {

                                JSONObject jsonObject = auctionArray.getJSONObject(j);

                                // getString throws on any missing key. One incomplete row
                                // therefore discards the whole page through the catch.
                                String id = jsonObject.getString("id");
                                String auction_key = jsonObject.getString("auction_key");
                                String title = jsonObject.getString("title");
                                String mode = jsonObject.getString("mode");
                                String start_date = jsonObject.getString("start_date");
                                String end_date = jsonObject.getString("end_date");
                                String status_2 = jsonObject.getString("status");
                                String state = jsonObject.getString("state");
                                String category = jsonObject.getString("category");
                                String city = jsonObject.getString("city");
                                String venue = jsonObject.getString("venue");
                                String created_at = jsonObject.getString("created_at");
                                String no_of_items = jsonObject.getString("no_of_items");
                                String bid_report_url = jsonObject.getString("bid_report_url");

                                AuctionBean bean = new AuctionBean();

                                bean.setId(id);
                                bean.setNo_of_items(no_of_items);
                                bean.setAuction_key(auction_key);
                                bean.setTitle(title);
                                bean.setMode(mode);
                                bean.setStart_date(start_date);
                                bean.setEnd_date(end_date);
                                bean.setStatus(status_2);
                                bean.setState(state);
                                bean.setCategory(category);
                                bean.setCity(city);
                                bean.setVenue(venue);
                                bean.setCreated_at(created_at);
                                bean.setBid_report_url(bid_report_url);
                                // Rows are collected off the UI thread into a local list and only
                                // merged into liveAuctionList on the UI thread.
                                page.add(bean);
                            }
                        }
                        else {
                            // The empty-page path marks the end of results. It clears the shared
                            // list only when the request was for page 1.
                            if (getActivity() !=null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noMoreAuction = true;
                                        tvNoData.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        if (currentIndex == 1)
                                            liveAuctionList.clear();
                                        isLoading = false;
                                        // The adapter is first built when a page's rows are shown.
                                        if (liveAuctionAdapter != null)
                                            liveAuctionAdapter.notifyDataSetChanged();
                                    }
                                });

                            }
                        }

                        // Posted for every status-true reply, after the empty-page block when the
                        // array is empty.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rvLiveAuction.setVisibility(View.VISIBLE);
                                    tvNoData.setVisibility(View.GONE);
                                    liveAuctionList.addAll(page);
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    // The "upcoming_auction" tag is handed to AuctionAdapter
                                    // together with the whole accumulated list.
                                    liveAuctionAdapter = new AuctionAdapter(liveAuctionList, requireActivity(), fragmentManager, "upcoming_auction");
                                    rvLiveAuction.setAdapter(liveAuctionAdapter);
                                    liveAuctionAdapter.notifyDataSetChanged();
                                    // Clearing isLoading after a next page lets the scroll
                                    // listener fire again.
                                    if (!isLoading) {
                                        progressDialog.dismiss();
                                    }
                                    else {
                                        progressBar.setVisibility(View.GONE);
                                        isLoading = false;
                                    }

                                }
                            });
                        }
                    }
                    else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(getActivity(),message);
                            }
                        });
                    }
                }catch (Exception e){
                    // Dismisses the dialog for any exception raised while reading or parsing the
                    // reply. The shared list is left as it was.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets up a vertical list and adds a scroll listener that requests the next page when the last
     * row is fully in view.
     */
    private void setUpRecyclerView() {
        rvLiveAuction.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that adapter changes do not alter the RecyclerView's own size.
        rvLiveAuction.setHasFixedSize(true);
        rvLiveAuction.setAdapter(liveAuctionAdapter);
        rvLiveAuction.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Reaching the end means the last fully visible position equals size minus one.
                // For example, with 10 rows, position 9 triggers a load. With an empty list, the
                // layout manager returns NO_POSITION (-1), which equals 0 - 1, so this test also
                // passes.
                if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == liveAuctionList.size() - 1) {
                    //bottom of list!
                    if (!isLoading && !noMoreAuction) {
                        isLoading = true;
                        // The page number is advanced before the call so the request URL carries
                        // the next page. isLoading is set first so the callback hides the small
                        // bar rather than the dialog.
                        currentIndex++;
                        getAuctionsList(etSearch.getText().toString().trim());
                    }
                }
            }
        });
    }


}
