/*
 * Shows a list of comments in a RecyclerView, one item_comment row per comment bean, with the
 * commenter's name, text, time label and profile picture. Each row also holds a nested
 * RecyclerView. Its replies are parsed from the comment's reply JSON string and handed to a
 * CommentReplyAdapter. When the type passed in is not "reply", a reply link is shown. It opens
 * CommentReplyActivity for that comment and for the vehicle id given to the constructor.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.CommentReplyActivity;
import com.obvivia.vehicledunia.beans.VehcileBazzerCommentBean;
import com.obvivia.vehicledunia.beans.VehcileBazzerReplyBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.MyViewHolder> {

    Activity activity;
    FragmentManager manager;
    List<VehcileBazzerCommentBean> beanList;
    String vehical_id,type;
    /**
     * Reassigned to a fresh list on each bind that has replies, so each nested adapter keeps its
     * own list; the field itself only holds the most recently parsed one.
     */
    List<VehcileBazzerReplyBean> replyList=new ArrayList<>();
    /**
     * type must not be null, since every bind calls equalsIgnoreCase on it.
     */
    public CommentAdapter(List<VehcileBazzerCommentBean> beanList, Activity activity, FragmentManager manager, String vehical_id, String type) {
        this.beanList=beanList;
        this.activity=activity;
        this.manager=manager;
        this.vehical_id=vehical_id;
        this.type=type;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment,parent,false));
    }

    @Override
    public void onBindViewHolder(final @NonNull MyViewHolder holder, int position) {
        final VehcileBazzerCommentBean bean=beanList.get(position);
        holder.tvusername.setText(bean.getName());
        holder.tvcomment.setText(bean.getComments());
        holder.tv_time.setText(bean.getDay());

        // Memory caching is skipped, but DiskCacheStrategy.ALL keeps both the original and the
        // resized image on disk, so a rebound row reloads from disk.
        Glide
                .with(activity)
                .load(bean.getImage())
                .placeholder(R.drawable.default_profile)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.civProfile);


        // Any case of "reply" hides the link, for example "Reply" or "REPLY"; every other value,
        // including an empty string, shows it.
        if(type.equalsIgnoreCase("reply")){
            holder.tvreply.setVisibility(View.GONE);
        }else{
            holder.tvreply.setVisibility(View.VISIBLE);
        }



        // build the reply list of this comment from its JSON array
        // A reused row first drops the replies of the comment it showed before.
        holder.rv_reply.setAdapter(null);
        try {
            // getReplay() must not be null. An empty string or an empty JSON array leaves
            // rv_reply without replies. Malformed JSON throws and is caught below.
            if(!bean.getReplay().isEmpty()){

                JSONArray replay_array=new JSONArray(bean.getReplay());

                if(replay_array.length()!=0){

                // A new list rather than a cleared one, because the adapter built for a previously
                // bound row still points at the old list and would lose its replies.
                replyList=new ArrayList<>();

                for(int i=0;i<replay_array.length();i++){
                    JSONObject js1=replay_array.getJSONObject(i);

                    // optString returns an empty string for a missing key, so a reply object such
                    // as {"id":"5","name":"A"} still yields a bean, with empty image and comments.
                    String id=js1.optString("id");
                    String name=js1.optString("name");
                    String image=js1.optString("image");
                    String comments=js1.optString("comments");

                    VehcileBazzerReplyBean replyBean=new VehcileBazzerReplyBean();
                    replyBean.setId(id);
                    replyBean.setReply_name(name);
                    replyBean.setReply_image(image);
                    replyBean.setReply_comments(comments);
                    replyList.add(replyBean);
                }



                    // Only reached when the array has at least one entry; with zero entries
                    // rv_reply keeps the null adapter set before the try.
                    CommentReplyAdapter adapter=new CommentReplyAdapter(replyList,activity,manager);
                    holder.rv_reply.setAdapter(adapter);
            }
            }
        }  catch (Exception e){
            e.printStackTrace();
        }

        // A new listener is set on every bind, so a click uses the bean captured for the row's
        // current position, not one from an earlier binding.
        holder.tvreply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity, CommentReplyActivity.class);
                intent.putExtra("comment_id",bean.getComment_id());
                intent.putExtra("vehical_id",vehical_id);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvusername,tvcomment,tv_time,tvreply;
        CircleImageView civProfile;
        RecyclerView rv_reply;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rv_reply=itemView.findViewById(R.id.rv_reply);
            civProfile=itemView.findViewById(R.id.civProfile);
            tv_time=itemView.findViewById(R.id.tv_time);
            tvcomment=itemView.findViewById(R.id.tvcomment);
            tvusername=itemView.findViewById(R.id.tvusername);
            tvreply=itemView.findViewById(R.id.tvreply);
            // The layout manager and animator are set once per holder; each rebind only swaps the
            // nested adapter.
            LinearLayoutManager layoutManager=new LinearLayoutManager(activity);
            rv_reply.setLayoutManager(layoutManager);
            rv_reply.setItemAnimator(new DefaultItemAnimator());

        }
    }
}
