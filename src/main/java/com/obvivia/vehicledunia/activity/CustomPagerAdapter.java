/*
 * Supplies ViewPager pages for full-screen image viewing. Each position inflates pager_item, loads
 * the matching URL into a zoomable TouchImageView with Glide, and adds it to the container. The
 * inflated view itself is the page key, which is why isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.TouchImageView;

import java.util.List;

/**
 * Pager of ImageViewPager: one zoomable image per URL of image_list. images is the raw image
 * text the URLs were taken from.
 */
public class CustomPagerAdapter extends PagerAdapter {
    Context context;
    List<String> image_list;
    String images;
    LayoutInflater layoutInflater;

    public CustomPagerAdapter(Context context, List<String> image_list, String images) {
        this.context = context;
        this.image_list = image_list;
        this.images = images;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so an empty list gives no pages.
        return image_list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.pager_item, container, false);
        TouchImageView imageView = itemView.findViewById(R.id.imageView);
        // If a URL fails to load, the no_image drawable is shown in its place.
        Glide.with(context).load(image_list.get(position)).error(R.drawable.no_image).into(imageView);
        imageView.setMaxZoom(4f);
        // The pager expects instantiateItem to attach the page itself; a view returned without
        // this would not be displayed.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
