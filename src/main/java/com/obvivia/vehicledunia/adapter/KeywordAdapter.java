/*
 * Shows a list of keyword strings as items, with a remove icon visible only when the adapter is
 * created for the edit page. The list is read directly by position.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;

import java.util.List;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.MyViewHolder> {

    List<String> beanList;
    Activity activity;
    String page;

    public KeywordAdapter(List<String> beanList, Activity activity,String page) {
        this.beanList = beanList;
        this.activity = activity;
        this.page = page;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_detail_keyword_item, parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.grid_text.setText( beanList.get(position));

        // The page check ignores case, so "Edit" also counts. Both branches set the icon because
        // holders are reused and must not keep the previous row's visibility.
        if (page.equalsIgnoreCase("edit")) {
            holder.ivcross.setVisibility(View.VISIBLE);
        }
        else {
            holder.ivcross.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView grid_text;
        ImageView ivcross;
        public MyViewHolder(View itemView) {
            super(itemView);
            ivcross = itemView.findViewById(R.id.ivcross);
            grid_text = itemView.findViewById(R.id.grid_text);

        }
    }
}
