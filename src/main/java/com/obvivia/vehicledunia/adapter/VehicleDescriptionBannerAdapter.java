/*
 * Shows one zoomable image page in a ViewPager for each string in image_list. instantiateItem
 * inflates the banner item, starts a Glide load of that entry into a TouchImageView and adds the
 * page to the container. destroyItem removes the page again, and isViewFromObject matches pages by
 * identity. The click_able flag given at construction picks the mode. When it is true, a tap opens
 * FullViewActivity with the page index and the images string; when it is false, taps do nothing
 * and zoom is capped at 4.
 */
package com.obvivia.vehicledunia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.TouchImageView;
import com.obvivia.vehicledunia.activity.FullViewActivity;

import java.util.List;

public class VehicleDescriptionBannerAdapter extends PagerAdapter {
    Context context;

    List<String> image_list;

    LayoutInflater layoutInflater;

    /**
     * Handed unchanged to FullViewActivity on a tap; this adapter never reads it.
     */
    String images;

    boolean click_able;

    public VehicleDescriptionBannerAdapter(Context context, List<String> image_list, String images,boolean click_able) {
        this.context = context;
        this.image_list = image_list;
        this.images = images;
        this.click_able = click_able;



        // The inflater is fetched once here and reused for every page, so the context passed in
        // must supply the layout inflater service.
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return image_list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast means the banner item layout's root must be a LinearLayout; instantiateItem
        // returns that root as the page key.
        return view == ((LinearLayout) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.vehicle_description_banner_item, container, false);
        TouchImageView imageView = itemView.findViewById(R.id.imageView);
        ProgressBar showProgress = itemView.findViewById(R.id.pb_loading);

        Glide.with(context).load(image_list.get(position))
                .placeholder(R.drawable.no_image).into(imageView);

        // The spinner is hidden as soon as the load is queued, not when the image arrives.
        showProgress.setVisibility(View.GONE);

        if(!click_able){
            imageView.setMaxZoom(4f);
        }


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(click_able){
                    Intent intent = new Intent(context, FullViewActivity.class);
                    // The index goes as a String extra, so page 2 becomes "2"; ViewImagesAdapter
                    // sends its position as an int instead.
                    intent.putExtra("position", "" + position);
                    intent.putExtra("images", images);

                    context.startActivity(intent);
                }
            }
        });

        container.addView(itemView);

        return itemView;



    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
