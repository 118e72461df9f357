/*
 * Shows the fixed bank-detail layout without loading any data. The back arrow and the system back
 * key both just finish the activity.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;

public class BankDetailActivity extends AppCompatActivity {
    ImageView ivback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_detail);

        ivback = findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Back calls finish directly instead of the default handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
