/*
 * Shows offers in a RecyclerView, one row per ViewOffersBean. onCreateViewHolder inflates
 * item_view_all_offers, and MyViewHolder looks up the row's views once. onBindViewHolder then
 * copies the getVehical, getName, getPhone and getAmount values into them for each position.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.beans.ViewOffersBean;

import java.util.List;

public class ViewAllOfferAdapter extends RecyclerView.Adapter<ViewAllOfferAdapter.MyViewHolder> {

    /**
     * The list is held by reference, not copied, so later edits by the caller reach getItemCount
     * and binding only after the adapter is notified.
     */
    List<ViewOffersBean> beanList;
    Activity activity;

    FragmentManager manager;

    public ViewAllOfferAdapter(List<ViewOffersBean> beanList, Activity activity, FragmentManager manager) {
        this.beanList = beanList;
        this.activity = activity;
        this.manager = manager;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_all_offers, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Each bind sets all four texts, so a recycled row never keeps the previous offer's
        // values.
        ViewOffersBean bean = beanList.get(position);

        holder.tvcar_name.setText(bean.getVehical());
        holder.tvusername.setText(bean.getName());
        holder.tvnumber.setText(bean.getPhone());
        holder.tvamt.setText(bean.getAmount());


    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder, so binding does no findViewById calls.
         */
        TextView tvamt, tvnumber, tvusername, tvcar_name;

        RelativeLayout llclick;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tvamt = itemView.findViewById(R.id.tvamt);
            tvnumber = itemView.findViewById(R.id.tvnumber);
            tvusername = itemView.findViewById(R.id.tvusername);
            tvcar_name = itemView.findViewById(R.id.tvcar_name);
            llclick = itemView.findViewById(R.id.llclick);


        }

    }
}
