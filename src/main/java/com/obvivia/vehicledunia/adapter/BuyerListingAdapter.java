/*
 * Lists vehicles for sale as RecyclerView cards showing kilometres, location, year, brand/model, a
 * rupee price, category and a Glide-loaded photo. The sold flag drives two things. Sold cards get
 * a sold badge and text blurred by a mask filter scaled to each view's text size, and tapping them
 * only shows a toast. Unsold cards open VehicleBazaarDescriptionActivity and may carry an
 * urgent-sale badge instead. Because holders are recycled, each bind sets the badge and the text
 * paints' mask filters explicitly for both states.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.VehicleBazaarDescriptionActivity;
import com.obvivia.vehicledunia.beans.VehcileBazzerBean;

import java.util.List;

public class BuyerListingAdapter extends RecyclerView.Adapter<BuyerListingAdapter.MyViewHolder> {

    List<VehcileBazzerBean> beanList;
    Activity activity;
    FragmentManager manager;

    public BuyerListingAdapter(List<VehcileBazzerBean> beanList, Activity activity, FragmentManager manager) {
        this.beanList = beanList;
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buyer_listing, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final VehcileBazzerBean bean = beanList.get(position);
        holder.tvkm.setText(bean.getKm());
        holder.tvlocation.setText(bean.getLocation());
        holder.tvyom.setText(bean.getYear());
        holder.tvbrand.setText(bean.getBrand() + "/" + bean.getModel());
        // The price is shown as received, with a rupee prefix and no number formatting: "250000"
        // becomes "₹ 250000".
        holder.tvamt.setText("₹ " + bean.getPrice());
        holder.tv_vehicle_category.setText(bean.getVehical_type());

        // The progress bar is hidden on every bind; while an image loads, only the placeholder
        // marks it.
        holder.pb_loading.setVisibility(View.GONE);

        // Glide skips its memory cache for these images but keeps both source and transformed
        // versions on disk, so a card scrolled back into view reloads from disk. no_image shows
        // until the load finishes.
        Glide.with(activity)
                .load(bean.getImages())
                .placeholder(R.drawable.no_image).skipMemoryCache(true).diskCacheStrategy(
                        DiskCacheStrategy.ALL).into(holder.ivphoto);

        // Only the string "0" means not sold; any other value, empty included, counts as sold.
        // urgent_sell follows the same "0" rule for hiding its badge.
        if (bean.getSold_mark().equalsIgnoreCase("0")) {
            if (bean.getUrgent_sell().equalsIgnoreCase("0")) {
                holder.ivsold.setVisibility(View.GONE);
            } else {
                holder.ivsold.setVisibility(View.VISIBLE);
                holder.ivsold.setImageResource(R.drawable.urgent_sell_icon);
            }
            // Filters are cleared because a recycled holder may still carry blur from a sold card;
            // the software layer type set in the sold branch is not reset here.
            holder.tvkm.getPaint().setMaskFilter(null);
            holder.tvlocation.getPaint().setMaskFilter(null);
            holder.tvyom.getPaint().setMaskFilter(null);
            holder.tvbrand.getPaint().setMaskFilter(null);
            holder.tvamt.getPaint().setMaskFilter(null);
            holder.tv_vehicle_category.getPaint().setMaskFilter(null);

        } else {
            holder.ivsold.setVisibility(View.VISIBLE);
            holder.ivsold.setImageResource(R.drawable.sold);

            // Each text view is switched to a software layer before its blur mask filter is
            // applied, so the filter is drawn in software.
            holder.tvkm.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            holder.tvlocation.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            holder.tvyom.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            holder.tvbrand.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            holder.tvamt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            holder.tv_vehicle_category.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // The blur radius is a third of each view's text size in pixels, so 42px text gets a
            // 14px radius and larger text blurs proportionally more.
            float sizetvkm = holder.tvkm.getTextSize() / 3;
            float sizetvlocation = holder.tvlocation.getTextSize() / 3;
            float sizetvyom = holder.tvyom.getTextSize() / 3;
            float sizetvbrand = holder.tvbrand.getTextSize() / 3;
            float sizetvamt = holder.tvamt.getTextSize() / 3;
            float sizetvvehicle_category = holder.tv_vehicle_category.getTextSize()/3;

            BlurMaskFilter filter_tvkm = new BlurMaskFilter(sizetvkm, BlurMaskFilter.Blur.NORMAL);
            BlurMaskFilter filter_tvlocation = new BlurMaskFilter(sizetvlocation, BlurMaskFilter.Blur.NORMAL);
            BlurMaskFilter filter_tvyom = new BlurMaskFilter(sizetvyom, BlurMaskFilter.Blur.NORMAL);
            BlurMaskFilter filter_tvbrand = new BlurMaskFilter(sizetvbrand, BlurMaskFilter.Blur.NORMAL);
            BlurMaskFilter filter_tvamt = new BlurMaskFilter(sizetvamt, BlurMaskFilter.Blur.NORMAL);
            BlurMaskFilter filter_tv_vehicle_category = new BlurMaskFilter(sizetvvehicle_category, BlurMaskFilter.Blur.NORMAL);

            holder.tvkm.getPaint().setMaskFilter(filter_tvkm);
            holder.tvlocation.getPaint().setMaskFilter(filter_tvlocation);
            holder.tvyom.getPaint().setMaskFilter(filter_tvyom);
            holder.tvbrand.getPaint().setMaskFilter(filter_tvbrand);
            holder.tvamt.getPaint().setMaskFilter(filter_tvamt);
            holder.tv_vehicle_category.getPaint().setMaskFilter(filter_tv_vehicle_category);
        }

        // The click handler reads the bean's sold flag again at click time instead of reusing the
        // state from binding.
        holder.llclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getSold_mark().equalsIgnoreCase("0")) {
                    // Passes the seller's login_id, the vehicle id and an empty type to the
                    // description screen.
                    Intent intent = new Intent(activity, VehicleBazaarDescriptionActivity.class);
                    intent.putExtra("login_id",bean.getLogin_id());
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("type", "");
                    activity.startActivity(intent);
                } else {
                    // A tap on a sold card sets the sold badge again on this holder and shows a
                    // toast instead of navigating.
                    holder.ivsold.setVisibility(View.VISIBLE);
                    holder.ivsold.setImageResource(R.drawable.sold);
                    Toast.makeText(activity, "Vehicle Sold", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Each inflated row looks up its views once, and every bind reuses them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvkm, tvlocation, tvyom, tvbrand, tvamt,tv_vehicle_category;
        ImageView ivphoto, ivsold;
        RelativeLayout llclick;
        ProgressBar pb_loading;


        public MyViewHolder(View view) {
            super(view);
            ivsold = view.findViewById(R.id.ivsold);
            tvkm = view.findViewById(R.id.tvkm);
            tvlocation = view.findViewById(R.id.tvlocation);
            tvyom = view.findViewById(R.id.tvyom);
            tvbrand = view.findViewById(R.id.tvbrand);
            tvamt = view.findViewById(R.id.tvamt);
            tv_vehicle_category = view.findViewById(R.id.tv_vehicle_category);
            ivphoto = view.findViewById(R.id.ivphoto);
            llclick=view.findViewById(R.id.llclick);
            pb_loading=view.findViewById(R.id.pb_loading);
        }
    }
}
