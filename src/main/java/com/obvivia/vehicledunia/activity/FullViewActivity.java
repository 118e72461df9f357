/*
 * Shows vehicle images full screen in a pager, starting at the page given by the "position" extra,
 * with a "current/total" counter. The "images" extra is parsed as a JSON array of objects, each
 * supplying a url field. Those urls and the raw string go to the banner adapter. Any exception
 * during setup is printed and stops setup at that point.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.VehicleDescriptionBannerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullViewActivity extends AppCompatActivity {
    ViewPager mViewPager;
    String images,position;
    TextView tvcount;
 List<String> banner_list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_view);
        // Both extras arrive as strings. position is parsed only after the adapter is set, so a
        // null or non-numeric value throws into the catch below.
        position = getIntent().getStringExtra("position");
        images = getIntent().getStringExtra("images");
        tvcount = findViewById(R.id.tvcount);
        mViewPager = findViewById(R.id.vp_container);
        try {
            final JSONArray imageArray = new JSONArray(images);
            if (imageArray.length() != 0) {
                for (int i = 0; i < imageArray.length(); i++) {
                    JSONObject item = imageArray.getJSONObject(i);
                    // An object without url yields an empty string, which still takes a page.
                    String url = item.optString("url");
                    banner_list.add(url);
                }
                // onCreate already runs on the UI thread, so this block runs at once, before
                // onCreate returns.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The counter starts at 1 whatever the position. The later setCurrentItem
                        // fires onPageSelected, which rewrites it, so position 2 of 5 images shows
                        // 3/5.
                        tvcount.setText("1/" + imageArray.length());
                        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i1) {

                            }

                            @Override
                            public void onPageSelected(int i) {
                                tvcount.setText((i + 1) + "/" + imageArray.length());
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }
                        });
                        VehicleDescriptionBannerAdapter bannerAdapter = new VehicleDescriptionBannerAdapter(FullViewActivity.this, banner_list,images,false);
                        mViewPager.setAdapter(bannerAdapter);
                        mViewPager.setCurrentItem(Integer.parseInt(position));
                    }
                });

            } else {
                // No images: show a single placeholder page
                banner_list.add("url");
                tvcount.setText("1/1");
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        tvcount.setText((i + 1) + "/" + imageArray.length());
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                VehicleDescriptionBannerAdapter bannerAdapter = new VehicleDescriptionBannerAdapter(FullViewActivity.this, banner_list,images,false);
                mViewPager.setAdapter(bannerAdapter);
                mViewPager.setCurrentItem(Integer.parseInt(position));
            }
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
    super.onBackPressed();
    }
}
