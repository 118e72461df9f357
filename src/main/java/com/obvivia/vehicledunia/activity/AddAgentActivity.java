/*
 * Collects an RTO or insurance agent's details and up to three images, and posts them as one
 * multipart form. onCreate reads the extras and sets the starting agent type from the heading. In
 * edit mode it then loads the saved agent into the form. The type menu and the three image slots
 * update the shared fields agent_type and picked. save checks the fields and calls add_agent. Both
 * network calls go through request, which runs its success callback on OkHttp's background thread,
 * so each callback posts its view work with runOnUiThread.
 */
package com.obvivia.vehicledunia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.ImagePickerActivity;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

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
 * RTO / insurance agent sign-up and update form. Extras: "id" ("add" or the user's own agent id),
 * "selected_type" (heading, also picks the starting type), "page" ("add" / "edit"). In edit mode
 * the form is filled from agent/detail. Saves with agent/add, then opens the agents tab.
 */
public class AddAgentActivity extends AppCompatActivity {

    ImageView ivback, ivrtoseilfiphoto, gvkyc1, gvkyc2;
    TextView tvheading, type;
    EditText etname, etphone, etemail, actv_state, actv_city, actv_district_name;
    Button btsave;
    /**
     * agent_type always holds one of "rto", "insurance" or "both", because only setType writes it.
     * It is sent as the form's type field.
     */
    String id = "", selected_type = "", page = "", agent_type = "rto";
    /** Picked image, KYC front and KYC back; null = not picked (not sent). */
    Uri[] picked = new Uri[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_agent);
        id = "" + getIntent().getStringExtra("id");
        selected_type = "" + getIntent().getStringExtra("selected_type");
        page = "" + getIntent().getStringExtra("page");

        ivback = findViewById(R.id.ivback);
        tvheading = findViewById(R.id.tvheading);
        type = findViewById(R.id.type);
        etname = findViewById(R.id.etname);
        etphone = findViewById(R.id.etphone);
        etemail = findViewById(R.id.etemail);
        actv_state = findViewById(R.id.actv_state);
        actv_city = findViewById(R.id.actv_city);
        actv_district_name = findViewById(R.id.actv_district_name);
        ivrtoseilfiphoto = findViewById(R.id.ivrtoseilfiphoto);
        gvkyc1 = findViewById(R.id.gvkyc1);
        gvkyc2 = findViewById(R.id.gvkyc2);
        btsave = findViewById(R.id.btsave);

        tvheading.setText(selected_type);
        // The heading picks the starting type. For example, "Insurance Agent" starts with
        // "insurance" after lowercasing, so it gives "insurance". Any other heading gives "rto".
        setType(selected_type.toLowerCase().startsWith("insurance") ? "insurance" : "rto");
        // The picker's cache is cleared before any image is picked on this screen.
        ImagePickerActivity.clearCache(this);

        ivback.setOnClickListener(v -> finish());
        type.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(AddAgentActivity.this, type);
            popupMenu.getMenuInflater().inflate(R.menu.add_agent_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
                if (item.getItemId() == R.id.menu_rto_agent) {
                    setType("rto");
                } else if (item.getItemId() == R.id.menu_insurance_agent) {
                    setType("insurance");
                } else if (item.getItemId() == R.id.menu_both) {
                    setType("both");
                }
                return true;
            });
            popupMenu.show();
        });
        ivrtoseilfiphoto.setOnClickListener(v -> pickphoto(0));
        gvkyc1.setOnClickListener(v -> pickphoto(1));
        gvkyc2.setOnClickListener(v -> pickphoto(2));
        btsave.setOnClickListener(v -> save());

        // Only "edit" loads the saved agent. Any other page leaves the form empty.
        if (page.equalsIgnoreCase("edit")) {
            if (InternetConnection.checkConnection(this)) {
                agent_detail();
            } else {
                new ProjectUtils().no_internet(this);
            }
        }
    }

    /**
     * Keeps agent_type and the visible label in step. For example, "both" shows "Both".
     */
    private void setType(String value) {
        agent_type = value;
        type.setText(value.equals("both") ? "Both" : value.equals("insurance") ? "Insurance Agent" : "RTO Agent");
    }

    /** Camera or gallery for slot 0 (photo), 1 (KYC front) or 2 (KYC back); the slot is the request code. */
    private void pickphoto(int slot) {
        View view = getLayoutInflater().inflate(R.layout.camera_popup, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.camera).setOnClickListener(v -> {
            startPicker(slot, 0);
            dialog.dismiss();
        });
        view.findViewById(R.id.gallery).setOnClickListener(v -> {
            startPicker(slot, 1);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * option 0 opens the camera and 1 the gallery, matching the two sheet buttons. The result is
     * cropped to a 1:1 ratio and capped at 1000 by 700.
     */
    private void startPicker(int slot, int option) {
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", option);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 700);
        startActivityForResult(intent, slot);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and request codes outside 0 to 2 are ignored. The bounds
        // check keeps the index valid for both picked and views.
        if (resultCode != RESULT_OK || data == null || requestCode < 0 || requestCode > 2) {
            return;
        }
        // The picker returns the image Uri in the "path" extra. Picking the same slot again
        // replaces the earlier image.
        picked[requestCode] = data.getParcelableExtra("path");
        ImageView[] views = {ivrtoseilfiphoto, gvkyc1, gvkyc2};
        // The views array follows the same slot order as picked, so one index updates the matching
        // preview.
        Glide.with(this).load(picked[requestCode]).placeholder(R.drawable.no_image).into(views[requestCode]);
    }

    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * The checks run in the order the fields appear, and only the first one that fails is shown as
     * a toast. The phone check counts characters after trimming, so any 10-character entry passes
     * it. The request is sent only when every check passes and a connection exists.
     */
    private void save() {
        if (text(etname).isEmpty()) {
            Toast.makeText(this, "Please enter name", Toast.LENGTH_SHORT).show();
        } else if (text(etphone).length() != 10) {
            Toast.makeText(this, "Please enter 10 digit mobile number", Toast.LENGTH_SHORT).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(text(etemail)).matches()) {
            Toast.makeText(this, "Please enter valid email", Toast.LENGTH_SHORT).show();
        } else if (text(actv_state).isEmpty()) {
            Toast.makeText(this, "Please enter state", Toast.LENGTH_SHORT).show();
        } else if (text(actv_city).isEmpty()) {
            Toast.makeText(this, "Please enter city", Toast.LENGTH_SHORT).show();
        } else if (text(actv_district_name).isEmpty()) {
            Toast.makeText(this, "Please enter RTO area", Toast.LENGTH_SHORT).show();
        } else if (!InternetConnection.checkConnection(this)) {
            new ProjectUtils().no_internet(this);
        } else {
            add_agent();
        }
    }

    /** Adds the picked image under key as a JPEG file part. */
    private void addImage(MultipartBody.Builder builder, String key, Uri uri) {
        if (uri == null) {
            return;
        }
        // Reads the whole image into memory in 8 KB chunks before adding it as a part. If the Uri
        // cannot be opened or read, the exception is caught, the part is left out, and the form is
        // still sent without it.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The part's file name is built from the key. For example, "kyc_front_id" becomes
            // "kyc_front_id.jpg".
            builder.addFormDataPart(key, key + ".jpg", RequestBody.create(out.toByteArray(), MediaType.parse("image/jpeg")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void add_agent() {
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        // id is the "add" marker or the agent id from the extras. The server gets it together with
        // the logged-in user's id.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", id)
                .addFormDataPart("login_id", PrefManager.getString(this, "USER_ID"))
                .addFormDataPart("type", agent_type)
                .addFormDataPart("name", text(etname))
                .addFormDataPart("phone", text(etphone))
                .addFormDataPart("email", text(etemail))
                .addFormDataPart("state", text(actv_state))
                .addFormDataPart("city", text(actv_city))
                .addFormDataPart("rto_area", text(actv_district_name));
        // Images are added after the text fields, and only for slots that hold a picked Uri.
        addImage(builder, "image", picked[0]);
        addImage(builder, "kyc_front_id", picked[1]);
        addImage(builder, "kyc_back_id", picked[2]);
        // On an accepted save, the message is shown, then the navigation screen opens on its agent
        // page and this form closes.
        request("agent/add", builder.build(), progressDialog, json -> runOnUiThread(() -> {
            Toast.makeText(this, "" + json.optString("message"), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, NavigationActivity.class);
            intent.putExtra("page", "agent");
            startActivity(intent);
            finish();
        }));
    }

    private void agent_detail() {
        ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("agent_id", id)
                .build();
        // data and agentdetails are read as strings and parsed again. A missing one throws inside
        // the callback, and request's catch handles it, so the form stays empty.
        request("agent/detail", body, progressDialog, json -> {
            JSONObject agent = new JSONObject(new JSONObject(json.optString("data")).optString("agentdetails"));
            runOnUiThread(() -> {
                etname.setText(agent.optString("name"));
                etphone.setText(agent.optString("phone"));
                etemail.setText(agent.optString("email"));
                actv_state.setText(agent.optString("state"));
                actv_city.setText(agent.optString("city"));
                actv_district_name.setText(agent.optString("rto_area"));
                String agentType = agent.optString("type");
                // A type not in the three known values is ignored, and the type chosen from the
                // heading stays.
                if (agentType.equalsIgnoreCase("rto") || agentType.equalsIgnoreCase("insurance") || agentType.equalsIgnoreCase("both")) {
                    setType(agentType.toLowerCase());
                }
                // Saved images are loaded from the server's values only for display. picked stays
                // null, so they are not sent again unless the user picks new ones.
                Glide.with(this).load(agent.optString("image")).placeholder(R.drawable.no_image).into(ivrtoseilfiphoto);
                Glide.with(this).load(agent.optString("kyc_front_id")).placeholder(R.drawable.no_image).into(gvkyc1);
                Glide.with(this).load(agent.optString("kyc_back_id")).placeholder(R.drawable.no_image).into(gvkyc2);
            });
        });
    }

    /**
     * Can throw, so JSON errors in a success handler reach the catch in request.
     */
    interface OnSuccess {
        void run(JSONObject json) throws Exception;
    }

    /** Posts body to path with the user's token; a "true" status goes to onSuccess, 403/422 to Authorization, else a toast. */
    private void request(String path, MultipartBody body, ProgressBuilder progressDialog, OnSuccess onSuccess) {
        // Both calls allow 60 seconds each to connect, read and write.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + path)
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(this, "USER_TOKEN"))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    System.out.println("buildingList_result=" + e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    String res = response.body().string().trim();
                    System.out.println("buildingList_result=" + res);
                    JSONObject jsonObject = new JSONObject(res);
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                        // Runs on OkHttp's background thread. Any view change inside onSuccess
                        // must be posted to the UI thread.
                        onSuccess.run(jsonObject);
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(() -> new ProjectUtils().Authorization(AddAgentActivity.this, message));
                    } else {
                        runOnUiThread(() -> Toast.makeText(AddAgentActivity.this, "" + message, Toast.LENGTH_SHORT).show());
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
}
