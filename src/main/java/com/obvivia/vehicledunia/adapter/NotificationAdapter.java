/*
 * Shows notification records in a list, picking an icon and a click destination from each record's
 * type. It also fills a small count or date label from keyvalue. For the "latest" message type,
 * that label shows keyvalue as it is. For other types, a dash-separated keyvalue is rewritten as a
 * day and an English month name, and the divider line is shown. Any exception during a bind is
 * caught and printed, which leaves the rest of that row unbound.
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

import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AuctionItemActivity;
import com.obvivia.vehicledunia.activity.PaymentActivity;
import com.obvivia.vehicledunia.activity.VehicleBazaarDescriptionActivity;
import com.obvivia.vehicledunia.beans.NotificationBean;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    List<NotificationBean> beanList;
    Activity activity;

    public NotificationAdapter(List<NotificationBean> beanList, Activity activity) {
        this.beanList = beanList;
        this.activity = activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            holder.tvtitle.setText(beanList.get(position).getComment());
            holder.tvdate.setText(beanList.get(position).getTime());

            // The type check ignores case. Every type other than "vehicle" gets the same second
            // icon.
            if (beanList.get(position).getType().equalsIgnoreCase("vehicle")) {
                holder.ivbell.setImageResource(R.drawable.new_auction);
            } else {
                holder.ivbell.setImageResource(R.drawable.losing);
            }

            holder.llclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is read again at click time using the position captured when the
                    // row was bound. The chosen screen therefore depends on whatever record is at
                    // that index when the user taps.
                    if (beanList.get(position).getType().equalsIgnoreCase("vehicle")) {
                        Intent intent = new Intent(activity, VehicleBazaarDescriptionActivity.class);
                        intent.putExtra("login_id", beanList.get(position).getLogin_id());
                        intent.putExtra("id", beanList.get(position).getCommon_id());
                        // The type extra is always the empty string for vehicle notifications.
                        intent.putExtra("type", "");
                        activity.startActivity(intent);

                    } else if(beanList.get(position).getType().equalsIgnoreCase("rtonotification") ||
                            beanList.get(position).getType().equalsIgnoreCase("insurancenotification") ||
                            beanList.get(position).getType().equalsIgnoreCase("auctionnotification")) {
                        Intent intent = new Intent(activity, PaymentActivity.class);
                        activity.startActivity(intent);

                    } else if(beanList.get(position).getType().trim().equalsIgnoreCase("admin")) {
                        // Admin notifications open nothing
                    }else {
                        // Any type not matched above, including unknown ones, is treated as an
                        // auction and opens its items screen with the record's id.
                        Intent intent = new Intent(activity, AuctionItemActivity.class);
                        intent.putExtra("auction_id", beanList.get(position).getId());
                        activity.startActivity(intent);
                    }

                }
            });
            // For "latest" messages the divider is always hidden. The label shows keyvalue itself
            // unless keyvalue is the word "empty".
            if(beanList.get(position).getMsg_type().equalsIgnoreCase("latest")) {
                if (beanList.get(position).getKeyvalue().equalsIgnoreCase("empty")) {
                    holder.vline.setVisibility(View.GONE);
                    holder.tvcount.setText("");
                } else {
                    holder.vline.setVisibility(View.GONE);
                    holder.tvcount.setText(beanList.get(position).getKeyvalue());
                }
            } else {
                // An empty keyvalue or a position of "empty" hides vline and clears tvcount for
                // this row.
                if(beanList.get(position).getKeyvalue().isEmpty() || beanList.get(position).getPosition().equalsIgnoreCase("empty")) {
                    // Nothing to show for this entry
                    holder.vline.setVisibility(View.GONE);
                    holder.tvcount.setText("");
                } else {
                    holder.vline.setVisibility(View.VISIBLE);
                    holder.tvcount.setText("");

                    // keyvalue is read as dash-separated date parts with the month second and the
                    // day third. Example: "x-03-15" shows "15 March". Fewer than three parts
                    // throws and is caught, leaving tvcount empty.
                    if (beanList.get(position).getKeyvalue().contains("-")) {
                        String[] mdate = beanList.get(position).getKeyvalue().split("-");

                        String monthName = "";


                        // The month part is trimmed and must be two digits. For example, "x-3-15"
                        // matches no branch, so monthName stays empty and the label reads "15 ".
                        if(mdate[1].trim().equalsIgnoreCase("01")) {
                            monthName = "January";
                        } else if(mdate[1].trim().equalsIgnoreCase("02")) {
                            monthName = "February";
                        }else if(mdate[1].trim().equalsIgnoreCase("03")) {
                            monthName = "March";
                        }else if(mdate[1].trim().equalsIgnoreCase("04")) {
                            monthName = "April";
                        }else if(mdate[1].trim().equalsIgnoreCase("05")) {
                            monthName = "May";
                        }else if(mdate[1].trim().equalsIgnoreCase("06")) {
                            monthName = "June";
                        }else if(mdate[1].trim().equalsIgnoreCase("07")) {
                            monthName = "July";
                        }else if(mdate[1].trim().equalsIgnoreCase("08")) {
                            monthName = "August";
                        }else if(mdate[1].trim().equalsIgnoreCase("09")) {
                            monthName = "September";
                        }else if(mdate[1].trim().equalsIgnoreCase("10")) {
                            monthName = "October";
                        }else if(mdate[1].trim().equalsIgnoreCase("11")) {
                            monthName = "November";
                        }else if(mdate[1].trim().equalsIgnoreCase("12")) {
                            monthName = "December";
                        }


                        // The day part is shown untrimmed, exactly as it appears after the second
                        // dash.
                        holder.tvcount.setText(mdate[2] + " " + monthName);
                    }
                }

            }



        } catch (Exception ex) {
            // Any exception thrown earlier in the bind, such as one from a null getter, ends up
            // here. The views that were not yet set keep their old contents.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }


    /**
     * This is an inner class rather than a static one, so each holder keeps a reference to its
     * adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivbell;
        TextView tvcount, tvtitle, tvdate;
        RelativeLayout llclick;
        View vline;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivbell = itemView.findViewById(R.id.ivbell);
            vline = itemView.findViewById(R.id.vline);
            llclick = itemView.findViewById(R.id.llclick);
            tvcount = itemView.findViewById(R.id.tvcount);
            tvtitle = itemView.findViewById(R.id.tvtitle);
            tvdate = itemView.findViewById(R.id.tvdate);
        }

    }
}
