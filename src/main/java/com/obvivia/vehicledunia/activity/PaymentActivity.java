/*
 * Shows the signed-in user's payment standing for lifetime membership, auction, RTO and insurance,
 * along with the last EMD amount, and lets the user start a payment for any unpaid item. onCreate
 * binds the views, wires the back arrow and an EMD amount dialog, then calls payments().
 * payments() posts the user id and token to the payments endpoint and, on the UI thread, colours
 * each status row as paid or unpaid and sets what a tap on it does. Every payment action starts
 * PaykunActivity with extras naming the page and payment type, and first sets the onResume flag so
 * that coming back to this screen triggers a fresh fetch.
 */
package com.obvivia.vehicledunia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvivia.vehicledunia.PaykunActivity;
import com.obvivia.vehicledunia.R;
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

public class PaymentActivity extends AppCompatActivity {

    ImageView ivback;
    /**
     * Clickable rows, one per payment kind; payments() replaces the auction, RTO and insurance
     * listeners on every successful reply to match the current paid state.
     */
    RelativeLayout rlrto,rlemd,rlinsurance,rlauction;
    /**
     * Status and expiry labels filled by payments(); for an unpaid item the date label is hidden.
     */
    TextView tvemdamount,tvinsuracestatus,tvinsuracedate,tvrtostatus,tvrtodate,tvauctionstatus,tvauctiondate;
    /**
     * Divider shown and hidden together with the auction row, depending on the lifetime status.
     */
    View vLine1;
    /**
     * Holds the EMD dialog so the submit listener, which is created before the dialog, can dismiss
     * it; it is assigned when the row is clicked, before submit can be pressed.
     */
    AlertDialog alertDialog;
    String pay_amount="";

    /**
     * Lifetime membership row and its labels, set the same way as the other status rows.
     */
    RelativeLayout rlLtAuction;
    TextView tvLtAuctionStatus, tvLtAuctionDate;

    /**
     * Set to true whenever a payment screen is launched and never cleared in this class, so after
     * the first payment attempt every later resume refetches. On first launch it is false, so
     * onResume does not repeat the fetch that onCreate already made.
     */
    boolean onResume=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        tvemdamount=(TextView)findViewById(R.id.tvemdamount);
        tvinsuracestatus=(TextView) findViewById(R.id.tvinsuracestatus);
        tvinsuracedate=(TextView) findViewById(R.id.tvinsuracedate);
        tvrtostatus=(TextView) findViewById(R.id.tvrtostatus);
        tvrtodate=(TextView) findViewById(R.id.tvrtodate);
        tvauctiondate=(TextView) findViewById(R.id.tvauctiondate);

        tvauctionstatus=(TextView) findViewById(R.id.tvauctionstatus);
        rlinsurance=(RelativeLayout)findViewById(R.id.rlinsurance);
        rlemd=(RelativeLayout)findViewById(R.id.rlemd);
        rlrto=(RelativeLayout)findViewById(R.id.rlrto);
        rlauction=(RelativeLayout)findViewById(R.id.rlauction);

        vLine1=findViewById(R.id.vline1);

        ivback=(ImageView)findViewById(R.id.ivback);

        pay_amount=PrefManager.getString(PaymentActivity.this,"PAYMENT_PRICE");

        rlLtAuction=(RelativeLayout)findViewById(R.id.rl_lt_auction);
        tvLtAuctionDate=(TextView) findViewById(R.id.tv_lt_auction_date);
        tvLtAuctionStatus=(TextView) findViewById(R.id.tv_lt_auction_status);

