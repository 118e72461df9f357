/*
 * Binds auction summaries into RecyclerView rows: title, key, item count, category, mode, a venue
 * line and reformatted start and end times. Which buttons appear depends on the login flag read
 * from PrefManager, the status string given to the constructor and each auction's mode, so the
 * same bean can render differently in a live list and in any other. A logged-out user gets a
 * button that opens LoginActivity. For a logged-in user, the submit button opens
 * AuctionItemActivity with the auction id, and the download button opens the bid report URL in
 * whatever app handles it. Nearly all binding runs inside try blocks that print and swallow
 * exceptions, so a bad field leaves that row partly bound instead of crashing the list.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AuctionItemActivity;
import com.obvivia.vehicledunia.activity.LoginActivity;
import com.obvivia.vehicledunia.beans.AuctionBean;
import com.obvivia.vehicledunia.util.PrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class AuctionAdapter extends RecyclerView.Adapter<AuctionAdapter.MyViewHolder> {

    List<AuctionBean> beanList;
    Activity activity;
    FragmentManager manager;
    /**
     * venue, state and city are scratch fields shared by all rows; every bind overwrites all three
     * before reading them, so no value carries over from one row to the next.
     */
    String status,venue ="",state="",city="";

    /**
     * status is compared case-insensitively with "live" during binding; any other value takes the
     * non-live button layout.
     */
    public AuctionAdapter(List<AuctionBean> beanList, Activity activity, FragmentManager manager, String status) {
        this.beanList = beanList;
        this.activity = activity;
        this.manager = manager;
        this.status = status;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auction, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final AuctionBean bean = beanList.get(position);
        try {
            holder.tvtitle.setText(bean.getTitle());
            holder.tv_auction_id.setText(bean.getAuction_key());
            holder.tv_number_of_items.setText(bean.getNo_of_items());
            holder.tv_category.setText(bean.getCategory());
            holder.tv_status.setText(bean.getMode());
            // The text "null" in any case becomes an empty part. A real null reference throws here
            // instead, and the outer catch skips the rest of this row's binding.
            if(bean.getVenue().equalsIgnoreCase("null"))
            {
                venue="";
            }
            else
            {
                venue=bean.getVenue();
            }

            if(bean.getState().equalsIgnoreCase("null"))
            {
                state="";
            }
            else
            {
                state=bean.getState();
            }

            if(bean.getCity().equalsIgnoreCase("null"))
            {
                city="";
            }
            else
            {
                city=bean.getCity();
            }


            // Parts are joined with single spaces, so an empty part leaves a double space: venue
            // "Hall", city "" and state "S" give "Hall  S".
            holder.tv_venue.setText(venue + " " + city + " " + state);
            try {
                // Expects a date and a time separated by whitespace, with the date in three
                // dash-separated parts and the time as HH:mm:ss. The date parts are reversed and
                // the time is shown on a 12-hour clock, so "A-B-C 14:30:00" becomes "C-B-A 02:30
                // PM". A missing token or too few parts throws, is caught, and leaves the view
                // with whatever text it already had.
                StringTokenizer st = new StringTokenizer(bean.getEnd_date());
                String date = st.nextToken();
                String time = st.nextToken();

                // Both formatters use the device's default locale and time zone, so the AM/PM
                // marker follows the locale. Because only a time is parsed and formatted in the
                // same zone, the clock value is not shifted.
                SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat sdfs1 = new SimpleDateFormat("hh:mm a");
                Date dt = sdfs.parse(time);
                System.out.println("Time_Display: " + date + "<>" + sdfs1.format(dt));

                String[] parts = date.split("-");
                String datece = parts[2] + "-" + parts[1] + "-" + parts[0];

                holder.tv_end_date.setText(datece + " " + sdfs1.format(dt));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Start date uses the same parsing and output format as the end date above.
                StringTokenizer st = new StringTokenizer(bean.getStart_date());
                String date = st.nextToken();
                String time = st.nextToken();

                SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat sdfs1 = new SimpleDateFormat("hh:mm a");
                Date dt = sdfs.parse(time);
                System.out.println("Time_Display: " + date + "<>" + sdfs1.format(dt));

                String[] parts = date.split("-");
                String datece = parts[2] + "-" + parts[1] + "-" + parts[0];

                holder.tv_start_date.setText(datece + " " + sdfs1.format(dt));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any stored value other than "true" in some case counts as logged out.
            if (!PrefManager.getString(activity, "IS_USER_LOGGED_IN").equalsIgnoreCase("true")) {
                // This branch sets only the label and the listener, not visibility, so the button
                // keeps what the layout or an earlier binding of this recycled holder gave it.
                holder.btsubmitbit.setText("Login to Bid");
                holder.btsubmitbit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    }
                });
            } else
               {
                holder.btsubmitbit.setText("Submit a Bid");

                try {
                    // In a live list, online auctions show submit and download and hide llfour,
                    // and any other mode hides submit and shows download and llfour; a mode of
                    // "null" leaves all three untouched. Any other status hides submit and shows
                    // download, with llfour shown only for modes other than online.
                    if (status.equalsIgnoreCase("live")) {
                        if (!bean.getMode().equalsIgnoreCase("null")) {
                            if (bean.getMode().equalsIgnoreCase("online")) {
                                holder.btsubmitbit.setVisibility(View.VISIBLE);
                                holder.btdownload.setVisibility(View.VISIBLE);
                                holder.llfour.setVisibility(View.GONE);
                            } else {
                                holder.btsubmitbit.setVisibility(View.GONE);
                                holder.btdownload.setVisibility(View.VISIBLE);
                                holder.llfour.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        holder.btsubmitbit.setVisibility(View.GONE);
                        holder.btdownload.setVisibility(View.VISIBLE);
                        if (bean.getMode().equalsIgnoreCase("online")) {
                            holder.llfour.setVisibility(View.GONE);
                        } else {
                            holder.llfour.setVisibility(View.VISIBLE);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try {
                    // The listener captures this row's bean, so it sends the id of the auction
                    // shown when the row was bound.
                    holder.btsubmitbit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, AuctionItemActivity.class);
                            intent.putExtra("auction_id", bean.getId());
                            activity.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            try {
                holder.btdownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            System.out.println("asnsmansmaansans=" + bean.getBid_report_url());
                            // The URL is trimmed and each space replaced by %20 before parsing, so
                            // " report 1.pdf" becomes "report%201.pdf"; other characters pass
                            // through unchanged. If no app can handle the view intent,
                            // startActivity throws and the catch below swallows it.
                            String url = bean.getBid_report_url().trim().replaceAll(" ", "%20");
                            System.out.println("asnsmansmaansans=" + url);
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Reads the size of the stored list each time, so the caller must notify the adapter after
     * changing that list.
     */
    @Override
    public int getItemCount() {
        return beanList.size();
    }


    /**
     * Each created holder looks up its row views once, and onBindViewHolder reuses them on every
     * bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvtitle, tv_auction_id, tv_number_of_items, tv_category, tv_status;
        RelativeLayout llclick;
        TextView tv_venue, tv_start_date, tv_end_date;
        Button btdownload, btsubmitbit;

        LinearLayout llfour;

        public MyViewHolder(View view) {
            super(view);
            llfour = view.findViewById(R.id.llfour);
            tv_venue = view.findViewById(R.id.tv_venue);
            tv_start_date = view.findViewById(R.id.tv_start_date);
            tv_end_date = view.findViewById(R.id.tv_end_date);
            tv_status = view.findViewById(R.id.tv_status);
            tv_category = view.findViewById(R.id.tv_category);
            tv_number_of_items = view.findViewById(R.id.tv_number_of_items);
            tv_auction_id = view.findViewById(R.id.tv_auction_id);
            tvtitle = view.findViewById(R.id.tvtitle);
            llclick = view.findViewById(R.id.llclick);
            btdownload = view.findViewById(R.id.btdownload);
            btsubmitbit = view.findViewById(R.id.btsubmitbit);
        }
    }
}
