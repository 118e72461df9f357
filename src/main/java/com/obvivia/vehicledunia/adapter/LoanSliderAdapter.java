/*
 * Supplies ViewPager pages for home loan banners, one per HomeLoanBanner in the list. Each page
 * shows the banner image and type, plus a button that opens the loans screen with the entire
 * banner list. The pager pairs each page with the view returned by instantiateItem; destroyItem
 * removes that view, and isViewFromObject recognises it by identity.
 */
package com.obvivia.vehicledunia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.LoansActivity;
import com.obvivia.vehicledunia.beans.HomeLoanBanner;

import java.util.ArrayList;

public class LoanSliderAdapter extends PagerAdapter {

    private final Context context;

    private final ArrayList<HomeLoanBanner> data;

    public LoanSliderAdapter(Context context, ArrayList<HomeLoanBanner> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so layout parameters from the root element of the page layout
        // are not applied when the view is added to the pager.
        View view = inflater.inflate(R.layout.item_loan_home_slider, null);

        ImageView imageView = view.findViewById(R.id.image);
        TextView title = view.findViewById(R.id.title);

        Button btn = view.findViewById(R.id.btn);

        // load the banner image using Glide
        Glide.with(context).load(data.get(position).getBannerImage()).into(imageView);

        title.setText(data.get(position).getBannerType());

        ((ViewPager) container).addView(view, 0);

        btn.setOnClickListener(v -> {
            Intent intent = new Intent(context, LoansActivity.class);
            // Whichever page is tapped, the full list is sent under loanList, which requires
            // HomeLoanBanner to be Parcelable.
            intent.putParcelableArrayListExtra("loanList", data);
            context.startActivity(intent);
        });

        // The view itself is the key object for this page, which is why isViewFromObject can
        // compare by identity and destroyItem can cast the object back to a View.
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
