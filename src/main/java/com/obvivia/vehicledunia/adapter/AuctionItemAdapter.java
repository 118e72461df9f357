/*
 * Binds auction items to a RecyclerView list and sends each row's taps to a detail screen, an
 * image viewer, a bid dialog, a membership payment dialog, or a wishlist add or remove request.
 * Paid status comes from PrefManager strings: when both USER_PAID_STATUS and
 * USER_PAID_LIFETIME_STATUS are "0", image taps open the membership popup; otherwise they open the
 * item's images or its valuation link through url_base. Guest sessions, marked by LOGIN_TYPE
 * "skip", get the login prompt before any action runs. Network calls post multipart forms through
 * OkHttp asynchronously and return to the UI thread through the activity to show results. The
 * single alertDialog field is shared by every popup, so each new dialog replaces the reference
 * that the close buttons dismiss.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.PaykunActivity;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AuctionItemActivity;
import com.obvivia.vehicledunia.activity.AuctionItemDescriptionActivity;
import com.obvivia.vehicledunia.activity.PdfViewerActivity;
import com.obvivia.vehicledunia.activity.ViewImageActivity;
import com.obvivia.vehicledunia.beans.AuctionItemBean;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose rows read from beanList by position; row count and content follow that list
 * directly, with no copying or filtering.
 */
public class AuctionItemAdapter extends RecyclerView.Adapter<AuctionItemAdapter.MyViewHolder> {

    /**
     * Held by reference from the constructor, so a caller that changes this list must notify the
     * adapter itself.
     */
    List<AuctionItemBean> beanList;
    /**
     * Used for inflating popups, reading preferences, starting activities and posting network
     * results back with runOnUiThread; the wishlist calls also finish it.
     */
    Activity activity;
    /**
     * Passed back to AuctionItemActivity when a wishlist change restarts the list screen.
     */
    String auction_id;
    /**
     * Forwarded unchanged to the item description screen.
     */
    String end_date;
    /**
     * Shared by the bid popup and the membership popup; whichever was created last is the one the
     * cancel, bid and pay buttons dismiss.
     */
    AlertDialog alertDialog;
    String membership;


    public AuctionItemAdapter(List<AuctionItemBean> beanList, Activity activity, String auction_id, String end_date, String membership) {
        this.beanList = beanList;
        this.activity = activity;
        this.auction_id = auction_id;
        this.end_date = end_date;
        this.membership = membership;
    }

