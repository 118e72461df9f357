/*
 * Binds a list of reply beans to item_comment_reply rows, showing each replier's name, reply text
 * and profile picture; CommentAdapter builds these lists from a comment's reply JSON.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.beans.VehcileBazzerReplyBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentReplyAdapter extends RecyclerView.Adapter<CommentReplyAdapter.MyViewHolder> {
    Activity activity;
    FragmentManager manager;
    List<VehcileBazzerReplyBean> beanList;

    public CommentReplyAdapter(List<VehcileBazzerReplyBean> beanList, Activity activity, FragmentManager manager) {
        this.beanList=beanList;
        this.activity=activity;
        this.manager=manager;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_reply,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        VehcileBazzerReplyBean bean=beanList.get(position);
        holder.tvusername.setText(bean.getReply_name());
        holder.tvcomment.setText(bean.getReply_comments());
        // Every row gets the same fixed time text; no time value is read from the bean.
        holder.tvtime.setText("2 days");
        // Same loading rules as the comment rows: the default profile drawable shows while the
        // image loads, memory cache is skipped and the disk cache holds both original and resized
        // images.
        Glide
                .with(activity)
                .load(bean.getReply_image())
                .placeholder(R.drawable.default_profile)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.civProfile);
    }

    @Override
    public int getItemCount() {
        // One row per reply bean. CommentAdapter only builds this adapter for a non-empty reply
        // array, so an empty list is not expected here.
        return beanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvusername,tvcomment,tvtime;
        CircleImageView civProfile;
        /**
         * Only looks up the row's views; unlike the comment holder there is no nested list to set
         * up.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            civProfile=itemView.findViewById(R.id.civProfile);
            tvtime=itemView.findViewById(R.id.tvtime);
            tvcomment=itemView.findViewById(R.id.tvcomment);
            tvusername=itemView.findViewById(R.id.tvusername);

        }
    }
}
