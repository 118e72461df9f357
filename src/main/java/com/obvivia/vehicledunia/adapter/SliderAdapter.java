/*
 * Shows a list of HomeBanner images as ViewPager pages. instantiateItem inflates a page, starts a
 * Glide load of the banner image and adds the page to the pager. The page view itself is returned
 * as the key, which is why isViewFromObject checks identity and destroyItem can cast the key back
 * to the view it removes.
 */
package com.obvivia.vehicledunia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.beans.HomeBanner;

import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<HomeBanner> data;

    public SliderAdapter(Context context, ArrayList<HomeBanner> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity is enough because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the page is added to the pager explicitly below.
        View myImageLayout = inflater.inflate(R.layout.item_home_slider, null);
        ImageView ivHomeSlider = myImageLayout.findViewById(R.id.ivHomeSlider);
        Glide.with(context)
                .load(data.get(position).getImage())
                .into(ivHomeSlider);
        ViewPager viewPager = (ViewPager) container;
        // Index 0 inserts the page first among the pager's children. ViewPager lays pages out by
        // position, not by child order.
        viewPager.addView(myImageLayout, 0);
        return myImageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,@NonNull Object object) {
        ViewPager viewPager = (ViewPager) container;
        View view = (View) object;
        viewPager.removeView(view);
    }
}
