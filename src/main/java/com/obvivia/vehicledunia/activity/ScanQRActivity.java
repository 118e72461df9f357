/*
 * Displays the QR scanning layout; onCreate only inflates activity_scan_qractivity and adds no
 * behaviour.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;

public class ScanQRActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qractivity);
    }
}
