/*
 * Full-screen zoomable gallery opened with an int "position" and a string "image_array" extra. The
 * string is first read as a JSON array of URL strings. If that yields nothing, it is split on
 * commas and stripped of JSON punctuation instead. The resulting list feeds CustomPagerAdapter,
 * and a page listener keeps the counter current using total_count from whichever path ran.
 */
package com.obvivia.vehicledunia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.TouchImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class ImageViewPager extends Activity {
	int position;
	public String image_array,total_count="",image_pos_count="";
	ImageView back_img;
	TextView tv_show_img_count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager);
		 position = getIntent().getExtras().getInt("position");
		 image_array = getIntent().getExtras().getString("image_array");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
		back_img=findViewById(R.id.back_img);
		tv_show_img_count=findViewById(R.id.tv_show_img_count);
		List<String> image_data=new ArrayList<>();
		try {
			// The tokenized value is only logged. The array is rebuilt from the same string on the
			// next line, and a non-array input throws JSONException there, leaving the list empty
			// for the fallback.
			Object jsonObject = new JSONTokener(image_array).nextValue();
			Log.d("MYT","image_array "+image_array);
			Log.d("MYT","object "+jsonObject);
			JSONArray jsonArray = new JSONArray(image_array);
			total_count=String.valueOf(jsonArray.length());
			// position is zero-based and the counter adds one, so position 0 of 3 images reads
			// 1/3.
			image_pos_count=String.valueOf(position + 1);
			tv_show_img_count.setText(image_pos_count +"/"+total_count);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is read with optString and trimmed, so a non-string element becomes
				// its text form.
				String images = jsonArray.optString(i).trim();
				TouchImageView imageView = new TouchImageView(this);
				Glide.with(this).load(images)
						.error(R.drawable.no_image).into(imageView);
				imageView.setMaxZoom(4f);
				image_data.add(images);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Fallback: treat the value as a comma-separated list and strip JSON punctuation
		if (image_data.isEmpty())
		{
			// Example: a.jpg,b.jpg splits into two pieces, a.jpg and b.jpg, giving a total of 2.
			// A URL containing a comma would be split in two, and an empty string still yields
			// one empty entry with a total of 1.
			String[] imagesdata = image_array.split(",");
			total_count=String.valueOf(imagesdata.length);
			image_pos_count=String.valueOf(position + 1);
			tv_show_img_count.setText(image_pos_count +"/"+total_count);
			for (String images : imagesdata) {
				images = images.trim();
				TouchImageView imageView = new TouchImageView(this);
				// Removing backslashes, double quotes and both brackets turns a piece such as
				// ["a.jpg" into a.jpg.
				images = images.replace("\\", "");
				images = images.replace("\"", "");
				images = images.replace("]", "");
				images = images.replace("[", "");
				Glide.with(this).load(images)
						.error(R.drawable.no_image).into(imageView);
				imageView.setMaxZoom(4f);
				image_data.add(images);
			}
		}

		// The adapter receives both the cleaned list and the raw extra string.
		CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(ImageViewPager.this,image_data,image_array);
		ViewPager mViewPager = findViewById(R.id.pager);
		mViewPager.setAdapter(mCustomPagerAdapter);
		mViewPager.setCurrentItem(position);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// total_count stays fixed after parsing; only the page half of the counter changes
				// as the user swipes.
				image_pos_count=String.valueOf(position + 1);
				tv_show_img_count.setText(image_pos_count +"/"+total_count);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
}
