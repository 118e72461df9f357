/*
 * Shows a static page with a back arrow. The back arrow and the system Back key both just finish
 * the activity.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;

/**
 * Static page about the app; its text is in the layout.
 */
public class AboutUsActivity extends AppCompatActivity {
    ImageView ivback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        ivback = findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, which gives the same result as the back arrow in the toolbar.
        finish();
    }
}
