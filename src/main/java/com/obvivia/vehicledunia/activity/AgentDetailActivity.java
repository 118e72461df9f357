/*
 * Shows one agent's profile: name, phone, address, average rating, review count and a list of
 * review comments, all fetched in a single POST keyed by the agent id from the launching intent.
 * onCreate binds the views and calls agent_detail when a connection is available. agent_detail
 * parses the reply on the OkHttp callback thread into beanList, then on the UI thread fills the
 * views, wires the click handlers and sets the review adapter. The write-review popup collects a
 * comment and a star rating and hands them to add_agent_review, which posts them and on success
 * opens a fresh copy of this screen with the same page and id. Both requests send the stored
 * USER_TOKEN as a bearer header, and both send 422 or 403 codes to ProjectUtils.Authorization.
 */
package com.obvivia.vehicledunia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.RTOAgentReviewAdapter;
import com.obvivia.vehicledunia.beans.RTOCommentBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class AgentDetailActivity extends AppCompatActivity {

    TextView tvusername, tvwrite_review, tvaddress, tvreviews, tvheading, tvphone, tvallreview;
    ImageView ivprofile, ivback;
    RatingBar rbview;
    RecyclerView rv_user;
    /**
     * Kept as a field because the popup's cancel and post listeners are created before the dialog
     * exists. They read this field only when tapped, after create() has assigned it.
     */
    AlertDialog alertDialog;
    /**
     * id is sent as agent_id in both requests. page becomes the heading text and is passed on to
     * the review screens and the adapter.
     */
    String id, page;
    /**
     * Holds the parsed comments. The adapter set in agent_detail is given this same list instance.
     * It is cleared before each load so that a reload does not append duplicates.
     */
    List<RTOCommentBean> beanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rto_agent_detail);

        // Read before anything else, because agent_detail sends id and later passes both values on
        // to other screens.
        page = getIntent().getStringExtra("page");
        id = getIntent().getStringExtra("id");

        rbview = findViewById(R.id.rbview);
        ivback = findViewById(R.id.ivback);
        tvallreview = findViewById(R.id.tvallreview);
        tvphone = findViewById(R.id.tvphone);
        tvaddress = findViewById(R.id.tvaddress);
        tvreviews = findViewById(R.id.tvreviews);
        tvusername = findViewById(R.id.tvusername);
        ivprofile = findViewById(R.id.ivprofile);
        tvheading = findViewById(R.id.tvheading);
        tvwrite_review = findViewById(R.id.tvwrite_review);
        rv_user = findViewById(R.id.rv_user);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_user.setLayoutManager(layoutManager);
        rv_user.setItemAnimator(new DefaultItemAnimator());
        rv_user.setNestedScrollingEnabled(false);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Log.d("MYT", page + "");
        tvheading.setText(page);

        // The detail request runs only here, on creation. With no connection,
        // ProjectUtils.no_internet is called instead and the views keep their layout defaults.
        if (InternetConnection.checkConnection(this)) {
            agent_detail();
        } else new ProjectUtils().no_internet(this);


    }

    /**
     * Fetches agent details and comments in one POST and fills the whole screen from the reply.
     * Any exception while reading or parsing the reply, including a missing data or agentdetails
     * object, is caught: the progress dialog closes and the error is shown in a toast.
     */
    private void agent_detail() {
        beanList.clear();
        ProgressBuilder progressBuilder = new ProgressBuilder(this);
        progressBuilder.show();
        // A new client is built for each call, with 60-second connect, read and write limits. A
        // timeout ends in onFailure, which only closes the progress dialog and logs the message.
        OkHttpClient client = new OkHttpClient()
                .newBuilder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("agent_id", id)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "agent/detail")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this, "USER_TOKEN"))

                .build();
        // enqueue runs the call off the main thread, so every view change below is posted through
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AgentDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBuilder.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {

                try {
                    progressBuilder.dismiss();
                    // The body is read once as text. status, code and message come from top-level
                    // keys. The branch depends first on status equalling true, ignoring case, and
                    // then on code.
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject jsonobject = new JSONObject(result);
                    final String status = jsonobject.optString("status");
                    final String code = jsonobject.optString("code");
                    final String message = jsonobject.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        String data = jsonobject.optString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        String agentdetails = jsonObject.optString("agentdetails");
                        JSONObject agentobject = new JSONObject(agentdetails);
                        final String login_id = agentobject.optString("login_id");
                        final String name = agentobject.optString("name");
                        final String phone = agentobject.optString("phone");
                        final String email = agentobject.optString("email");
                        final String state = agentobject.optString("state");
                        final String city = agentobject.optString("city");
                        final String rto_area = agentobject.optString("rto_area");
                        final String kyc_front_id = agentobject.optString("kyc_front_id");
                        final String kyc_back_id = agentobject.optString("kyc_back_id");
                        final String image = agentobject.optString("image");
                        final String type = agentobject.optString("type");
                        final String is_active = agentobject.optString("is_active");
                        final String created_at = agentobject.optString("created_at");
                        final String updated_at = agentobject.optString("updated_at");
                        final String comments = agentobject.optString("comments");
                        final String rating = agentobject.optString("rating");

                        // comments holds a JSON array in string form. Each entry becomes one
                        // RTOCommentBean with comment, image, name, id and rate, appended in the
                        // order the server sent them.
                        final JSONArray jsonArray = new JSONArray(comments);
                        // With no comments the list is only cleared, so the adapter receives an
                        // empty list. Otherwise the list is cleared again and rebuilt here on the
                        // callback thread, before the UI runnable below reads it.
                        if (jsonArray.length() == 0) {
                            AgentDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    beanList.clear();
                                }
                            });
                        } else {
                            beanList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String comment = jsonObject1.optString("comment");
                                String image1 = jsonObject1.optString("image");
                                String name1 = jsonObject1.optString("name");
                                String id1 = jsonObject1.optString("id");
                                String rate1 = jsonObject1.optString("rate");
                                RTOCommentBean rtoCommentBean = new RTOCommentBean();
                                rtoCommentBean.setComment(comment);
                                rtoCommentBean.setImage(image1);
                                rtoCommentBean.setId(id1);
                                rtoCommentBean.setRate(rate1);
                                rtoCommentBean.setName(name1);
                                beanList.add(rtoCommentBean);
                            }
                        }

                        AgentDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The rating is parsed only when it is non-empty and not the text
                                // null, because Float.parseFloat throws on both. For example,
                                // "3.5" shows three and a half stars; otherwise the bar keeps its
                                // current value.
                                if (!rating.isEmpty() && !rating.equalsIgnoreCase("null")) {
                                    rbview.setRating(Float.parseFloat(rating));
                                }
                                // The write-review link is hidden when the stored USER_ID equals
                                // the agent's login_id. INVISIBLE keeps its space in the layout,
                                // unlike the GONE used for tvallreview below.
                                if (PrefManager.getString(AgentDetailActivity.this, "USER_ID").equalsIgnoreCase(login_id)) {
                                    tvwrite_review.setVisibility(View.INVISIBLE);
                                } else
                                    tvwrite_review.setVisibility(View.VISIBLE);

                                if (jsonArray.length() != 0) {
                                    tvallreview.setVisibility(View.VISIBLE);

                                } else tvallreview.setVisibility(View.GONE);
                                // Opens the full review list with the agent id, the heading and
                                // login_id. This link is visible only when at least one comment
                                // came back.
                                tvallreview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent inte = new Intent(AgentDetailActivity.this, ViewAllAgentReviewActivity.class);
                                        inte.putExtra("id", id);
                                        inte.putExtra("page", page);
                                        inte.putExtra("login_id", login_id);
                                        startActivity(inte);
                                    }
                                });
                                tvwrite_review.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The popup is inflated again on every tap, so nothing
                                        // typed in an earlier popup carries over.
                                        LayoutInflater inflater = LayoutInflater.from(AgentDetailActivity.this);
                                        View view1 = inflater.inflate(R.layout.write_review_popup, null);

                                        AlertDialog.Builder dialoge = new AlertDialog.Builder(AgentDetailActivity.this);
                                        dialoge.setView(view1);
                                        CircleImageView civProfile = view1.findViewById(R.id.civProfile);
                                        Button btpost = view1.findViewById(R.id.btpost);
                                        EditText etcomment = view1.findViewById(R.id.etcomment);
                                        // This local rbview hides the header's rating-bar field
                                        // inside this listener. The rating posted below is
                                        // therefore the one chosen in the popup, not the agent's
                                        // average.
                                        RatingBar rbview = view1.findViewById(R.id.rbview);
                                        TextView tvusername = view1.findViewById(R.id.tvusername);
                                        ImageView ivcancel = view1.findViewById(R.id.ivcancel);
                                        tvusername.setText(PrefManager.getString(AgentDetailActivity.this, "USER_NAME"));


                                        // Shows the signed-in user's stored name and profile
                                        // picture in the popup. skipMemoryCache makes Glide load
                                        // from its disk cache or the network each time instead of
                                        // from memory.
                                        Glide.with(AgentDetailActivity.this).load(PrefManager.getString(AgentDetailActivity.this, "USER_PROFILE")).placeholder(R.drawable.default_profile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(civProfile);

                                        ivcancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                        btpost.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The popup is dismissed first in both cases. Its
                                                // views are still referenced here, so the typed
                                                // comment and the rating can be read after
                                                // dismissal.
                                                alertDialog.dismiss();
                                                if (InternetConnection.checkConnection(AgentDetailActivity.this)) {
                                                    // getRating returns a float, so the rate is sent as
                                                    // text such as "4.0" or "3.5".
                                                    String rate = String.valueOf(rbview.getRating());
                                                    add_agent_review(etcomment.getText().toString().trim(), rate);
                                                } else
                                                    new ProjectUtils().no_internet(AgentDetailActivity.this);

                                            }
                                        });

                                        // alertDialog is assigned only here, after both listeners
                                        // are attached, so it is set before either can be tapped.
                                        alertDialog = dialoge.create();
                                        alertDialog.show();
                                        // The window background is set to transparent after
                                        // show(), so only the inflated layout's own background is
                                        // visible.
                                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    }
                                });
                                tvphone.setText(phone);
                                // An empty area or the text null is dropped from the address. For
                                // example, city Pune and state MH with no area give "Pune MH";
                                // with area A the result is "A Pune MH".
                                if (rto_area.isEmpty() || rto_area.equalsIgnoreCase("null") || rto_area.equalsIgnoreCase("NULL")) {
                                    tvaddress.setText(city + " " + state);
                                } else
                                    tvaddress.setText(rto_area + " " + city + " " + state);
                                // The count is the number of comment entries returned, not a
                                // separate server field. For example, three entries give "3
                                // Reviews" and one gives "1 Reviews".
                                tvreviews.setText(jsonArray.length() + " Reviews");
                                tvusername.setText(name);

                                // The agent's image falls back to no_image while loading or when
                                // the URL is empty. Tapping it opens the same URL in
                                // ZoomProfileActivity.
                                Glide.with(AgentDetailActivity.this).load(image).placeholder(R.drawable.no_image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivprofile);
                                ivprofile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent inte = new Intent(AgentDetailActivity.this, ZoomProfileActivity.class);
                                        inte.putExtra("image_path", image);
                                        startActivity(inte);
                                    }
                                });

                                tvphone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // and does not place the call, so no call permission is
                                        // needed.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                        startActivity(intent);
                                    }
                                });

                                FragmentManager fragmentManager = AgentDetailActivity.this.getSupportFragmentManager();
                                // The adapter is built after beanList has been filled. It receives
                                // that list together with the fragment manager, the agent id, the
                                // heading and login_id.
                                RTOAgentReviewAdapter rtoAgentReviewAdapter = new RTOAgentReviewAdapter(beanList, AgentDetailActivity.this, fragmentManager, id, page, login_id);
                                rv_user.setAdapter(rtoAgentReviewAdapter);
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        AgentDetailActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                new ProjectUtils().Authorization(AgentDetailActivity.this, message);
                            }
                        });
                    } else {
                        AgentDetailActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(AgentDetailActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    progressBuilder.dismiss();
                    e.printStackTrace();
                    AgentDetailActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(AgentDetailActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * Posts the popup's comment and rating for this agent, with the stored USER_ID as login_id;
     * the comment is sent even when empty. On success the server message is shown and a new
     * AgentDetailActivity starts with the same page and id, so the new review appears in a fresh
     * load. This instance is not finished and stays beneath the new one. Other status values show
     * the message or go to ProjectUtils.Authorization. Parse errors only print a stack trace, with
     * no toast.
     */
    private void add_agent_review(String comments, String rate) {
        ProgressBuilder progressBuilder = new ProgressBuilder(this);
        progressBuilder.show();
        OkHttpClient client = new OkHttpClient()
                .newBuilder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        // Built with the same 60-second limits as the detail call. The four form fields below are
        // the whole request body.
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("comments", comments)
                .addFormDataPart("rate", rate)
                .addFormDataPart("agent_id", id)
                .addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"))
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "add-agent-review")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AgentDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBuilder.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {

                try {
                    progressBuilder.dismiss();
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject jsonobject = new JSONObject(result);
                    final String status = jsonobject.optString("status");
                    final String code = jsonobject.optString("code");
                    final String message = jsonobject.optString("message");
                    if (status.equalsIgnoreCase("true")) {

                        AgentDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AgentDetailActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                Intent intent1 = new Intent(AgentDetailActivity.this, AgentDetailActivity.class);
                                intent1.putExtra("page", page);
                                intent1.putExtra("id", id);
                                startActivity(intent1);
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        AgentDetailActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                new ProjectUtils().Authorization(AgentDetailActivity.this, message);
                            }
                        });
                    } else {
                        AgentDetailActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(AgentDetailActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    progressBuilder.dismiss();
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Defers to the default behaviour, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
