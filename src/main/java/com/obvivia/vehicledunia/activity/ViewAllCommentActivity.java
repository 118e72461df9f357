/*
 * Lists the comments on one vehicle and lets the user post a new one. onCreate reads the vehicle
 * id and a type from the intent, loads the list through vehical_bazar_comment_list, and runs the
 * load again on pull-to-refresh. Tapping send checks that the text box is not blank;
 * add_vehical_bazar_comment then POSTs the text with the saved user id and the vehicle id. After a
 * successful post the list is reloaded and the box emptied. Both requests send the saved user
 * token, run on OkHttp worker threads and post view changes back with runOnUiThread. beanList is
 * shared with the CommentAdapter built after each load.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.CommentAdapter;
import com.obvivia.vehicledunia.beans.VehcileBazzerCommentBean;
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

public class ViewAllCommentActivity extends AppCompatActivity {

    ImageView ivback, ivsend;
    /**
     * The same list is refilled in place by each load and handed to the adapter created
     * afterwards. vehical_bazar_comment_list clears it and detaches the adapter before sending, so
     * the RecyclerView never reads it mid-refill.
     */
    List<VehcileBazzerCommentBean> beanList = new ArrayList<>();
    EditText etcomment;
    RelativeLayout rlchat;
    View vline1;
    /**
     * Both values come from the intent extras. id is sent as vehical_id in both requests and
     * passed to the adapter; type is sent only with the list request. Either one is null if the
     * caller did not supply it.
     */
    String id, type;
    TextView tvnodata;
    RecyclerView rv_user;
    SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_comment);

        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        ivsend = findViewById(R.id.ivsend);
        etcomment = findViewById(R.id.etcomment);
        rlchat = findViewById(R.id.rlchat);
        vline1 = findViewById(R.id.vline1);
        swipeRefresh = findViewById(R.id.swipeRefresh);


        tvnodata = findViewById(R.id.tvnodata);
        ivback = findViewById(R.id.ivback);
        rv_user = findViewById(R.id.rv_user);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rv_user.setLayoutManager(mLayoutManager);
        rv_user.setItemAnimator(new DefaultItemAnimator());

        ivsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check, so input made only of spaces counts as
                // empty and nothing is sent.
                String strSentChat = etcomment.getText().toString().trim();
                if (strSentChat.isEmpty()) {
                    Toast.makeText(ViewAllCommentActivity.this, "Please add comment", Toast.LENGTH_SHORT).show();
                } else {
                    // add_vehical_bazar_comment reads etcomment again while it builds the body, so
                    // the text posted is the same trimmed string checked here.
                    add_vehical_bazar_comment();
                }

            }
        });

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The initial load starts before the refresh listener is registered. The listener only
        // fires on a user gesture, so this order makes no difference.
        if (InternetConnection.checkConnection(ViewAllCommentActivity.this)) {
            vehical_bazar_comment_list();
        } else {
            new ProjectUtils().no_internet(ViewAllCommentActivity.this);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, and the ProgressBuilder dialog shown by
                // the load takes its place.
                swipeRefresh.setRefreshing(false);
                if (InternetConnection.checkConnection(ViewAllCommentActivity.this)) {
                    vehical_bazar_comment_list();
                } else {
                    new ProjectUtils().no_internet(ViewAllCommentActivity.this);
                }
            }
        });
    }

    /**
     * Posts a new comment for vehicle id as the logged-in user. It does not touch beanList or the
     * adapter itself; the list changes only through the reload started after a successful reply.
     */
    private void add_vehical_bazar_comment() {
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();

        // A fresh client with 60-second timeouts is built for each post. enqueue sends it
        // asynchronously and calls back on an OkHttp worker thread.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"))
                .addFormDataPart("comments",etcomment.getText().toString().trim())
                .addFormDataPart("vehical_id", id)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "add/vehical/bazar/comment")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(ViewAllCommentActivity.this, "USER_TOKEN"))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the dialog is closed. The typed text stays in the box,
                // so the user can tap send again.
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
                    JSONObject json = new JSONObject(myResponse);
                    String status = json.optString("status");
                    String message = json.optString("message");
                    String code = json.optString("code");
                    // status is read with optString, so a JSON boolean true and the string "true"
                    // both count as success, in any letter case.
                    if (status.equalsIgnoreCase("true")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reload runs inside the UI-thread Runnable. It therefore
                                // starts on the main thread, where it clears the list and detaches
                                // the adapter before sending its own request. The box is emptied
                                // only on success.
                                vehical_bazar_comment_list();
                                etcomment.setText("");
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(ViewAllCommentActivity.this, message);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ViewAllCommentActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed only closes the dialog and prints the trace.
                    // No toast is shown and the list is not reloaded.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads every comment for vehicle id, sending the saved user id, the vehicle id and type. It
     * always starts by emptying beanList and detaching the adapter, so the screen shows nothing
     * until a reply fills it.
     */
    private void vehical_bazar_comment_list() {
        beanList.clear();
        rv_user.setAdapter(null);
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"))
                .addFormDataPart("vehical_id", id)
                .addFormDataPart("type", type)
                .build();

        // The request goes to the api_local_url string resource with the path appended, and
        // carries the stored USER_TOKEN as a bearer value in the X-Authorization header.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "vehical/bazar/comment/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(ViewAllCommentActivity.this, "USER_TOKEN"))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog is closed and the error printed. No adapter is
                // attached, so the list stays blank and the no-data text keeps its last
                // visibility.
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
                    JSONObject json = new JSONObject(myResponse);
                    String status = json.optString("status");
                    String message = json.optString("message");
                    String code = json.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        // If data holds a JSON object, optString returns its text, which is parsed
                        // again. The comments array inside it is read the same way.
                        String data = json.optString("data");

                        // If "data" or "comments" is missing, optString returns "", which the JSON
                        // constructors reject. That lands in the catch, which closes the dialog,
                        // shows the error and the empty view.
                        JSONObject jsonObject = new JSONObject(data);
                        String comments = jsonObject.optString("comments");

                        JSONArray jsonArray = new JSONArray(comments);

                        // An empty array shows the no-data text. beanList needs no clearing here
                        // because it was emptied before the request was sent.
                        if (jsonArray.length() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvnodata.setVisibility(View.VISIBLE);
                                    rv_user.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // Example: two array elements give two beans, in server order. Each
                            // copies seven fields (comment, comments, comment_id, image, name, day
                            // and replay), and any absent key becomes an empty string.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String comment = jsonObject1.optString("comment");
                                String image = jsonObject1.optString("image");
                                String name = jsonObject1.optString("name");
                                String comments1 = jsonObject1.optString("comments");
                                String comment_id = jsonObject1.optString("comment_id");
                                String day = jsonObject1.optString("day");
                                String replay = jsonObject1.optString("replay");

                                VehcileBazzerCommentBean vehcileBazzerCommentBean = new VehcileBazzerCommentBean();
                                vehcileBazzerCommentBean.setComment(comment);
                                vehcileBazzerCommentBean.setImage(image);
                                vehcileBazzerCommentBean.setName(name);
                                vehcileBazzerCommentBean.setComment_id(comment_id);
                                vehcileBazzerCommentBean.setComments(comments1);
                                vehcileBazzerCommentBean.setDay(day);
                                vehcileBazzerCommentBean.setReplay(replay);

                                beanList.add(vehcileBazzerCommentBean);
                            }
                            // The adapter is created only after every element has been added on
                            // the worker thread, so it starts with the whole list.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvnodata.setVisibility(View.GONE);
                                    rv_user.setVisibility(View.VISIBLE);
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    // The adapter gets the vehicle id from the intent and the
                                    // fixed label "comment".
                                    CommentAdapter adapter = new CommentAdapter(beanList, ViewAllCommentActivity.this, fragmentManager, id, "comment");
                                    rv_user.setAdapter(adapter);
                                }
                            });
                        }
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        // Reached only when status is not "true". For a 422 or 403 code the server
                        // message goes to ProjectUtils.Authorization; any other code shows the
                        // no-data text.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(ViewAllCommentActivity.this, message);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvnodata.setVisibility(View.VISIBLE);
                                rv_user.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // The catch handles a missing body, malformed JSON or a non-object array
                    // element by showing the exception text in a toast and the no-data view in
                    // place of the list.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ViewAllCommentActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            tvnodata.setVisibility(View.VISIBLE);
                            rv_user.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * The back key, like the back icon, only finishes the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
