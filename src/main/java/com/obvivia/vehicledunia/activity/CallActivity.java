/*
 * Offers three contact actions on one screen. The first two rows open the phone dialer with a
 * preset number, and the third opens a WhatsApp chat with a prefilled message. The back arrow and
 * the back key both just close the activity.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;

import java.net.URLEncoder;

public class CallActivity extends AppCompatActivity {
    ImageView ivback;
    RelativeLayout rlcall1,rlcall2,rlcall3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        rlcall3 = findViewById(R.id.rlcall3);
        rlcall2 = findViewById(R.id.rlcall2);
        rlcall1 = findViewById(R.id.rlcall1);
        ivback = findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlcall1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the dialer and the user still has to press call, so no
                // call permission is needed.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel: 9000000001"));
                startActivity(dialIntent);

            }
        });
        rlcall2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel: 9000000002"));
                startActivity(dialIntent);
            }
        });
        rlcall3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager packageManager = getPackageManager();
                Intent i = new Intent(Intent.ACTION_VIEW);
                try {
                    // The message is URL-encoded as UTF-8 so that its spaces and newline survive
                    // in the query string.
                    String url = "https://api.whatsapp.com/send?phone="+ "+91 " + "9000000003" +"&text=" + URLEncoder.encode("Welcome to Vehicle Duniya Please Download the Application" + "\n"+"https://play.google.com/store/apps/details?id=com.obvivia.vehicledunia","UTF-8");
                    // Restricting the intent to the WhatsApp package and checking resolveActivity
                    // means nothing happens when that app is absent, rather than an
                    // ActivityNotFoundException being thrown.
                    i.setPackage("com.whatsapp");
                    i.setData(Uri.parse(url));
                    if (i.resolveActivity(packageManager) != null) {
                        startActivity(i);
                    }
                } catch (Exception e){
                    // URLEncoder.encode declares UnsupportedEncodingException, so the call sits in
                    // a try block and any error is only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
