/*
 * Lists EMD transaction beans in a RecyclerView, one item_emd_transaction row each. Each row shows
 * the amount after a rupee sign and a deposit or refund label with a matching icon, both chosen
 * from the transaction type. It also shows the remark and the created date reordered to
 * day-month-year.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.beans.TransactionBean;

import java.util.List;

public class EMDTransactionAdapter extends RecyclerView.Adapter<EMDTransactionAdapter.MyViewHolder> {
    Activity activity;
    FragmentManager manager;
    List<TransactionBean> beanList;
    public EMDTransactionAdapter(List<TransactionBean> beanList, Activity activity, FragmentManager manager) {
        this.beanList=beanList;
        this.activity=activity;
        this.manager=manager;

    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emd_transaction,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        TransactionBean bean=beanList.get(position);
        // The amount is shown as it comes from the bean, with only the rupee sign and a space in
        // front.
        holder.tvamount.setText("\u20B9 "+bean.getAmount());

        // The type is trimmed and compared ignoring case, so " Credit " counts as a credit. Every
        // other value, empty included, gets the refund label. getType() must not be null.
        if (bean.getType().trim().equalsIgnoreCase("CREDIT") || bean.getType().trim().equalsIgnoreCase("credit") || bean.getType().trim().equalsIgnoreCase("Credit")) {
            holder.tvtype.setText(activity.getString(R.string.deposit_str));
        }else{
            holder.tvtype.setText(activity.getString(R.string.refund_str));
        }
        // The same test picks the icon, so the label and the icon always agree.
        if (bean.getType().trim().equalsIgnoreCase("CREDIT") || bean.getType().trim().equalsIgnoreCase("credit") || bean.getType().trim().equalsIgnoreCase("Credit")) {
            holder.image_type.setImageResource(R.drawable.credit);
        }else{
            holder.image_type.setImageResource(R.drawable.debit);
        }
        // Only the literal text "null", in any case and after trimming, becomes a dash; an empty
        // remark is shown empty. getRemark() must not be null.
        if(bean.getRemark().trim().equalsIgnoreCase("null")){
            holder.tvremark.setText("-");
        }else{
            holder.tvremark.setText(bean.getRemark());
        }

        // Cleared first, so a recycled row never keeps the previous transaction's date when
        // parsing fails or the date is empty.
        holder.tvdate.setText("");
        try {
            // Expects "yyyy-MM-dd ..." and shows it as "dd-MM-yyyy". A date with fewer than three
            // dash parts throws and is caught, which leaves tvdate empty.
            if (!bean.getCreated_at().isEmpty()) {
                String dateStr = bean.getCreated_at().split(" ")[0];
                String[] spliteDate = dateStr.split("-");
                // The first space-separated token splits on dashes into year, month and day parts,
                // which are joined back in reverse order with dashes.
                holder.tvdate.setText(spliteDate[2] + "-" + spliteDate[1] + "-" + spliteDate[0]);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvamount,tvtype,tvdate,tvremark;
        ImageView image_type;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvamount=itemView.findViewById(R.id.tvamount);
            tvtype=itemView.findViewById(R.id.tvtype);
            tvdate=itemView.findViewById(R.id.tvdate);
            tvremark=itemView.findViewById(R.id.tvremark);
            image_type=itemView.findViewById(R.id.image_type);
        }
    }
}
