/*
 * Binds a list of won auction items into rows, shows each item's text fields with "--" for values
 * equal to the text null, and wires row taps to image viewing, item details and deletion. Every
 * tap handler first checks whether the stored login type is skip and, if so, sends the user to
 * login instead. Deletion goes through a confirm dialog, an asynchronous HTTP call and a response
 * check: success removes the row, codes 422 or 403 go to the authorization handler, and other
 * failures either open the membership payment popup or show the server message. The wishlist and
 * bid helpers post form data and handle the response the same way. Network callbacks arrive off
 * the main thread and post UI work back through the activity, which, with the list and the popup
 * dialog field, is the state shared across methods.
 */
package com.obvivia.vehicledunia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.obvivia.vehicledunia.beans.WinsItemBean;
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
 * Adapter over the won-items list; each row's listeners capture that row's bean and position at
 * bind time.
 */
public class MyWinsAdapter extends RecyclerView.Adapter<MyWinsAdapter.MyViewHolder> {
    /**
     * Host activity used for every toast, preference read, intent launch and UI-thread hop, so it
     * must outlive any request started from this adapter.
     */
    Activity activity;
    /**
     * Held by reference from the constructor, so a removal at the delete success branch also
     * changes the caller's list.
     */
    List<WinsItemBean> beanList;
    /**
     * Holds the latest membership popup; getmembership assigns it after wiring the close and Pay
     * buttons, which read it only when clicked.
     */
    AlertDialog alertDialog;

