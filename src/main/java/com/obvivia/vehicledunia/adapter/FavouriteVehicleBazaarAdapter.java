/*
 * Lists the user's favourite vehicle-bazaar listings in a RecyclerView and lets them open or
 * remove each one. Binding fills a row with km, location, year, brand and model, price and vehicle
 * type, loads the photo with Glide and sets the urgent-sale badge. Tapping the row opens
 * VehicleBazaarDescriptionActivity for that listing. Tapping delete asks for confirmation, then
 * calls remove_wishlist, which posts the removal to the server through OkHttp. The request runs
 * off the main thread, and each UI change in its callback is posted back with runOnUiThread.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.VehicleBazaarDescriptionActivity;
import com.obvivia.vehicledunia.activity.VehicleBazaarFavouriteActivity;
import com.obvivia.vehicledunia.beans.VehicleBazzarFavouriteBean;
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

public class FavouriteVehicleBazaarAdapter extends RecyclerView.Adapter<FavouriteVehicleBazaarAdapter.MyViewHolder> {
    Activity activity;
    FragmentManager manager;
    List<VehicleBazzarFavouriteBean> beanList;
    /**
     * Shared by every row. It holds the last dialog created, and the yes and no listeners read it
     * when tapped, so they dismiss whichever dialog it points at at that moment.
     */
    AlertDialog alertDialog;

    public FavouriteVehicleBazaarAdapter(List<VehicleBazzarFavouriteBean> beanList, Activity activity, FragmentManager manager) {
        this.beanList=beanList;
        this.activity=activity;
        this.manager=manager;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_vehicle_bazzer,parent,false));
    }

    @Override
    public void onBindViewHolder(final @NonNull MyViewHolder holder, int position) {
        final VehicleBazzarFavouriteBean bean=beanList.get(position);
        holder.tvkm.setText(bean.getKm());
        holder.tvlocation.setText(bean.getLocation());
        holder.tvyom.setText(bean.getYear());
        // Brand and model are joined with a slash: brand "A" and model "B" show as "A/B".
        holder.tvmodel.setText(bean.getBrand()+"/"+bean.getModel());
        holder.tvamt.setText("\u20B9 "+bean.getPrice());
        holder.tvVehicleCategory.setText(bean.getVehical_type());
        // The progress bar is hidden on every bind; nothing in this adapter shows it again.
        holder.pb_loading.setVisibility(View.GONE);
        Glide
                .with(activity)
                .load(bean.getUrl())
                .placeholder(R.drawable.no_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivphoto);


        // Only the text "0" hides the badge; "1" or any other value, even an empty string, shows
        // it. getUrgent_sell() must not be null.
        if(bean.getUrgent_sell().equalsIgnoreCase("0")){
            holder.ivUrgentSell.setVisibility(View.GONE);
        }else{
            holder.ivUrgentSell.setVisibility(View.VISIBLE);
        }

        holder.llclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the bean's login_id and id, plus an empty type extra.
                Intent intent=new Intent(activity, VehicleBazaarDescriptionActivity.class);
                intent.putExtra("login_id",bean.getLogin_id());
                intent.putExtra("id",bean.getId());
                intent.putExtra("type","");
                activity.startActivity(intent);
            }
        });

        holder.ivdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No dialog is built once the activity is finishing, since showing one on a
                // finishing activity's window can fail.
                if (!activity.isFinishing()) {
                    LayoutInflater li = LayoutInflater.from(activity);
                    View confirmDialog = li.inflate(R.layout.other_logout2_popup, null);
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setView(confirmDialog);
                    TextView tv = confirmDialog.findViewById(R.id.tv);
                    tv.setText("Are you sure you want to delete?");
                    TextView tvyes = confirmDialog.findViewById(R.id.tvyes);
                    TextView tvno = confirmDialog.findViewById(R.id.tvno);
                    tvno.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    // The confirmation dialog is closed before the request starts; the request
                    // then shows its own progress dialog.
                    tvyes.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            remove_wishlist(bean.getId());
                        }
                    });
                    // Created after both listeners are set, and stored in the field before show(),
                    // so a tap can only arrive once alertDialog points at this dialog.
                    alertDialog = alert.create();
                    alertDialog.show();
                    // A transparent window background leaves only the inflated layout's own
                    // background visible.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        });
    }

    /**
     * Sends the stored user id and the listing id, as vehical_id, in a multipart form POST, with
     * the stored user token in a bearer header. The status, message and code fields of the
     * response JSON decide the outcome.
     */
    private void remove_wishlist(String id) {
        // The list is emptied only on success, when the whole favourites screen is restarted and
        // reloads its data; a failed request leaves the rows as they were.
        ProgressBuilder progressDialog = new ProgressBuilder(activity);
        progressDialog.show();
        // A new client with 60-second connect, read and write timeouts is built for each removal.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(activity, "USER_ID"))
                .addFormDataPart("vehical_id", id)
                .build();
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url)+"vehical-bazar/remove-wishlist")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();
        // enqueue returns at once and calls back on an OkHttp worker thread, so every toast, list
        // change and navigation below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // A network failure only closes the progress dialog and prints the
                        // message; the user sees no toast.
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    // The body is read once as a trimmed string. If it is not valid JSON, the
                    // constructor throws and the catch below handles it.
                    String buildingList_result = response.body().string().trim();
                    System.out.println("buildingList_result=" + buildingList_result);
                    JSONObject jobj = new JSONObject(buildingList_result);
                    String status = jobj.optString("status");
                    String message = jobj.optString("message");
                    String code=jobj.optString("code");
                    // optString gives an empty string for a missing key. A response without status
                    // is therefore a failure, and one without code falls to the plain toast
                    // branch.
                    if (status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                // Cleared and notified on the UI thread, the only thread that may
                                // change the list the RecyclerView is reading.
                                beanList.clear();
                                notifyDataSetChanged();
                                // startActivity comes before finish(), so the new favourites
                                // screen opens in place of this one instead of returning to the
                                // screen below.
                                Intent intent=new Intent(activity, VehicleBazaarFavouriteActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                    } else {
                        // Codes "422" and "403" pass the server message to
                        // ProjectUtils.Authorization; any other failure only shows the message.
                        if (code.equalsIgnoreCase("422")||code.equalsIgnoreCase("403"))
                        {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProjectUtils pu = new ProjectUtils();
                                    pu.Authorization(activity, message);
                                }
                            });
                        }
                        else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from reading or parsing end here and are only printed; no toast
                    // tells the user.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout llclick;
        TextView tvkm,tvlocation,tvyom,tvmodel,tvamt,tvVehicleCategory;
        ImageView ivphoto,ivUrgentSell,ivdelete;
        ProgressBar pb_loading;
        /**
         * Only looks up the row's views; listeners, texts and visibility are set in
         * onBindViewHolder.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            pb_loading=itemView.findViewById(R.id.pb_loading);
            tvkm=itemView.findViewById(R.id.tvkm);
            tvlocation=itemView.findViewById(R.id.tvlocation);
            tvyom=itemView.findViewById(R.id.tvyom);
            tvmodel=itemView.findViewById(R.id.tvmodel);
            tvamt=itemView.findViewById(R.id.tvamt);
            tvVehicleCategory=itemView.findViewById(R.id.tvVehicleCategory);
            ivphoto=itemView.findViewById(R.id.ivphoto);
            ivUrgentSell=itemView.findViewById(R.id.ivUrgentSell);
            ivdelete=itemView.findViewById(R.id.ivdelete);
            llclick=itemView.findViewById(R.id.llclick);
        }
    }
}
