/*
 * Lets the signed-in user change their display name and, optionally, their profile photo, and
 * sends both to the server. The current values come from the stored USER_NAME and USER_PROFILE. A
 * photo picked through ImagePickerActivity comes back in onActivityResult as a Uri kept in
 * imageUri. Saving reads that Uri into memory, builds a multipart form and posts it with the
 * stored token. On success, the server's returned name and image replace the stored ones and the
 * screen closes.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.ImagePickerActivity;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Edits the user's name and photo. The new USER_NAME and USER_PROFILE are stored; ShowProfileActivity
 * reads them again when this screen closes.
 */
public class EditProfileActivity extends AppCompatActivity {
    ImageView ivback;
    CircleImageView civProfile;
    TextView tvupload_photo;
    EditText etname;
    Button btsave;
    /**
     * Set only in onActivityResult; it stays null when no photo has been picked or the picker was
     * cancelled.
     */
    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);
        ivback = findViewById(R.id.ivback);
        civProfile = findViewById(R.id.civProfile);
        tvupload_photo = findViewById(R.id.tvupload_photo);
        etname = findViewById(R.id.etname);
        btsave = findViewById(R.id.btsave);

        // The form starts from the stored values, not from a server request.
        etname.setText(PrefManager.getString(this, "USER_NAME"));
        // The memory cache is skipped, so a photo replaced under the same URL is not served from
        // memory; the disk cache is still used.
        Glide.with(this)
                .load(PrefManager.getString(this, "USER_PROFILE")).placeholder(R.drawable.default_profile)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(civProfile);

        tvupload_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePickerActivity.clearCache(EditProfileActivity.this);
                Intent intent = new Intent(EditProfileActivity.this, ImagePickerActivity.class);
                intent.putExtra("image_picker_option", 1);
                // Square and bounded, as the photo is shown in a circle.
                intent.putExtra("lock_aspect_ratio", true);
                intent.putExtra("aspect_ratio_x", 1);
                intent.putExtra("aspect_ratio_Y", 1);
                intent.putExtra("set_bitmap_max_width_height", true);
                intent.putExtra("max_width", 1000);
                intent.putExtra("max_height", 1000);
                // Request code 100 is what onActivityResult checks to recognise this result.
                startActivityForResult(intent, 100);
            }
        });
        btsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name made only of spaces is rejected before the connection check.
                if (etname.getText().toString().trim().isEmpty()) {
                    Toast.makeText(EditProfileActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
                } else if (InternetConnection.checkConnection(EditProfileActivity.this)) {
                    update_profile();
                } else {
                    new ProjectUtils().no_internet(EditProfileActivity.this);
                }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with RESULT_OK and non-null data is accepted, so a cancelled pick keeps
        // the earlier imageUri and preview.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // The picker returns the chosen image's Uri in the extra "path".
            imageUri = data.getParcelableExtra("path");
            // This only changes the preview; nothing is uploaded until Save is pressed.
            Glide.with(this).load(imageUri).into(civProfile);
        }
    }

    private void update_profile() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"))
                .addFormDataPart("name", etname.getText().toString().trim());
        // The photo part is sent only when a new one was picked.
        if (imageUri != null) {
            // try-with-resources closes the stream. The file is copied in 8192-byte chunks until
            // read returns -1; for example, a 20000-byte file takes reads of 8192, 8192 and 3616
            // bytes.
            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The part is always named profile.jpg and typed image/jpeg, whatever the source
                // file was.
                builder.addFormDataPart("image", "profile.jpg", RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
            } catch (Exception e) {
                // If reading fails, the exception fires before the image part is added, so the
                // request still goes out with the name only.
                e.printStackTrace();
            }
        }
        // The dialog appears only after the file has been read, which happens on the main thread
        // from the click.
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "user/update-profile")
                .method("POST", builder.build())
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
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
                    String jsonData = response.body().string().trim();
                    System.out.println("buildingList_result=" + jsonData);
                    JSONObject json = new JSONObject(jsonData);
                    String status = json.optString("status");
                    String code = json.optString("code");
                    final String message = json.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        // data is read as a string and parsed again; if it is missing, a
                        // JSONException goes to the catch below.
                        final JSONObject data = new JSONObject(json.optString("data"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The stored values come from the server's reply, not the edit
                                // box, so they match what the server saved.
                                PrefManager.setString(EditProfileActivity.this, "USER_NAME", data.optString("name"));
                                PrefManager.setString(EditProfileActivity.this, "USER_PROFILE", data.optString("image"));
                                Toast.makeText(EditProfileActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                // The new values are stored before the screen finishes.
                                finish();
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(EditProfileActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(EditProfileActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, and the form stays as it was.
                    progressDialog.dismiss();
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
