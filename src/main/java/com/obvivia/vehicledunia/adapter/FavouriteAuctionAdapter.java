/*
 * Shows a user's saved auction vehicles as a scrolling list and handles the actions on each row.
 * onBindViewHolder fills a row from an AuctionWishlishBean and wires its clicks: delete asks for
 * confirmation and then calls remove_wishlist, the row body opens the item detail screen, and the
 * photo and "view images" controls lead either to the bid or membership popups or to the image and
 * document viewers, depending on the paid-status preferences. bid and remove_wishlist post
 * multipart forms with OkHttp and move their results back to the UI thread with runOnUiThread. All
 * popups share the single alertDialog field, which their own buttons dismiss.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.PaykunActivity;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AuctionFavouriteActivity;
import com.obvivia.vehicledunia.activity.AuctionItemDescriptionActivity;
import com.obvivia.vehicledunia.activity.PdfViewerActivity;
import com.obvivia.vehicledunia.activity.ViewImageActivity;
import com.obvivia.vehicledunia.beans.AuctionWishlishBean;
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

public class FavouriteAuctionAdapter extends RecyclerView.Adapter<FavouriteAuctionAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder read whatever the
     * caller's list holds at the time of each call.
     */
    List<AuctionWishlishBean> beanList;
    /**
     * Used as the Context for inflating popups, building dialogs, reading preferences and starting
     * screens, and as the thread hop for network callbacks via runOnUiThread.
     */
    Activity activity;
    FragmentManager manager;
    /**
     * Holds the most recently created popup. Each popup's buttons call dismiss on this field when
     * clicked, which works because the field is assigned right after builder.create() and before
     * any click can happen.
     */
    AlertDialog alertDialog;

    /**
     * Looks up every child view of item_favourite_auction once per holder, so rebinding a recycled
     * row only sets text and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivdelete, ivphoto;
        TextView tvveiw_images, tvmfg_value, tvyard_city_value, tvmodel_description_value, tvchasis_description_value, tvrc_number_value, tvcontactnumber_value;
        RelativeLayout llclick;
        public MyViewHolder(View itemView) {
            super(itemView);
            ivdelete = itemView.findViewById(R.id.ivdelete);
            ivphoto = itemView.findViewById(R.id.ivphoto);
            tvveiw_images = itemView.findViewById(R.id.tvveiw_images);
            tvmfg_value = itemView.findViewById(R.id.tvmfg_value);
            tvyard_city_value = itemView.findViewById(R.id.tvyard_city_value);
            tvmodel_description_value = itemView.findViewById(R.id.tvmodel_description_value);
            tvchasis_description_value = itemView.findViewById(R.id.tvchasis_description_value);
            tvrc_number_value = itemView.findViewById(R.id.tvrc_number_value);
            tvcontactnumber_value = itemView.findViewById(R.id.tvcontactnumber_value);
            llclick = itemView.findViewById(R.id.llclick);
        }
    }

    /**
     * Keeps references to the list, the host activity and the fragment manager; nothing is copied
     * or checked for null here.
     */
    public FavouriteAuctionAdapter(List<AuctionWishlishBean> beanList, Activity activity, FragmentManager manager) {
        this.beanList = beanList;
        this.activity  = activity;
        this.manager = manager;
    }

    @NonNull
    @Override
    public FavouriteAuctionAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the RecyclerView can attach the row itself while the
        // parent's layout params still apply.
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_auction, parent, false);
        return new FavouriteAuctionAdapter.MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull FavouriteAuctionAdapter.MyViewHolder holder, int position) {
        // The bean is final so the click listeners created below can capture it; each bind
        // replaces all listeners, so a recycled holder never keeps the previous item's handlers.
        final AuctionWishlishBean bean = beanList.get(position);
        holder.tvcontactnumber_value.setText(bean.getContract_no());
        holder.tvrc_number_value.setText(bean.getRc_no());
        holder.tvchasis_description_value.setText(bean.getMake());
        holder.tvmodel_description_value.setText(bean.getChassis_desc());
        holder.tvyard_city_value.setText(bean.getYard_city());
        holder.tvmfg_value.setText(bean.getYom());

        // Shows a yes/no popup built from the other_logout2_popup layout. Only "yes" calls
        // remove_wishlist, and it dismisses the popup first.
        holder.ivdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog cannot be shown on a finishing activity, so the popup is skipped
                // entirely in that case.
                if (!activity.isFinishing()) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.other_logout2_popup, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(view);
                    TextView tv = view.findViewById(R.id.tv);
                    tv.setText("Are you sure you want to delete?");

                    TextView tvyes = view.findViewById(R.id.tvyes);
                    TextView tvno = view.findViewById(R.id.tvno);

                    tvno.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    tvyes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            remove_wishlist(bean, bean.getId());
                        }
                    });

                    // The field is assigned only here, after both listeners are set. They can
                    // safely refer to alertDialog because clicks can only arrive once the dialog
                    // is shown.
                    alertDialog = builder.create();
                    alertDialog.show();
                    // The background is set after show(), once the dialog window exists, so the
                    // layout's own shape shows instead of the default dialog frame.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        });

        holder.llclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AuctionItemDescriptionActivity.class);
                // The detail screen gets the item id, created_at passed as "end_date", and markers
                // telling it that it was opened from the auction wishlist and that the item is
                // already wished.
                intent.putExtra("item_id", bean.getId());
                intent.putExtra("end_date", bean.getCreated_at());
                intent.putExtra("page", "auction_wishlist");
                intent.putExtra("is_wish", "1");
                activity.startActivity(intent);
            }
        });

        // Unpaid users get the bid/membership popup instead of the images
        if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0")) {
            holder.tvveiw_images.setTextColor(Color.parseColor("#F44336"));
            // The paid flags are read again at click time rather than at bind time, so a change
            // made after the row was bound decides what the click does.
            holder.tvveiw_images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users with both flags equal to "0" get the membership purchase popup. Any
                    // other combination reaching this branch gets the bid popup.
                    if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0") && PrefManager.getString(activity, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                        getmembership(bean);
                    } else {
                        if (!activity.isFinishing()) {
                            View view = LayoutInflater.from(activity).inflate(R.layout.bid_popup, null);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setView(view);
                            ImageView ivcancel = (ImageView) view.findViewById(R.id.ivcancel);
                            ivcancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            TextView tv2 = view.findViewById(R.id.tv2);
                            // bid_popup serves two modes. Here the radio group is hidden and the
                            // premium message with the item's bid amount is shown in its place,
                            // the reverse of getmembership.
                            tv2.setText("You are Premium User. You can Bid Now. Bid amount is ₹" + bean.getBid_amount());
                            RadioGroup rg_auction = view.findViewById(R.id.rg_auction);

                            rg_auction.setVisibility(View.GONE);
                            tv2.setVisibility(View.VISIBLE);

                            final EditText etamt = view.findViewById(R.id.etamt);
                            Button btfind = view.findViewById(R.id.btfind);
                            btfind.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A blank or whitespace-only amount is rejected with a toast
                                    // and the popup stays open. Otherwise the trimmed text is sent
                                    // and the popup is closed.
                                    if (etamt.getText().toString().trim().isEmpty()) {
                                        Toast.makeText(activity, "Please enter amount", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The amount the user typed goes as "amount" and the
                                        // bean's bid amount as "base_price"; no numeric check
                                        // happens before the request.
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

            // Identical to the view-images handler above, so tapping the photo gives the same bid
            // or membership flow.
            holder.ivphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0") && PrefManager.getString(activity, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                        getmembership(bean);
                    } else {
                        if (!activity.isFinishing()) {
                            View view = LayoutInflater.from(activity).inflate(R.layout.bid_popup, null);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setView(view);
                            ImageView ivcancel = (ImageView) view.findViewById(R.id.ivcancel);
                            ivcancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            TextView tv2 = view.findViewById(R.id.tv2);
                            tv2.setText("You are Premium User. You can Bid Now. Bid amount is ₹" + bean.getBid_amount());
                            RadioGroup rg_auction = view.findViewById(R.id.rg_auction);

                            rg_auction.setVisibility(View.GONE);
                            tv2.setVisibility(View.VISIBLE);

                            final EditText etamt = view.findViewById(R.id.etamt);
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
            // Paid users get a different text colour and a handler that opens the item's media
            // instead of a bid popup.
            holder.tvveiw_images.setTextColor(Color.parseColor("#0754a0"));
            holder.tvveiw_images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getImage() must be a JSON array string. An empty string or any non-array
                        // text throws JSONException, which is caught below, so nothing opens.
                        JSONArray jsonarray = new JSONArray(bean.getImage());
                        // With no images, the valuation link is used instead. Links containing the
                        // host substring tested next go straight to ViewImageActivity with the
                        // extra "temp" flag, and all other links are routed by url_base.
                        if (jsonarray.length() == 0) {
                            if (bean.getValuation_link().contains("amazonaws")) {
                                Intent intent = new Intent(activity, ViewImageActivity.class);
                                intent.putExtra("image_array", bean.getValuation_link());
                                intent.putExtra("type", "image");
                                intent.putExtra("temp", "temp");
                                activity.startActivity(intent);
                            } else {
                                url_base(bean.getValuation_link());
                            }
                        } else {
                            // Only reached with at least one parsed element, so the raw string is
                            // non-empty here. The whole JSON text is passed on as "image_array".
                            if (bean.getImage().isEmpty()) {
                                Toast.makeText(activity, "No Images", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(activity, ViewImageActivity.class);
                                intent.putExtra("image_array", bean.getImage());
                                intent.putExtra("type", "image");
                                activity.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures and JSONException from url_base are only logged; the user
                        // gets no message.
                        e.printStackTrace();
                    }
                }
            });
            // Same media routing as the view-images handler, applied to the photo.
            holder.ivphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONArray jsonarray = new JSONArray(bean.getImage());
                        if (jsonarray.length() == 0) {
                            if (bean.getValuation_link().contains("amazonaws")) {
                                Intent intent = new Intent(activity, ViewImageActivity.class);
                                intent.putExtra("image_array", bean.getValuation_link());
                                intent.putExtra("type", "image");
                                intent.putExtra("temp", "temp");
                                activity.startActivity(intent);
                            } else {
                                url_base(bean.getValuation_link());
                            }
                        } else {
                            if (bean.getImage().isEmpty()) {
                                Toast.makeText(activity, "No Images", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(activity, ViewImageActivity.class);
                                intent.putExtra("image_array", bean.getImage());
                                intent.putExtra("type", "image");
                                activity.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list as it is at the time of the call; no notify call is made anywhere in
        // this adapter.
        return beanList.size();
    }

    /**
     * Decides how to open a valuation link from its text. The order of the checks matters: the
     * exact "pdf" extension, then "photos." links parsed as a JSON array, then any ".pdf"
     * substring, then image extensions, and finally a browser fallback that strips array brackets.
     * An empty string shows "No Data".
     */
    public void url_base(String jsonarray) throws JSONException {
        if (!jsonarray.isEmpty()) {
            if (!jsonarray.isEmpty()) {
                // Text with no dot at all cannot carry a host or extension, so it gets the "Image
                // Not Available" toast.
                if (jsonarray.contains(".")) {
                    String[] reportList = jsonarray.split("\\.");
                    String ext = reportList[reportList.length - 1];
                    if (ext.equalsIgnoreCase("pdf")) {
                        // The plain URL is handed to the Google Docs viewer.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/gview?embedded=true&url=" + jsonarray.trim()));
                        activity.startActivity(i);
                    } else if (jsonarray.contains("photos.")) {
                        // Here the text is expected to be a JSON array, and only its first element
                        // is opened. Text that is not an array throws JSONException to the caller.
                        JSONArray jsonArray = new JSONArray(jsonarray);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonArray.getString(0)));
                        activity.startActivity(i);
                    } else if (jsonarray.contains(".pdf")) {
                        Intent intent = new Intent(activity, PdfViewerActivity.class);
                        intent.putExtra("url", jsonarray);
                        activity.startActivity(intent);
                    } else if (jsonarray.contains(".jpg") || jsonarray.contains(".png") || jsonarray.contains(".jpeg")) {
                        // The raw link text is passed unchanged as "image_array", with the same
                        // "temp" flag used for single valuation links.
                        Intent i = new Intent(activity, ViewImageActivity.class);
                        i.putExtra("image_array", jsonarray);
                        i.putExtra("type", "image");
                        i.putExtra("temp", "temp");
                        activity.startActivity(i);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonarray.substring(2, jsonarray.length() - 2).trim().replace("\\", "")));
                        activity.startActivity(i);
                    }
                } else {
                    Toast.makeText(activity, "Image Not Available", Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            // For an empty input the trimmed text is also empty, so this shows "No Data".
            if (!jsonarray.trim().equalsIgnoreCase("null") && !jsonarray.trim().isEmpty()) {
                Toast.makeText(activity, "" + jsonarray.trim(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "No Data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts a bid for one item. On a true status it shows the server message; on codes 422 or 403
     * it passes the message to ProjectUtils.Authorization; otherwise it shows the membership popup
     * to fully unpaid users and the message to everyone else.
     */
    private void bid(AuctionWishlishBean bean, String amount, String id, String base_amount) {
        final ProgressBuilder progressDialog = new ProgressBuilder(activity);
        progressDialog.show();

        // A new client is built for each call, so no connection pool or settings are shared with
        // other requests.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // Fields go as multipart form parts: the stored USER_ID, the item's base price, the typed
        // amount and the item id.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(activity, "USER_ID"))
                .addFormDataPart("base_price", base_amount)
                .addFormDataPart("amount", amount)
                .addFormDataPart("item_id", id)
                .build();
        // The endpoint is the api_local_url string resource plus "item/bid", authorised with the
        // stored USER_TOKEN sent in an X-Authorization bearer header.
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "item/bid")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();
        // enqueue runs the call on an OkHttp worker thread, so every view or toast update in the
        // callback is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A network failure only closes the progress popup and prints the message; the
                // user sees no toast.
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
                    // The progress popup is dismissed before the body is read, so it closes even
                    // when parsing fails.
                    progressDialog.dismiss();
                    String buildingList_result = response.body().string().trim();
                    System.out.println("buildingList_result=" + buildingList_result);
                    // The body must be a JSON object. optString returns an empty string for a
                    // missing key, so a reply without "status" or "code" takes the last branch.
                    JSONObject jsonObject = new JSONObject(buildingList_result);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    if (status.equalsIgnoreCase("true")) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        // Codes "422" and "403" are handled by ProjectUtils.Authorization, which
                        // receives the activity and the server message.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(activity, message);
                            }
                        });
                    } else {
                        String membership = jsonObject.optString("membership");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flags are read again on the UI thread, so a failed bid from
                                // a fully unpaid user turns into the membership offer rather than
                                // a message.
                                if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0") && PrefManager.getString(activity, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                    getmembership(bean);
                                } else {
                                    Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    // Any exception in reading or parsing, including a null body, is only logged
                    // after the popup is dismissed.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Removes one item from the user's auction wishlist on the server. It has the same request,
     * threading and reply handling as bid; it differs in endpoint, form fields and what happens on
     * success.
     */
    private void remove_wishlist(AuctionWishlishBean bean, String id) {
        final ProgressBuilder progressDialog = new ProgressBuilder(activity);
        progressDialog.show();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // Only the user id and the item id are sent; the bean is kept just for the membership
        // popup on failure.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(activity, "USER_ID"))
                .addFormDataPart("item_id", id)
                .build();
        // Built from the same api_local_url base and bearer token as bid, with the
        // "remove-wishlist" path.
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "remove-wishlist")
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
                    String buildingList_result = response.body().string().trim();
                    System.out.println("buildingList_result=" + buildingList_result);
                    JSONObject jsonObject = new JSONObject(buildingList_result);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    if (status.equalsIgnoreCase("true")) {

                        // A true status is the only case that changes the screen; every other
                        // reply leaves the list as it was.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                // The local list is not edited. Instead a fresh
                                // AuctionFavouriteActivity is started and the current one
                                // finished, so the row disappears only through the new screen.
                                Intent intent = new Intent(activity, AuctionFavouriteActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        // Same authorisation handoff as in bid for codes "422" and "403".
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(activity, message);
                            }
                        });
                    } else {
                        String membership = jsonObject.optString("membership");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // As in bid, a rejected request from a user with both paid flags
                                // at "0" opens the membership popup instead of a message.
                                if (PrefManager.getString(activity, "USER_PAID_STATUS").equalsIgnoreCase("0") && PrefManager.getString(activity, "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("0")) {
                                    getmembership(bean);
                                } else {
                                    Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                }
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
     * Reuses bid_popup as a plan picker: the title carries the RC number, the radio group replaces
     * the premium text, the search area is hidden, and the button becomes "Pay", which opens
     * PaykunActivity for the chosen plan.
     */
    private void getmembership(AuctionWishlishBean bean) {
        if (!activity.isFinishing()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.bid_popup,
                    null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            final RelativeLayout rlsearch = (RelativeLayout) view
                    .findViewById(R.id.rlsearch);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            // An empty RC number or the literal text "null" leaves the title without brackets;
            // "MH12" would give "Bid On Vehicle(MH12)".
            if (bean.getRc_no().isEmpty() || bean.getRc_no().equalsIgnoreCase("null")) {
                tv.setText("Bid On Vehicle");
            } else {
                tv.setText("Bid On Vehicle(" + bean.getRc_no() + ")");
            }

            final RadioButton rb_auction = (RadioButton) view
                    .findViewById(R.id.rb_auction);
            final RadioButton rb_lifetime = (RadioButton) view
                    .findViewById(R.id.rb_lifetime);
            final RadioGroup rg_auction = (RadioGroup) view
                    .findViewById(R.id.rg_auction);

            TextView tv2 = view.findViewById(R.id.tv2);
            tv2.setText(activity.getString(R.string.bid_lagao));

            // This is the reverse of the premium bid popup, which hides the radio group and shows
            // tv2.
            tv2.setVisibility(View.GONE);
            rg_auction.setVisibility(View.VISIBLE);

            // Each branch sets both buttons explicitly, so exactly one stays checked even if the
            // layout does not group them.
            rg_auction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rb_auction) {
                        rb_auction.setChecked(true);
                        rb_lifetime.setChecked(false);

                    }
                    if (checkedId == R.id.rb_lifetime) {
                        rb_auction.setChecked(false);
                        rb_lifetime.setChecked(true);

                    }


                }
            });
            final EditText etamt = (EditText) view.findViewById(R.id.etamt);
            // The search area, which holds the amount field, is not needed when paying for
            // membership.
            rlsearch.setVisibility(View.GONE);

            Button btfind = (Button) view.findViewById(R.id.btfind);
            btfind.setText("Pay");
            btfind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, PaykunActivity.class);
                    i.putExtra("page", "auction-item-description");
                    i.putExtra("agent_name", "");
                    // The lifetime radio decides the plan. If neither radio is checked, the intent
                    // is built as an "auction" payment.
                    if (rb_lifetime.isChecked()) {
                        i.putExtra("payment_type", "lifeTime");
                        i.putExtra("agent_name", "");
                        i.putExtra("lifeTime", "");
                    } else {
                        // Only a "hasAuction" extra is added for this plan; PaykunActivity's
                        // handling of these extras is not shown here.
                        i.putExtra("payment_type", "auction");
                        i.putExtra("hasAuction", "");
                    }
                    activity.startActivity(i);
                    // The popup is closed after the payment screen is started, using the same
                    // shared field set just below.
                    alertDialog.dismiss();
                }
            });

            // Replaces the shared field, so any earlier popup is no longer reachable through it.
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

    }
}
