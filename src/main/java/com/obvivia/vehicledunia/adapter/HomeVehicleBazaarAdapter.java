/*
 * Fills a RecyclerView with vehicle listing cards from a list of VehcileBazzerBean entries. Each
 * bind writes the location, price and vehicle type text, loads the photo with Glide, toggles the
 * urgent-sale badge and sets a click that opens the listing's detail screen through the held
 * Activity.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.VehicleBazaarDescriptionActivity;
import com.obvivia.vehicledunia.beans.VehcileBazzerBean;

import java.util.List;

public class HomeVehicleBazaarAdapter extends RecyclerView.Adapter<HomeVehicleBazaarAdapter.MyViewHolder> {

    List<VehcileBazzerBean> beanList;
    Activity activity;
    FragmentManager manager;
    String status;

    public HomeVehicleBazaarAdapter(List<VehcileBazzerBean> beanList, Activity activity, FragmentManager manager, String status) {
        this.beanList = beanList;
        this.activity = activity;
        this.manager = manager;
        this.status = status;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_vehicle_bazzer, parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        VehcileBazzerBean bean= beanList.get(position);
        holder.tvLocation.setText(bean.getLocation());
        // Prefixes the price with the rupee sign and a space, so a price of 450000 shows as ₹
        // 450000; the value is shown exactly as given, with no digit grouping.
        holder.tvAmt.setText("\u20B9 "+bean.getPrice());
        holder.tvVehicleCategory.setText(bean.getVehical_type());
        // Glide shows the no_image drawable while loading, skips its memory cache for this request
        // and keeps both the source and the resized images in its disk cache.
        Glide.with(activity).load(bean.getImages()).placeholder(R.drawable.no_image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivphoto);

        // Only the text "0", ignoring case, hides the urgent-sale badge; any other value,
        // including an empty one, shows it. Both branches set visibility because a recycled card
        // may still hold the previous row's state.
        if(bean.getUrgent_sell().equalsIgnoreCase("0")){
        	holder.ivUrgentSell.setVisibility(View.GONE);
        }else{
        	holder.ivUrgentSell.setVisibility(View.VISIBLE);
        }

        // The detail screen receives the seller's login id and the listing id, with type passed as
        // an empty string.
        holder.llclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, VehicleBazaarDescriptionActivity.class);
                intent.putExtra("login_id",bean.getLogin_id());
                intent.putExtra("id",bean.getId());
                intent.putExtra("type","");
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvVehicleCategory,tvAmt,tvLocation;
        ImageView ivphoto,ivUrgentSell;
        RelativeLayout llclick;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivphoto=itemView.findViewById(R.id.ivphoto);
            ivUrgentSell=itemView.findViewById(R.id.ivUrgentSell);
            tvVehicleCategory=itemView.findViewById(R.id.tvVehicleCategory);
            tvAmt=itemView.findViewById(R.id.tvAmt);
            tvLocation=itemView.findViewById(R.id.tvLocation);
            llclick=itemView.findViewById(R.id.llclick);
        }
    }
}