        // The fetch starts before any status row other than EMD has a click listener; those rows
        // only get their actions once the reply is handled.
        payments();

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each click inflates a fresh dialog holding an amount field and a submit button, stores
        // it in alertDialog and shows it.
        rlemd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(PaymentActivity.this);
                final View promptView = li.inflate(R.layout.emd_popup, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentActivity.this);
                alertDialogBuilder.setView(promptView);
                final EditText etamt = (EditText) promptView
                        .findViewById(R.id.etamt);
                Button bt=(Button)promptView
                        .findViewById(R.id.btsubmit);

                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Non-empty input is parsed and range-checked: "5" fails the check against
                        // 9, "10001" fails the check against 10000, while "10" and "10000" both
                        // pass.
                        if(!etamt.getText().toString().trim().isEmpty()){
                            int userInput=Integer.parseInt(etamt.getText().toString().trim());
                            // Validate user input in the callback
                            if (etamt.getText().toString().trim().isEmpty()) {
                                Toast.makeText(PaymentActivity.this, "Please enter amount", Toast.LENGTH_SHORT).show();
                            } else if (userInput <= 9) {
                                Toast.makeText(PaymentActivity.this, "Please enter amount more than ₹10", Toast.LENGTH_SHORT).show();
                            } else if (userInput > 10000) {
                                Toast.makeText(PaymentActivity.this, "Please enter amount less than ₹10,000", Toast.LENGTH_SHORT).show();
                            } else {

                                // The input is valid

                                onResume=true;
                                // The typed amount goes to PaykunActivity under the agent_name
                                // key, with page "emd" and payment type "auction". The dialog is
                                // dismissed only on this path, so a rejected amount leaves it open
                                // for correction.
                                Intent intent=new Intent(PaymentActivity.this, PaykunActivity.class);
                                intent.putExtra("page","emd");
                                intent.putExtra("payment_type","auction");
                                intent.putExtra("agent_name",etamt.getText().toString().trim());
                                startActivity(intent);

                                alertDialog.dismiss();
                            }

                        }else{

                            // Validate user input in the callback
                            if (etamt.getText().toString().trim().isEmpty()) {
                                // Empty input ends here and only shows this toast, keeping the
                                // dialog open.
                                Toast.makeText(PaymentActivity.this, "Please enter amount", Toast.LENGTH_SHORT).show();
                            } else {

                                // The input is valid

                                onResume=true;
                                Intent intent=new Intent(PaymentActivity.this, PaykunActivity.class);
                                intent.putExtra("page","emd");
                                intent.putExtra("payment_type","auction");
                                intent.putExtra("agent_name",etamt.getText().toString().trim());
                                startActivity(intent);

                                alertDialog.dismiss();

                            }
                        }
                    }
                });
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // The window exists only after show(), so its default background is swapped for a
                // transparent one at this point.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload payment status when returning from a payment screen
        if(onResume){
            // Refetch only after a payment screen was launched from here, so the labels reflect
            // any payment just made.
            payments();
        }
    }

    /**
     * Posts the user id as a multipart form field to the payments endpoint with the stored token,
     * then parses the reply and updates every status row. The call is asynchronous, so its
     * callbacks run off the UI thread and all view changes go through runOnUiThread. The progress
     * dialog shown here is dismissed on failure, on a reply, or on an exception.
     */
    private void payments() {
        ProgressBuilder progressDialog=new ProgressBuilder(PaymentActivity.this);
        progressDialog.show();
        // A new client is built for each call.
        OkHttpClient client=new OkHttpClient().newBuilder()
                .build();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id",PrefManager.getString(PaymentActivity.this,"USER_ID"))
                .build();

        // The URL is the api_local_url string resource followed by "payments". The token is sent
        // as a Bearer value in an X-Authorization header.
        Request request=new Request.Builder().url(getString(R.string.api_local_url)+"payments")
                .method("POST",body).addHeader("Accept","application/json")
                .addHeader("X-Authorization","Bearer "+PrefManager.getString(PaymentActivity.this,"USER_TOKEN"))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result="+e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {

                final String myResponse;
                try {
                    progressDialog.dismiss();
                    // The whole body is read as text and trimmed before parsing; text that is not
                    // JSON throws into the catch block.
                    myResponse = response.body().string().trim();
                    System.out.println("buildingList_result="+myResponse);

                    JSONObject jsonObject = new JSONObject(myResponse);
                    final String status=jsonObject.optString("status");
                    final String code=jsonObject.optString("code");
                    final String message=jsonObject.optString("message");

                    // Only a status of "true", in any case, counts as success; other replies are
                    // split further by their code field.
                    if (status.equalsIgnoreCase("true")){

                        // data and payments are read as strings and parsed again, since optString
                        // returns a nested object as its JSON text. A missing key gives an empty
                        // string, which makes the JSONObject constructor throw into the catch
                        // block.
                        String data=jsonObject.optString("data");

                        JSONObject dataObject=new JSONObject(data);
                        String payments=dataObject.optString("payments");

                        JSONObject paymentsObject=new JSONObject(payments);
                        // A missing field comes back as an empty string. Because only "0" counts
                        // as unpaid below, an empty status takes the paid branch.
                        String action_expiry_date=paymentsObject.optString("action_expiry_date");
                        String action_payment_status=paymentsObject.optString("action_payment_status");
                        String rto_expiry_date=paymentsObject.optString("rto_expiry_date");
                        String rto_paid_status=paymentsObject.optString("rto_paid_status");
                        String insurance_expiry_date=paymentsObject.optString("insurance_expiry_date");
                        String insurance_paid_status=paymentsObject.optString("insurance_paid_status");


                        String finalLtStatus;
                        // The lifetime fields may be absent: a missing status defaults to "0",
                        // which is treated as unpaid, and a missing date defaults to an empty
                        // string.
                        if (paymentsObject.has("lifetime_status")){
                            finalLtStatus=paymentsObject.optString("lifetime_status");
                        }else {
                            finalLtStatus="0";
                        }
                        String LtDate;
                        if (paymentsObject.has("lifetime_expiry_date")){
                            LtDate=paymentsObject.optString("lifetime_expiry_date");
                        }else {
                            LtDate="";
                        }

                        String emd=paymentsObject.optString("emd");

                        String finalLtDate = LtDate;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The auction status is saved to preferences under
                                // USER_PAID_STATUS before the views are updated.
                                PrefManager.setString(PaymentActivity.this,"USER_PAID_STATUS",action_payment_status);
                                tvemdamount.setText("Last EMD amount ₹"+emd);
                                // Lifetime membership
                                if (finalLtStatus.equalsIgnoreCase("0")){
                                    // Without lifetime membership the auction row and divider are
                                    // shown, and the lifetime row starts a lifeTime payment. With
                                    // it, the auction row is hidden and the lifetime row shows its
                                    // expiry date and only toasts on tap.
                                    rlauction.setVisibility(View.VISIBLE);
                                    vLine1.setVisibility(View.VISIBLE);
                                    tvLtAuctionStatus.setTextColor(Color.parseColor("#F44336"));
                                    tvLtAuctionStatus.setText("Unpaid User");
                                    tvLtAuctionDate.setVisibility(View.GONE);
                                    rlLtAuction.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onResume=true;
                                            Intent intent=new Intent(PaymentActivity.this, PaykunActivity.class);
                                            intent.putExtra("page","auction-item-description");
                                            intent.putExtra("payment_type","lifeTime");
                                            intent.putExtra("agent_name","");
                                            intent.putExtra("hasAuction","");
                                            intent.putExtra("lifeTime","");
                                            startActivity(intent);
                                        }
                                    });
                                }else {
                                    vLine1.setVisibility(View.GONE);
                                    rlauction.setVisibility(View.GONE);
                                    tvLtAuctionStatus.setTextColor(Color.parseColor("#4CAF50"));
                                    tvLtAuctionStatus.setText("Paid User");
                                    tvLtAuctionDate.setVisibility(View.VISIBLE);
                                    tvLtAuctionDate.setText("Membership till "+ finalLtDate);
                                    rlLtAuction.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Toast.makeText(PaymentActivity.this, "Paid User", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                // This is for Auction Payment
                                // Here action_payment_status is for Auction Payment
                                if (action_payment_status.equalsIgnoreCase("0")){
                                    // The auction, RTO and insurance rows follow the same pattern.
                                    // "0" means unpaid: the unpaid colour, a hidden date, and a
                                    // tap that launches PaykunActivity with that item's payment
                                    // type. Any other value gives the paid colour, "Membership
                                    // till" plus the expiry date, and a tap that only toasts "Paid
                                    // User".
                                    tvauctionstatus.setTextColor(Color.parseColor("#F44336"));
                                    tvauctionstatus.setText("Unpaid User");
                                    tvauctiondate.setVisibility(View.GONE);
                                    rlauction.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onResume=true;
                                            Intent intent=new Intent(PaymentActivity.this, PaykunActivity.class);
                                            // Lifetime, auction, RTO and insurance all use page
                                            // "auction-item-description". They differ in
                                            // payment_type and in the extras sent: hasAuction goes
                                            // with lifetime and auction only, and lifeTime only
                                            // with lifetime.
                                            intent.putExtra("page","auction-item-description");
                                            intent.putExtra("payment_type","auction");
                                            intent.putExtra("agent_name","");
                                            intent.putExtra("hasAuction","");
                                            startActivity(intent);
                                        }
                                    });

                                }else{
                                    tvauctionstatus.setTextColor(Color.parseColor("#4CAF50"));
                                    tvauctionstatus.setText("Paid User");
                                    tvauctiondate.setVisibility(View.VISIBLE);
                                    // The expiry text is the raw string from the reply, shown
                                    // without reformatting.
                                    tvauctiondate.setText("Membership till "+action_expiry_date);
                                    rlauction.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Toast.makeText(PaymentActivity.this, "Paid User", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                // RTO row, driven by rto_paid_status and rto_expiry_date.
                                if (rto_paid_status.equalsIgnoreCase("0")){
                                    tvrtostatus.setTextColor(Color.parseColor("#F44336"));
                                    tvrtostatus.setText("Unpaid User");
                                    tvrtodate.setVisibility(View.GONE);
                                    rlrto.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onResume=true;
                                            Intent intent=new Intent(PaymentActivity.this, PaykunActivity.class);
                                            intent.putExtra("page","auction-item-description");
                                            intent.putExtra("payment_type","rto");
                                            intent.putExtra("agent_name","");
                                            startActivity(intent);
                                        }
                                    });

                                }else{
                                    tvrtostatus.setTextColor(Color.parseColor("#4CAF50"));
                                    tvrtostatus.setText("Paid User");
                                    tvrtodate.setVisibility(View.VISIBLE);
                                    tvrtodate.setText("Membership till "+rto_expiry_date);
                                    rlrto.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Toast.makeText(PaymentActivity.this, "Paid User", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                // Insurance row, driven by insurance_paid_status and
                                // insurance_expiry_date.
                                if (insurance_paid_status.equalsIgnoreCase("0")){
                                    tvinsuracestatus.setTextColor(Color.parseColor("#F44336"));
                                    tvinsuracestatus.setText("Unpaid User");
                                    tvinsuracedate.setVisibility(View.GONE);
                                    rlinsurance.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onResume=true;
                                            Intent intent=new Intent(PaymentActivity.this, PaykunActivity.class);
                                            intent.putExtra("page","auction-item-description");
                                            intent.putExtra("payment_type","insurance");
                                            intent.putExtra("agent_name","");
                                            startActivity(intent);
                                        }
                                    });


                                }else{
                                    tvinsuracestatus.setTextColor(Color.parseColor("#4CAF50"));
                                    tvinsuracestatus.setText("Paid User");
                                    tvinsuracedate.setVisibility(View.VISIBLE);
                                    tvinsuracedate.setText("Membership till "+insurance_expiry_date);
                                    rlinsurance.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Toast.makeText(PaymentActivity.this, "Paid User", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });


                    }else if(code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")){

                        // Codes 422 and 403, compared as strings, hand the server message to
                        // ProjectUtils.Authorization on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                new ProjectUtils().Authorization(PaymentActivity.this, message);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Any other unsuccessful reply only toasts its message; an absent
                                // message field gives an empty string, so the toast is blank.
                                Toast.makeText(PaymentActivity.this, ""+message, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                } catch (Exception e){
                    // Any read or parse exception closes the progress dialog and prints the trace;
                    // the views keep their earlier state and no message is shown.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back just finishes this activity, the same as the toolbar arrow.
        finish();
    }
}
