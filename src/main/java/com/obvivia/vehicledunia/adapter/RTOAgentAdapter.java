/*
 * Shows RTO agent records as rows with a name, location, phone number, numeric rating and photo.
 * Tapping the phone number opens the dialer, and tapping the row opens the agent detail screen
 * with the agent's id. Nothing in onBindViewHolder is wrapped in a try, so any bad field throws
 * out of the bind.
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

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AgentDetailActivity;
import com.obvivia.vehicledunia.beans.RTOBean;

import java.util.List;

public class RTOAgentAdapter extends RecyclerView.Adapter<RTOAgentAdapter.MyViewHolder> {
    List<RTOBean> beanList;
    Activity activity;
    FragmentManager manager;

    public RTOAgentAdapter(List<RTOBean> beanList, Activity activity,FragmentManager manager) {
        this.beanList = beanList;
        this.activity = activity;
        this.manager=manager;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rto_agent, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RTOBean bean = beanList.get(position);


        holder.tvname.setText(bean.getName());
        // The RTO area, city and state are joined with single spaces, in that order.
        holder.tvcity.setText( bean.getRto_area() + " " + bean.getCity()+" "+bean.getState());
        holder.tvmobile.setText(bean.getPhone());
        holder.tvrate.setText(bean.getRating());
        // The rating string must parse as a float. For example, "4.5" fills four and a half stars.
        // A non-numeric value throws NumberFormatException and a null throws NullPointerException,
        // and neither is caught here.
        holder.rbbar.setRating(Float.parseFloat(bean.getRating()));



        // The progress bar is hidden before the image request starts, so it is never shown while
        // the photo loads.
        holder.pb_loading.setVisibility(View.GONE);

        // The request is tied to the activity's lifecycle and shows the no_image drawable until
        // the photo arrives. The image is not kept in the memory cache, but it is stored in the
        // disk cache.
        Glide.with(activity)
                .load(bean.getImage())
                .placeholder(R.drawable.no_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivphoto);

        holder.tvmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in. It does not place
                // the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getPhone()));
                activity.startActivity(callIntent);


            }
        });

        holder.llclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent(activity, AgentDetailActivity.class);
                // The detail screen gets the fixed page label "RTO Agents" together with the
                // agent's id.
                intent.putExtra("page", "RTO Agents");
                        intent.putExtra("id",bean.getId());
                                activity.startActivity(intent);


            }
        });

    }

    @Override
    public int getItemCount() {
        // The item count is the size of the list passed in, so that list must be non-null.
        return beanList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivphoto;
        RatingBar rbbar;
        TextView tvmobile,tvname,tvcity,tvrate;
        ProgressBar pb_loading;
        RelativeLayout llclick;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvrate=itemView.findViewById(R.id.tvrate);
           rbbar=itemView.findViewById(R.id.rbbar);
            ivphoto = itemView.findViewById(R.id.ivphoto);
            llclick = itemView.findViewById(R.id.llclick);
            tvname = itemView.findViewById(R.id.tvname);
            tvcity = itemView.findViewById(R.id.tvcity);
            tvmobile = itemView.findViewById(R.id.tvmobile);
            pb_loading = itemView.findViewById(R.id.pb_loading);
        }

    }
}
