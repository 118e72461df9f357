/*
 * Fills a RecyclerView with agent reviews and lets the viewer either delete or report a review
 * through a three-dot popup menu. onBindViewHolder fills each row from its RTOCommentBean and sets
 * a click listener that compares the adapter's login_id with the stored USER_ID to choose which
 * menu to show. Each menu item opens a confirmation dialog, and confirming calls
 * delete_agent_review or report_agent_review. Those methods post a multipart form with the stored
 * bearer token and handle the JSON reply on the UI thread. On success they reopen
 * AgentDetailActivity using the adapter's page and id fields. Every dialog is kept in the single
 * shared alertDialog field.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AgentDetailActivity;
import com.obvivia.vehicledunia.beans.RTOCommentBean;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Row data comes only from beanList. The constructor's id, page and login_id are used only by the
 * menu logic and the network calls.
 */
public class RTOAgentReviewAdapter extends RecyclerView.Adapter<RTOAgentReviewAdapter.MyViewHolder> {
    /**
     * The context used for inflating dialogs, loading images, reading preferences, showing toasts
     * and starting AgentDetailActivity.
     */
    Activity activity;
    List<RTOCommentBean> beanList;
    FragmentManager manager;
    /**
     * id is the agent id passed to AgentDetailActivity after a successful call; it is not a
     * comment id. login_id decides which menu appears and is sent as login_id when a review is
     * reported.
     */
    String id,page,login_id;
    /**
     * The dialog listeners dismiss through this field rather than a local variable, so at click
     * time they act on whichever dialog was created last by any row.
     */
    AlertDialog alertDialog;

