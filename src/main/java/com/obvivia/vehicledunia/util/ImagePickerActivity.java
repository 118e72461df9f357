/*
 * Runs one pick per launch. onCreate starts the camera or the gallery. onActivityResult gets the
 * source Uri and passes it to process, which decodes, crops, scales and writes the JPEG; the
 * activity then finishes with the result. cameraUri is the only state kept across the round trip,
 * and it is saved with the instance state so a recreated activity still knows where the photo was
 * written. Files stay in the cache's "camera" folder, served through the app's FileProvider, until
 * clearCache deletes them.
 */
package com.obvivia.vehicledunia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.obvivia.vehicledunia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a photo (extra "image_picker_option" 0) or picks one from the gallery (1), crops it to
 * aspect_ratio_x : aspect_ratio_Y when "lock_aspect_ratio", scales it into max_width x max_height
 * when "set_bitmap_max_width_height", saves it as a JPEG in the cache and returns RESULT_OK with
 * its content Uri under the Parcelable extra "path". Anything else returns RESULT_CANCELED.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * The gallery is used for any option other than 0, including a missing extra, which reads as
     * -1.
     */
    static final int REQUEST_CAMERA = 0, REQUEST_GALLERY = 1;
    Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // A recreated activity already has a pick under way, so it only restores the camera target
        // and waits for the result instead of launching a second pick.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("camera_uri");
            return;
        }
        try {
            if (getIntent().getIntExtra("image_picker_option", -1) == 0) {
                // The timestamp in the name keeps each photo from overwriting the one before.
                cameraUri = cacheUri("camera_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                // The grants let the camera app write to this FileProvider Uri; without them the
                // capture could not save the file.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.msg_error_unable_select_profile_pic), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the camera the returned Intent is not used, because the photo is at the Uri passed
        // in EXTRA_OUTPUT.
        Uri source = requestCode == REQUEST_CAMERA ? cameraUri : (data == null ? null : data.getData());
        // Checked before the null source, so a pick the user cancels ends silently with no toast.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (source == null) {
            Toast.makeText(this, getString(R.string.toast_image_intent_null), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Uri result = process(source);
            Intent intent = new Intent();
            intent.putExtra("path", result);
            setResult(RESULT_OK, intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.msg_error_unable_select_profile_pic), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Decodes source, crops and scales it as asked, saves it as a JPEG and returns its Uri. */
    private Uri process(Uri source) throws Exception {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IllegalStateException("not an image: " + source);
        }
        Intent in = getIntent();
        if (in.getBooleanExtra("lock_aspect_ratio", false)) {
            // Integer math. For a 4000x3000 image with x=1 and y=1: cw = min(4000, 3000) = 3000
            // and ch = min(3000, 4000) = 3000. The centred crop then starts at (500, 0).
            int x = in.getIntExtra("aspect_ratio_x", 1), y = in.getIntExtra("aspect_ratio_Y", 1);
            if (x > 0 && y > 0) {
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                int cw = Math.min(w, h * x / y), ch = Math.min(h, w * y / x);
                // The copy is skipped when the image already has the ratio, and also when rounding
                // leaves a zero side.
                if (cw > 0 && ch > 0 && (cw != w || ch != h)) {
                    bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
                }
            }
        }
        if (in.getBooleanExtra("set_bitmap_max_width_height", false)) {
            int maxW = in.getIntExtra("max_width", 1000), maxH = in.getIntExtra("max_height", 1000);
            // min(1f, ...) keeps the image from being enlarged. A 3000x3000 image with a 1000
            // limit gets scale 0.333 and becomes 1000x1000. A zero or negative limit gives a scale
            // of 0 or less, and scaling is skipped.
            float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
            if (scale > 0f && scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        String name = "picked_" + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir(this), name))) {
            // Written at JPEG quality 90, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Builds the Uri for the file just written, through the same provider authority used for
        // the camera target.
        return cacheUri(name);
    }

    private Uri cacheUri(String name) {
        return FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(cacheDir(this), name));
    }

    private static File cacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "camera");
        // The result of mkdirs is not checked; a folder that already exists is the usual case.
        dir.mkdirs();
        return dir;
    }

    /** Deletes the images earlier picks left in the cache. */
    public static void clearCache(Context context) {
        // listFiles returns null when the folder cannot be read as a directory, so nothing is
        // deleted then.
        File[] files = cacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
