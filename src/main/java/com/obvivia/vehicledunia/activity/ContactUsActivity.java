/*
 * Contact screen that turns the phone number and email address shown in its layout into dial and
 * compose intents. The text is read from the views at tap time, so whatever the layout displays is
 * what gets dialed or addressed.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;

/**
 * Static contact page. Tapping the number opens the dialer, tapping the address opens a mail app.
 */
public class ContactUsActivity extends AppCompatActivity {
    ImageView ivback;
    TextView tvphone, tvemail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        ivback = findViewById(R.id.ivback);
        tvphone = findViewById(R.id.tvphone);
        tvemail = findViewById(R.id.tvemail);

        tvphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
                // call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tvphone.getText().toString().trim())));
            }
        });
        tvemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI offers only apps that handle email addresses.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + tvemail.getText().toString().trim())));
            }
        });
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
