/*
 * Shows one image, from the "image_path" intent extra, full screen in a TouchImageView, loading it
 * with Glide and showing the no_image drawable until it arrives.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.TouchImageView;

public class ZoomProfileActivity extends AppCompatActivity {

    String image_path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_profile);
        image_path = getIntent().getStringExtra("image_path");
        TouchImageView imageView = findViewById(R.id.imageView);
        // skipMemoryCache(true) makes each open reload from Glide's disk cache or the network,
        // while DiskCacheStrategy.ALL keeps both the source and resized images on disk.
        Glide.with(this).load(image_path).placeholder(R.drawable.no_image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        imageView.setMaxZoom(4f);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
