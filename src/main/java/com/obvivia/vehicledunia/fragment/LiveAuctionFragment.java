/*
 * Shows live auctions in a RecyclerView, fetching them page by page from the live_auctions
 * endpoint with OkHttp and turning each JSON entry into an AuctionBean. onCreateView builds the
 * adapter over liveAuctionList, attaches the scroll listener and asks for page 1. The listener
 * asks for each later page once the last row is fully in view. Responses arrive on a background
 * thread, which parses the page and posts runnables that append it on the UI thread. pageIndex,
 * isLoading and noMoreAuction are shared by the listener and those callbacks: isLoading false
 * marks the first load, shown with a dialog, and true marks a next-page load, shown with the
 * inline bar.
 */
package com.obvivia.vehicledunia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.AuctionAdapter;
import com.obvivia.vehicledunia.beans.AuctionBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveAuctionFragment extends Fragment {

    RecyclerView rvLiveAuction;
    AuctionAdapter liveAuctionAdapter;
    ProgressBar progressBar;
    /**
     * Sent as the search field with every page, so all pages of one fragment share one filter.
     */
    String etSearch = "";
    /**
     * The adapter holds this same list, so each change to it must be followed by a notify call on
     * the UI thread.
     */
    ArrayList<AuctionBean> liveAuctionList = new ArrayList<>();
    /**
     * One-based. The scroll listener raises it before a next-page request, and onFailure lowers it
     * again.
     */
    int pageIndex = 1;
    /**
     * True only while a scroll-started page request is in flight. It also chooses between the
     * dialog and the inline progress bar.
     */
    boolean isLoading=false;
    /**
     * While true, the scroll listener starts no new requests.
     */
    boolean noMoreAuction=false;
    boolean isSearch=false;
    /**
     * Kept so that callbacks can still post to the UI thread after getActivity() has started
     * returning null.
     */
    Activity activity;
    FragmentActivity fragmentActivity;
    TextView tvNoData;

    /**
     * Sets the search text and the starting paging state on a fresh fragment. The Activity passed
     * in is used until onCreateView replaces it with requireActivity().
     */
    public static LiveAuctionFragment newInstance(String etSearch, Activity activity) {
        LiveAuctionFragment liveAuctionFragment = new LiveAuctionFragment();
        liveAuctionFragment.liveAuctionList.clear();
        liveAuctionFragment.pageIndex = 1;
        liveAuctionFragment.etSearch = etSearch;
        liveAuctionFragment.isLoading = false;
        liveAuctionFragment.noMoreAuction = false;
        liveAuctionFragment.activity=activity;
        liveAuctionFragment.isSearch=true;
        liveAuctionFragment.fragmentActivity = liveAuctionFragment.getActivity();
        return liveAuctionFragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_live_auction, container, false);
        rvLiveAuction = view.findViewById(R.id.rv_live_auction);
        tvNoData = view.findViewById(R.id.tv_no_data);
        progressBar = view.findViewById(R.id.progressBar);
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // The adapter gets liveAuctionList itself, so later addAll calls show up once
        // notifyDataSetChanged runs. It must exist before setUpRecyclerView attaches it.
        liveAuctionAdapter = new AuctionAdapter(liveAuctionList, requireActivity(), fragmentManager, "live");
        setUpRecyclerView();
        activity = requireActivity();
        if (InternetConnection.checkConnection(getActivity())) {
            // With both flags false, the first request takes the progress-dialog path and the
            // scroll listener stays free to load later pages.
            noMoreAuction = false;
            isLoading = false;
            getAuctionsList(etSearch);
        } else {
            // With no connection, no request is made and the list stays empty.
            ProjectUtils pu = new ProjectUtils();
            pu.no_internet(getActivity());
        }
        return view;
    }

    /**
     * Posts one page request for the current pageIndex. Callers set pageIndex and isLoading before
     * calling, and the response handling reads both.
     */
    private void getAuctionsList(String search) {

        // Takes the current host whenever the fragment is attached, falling back to the stored one
        // otherwise.
        if(getActivity()!=null){
            activity=getActivity();
        }
        // A new dialog is built on every call, but only a first load, with isLoading false, shows
        // it. A next page uses the inline bar instead.
        ProgressBuilder progressDialog = new ProgressBuilder(activity);
        if (!isLoading) {
            progressDialog.show();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        // A new client is built for each request. The form carries the stored user id, the search
        // text and the page number as a string, for example "3".
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(activity,"USER_ID"))
                .addFormDataPart("search", search)
                .addFormDataPart("page_number", String.valueOf(pageIndex))
                .build();

        // The endpoint is the api_local_url string resource followed by "live_auctions". The
        // stored token is sent as a Bearer value.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"live_auctions")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization","Bearer "+ PrefManager.getString(activity,"USER_TOKEN"))

                .build();
        // OkHttp runs both callbacks on a background thread, which is why every view and adapter
        // change below is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Hides only the indicator this request showed. A failed next page is asked for
                // again by the next scroll to the end. The stored activity stays valid after the
                // fragment is detached.
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (!isLoading) {
                                    progressDialog.dismiss();
                                } else
                                {
                                    progressBar.setVisibility(View.GONE);
                                    isLoading = false;
                                    // This makes the next scroll ask for the same page: if page 3
                                    // fails, pageIndex goes back to 2 and the next scroll raises
                                    // it to 3 again.
                                    pageIndex--;
                                }
                            }
                        });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Reads the whole body as a single string. A null body throws a
                    // NullPointerException, which the catch below handles.
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns "" for an absent key, so a reply without status goes to
                    // the else branch rather than throwing.
                    String Status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String Code = jsonObject.optString("code");
                    JSONArray jsonArray = null;
                    if (Status.equalsIgnoreCase("true")) {
                        // data and live_auctions are read as strings and parsed again. A missing
                        // key gives "", which makes the JSON constructors throw into the catch.
                        String DATA = jsonObject.optString("data");
                        JSONObject DATA_Object = new JSONObject(DATA);
                        String live_auctions = DATA_Object.optString("live_auctions").trim();
                        jsonArray = new JSONArray(live_auctions);
                        // The page is collected here and appended on the UI thread, just before the
                        // adapter is notified: the list is the adapter's.
                        final ArrayList<AuctionBean> page = new ArrayList<>();
                        System.out.println("buildingList_result=length " + jsonArray.length());

                        if (jsonArray.length() != 0) {
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject jsonobject1 = jsonArray.getJSONObject(index);
                                // getString throws when a key is absent, so one incomplete entry
                                // drops the whole page into the catch below.
                                String id = jsonobject1.getString("id");
                                String auction_key = jsonobject1.getString("auction_key");
                                String title = jsonobject1.getString("title");
                                String mode = jsonobject1.getString("mode");
                                String start_date = jsonobject1.getString("start_date");
                                String end_date = jsonobject1.getString("end_date");
                                String status = jsonobject1.getString("status");
                                String state = jsonobject1.getString("state");
                                String category = jsonobject1.getString("category");
                                String city = jsonobject1.getString("city");
                                String venue = jsonobject1.getString("venue");
                                String created_at = jsonobject1.getString("created_at");
                                String no_of_items = jsonobject1.getString("no_of_items");
                                String bid_report_url=jsonobject1.getString("bid_report_url");

                                AuctionBean auctionBean = new AuctionBean();
                                auctionBean.setId(id);
                                auctionBean.setNo_of_items(no_of_items);
                                auctionBean.setAuction_key(auction_key);
                                auctionBean.setTitle(title);
                                auctionBean.setMode(mode);
                                auctionBean.setStart_date(start_date);
                                auctionBean.setEnd_date(end_date);
                                auctionBean.setStatus(status);
                                auctionBean.setState(state);
                                auctionBean.setCategory(category);
                                auctionBean.setCity(city);
                                auctionBean.setVenue(venue);
                                auctionBean.setCreated_at(created_at);
                                auctionBean.setBid_report_url(bid_report_url);

                                page.add(auctionBean);
                            }
                            Log.d("liveAuctionList","liveAuctionList"+page.size());
                            if(getActivity() ==null){
                                progressDialog.dismiss();
                            }

                        } else {
                            // This is set on the background thread. In the attached case, the UI
                            // runnables below reset it and then decide its final value.
                            noMoreAuction = true;

                            if(getActivity() ==null) {
                                activity.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pageIndex == 1) {
                                                    activity.findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                                                    activity.findViewById(R.id.rv_live_auction).setVisibility(View.GONE);
                                                } else {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                            }
                            if(getActivity() !=null) {
                                // Runs before the runnable posted at the end of this branch. For
                                // page 1 it shows the no-data text and clears the list. For a
                                // later page it clears isLoading, so that runnable takes its
                                // pageIndex != 1 path.
                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pageIndex == 1) {
                                                    tvNoData.setVisibility(View.VISIBLE);
                                                    liveAuctionList.clear();
                                                    noMoreAuction = false;
                                                    isLoading = false;
                                                    liveAuctionAdapter.notifyDataSetChanged();
                                                }

                                               if (pageIndex!=1) {
                                                   progressBar.setVisibility(View.GONE);
                                                   isLoading = false;
                                                   noMoreAuction = false;
                                               }
                                            }
                                        });
                            }
                        }
                        // Detached case: the views are looked up by id through the stored
                        // activity, because the fragment's own references may not match what is on
                        // screen.
                        if(getActivity() ==null) {
                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.findViewById(R.id.rv_live_auction).setVisibility(View.VISIBLE);
                                            liveAuctionList.addAll(page);
                                            liveAuctionAdapter.notifyDataSetChanged();

                                            if (!isLoading) {
                                                progressDialog.dismiss();
                                            } else {
                                                progressBar.setVisibility(View.GONE);
                                                isLoading = false;
                                            }
                                        }
                                    });
                        }
                        if(getActivity() !=null) {
                            // jsonArray is assigned more than once, so it is not effectively final
                            // and cannot be captured by the anonymous Runnable. This copy can be.
                            JSONArray finalJsonArray = jsonArray;
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Trace of an empty page 3: the earlier runnable has
                                            // set isLoading and noMoreAuction to false. Here
                                            // isLoading is false and pageIndex is not 1, so the
                                            // bar is hidden and the zero length sets noMoreAuction
                                            // back to true. For an empty page 1, only the dialog
                                            // is dismissed, and noMoreAuction stays false.
                                            rvLiveAuction.setVisibility(View.VISIBLE);
                                            liveAuctionList.addAll(page);
                                            liveAuctionAdapter.notifyDataSetChanged();
                                            if (!isLoading) {
                                                if (pageIndex == 1) {
                                                    progressDialog.dismiss();
                                                } else {
                                                    progressBar.setVisibility(View.GONE);
                                                    isLoading = false;
                                                    if (finalJsonArray.length() == 0) {
                                                        noMoreAuction = true;
                                                    }
                                                }
                                            } else {
                                                // The usual next-page path: a non-empty page was
                                                // appended, so the bar is hidden and the listener
                                                // may fetch again.
                                                progressBar.setVisibility(View.GONE);
                                                isLoading = false;
                                                if (finalJsonArray.length() == 0) {
                                                    noMoreAuction = true;
                                                }
                                            }

                                        }
                                    });
                        }

                    } else {
                        // Any false status ends this request's loading, as a failure does.
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isLoading) {
                                            progressDialog.dismiss();
                                        } else {
                                            progressBar.setVisibility(View.GONE);
                                            isLoading = false;
                                        }
                                    }
                                });
                        // Only codes 422 and 403 go on to ProjectUtils.Authorization with the
                        // server's message. requireActivity() throws IllegalStateException when
                        // the fragment is detached, and that lands in the catch.
                        if (Code.equalsIgnoreCase("422") || Code.equalsIgnoreCase("403")) {
                            requireActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ProjectUtils pu = new ProjectUtils();
                                            pu.Authorization(getActivity(), message);
                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    // This runs on the background thread. Unlike onFailure, it keeps pageIndex, so
                    // if page 3 fails to parse, the next scroll asks for page 4.
                    if (!isLoading) {
                        progressDialog.dismiss();
                    } else {
                        isLoading = false;
                    }
                    e.printStackTrace();
                }

            }
        });

    }


    private void setUpRecyclerView() {
        rvLiveAuction.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This promises the RecyclerView that changes to its items never change its own size, so
        // it can skip re-measuring itself.
        rvLiveAuction.setHasFixedSize(true);
        rvLiveAuction.setAdapter(liveAuctionAdapter);

        rvLiveAuction.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Load the next page once the last item is fully visible, until an empty page has
                // ended the list
                if (!isLoading && !noMoreAuction && layoutManager != null &&
                        layoutManager.findLastCompletelyVisibleItemPosition() == liveAuctionList.size() - 1) {
                    // isLoading is set before the request, so further onScrolled calls start no
                    // duplicate request while one is in flight. With 10 rows and row 9 fully
                    // shown, pageIndex goes from 1 to 2. With an empty list,
                    // findLastCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1),
                    // which also equals size() - 1.
                    isLoading = true;
                    pageIndex++;
                    getAuctionsList(etSearch);
                }

            }
        });
    }

}
