/*
 * Shows agent cards from a list of RTOBean entries, each with name, city, phone, rating and photo.
 * Tapping the phone text opens the dialer, and tapping the card opens the agent detail screen with
 * a title taken from a page key kept in preferences, so the same adapter serves both the RTO agent
 * list and the insurance agent list.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AgentDetailActivity;
import com.obvivia.vehicledunia.beans.RTOBean;
import com.obvivia.vehicledunia.util.PrefManager;

import java.util.List;

public class InsuranceAgentAdapter extends RecyclerView.Adapter<InsuranceAgentAdapter.MyViewHolder> {

    List<RTOBean> beanList;
    Activity activity;

    public InsuranceAgentAdapter(List<RTOBean> beanList, Activity activity) {
        this.beanList = beanList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insurance_agent, parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final RTOBean bean= beanList.get(position);
        holder.tvname.setText(bean.getName());
        holder.tvcity.setText(bean.getCity());
        holder.tvmobile.setText(bean.getPhone());
        // The rating string is shown as text and also parsed for the rating bar, so "4.5" sets the
        // bar to 4.5; a non-numeric value makes Float.parseFloat throw NumberFormatException,
        // which this method does not catch.
        holder.tvrate.setText(bean.getRating());
        holder.rbbar.setRating(Float.parseFloat(bean.getRating()));
        // The loading indicator is hidden at once on every bind, before Glide has finished; the
        // Glide placeholder shows while the image loads.
        holder.pb_loading.setVisibility(View.GONE);
        Glide.with(activity).load(bean.getImage()).placeholder(R.drawable.no_image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivphoto);

        holder.tvmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in from the tel: URI;
                // the user still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+bean.getPhone()));
                activity.startActivity(intent);
            }
        });

        holder.llclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AgentDetailActivity.class);

                // The temp preference picks the screen title: "rto" becomes RTO Agents,
                // "insurance" becomes Insurance Agents, and any other value is passed on
                // unchanged. Both matches are exact and case-sensitive.
                String page = PrefManager.getString(activity,"temp");

                if (page.equals("rto")){
                    page = "RTO Agents";
                }
                if (page.equals("insurance")){
                    page = "Insurance Agents";
                }
                intent.putExtra("page", page);
                intent.putExtra("id", bean.getId());
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvname,tvcity,tvmobile,tvrate;
        ImageView ivphoto;
        ProgressBar pb_loading;
        RatingBar rbbar;
        RelativeLayout llclick;
        public MyViewHolder(View itemView) {
            super(itemView);
            pb_loading=itemView.findViewById(R.id.pb_loading);
            tvrate=itemView.findViewById(R.id.tvrate);
            rbbar= itemView.findViewById(R.id.rbbar);
            ivphoto=itemView.findViewById(R.id.ivphoto);
            llclick=itemView.findViewById(R.id.llclick);
            tvname=itemView.findViewById(R.id.tvname);
            tvcity=itemView.findViewById(R.id.tvcity);
            tvmobile=itemView.findViewById(R.id.tvmobile);

        }
    }
}
