/*
 * Shows one comment of a vehicle listing with its replies, and lets the user post a new reply to
 * it. onCreate reads the comment and listing ids from the intent and loads the listing's comments.
 * The send button posts a reply through the same post method. A successful reply clears the box
 * and requests the list again, so the screen always redraws from what the server returns.
 * Responses arrive on OkHttp's worker thread and reach the views only through runOnUiThread.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One listing comment with its replies, and a box to reply to it. The extras "comment_id" and
 * "vehical_id" name the comment and its listing.
 */
public class CommentReplyActivity extends AppCompatActivity {
    ImageView ivback, ivsend;
    EditText etcommentreply;
    RecyclerView rv_reply;
    /**
     * Both are read once from the launching intent and go into every request; comment_id also
     * picks which fetched comment is shown.
     */
    String comment_id, vehical_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        comment_id = getIntent().getStringExtra("comment_id");
        vehical_id = getIntent().getStringExtra("vehical_id");

        ivback = findViewById(R.id.ivback);
        ivsend = findViewById(R.id.ivsend);
        etcommentreply = findViewById(R.id.etcommentreply);
        rv_reply = findViewById(R.id.rv_reply);
        // The adapter is only set later, from the network callback, so the layout manager has to
        // be in place first.
        rv_reply.setLayoutManager(new LinearLayoutManager(this));

        ivsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a reply made only of spaces counts as empty and
                // sends no request.
                if (etcommentreply.getText().toString().trim().isEmpty()) {
                    Toast.makeText(CommentReplyActivity.this, "Please add reply", Toast.LENGTH_SHORT).show();
                } else if (InternetConnection.checkConnection(CommentReplyActivity.this)) {
                    // When this succeeds, the response handler clears the box and reloads the
                    // list.
                    post("vehical/bazar/comment/reply");
                } else {
                    new ProjectUtils().no_internet(CommentReplyActivity.this);
                }
            }
        });
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list is fetched on each onCreate, so a recreated screen loads it again.
        if (InternetConnection.checkConnection(this)) {
            post("vehical/bazar/comment/list");
        } else {
            new ProjectUtils().no_internet(this);
        }
    }

    /**
     * Posts a reply (path ".../reply") or loads the listing's comments (path ".../list") and shows
     * the one this screen is about, with the reply link hidden.
     */
    private void post(final String path) {
        // The mode comes only from the path suffix: "vehical/bazar/comment/reply" gives true and
        // "vehical/bazar/comment/list" gives false. Any other path would be handled as a list
        // request.
        final boolean isReply = path.endsWith("reply");
        // Each call makes its own dialog, and every callback path dismisses it.
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // login_id and vehical_id are sent in both modes.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"))
                .addFormDataPart("vehical_id", vehical_id);
        if (isReply) {
            builder.addFormDataPart("comment_id", comment_id)
                    .addFormDataPart("comments", etcommentreply.getText().toString().trim());
        } else {
            // A list request carries an empty type field in place of the reply fields.
            builder.addFormDataPart("type", "");
        }
        // The full URL is the api_local_url string resource followed by the path.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + path)
                .method("POST", builder.build())
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this, "USER_TOKEN"))
                .build();
        // enqueue runs the request off the main thread, and its callbacks run there too, so all
        // view changes below go through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the dialog closes and the message is printed; the
                        // user sees no toast.
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    String jsonData = response.body().string().trim();
                    System.out.println("buildingList_result=" + jsonData);
                    JSONObject json = new JSONObject(jsonData);
                    // optString returns "" for a missing key, so a response without status falls
                    // through to the code and message branches.
                    String status = json.optString("status");
                    String code = json.optString("code");
                    final String message = json.optString("message");
                    if (status.equalsIgnoreCase("true") && isReply) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                etcommentreply.setText("");
                                // Called on the UI thread, this starts a fresh list request with
                                // its own dialog, replacing the adapter once it answers.
                                post("vehical/bazar/comment/list");
                            }
                        });
                    } else if (status.equalsIgnoreCase("true")) {
                        // data and then comments are each read as strings and parsed again; if
                        // either is missing, the JSONException lands in the catch below.
                        JSONArray comments = new JSONArray(new JSONObject(json.optString("data")).optString("comments"));
                        final List<VehcileBazzerCommentBean> beanList = new ArrayList<>();
                        for (int i = 0; i < comments.length(); i++) {
                            JSONObject item = comments.getJSONObject(i);
                            // Entries for other comments are skipped. If none matches, beanList is
                            // empty and an empty adapter is set.
                            if (!item.optString("comment_id").equals(comment_id)) {
                                continue;
                            }
                            VehcileBazzerCommentBean bean = new VehcileBazzerCommentBean();
                            bean.setComment(item.optString("comment"));
                            bean.setImage(item.optString("image"));
                            bean.setName(item.optString("name"));
                            bean.setComment_id(item.optString("comment_id"));
                            bean.setComments(item.optString("comments"));
                            bean.setDay(item.optString("day"));
                            bean.setReplay(item.optString("replay"));
                            beanList.add(bean);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each load sets a new adapter rather than updating the old one.
                                rv_reply.setAdapter(new CommentAdapter(beanList, CommentReplyActivity.this, getSupportFragmentManager(), vehical_id, "reply"));
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(CommentReplyActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CommentReplyActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parse errors close the dialog and are only printed; the list keeps whatever
                    // it showed before.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
