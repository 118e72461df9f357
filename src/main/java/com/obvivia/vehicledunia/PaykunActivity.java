/*
 * Shows the plan and amount for one payment, takes the payment through the payment gateway when
 * the pay button is tapped, and reports a paid result to the server. onCreate reads the extras
 * into the shared fields page, payment_type, agent_name and amount. The pay listener then uses
 * those fields, and so does update_payment_status, which builds the form from them. After the
 * server accepts the report, the price and perhaps the member status are saved to preferences, and
 * the user is sent to the navigation screen. Any other reply leaves this screen open with the
 * server's message.
 */
package com.obvivia.vehicledunia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import stubs.payment.PaymentGateway;

/**
 * Payment screen. Extras (all Strings): "page" (auction-item-description, emd, urgent,
 * add-vehicle-urgent), "payment_type" (auction, lifeTime, rto, insurance, or a vehicle type),
 * "agent_name" (EMD amount for page emd, listing id for the urgent pages). Shows the plan and
 * amount, pays through the payment gateway and reports a paid answer with update-payment-status.
 */
public class PaykunActivity extends AppCompatActivity {

    ImageView ivback;
    TextView tvplantype, tvamount, tv_status;
    Button btn_pay;
    /**
     * Filled once in onCreate and read later by the pay listener and by update_payment_status.
     * amount is set by the plan choice, not by an extra of its own.
     */
    String page = "", payment_type = "", agent_name = "", amount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paykun);
        // Extras are read through extra(), so an absent one becomes "" and every later
        // equalsIgnoreCase check works on a non-null string.
        page = extra("page");
        payment_type = extra("payment_type");
        agent_name = extra("agent_name");

        ivback = findViewById(R.id.ivback);
        tvplantype = findViewById(R.id.tvplantype);
        tvamount = findViewById(R.id.tvamount);
        tv_status = findViewById(R.id.tv_status);
        btn_pay = findViewById(R.id.btn_pay);

        String plan;
        // page is tested before payment_type, so the first matching branch wins. For example, page
        // "urgent" with payment_type "rto" shows "Urgent sell" at the amount4 price. page "emd"
        // with agent_name "5000" shows "EMD deposit" with amount "5000". A payment_type that is
        // empty or not listed falls through to the auction plan at amount1.
        if (page.equalsIgnoreCase("emd")) {
            plan = "EMD deposit";
            amount = agent_name;
        } else if (page.equalsIgnoreCase("urgent") || page.equalsIgnoreCase("add-vehicle-urgent")) {
            plan = "Urgent sell";
            amount = getString(R.string.amount4);
        } else if (payment_type.equalsIgnoreCase("lifeTime")) {
            plan = "Lifetime membership";
            amount = getString(R.string.amount2);
        } else if (payment_type.equalsIgnoreCase("rto")) {
            plan = "RTO agent membership";
            amount = getString(R.string.amount3);
        } else if (payment_type.equalsIgnoreCase("insurance")) {
            plan = "Insurance agent membership";
            amount = getString(R.string.amount3);
        } else {
            plan = "Auction membership";
            amount = getString(R.string.amount1);
        }
        tvplantype.setText(plan);
        // The amount shown here is the same string later sent as pay_amount and stored as
        // PAYMENT_PRICE.
        tvamount.setText("₹ " + amount);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gateway is called directly in the click handler with the plan type and the
                // displayed amount. Its result decides whether anything is sent to the server.
                PaymentGateway.Result result = PaymentGateway.pay(payment_type, amount);
                // An unpaid result only shows the gateway's message, in both the status text and a
                // toast. Nothing is sent to the server.
                if (!result.isPaid()) {
                    tv_status.setText(result.getMessage());
                    Toast.makeText(PaykunActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                } else if (InternetConnection.checkConnection(PaykunActivity.this)) {
                    // Only paid results reach the server, so the status reported from here is
                    // always "success", with the gateway's payment id.
                    update_payment_status("success", result.getPaymentId());
                } else {
                    // A paid result with no connection shows the no-internet notice, and no report
                    // is sent from this click.
                    new ProjectUtils().no_internet(PaykunActivity.this);
                }
            }
        });
    }

    /**
     * Wraps getStringExtra and turns a missing extra into "", never null.
     */
    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    /** Reports a paid answer to the server, then goes on as the page implies. */
    private void update_payment_status(String payment_status, String payment_id) {
        // The dialog is dismissed in every outcome: on failure, on any reply, and on a parse
        // error.
        final ProgressBuilder progressDialog = new ProgressBuilder(PaykunActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        boolean urgent = page.equalsIgnoreCase("urgent") || page.equalsIgnoreCase("add-vehicle-urgent");
        // The same payment id fills both id fields. vehicle_id is sent as "" unless the page is an
        // urgent one. For example, page "add-vehicle-urgent" with agent_name "42" sends type
        // "urgent" and vehicle_id "42".
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                // An EMD deposit is reported as type "emd", an urgent sell as "urgent" with its
                // listing id; every other page as its payment_type.
                .addFormDataPart("type", page.equalsIgnoreCase("emd") ? "emd" : urgent ? "urgent" : payment_type)
                .addFormDataPart("vehicle_id", urgent ? agent_name : "")
                .addFormDataPart("razorpay_order_id", payment_id)
                .addFormDataPart("razorpay_payment_id", payment_id)
                .addFormDataPart("payment_status", payment_status)
                .addFormDataPart("pay_amount", amount)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "update-payment-status")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(PaykunActivity.this, "USER_TOKEN"))
                .build();
        // enqueue runs the call off the UI thread, and OkHttp calls these callbacks on a
        // background thread. That is why every view change below is posted with runOnUiThread.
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
                    // The reply body can be read only once, so it is kept in a local string for
                    // both logging and parsing.
                    String myResponse = response.body().string().trim();
                    System.out.println("buildingList_result=" + myResponse);
                    JSONObject jsonObject = new JSONObject(myResponse);
                    String status = jsonObject.optString("status");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (status.equalsIgnoreCase("true")) {
                        // data is read as a string and parsed again. If data is missing, parsing
                        // "" throws, the catch below handles it, and the user is not moved on. A
                        // data object without expiry_date gives "".
                        String expiry_date = new JSONObject(jsonObject.optString("data")).optString("expiry_date");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The price is saved for every accepted payment, whatever the
                                // page.
                                PrefManager.setString(PaykunActivity.this, "PAYMENT_PRICE", amount);
                                // Only a membership plan (auction or lifetime) makes the user a paid member.
                                if (page.equalsIgnoreCase("auction-item-description")
                                        && (payment_type.equalsIgnoreCase("auction") || payment_type.equalsIgnoreCase("lifeTime"))) {
                                    PrefManager.setString(PaykunActivity.this, "USER_PAID_STATUS", "1");
                                    // The expiry date from the reply is saved as the payment date,
                                    // next to the paid flag.
                                    PrefManager.setString(PaykunActivity.this, "USER_PAYMENT_DATE", expiry_date);
                                }
                                tv_status.setText(message);
                                Toast.makeText(PaykunActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(PaykunActivity.this, NavigationActivity.class);
                                // Urgent pages open the navigation screen with page "urgent_sell".
                                // Every other page sends an empty page.
                                if (page.equalsIgnoreCase("urgent") || page.equalsIgnoreCase("add-vehicle-urgent")) {
                                    intent.putExtra("page", "urgent_sell");
                                } else {
                                    intent.putExtra("page", "");
                                }
                                startActivity(intent);
                                // Finishing removes the payment screen, so Back from the
                                // navigation screen does not return to it.
                                finish();
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(PaykunActivity.this, message);
                            }
                        });
                    } else {
                        // Any other refusal shows the message and keeps this screen open.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_status.setText(message);
                                Toast.makeText(PaykunActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
}
