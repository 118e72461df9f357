/*
 * Takes a vehicle listing's text fields from the launching intent, lets the user fill a photo grid
 * through ImagePickerActivity, and forwards the fields plus the chosen photo paths to
 * UrgentSellActivity. The grid is backed by beanList, which starts with one placeholder bean that
 * has an empty path and the id "add_image". captureImage records the target cell before opening
 * the picker, and onActivityResult later uses that cell to place the result. Each picked image is
 * re-encoded as a JPEG on external storage, and the grid cell gets that file's path.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.AddImageAdapter;
import com.obvivia.vehicledunia.beans.ImagesBean;
import com.obvivia.vehicledunia.util.ImagePickerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class AddVehicleImageActivity extends AppCompatActivity {
    /**
     * Backs the grid adapter, which receives this same list. Entries with an empty path are
     * placeholders and are skipped when paths are collected on submit.
     */
    ArrayList<ImagesBean> beanList = new ArrayList<>();
    /**
     * Grid cell chosen in the latest captureImage call. onCaptureImageResult reads it, so it has
     * to be set before a picker result arrives.
     */
    int position;
    String imageTempName;
    GridView gridView;
    AddImageAdapter addImageAdapter;
    ArrayList<String> imagepathlist = new ArrayList<>();
    Button btsubmit;
    ImageView ivback;
    /**
     * Absolute path of the most recently saved JPEG, or "" if that save failed.
     */
    String path = "";
    String brand;
    private static final String IMAGE_DIRECTORY = "/demonuts";

    String model;
    String year;
    String type;
    String fuel;
    String km;
    String owner;
    String price;
    String location;
    String state;
    String name_transfer_doc;
    String finance;
    String description;
    String vehicle_type;
    String machine_type;
    String vehicel_insurance;
    String vehicel_insurance_date;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_image);
        // A missing extra comes back as null here and is passed on unchanged to the next screen
        // under the same key.
        brand = getIntent().getStringExtra("brand");
        model = getIntent().getStringExtra("model");
        year = getIntent().getStringExtra("year");
        type = getIntent().getStringExtra("type");
        fuel = getIntent().getStringExtra("fuel");
        km = getIntent().getStringExtra("km");
        owner = getIntent().getStringExtra("owner");
        price = getIntent().getStringExtra("price");
        location = getIntent().getStringExtra("location");
        state = getIntent().getStringExtra("state");
        name_transfer_doc = getIntent().getStringExtra("name_transfer_doc");
        finance = getIntent().getStringExtra("finance");
        description = getIntent().getStringExtra("description");
        vehicle_type = getIntent().getStringExtra("vehicle_type");
        machine_type = getIntent().getStringExtra("machine_type");
        vehicel_insurance = getIntent().getStringExtra("insurance");
        vehicel_insurance_date = getIntent().getStringExtra("insurance_date");
        System.out.println("sanmsnamasa=" + state);

        gridView = findViewById(R.id.gridView);
        ivback = findViewById(R.id.ivback);
        // Runs once per creation, before any image is picked.
        ImagePickerActivity.clearCache(AddVehicleImageActivity.this);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //for multi image add button in last of list
        ImagesBean imagesBean = new ImagesBean();
        imagesBean.setPath("");
        imagesBean.setId("add_image");
        imagesBean.setLabel("add_image");
        // Seeds the grid with a single placeholder cell so there is something to tap before any
        // photo exists.
        beanList.add(imagesBean);

        addImageAdapter = new AddImageAdapter(beanList, this, "0");
        gridView.setAdapter(addImageAdapter);

        btsubmit = findViewById(R.id.btsubmit);
        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first cell is checked, so submit is allowed once that cell holds a
                // path, whatever the later cells contain.
                if (beanList.get(0).getPath().isEmpty()) {
                    Toast.makeText(AddVehicleImageActivity.this, "Please select image", Toast.LENGTH_SHORT).show();
                } else {
                    // Built afresh on each submit, so coming back and submitting again sends each
                    // photo once.
                    imagepathlist.clear();
                    for (int i = 0; i < beanList.size(); i++) {
                        ImagesBean updateBean = beanList.get(i);
                        if (!updateBean.getPath().isEmpty()) {
                            imagepathlist.add(updateBean.getPath());
                        }
                    }
                    Intent intent = new Intent(AddVehicleImageActivity.this, UrgentSellActivity.class);
                    intent.putExtra("brand", brand);
                    intent.putExtra("model", model);
                    intent.putExtra("year", year);
                    intent.putExtra("type", type);
                    intent.putExtra("fuel", fuel);
                    intent.putExtra("km", km);
                    intent.putExtra("owner", owner);
                    intent.putExtra("price", price);
                    intent.putExtra("location", location);
                    intent.putExtra("state", state);
                    intent.putExtra("name_transfer_doc", name_transfer_doc);
                    intent.putExtra("finance", finance);
                    intent.putExtra("description", description);
                    intent.putExtra("vehicle_type", vehicle_type);
                    intent.putExtra("machine_type", machine_type);
                    // Only non-empty paths are included. With one photo plus a trailing
                    // placeholder, for example, the list has exactly one entry.
                    intent.putExtra("path", imagepathlist);
                    intent.putExtra("insurance", vehicel_insurance);
                    intent.putExtra("insurance_date", vehicel_insurance_date);

                    startActivity(intent);

                }
            }
        });

    }

    /**
     * requestCode goes to startActivityForResult. 100 selects picker option 0 with a 2500x1200
     * bitmap cap. Any other value selects option 1 with 1000x700 and does not send the max-size
     * flag. The position and imageTempName are kept so the result can be placed in the right grid
     * cell.
     */
    public void captureImage(int position, String imageName, int requestCode) {
        if (requestCode == 100) {
            this.position = position;
            imageTempName = imageName;
            Intent intent = new Intent(AddVehicleImageActivity.this, ImagePickerActivity.class);
            intent.putExtra("image_picker_option", 0);
            // setting aspect ratio
            intent.putExtra("lock_aspect_ratio", true);
            intent.putExtra("aspect_ratio_x", 1);
            intent.putExtra("aspect_ratio_Y", 1);
            // setting maximum bitmap width and height
            intent.putExtra("set_bitmap_max_width_height", true);
            intent.putExtra("max_width", 2500);
            intent.putExtra("max_height", 1200);
            // The request code comes back in onActivityResult, where both 100 and 200 are routed
            // to onCaptureImageResult.
            startActivityForResult(intent, requestCode);
        } else {
            this.position = position;
            imageTempName = imageName;
            Intent intent = new Intent(AddVehicleImageActivity.this, ImagePickerActivity.class);
            intent.putExtra("image_picker_option", 1);
            // setting aspect ratio
            intent.putExtra("lock_aspect_ratio", true);
            intent.putExtra("aspect_ratio_x", 1);
            intent.putExtra("aspect_ratio_Y", 1);
            // setting maximum bitmap width and height
            intent.putExtra("max_width", 1000);
            intent.putExtra("max_height", 700);
            startActivityForResult(intent, requestCode);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a cancel is handled, as long as the request code is 100 or 200.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 100) {
                onCaptureImageResult(data);
            } else if (requestCode == 200) {
                Log.d("MYT", "requestCode");
                onCaptureImageResult(data);
            }
        }
        // This branch is checked separately from the resultCode test above. It reads a Bitmap from
        // the "data" extra and saves it, appends a placeholder, then rebuilds the list through a
        // HashSet. That drops beans that ImagesBean's equals and hashCode treat as the same, and
        // leaves the list in the set's iteration order before a new adapter is attached.
        if (requestCode == 1) {
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            path = saveImage(thumbnail);

            ImagesBean imagesBean = new ImagesBean();
            imagesBean.setPath("");
            imagesBean.setId("add_image");
            imagesBean.setLabel("add_image");
            beanList.add(imagesBean);


            Set<ImagesBean> hs = new HashSet<>();
            hs.addAll(beanList);
            beanList.clear();
            beanList.addAll(hs);
            addImageAdapter = new AddImageAdapter(beanList, this, "0");
            gridView.setAdapter(addImageAdapter);
        }
    }

    /**
     * Decodes the image that the picker returned under the "path" extra, saves a JPEG copy, and
     * appends a fresh placeholder. It then has the adapter show the bitmap and saved path in the
     * cell captured earlier. If decoding throws IOException, neither the list nor the cell
     * changes.
     */
    private void onCaptureImageResult(Intent data) {
        Uri uri = data.getParcelableExtra("path");
        try {
            Log.d("MYT", "onCaptureImageResult");
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            path = saveImage(bitmap);

            ImagesBean imagesBean = new ImagesBean();
            imagesBean.setPath("");
            imagesBean.setId("add_image");
            imagesBean.setLabel("add_image");
            // The new placeholder is added to the end of the list, behind the cell being filled,
            // so another photo can be added after this one.
            beanList.add(imagesBean);


            // position is the value stored by the last captureImage call, not one carried in the
            // result intent.
            addImageAdapter.setImageInItem(position, bitmap, path);
        } catch (IOException e) {
            Log.d("MYT", "IOException " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 70 in memory, then writes it to a file named after
     * the current time in milliseconds under the external storage root plus IMAGE_DIRECTORY. A
     * bitmap taken at one millisecond, for instance, becomes "<that millis>.jpg" in that folder.
     * It returns the absolute path, or "" if creating or writing the file throws IOException.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

        File wallpaperDirectory = new File(
                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.

        if (!wallpaperDirectory.exists()) {
            // Creates any missing parent folders, so the first save works on a device where the
            // folder does not exist yet.
            wallpaperDirectory.mkdirs();
        }

        try {
            File f = new File(wallpaperDirectory, Calendar.getInstance()
                    .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(bytes.toByteArray());
                // Asks the media scanner to index the new file as image/jpeg so it shows up in
                // galleries. No completion callback is passed.
                MediaScannerConnection.scanFile(this,
                        new String[]{f.getPath()},
                        new String[]{"image/jpeg"}, null);
            } finally {
                // The stream is closed in finally, so it is released even if the write or the scan
                // request throws.
                fos.close();
            }
            Log.d("TAG", "File Saved::--->" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            Log.d("MYT", "Error" + e1.getLocalizedMessage());
            e1.printStackTrace();
        }
        return "";
    }


    @Override
    public void onBackPressed() {
        // Finishes the screen the same way the back arrow does, so any photos picked here are
        // discarded.
        finish();
    }
}
