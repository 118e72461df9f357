/*
 * Binds auction records to the rows of a scrolling list and turns each row's buttons into
 * navigation. onBindViewHolder fills the text fields, reformats the start and end timestamps, and
 * then sets the bid button from the stored login flag. When the user is logged in, it also uses
 * the adapter-wide status and the row's mode to decide which buttons and the llfour block are
 * visible. Clicks open the login screen, the auction's items screen with its id, or the bid report
 * URL in an outside viewer. The venue, state and city fields are scratch values that are
 * overwritten on every bind.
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
import com.obvivia.vehicledunia.helper.response.LiveAuctionResponse;
import com.obvivia.vehicledunia.util.PrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class NewAuctionAdapter extends RecyclerView.Adapter<NewAuctionAdapter.MyViewHolder> {

    String venue = "";
    String state = "";
    String city = "";
    ArrayList<LiveAuctionResponse.LiveAuctions> beanList;
    Activity activity;
    FragmentManager manager;
    String status;


    public NewAuctionAdapter(ArrayList<LiveAuctionResponse.LiveAuctions> beanList, Activity activity, FragmentManager manager, String status) {
        this.beanList = beanList;
        this.activity = activity;
        this.manager = manager;
        this.status = status;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auction, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The bean is effectively final, so each click listener below reads this row's data at
        // click time.
        LiveAuctionResponse.LiveAuctions bean = beanList.get(position);
        try {
            holder.tvtitle.setText(bean.getTitle());
            holder.tv_auction_id.setText(bean.getAuctionKey());
            holder.tv_number_of_items.setText(bean.getNoOfItems());
            holder.tv_category.setText(bean.getCategory());
            holder.tv_status.setText(bean.getMode());

            // The server's literal text "null" (any case) is treated as missing and shown as
            // blank. An actual null from a getter throws here and is caught by the outer catch,
            // which skips the rest of this row's binding.
            if (bean.getVenue().equalsIgnoreCase("null")) {
                venue = "";
            } else {
                venue = bean.getVenue();
            }

            if (bean.getState().equalsIgnoreCase("null")) {
                state = "";
            } else {
                state = bean.getState();
            }

            if (bean.getCity().equalsIgnoreCase("null")) {
                city = "";
            } else {
                city = bean.getCity();
            }

            // Blank parts still keep their separating spaces. For example, with venue blank, city
            // "A" and state "B", the text is " A B".
            holder.tv_venue.setText(venue + " " + city + " "+ state);

            try {
                // The timestamp is expected as a date token and a time token separated by
                // whitespace. If the time token is missing, nextToken throws and the end-date text
                // is left as it was.
                StringTokenizer st = new StringTokenizer(bean.getEndDate());
                String tokenDate = st.nextToken();
                String tokenTime = st.nextToken();

                // The time is read on the 24-hour clock and shown on the 12-hour one, so
                // "14:30:00" shows as "02:30 PM".
                SimpleDateFormat _24HourFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                SimpleDateFormat _12HourFormat = new SimpleDateFormat("hh:mm a", Locale.US);

                Date date = _24HourFormat.parse(tokenTime);
                String Time_Display = _12HourFormat.format(date);


                System.out.println("Time_Display: " + tokenDate + "<>" + Time_Display);

                // Reverse the order of the dash-separated date parts
                String datearay[] = tokenDate.split("-");
                // For example, "a-b-c" becomes "c-b-a". A date with fewer than three
                // dash-separated parts throws here, and the catch leaves tv_end_date unchanged.
                String str_end_dat =  datearay[2] + "-" + datearay[1] + "-" + datearay[0];


                holder.tv_end_date.setText(str_end_dat + " " + Time_Display);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                StringTokenizer st = new StringTokenizer(bean.getStartDate());
                String tokenDate = st.nextToken();
                String tokenTime = st.nextToken();

                SimpleDateFormat _24HourFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                SimpleDateFormat _12HourFormat = new SimpleDateFormat("hh:mm a", Locale.US);

                Date date = _24HourFormat.parse(tokenTime);
                String Time_Display = _12HourFormat.format(date);


                System.out.println("Time_Display: " + tokenDate + "<>" + Time_Display);


                // Unlike the end date, the start date keeps its date part in the order it was
                // received. Only the time is converted to 12-hour form.
                holder.tv_start_date.setText(tokenDate + " " + Time_Display);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Only a stored value equal to "true", ignoring case, counts as logged in. When the
            // user is not logged in, the visibility of the buttons and llfour is not set in this
            // bind.
            if(!PrefManager.getString(activity, "IS_USER_LOGGED_IN").equalsIgnoreCase("true")) {
                holder.btsubmitbit.setText("Login to Bid");

                holder.btsubmitbit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    }
                });
            } else {
                holder.btsubmitbit.setText("Submit a Bid");

                try {
                    // status comes from the constructor and applies to every row. Only "live" lets
                    // an online-mode auction show the bid button.
                    if (status.equalsIgnoreCase("live")) {
                        // If mode is the text "null", no visibility is changed, so the row keeps
                        // whatever visibility its views already had.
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
                        // For non-live lists the bid button is always hidden and the download
                        // button always shown. llfour is shown only for modes other than online.
                        holder.btsubmitbit.setVisibility(View.GONE);
                        holder.btdownload.setVisibility(View.VISIBLE);

                        if (bean.getMode().equalsIgnoreCase("online")) {
                            holder.llfour.setVisibility(View.GONE);
                        } else {
                            holder.llfour.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                holder.btsubmitbit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The auction id is passed under the key "auction_id", which
                        // AuctionItemActivity reads.
                        Intent intent = new Intent(activity, AuctionItemActivity.class);
                        intent.putExtra("auction_id", bean.getId());
                        activity.startActivity(intent);
                    }
                });
            }


            holder.btdownload.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        System.out.println("asnsmansmaansans=" + bean.getBidReportUrl());

                        // Spaces are percent-encoded so Uri.parse receives a URL with no spaces.
                        // For example, " a b.pdf " becomes "a%20b.pdf". A null report URL throws
                        // here and is caught, and nothing opens.
                        String url = bean.getBidReportUrl().trim().replaceAll(" ", "%20");

                        System.out.println("asnsmansmaansans=" + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so beanList must be non-null. Changes to the list appear only
        // after the adapter is notified.
        return beanList.size();
    }


    /**
     * Each view is looked up once when the row layout is inflated, so binds reuse these references
     * instead of searching the row again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_venue, tv_start_date, tv_end_date, tv_status, tv_category, tv_number_of_items, tvtitle, tv_auction_id;
        Button btdownload, btsubmitbit;
        RelativeLayout llclick;
        LinearLayout llfour;

        public MyViewHolder(View itemView) {
            super(itemView);
            llfour = itemView.findViewById(R.id.llfour);
            tv_venue = itemView.findViewById(R.id.tv_venue);
            tv_start_date = itemView.findViewById(R.id.tv_start_date);
            tv_end_date = itemView.findViewById(R.id.tv_end_date);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_category = itemView.findViewById(R.id.tv_category);
            tv_number_of_items = itemView.findViewById(R.id.tv_number_of_items);
            tv_auction_id = itemView.findViewById(R.id.tv_auction_id);
            tvtitle = itemView.findViewById(R.id.tvtitle);

            llclick = itemView.findViewById(R.id.llclick);
            btdownload = itemView.findViewById(R.id.btdownload);
            btsubmitbit = itemView.findViewById(R.id.btsubmitbit);

        }

    }
}
