/*
 * Binds a list of vehicle-bazaar listings to RecyclerView rows and lets the user favourite,
 * unfavourite, open or make an offer on each one. onBindViewHolder fills a row from one
 * VehcileBazzerBean and wires its click handlers. The favourite and offer handlers first check the
 * stored LOGIN_TYPE, then open a dialog or call one of three private methods that POST a multipart
 * form with OkHttp. Each request shows a ProgressBuilder, runs asynchronously and posts its UI
 * work back through the Activity. On success it replaces the fragment in R.id.ll_home with a new
 * VehicleBazaarFragment so the list reloads.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.VehicleBazaarDescriptionActivity;
import com.obvivia.vehicledunia.beans.VehcileBazzerBean;
import com.obvivia.vehicledunia.fragment.VehicleBazaarFragment;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VehicleBazaarAdapter extends RecyclerView.Adapter<VehicleBazaarAdapter.MyViewHolder> {
    /**
     * Backing list for onBindViewHolder and getItemCount, held by reference and not copied, so the
     * clear() in remove_wishlist empties the caller's list object as well.
     */
    List<VehcileBazzerBean> beanList;
    /**
     * Context for inflation, Glide, PrefManager, Intents and Toasts, and the target of
     * runOnUiThread from the OkHttp callbacks.
     */
    Activity activity;
    /**
     * Holds the most recently created dialog, either the delete confirmation or the offer popup;
     * every dismiss inside those dialogs goes through this field, so it always acts on whichever
     * dialog was created last.
     */
    AlertDialog alertDialog;
    /**
     * Manager in which each successful request replaces the R.id.ll_home container with a new
     * VehicleBazaarFragment.
     */
    FragmentManager manager;


    /**
     * Caches the views of one item_vehicle_bazzer row so that rebinding a recycled row does not
     * repeat the findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pb_loading;
        ImageView ivphoto, ivUrgentSell, ivfavourite;
        TextView tvVehicleCategory;
        TextView tvAmt;
        TextView tvBrand, tvYOM, tvLocation, tvKm, tvCurrentOfferPrice, tvdate;
        Button btoffer;
        RelativeLayout llclick;

        /**
         * Each id must exist in item_vehicle_bazzer; findViewById returns null for a missing one,
         * and the failure only shows later when onBindViewHolder uses that field.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            pb_loading = itemView.findViewById(R.id.pb_loading);
            ivphoto = itemView.findViewById(R.id.ivphoto);
            ivUrgentSell = itemView.findViewById(R.id.ivUrgentSell);
            tvVehicleCategory = itemView.findViewById(R.id.tvVehicleCategory);
            tvAmt = itemView.findViewById(R.id.tvAmt);
            tvBrand = itemView.findViewById(R.id.tvBrand);
            tvYOM = itemView.findViewById(R.id.tvYOM);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            tvKm = itemView.findViewById(R.id.tvKm);
            tvCurrentOfferPrice = itemView.findViewById(R.id.tvCurrentOfferPrice);
            tvdate = itemView.findViewById(R.id.tvdate);
            btoffer = itemView.findViewById(R.id.btoffer);
            llclick = itemView.findViewById(R.id.llclick);
            ivfavourite = itemView.findViewById(R.id.ivfavourite);
        }
    }

    /**
     * All three arguments are stored as given, without null checks, and are used later from click
     * handlers and network callbacks.
     */
    public VehicleBazaarAdapter(List<VehcileBazzerBean> beanList, Activity activity, FragmentManager manager) {
        this.beanList = beanList;
        this.activity = activity;
        this.manager=manager;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout params be resolved against it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vehicle_bazzer, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // Binding does nothing on an empty list, so beanList.get(i) runs only when at least one
        // item exists.
        if (beanList.size() != 0) {
            VehcileBazzerBean bean = beanList.get(i);

            // Values are shown exactly as the bean returns them; only the offer gets a rupee
            // prefix, and brand and model are joined with a slash, so brand X with model Y shows
            // as X/Y.
            holder.tvCurrentOfferPrice.setText("₹ " + bean.getOffers());
            holder.tvKm.setText(bean.getKm());
            holder.tvLocation.setText(bean.getLocation());
            holder.tvYOM.setText(bean.getYear());
            holder.tvBrand.setText(bean.getBrand() + "/" + bean.getModel());
            holder.tvAmt.setText(bean.getPrice());
            holder.tvVehicleCategory.setText(bean.getVehical_type());
            // The spinner is hidden before Glide starts, so the no_image placeholder, not the
            // spinner, fills the image until it loads.
            holder.pb_loading.setVisibility(View.GONE);
            // skipMemoryCache(true) makes every bind load from disk or network rather than memory,
            // while DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
            Glide.with(activity).load(bean.getImages()).placeholder(R.drawable.no_image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivphoto);
            try {
                // An empty created_at leaves tvdate untouched, so a recycled row keeps the date of
                // the item it showed before. A value whose first part lacks two dashes leaves ss
                // shorter than three, and the index error is caught and only printed.
                if (!bean.getCreated_at().isEmpty()) {
                    // date part of created_at is year-month-day; shown as day-month-year
                    String s = bean.getCreated_at().split(" ")[0];
                    String[] ss = s.split("-");
                    holder.tvdate.setText(ss[2] + "-" + ss[1] + "-" + ss[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any urgent_sell value other than "0" shows the urgent badge; the is_wish check below
            // follows the same rule to pick the favourite icon.
            if (bean.getUrgent_sell().equalsIgnoreCase("0")) {
                holder.ivUrgentSell.setVisibility(View.GONE);
            } else {
                holder.ivUrgentSell.setVisibility(View.VISIBLE);
            }
            if (bean.getIs_wish().equalsIgnoreCase("0")) {
                holder.ivfavourite.setImageResource(R.drawable.favourite);
            } else {
                holder.ivfavourite.setImageResource(R.drawable.favourited);
            }
            // Skipped logins are sent to login_first. Otherwise an unfavourited item is added at
            // once, while a favourited one first asks for confirmation before removal.
            holder.ivfavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefManager.getString(activity, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                        new ProjectUtils().login_first(activity);
                    } else {
                        // is_wish is read from the bean captured at bind time; neither wishlist
                        // method updates the bean, only the icon, so fresh values come from the
                        // fragment reload.
                        if (bean.getIs_wish().equalsIgnoreCase("0")) {
                            add_wishlist(bean.getId(), holder);
                        } else {
                            // Nothing happens while the activity is finishing, so no dialog is
                            // attached to a window that is going away.
                            if (!activity.isFinishing()) {
                                LayoutInflater li = LayoutInflater.from(activity);
                                // A null parent is passed because the AlertDialog provides the
                                // container for this view.
                                View deleteDialogView1 = li.inflate(R.layout.other_logout2_popup, null);

                                AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(activity);

                                deleteDialogBuilder.setView(deleteDialogView1);

                                TextView tvmessage = deleteDialogView1.findViewById(R.id.tv);
                                tvmessage.setText("Are you sure you want to delete?");

                                TextView tvyes = deleteDialogView1.findViewById(R.id.tvyes);
                                TextView tvno = deleteDialogView1.findViewById(R.id.tvno);

                                tvno.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });
                                tvyes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The dialog closes before the request starts, so only the
                                        // ProgressBuilder from remove_wishlist is on screen while
                                        // it runs.
                                        alertDialog.dismiss();
                                        remove_wishlist(bean.getId(), holder);
                                    }
                                });

                                // alertDialog is assigned after the listeners are set but before
                                // show(), so their alertDialog.dismiss() calls refer to this
                                // dialog.
                                alertDialog = deleteDialogBuilder.create();
                                alertDialog.show();
                                // The default window background is replaced with a transparent one
                                // so only the inflated layout is visible.
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }

                        }
                    }

                }
            });
            // Tapping the row opens VehicleBazaarDescriptionActivity with the listing's login_id,
            // its id and an empty type extra, whatever the login state.
            holder.llclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, VehicleBazaarDescriptionActivity.class);
                    intent.putExtra("login_id", bean.getLogin_id());
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("type", "");
                    activity.startActivity(intent);
                }
            });

            // Spaces pad the label inside the button; the last offer is inserted as the bean
            // returns it, with no formatting.
            holder.btoffer.setText("   My Offer : ₹ " + bean.getLast_offer() + "   ");

            // Skipped logins are sent to login_first. Otherwise an offer_popup dialog shows the
            // current offer and an amount field, and btfind validates the amount before sending
            // it.
            holder.btoffer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefManager.getString(activity, "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                        new ProjectUtils().login_first(activity);
                    } else {
                        if (!activity.isFinishing()) {
                            LayoutInflater li = LayoutInflater.from(activity);
                            View offerDialogView = li.inflate(R.layout.offer_popup, null);

                            AlertDialog.Builder offerDialogBuilder = new AlertDialog.Builder(activity);

                            offerDialogBuilder.setView(offerDialogView);

                            TextView tvcurrent_offer = offerDialogView.findViewById(R.id.tvcurrent_offer);
                            ImageView ivcancel = offerDialogView.findViewById(R.id.ivcancel);
                            EditText etamt = offerDialogView.findViewById(R.id.etamt);
                            Button btfind = offerDialogView.findViewById(R.id.btfind);

                            tvcurrent_offer.setText("My Current Offer : ₹ " + bean.getLast_offer());

                            btfind.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    // No previous offer is assumed when last_offer is empty or the
                                    // text null in any letter case; then any amount above zero is
                                    // accepted. For example, 0 shows the toast and 1 is sent.
                                    if (bean.getLast_offer().isEmpty() || bean.getLast_offer().equalsIgnoreCase("null") || bean.getLast_offer().equalsIgnoreCase("NULL")) {
                                        int offer_amt = 0;
                                        // The field is trimmed and parsed only when non-empty, so
                                        // offer_amt stays 0 for an empty field.
                                        if (!etamt.getText().toString().trim().isEmpty()) {
                                            offer_amt = Integer.parseInt(etamt.getText().toString().trim());
                                        }
                                        // Emptiness is tested on the field again, not on
                                        // offer_amt, so an empty field gets the enter-amount
                                        // message rather than the minimum-amount one.
                                        if (etamt.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(activity, "Please enter amount", Toast.LENGTH_SHORT).show();
                                        } else if (offer_amt <= 0) {
                                            Toast.makeText(activity, "Please enter amount more then last amount :" + 0, Toast.LENGTH_SHORT).show();
                                        } else {
                                            alertDialog.dismiss();
                                            // The trimmed text is sent, not offer_amt, so input
                                            // such as 0750 passes the check as 750 but reaches the
                                            // server as typed.
                                            vehical_bazar_offer(bean.getId(), etamt.getText().toString().trim());
                                        }
                                    } else {
                                        // When a previous offer exists it is parsed as an int, and
                                        // a new offer must be strictly greater. With a last offer
                                        // of 5000, entering 5000 shows the toast and 5001 is sent.
                                        int last_amt = Integer.parseInt(bean.getLast_offer());
                                        int offer_amt = 0;

                                        if (!etamt.getText().toString().trim().isEmpty()) {
                                            offer_amt = Integer.parseInt(etamt.getText().toString().trim());
                                        }
                                        if (etamt.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(activity, "Please enter amount", Toast.LENGTH_SHORT).show();
                                        } else if (offer_amt <= last_amt) {
                                            Toast.makeText(activity, "Please enter amount more than last amount :" + last_amt, Toast.LENGTH_SHORT).show();
                                        } else {
                                            alertDialog.dismiss();
                                            vehical_bazar_offer(bean.getId(), etamt.getText().toString().trim());
                                        }
                                    }
                                }
                            });

                            ivcancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });


                            alertDialog = offerDialogBuilder.create();
                            alertDialog.show();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }

                    }
                }
            });

        }
    }


    /**
     * Submits an offer of offer_amt on vehicle v_id for the logged-in user, with USER_ID and
     * USER_TOKEN read from PrefManager at call time. On status true the bazaar fragment is
     * replaced so offers reload. Codes 422 and 403 go to ProjectUtils.Authorization with the
     * server message, and any other failure shows that message as a toast.
     */
    private void vehical_bazar_offer(String v_id, String offer_amt) {
        ProgressBuilder pb = new ProgressBuilder(activity);
        pb.show();
        // Each call builds its own client with 60-second connect, read and write timeouts; a
        // timeout ends in onFailure.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(activity, "USER_ID"))
                .addFormDataPart("vehical_id", v_id)
                .addFormDataPart("amount", offer_amt )
                .build();
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "vehical/bazar/offer")
                .method("POST", body)
                .addHeader("Accept", "application/json")

                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();
        // enqueue runs the request off the main thread, and both callbacks run on an OkHttp
        // thread, which is why each UI change is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        pb.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    pb.dismiss();
                    // The body is read once as a trimmed string; a reply that is not a JSON object
                    // makes the constructor below throw, which the catch handles by closing the
                    // spinner and printing the trace.
                    final String myResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + myResponse);
                    JSONObject jsonObject = new JSONObject(myResponse);
                    // optString returns an empty string for a missing key, so a reply without
                    // status counts as failure and one without code falls through to the toast
                    // branch.
                    final String status = jsonObject.optString("status");
                    final String message = jsonObject.optString("message");
                    final String code = jsonObject.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // A new fragment replaces the current one in ll_home instead of
                                // updating this adapter, so the list is rebuilt by a fresh load.
                                VehicleBazaarFragment fragment = new VehicleBazaarFragment();
                                FragmentTransaction transaction = manager.beginTransaction();
                                transaction.replace(R.id.ll_home, fragment);
                                transaction.commit();

                            }
                        });
                    } else {
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    new ProjectUtils().Authorization(activity, message);
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    pb.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Adds v_id to the user's wishlist. It uses the same client, headers, callbacks and 422/403
     * handling as vehical_bazar_offer, but sends no amount.
     */
    private void add_wishlist(String v_id, MyViewHolder holder) {
        ProgressBuilder pb = new ProgressBuilder(activity);
        pb.show();
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(activity, "USER_ID"))
                .addFormDataPart("vehical_id", v_id)
                .build();
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "vehical-bazar/add-wishlist")
                .method("POST", body)
                .addHeader("Accept", "application/json")

                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        pb.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    pb.dismiss();
                    final String myResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + myResponse);
                    JSONObject jsonObject = new JSONObject(myResponse);
                    final String status = jsonObject.optString("status");
                    final String message = jsonObject.optString("message");
                    final String code = jsonObject.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                // The icon changes at once, and the fragment replacement that
                                // follows then rebuilds every row from new data.
                                holder.ivfavourite.setImageResource(R.drawable.favourited);
                                VehicleBazaarFragment fragment = new VehicleBazaarFragment();
                                FragmentTransaction transaction = manager.beginTransaction();
                                transaction.replace(R.id.ll_home, fragment);
                                transaction.commit();

                            }
                        });
                    } else {
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    new ProjectUtils().Authorization(activity, message);
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    pb.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes v_id from the user's wishlist, matching add_wishlist except for the endpoint and the
     * success steps.
     */
    private void remove_wishlist(String v_id, MyViewHolder holder) {
        ProgressBuilder pb = new ProgressBuilder(activity);
        pb.show();
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(activity, "USER_ID"))
                .addFormDataPart("vehical_id", v_id)
                .build();
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "vehical-bazar/remove-wishlist")
                .method("POST", body)
                .addHeader("Accept", "application/json")

                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        pb.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    pb.dismiss();
                    final String myResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + myResponse);
                    JSONObject jsonObject = new JSONObject(myResponse);
                    final String status = jsonObject.optString("status");
                    final String message = jsonObject.optString("message");
                    final String code = jsonObject.optString("code");
                    if (status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                // On success the shared list is cleared and the adapter notified,
                                // so all rows disappear before the replacement fragment loads the
                                // data again.
                                beanList.clear();
                                notifyDataSetChanged();
                                holder.ivfavourite.setImageResource(R.drawable.favourite);
                                VehicleBazaarFragment fragment = new VehicleBazaarFragment();
                                FragmentTransaction transaction = manager.beginTransaction();
                                transaction.replace(R.id.ll_home, fragment);
                                transaction.commit();
                            }
                        });
                    } else {
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    new ProjectUtils().Authorization(activity, message);
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    pb.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows beanList directly, so after the clear in remove_wishlist the
        // adapter reports zero rows.
        return beanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the default view type is returned, so every row is inflated from
        // item_vehicle_bazzer.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base implementation, which returns NO_ID because stable ids are not
        // enabled here.
        return super.getItemId(position);
    }

}
