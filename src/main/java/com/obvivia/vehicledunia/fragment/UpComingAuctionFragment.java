/*
 * Shows a paged, searchable list of upcoming auctions in a RecyclerView. onCreateView builds the
 * adapter over the fragment's own list, attaches a scroll listener and fetches page one. Each
 * scroll that brings the last item fully into view, while no load is running, raises pageIndex and
 * fetches the next page. getAuctionsList sends an authorized GET with OkHttp, parses the reply on
 * OkHttp's background thread, and posts list changes, spinner changes and flag resets back to the
 * UI thread. The scroll listener and the network callbacks share pageIndex, isLoading and
 * noMoreAuction.
 */
package com.obvivia.vehicledunia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpComingAuctionFragment extends Fragment {

    /**
     * The adapter is given this same list object, so the callbacks change it only inside
     * runOnUiThread and then notify the adapter.
     */
    ArrayList<AuctionBean> upcomingAuctionList = new ArrayList<>();
    AuctionAdapter upcomingAuctionAdapter;
    RecyclerView rvLiveAuction;
    ProgressBar progressBar;
    TextView tvNoData;
    Context context;
    String etSearch = "";
    /**
     * One-based page number sent as page_number; it is raised by one before each next-page request
     * and lowered by one when that request fails.
     */
    int pageIndex = 1;
    /**
     * isLoading is true while a next-page request runs: it blocks further scroll loads and makes
     * getAuctionsList show the inline progress bar instead of the dialog. noMoreAuction is set
     * when a later page comes back empty and stops scroll loads.
     */
    boolean isLoading = false, noMoreAuction = false;

    /**
     * Resets paging state and stores the search term and context. The caller shows the returned
     * fragment, whose first load searches for that term.
     */
    public static UpComingAuctionFragment newInstance(String etSearch, Context context) {
        UpComingAuctionFragment upComingAuctionFragment = new UpComingAuctionFragment();
        upComingAuctionFragment.upcomingAuctionList.clear();
        upComingAuctionFragment.pageIndex = 1;
        upComingAuctionFragment.etSearch = etSearch;
        upComingAuctionFragment.isLoading = false;
        upComingAuctionFragment.noMoreAuction = false;
        // This context is used only until getAuctionsList replaces it with the attached activity.
        upComingAuctionFragment.context = context;
        return upComingAuctionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_up_coming_auction, container, false);

        rvLiveAuction = root.findViewById(R.id.rv_live_auction);
        tvNoData = root.findViewById(R.id.tv_no_data);
        progressBar = root.findViewById(R.id.progressBar);

        // The adapter must exist before setUpRecyclerView, which attaches it to the RecyclerView.
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        upcomingAuctionAdapter = new AuctionAdapter(upcomingAuctionList, requireActivity(), fm, "upcoming_auction");
        setUpRecyclerView();

        // The first load searches for etSearch, which is empty unless newInstance stored a term.
        if (InternetConnection.checkConnection(getActivity())) {
            getAuctionsList(etSearch);
        } else {
            // With no connection nothing is fetched, so the list stays empty.
            new ProjectUtils().no_internet(getActivity());
        }
        return root;
    }

    /**
     * Builds the request from the given term and the current pageIndex, then returns right after
     * enqueueing; results arrive in the callbacks. For a next page the caller must set isLoading
     * and raise pageIndex first, as the scroll listener does.
     */
    private void getAuctionsList(String etSearch) {
        if (getActivity() != null)
            context = getActivity();
        // A dialog is created on every call but shown only for a first load; each path below
        // dismisses it or hides progressBar.
        ProgressBuilder progressDialog = new ProgressBuilder(context);
        if (!isLoading) {
            progressDialog.show();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // The term is appended as given. For example, an empty term at pageIndex 3 yields
        // "...live_auctions?&limit=&sort=&search=&login_id=<USER_ID>&page_number=3", and the
        // stored token goes in the X-Authorization header as a Bearer value.
        Request request = new Request.Builder()
                .url(context.getString(R.string.api_local_url) + "live_auctions?&limit=&sort=&search=" + etSearch + "&login_id=" + PrefManager.getString(context, "USER_ID") + "&page_number=" + pageIndex)
                .method("GET", null)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(context, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // When the fragment is detached, only the dialog is closed and the flags are left
                // as they are.
                if (getActivity() == null) {
                    progressDialog.dismiss();
                    return;
                }
                // A failed next page is asked for again by the next scroll to the end.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isLoading is read when the failure arrives: true means a next page
                        // failed. If page 2 failed, pageIndex drops from 2 to 1, and the next
                        // scroll raises it to 2 again.
                        if (!isLoading) {
                            progressDialog.dismiss();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            isLoading = false;
                            pageIndex--;
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read at once. Any parse error, or an item missing a key
                    // below, jumps to the catch at the end.
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    // The expected shape is status "true" with data holding an upcoming_auctions
                    // array; optString returns data as JSON text, which is parsed again.
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonObject.optString("data");
                        jsonObject = new JSONObject(data);
                        String upcomingAuctions = jsonObject.optString("upcoming_auctions").trim();
                        JSONArray jsonArray = new JSONArray(upcomingAuctions);
                        // The page is collected here and appended on the UI thread, just before the
                        // adapter is notified: the list is the adapter's.
                        final ArrayList<AuctionBean> page = new ArrayList<>();
                        System.out.println("buildingList_result=" + "length " + jsonArray.length());
                        if (jsonArray.length() != 0) {
                            // Each field is read with getString, so one item missing any of these
                            // keys throws and drops the whole page.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                String id = jsonObject1.getString("id");
                                String auction_key = jsonObject1.getString("auction_key");
                                String title = jsonObject1.getString("title");
                                String mode = jsonObject1.getString("mode");
                                String start_date = jsonObject1.getString("start_date");
                                String end_date = jsonObject1.getString("end_date");
                                String status1 = jsonObject1.getString("status");
                                String state = jsonObject1.getString("state");
                                String category = jsonObject1.getString("category");
                                String city = jsonObject1.getString("city");
                                String venue = jsonObject1.getString("venue");
                                String created_at = jsonObject1.getString("created_at");
                                String no_of_items = jsonObject1.getString("no_of_items");
                                String bid_report_url = jsonObject1.getString("bid_report_url");

                                AuctionBean auctionBean = new AuctionBean();
                                auctionBean.setId(id);
                                auctionBean.setNo_of_items(no_of_items);
                                auctionBean.setAuction_key(auction_key);
                                auctionBean.setTitle(title);
                                auctionBean.setMode(mode);
                                auctionBean.setStart_date(start_date);
                                auctionBean.setEnd_date(end_date);
                                auctionBean.setStatus(status1);
                                auctionBean.setState(state);
                                auctionBean.setCategory(category);
                                auctionBean.setCity(city);
                                auctionBean.setVenue(venue);
                                auctionBean.setCreated_at(created_at);
                                auctionBean.setBid_report_url(bid_report_url);

                                page.add(auctionBean);

                            }
                            // Detached while parsing: the dialog is closed here, and the return
                            // before the UI update skips the rest.
                            if (getActivity() == null)
                                progressDialog.dismiss();
                        } else {
                            if (getActivity() == null)
                                progressDialog.dismiss();
                            // An empty page sets noMoreAuction. On the first page it instead shows
                            // the no-data text, clears the list and resets both flags. For
                            // example, a search with no matches at page 1 shows tvNoData, while an
                            // empty page 4 only stops further scroll loads.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        noMoreAuction = true;
                                        if (pageIndex == 1) {
                                            tvNoData.setVisibility(View.VISIBLE);
                                            upcomingAuctionList.clear();
                                            noMoreAuction = false;
                                            isLoading = false;
                                            upcomingAuctionAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                        }

                        if (getActivity() == null)
                            return;
                        // This also runs after an empty page, adding nothing. It is posted after
                        // the empty-page runnable, so on the UI thread it runs second and still
                        // hides the bar and clears isLoading.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                upcomingAuctionList.addAll(page);
                                upcomingAuctionAdapter.notifyDataSetChanged();
                                // isLoading true marks a next page: the inline bar is hidden and
                                // the flag cleared, so the next scroll to the end can ask for
                                // pageIndex plus one.
                                if (!isLoading) {
                                    progressDialog.dismiss();
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    isLoading = false;
                                }
                            }
                        });

                    } else {
                        // Any false status ends this request's loading. Only codes 422 and 403 are
                        // passed on with the server message.
                        progressDialog.dismiss();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    isLoading = false;
                                }
                            });
                        }
                        // The server message is shown through ProjectUtils.Authorization on the UI
                        // thread. If the fragment is detached, requireActivity throws and the
                        // catch below handles it.
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProjectUtils pu = new ProjectUtils();
                                    pu.Authorization(getActivity(), message);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Reached on any parse or field error: only the dialog is dismissed and the
                    // stack trace is printed.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Attaches the layout manager, the adapter and the paging scroll listener; it must run after
     * the adapter is built.
     */
    private void setUpRecyclerView() {
        rvLiveAuction.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView that adapter changes do not change its own size, so they skip a full
        // relayout of the view.
        rvLiveAuction.setHasFixedSize(true);
        rvLiveAuction.setAdapter(upcomingAuctionAdapter);
        rvLiveAuction.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast relies on the LinearLayoutManager set at the top of setUpRecyclerView.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // A load starts when the last fully visible position is the list's last index.
                    // With 10 items, position 9 fully visible sets isLoading, moves pageIndex from
                    // 1 to 2 and fetches page 2.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == upcomingAuctionList.size() - 1) {
                        //bottom of list!
                        if (noMoreAuction)
                            return;
                        // Set before the request, so getAuctionsList shows the inline bar, and
                        // later onScrolled calls start no second request until a callback clears
                        // the flag.
                        isLoading = true;
                        pageIndex = pageIndex + 1;
                        getAuctionsList(etSearch);
                    }
                }

            }
        });
    }
}
