/*
 * Shows a policy page whose heading depends on the page extra: "tc" gives the terms heading and
 * any other value the privacy heading. The back arrow and the Back key both close it.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    TextView tvheading;
    ImageView ivback;
    String page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        page=getIntent().getStringExtra("page");
        tvheading=findViewById(R.id.tvheading);

        ivback=findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The comparison ignores case, so "TC" also selects the terms heading. The launching
        // intent must carry the page extra, because page is dereferenced directly.
        if(page.equalsIgnoreCase("tc"))
        {
            tvheading.setText("Term & Conditions");

        }else
        {
            tvheading.setText("Privacy Policy");

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
