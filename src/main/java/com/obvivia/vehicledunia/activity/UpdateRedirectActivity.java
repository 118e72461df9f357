/*
 * Shows a countdown and a download button, and both lead to one fixed store listing opened through
 * ACTION_VIEW.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;

public class UpdateRedirectActivity extends AppCompatActivity {

    /**
     * Opened with ACTION_VIEW, so whichever installed app handles this URL shows it.
     */
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.vehicleduniya.vehicle_duniya";
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_redirect);

        TextView tvCountdown = findViewById(R.id.tvCountdown);
        Button btnDownload = findViewById(R.id.btnDownload);

        btnDownload.setOnClickListener(v -> {
            // The timer is cancelled first so its onFinish does not open the store a second time.
            countDownTimer.cancel();
            openPlayStore();
        });

        // Counts down 5 s in 1 s ticks, then opens the store listing. The button opens it at once
        // and stops the countdown, as does closing the screen.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so about 4990 ms left shows 5 and 990 ms
                // shows 1. The +1 keeps the last second from reading 0.
                int seconds = (int) (millisUntilFinished / 1000) + 1;
                tvCountdown.setText("Redirecting in " + seconds + " seconds...\n" +seconds +" सेकंड में रीडायरेक्ट हो रहा है..." );
            }

            @Override
            public void onFinish() {
                openPlayStore();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onFinish cannot open the store after the screen is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL));
        startActivity(intent);
    }
}
