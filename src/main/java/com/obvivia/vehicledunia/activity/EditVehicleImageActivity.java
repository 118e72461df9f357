/*
 * Lets the user edit a vehicle listing's photos. onCreate copies the listing fields from the
 * launching Intent, and then vehical_bazar_detail fetches the listing's current images. Each image
 * becomes an "update" ImagesBean, one "add" placeholder is appended, and the list is bound to the
 * grid through UpdateImageAdapter, which shares beanList and update_image_List with this activity.
 * captureImage stores the target position, name and option type in fields before it starts
 * ImagePickerActivity, and onActivityResult reads them back to cache the picked bitmap and pass it
 * to the adapter. The submit button calls upload, which posts the local image files, every listing
 * field and the joined update_image_List as one multipart form, handling the reply the same way
 * the detail call does.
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
import com.obvivia.vehicledunia.adapter.UpdateImageAdapter;
import com.obvivia.vehicledunia.beans.ImagesBean;
import com.obvivia.vehicledunia.util.ImagePickerActivity;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditVehicleImageActivity extends AppCompatActivity {
    /**
     * The empty-string defaults are replaced in onCreate by getStringExtra, which returns null for
     * any extra the caller did not supply, so a field can be null when it reaches the adapter or a
     * form part.
     */
    String vehicle_id, brand = "", model = "", year = "", type = "", fuel = "", km = "", owner = "", price = "",
            location = "", name_transfer_doc = "", finance = "", description = "",
            vehicle_type = "", machine_type = "", urgent_sell = "";
    String path;
    /**
     * Index of the grid cell being filled. captureImage sets it, and onCaptureImageResult reads
     * it, both to address the adapter item and to name the cache file.
     */
    int position;
    /**
     * Backing list for the grid. After the detail load it holds one "update" bean per server
     * image, followed by a single "add" bean. The same instance is passed to the adapter, so
     * changes made here are visible to it.
     */
    ArrayList<ImagesBean> beanList = new ArrayList<>();
    /**
     * Saved by captureImage so that onCaptureImageResult can use them after the picker returns.
     * optiontype decides whether a new add slot is appended after a pick.
     */
    String imageTempName, optiontype;
    UpdateImageAdapter updateImageAdapter;
    GridView gridView;
    /**
     * Shared with the adapter. Its toString, with the brackets stripped, is sent as
     * update_image_id, so ["12","15"] goes out as "12, 15".
     */
    ArrayList<String> update_image_List = new ArrayList<String>();
    String state = "";
    ImageView ivback;
    Button btsubmit;
    /**
     * Subfolder under external storage, used only by saveImage.
     */
    private static final String IMAGE_DIRECTORY = "/demonuts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_vehicle_image);
        vehicle_id = getIntent().getStringExtra("vehicle_id");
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
        urgent_sell = getIntent().getStringExtra("urgent_sell");

        ivback = findViewById(R.id.ivback);
        gridView = findViewById(R.id.gridView);
        btsubmit = findViewById(R.id.btsubmit);
        ImagePickerActivity.clearCache(this);

        // The detail load runs only with a connection. Without one, the no-internet notice is
        // shown and the grid gets no adapter.
        if (InternetConnection.checkConnection(this)) {
            vehical_bazar_detail();
        } else {
            new ProjectUtils().no_internet(EditVehicleImageActivity.this);
        }

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips the leading "[" and trailing "]" from List.toString, so [7, 9] gives "7,
                // 9" and an empty list gives "". Here the value is only printed, because upload
                // computes it again.
                String list_data = update_image_List.toString().substring(1, update_image_List.toString().length() - 1);
                System.out.println("asnsmansamsnasmna=" + update_image_List);
                System.out.println("asnsmansamsnasmna=" + list_data);
                System.out.println("asnsmansamsnasmna=" + update_image_List.size());
                if (InternetConnection.checkConnection(EditVehicleImageActivity.this)) {
                    upload(beanList);
                } else {
                    new ProjectUtils().no_internet(EditVehicleImageActivity.this);
                }
            }
        });

    }

    /**
     * Builds and sends the edit request. The loop bound comes from the parameter but the elements
     * come from the field; onClick passes the field, so both are the same list. Only beans whose
     * path names an existing file get an images[] part. Server URLs from the detail call and the
     * empty-path add slot fail file.exists and are skipped, so only pictures written to the cache
     * by bitmapToFile are uploaded.
     */
    public void upload(ArrayList<ImagesBean> beanList) {
        String list_data = update_image_List.toString().substring(1, update_image_List.toString().length() - 1);
        final ProgressBuilder pb = new ProgressBuilder(this);
        pb.show();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < beanList.size(); i++) {

            ImagesBean imagesBean = this.beanList.get(i);
            String mPath = imagesBean.getPath();
            final File file = new File(mPath);
            if (file.exists()) {
                MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
                builder.addFormDataPart("images[]", file.getName(), RequestBody.create(MEDIA_TYPE_JPEG, file));
            }
        }
        // Identity and token are read from PrefManager at send time. Note that the "type" part
        // below carries machine_type, not the type extra.
        builder.addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"));
        builder.addFormDataPart("vehical_type", vehicle_type);
        builder.addFormDataPart("brand", brand);
        builder.addFormDataPart("model", model);
        builder.addFormDataPart("year", year);
        builder.addFormDataPart("type", machine_type);
        builder.addFormDataPart("fuel", fuel);
        builder.addFormDataPart("km", km);
        builder.addFormDataPart("no_of_owner", owner);
        builder.addFormDataPart("location", location);
        builder.addFormDataPart("state", state);
        builder.addFormDataPart("name_of_transfer", name_transfer_doc);
        builder.addFormDataPart("description", description);
        builder.addFormDataPart("urgent_sell", urgent_sell);
        builder.addFormDataPart("id", vehicle_id);
        builder.addFormDataPart("finance", finance);
        builder.addFormDataPart("price", price);

        // Comma-separated text built from update_image_List as described at the field.
        builder.addFormDataPart("update_image_id", list_data);

        MultipartBody body = builder.build();
        // The base address comes from the api_local_url string resource. The user token travels in
        // X-Authorization with a "Bearer " prefix.
        Request request = new Request.Builder().url(getString(R.string.api_local_url) + "update/vehical/bazar")
                .method("POST", body).addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this, "USER_TOKEN"))
                .build();
        // Uses default client timeouts, whereas the detail call sets 60 seconds each.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs this on a background thread, so dismissing the dialog is posted to
                // the UI thread.
                e.printStackTrace();
                System.out.println("responseresponseresponse=" + e.getMessage());
                EditVehicleImageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The dialog is dismissed before the body is read, so it closes even if
                    // parsing below throws.
                    pb.dismiss();
                    String responseData = response.body().string().trim();
                    System.out.println("responseresponseresponse=" + responseData);
                    // The body must be a JSON object. Any parse or read failure lands in the catch
                    // below, where it is only printed and the screen stays as it is.
                    JSONObject jsonObject = new JSONObject(responseData);
                    // optString returns "" for a missing key. A reply without "status" therefore
                    // falls through to the code checks and then to the toast.
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // On success NavigationActivity opens with page "edit_vehicle", while this
                    // activity stays on the back stack.
                    if (status.equalsIgnoreCase("true")) {
                        EditVehicleImageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(EditVehicleImageActivity.this, NavigationActivity.class);
                                i.putExtra("page", "edit_vehicle");
                                startActivity(i);
                            }
                        });

                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        EditVehicleImageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(EditVehicleImageActivity.this, message);
                            }
                        });
                    } else {
                        EditVehicleImageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(EditVehicleImageActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Loads the listing with a POST of login_id, vehical_id and an empty type. It expects
     * data.vehicalbazar.images to be a JSON array of objects with id and url. It is called once
     * from onCreate and appends to beanList without clearing it.
     */
    private void vehical_bazar_detail() {
        final ProgressBuilder pb = new ProgressBuilder(this);
        pb.show();
        OkHttpClient oklient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        MediaType mediaType = MediaType.parse("text/plain");

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"))
                .addFormDataPart("vehical_id", vehicle_id)
                .addFormDataPart("type", "")
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "vehical/bazar/detail")
                .method("POST", body).addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(EditVehicleImageActivity.this, "USER_TOKEN"))
                .build();
        // Callbacks run off the main thread, so every adapter and view change below is posted
        // through runOnUiThread.
        oklient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                EditVehicleImageActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        pb.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    pb.dismiss();
                    String buildingList_result = response.body().string().trim();
                    System.out.println("buildingList_result=" + buildingList_result);
                    JSONObject jobj = new JSONObject(buildingList_result);
                    String status = jobj.optString("status");
                    String code = jobj.optString("code");
                    String message = jobj.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        // Nested objects are fetched with optString and parsed again. This works
                        // because optString returns the JSON text of a nested object or array.
                        String data = jobj.optString("data");
                        JSONObject job1 = new JSONObject(data);
                        String membership = job1.optString("membership");
                        String vehicalbazar = job1.optString("vehicalbazar");
                        JSONObject job2 = new JSONObject(vehicalbazar);
                        String images = job2.optString("images");
                        JSONArray ja = new JSONArray(images);
                        // With no images the grid shows only the add cell.
                        if (ja.length() == 0) {
                            ImagesBean imagesBean = new ImagesBean();
                            imagesBean.setoptionType("add");
                            imagesBean.setPath("");
                            imagesBean.setId("add_image");
                            imagesBean.setLabel("add_image");
                            beanList.add(imagesBean);

                            EditVehicleImageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter is created on the UI thread because it is
                                    // attached to the GridView. It receives the shared lists, this
                                    // activity and all listing fields.
                                    updateImageAdapter = new UpdateImageAdapter(update_image_List, beanList,
                                            EditVehicleImageActivity.this, vehicle_id, brand, model, year, type,
                                            fuel, km, owner, price, location, name_transfer_doc, finance, description,
                                            vehicle_type, machine_type, urgent_sell);
                                    gridView.setAdapter(updateImageAdapter);
                                }
                            });

                        } else {
                            // Each server image is stored with its url as both path and label, so
                            // upload's exists check skips it.
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jsonObject = ja.getJSONObject(i);
                                String id = jsonObject.optString("id");
                                String url = jsonObject.optString("url");
                                ImagesBean imagesBean = new ImagesBean();
                                imagesBean.setoptionType("update");
                                imagesBean.setPath(url);
                                imagesBean.setId(id);
                                imagesBean.setLabel(url);
                                beanList.add(imagesBean);
                            }
                            // The add bean goes last, so the add cell follows the existing images.
                            // For example, three images give a beanList of size 4 with the add
                            // bean at index 3.
                            ImagesBean imagesBean = new ImagesBean();
                            imagesBean.setoptionType("add");
                            imagesBean.setPath("");
                            imagesBean.setId("add_image");
                            imagesBean.setLabel("add_image");
                            beanList.add(imagesBean);

                            EditVehicleImageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateImageAdapter = new UpdateImageAdapter(update_image_List, beanList,
                                            EditVehicleImageActivity.this, vehicle_id, brand, model, year, type,
                                            fuel, km, owner, price, location, name_transfer_doc, finance, description,
                                            vehicle_type, machine_type, urgent_sell);
                                    gridView.setAdapter(updateImageAdapter);
                                }
                            });
                        }
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        EditVehicleImageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(EditVehicleImageActivity.this, message);
                            }
                        });
                    } else {
                        EditVehicleImageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(EditVehicleImageActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // The dialog is dismissed again here for failures thrown after the first
                    // dismiss.
                    pb.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * requestCode is passed to startActivityForResult. 100 selects picker option 0 with
     * a bitmap size cap; any other value selects option 1 and omits set_bitmap_max_width_height.
     * Position, name and option type are stored because the result arrives later in
     * onActivityResult.
     */
    public void captureImage(int position, String imageName, int requestCode, String option_type) {

        // Both branches store the same three fields before launching the picker. They differ only
        // in picker option 0 versus 1 and in whether the bitmap size cap flag is set.
        if (requestCode == 100) {
            this.position = position;
            this.imageTempName = imageName.trim();
            this.optiontype = option_type.trim();

            Intent intent = new Intent(this, ImagePickerActivity.class);
            intent.putExtra("image_picker_option", 0);
            // setting aspect ratio
            intent.putExtra("lock_aspect_ratio", true);
            intent.putExtra("aspect_ratio_x", 1);
            intent.putExtra("aspect_ratio_Y", 1);
            // With this flag the picker is told to limit the bitmap to 1000 by 700. The other
            // branch sends the same sizes without the flag.
            intent.putExtra("set_bitmap_max_width_height", true);
            intent.putExtra("max_width", 1000);
            intent.putExtra("max_height", 700);
            // The result comes back to onActivityResult with this requestCode. Only 100 and 200
            // are routed to onCaptureImageResult there.
            startActivityForResult(intent, requestCode);
        } else {
            this.position = position;
            this.imageTempName = imageName.trim();
            this.optiontype = option_type.trim();
            Intent intent = new Intent(this, ImagePickerActivity.class);
            intent.putExtra("image_picker_option", 1);
            // setting aspect ratio
            intent.putExtra("lock_aspect_ratio", true);
            intent.putExtra("aspect_ratio_x", 1);
            intent.putExtra("aspect_ratio_Y", 1);

            intent.putExtra("max_width", 1000);
            intent.putExtra("max_height", 700);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Reads the picked Uri from the "path" extra, decodes it through MediaStore and writes it to
     * the cache as "<position>.jpg", so picking again for the same cell overwrites the earlier
     * file. If optiontype is not "update", the add slot was used and a fresh add bean is appended.
     * For example, filling cell 3 in "add" mode writes 3.jpg, adds a new add bean at index 4 and
     * sets the image on item 3. Any exception is logged and the adapter is not updated.
     */
    private void onCaptureImageResult(Intent data) {

        Uri uri = data.getParcelableExtra("path");

        try {
            Log.d("MYT", "onCaptureImageResult");
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            File mPath = bitmapToFile(bitmap, position + "");
            Log.d("MYT", "onCaptureImageResult");
            if (!optiontype.equalsIgnoreCase("update")) {
                ImagesBean imagesBean = new ImagesBean();
                imagesBean.setoptionType(optiontype);
                imagesBean.setPath("");
                imagesBean.setId("add_image");
                imagesBean.setLabel("add_image");
                beanList.add(imagesBean);
            }

            updateImageAdapter.setImageInItem(position, bitmap, mPath.getPath());

        } catch (Exception e) {
            Log.d("MYT", "IOException " + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The nested if means only non-cancelled results for 100 or 200 reach
        // onCaptureImageResult. Cancelled picks change nothing.
        if (resultCode != RESULT_CANCELED) if (requestCode == 100) {

            onCaptureImageResult(data);
        } else if (requestCode == 200) {
            onCaptureImageResult(data);
        }
        // This check sits outside the cancel test, so it runs for requestCode 1 whatever the
        // resultCode.
        if (requestCode == 1) {
            Bitmap imagess = (Bitmap) data.getExtras().get("data");

            // Appends an add bean, then passes the list through a HashSet, which drops beans equal
            // under ImagesBean's equals and does not keep list order.
            ImagesBean imagesBean = new ImagesBean();
            imagesBean.setPath("");
            imagesBean.setId("add_image");
            imagesBean.setLabel("add_image");
            beanList.add(imagesBean);

            Set<ImagesBean> mSet = new HashSet<>();
            mSet.addAll(beanList);
            beanList.clear();
            beanList.addAll(mSet);
            // The grid is rebuilt with a new adapter that receives "0" as the vehicle id rather
            // than vehicle_id.
            updateImageAdapter = new UpdateImageAdapter(update_image_List, beanList,
                    this, "0", brand, model, year, type, fuel, km, owner, price, location, name_transfer_doc,
                    finance, description, vehicle_type, machine_type, urgent_sell);
            gridView.setAdapter(updateImageAdapter);
        }
    }

    /**
     * Writes the bitmap to the app cache as a JPEG at quality 100. On IOException the trace is
     * printed and the File is still returned, so it may be missing or partial. upload skips any
     * path whose file does not exist.
     */
    private File bitmapToFile(Bitmap bitmap, String imagename) {
        //create a file to write bitmap data
        File f = new File(getCacheDir(), imagename + ".jpg");
        try {
            OutputStream outputStream = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Compresses the bitmap into memory first and then writes the bytes to a file named by the
     * current time in milliseconds under IMAGE_DIRECTORY on external storage. The file is then
     * passed to MediaScannerConnection for media indexing. Returns the absolute path, or "" if an
     * IOException occurs.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File wallpaperDirectory = new File(
                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {

            wallpaperDirectory.mkdirs();
        }

        try {
            File f = new File(wallpaperDirectory, Calendar.getInstance()
                    .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            MediaScannerConnection.scanFile(this,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "File Saved::--->" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            Log.d("MYT", "Error" + e1.getLocalizedMessage());
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * Back behaves like the ivback button and simply finishes the screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
