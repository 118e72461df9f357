/*
 * Menu screen with two rows, each opening a fixed insurance web page through an ACTION_VIEW
 * intent, so the system picks the browser. The back icon and the system back key both just finish
 * the activity.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;

public class InsurancePageActivity extends AppCompatActivity {
    ImageView ivback;
    RelativeLayout rlvehicle_insurance,rlhealth_insurance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_page);
        rlvehicle_insurance = findViewById(R.id.rlvehicle_insurance);
        rlhealth_insurance = findViewById(R.id.rlhealth_insurance);
        ivback = findViewById(R.id.ivback);
        rlvehicle_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vehicle and health rows differ only in the URL path. This activity stays on
                // the back stack, so leaving the browser returns here.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.renewbuy.com/cse/AGENT_ID"));
                startActivity(browserIntent);
            }
        });
        rlhealth_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.renewbuy.com/health/cse/AGENT_ID"));
                startActivity(browserIntent);
            }
        });
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Finishes without calling the superclass, the same as the back icon does.
     */
    public void onBackPressed() {
        finish();
    }
}
