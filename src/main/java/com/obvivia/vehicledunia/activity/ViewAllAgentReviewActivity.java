/*
 * Shows the reviews for one agent. onCreate reads an agent id, a page value and a login id from
 * the launching intent. It wires the back icon and pull-to-refresh, then calls agent_review when a
 * connection is available. agent_review empties the shared beanList and POSTs the agent id with
 * the saved user token. The reply is parsed on an OkHttp worker thread into RTOCommentBean items,
 * and every view change is posted back with runOnUiThread. A non-empty result gets a new
 * RTOAgentReviewAdapter over beanList; otherwise the no-data text replaces the list.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.RTOAgentReviewAdapter;
import com.obvivia.vehicledunia.beans.RTOCommentBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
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

public class ViewAllAgentReviewActivity extends AppCompatActivity {

    ImageView ivback;
    /**
     * The same list instance is filled by the parser in agent_review and read by every adapter
     * built from it. It is cleared before each request and refilled in the response callback, so
     * the adapter is detached first and the RecyclerView never reads it while it is being emptied.
     */
    List<RTOCommentBean> beanList = new ArrayList<>();
    TextView tvnodata;
    RecyclerView rv_user;
    SwipeRefreshLayout swipeRefresh;
    /**
     * These come unchanged from the intent extras and are passed through to RTOAgentReviewAdapter;
     * id is also sent as the agent_id form field. Any of them is null if the caller left that
     * extra out.
     */
    String login_id ,id ,page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_agent_review);

        id = getIntent().getStringExtra("id");
        page = getIntent().getStringExtra("page");
        login_id = getIntent().getStringExtra("login_id");

        tvnodata = findViewById(R.id.tvnodata);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        ivback = findViewById(R.id.ivback);
        rv_user = findViewById(R.id.rv_user);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rv_user.setLayoutManager(mLayoutManager);
        rv_user.setItemAnimator(new DefaultItemAnimator());

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The SwipeRefreshLayout spinner is stopped at once. Progress for the reload is
                // shown by the ProgressBuilder dialog inside agent_review instead.
                swipeRefresh.setRefreshing(false);
                if (InternetConnection.checkConnection(ViewAllAgentReviewActivity.this)) {
                    agent_review();
                } else {
                    new ProjectUtils().no_internet(ViewAllAgentReviewActivity.this);
                }
            }
        });

        // The first load runs here, so the list is fetched once per creation and again only on
        // pull-to-refresh.
        if (InternetConnection.checkConnection(this)) {
            agent_review();
        } else {
            new ProjectUtils().no_internet(this);
        }
    }
    private void agent_review() {
        // The list is emptied and the adapter detached before anything is sent, so a failed
        // request leaves an empty list on screen rather than old rows.
        beanList.clear();
        rv_user.setAdapter(null);
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();

        // A new client with 60-second connect, read and write timeouts is built on every call.
        // enqueue runs the request off the main thread and calls back on an OkHttp worker thread.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("agent_id", id)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "agent-review")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(ViewAllAgentReviewActivity.this, "USER_TOKEN"))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the dialog is closed and the error printed. tvnodata
                // and rv_user keep the state they had, and no adapter is attached.
                runOnUiThread(new Runnable() {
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
                    String myResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + myResponse);
                    // Example: {"status":true,"code":200,"data":{"comments":[{…},{…}]}} yields
                    // status "true", because optString turns a boolean or a number into its text.
                    // In the same way a numeric 403 becomes the string "403" in code.
                    JSONObject json = new JSONObject(myResponse);
                    String status = json.optString("status");
                    String message = json.optString("message");
                    String code = json.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        // When data holds a JSON object, optString returns its serialized text,
                        // which is then parsed again into jsonObject.
                        String data = json.optString("data");

                        // If "data" or "comments" is missing, optString returns "", which the JSON
                        // constructors reject. That lands in the catch, which closes the dialog,
                        // shows the error and the empty view.
                        JSONObject jsonObject = new JSONObject(data);
                        String comments = jsonObject.optString("comments");

                        JSONArray jsonArray = new JSONArray(comments);

                        if (jsonArray.length() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    beanList.clear();
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_user.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            beanList.clear();

                            // Each array element becomes one RTOCommentBean, and a missing key
                            // leaves that field as an empty string instead of failing. The local
                            // id declared here exists only inside the loop.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String comment = jsonObject1.optString("comment");
                                String image = jsonObject1.optString("image");
                                String name = jsonObject1.optString("name");
                                String id = jsonObject1.optString("id");
                                String rate = jsonObject1.optString("rate");

                                RTOCommentBean rtoCommentBean = new RTOCommentBean();
                                rtoCommentBean.setComment(comment);
                                rtoCommentBean.setImage(image);
                                rtoCommentBean.setId(id);
                                rtoCommentBean.setRate(rate);
                                rtoCommentBean.setName(name);

                                beanList.add(rtoCommentBean);
                            }
                            // The list is filled on the worker thread and handed to an adapter
                            // only after the loop ends, so the adapter always starts with the
                            // complete set.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvnodata.setVisibility(View.GONE);
                                    rv_user.setVisibility(View.VISIBLE);
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    // This id is the agent id field from the intent, not a review
                                    // id from the loop above.
                                    RTOAgentReviewAdapter adapter = new RTOAgentReviewAdapter(beanList, ViewAllAgentReviewActivity.this , fragmentManager,id , page ,login_id);
                                    rv_user.setAdapter(adapter);
                                }
                            });
                        }
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(ViewAllAgentReviewActivity.this, message);
                            }
                        });

                    } else {
                        // Any other unsuccessful reply shows the no-data text without a toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvnodata.setVisibility(View.VISIBLE);
                                rv_user.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // The catch runs on a missing body, malformed JSON or an array element that is
                    // not an object. The exception text is then shown in a toast above the empty
                    // view.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ViewAllAgentReviewActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            tvnodata.setVisibility(View.VISIBLE);
                            rv_user.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * The back key and the back icon do the same thing: both only finish the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
