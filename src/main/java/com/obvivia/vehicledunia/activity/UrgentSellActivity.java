/*
 * Collects listing details handed over in the launching intent, asks whether the vehicle is an
 * urgent sale, and posts the listing with its photos as a multipart form. Both answers end in
 * upload: "No" leads to the submit button with type "0", and "Yes" leads to a popup button with
 * type "1". The server reply decides what comes next. On success an urgent sale opens the payment
 * screen with the new vehicle id and any other sale shows the thank-you screen; codes 422 and 403
 * go to the shared authorization handler and other failures show a toast. When the screen is later
 * restarted, onRestart sends the user to the navigation screen and clears the task.
 */
package com.obvivia.vehicledunia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.PaykunActivity;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UrgentSellActivity extends AppCompatActivity {

    Button btsubmit;
    ImageView ivback;
    ArrayList<String> pathlist;
    /**
     * Listing values copied once from the launching intent in onCreate and sent by upload; an
     * extra that was never put stays null here.
     */
    String brand, model, year, type, fuel, km, owner, vehicle_type, price, location, state, name_transfer_doc, finance, description;
    CheckBox chyes, chno;
    TextView tvnote;
    ProgressBuilder progressDialog;
    /**
     * Kept as a field because the popup's button listeners are built before the dialog exists and
     * reach it only when clicked.
     */
    AlertDialog alertDialog;
    String pay_amount = "";
    String vehicel_insurance, vehicel_insurance_date, machine_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urgent_sell);

        pay_amount = PrefManager.getString(UrgentSellActivity.this, "PAYMENT_PRICE");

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
        // The photo paths. onCreate reads the list's size at once, so the launching screen must
        // put a "path" string list in the intent.
        pathlist = getIntent().getStringArrayListExtra("path");
        vehicel_insurance = getIntent().getStringExtra("insurance");
        vehicel_insurance_date = getIntent().getStringExtra("insurance_date");

        for (int i = 0; i < pathlist.size(); i++) {
            Log.d("pathlist", "pathlist " + pathlist.get(i));
        }

        tvnote = findViewById(R.id.tvnote);
        chno = findViewById(R.id.chno);
        ivback = findViewById(R.id.ivback);
        chyes = findViewById(R.id.chyes);
        btsubmit = findViewById(R.id.btsubmit);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A single progress dialog shared by every upload call: shown when the request is built
        // and dismissed from the callbacks.
        progressDialog = new ProgressBuilder(UrgentSellActivity.this);

        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "No" path posts with type "0", which leads to the thank-you screen on
                // success.
                if (InternetConnection.checkConnection(UrgentSellActivity.this)) {
                    upload(pathlist, "0");
                } else {
                    new ProjectUtils().no_internet(UrgentSellActivity.this);
                }
            }
        });
        chno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works as a radio pair with chyes: each click forces its own box on and the other
                // off, so tapping an already checked box never clears it.
                chno.setChecked(true);
                chyes.setChecked(false);
                tvnote.setVisibility(View.GONE);
                btsubmit.setVisibility(View.VISIBLE);
            }
        });
        chyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing "Yes" hides submit and shows the note. If the popup is then closed with
                // its cancel icon, submit stays hidden until "No" is tapped.
                tvnote.setVisibility(View.VISIBLE);
                btsubmit.setVisibility(View.GONE);
                chno.setChecked(false);
                chyes.setChecked(true);

                final View dialogView = LayoutInflater.from(UrgentSellActivity.this).inflate(R.layout.urgent_sell_popup, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UrgentSellActivity.this);
                alertDialogBuilder.setView(dialogView);
                // Not cancelable, so back or an outside tap cannot close it; only ivcancel or
                // btfind do.
                alertDialogBuilder.setCancelable(false);
                ImageView ivcancel = dialogView.findViewById(R.id.ivcancel);
                TextView tv = dialogView.findViewById(R.id.tv);
                Button btfind = dialogView.findViewById(R.id.btfind);

                btfind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissed before the connectivity check, so with no connection the popup
                        // is already gone and the user must tap "Yes" again to reopen it.
                        alertDialog.dismiss();
                        if (InternetConnection.checkConnection(UrgentSellActivity.this)) {
                            upload(pathlist, "1");
                        } else {
                            new ProjectUtils().no_internet(UrgentSellActivity.this);
                        }
                    }
                });

                ivcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                // Created after the listeners are set; they find it through the field at click
                // time.
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // The window background is cleared after show, so only the inflated layout's own
                // drawing is visible around the popup.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

    }

    /**
     * type only picks the screen shown after success ("1" opens payment, any other value the
     * thank-you page). It hides the type field, and the form sends urgent_sell as "0" in every
     * case.
     */
    public void upload(ArrayList<String> pathlist, final String type) {
        progressDialog.show();
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < pathlist.size(); i++) {
            File file = new File(pathlist.get(i));
            // Paths whose file is missing are skipped silently, so the form may carry fewer images
            // than pathlist, or none. Every image part is labelled image/jpeg.
            if (file.exists()) {
                MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");
                multipartBodyBuilder.addFormDataPart("images[]", file.getName(), RequestBody.create(MEDIA_TYPE, file));
            }
        }

        // login_id here and the bearer token below both come from PrefManager, so a user session
        // must be stored before upload runs.
        multipartBodyBuilder.addFormDataPart("login_id", PrefManager.getString(UrgentSellActivity.this, "USER_ID"));
        multipartBodyBuilder.addFormDataPart("vehical_type", vehicle_type);
        multipartBodyBuilder.addFormDataPart("brand", brand);
        multipartBodyBuilder.addFormDataPart("model", model);
        multipartBodyBuilder.addFormDataPart("year", year);
        // The server's type field gets machine_type; the type extra read in onCreate is not sent.
        multipartBodyBuilder.addFormDataPart("type", machine_type);
        multipartBodyBuilder.addFormDataPart("fuel", fuel);
        multipartBodyBuilder.addFormDataPart("km", km);
        multipartBodyBuilder.addFormDataPart("no_of_owner", owner);
        multipartBodyBuilder.addFormDataPart("location", location);
        multipartBodyBuilder.addFormDataPart("state", state);
        multipartBodyBuilder.addFormDataPart("name_of_transfer", name_transfer_doc);
        multipartBodyBuilder.addFormDataPart("description", description);
        multipartBodyBuilder.addFormDataPart("urgent_sell", "0");
        multipartBodyBuilder.addFormDataPart("finance", finance);
        multipartBodyBuilder.addFormDataPart("price", price);
        multipartBodyBuilder.addFormDataPart("insurance", vehicel_insurance);
        multipartBodyBuilder.addFormDataPart("insurance_date", vehicel_insurance_date);

        RequestBody body = multipartBodyBuilder.build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "add/vehical/bazar")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(UrgentSellActivity.this, "USER_TOKEN"))
                .build();
        // A fresh client with default timeouts is built for each upload. enqueue runs the call on
        // OkHttp's worker thread, so each UI change below is posted with runOnUiThread.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the progress is hidden; no message reaches the user
                // and nothing is retried.
                e.printStackTrace();
                System.out.println("responseresponseresponse=" + e.getMessage());
                UrgentSellActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // Progress is hidden before parsing, so every later branch, including a parse
                    // error, leaves the screen usable.
                    UrgentSellActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });

                    // The body is read and parsed on the worker thread; a body that is not a JSON
                    // object throws and ends in the catch.
                    final String responsestr = (response.body().string()).trim();
                    System.out.println("responseresponseresponse=" + responsestr);
                    JSONObject jsonObject = new JSONObject(responsestr);
                    String status = jsonObject.optString("status");
                    final String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    // status is compared as text, so a JSON true and the string "true" both pass,
                    // matched case-insensitively.
                    if (status.equalsIgnoreCase("true")) {

                        if (type.equalsIgnoreCase("1")) {
                            // Unlike the optString calls above, getString throws when data or
                            // vehicle_id is absent. That lands in the catch, which shows no
                            // message.
                            String object = jsonObject.getString("data");
                            JSONObject jsonObject1 = new JSONObject(object);
                            String vehicle_id = jsonObject1.getString("vehicle_id");
                            UrgentSellActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    Intent intent = new Intent(UrgentSellActivity.this, PaykunActivity.class);
                                    // The new vehicle's id travels in the agent_name extra and
                                    // vehicle_type in payment_type.
                                    intent.putExtra("page", "add-vehicle-urgent");
                                    intent.putExtra("payment_type", "" + vehicle_type);
                                    intent.putExtra("agent_name", "" + vehicle_id);
                                    startActivity(intent);

                                }
                            });
                        } else {

                            UrgentSellActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ProjectUtils().thanku(UrgentSellActivity.this, "add-vehicle");
                                }
                            });
                        }


                    } else {

                        // Codes 422 and 403 go to the shared authorization handler with the server
                        // message; any other failure is only shown as a toast.
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            UrgentSellActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    new ProjectUtils().Authorization(UrgentSellActivity.this, message);
                                }
                            });
                        } else {
                            UrgentSellActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(UrgentSellActivity.this, "" + message, Toast.LENGTH_SHORT).show();

                                }
                            });
                        }

                    }

                } catch (Exception e) {
                    // Any exception after the first post also hides the progress; the error is
                    // only printed.
                    UrgentSellActivity.this.runOnUiThread(new Runnable() {

                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Runs whenever this stopped screen comes back, for example on return from the payment screen.
     * It opens the navigation screen with the page extra vehicle_add_without_pay, and
     * finishAffinity closes this activity and the ones below it in the task.
     */
    protected void onRestart() {
        super.onRestart();
        Intent intent = new Intent(UrgentSellActivity.this, NavigationActivity.class);
        intent.putExtra("page", "vehicle_add_without_pay");
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Back just finishes, the same as the back icon.
     */
    public void onBackPressed() {
        finish();
    }
}
