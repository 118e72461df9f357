/*
 * Lets the user pick one of six vehicle categories from an image grid and returns the choice to
 * the screen that started it for a result. Picking a category and backing out both set result code
 * 200 with a "status" extra. The caller tells them apart only by that value, which is the category
 * label or "back".
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.GridAdapter;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProjectUtils;

public class VehicleFilterActivity extends AppCompatActivity {

    GridView grid;
    ImageView ivback;
    TextView tvheading;
    /**
     * Labels kept in step with imageId, so grid position i shows web[i] with imageId[i]. The label
     * is what gets returned.
     */
    String[] web = new String[6];
    int[]
            imageId = {
            R.drawable.two_w,
            R.drawable.three_w,
            R.drawable.car,
            R.drawable.tractor,
            R.drawable.commercial_vehicle,
            R.drawable.construction_equipment
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_vehicle);

        ivback = findViewById(R.id.ivback);

        tvheading = findViewById(R.id.tvheading);

        tvheading.setText("Filter");

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backpress();
            }
        });
        web[0] = "2W";
        web[1] = "3W";
        web[2] = "Car";
        web[3] = "Tractor";
        web[4] = "Commercial vehicle";
        web[5] = "Machine";
        GridAdapter adapter = new GridAdapter(VehicleFilterActivity.this, web, imageId);
        grid = findViewById(R.id.grid);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Only a stored "false" blocks the choice; a logged-out user gets the login prompt
                // and the screen stays open.
                if (PrefManager.getString(VehicleFilterActivity.this, "IS_USER_LOGGED_IN").equalsIgnoreCase("false")) {
                    new ProjectUtils().login_first(VehicleFilterActivity.this);
                } else {
                    Intent i = new Intent();
                    // For example, tapping position 2 returns "Car".
                    i.putExtra("status", web[position]);
                    setResult(200, i);
                    finish();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        backpress();
    }

    /**
     * Used by both the back icon and the system back key, so either way the caller receives "back"
     * with code 200, not a cancelled result.
     */
    public void backpress() {
        Intent i = new Intent();
        i.putExtra("status", "back");
        setResult(200, i);
        finish();
    }
}