    /**
     * Looks up every row widget once per inflated view, so rebinding only sets text, images and
     * listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_mfg_value, tv_yard_city_value, tv_model_description_value,tv_contactnumber_value;
        TextView tv_chassis_description_value, tv_rvnumber_value, tvveiw_images;
        ImageView ivphoto, ivfavourite;
        RelativeLayout llclick;

        public MyViewHolder(View view) {
            super(view);

            tvveiw_images = view.findViewById(R.id.tvveiw_images);
            tv_mfg_value = view.findViewById(R.id.tv_mfg_value);
            tv_yard_city_value = view.findViewById(R.id.tv_yard_city_value);
            tv_model_description_value = view.findViewById(R.id.tv_model_description_value);
            tv_chassis_description_value = view.findViewById(R.id.tv_chassis_description_value);
            tv_rvnumber_value = view.findViewById(R.id.tv_rvnumber_value);
            ivphoto = view.findViewById(R.id.ivphoto);
            llclick = view.findViewById(R.id.llclick);
            ivfavourite = view.findViewById(R.id.ivfavourite);
            tv_contactnumber_value = view.findViewById(R.id.tv_contactnumber_value);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; attaching
        // here would add the view twice.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_auction_item, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // All listeners below capture this bean and holder, so a recycled row gets fresh listeners
        // on every bind.
        final AuctionItemBean bean = beanList.get(position);
        // Any exception during binding, such as a getter returning a real null rather than the
        // text "null", jumps to the catch at the end, and the row keeps whatever the earlier steps
        // set.
        try {

            // Missing values arrive as the literal text "null", compared without case, and are
            // shown as "--"; the same pattern repeats for each field below.
            if (bean.getYom().equalsIgnoreCase("null")) {
                holder.tv_mfg_value.setText("--");
            } else {
                holder.tv_mfg_value.setText(bean.getYom());
            }

            if (bean.getYard_city().equalsIgnoreCase("null")) {
                holder.tv_yard_city_value.setText("--");
            } else {
                holder.tv_yard_city_value.setText(bean.getYard_city());
            }

            if (bean.getChassis_desc().equalsIgnoreCase("null")) {
                holder.tv_model_description_value.setText("--");
            } else {
                holder.tv_model_description_value.setText(bean.getChassis_desc());
            }

            if (bean.getMake().equalsIgnoreCase("null")) {
                holder.tv_chassis_description_value.setText("--");
            } else {
                holder.tv_chassis_description_value.setText(bean.getMake());
            }

            if (bean.getRc_no().equalsIgnoreCase("null")) {
                holder.tv_rvnumber_value.setText("--");
            } else {
                holder.tv_rvnumber_value.setText(bean.getRc_no());
            }

            if (bean.getContract_no().equalsIgnoreCase("null")) {
                holder.tv_contactnumber_value.setText("--");
            } else {
                holder.tv_contactnumber_value.setText(bean.getContract_no());
            }
            // Paid status is checked once at bind time to pick text colour and listeners; a user
            // counts as unpaid only when both the plan flag and the lifetime flag are "0".
            if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0") && PrefManager.getString(activity, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                // Unpaid user: image actions lead to the membership popup
                holder.tvveiw_images.setTextColor(Color.parseColor("#F44336"));
                // For unpaid rows this click re-reads the flags, so a user who paid after the row
                // was bound gets the bid popup instead of the membership popup.
                holder.tvveiw_images.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (PrefManager.getString(activity,"LOGIN_TYPE").equalsIgnoreCase("skip")){
                            new ProjectUtils().login_first(activity);
                        }else {

                            if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0") && PrefManager.getString(activity, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                getmembership(bean);
                            } else {

                                // Showing a dialog on a finishing activity would fail to attach
                                // its window, so the tap is ignored.
                                if (activity.isFinishing()) {
                                    return;
                                }

                                View view = LayoutInflater.from(activity).inflate(R.layout.bid_popup, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setView(view);

                                ImageView ivcancel = view.findViewById(R.id.ivcancel);
                                ivcancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });

                                TextView tv2 = view.findViewById(R.id.tv2);
                                // Premium text shows the bean's bid amount, which bid later sends
                                // as base_price next to the typed amount.
                                tv2.setText("You are Premium User. You can Bid Now. Bid amount is ₹" + bean.getBid_amount());

                                RadioGroup rgauction = view.findViewById(R.id.rg_auction);
                                tv2.setVisibility(View.VISIBLE);
                                // The bid popup reuses the membership layout, so the plan radio
                                // group is hidden and the message shown in its place.
                                rgauction.setVisibility(View.GONE);

                                EditText etamt = view.findViewById(R.id.etamt);
                                Button btfind = view.findViewById(R.id.btfind);
                                btfind.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The amount is only checked for being non-empty after
                                        // trimming; it is sent as text with no numeric parsing
                                        // here.
                                        if (etamt.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(activity, "Please enter amount", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Dismisses right after queuing the request; the
                                            // result arrives later as a toast or an authorization
                                            // or membership prompt.
                                            bid(bean, etamt.getText().toString().trim(), bean.getId(), bean.getBid_amount());
                                            alertDialog.dismiss();
                                        }

                                    }
                                });

                                // The field is set only here, after the listeners above were
                                // built; they read it at click time, so they close this dialog.
                                alertDialog = builder.create();
                                alertDialog.show();
                                // The window background is cleared after show so only the layout's
                                // own background is visible around the popup.
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            }

                        }


                    }
                });
                // Same flow as the "view images" text, so tapping the photo and the link behave
                // alike for unpaid users.
                holder.ivphoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (PrefManager.getString(activity,"LOGIN_TYPE").equalsIgnoreCase("skip")){
                            new ProjectUtils().login_first(activity);
                        }else {


                            if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0") && PrefManager.getString(activity, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                getmembership(bean);
                            } else {

                                if (activity.isFinishing()) {
                                    return;
                                }

                                View view = LayoutInflater.from(activity).inflate(R.layout.bid_popup, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setView(view);

                                ImageView ivcancel = view.findViewById(R.id.ivcancel);
                                ivcancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });

                                TextView tv2 = view.findViewById(R.id.tv2);
                                tv2.setText("You are Premium User. You can Bid Now. Bid amount is ₹" + bean.getBid_amount());

                                RadioGroup rgauction = view.findViewById(R.id.rg_auction);
                                tv2.setVisibility(View.VISIBLE);
                                rgauction.setVisibility(View.GONE);

                                EditText etamt = view.findViewById(R.id.etamt);
                                Button btfind = view.findViewById(R.id.btfind);
                                btfind.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (etamt.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(activity, "Please enter amount", Toast.LENGTH_SHORT).show();
                                        } else {
                                            bid(bean, etamt.getText().toString().trim(), bean.getId(), bean.getBid_amount());
                                            alertDialog.dismiss();
                                        }

                                    }
                                });

                                alertDialog = builder.create();
                                alertDialog.show();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            }

                        }


                    }
                });

            } else {

                // Paid user: images and valuation links are shown
                holder.tvveiw_images.setTextColor(Color.parseColor("#0754a0"));
                // For paid users the tap opens images: if image_array holds items they go to
                // ViewImageActivity; if it is an empty JSON array the valuation link is used
                // instead.
                holder.tvveiw_images.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (PrefManager.getString(activity,"LOGIN_TYPE").equalsIgnoreCase("skip")){
                            new ProjectUtils().login_first(activity);
                        }else {


                            try {
                                // image_array is a JSON array in string form; text that does not
                                // parse lands in the catch below and nothing opens.
                                JSONArray jsonArray = new JSONArray(bean.getImage_array());
                                if (jsonArray.length() == 0) {
                                    // Links containing "amazonaws" are passed straight to the
                                    // image viewer as its image_array extra; any other link goes
                                    // through url_base, which picks a viewer from its form.
                                    if (bean.getValuation_link().contains("amazonaws")) {
                                        Intent intent = new Intent(activity, ViewImageActivity.class);
                                        intent.putExtra("image_array", bean.getValuation_link());
                                        intent.putExtra("type", "image");
                                        activity.startActivity(intent);
                                    } else {
                                        url_base(bean.getValuation_link());
                                    }
                                } else {
                                    Intent intent = new Intent(activity, ViewImageActivity.class);
                                    intent.putExtra("image_array", bean.getImage_array());
                                    intent.putExtra("type", "image");
                                    activity.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }




                    }
                });

                // Mirrors the "view images" handler, but its catch only covers JSONException, so a
                // runtime exception from url_base is not caught here.
                holder.ivphoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (PrefManager.getString(activity,"LOGIN_TYPE").equalsIgnoreCase("skip")){
                            new ProjectUtils().login_first(activity);
                        }else {


                            try {
                                JSONArray jsonArray = new JSONArray(bean.getImage_array());
                                if (jsonArray.length() == 0) {
                                    if (bean.getValuation_link().contains("amazonaws")) {
                                        Intent intent = new Intent(activity, ViewImageActivity.class);
                                        intent.putExtra("image_array", bean.getValuation_link());
                                        intent.putExtra("type", "image");
                                        activity.startActivity(intent);
                                    } else {
                                        url_base(bean.getValuation_link());
                                    }
                                } else {
                                    Intent intent = new Intent(activity, ViewImageActivity.class);
                                    intent.putExtra("image_array", bean.getImage_array());
                                    intent.putExtra("type", "image");
                                    activity.startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }




                    }
                });

            }

            // Tapping the row body opens the description screen with the item id, the auction end
            // date, an empty page marker and the current wish flag.
            holder.llclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (PrefManager.getString(activity,"LOGIN_TYPE").equalsIgnoreCase("skip")){
                        new ProjectUtils().login_first(activity);
                    }else {

                        Intent intent = new Intent(activity, AuctionItemDescriptionActivity.class);
                        intent.putExtra("item_id", bean.getId());
                        intent.putExtra("end_date", end_date);
                        intent.putExtra("page", "");
                        intent.putExtra("is_wish", bean.getIs_wish());
                        activity.startActivity(intent);

                    }

                }
            });

            // Wish flag "0" means not in the wishlist; any other value shows the filled icon.
            if (bean.getIs_wish().equalsIgnoreCase("0")) {
                holder.ivfavourite.setImageResource(R.drawable.favourite);
            } else {
                holder.ivfavourite.setImageResource(R.drawable.favourited);
            }


            // Toggle direction comes from the bean's flag as of this bind; a successful call
            // restarts the list screen, so the next state comes from freshly loaded data.
            holder.ivfavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (PrefManager.getString(activity,"LOGIN_TYPE").equalsIgnoreCase("skip")){
                        new ProjectUtils().login_first(activity);
                    }else {

                        if (bean.getIs_wish().equalsIgnoreCase("0")) {

                            add_wishlist(bean, auction_id, bean.getId(), holder);

                        } else {
                            remove_wishlist(bean, auction_id, bean.getId(), holder);
                        }

                    }


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public void url_base(String valuation_link) throws JSONException {
        // Non-empty links are handled above; the empty case falls to the branch at the end, which
        // closes the hosting activity.
        if (!valuation_link.isEmpty()) {
            // A link without a dot has no extension to inspect and is reported as unavailable.
            if (valuation_link.contains(".")) {
                String[] arr = valuation_link.split("\\.");
                // Only the text after the last dot counts, so "a.pdf" matches but "a.pdf?x=1"
                // gives "pdf?x=1" and falls through to the later contains checks.
                String type = arr[arr.length - 1];
                if (type.equalsIgnoreCase("pdf")) {
                    // The PDF is not downloaded here; the trimmed link is appended as the url
                    // query parameter and handed to whichever app handles ACTION_VIEW.
                    String finalPdfUrl = "http://docs.google.com/gview" + "?embedded=true&url=" + valuation_link.trim();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPdfUrl));
                    activity.startActivity(intent);
                } else if(valuation_link.contains("photos.")){
                    // Expects this form of link to be JSON array text; getString(0) throws
                    // JSONException on an empty array, and it propagates to the caller.
                    JSONArray jsonArray = new JSONArray(valuation_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonArray.getString(0)));
                    activity.startActivity(intent);
                }else if (valuation_link.contains("pdf")) {
                    Intent intent = new Intent(activity, PdfViewerActivity.class);
                    intent.putExtra("url", valuation_link);
                    activity.startActivity(intent);
                } else {
                    Log.d("MYT", " valuation_link " + valuation_link);
                    Log.d("MYT", " valuation_link " + valuation_link.substring(2, valuation_link.length() - 2).trim().replace("\\", ""));
                    Intent intent;
                    // Image links are passed whole to the image viewer, and the extra "temp" flag
                    // goes with them; only non-image links are unwrapped.
                    if (valuation_link.contains(".jpg") || valuation_link.contains(".png") || valuation_link.contains(".jpeg")) {
                        intent = new Intent(activity, ViewImageActivity.class);
                        intent.putExtra("image_array", valuation_link);
                        intent.putExtra("type", "image");
                        intent.putExtra("temp", "temp");
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(valuation_link.substring(2, valuation_link.length() - 2).trim().replace("\\", "")));
                    }

                    activity.startActivity(intent);
                }
            } else {
                Toast.makeText(activity, "Image Not Available", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached with an empty link, so "No Data" is shown and the hosting activity is
            // finished, sending the user back a screen.
            if (valuation_link.trim().equalsIgnoreCase("null") || valuation_link.trim().isEmpty()) {
                Toast.makeText(activity, "No Data", Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                Toast.makeText(activity, "" + valuation_link.trim(), Toast.LENGTH_SHORT).show();

            }

        }

    }


    /**
     * Adds the item to the wishlist. On success the list screen is relaunched for auction_id and
     * this activity finished; on failure the server message drives an authorization prompt, the
     * membership popup or a toast.
     */
    private void add_wishlist(AuctionItemBean bean, String auction_id, String id, MyViewHolder holder) {

        // The progress dialog is shown before the request and dismissed on every outcome: network
        // failure, any response and parse errors.
        ProgressBuilder progressBuilder = new ProgressBuilder(activity);
        progressBuilder.show();

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType1 = MediaType.parse("text/plain");
        // Sent as a multipart form: login_id from preferences, the item id, and status "1".
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBody.addFormDataPart("login_id", PrefManager.getString(activity, "USER_ID"));
        multipartBody.addFormDataPart("item_id", id);
        multipartBody.addFormDataPart("status", "1");
        RequestBody requestBody = multipartBody.build();

        // Endpoint is relative to the api_local_url string resource; the stored token goes in a
        // custom X-Authorization header as a Bearer value.
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "add-wishlist")
                .method("POST",
                        requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();

        // enqueue runs the call off the main thread; all UI work in these callbacks goes through
        // runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBuilder.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    progressBuilder.dismiss();
                    // The body is read in full and must be a JSON object; other text throws and
                    // lands in the catch below.
                    String buildingListresult = response.body().string().trim();
                    System.out.println("buildingList_result=" + buildingListresult);
                    JSONObject object = new JSONObject(buildingListresult);
                    // optString gives "" for missing keys, so a reply without status counts as
                    // failure and one without code skips the authorization branch.
                    String status = object.optString("status");
                    String message = object.optString("message");
                    String code = object.optString("code");

                    if (status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                // The icon update is followed at once by relaunching
                                // AuctionItemActivity and finishing this one, so the reloaded list
                                // replaces this row.
                                holder.ivfavourite.setImageResource(R.drawable.favourited);

                                Intent intent = new Intent(activity,AuctionItemActivity.class);
                                intent.putExtra("auction_id",auction_id);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });

                    } else {

                        // Codes "422" and "403" are treated as authorization problems and handed
                        // to ProjectUtils.Authorization with the server message.
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().Authorization(activity, message);
                                }
                            });

                        } else {

                            String membership = object.optString("membership");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Other failures show the membership popup only if the user is
                                    // still unpaid by the stored flags; paid users see the server
                                    // message.
                                    if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0") && PrefManager.getString(activity, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                        getmembership(bean);
                                    } else {
                                        Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                        }

                    }

                } catch (Exception e) {
                    progressBuilder.dismiss();
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Same flow as add_wishlist against the remove-wishlist endpoint, without the status field;
     * success sets the empty icon before the list screen is relaunched.
     */
    private void remove_wishlist(AuctionItemBean bean, String auction_id, String id, MyViewHolder holder) {

        ProgressBuilder progressBuilder = new ProgressBuilder(activity);
        progressBuilder.show();

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType1 = MediaType.parse("text/plain");
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBody.addFormDataPart("login_id", PrefManager.getString(activity, "USER_ID"));
        multipartBody.addFormDataPart("item_id", id);
        RequestBody requestBody = multipartBody.build();

        // Shares base URL, headers and error handling with the add call; only the path and form
        // fields differ.
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "remove-wishlist")
                .method("POST",
                        requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBuilder.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    progressBuilder.dismiss();
                    String buildingListresult = response.body().string().trim();
                    System.out.println("buildingList_result=" + buildingListresult);
                    JSONObject object = new JSONObject(buildingListresult);
                    String status = object.optString("status");
                    String message = object.optString("message");
                    String code = object.optString("code");

                    // Success is the text "true" in status, compared without case, as in the other
                    // calls.
                    if (status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                holder.ivfavourite.setImageResource(R.drawable.favourite);

                                Intent intent = new Intent(activity,AuctionItemActivity.class);
                                intent.putExtra("auction_id",auction_id);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });


                    } else {
                        // Authorization codes are handled before the membership check, so a "403"
                        // never opens the payment popup.
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().Authorization(activity, message);
                                }
                            });

                        } else {

                            String membership = object.optString("membership");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0") && PrefManager.getString(activity, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                        getmembership(bean);
                                    } else {
                                        Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                        }

                    }

                } catch (Exception e) {
                    progressBuilder.dismiss();
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Places a bid. amount carries the amount the user typed and is sent as "amount". The bean's
     * bid amount is sent as "base_price". Success only shows a toast; the list is not reloaded.
     */
    private void bid(AuctionItemBean bean, String amount, String id, String base_amount) {

        // Unlike the wishlist calls, a network failure here also shows the exception message as a
        // toast.
        ProgressBuilder progressBuilder = new ProgressBuilder(activity);
        progressBuilder.show();
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType1 = MediaType.parse("text/plain");
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBody.addFormDataPart("login_id", PrefManager.getString(activity, "USER_ID"));
        // Example: with a bean bid amount of 5000 and a typed 5500, the form sends base_price=5000
        // and amount=5500 for this item id.
        multipartBody.addFormDataPart("base_price", base_amount);
        multipartBody.addFormDataPart("amount", amount);
        multipartBody.addFormDataPart("item_id", id);

        RequestBody requestBody = multipartBody.build();

        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "item/bid")
                .method("POST",
                        requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBuilder.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                        Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    progressBuilder.dismiss();
                    String buildingListresult = response.body().string().trim();
                    System.out.println("buildingList_result=" + buildingListresult);
                    JSONObject object = new JSONObject(buildingListresult);
                    String status = object.optString("status");
                    String message = object.optString("message");
                    String code = object.optString("code");

                    if (status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {

                        // Same authorization handling as the wishlist calls; a bid refused for
                        // another reason opens the membership popup for unpaid users.
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().Authorization(activity, message);
                                }
                            });

                        } else {

                            String membership = object.optString("membership");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0") && PrefManager.getString(activity, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                        getmembership(bean);
                                    } else {
                                        Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                        }

                    }

                } catch (Exception e) {
                    progressBuilder.dismiss();
                    e.printStackTrace();
                }

            }
        });


    }


    /**
     * Shows the membership purchase popup on the bid_popup layout, letting the user pick a
     * per-auction or lifetime plan and opening the payment screen with the choice.
     */
    private void getmembership(AuctionItemBean bean) {

        // Guards against opening a dialog on an activity that is closing, which would fail to
        // attach the window.
        if (activity.isFinishing()){
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.bid_popup, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        ImageView ivcancel = view.findViewById(R.id.ivcancel);
        ivcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        RelativeLayout rlsearch = view.findViewById(R.id.rlsearch);
        TextView tv2 = view.findViewById(R.id.tv2);

        TextView titlepopup = view.findViewById(R.id.tv);
        // The vehicle's registration number is added to the title only when it is neither empty
        // nor the text "null".
        if (!bean.getRc_no().isEmpty() && !bean.getRc_no().equalsIgnoreCase("null")) {
            titlepopup.setText("Bid On Vehicle" + "(" + bean.getRc_no() + ")");
        } else {
            titlepopup.setText("Bid On Vehicle");
        }

        RadioButton rbauction = view.findViewById(R.id.rb_auction);
        RadioButton rblifetime = view.findViewById(R.id.rb_lifetime);
        RadioGroup rgauction = view.findViewById(R.id.rg_auction);
        // Reverses the bid-popup setup: the premium message is hidden and the plan choice shown;
        // the search row is hidden below.
        tv2.setVisibility(View.GONE);
        rgauction.setVisibility(View.VISIBLE);

        // Sets both buttons explicitly on every change so exactly one plan shows as checked.
        rgauction.setOnCheckedChangeListener((rg, i) -> {
            if (i == R.id.rb_auction) {
                rbauction.setChecked(true);
                rblifetime.setChecked(false);
            }

            if (i == R.id.rb_lifetime) {
                rbauction.setChecked(false);
                rblifetime.setChecked(true);
            }

        });

        // Looked up but the amount field plays no part in the payment flow.
        EditText etamt = view.findViewById(R.id.etamt);

        rlsearch.setVisibility(View.GONE);
        Button btfind = view.findViewById(R.id.btfind);
        // The same button that places a bid in the premium popup becomes the pay action here.
        btfind.setText("Pay");
        btfind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, PaykunActivity.class);
                intent.putExtra("page", "auction-item-description");
                intent.putExtra("agent_name", "");

                // Lifetime is chosen only when its button is checked; with no selection the
                // payment type defaults to "auction".
                if (rblifetime.isChecked()) {
                    intent.putExtra("payment_type", "lifeTime");
                    intent.putExtra("agent_name", "");
                    intent.putExtra("lifeTime", "");
                } else {
                    intent.putExtra("payment_type", "auction");
                    intent.putExtra("hasAuction", "");
                }


                // Payment runs in its own activity; the popup is dismissed after starting it, and
                // paid flags are read again on later taps.
                activity.startActivity(intent);

                alertDialog.dismiss();

            }
        });

        // Assigning the shared field here is what lets the cancel and Pay handlers above dismiss
        // this popup.
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


}
