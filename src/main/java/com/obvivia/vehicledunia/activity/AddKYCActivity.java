/*
 * Lets the user view and submit identity documents: a PAN number, an address and up to four card
 * images (PAN front and back, adhar front and back). On creation it asks for camera permission and
 * posts the login id to document-list. When a stored record comes back, it fills the text fields,
 * shows the images with Glide and starts four background downloads that save local JPEG copies
 * into path1 to path4. Tapping an image opens a bottom sheet that starts ImagePickerActivity with
 * a camera/gallery request-code pair, and onActivityResult sends the returned Uri to one of
 * imageone to imagefour. Submit checks the required paths and fields, posts everything as a
 * multipart form to upload-document and returns result 200 to the caller.
 */
package com.obvivia.vehicledunia.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.ImagePickerActivity;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AddKYCActivity extends AppCompatActivity {
    EditText etpannumber,etAddress;
    ImageView ivback,image_pan_card_last, image_pan_card_front, gvadhar1, gvadhar2;
    Button btsubmit;
    ProgressBar pb_loading1, pb_loading2, pb_loading3, pb_loading4;
    /**
     * Decoded images for the four slots in the order PAN front, PAN back, adhar front, adhar back.
     * Each is replaced either by a picked image (imageone to imagefour) or by the matching
     * UrlForImage download.
     */
    Bitmap bitmap1, bitmap2, bitmap3, bitmap4;
    /**
     * One-entry lists filled from path1 to path4 by the submit handler just before upload;
     * upload_document reads only index 0 of each.
     */
    ArrayList<String> pathlist1 = new ArrayList<>();
    ArrayList<String> pathlist2 = new ArrayList<>();
    ArrayList<String> pathlist3 = new ArrayList<>();
    ArrayList<String> pathlist4 = new ArrayList<>();
    /**
     * Absolute paths of the local JPEG copies, one per slot in the same order as the bitmaps. An
     * empty string means the slot has no copy yet, which is what the submit check tests for path1,
     * path3 and path4.
     */
    String path1 = "", path2 = "", path3 = "", path4 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_kyc);

        pb_loading4 = findViewById(R.id.pb_loading4);
        pb_loading3 = findViewById(R.id.pb_loading3);
        pb_loading1 = findViewById(R.id.pb_loading1);
        pb_loading2 = findViewById(R.id.pb_loading2);

        etpannumber = findViewById(R.id.etpannumber);
        etAddress = findViewById(R.id.etAddress);
        image_pan_card_last = findViewById(R.id.image_pan_card_last);
        image_pan_card_front = findViewById(R.id.image_pan_card_front);
        btsubmit = findViewById(R.id.btsubmit);
        gvadhar2 = findViewById(R.id.gvadhar2);
        gvadhar1 = findViewById(R.id.gvadhar1);
        ivback = findViewById(R.id.ivback);

        // AllCaps upper-cases the PAN number as it is typed, so the value read on submit is
        // already in capitals.
        etpannumber.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        //for previous cache clear
        ImagePickerActivity.clearCache(this);
        // for Request permission
        requestMultiplePermissions();

        // Each image view opens the picker with its own camera/gallery request-code pair, and
        // onActivityResult uses these codes to pick the slot; for example 303 or 404 ends in
        // imagetwo and the PAN back view.
        image_pan_card_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickphoto(101, 202);
            }
        });
        image_pan_card_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickphoto(303, 404);
            }
        });
        gvadhar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickphoto(505, 606);
            }
        });
        gvadhar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickphoto(707, 808);
            }
        });
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow and onBackPressed both return result code 200 with message
                // "back". A successful upload returns 200 with "update" instead, so the caller can
                // tell the two apart by the message.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("message", "back");
                setResult(200, returnIntent);
                finish();
            }
        });

        // Stored documents are loaded only when a connection exists at creation; otherwise the
        // ProjectUtils no-internet notice is shown and the form starts empty.
        if (InternetConnection.checkConnection(AddKYCActivity.this)) {
            document_list();
        } else {
            new ProjectUtils().no_internet(AddKYCActivity.this);
        }

        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(AddKYCActivity.this)) {
                    // The required items are PAN front, PAN number, address, adhar front and adhar
                    // back. The PAN back image (path2) is not checked, and upload_document adds
                    // its part only if a file exists at that path.
                    if (!path1.isEmpty() && !etpannumber.getText().toString().trim().isEmpty() && !etAddress.getText().toString().trim().isEmpty() && !path3.isEmpty() && !path4.isEmpty()) {
                        // only the first entry of each list is uploaded, so drop paths from earlier attempts
                        pathlist1.clear();
                        pathlist2.clear();
                        pathlist3.clear();
                        pathlist4.clear();
                        pathlist1.add(path1);
                        pathlist2.add(path2);
                        pathlist3.add(path3);
                        pathlist4.add(path4);
                        upload_document();
                    } else {
                        // Only the first missing item is reported, tested in this order: PAN
                        // front, PAN number, adhar front, adhar back, address. This covers the
                        // same five conditions as the combined test above, in a different order.
                        if (path1.isEmpty()) {
                            Toast.makeText(AddKYCActivity.this, "Please upload PAN card front page", Toast.LENGTH_SHORT).show();
                        } else if (etpannumber.getText().toString().trim().isEmpty()) {
                            Toast.makeText(AddKYCActivity.this, "Please enter PAN NUMBER", Toast.LENGTH_SHORT).show();
                        } else if (path3.isEmpty()) {
                            Toast.makeText(AddKYCActivity.this, "Please upload Adhar card front page", Toast.LENGTH_SHORT).show();
                        } else if (path4.isEmpty()) {
                            Toast.makeText(AddKYCActivity.this, "Please upload Adhar card back page", Toast.LENGTH_SHORT).show();
                        } else if (etAddress.getText().toString().trim().isEmpty()) {
                            Toast.makeText(AddKYCActivity.this, "Please enter Address", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    new ProjectUtils().no_internet(AddKYCActivity.this);
                }

            }
        });

    }


    /**
     * Shows a bottom sheet with camera, gallery and cancel choices. camerrequest and galaryrequest
     * come back to onActivityResult unchanged, so each slot needs a pair of codes that no other
     * slot uses.
     */
    public void pickphoto(final int camerrequest, final int galaryrequest) {
        // The sheet is inflated fresh on every tap, and each of its three choices dismisses it.
        View view = getLayoutInflater().inflate(R.layout.camera_popup, null);
        final TextView gallery = view.findViewById(R.id.gallery);
        TextView camera = view.findViewById(R.id.camera);
        TextView cancel = view.findViewById(R.id.cancel);
        final BottomSheetDialog dialog = new BottomSheetDialog(AddKYCActivity.this);
        dialog.setContentView(view);
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(AddKYCActivity.this, ImagePickerActivity.class);
                // The camera choice passes picker option 0 and the gallery choice passes option 1.
                // Both ask for a locked 1:1 aspect and a 1000 by 700 limit.
                cameraIntent.putExtra("image_picker_option", 0);
                // setting aspect ratio
                cameraIntent.putExtra("lock_aspect_ratio", true);
                cameraIntent.putExtra("aspect_ratio_x", 1);
                cameraIntent.putExtra("aspect_ratio_Y", 1);
                // setting maximum bitmap width and height
                cameraIntent.putExtra("set_bitmap_max_width_height", true);
                cameraIntent.putExtra("max_width", 1000);
                cameraIntent.putExtra("max_height", 700);
                startActivityForResult(cameraIntent, camerrequest);
                dialog.dismiss();

            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(AddKYCActivity.this, ImagePickerActivity.class);
                // Unlike the camera intent, this one sends max_width and max_height without the
                // set_bitmap_max_width_height flag.
                cameraIntent.putExtra("image_picker_option", 1);
                cameraIntent.putExtra("lock_aspect_ratio", true);
                cameraIntent.putExtra("aspect_ratio_x", 1);
                cameraIntent.putExtra("aspect_ratio_Y", 1);
                // setting maximum bitmap width and height
                cameraIntent.putExtra("max_width", 1000);
                cameraIntent.putExtra("max_height", 700);
                startActivityForResult(cameraIntent, galaryrequest);
                dialog.dismiss();

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns before any slot is touched, so the previous bitmap, view and
        // path stay as they were.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Codes arrive in pairs per slot: 101/202 PAN front, 303/404 PAN back, 505/606 adhar front
        // and 707/808 adhar back. In each pair the first code is the camera choice and the second
        // the gallery choice. The image comes back as a Uri extra named "path".
        if (requestCode == 202) {
            if (data != null) {
                Uri uri = data.getParcelableExtra("path");
                imageone(uri);
            }
        } else if (requestCode == 101) {
            Uri uri = data.getParcelableExtra("path");
            imageone(uri);
        } else if (requestCode == 404) {
            if (data != null) {
                Uri uri = data.getParcelableExtra("path");
                imagetwo(uri);
            }
        } else if (requestCode == 303) {
            Uri uri = data.getParcelableExtra("path");
            imagetwo(uri);

        } else if (requestCode == 606) {
            if (data != null) {
                final Uri uri = data.getParcelableExtra("path");
                imagethree(uri);

            }
        } else if (requestCode == 505) {
            Uri uri = data.getParcelableExtra("path");
            imagethree(uri);

        } else if (requestCode == 707) {
            if (data != null) {
                final Uri uri = data.getParcelableExtra("path");
                imagefour(uri);
            }
        } else if (requestCode == 808) {
            Uri uri = data.getParcelableExtra("path");
            imagefour(uri);
        }
    }

    /**
     * Decodes the picked Uri into bitmap1, keeps the path of a saved JPEG copy in path1 and shows
     * the image in the PAN front view. If decoding throws IOException, the error is only printed
     * and bitmap1 keeps its earlier value.
     */
    public void imageone(Uri uri) {

        try {
            bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // path1 comes from this first save; the second saveImage call below writes another copy
        // whose path is not kept.
        path1 = saveImage(bitmap1);

        image_pan_card_front.setImageBitmap(bitmap1);
        saveImage(bitmap1);
    }

    /**
     * Same steps as imageone for the PAN back slot, filling bitmap2, path2 and
     * image_pan_card_last.
     */
    public void imagetwo(Uri uri) {

        try {
            bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        path2 = saveImage(bitmap2);

        image_pan_card_last.setImageBitmap(bitmap2);
        saveImage(bitmap2);
    }

    /**
     * Same steps for the adhar front slot. After setting the bitmap directly, it also hands
     * bitmap3 to Glide with the no_image placeholder for the same view.
     */
    public void imagethree(Uri uri) {

        try {
            bitmap3 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        path3 = saveImage(bitmap3);
        gvadhar1.setImageBitmap(bitmap3);
        saveImage(bitmap3);
        Glide.with(this)
                .load(bitmap3)
                .placeholder(R.drawable.no_image)
                .into(gvadhar1);

    }

    /**
     * Same steps for the adhar back slot, filling bitmap4 and path4 and loading gvadhar2 through
     * Glide as imagethree does.
     */
    public void imagefour(Uri uri) {

        try {
            bitmap4 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        path4 = saveImage(bitmap4);
        gvadhar2.setImageBitmap(bitmap4);
        saveImage(bitmap4);
        Glide.with(this)
                .load(bitmap4)
                .placeholder(R.drawable.no_image)
                .into(gvadhar2);

    }


    //writes the bitmap as a JPEG into the app's pictures folder and returns its absolute path, or "" on failure
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap is compressed at quality 100 into memory first, so the file later receives
        // the finished bytes in a single write.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // This creates the public Downloads folder if it is missing. The JPEG itself goes into the
        // app's own Pictures folder from getExternalFilesDir.
        File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS);
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }
        try {
            File retrunFile = null;
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The timestamp is only the file-name prefix. createTempFile adds a generated part and
            // the .jpg suffix, so two saves in the same second, such as the paired calls in
            // imageone, still get separate files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            try {
                retrunFile = File.createTempFile(timeStamp, ".jpg", storageDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If createTempFile failed, retrunFile is still null and opening the stream throws;
            // the outer catch turns that into the empty-string return.
            FileOutputStream fo = new FileOutputStream(retrunFile);
            fo.write(bytes.toByteArray());
            // The media scanner is told the new file's path and JPEG type so media listings can
            // include it; the null callback means nothing waits for the scan.
            MediaScannerConnection.scanFile(this,
                    new String[]{retrunFile.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "File Saved::--->" + retrunFile.getAbsolutePath());
            return retrunFile.getAbsolutePath();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return "";
    }

    //request permission code
    private void requestMultiplePermissions() {
        // Asks only for CAMERA. Both result branches below are empty, so granting or denying does
        // not change what the screen allows; a Dexter error shows a short toast.
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.CAMERA
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {

                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing without showing a rationale lets the permission request go on
                        // to the system prompt.
                        token.continuePermissionRequest();

                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(AddKYCActivity.this, "Some Error! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Builds a multipart form from the first entry of each path list plus login id, PAN number and
     * address, then posts it with the stored user token. It must run after the submit handler
     * fills pathlist1 to pathlist4, because get(0) on an empty list throws.
     */
    private void upload_document() {
        ProgressBuilder progressDialog = new ProgressBuilder(AddKYCActivity.this);
        progressDialog.show();

        // FORM type sends the body as multipart/form-data, with each field and file as its own
        // part.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Each image becomes a part named after its server field (pan_front_id, pan_back_id,
        // adhar_front_id, adhar_back_id), and only when its file exists. A slot without a file
        // simply sends no part.
        File file1 = new File(pathlist1.get(0));
        if (file1.exists()) {
            MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/jpeg");
            builder.addFormDataPart("pan_front_id", file1.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file1));
        }
        File file2 = new File(pathlist2.get(0));
        if (file2.exists()) {
            MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/jpeg");
            builder.addFormDataPart("pan_back_id", file2.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file2));
        }
        File file3 = new File(pathlist3.get(0));
        if (file3.exists()) {
            MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/jpeg");
            builder.addFormDataPart("adhar_front_id", file3.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file3));
        }
        File file4 = new File(pathlist4.get(0));
        if (file4.exists()) {
            MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/jpeg");
            builder.addFormDataPart("adhar_back_id", file4.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file4));
        }
        // USER_ID and USER_TOKEN both come from PrefManager. The token is sent in the
        // X-Authorization header after a Bearer prefix, and the same header is built in
        // document_list.
        builder.addFormDataPart("login_id", PrefManager.getString(AddKYCActivity.this, "USER_ID"));
        builder.addFormDataPart("pan_number", etpannumber.getText().toString().trim());
        builder.addFormDataPart("address", etAddress.getText().toString().trim());

        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "upload-document")
                .method("POST", requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AddKYCActivity.this, "USER_TOKEN"))
                .build();

        // A new client with default settings is built for each upload.
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        client.newCall(request);

        // enqueue runs the call on OkHttp's own thread, so every toast, result and finish in these
        // callbacks is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog closes and the exception message is shown, while
                // the activity stays open so submit can be tapped again.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(AddKYCActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The dialog is dismissed before parsing, so it closes on every response, even
                    // one whose body is not valid JSON.
                    progressDialog.dismiss();
                    final String result = response.body().string().trim();
                    System.out.println("result===1234" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if status, code or message is missing. That lands in the
                    // catch below, which closes the dialog without showing anything.
                    String status = jsonObject.getString("status");
                    String code = jsonObject.getString("code");
                    final String message = jsonObject.getString("message");
                    // A status of "true" ends the screen with result 200 and message "update".
                    // Code "422" or "403" goes to ProjectUtils.Authorization with the server
                    // message, for example a reply with status "false" and code "403". Any other
                    // reply only shows the message as a toast.
                    if (status.trim().equalsIgnoreCase("true")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddKYCActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("message", "update");
                                setResult(200, returnIntent);
                                finish();
                            }
                        });

                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(AddKYCActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddKYCActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (final Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the login id to document-list to load what the user has already sent. Every parsed
     * reply, and any exception while parsing, hides the four loading spinners; a network failure
     * only closes the dialog and prints the message.
     */
    private void document_list() {
        ProgressBuilder progressDialog = new ProgressBuilder(AddKYCActivity.this);
        progressDialog.show();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");

        MultipartBody mulBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(AddKYCActivity.this, "USER_ID"))
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "document-list")
                .method("POST", mulBuilder)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(AddKYCActivity.this, "USER_TOKEN"))
                .build();

        // As in upload_document, the callbacks run on OkHttp's thread, so view changes go through
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns an empty string for a missing key instead of throwing, so
                    // a reply without status skips the success branch and goes on to the code
                    // test.
                    final String status = jsonObject.optString("status");
                    final String code = jsonObject.optString("code");
                    final String message = jsonObject.optString("message");

                    if (status.equalsIgnoreCase("true")) {
                        // data is read as text and parsed again. optString turns a JSON null into
                        // the text "null", which is why documents is compared with "null" before
                        // it is parsed.
                        String dataObj = jsonObject.optString("data");
                        JSONObject obj = new JSONObject(dataObj);
                        String docsObj = obj.optString("documents");
                        final String address = obj.optString("address");
                        if (!docsObj.equalsIgnoreCase("null")) {

                            JSONObject docs_Obj = new JSONObject(docsObj);
                            final String pancardno = docs_Obj.optString("pan_number");
                            // adhar_front_id goes to gvadhar1 and path3, adhar_back_id to gvadhar2
                            // and path4, pan_front_id to the PAN front and path1, and pan_back_id
                            // to the PAN back and path2.
                            final String adhar_front_id = docs_Obj.optString("adhar_front_id");
                            final String adhar_back_id = docs_Obj.optString("adhar_back_id");
                            final String pan_front_id = docs_Obj.optString("pan_front_id");
                            final String pan_back_id = docs_Obj.optString("pan_back_id");

                            AddKYCActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // A field set to JSON null arrives here as the text "null", so
                                    // that text and an empty string both clear the field instead
                                    // of showing it.
                                    if (!pancardno.isEmpty() && !pancardno.equalsIgnoreCase("null") && !pancardno.equalsIgnoreCase("NULL")) {
                                        etpannumber.setText(pancardno);
                                    } else {
                                        etpannumber.setText("");
                                    }
                                    if (!address.isEmpty() && !address.equalsIgnoreCase("null") && !address.equalsIgnoreCase("NULL")) {
                                        etAddress.setText(address);
                                    } else {
                                        etAddress.setText("");
                                    }
                                    try {
                                        pb_loading1.setVisibility(View.GONE);
                                        pb_loading2.setVisibility(View.GONE);
                                        pb_loading3.setVisibility(View.GONE);
                                        pb_loading4.setVisibility(View.GONE);
                                        // Glide loads the four stored image URLs into their views,
                                        // showing the no_image placeholder while each load runs.
                                        Glide.with(AddKYCActivity.this)
                                                .load(pan_front_id)
                                                .placeholder(R.drawable.no_image)
                                                .into(image_pan_card_front);
                                        Glide.with(AddKYCActivity.this)
                                                .load(pan_back_id)
                                                .placeholder(R.drawable.no_image)
                                                .into(image_pan_card_last);
                                        Glide.with(AddKYCActivity.this)
                                                .load(adhar_front_id)
                                                .placeholder(R.drawable.no_image)
                                                .into(gvadhar1);
                                        Glide.with(AddKYCActivity.this)
                                                .load(adhar_back_id)
                                                .placeholder(R.drawable.no_image)
                                                .into(gvadhar2);

                                    } catch (Exception e) {
                                        pb_loading1.setVisibility(View.GONE);
                                        pb_loading2.setVisibility(View.GONE);
                                        pb_loading3.setVisibility(View.GONE);
                                        pb_loading4.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }
                                    // These downloads run alongside the Glide loads and only save
                                    // local copies into path1 to path4. A user with stored
                                    // documents can therefore submit without picking images again,
                                    // provided each download finishes before upload.
                                    new UrlForImage_one(image_pan_card_front).execute(pan_front_id);
                                    new UrlForImage_two(image_pan_card_last).execute(pan_back_id);
                                    new UrlForImage_three(gvadhar1).execute(adhar_front_id);
                                    new UrlForImage_four(gvadhar2).execute(adhar_back_id);
                                }
                            });
                        }
                        else{
                            // documents is the text "null", meaning no stored record, so only the
                            // spinners are hidden and the form stays empty.
                            AddKYCActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    pb_loading1.setVisibility(View.GONE);
                                    pb_loading2.setVisibility(View.GONE);
                                    pb_loading3.setVisibility(View.GONE);
                                    pb_loading4.setVisibility(View.GONE);

                                }
                            });
                        }

                    }
                    else if(code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")){
                       // Code 422 or 403 hides the spinners and passes the message to
                       // ProjectUtils.Authorization, the same handling as in upload_document.
                       AddKYCActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                pb_loading1.setVisibility(View.GONE);
                                pb_loading2.setVisibility(View.GONE);
                                pb_loading3.setVisibility(View.GONE);
                                pb_loading4.setVisibility(View.GONE);
                                new ProjectUtils().Authorization(AddKYCActivity.this, message);
                            }
                        });
                    }
                    else{
                        AddKYCActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                pb_loading1.setVisibility(View.GONE);
                                pb_loading2.setVisibility(View.GONE);
                                pb_loading3.setVisibility(View.GONE);
                                pb_loading4.setVisibility(View.GONE);
                                Toast.makeText(AddKYCActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (Exception e) {
                    // A parse failure, such as a body that is not JSON or a data field that is not
                    // an object, hides the spinners and closes the dialog without a message.
                    AddKYCActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            pb_loading1.setVisibility(View.GONE);
                            pb_loading2.setVisibility(View.GONE);
                            pb_loading3.setVisibility(View.GONE);
                            pb_loading4.setVisibility(View.GONE);
                        }
                    });
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });

    }

    // downloads the stored document image and keeps a local copy of it as the first upload path
    public class UrlForImage_one extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;

        public UrlForImage_one(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only the first argument is used as the URL; an empty or malformed one makes new URL
            // throw, and the catch returns null.
            String url = strings[0];
            try {
                URL urlConnection = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                // Any status other than 200 returns null before reading, leaving bitmap1 and path1
                // as they were.
                int httpStatus = connection.getResponseCode();
                if (httpStatus != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream inputStream = connection.getInputStream();
                if (inputStream != null) {
                    // This runs on the AsyncTask worker thread, so it writes bitmap1 and path1 off
                    // the main thread. A picker result for the same slot can replace them,
                    // depending on which one finishes last.
                    bitmap1 = BitmapFactory.decodeStream(inputStream);
                    path1 = saveImage(bitmap1);
                    return bitmap1;
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (isCancelled()) {
            }
        }
    }

    /**
     * Same steps as UrlForImage_one for the PAN back slot, writing bitmap2 and path2.
     */
    public class UrlForImage_two extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;

        public UrlForImage_two(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            try {
                URL urlConnection = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                int httpStatus = connection.getResponseCode();
                if (httpStatus != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream inputStream = connection.getInputStream();
                if (inputStream != null) {
                    bitmap2 = BitmapFactory.decodeStream(inputStream);
                    path2 = saveImage(bitmap2);
                    return bitmap2;
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (isCancelled()) {
            }
        }
    }

    /**
     * Same steps as UrlForImage_one for the adhar front slot, writing bitmap3 and path3.
     */
    public class UrlForImage_three extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;

        public UrlForImage_three(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            try {
                URL urlConnection = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                int httpStatus = connection.getResponseCode();
                if (httpStatus != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream inputStream = connection.getInputStream();
                if (inputStream != null) {
                    bitmap3 = BitmapFactory.decodeStream(inputStream);
                    path3 = saveImage(bitmap3);
                    return bitmap3;
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (isCancelled()) {
            }
        }
    }

    /**
     * Same steps as UrlForImage_one for the adhar back slot, writing bitmap4 and path4.
     */
    public class UrlForImage_four extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;

        public UrlForImage_four(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            try {
                URL urlConnection = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                int httpStatus = connection.getResponseCode();
                if (httpStatus != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream inputStream = connection.getInputStream();
                if (inputStream != null) {
                    bitmap4 = BitmapFactory.decodeStream(inputStream);
                    path4 = saveImage(bitmap4);
                    return bitmap4;
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (isCancelled()) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, which would finish with no result set, so the caller
        // always receives code 200 with message "back" as from the back arrow.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("message", "back");
        setResult(200, returnIntent);
        finish();
    }
}