    /**
     * Stores the list and activity as given; nothing is copied or validated, so a null list fails
     * on the first getItemCount call.
     */
    public MyWinsAdapter(List<WinsItemBean> beanList, Activity activity) {
        this.beanList= beanList;
        this.activity= activity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching (false) because RecyclerView attaches the row itself when it
        // lays it out.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_wins, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The bean is effectively final here so the anonymous listeners below can capture it.
        WinsItemBean bean= beanList.get(position);
        // Any exception thrown while binding is caught at the end, which leaves the views set
        // after the failing line untouched for this row.
        try {
            // Only the literal text null, in any letter case, becomes the placeholder; an empty
            // string is shown as is, and a Java null throws and drops to the outer catch.
            if (!bean.getYom().equalsIgnoreCase("null")){
                holder.tv_mfg_value.setText(bean.getYom());
            }
            else {
                holder.tv_mfg_value.setText("--");
            }
            if (!bean.getYard_city().equalsIgnoreCase("null")){
                holder.tv_yard_city_value.setText(bean.getYard_city());
            }else {
                holder.tv_yard_city_value.setText("--");
            }

            if (!bean.getChassis_desc().equalsIgnoreCase("null")){
                holder.tv_model_description_value.setText(bean.getChassis_desc());
            }
            else {
                holder.tv_model_description_value.setText("--");
            }
            // The make value is the one placed in the chassis-description view.
            if (!bean.getMake().equalsIgnoreCase("null")){
                holder.tv_chassis_description_value.setText(bean.getMake());
            }
            else {
                holder.tv_chassis_description_value.setText("--");
            }
            if (!bean.getRc_no().equalsIgnoreCase("null")){
                holder.tv_rvnumber_value.setText(bean.getRc_no());
            }
            else {
                holder.tv_rvnumber_value.setText("--");
            }
            if (!bean.getContract_no().equalsIgnoreCase("null")){
                holder.tv_contactnumber_value.setText(bean.getContract_no());
            }
            else {
                holder.tv_contactnumber_value.setText("--");
            }

            // The link color is reset on every bind, so a recycled row always shows the same color
            // for the view-images label.
            holder.tvveiw_images.setTextColor(Color.parseColor("#0754a0"));
            // Chooses what to show from the bean: a non-empty image array opens the image viewer,
            // otherwise the valuation link is used.
            holder.tvveiw_images.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // A login type of skip marks a guest session; guests get the login
                            // prompt and never reach the viewers.
                            if (PrefManager.getString(activity, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                                new ProjectUtils().login_first(activity);
                            } else {
                                try {
                                    // The image array is held as JSON text; text that is not a
                                    // JSON array throws and is caught below, so nothing opens.
                                    JSONArray imageArray = new JSONArray(bean.getImage_array());
                                    // With zero images, the fallback is the valuation link, as for
                                    // an empty array such as [].
                                    if (imageArray.length() == 0) {
                                        // A link containing this host fragment is handed whole to
                                        // the image viewer as its image_array extra; any other
                                        // link goes to url_base, which picks a viewer by its
                                        // extension.
                                        if (bean.getValuation_link().contains("amazonaws")){
                                            Intent i_img = new Intent(activity, ViewImageActivity.class);
                                            i_img.putExtra("image_array", bean.getValuation_link());
                                            i_img.putExtra("type", "image");
                                            activity.startActivity(i_img);
                                        }
                                        else {
                                            // url_base may throw JSONException or a runtime
                                            // exception; both are caught by the Exception handler
                                            // of this listener.
                                            url_base(bean.getValuation_link());
                                        }

                                    } else {
                                        // The raw array text is passed on, and the viewer parses
                                        // it itself.
                                        Intent i_img = new Intent(activity, ViewImageActivity.class);
                                        i_img.putExtra("image_array", bean.getImage_array());
                                        i_img.putExtra("type", "image");
                                        activity.startActivity(i_img);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            // Same flow as the view-images label, but this handler catches only JSONException, so
            // other runtime exceptions from url_base are not caught here.
            holder.ivphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefManager.getString(activity, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                        new ProjectUtils().login_first(activity);
                    } else {
                        try {
                            JSONArray imageArray = new JSONArray(bean.getImage_array());
                            if (imageArray.length() == 0) {
                                if (bean.getValuation_link().contains("amazonaws")){
                                    Intent i_img = new Intent(activity, ViewImageActivity.class);
                                    i_img.putExtra("image_array", bean.getValuation_link());
                                    i_img.putExtra("type", "image");
                                    activity.startActivity(i_img);
                                }
                                else {
                                    url_base(bean.getValuation_link());
                                }

                            }
                            else {
                                Intent i_img = new Intent(activity, ViewImageActivity.class);
                                i_img.putExtra("image_array", bean.getImage_array());
                                i_img.putExtra("type", "image");
                                activity.startActivity(i_img);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // A tap on the row body opens the item detail screen, after the same guest check.
            holder.llclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefManager.getString(activity, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                        new ProjectUtils().login_first(activity);
                    } else {
                        // Sends the item id and wish flag, with an empty page extra, to the detail
                        // activity.
                        Intent i= new Intent(activity, AuctionItemDescriptionActivity.class);
                        i.putExtra("item_id",bean.getId());
                        i.putExtra("page","");
                        i.putExtra("is_wish",bean.getIs_wish());
                        activity.startActivity(i);
                    }
                }
            });
            // The delete icon hands the bean and the position bound at bind time to the confirm
            // flow.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefManager.getString(activity, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                        new ProjectUtils().login_first(activity);
                    } else {
                        // The position passed here is the index later removed from beanList when
                        // the server confirms the delete.
                        deleteMyWins(bean,activity,position);
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows a Yes/No confirm; only Yes sends the delete request. The context argument is used only
     * to build this dialog, while the rest of the flow uses the activity field.
     */
    private void deleteMyWins(WinsItemBean bean, Context context, int position) {
        // Uses the androidx dialog class, unlike the membership popup, and keeps it in a local so
        // the alertDialog field is left unchanged.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setMessage("Are you sure you want to delete this win?");
        // Cancelable, so a back press or an outside tap closes it the same way No does.
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The confirm dialog is closed before the progress indicator appears, so
                        // the two are never on screen together.
                        dialog.cancel();
                        final ProgressBuilder progressDialog = new ProgressBuilder(activity);
                        progressDialog.show();
                        // A new client is built for each delete; nothing is shared between calls.
                        OkHttpClient client = new OkHttpClient().newBuilder().build();
                        // GET with the win id in the query string and the stored token as a bearer
                        // value in X-Authorization; the base URL comes from the api_local_url
                        // string resource.
                        Request request = new Request.Builder().url(activity.getString(R.string.api_local_url)+"deleteWinBid?winId="+bean.getWinId()).method("GET", null).addHeader("Accept", "application/json").addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN")).build();
                        Call call = client.newCall(request);
                        // enqueue returns at once and the callbacks run on a background thread,
                        // which is why each UI change below is posted with runOnUiThread.
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, final IOException e) {
                                // On a network failure the progress is closed and the message is
                                // printed; the user sees no toast and the list is unchanged.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        System.out.println("buildingList_result=" + e.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, final Response response) {
                                try {
                                    // Progress is closed before the body is read, so it goes away
                                    // whether or not parsing succeeds.
                                    progressDialog.dismiss();
                                    // string() reads the whole body in one pass; it is trimmed so
                                    // leading or trailing whitespace does not break the JSON
                                    // parse.
                                    final String myResponse = response.body().string().trim();
                                    System.out.println("buildingList_result=" + myResponse);
                                    // A body that is not a JSON object throws here and lands in
                                    // the catch below, which only closes the progress.
                                    JSONObject obj = new JSONObject(myResponse);
                                    // optString gives an empty string for a missing key and the
                                    // text form of other values, so a boolean true and the string
                                    // "true" both pass the check below.
                                    final String status = obj.optString("status");
                                    final String message = obj.optString("message");
                                    final String code = obj.optString("code");
                                    // Success is judged only by status; the code field is read
                                    // only when status is not true.
                                    if (status.equalsIgnoreCase("true")) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(activity,""+message,Toast.LENGTH_SHORT).show();
                                                // Removes by the captured index and then redraws
                                                // every row; with three items, deleting position 1
                                                // moves the old index 2 item to index 1.
                                                beanList.remove(position);
                                                notifyDataSetChanged();

                                            }
                                        });
                                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                                        // Codes 422 and 403 are compared as text, so a numeric 403
                                        // in the JSON also matches after optString.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new ProjectUtils().Authorization(activity, message);
                                            }
                                        });
                                    } else {
                                        final String membership = obj.optString("membership");
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The membership popup opens only when both the paid
                                                // and lifetime-paid flags are stored as 0; any other
                                                // value just shows the server message.
                                                if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0") && PrefManager.getString(activity, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                                    getmembership(bean);
                                                } else {
                                                    Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // Reached for parse errors and for a null body; the user gets
                                    // no message.
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

        // No only closes the dialog; nothing is sent.
        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create and show run on the caller's thread, which for the delete icon's click is the
        // main thread.
        androidx.appcompat.app.AlertDialog alert11 = builder.create();
        alert11.show();

    }

    /**
     * Picks a viewer from the shape of the link: an external PDF viewer, a photo link stored as a
     * JSON array, the in-app PDF or image screens, or a bracket-stripped link opened externally.
     * It throws JSONException only from the photo branch.
     */
    public void url_base(String image_url) throws JSONException {
        // A non-empty link goes to extension dispatch; an empty link goes to the final else, where
        // the trimmed text is also empty, so the No Data toast shows and the activity finishes.
        if (!image_url.isEmpty()) {
            if (!image_url.isEmpty()) {
                // Without any dot there is no extension to test, so only the not-available toast
                // is shown.
                if (image_url.contains(".")) {
                    // Splits on literal dots; a link ending in report.v2.pdf yields pdf as its
                    // last piece, while report.pdf?x=1 yields pdf?x=1 and falls through to the
                    // later .pdf check.
                    String[] ext = image_url.split("\\.");
                    // This branch runs only when the text after the last dot is exactly pdf. The
                    // link is embedded in the Google Docs viewer URL.
                    if (ext[ext.length - 1].equalsIgnoreCase("pdf")) {
                        Intent i_pdf=new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/gview?embedded=true&url=" + image_url.trim()));
                        activity.startActivity(i_pdf);
                    }
                    else if (image_url.contains("photos.")){
                        // The whole link is parsed as a JSON array and its first element is
                        // opened; an empty array or non-array text throws JSONException to the
                        // caller.
                        JSONArray jsonArray= new JSONArray(image_url);
                        Intent i_img = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonArray.getString(0)));
                        activity.startActivity(i_img);
                    }
                    else{
                        Intent i2;
                        // Matches .pdf anywhere in the text, which catches PDF links with a query
                        // string after the extension and opens them in the in-app PDF viewer.
                        if (image_url.contains(".pdf")){
                            i2 = new Intent(activity, PdfViewerActivity.class);
                            i2.putExtra("url",image_url);
                        }
                        else {
                            // Image extensions are matched anywhere in the text; the temp extra is
                            // only added on this path, not by the row's own image taps.
                            if (image_url.contains(".jpg") || image_url.contains(".png") || image_url.contains(".jpeg")) {
                                i2 = new Intent(activity, ViewImageActivity.class);
                                i2.putExtra("image_array", image_url);
                                i2.putExtra("type", "image");
                                i2.putExtra("temp", "temp");
                            }
                            else {
                                i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(image_url.substring(2, image_url.length() - 2).trim().replace("\\", "")));
                            }
                        }
                        activity.startActivity(i2);
                    }
                }
                else {
                    Toast.makeText(activity,"Image Not Available",Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // An all-whitespace link is non-empty at the first check, so it never reaches this
            // branch.
            if (!image_url.trim().equalsIgnoreCase("null") && !image_url.trim().isEmpty()){
                Toast.makeText(activity,""+image_url.trim(),Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(activity,"No Data",Toast.LENGTH_SHORT).show();
                // Finishing the host activity also closes the list screen this adapter belongs to.
                activity.finish();
            }
        }
    }
    /**
     * Posts login id, item id and status 1 as multipart form data to add-wishlist. On success it
     * changes the given row's delete icon, opens the auction item screen for the auction id and
     * finishes the current activity.
     */
    private void add_wishlist(WinsItemBean bean,String auction_id, String item_id,MyViewHolder holder) {

        final ProgressBuilder progressDialog = new ProgressBuilder(activity);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("text/plain");
        // Form fields come from preferences and the arguments as given; a null item id is passed
        // straight to the form builder.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id",PrefManager.getString(activity, "USER_ID"))
                .addFormDataPart("item_id",item_id)
                .addFormDataPart("status","1")
                .build();
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url)+"add-wishlist").method("POST", body).addHeader("Accept", "application/json").addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result="+e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) {
                try
                {
                    // Same response flow as the delete: close progress, parse, then branch on
                    // status, then on code 422 or 403, then on the paid flags.
                    progressDialog.dismiss();
                    final String myResponse=response.body().string().trim();
                    System.out.println("buildingList_result="+myResponse);
                    JSONObject obj=new JSONObject(myResponse);
                    final String status=obj.optString("status");
                    final String message=obj.optString("message");
                    final String code=obj.optString("code");
                    if(status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,""+message,Toast.LENGTH_SHORT).show();
                                // The holder captured at call time is updated; if that row has
                                // been recycled since, the icon lands on whichever item it now
                                // shows.
                                holder.ivDelete.setImageResource(R.drawable.delete);
                                Intent i= new Intent(activity, AuctionItemActivity.class);
                                i.putExtra("auction_id",auction_id);
                                activity.startActivity(i);
                                // Finishing after the new screen starts replaces the current
                                // screen rather than stacking on it.
                                activity.finish();
                            }
                        });
                    }
                    else if(code.equalsIgnoreCase("422")||code.equalsIgnoreCase("403")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(activity, message);
                            }
                        });
                    }
                    else
                    {
                        final String membership=obj.optString("membership");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(PrefManager.getString(activity,"USER_PAID_STATUS").equalsIgnoreCase("0")&&PrefManager.getString(activity,"USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                    getmembership(bean);
                                }
                                else {
                                    Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }catch (Exception e)
                {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Same as add_wishlist but posts to remove-wishlist without the status field; the success
     * branch also sets the same icon and reopens the auction item screen.
     */
    private void remove_wishlist(WinsItemBean bean, String auction_id, String item_id,MyViewHolder holder) {

        final ProgressBuilder progressDialog = new ProgressBuilder(activity);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("text/plain");
        // Only login id and item id are sent, so the endpoint alone tells the server this is a
        // removal.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id",PrefManager.getString(activity, "USER_ID"))
                .addFormDataPart("item_id",item_id)
                .build();
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url)+"remove-wishlist").method("POST", body).addHeader("Accept", "application/json").addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result="+e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) {
                try
                {
                    progressDialog.dismiss();
                    final String myResponse=response.body().string().trim();
                    System.out.println("buildingList_result="+myResponse);
                    JSONObject obj=new JSONObject(myResponse);
                    final String status=obj.optString("status");
                    final String message=obj.optString("message");
                    final String code=obj.optString("code");
                    // On success the same icon and navigation as add_wishlist are used.
                    if(status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,""+message,Toast.LENGTH_SHORT).show();
                                holder.ivDelete.setImageResource(R.drawable.delete);
                                Intent i= new Intent(activity, AuctionItemActivity.class);
                                i.putExtra("auction_id",auction_id);
                                activity.startActivity(i);
                                activity.finish();
                            }
                        });
                    }
                    else if(code.equalsIgnoreCase("422")||code.equalsIgnoreCase("403")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(activity, message);
                            }
                        });
                    }
                    else
                    {
                        final String membership=obj.optString("membership");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(PrefManager.getString(activity,"USER_PAID_STATUS").equalsIgnoreCase("0")&&PrefManager.getString(activity,"USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                    getmembership(bean);
                                }
                                else {
                                    Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }catch (Exception e)
                {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts login id, base price, amount and item id to item/bid. Success only shows the server
     * message; the list and the views are unchanged.
     */
    private void bid(WinsItemBean bean, String amt, String item_id, String base_price) {

        final ProgressBuilder progressDialog = new ProgressBuilder(activity);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("text/plain");
        // Amount and base price go as strings exactly as given; no range or number check happens
        // here.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(activity, "USER_ID"))
                .addFormDataPart("base_price",base_price)
                .addFormDataPart("amount",amt)
                .addFormDataPart("item_id",item_id)
                .build();
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "item/bid").method("POST", body).addHeader("Accept", "application/json").addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result="+e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) {
                try
                {
                    progressDialog.dismiss();
                    final String myResponse=response.body().string().trim();
                    System.out.println("buildingList_result="+myResponse);
                    JSONObject obj=new JSONObject(myResponse);
                    final String status=obj.optString("status");
                    final String message=obj.optString("message");
                    final String code=obj.optString("code");
                    // Failure routing matches the other calls: auth codes go to the authorization
                    // handler, and other failures go to the membership popup for unpaid users.
                    if(status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,""+message,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else if(code.equalsIgnoreCase("422")||code.equalsIgnoreCase("403")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(activity, message);
                            }
                        });
                    }
                    else
                    {
                        final String membership=obj.optString("membership");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(PrefManager.getString(activity,"USER_PAID_STATUS").equalsIgnoreCase("0")&&PrefManager.getString(activity,"USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                    getmembership(bean);
                                }
                                else {
                                    Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Builds the membership popup from the bid layout, hiding its amount text and search area and
     * showing the auction/lifetime choice. Pay opens the payment screen with the chosen type and
     * closes the popup.
     */
    private void getmembership(WinsItemBean bean1) {
        // Showing a dialog on a finishing activity raises a window error, so the popup is skipped
        // in that case.
        if (!activity.isFinishing())
        {
            LayoutInflater li = LayoutInflater.from(activity);
            // Inflated with a null parent because the dialog supplies its own container.
            View dialogView = li.inflate(R.layout.bid_popup, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setView(dialogView);
            ImageView ivcancel =dialogView.findViewById(R.id.ivcancel);

            ivcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes whatever dialog the field holds when clicked, which is the one
                    // assigned at the end of this method.
                    alertDialog.dismiss();
                }
            });
            final RelativeLayout rlsearch =  dialogView.findViewById(R.id.rlsearch);
            final TextView etamt =  dialogView.findViewById(R.id.tv2);
            final TextView tv = dialogView.findViewById(R.id.tv);
            final RadioButton rb_auction = dialogView.findViewById(R.id.rb_auction);
            final RadioButton rb_lifetime = dialogView.findViewById(R.id.rb_lifetime);
            final RadioGroup rg_auction = dialogView.findViewById(R.id.rg_auction);
            // The amount label is hidden and the plan radio group shown, turning the bid layout
            // into a plan picker.
            etamt.setVisibility(View.GONE);
            rg_auction.setVisibility(View.VISIBLE);

            // Keeps the two plan buttons mutually exclusive by setting both states on each change;
            // other ids are ignored.
            rg_auction.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                if (checkedId == R.id.rb_auction){
                    rb_auction.setChecked(true);
                    rb_lifetime.setChecked(false);
                }
                if (checkedId == R.id.rb_lifetime){
                    rb_auction.setChecked(false);
                    rb_lifetime.setChecked(true);
                }
            });
            // Adds the registration number to the title only when it is non-empty and not the text
            // null; a Java null here throws.
            if (!bean1.getRc_no().isEmpty() && !bean1.getRc_no().equalsIgnoreCase("null")) {
                tv.setText("Bid On Vehicle("+bean1.getRc_no()+")");
            }
            else {
                tv.setText("Bid On Vehicle");
            }
            etamt.setText(activity.getString(R.string.bid_lagao));
            final EditText edt =  dialogView.findViewById(R.id.etamt);
            // The search layout is hidden, so the EditText found just above is not used by the Pay
            // button.
            rlsearch.setVisibility(View.GONE);
            final Button btfind =(Button) dialogView.findViewById(R.id.btfind);
            // The find button is relabelled Pay and opens the payment screen instead of searching.
            btfind.setText("Pay");
            btfind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Every payment intent carries the page and an empty agent name; the type
                    // extras below decide the plan.
                    Intent i= new Intent(activity,PaykunActivity.class);
                    i.putExtra("page","auction-item-description");
                    i.putExtra("agent_name","");
                    // Lifetime wins only when its button is checked; when neither button is
                    // checked the auction plan is sent.
                    if(rb_lifetime.isChecked()){
                        i.putExtra("payment_type","lifeTime");
                        i.putExtra("agent_name","");
                        i.putExtra("lifeTime","");
                    }
                    else{
                        i.putExtra("payment_type","auction");
                        i.putExtra("hasAuction","");
                    }
                    activity.startActivity(i);
                    // The popup closes after the payment screen is started, so returning from
                    // payment does not show it again.
                    alertDialog.dismiss();

                }
            });
            // Stored in the field before show so the close and Pay listeners reach this dialog
            // when clicked.
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // The window background is made transparent after show, when the window exists, so
            // only the inflated layout's own background is visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Reads the live list, so the count drops as soon as a delete succeeds and the list is
     * redrawn.
     */
    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Caches the row's view lookups once per inflated row so binding does not search the tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvveiw_images, tv_mfg_value,tv_yard_city_value,tv_model_description_value,tv_chassis_description_value, tv_rvnumber_value,tv_contactnumber_value;
        ImageView ivphoto,ivDelete;
        RelativeLayout llclick;

        /**
         * Each id must exist in the row layout; a missing id leaves its field null and makes
         * binding throw into the catch.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvveiw_images=itemView.findViewById(R.id.tvveiw_images);
            tv_mfg_value=itemView.findViewById(R.id.tv_mfg_value);
            tv_yard_city_value=itemView.findViewById(R.id.tv_yard_city_value);
            tv_model_description_value=itemView.findViewById(R.id.tv_model_description_value);
            tv_chassis_description_value=itemView.findViewById(R.id.tv_chassis_description_value);
            tv_rvnumber_value=itemView.findViewById(R.id.tv_rvnumber_value);
            ivphoto=itemView.findViewById(R.id.ivphoto);
            llclick=itemView.findViewById(R.id.llclick);
            ivDelete=itemView.findViewById(R.id.ivDelete);
            tv_contactnumber_value =itemView.findViewById(R.id.tv_contactnumber_value);
        }
    }
}