    /**
     * The list is kept as given, not copied, so binding and getItemCount read the caller's list
     * directly.
     */
    public RTOAgentReviewAdapter(List<RTOCommentBean> beanList, Activity activity, FragmentManager manager, String id,String page, String login_id){
        this.beanList = beanList;
        this.activity = activity;
        this.manager = manager;
        this.id = id;
        this.page = page;
        this.login_id = login_id;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rto_agent_review, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        RTOCommentBean bean = beanList.get(position);
        holder.tvusername.setText(bean.getName());
        // The comment can arrive as the literal text "null", and then tvdetail is hidden.
        // getComment() must not return a Java null here, or equals() throws.
        if (!bean.getComment().equals("null")) {
            holder.tvdetail.setVisibility(View.VISIBLE);
            holder.tvdetail.setText(bean.getComment());
        } else {
            holder.tvdetail.setVisibility(View.GONE);
        }
        // rate must be numeric text, e.g. "4.5" gives 4.5 stars. Anything else throws
        // NumberFormatException during binding.
        holder.rbview.setRating(Float.parseFloat(bean.getRate()));

        // skipMemoryCache(true) skips the in-memory cache, so each bind reloads from the disk
        // cache or the network. DiskCacheStrategy.ALL stores both the downloaded and the resized
        // image. default_profile shows while the image loads.
        Glide
                .with(activity)
                .load(bean.getImage())
                .placeholder(R.drawable.default_profile)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.civProfile);
        Log.d("MYT", ""+bean.getComment());
        // A new listener is set on every bind and replaces the one left on a recycled holder, so a
        // tap always acts on the bean bound last.
        holder.ivthreedot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // login_id is the same for every row, so either all rows offer delete or all rows
                // offer report. login_id must not be null, or equalsIgnoreCase throws.
                if (login_id.equalsIgnoreCase(PrefManager.getString(activity, "USER_ID"))){
                    // The popup is anchored to the tapped three-dot view.
                    PopupMenu popup = new PopupMenu(activity.getApplicationContext(), view);
                    popup.inflate(R.menu.review_delete);
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_delete:
                                    // Skips showing a dialog while the activity is finishing,
                                    // because it no longer has a usable window.
                                    if (!activity.isFinishing()) {
                                        LayoutInflater inflater = LayoutInflater.from(activity);
                                        // A null root is used because the dialog gives the view
                                        // its parent.
                                        View dialogLayout = inflater.inflate(R.layout.other_logout2_popup, null);
                                        AlertDialog.Builder build = new AlertDialog.Builder(activity);
                                        build.setView(dialogLayout);
                                        TextView tv = dialogLayout.findViewById(R.id.tv);
                                        tv.setText("Are you sure you want to delete?");
                                        TextView tvyes = dialogLayout.findViewById(R.id.tvyes);
                                        TextView tvno = dialogLayout.findViewById(R.id.tvno);

                                        tvno.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alertDialog.dismiss();
                                            }
                                        });

                                        tvyes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alertDialog.dismiss();
                                                // The bean is the one captured when this row was
                                                // bound. Its getId() is sent as comment_id.
                                                delete_agent_review(bean,bean.getId());
                                            }
                                        });

                                        // The field is assigned before show(), so the yes and no
                                        // listeners, which read the field only when clicked, reach
                                        // this dialog.
                                        alertDialog = build.create();
                                        alertDialog.show();
                                        // A transparent window background lets only the inflated
                                        // layout draw, without the default dialog frame.
                                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                }else{
                    // This branch is shown when the stored USER_ID differs from login_id, and it
                    // offers reporting instead of deleting.
                    PopupMenu popup = new PopupMenu(activity.getApplicationContext(), view);
                    popup.inflate(R.menu.report_review);
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_review:
                                    if (!activity.isFinishing()) {
                                        LayoutInflater inflater = LayoutInflater.from(activity);
                                        View dialogLayout = inflater.inflate(R.layout.report_review_popup, null);
                                        AlertDialog.Builder build = new AlertDialog.Builder(activity);
                                        build.setView(dialogLayout);

                                        Button btpost = dialogLayout.findViewById(R.id.btpost);
                                        EditText etcomment = dialogLayout.findViewById(R.id.etcomment);
                                        ImageView ivcancel = dialogLayout.findViewById(R.id.ivcancel);

                                        ivcancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alertDialog.dismiss();
                                            }
                                        });

                                        btpost.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alertDialog.dismiss();
                                                // The text is trimmed before sending. An empty or
                                                // whitespace-only entry is sent as an empty string,
                                                // because nothing checks it.
                                                report_agent_review(bean.getId(),etcomment.getText().toString().trim());
                                            }
                                        });

                                        alertDialog = build.create();
                                        alertDialog.show();
                                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a progress dialog, posts comment_id as a multipart form to the api_local_url base plus
     * delete-agent-review with the stored USER_TOKEN, and handles the reply asynchronously.
     */
    private void delete_agent_review(RTOCommentBean bean,String id) {
        ProgressBuilder progressDialog = new ProgressBuilder(activity);
        progressDialog.show();

        // A new client is built for every call.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("comment_id", id)
                .build();
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "delete-agent-review")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();
        // enqueue returns at once. OkHttp calls onFailure or onResponse on a background thread,
        // which is why every UI change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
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
                    // The body can be read only once, so its text is kept in responseData for
                    // parsing and logging.
                    String responseData = response.body().string().trim();
                    System.out.println("buildingList_result=" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    // optString returns an empty string for a missing key, so a reply without
                    // status falls through to the code checks. A JSON boolean true becomes "true",
                    // so {"status":true,"message":"Deleted"} takes the success branch.
                    String status = jsonObject.optString("status");
                    final String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");

                    if (status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                // Starts a new AgentDetailActivity for the same agent and page, so
                                // the list is rebuilt without the deleted review. The current
                                // activity is not finished here.
                                Intent intentt = new Intent(activity, AgentDetailActivity.class);
                                intentt.putExtra("page",page);
                                intentt.putExtra("id",RTOAgentReviewAdapter.this.id);
                                activity.startActivity(intentt);
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(activity, message);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like delete_agent_review, but posts login_id, comment_id and the typed comments to
     * report-agent-review, and on success also reopens AgentDetailActivity.
     */
    private void report_agent_review(String id,String comment) {
        ProgressBuilder progressDialog = new ProgressBuilder(activity);
        progressDialog.show();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", login_id)
                .addFormDataPart("comment_id", id)
                .addFormDataPart("comments", comment)
                .build();
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "report-agent-review")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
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
                    // As in the delete call, the body is read once and then parsed.
                    String responseData = response.body().string().trim();
                    System.out.println("buildingList_result=" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String status = jsonObject.optString("status");
                    final String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");

                    // The reply is handled the same way as for delete: a toast and reopening on
                    // "true", authorization handling on code 422 or 403, otherwise a toast of the
                    // message.
                    if (status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                Intent intentt = new Intent(activity, AgentDetailActivity.class);
                                intentt.putExtra("page",page);
                                intentt.putExtra("id",RTOAgentReviewAdapter.this.id);
                                activity.startActivity(intentt);
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(activity, message);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list size is read on each call, so the count follows changes to the caller's list.
        return beanList.size();
    }

    /**
     * Looks up the five row views once when the holder is created, so binding does not search the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RatingBar rbview;
        TextView tvusername,tvdetail;
        CircleImageView civProfile;
        ImageView ivthreedot;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rbview = itemView.findViewById(R.id.rbview);
            tvdetail = itemView.findViewById(R.id.tvdetail);
            tvusername = itemView.findViewById(R.id.tvusername);
            civProfile = itemView.findViewById(R.id.civProfile);
            ivthreedot = itemView.findViewById(R.id.ivthreedot);
        }
    }
}
