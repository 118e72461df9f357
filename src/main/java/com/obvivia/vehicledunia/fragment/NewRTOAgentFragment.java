/*
 * Shows a paged, searchable list of RTO or insurance agents in a RecyclerView, with one tab button
 * per kind and an add/update row that opens AddAgentActivity. Every load goes through agent_list.
 * It POSTs the search text, the stored user id and currentPage, then on the UI thread appends the
 * parsed rows to beanList (the list the adapter holds) and switches the add row between its
 * sign-up and update forms. A fresh load (tab press, search action, swipe or first display) must
 * first reset currentPage to pageIndex, clear isLoading and empty beanList. Scrolling to the end
 * instead sets isLoading and raises currentPage by one. The type field picks which half of the
 * response is read and is also written to PrefManager under "temp".
 */
package com.obvivia.vehicledunia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AddAgentActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.adapter.InsuranceAgentAdapter;
import com.obvivia.vehicledunia.beans.RTOBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewRTOAgentFragment extends Fragment {
    /**
     * Selects which half of each response agent_list reads, "rto" or "insurance". The tab buttons
     * set it and copy it to PrefManager under "temp".
     */
    String type = "rto";

    Button btinsurance_agent, btrto_agent;
    ImageView ivadd,ivback;
    TextView tvnodata, tvadd;
    /**
     * rladd is the add/update row. It gets its click target only from a successful response, which
     * sets it again on every page.
     */
    RelativeLayout rladd;

    EditText etsearch;
    /**
     * pageIndex is only read, as the page number every fresh load resets currentPage to, and
     * currentPage is what goes out as page_number. With pageIndex 1, a fresh load followed by two
     * end-of-list scrolls sends pages 1, 2 and 3.
     */
    int pageIndex = 1;
    int currentPage = 1;
    /**
     * True only while a next-page request is in flight. agent_list and its callbacks read it to
     * choose the indicator: the full progress dialog when false, the bottom progressBar when true.
     * The scroll listener reads it so it does not ask twice.
     */
    boolean isLoading = false;
    /**
     * The same list object is handed to the adapter. It is changed only on the UI thread, and each
     * clear or addAll is followed by notifyDataSetChanged.
     */
    List<RTOBean> beanList = new ArrayList<>();
    RecyclerView rv_user;
    InsuranceAgentAdapter adapterRTOagent;
    SwipeRefreshLayout swipeRefresh;
    /**
     * progressBar is the small indicator for next pages, while progressDialog covers fresh loads.
     */
    ProgressBar progressBar;
    ProgressBuilder progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_rto_agent, container, false);

        tvnodata = rootView.findViewById(R.id.tvnodata);
        tvadd = rootView.findViewById(R.id.tvadd);
        ivadd = rootView.findViewById(R.id.ivadd);
        etsearch = rootView.findViewById(R.id.etsearch);
        btinsurance_agent = rootView.findViewById(R.id.btinsurance_agent);
        btrto_agent = rootView.findViewById(R.id.btrto_agent);
        rladd = rootView.findViewById(R.id.rladd);
        ivback = rootView.findViewById(R.id.ivback);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressDialog = new ProgressBuilder(getActivity());

        // The swipe spinner is stopped at once, and because isLoading is set false here,
        // agent_list shows its full dialog instead. The current type then restarts from the first
        // page with whatever is in the search box.
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(false);
            currentPage = pageIndex;
            isLoading = false;
            beanList.clear();
            adapterRTOagent.notifyDataSetChanged();
            agent_list(type);
        });

        // The back arrow replaces whatever is in ll_home with NewAuctionFragment. The transaction
        // is not added to the back stack.
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment firstFragment = new NewAuctionFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_home, firstFragment);
                transaction.commit();
            }
        });

        // Only the keyboard search action starts a query. The text is read later, inside
        // agent_list, so next-page requests reuse whatever is in the box when the scroll happens.
        etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    currentPage = pageIndex;
                    isLoading = false;
                    beanList.clear();
                    adapterRTOagent.notifyDataSetChanged();
                    agent_list(type);
                    return true;
                }
                return false;
            }
        });

        rv_user = rootView.findViewById(R.id.rv_user);
        rv_user.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_user.setHasFixedSize(true);
        // The adapter is built on beanList itself, so filling or clearing that list and notifying
        // is all it takes to redraw.
        adapterRTOagent = new InsuranceAgentAdapter(beanList, getActivity());
        rv_user.setAdapter(adapterRTOagent);
        rv_user.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This cast holds because the layout manager set just above is a
                // LinearLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastItem = linearLayoutManager.findLastVisibleItemPosition();

                // load the next page once the last item is fully visible
                if (!isLoading) {
                    // Fires when the last fully visible row is the last row in beanList. An empty
                    // list (a fresh load in flight, or nothing found) asks for no next page.
                    // isLoading is set before the request and cleared only when a response is
                    // handled, so further scrolls during the request ask for nothing.
                    if (!beanList.isEmpty() && linearLayoutManager.findLastCompletelyVisibleItemPosition() == beanList.size() - 1) {
                        isLoading = true;
                        currentPage += 1;
                        agent_list(type);
                    }
                }
            }
        });


        // The row starts in its sign-up look until the first response shows whether an agent id
        // exists. Tapping rladd does nothing before then, because no listener is set here.
        ivadd.setImageResource(R.drawable.add);
        tvadd.setText("RTO Agent sign up");

        // The first load runs only when a connection is found. Offline, the list stays empty and
        // nothing here retries.
        if (InternetConnection.checkConnection(getActivity())) {
            defualt_calling();
        } else {
            new ProjectUtils().no_internet(getActivity());
        }

        // For the RTO tab, the connection is checked before anything is reset, so offline the
        // current list stays. defualt_calling then sets the type again, loads the list and sets
        // the tab backgrounds.
        btrto_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getActivity())) {
                    currentPage = pageIndex;
                    isLoading = false;
                    beanList.clear();
                    adapterRTOagent.notifyDataSetChanged();
                    type = "rto";
                    PrefManager.setString(getActivity(), "temp", type);
                    defualt_calling();
                } else {
                    new ProjectUtils().no_internet(getActivity());
                }
            }
        });
        // type is "rto" at this point whether or not defualt_calling ran, so "temp" always starts
        // as "rto".
        PrefManager.setString(getActivity(), "temp", type);
        // For the insurance tab, the list is cleared, the type stored and the backgrounds switched
        // before the connection check. Offline, the tab still changes but shows no rows and sends
        // no request.
        btinsurance_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = pageIndex;
                isLoading = false;
                beanList.clear();
                adapterRTOagent.notifyDataSetChanged();
                type = "insurance";
                PrefManager.setString(getActivity(), "temp", type);
                btrto_agent.setBackgroundResource(R.drawable.bg_rto_agent2);
                btinsurance_agent.setBackgroundResource(R.drawable.bt_insurance_agent2);

                if (InternetConnection.checkConnection(getActivity())) {
                    agent_list(type);
                } else {
                    new ProjectUtils().no_internet(getActivity());
                }
            }
        });
        return rootView;
    }

    /**
     * Forces the RTO tab, loads it and sets both buttons to their variant-1 backgrounds (the
     * insurance tab uses variant 2). Callers must reset currentPage, isLoading and beanList first,
     * as btrto_agent does; at creation they already hold their starting values.
     */
    public void defualt_calling() {
        type = "rto";
        agent_list(type);
        btrto_agent.setBackgroundResource(R.drawable.bg_rto_agent1);
        btinsurance_agent.setBackgroundResource(R.drawable.bt_insurance_agent1);
    }

    /**
     * Sends one page request and handles the reply asynchronously. click_type is not sent: the
     * form carries only search, login_id and page_number, and click_type only decides whether the
     * rto or the insurance keys of data are read. currentPage and isLoading are read as they stand
     * at call time, so callers set them first.
     */
    private void agent_list(String click_type) {
        // A fresh load shows the blocking dialog. A next page shows the bottom bar, and only when
        // rows already exist, which the scroll listener's non-empty check guarantees.
        if (!isLoading) {
            progressDialog.show();
        } else {
            if (!beanList.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        // A new client, with 60-second connect, read and write timeouts, is built for each
        // request.
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // The trimmed search text goes with every page, so the pages of one search stay consistent
        // only while the box is not edited.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("search", etsearch.getText().toString().trim())
                .addFormDataPart("login_id", PrefManager.getString(getActivity(), "USER_ID"))
                .addFormDataPart("page_number", String.valueOf(currentPage))
                .build();
        // The URL is the api_local_url string resource plus the list path. The stored USER_TOKEN
        // is sent as a bearer value in the X-Authorization header.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "agent-by-type/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(getActivity(), "USER_TOKEN"))
                .build();
        Log.d("MYT", PrefManager.getString(getActivity(), "USER_ID") + "");
        // OkHttp runs these callbacks on a background thread, so each view change below is posted
        // with runOnUiThread. Before posting, the code checks getActivity, which is null once the
        // fragment is detached.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure or timeout, whichever indicator this request started is
                // ended. beanList is left as it was.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoading) {
                            progressDialog.dismiss();
                        } else {
                            isLoading = false;
                            progressBar.setVisibility(View.GONE);
                        }
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full. A status of "true" in any letter case means
                    // success; code is only looked at when status is not true.
                    String res = response.body().string().trim();
                    System.out.println("buildingList_result=" + res);
                    JSONObject jsonObject = new JSONObject(res);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");

                    if (status.equalsIgnoreCase("true")) {
                        String data_json = jsonObject.optString("data");
                        // data is read as text with optString and parsed again as an object. If
                        // data is missing, that parse throws and the catch block ends the loading
                        // state.
                        JSONObject json_data = new JSONObject(data_json);
                        if (click_type.equalsIgnoreCase("rto")) {
                            String rto_agent_id = json_data.optString("rto_agent_id");
                            String rto_membership = json_data.optString("rto_membership");

                            // A non-empty id other than "0" switches the row to its update form,
                            // which passes that id, "edit" and the membership. Otherwise it keeps
                            // the sign-up form, which passes "add" as both id and page. This runs
                            // on every successful page, not just the first.
                            if (!rto_agent_id.isEmpty() && !rto_agent_id.equalsIgnoreCase("0")) {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivadd.setImageResource(R.drawable.edit);
                                        tvadd.setText("RTO Agent update");
                                        rladd.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getActivity(), AddAgentActivity.class);
                                                intent.putExtra("id", rto_agent_id);
                                                intent.putExtra("selected_type", "RTO agent Update");
                                                intent.putExtra("page", "edit");
                                                intent.putExtra("membership", rto_membership);
                                                getActivity().startActivity(intent);
                                            }
                                        });
                                    }
                                });
                            } else {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivadd.setImageResource(R.drawable.add);
                                        tvadd.setText("RTO Agent sign up");
                                        rladd.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getActivity(), AddAgentActivity.class);
                                                intent.putExtra("id", "add");
                                                intent.putExtra("selected_type", "RTO agent Sign Up");
                                                intent.putExtra("page", "add");
                                                intent.putExtra("membership", rto_membership);
                                                getActivity().startActivity(intent);
                                            }
                                        });
                                    }
                                });
                            }

                            // The rows come as a JSON array under data.rto. If that key is
                            // missing, the parse throws into the catch block.
                            String rto_json = json_data.optString("rto");
                            JSONArray rto_array = new JSONArray(rto_json);
                            if (rto_array.length() != 0) {
                                final List<RTOBean> rows = new ArrayList<>();
                                for (int i = 0; i < rto_array.length(); i++) {
                                    JSONObject jsonObject1 = rto_array.getJSONObject(i);
                                    String id = jsonObject1.optString("id");
                                    String login_id = jsonObject1.optString("login_id");
                                    String name = jsonObject1.optString("name");
                                    String phone = jsonObject1.optString("phone");
                                    String email = jsonObject1.optString("email");
                                    String state = jsonObject1.optString("state");
                                    String city = jsonObject1.optString("city");
                                    String rto_area = jsonObject1.optString("rto_area");
                                    String kyc_front_id = jsonObject1.optString("kyc_front_id");
                                    String kyc_back_id = jsonObject1.optString("kyc_back_id");
                                    String image = jsonObject1.optString("image");
                                    // This local type shadows the field, so setType receives the
                                    // row's own value and the field keeps the tab type.
                                    String type = jsonObject1.optString("type");
                                    String is_active = jsonObject1.optString("is_active");
                                    String created_at = jsonObject1.optString("created_at");
                                    String updated_at = jsonObject1.optString("updated_at");
                                    // getDouble throws if rating is missing or not numeric. That
                                    // sends the whole response to the catch block, and none of
                                    // this page's rows reach beanList.
                                    Double rating = jsonObject1.getDouble("rating");

                                    RTOBean bean = new RTOBean();
                                    // The pattern keeps at most one decimal digit and drops a
                                    // trailing zero: a rating of 4.0 becomes "4", and 3.46 becomes
                                    // "3.5".
                                    bean.setRating(new DecimalFormat("##.#").format(rating));
                                    bean.setUpdated_at(updated_at);
                                    bean.setCreated_at(created_at);
                                    bean.setIs_active(is_active);
                                    bean.setImage(image);
                                    bean.setType(type);
                                    bean.setKyc_back_id(kyc_back_id);
                                    bean.setKyc_front_id(kyc_front_id);
                                    bean.setRto_area(rto_area);
                                    bean.setCity(city);
                                    bean.setState(state);
                                    bean.setEmail(email);
                                    bean.setPhone(phone);
                                    bean.setId(id);
                                    bean.setLogin_id(login_id);
                                    bean.setName(name);
                                    // Rows are collected on the network thread; they join
                                    // beanList, and the adapter is notified, on the UI thread.
                                    rows.add(bean);
                                }

                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rows are appended, never replaced. A fresh load relies
                                        // on the caller having emptied beanList first, and a next
                                        // page adds below the rows already shown.
                                        beanList.addAll(rows);
                                        tvnodata.setVisibility(View.GONE);
                                        rv_user.setVisibility(View.VISIBLE);
                                        adapterRTOagent.notifyDataSetChanged();
                                    }
                                });

                            } else {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The no-data text appears only when nothing has loaded
                                        // at all, so an empty later page keeps the rows already
                                        // shown. The button keeps the state set above.
                                        if (beanList.isEmpty()) {
                                            tvnodata.setVisibility(View.VISIBLE);
                                            tvnodata.setText("You have no RTO Agent yet!");
                                            rv_user.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        } else {
                            // Any click_type other than "rto" (letter case ignored) reads the
                            // insurance keys. The steps mirror the RTO branch.
                            String insurance_agent_id = json_data.optString("insurance_agent_id");
                            String insurance_membership = json_data.optString("insurance_membership");

                            // Same id test as the RTO branch. Here the sign-up form passes
                            // "Insurance Agent" as selected_type.
                            if (!insurance_agent_id.isEmpty() && !insurance_agent_id.equalsIgnoreCase("0")) {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivadd.setImageResource(R.drawable.edit);
                                        tvadd.setText("Insurance Agent update");
                                        rladd.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getActivity(), AddAgentActivity.class);
                                                intent.putExtra("id", insurance_agent_id);
                                                intent.putExtra("selected_type", "Insurance Agent Update");
                                                intent.putExtra("page", "edit");
                                                intent.putExtra("membership", insurance_membership);
                                                getActivity().startActivity(intent);
                                            }
                                        });
                                    }
                                });
                            } else {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        ivadd.setImageResource(R.drawable.add);
                                        tvadd.setText("Insurance Agent sign up");
                                        rladd.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getActivity(), AddAgentActivity.class);
                                                intent.putExtra("id", "add");
                                                intent.putExtra("selected_type", "Insurance Agent");
                                                intent.putExtra("page", "add");
                                                intent.putExtra("membership", insurance_membership);
                                                getActivity().startActivity(intent);
                                            }
                                        });
                                    }
                                });
                            }

                            String insurance_json = json_data.optString("insurance");
                            // Insurance rows come as a JSON array under data.insurance. A missing
                            // key throws into the catch block.
                            JSONArray insurance_array = new JSONArray(insurance_json);
                            if (insurance_array.length() != 0) {
                                final List<RTOBean> rows = new ArrayList<>();
                                for (int i = 0; i < insurance_array.length(); i++) {
                                    JSONObject jsonObject1 = insurance_array.getJSONObject(i);
                                    String id = jsonObject1.optString("id");
                                    String login_id = jsonObject1.optString("login_id");
                                    String name = jsonObject1.optString("name");
                                    String phone = jsonObject1.optString("phone");
                                    String email = jsonObject1.optString("email");
                                    String state = jsonObject1.optString("state");
                                    String city = jsonObject1.optString("city");
                                    String rto_area = jsonObject1.optString("rto_area");
                                    String kyc_front_id = jsonObject1.optString("kyc_front_id");
                                    String kyc_back_id = jsonObject1.optString("kyc_back_id");
                                    String image = jsonObject1.optString("image");
                                    String type = jsonObject1.optString("type");
                                    String is_active = jsonObject1.optString("is_active");
                                    String created_at = jsonObject1.optString("created_at");
                                    String updated_at = jsonObject1.optString("updated_at");
                                    // As in the RTO loop, a missing or non-numeric rating throws
                                    // and drops the whole page.
                                    Double rating = jsonObject1.getDouble("rating");

                                    RTOBean bean = new RTOBean();
                                    bean.setRating(new DecimalFormat("##.#").format(rating));
                                    bean.setUpdated_at(updated_at);
                                    bean.setCreated_at(created_at);
                                    bean.setIs_active(is_active);
                                    bean.setImage(image);
                                    bean.setType(type);
                                    bean.setKyc_back_id(kyc_back_id);
                                    bean.setKyc_front_id(kyc_front_id);
                                    bean.setRto_area(rto_area);
                                    bean.setCity(city);
                                    bean.setState(state);
                                    bean.setEmail(email);
                                    bean.setPhone(phone);
                                    bean.setId(id);
                                    bean.setLogin_id(login_id);
                                    bean.setName(name);
                                    rows.add(bean);
                                }

                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same append rule as the RTO rows: the caller must have
                                        // cleared the list for a fresh load.
                                        beanList.addAll(rows);
                                        tvnodata.setVisibility(View.GONE);
                                        rv_user.setVisibility(View.VISIBLE);
                                        adapterRTOagent.notifyDataSetChanged();
                                    }
                                });

                            } else {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Same rule as the RTO branch: only an empty list shows
                                        // the insurance no-data text.
                                        if (beanList.isEmpty()) {
                                            tvnodata.setVisibility(View.VISIBLE);
                                            tvnodata.setText("You have no Insurance Agent yet!");
                                            rv_user.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }

                        if (getActivity() == null) {
                            return;
                        }
                        // This is posted after the rows runnable, so the UI thread adds the rows
                        // before the loading state ends. isLoading shows which indicator this
                        // request started, and dismiss is skipped when getDialog returns null.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isLoading) {
                                    if (progressDialog.getDialog() != null) {
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    isLoading = false;
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                isLoading = false;
                                progressBar.setVisibility(View.GONE);
                                new ProjectUtils().Authorization(getActivity(), message);
                            }
                        });
                    } else {
                        // Any other failed status shows tvnodata with whatever text it last held.
                        // Unlike an empty array, it hides the list even when earlier pages are
                        // loaded.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                isLoading = false;
                                progressBar.setVisibility(View.GONE);
                                tvnodata.setVisibility(View.VISIBLE);
                                rv_user.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    if (!isLoading) {
                        progressDialog.dismiss();
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                    e.printStackTrace();
                } finally {
                    // The swipe spinner is stopped whether the response succeeded or threw.
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }


    /**
     * The root view takes focus so its key listener receives the back key. Back then opens
     * NavigationActivity with an empty page extra and finishes the host activity, rather than
     * going back within the fragment stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is handled, so one press acts once, and returning true
                // consumes it. Every other key is passed on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent intent = new Intent(getActivity(), NavigationActivity.class);
                    intent.putExtra("page", "");
                    startActivity(intent);
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
    }
}
