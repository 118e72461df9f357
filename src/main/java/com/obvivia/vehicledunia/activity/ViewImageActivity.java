/*
 * Shows a three-column grid of images whose paths arrive as the "image_array" intent extra,
 * together with a "type" extra that is only passed on to ViewImagesAdapter. The paths are read as
 * a comma-separated string when the intent has a "temp" extra and as a JSON array otherwise. The
 * literal text "null" or an empty JSON array shows a "No Data" toast and closes the screen.
 */
package com.obvivia.vehicledunia.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.ViewImagesAdapter;
import com.obvivia.vehicledunia.beans.ViewImageBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ViewImageActivity extends AppCompatActivity {
    RecyclerView rv_user;
    ImageView ivback;
    String image_array="",type="";
    List<ViewImageBean> beanList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        image_array=getIntent().getStringExtra("image_array");
        type=getIntent().getStringExtra("type");
        rv_user=findViewById(R.id.rv_user);
        // Three columns, so for example seven images fill two full rows and one cell of a third.
        GridLayoutManager layoutManager=new GridLayoutManager(this,3);
        rv_user.setLayoutManager(layoutManager);
        rv_user.setItemAnimator(new DefaultItemAnimator());
        ivback=findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        System.out.println("asnsmansams="+image_array);
        Log.d("MYT", "image_array ViewImage"+image_array);
        try {
            // Matches the text "null" in any letter case; finish() does not stop onCreate, so the
            // method simply runs on to its end.
            if (image_array.equalsIgnoreCase("null")) {
                Toast.makeText(this, "No Data", Toast.LENGTH_SHORT).show();
                finish();
            } else if (getIntent().hasExtra("temp")) {
                String[] split = image_array.split(",");
                for (String images : split) {
                    ViewImageBean bean = new ViewImageBean();
                    bean.setImage_path(images);
                    beanList.add(bean);
                }
                // The adapter receives the raw image_array string as well as the parsed list.
                ViewImagesAdapter adapter=new ViewImagesAdapter(beanList,ViewImageActivity.this,type,image_array);
                rv_user.setAdapter(adapter);
            } else {
                    // Unlike the comma form, each entry here is trimmed; a JSON parse error jumps
                    // to the catch block and leaves the grid without an adapter.
                    JSONArray jsonArray = new JSONArray(image_array);
                    if (jsonArray.length() == 0) {
                        Toast.makeText(this, "No Data", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String images = jsonArray.optString(i).trim();
                            ViewImageBean bean = new ViewImageBean();
                            bean.setImage_path(images);
                            beanList.add(bean);
                        }
                        ViewImagesAdapter adapter = new ViewImagesAdapter(beanList, ViewImageActivity.this, type, image_array);
                        rv_user.setAdapter(adapter);
                    }
            }
        }catch (Exception ee){
            Log.d("Exception"," "+ee.getLocalizedMessage());
            ee.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        finish();
    }
}
