/*
 * Binds a list of AuctionBean records into auction cards for a RecyclerView, one card per list
 * entry. onBindViewHolder fills the text fields, turns literal "null" location parts into blanks,
 * reformats the start and end timestamps, and then picks button labels, visibility and click
 * targets from the stored login flag and the auction mode. Clicks go through the held Activity to
 * start the auction item screen, the login screen or an external viewer for the bid report. The
 * list is read by position and not copied, so getItemCount and binding see whatever the caller's
 * list holds at that moment.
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

public class HomeLatestAuctionAdapter extends RecyclerView.Adapter<HomeLatestAuctionAdapter.MyViewHolder> {

    List<AuctionBean> beanList;
    Activity activity;
    String status;

    public HomeLatestAuctionAdapter(List<AuctionBean> beanList, Activity activity, String status) {
        this.beanList = beanList;
        this.activity = activity;
        this.status = status;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_latest_auction, parent,false);

        return new MyViewHolder(view);
    }
   
    /**
     * Scratch values shared by every bind; each call to onBindViewHolder overwrites all three
     * before they are read, so nothing carries over from one row to the next.
     */
    String venue="",state="",city="";

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final AuctionBean bean= beanList.get(position);
        holder.tvtitle.setText(bean.getTitle());
        holder.tv_auction_id.setText(bean.getAuction_key());
        holder.tv_number_of_items.setText(bean.getNo_of_items());
        holder.tv_category.setText(bean.getCategory());
        holder.tv_status.setText(bean.getMode());
        
        // Missing location parts arrive as the text "null" in any letter case and are shown as
        // blanks, so a venue "Hall", city "null" and state "NULL" join below into "Hall  " with
        // the separating spaces kept.
        if(bean.getVenue().equalsIgnoreCase("null")){
            venue="";
        }else{
            venue=bean.getVenue();
        }
        if(bean.getState().equalsIgnoreCase("null")){
            state="";
        }else{
            state=bean.getState();
        }
        if(bean.getCity().equalsIgnoreCase("null")){
            city="";
        }else{
            city=bean.getCity();
        }
        holder.tv_venue.setText(venue+" "+city+" "+state);


        // Expects the end date as a date and a time separated by whitespace, with the date in
        // year-month-day order. A value with no time part makes the second nextToken throw, and a
        // date with fewer than three dash parts makes the index below throw; either way the
        // exception is printed and the end date view keeps its current text.
        try {
            // Creating a StringTokenizer object
            // with default delimiter,i.e.space
            StringTokenizer str
                    = new StringTokenizer(bean.getEnd_date());

            String displayDate=str.nextToken();
            String displayTime=str.nextToken();
            
            // Reads the time as HH:mm:ss and shows it as hh:mm a. For example, "10:30:00" becomes
            // "10:30 AM", with the marker following the default locale.
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
            Date date = parseFormat.parse(displayTime);
            System.out.println("Time_Display: " + displayDate + "<>" + displayFormat.format(date));
            
            
            // Reverses the dash parts, so year-month-day becomes day-month-year; the parts are
            // swapped as text and are not checked as numbers.
            String datearray[] = displayDate.split("-");
            displayDate = datearray[2] + "-" + datearray[1] + "-" + datearray[0];
            holder.tv_end_date.setText(displayDate+" "+displayFormat.format(date));
        }catch(Exception e){
            e.printStackTrace();;
        }
        
        

        // Same parsing and reordering as the end date above, applied to the start date; a time of
        // 15:45:00, for example, shows as 03:45 PM after the reordered date.
        try {
            // Creating a StringTokenizer object
            // with default delimiter,i.e.space
            StringTokenizer str
                    = new StringTokenizer(bean.getStart_date());

            String displayDate=str.nextToken();
            String displayTime=str.nextToken();
            
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
            Date date = parseFormat.parse(displayTime);
            System.out.println("Time_Display: " + displayDate + "<>" + displayFormat.format(date));
            
            
            String datearray[] = displayDate.split("-");
            displayDate = datearray[2] + "-" + datearray[1] + "-" + datearray[0];
            
            
            
            holder.tv_start_date.setText(displayDate+" "+displayFormat.format(date));
        }catch(Exception e){
            e.printStackTrace();;
        }

                // Login state comes from the stored preference; only the text "true", ignoring
                // case, counts as logged in, and any other value takes the Login to Bid branch.
                if(PrefManager.getString(activity, "IS_USER_LOGGED_IN").equalsIgnoreCase("true") ){
                    holder.btsubmitbit.setText("Submit a Bid");
                    {
                        try{
                            // A mode of "null" leaves all three views with whatever visibility
                            // they already had. "online" shows the bid and download buttons and
                            // makes llfour INVISIBLE, which keeps its space in the layout; any
                            // other mode removes the bid button with GONE and shows the other two.
                            if (!bean.getMode().equalsIgnoreCase("null")) {

                                if(bean.getMode().equalsIgnoreCase("online")){

                                    holder.btsubmitbit.setVisibility(View.VISIBLE);
                                    holder.btdownload.setVisibility(View.VISIBLE);
                                    holder.llfour.setVisibility(View.INVISIBLE);

                                }else{
                                    holder.btsubmitbit.setVisibility(View.GONE);
                                    holder.btdownload.setVisibility(View.VISIBLE);
                                    holder.llfour.setVisibility(View.VISIBLE);

                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    // The bid button opens the auction item screen, passing this auction's id
                    // under the key auction_id.
                    holder.btsubmitbit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, AuctionItemActivity.class);
                            intent.putExtra("auction_id", bean.getId());
                            activity.startActivity(intent);
                        }
                    });

                }else{
                    // When logged out only the label and the click target change here; button
                    // visibility is left as it was.
                    holder.btsubmitbit.setText("Login to Bid");
                    holder.btsubmitbit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                }


        // Set on every bind whatever the login state; the bid report URL is parsed and handed to
        // any app that can view it.
        holder.btdownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getBid_report_url()));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Looks up the card's views once when the holder is created, so each bind only writes values
     * into them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_start_date,tv_end_date,tv_status,tv_category,tv_number_of_items,tv_auction_id,tvtitle,tv_venue;
        LinearLayout llfour;
        Button btdownload,btsubmitbit;
        RelativeLayout llclick;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_start_date=itemView.findViewById(R.id.tv_start_date);
            tv_end_date=itemView.findViewById(R.id.tv_end_date);
            tv_status=itemView.findViewById(R.id.tv_status);
            tv_category=itemView.findViewById(R.id.tv_category);
            tv_number_of_items=itemView.findViewById(R.id.tv_number_of_items);
            tv_auction_id=itemView.findViewById(R.id.tv_auction_id);
            btdownload=itemView.findViewById(R.id.btdownload);
            tvtitle=itemView.findViewById(R.id.tvtitle);
            tv_venue=itemView.findViewById(R.id.tv_venue);
            llfour=itemView.findViewById(R.id.llfour);
            llclick=itemView.findViewById(R.id.llclick);
            btsubmitbit=itemView.findViewById(R.id.btsubmitbit);



        }
    }
}
