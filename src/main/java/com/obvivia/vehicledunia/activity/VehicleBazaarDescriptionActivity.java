/*
 * Shows one vehicle-bazaar listing and lets the user comment on it, make an offer and add or
 * remove it from the wishlist. Every action is a multipart POST sent asynchronously with OkHttp
 * and the user token. Each successful action calls vehical_bazar_detail again, so that one method
 * redraws the page from the server's latest data. That reload rebuilds the comment list, the
 * banner pager and its dots, and rebinds every click listener. The shared comment list and the
 * alertDialog field are reused across reloads and popups, so their clear and assignment order
 * matters.
 */
package com.obvivia.vehicledunia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.adapter.CommentAdapter;
import com.obvivia.vehicledunia.adapter.VehicleDescriptionBannerAdapter;
import com.obvivia.vehicledunia.beans.VehcileBazzerCommentBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that loads the listing named by the "id" extra and redraws itself from server data after
 * every change. The visible state is derived from the last detail response only, never patched
 * locally after an action.
 */
public class VehicleBazaarDescriptionActivity extends AppCompatActivity {

    /**
     * Status icon shows the urgent-sell badge, the sold badge, or nothing, depending on sold_mark
     * and urgent_sell from the detail response.
     */
    ImageView ivback, ivfav,ivstatus;
    /**
     * tvcount holds the banner position as "current/total"; tvcomment holds the server's total
     * comment count.
     */
    TextView tvcomment, tvinsurance_value, tvfinance_value, tvname_transfer_doc_value, tvdescription_value,tvprice,tvcount;
    TextView tv_address, tv_state, tv_owner_type, tv_machine_type, tvkm, tv_source_type,tvcar_name,tv_offer_price;
    ViewPager mViewPager;
    LinearLayout llindicator;
    EditText etcomment;
    RecyclerView rv_comment;
    ImageView ivsend;
    /**
     * Holds whichever popup is showing, either the offer dialog or the wishlist-removal
     * confirmation. The popups' buttons dismiss through this field rather than a local, so it must
     * be assigned before the dialog is shown.
     */
    AlertDialog alertDialog;
    RelativeLayout rlchat;
    /**
     * btmy_offer opens the offer popup and its label carries the user's last offer amount.
     */
    TextView tv_view_all_comment,btmy_offer;
    /**
     * Pull-to-refresh that triggers a full detail reload.
     */
    SwipeRefreshLayout swipeRefresh;

    /**
     * Values start from the launching Intent. type is recomputed before every detail request and
     * before opening all comments, so its extra value is only a starting value.
     */
    String login_id="",type="",id="";
    /**
     * Comments parsed from the latest detail response. The same list instance is cleared and
     * refilled on each reload and handed to the comment adapter.
     */
    List<VehcileBazzerCommentBean> beanList=new ArrayList<>();
    /**
     * Binds views, wires the back button, pull-to-refresh and the comment list, then starts the
     * first detail load when a connection is available. The chat area is shown only for logged-in
     * users.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_bazzer_description);

        // login_id identifies the listing's owner; vehical_bazar_detail compares it with the
        // stored USER_ID to decide whether the request is for the user's own listing.
        login_id=getIntent().getStringExtra("login_id");
        id=getIntent().getStringExtra("id");
        type=getIntent().getStringExtra("type");

        swipeRefresh=findViewById(R.id.swipeRefresh);
        tvcomment = findViewById(R.id.tvcomment);
        ivstatus = findViewById(R.id.ivstatus);
        tvinsurance_value = findViewById(R.id.tvinsurance_value);
        tv_offer_price = findViewById(R.id.tv_offer_price);
        tvcount = findViewById(R.id.tvcount);
        etcomment = findViewById(R.id.etcomment);
        ivsend = findViewById(R.id.ivsend);
        llindicator = findViewById(R.id.llindicator);
        mViewPager = findViewById(R.id.vp_container);
        tvfinance_value = findViewById(R.id.tvfinance_value);
        tvname_transfer_doc_value = findViewById(R.id.tvname_transfer_doc_value);
        tvdescription_value = findViewById(R.id.tvdescription_value);
        tv_address = findViewById(R.id.tv_address);
        tv_state = findViewById(R.id.tv_state);
        tv_owner_type = findViewById(R.id.tv_owner_type);
        tv_machine_type = findViewById(R.id.tv_machine_type);
        tvkm = findViewById(R.id.tvkm);
        tv_source_type = findViewById(R.id.tv_source_type);
        tvprice = findViewById(R.id.tvprice);
        tvcar_name = findViewById(R.id.tvcar_name);
        ivfav = findViewById(R.id.ivfav);
        rlchat = findViewById(R.id.rlchat);
        btmy_offer = findViewById(R.id.btmy_offer);
        tv_view_all_comment = findViewById(R.id.tv_view_all_comment);

        ivback = findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The comment list uses a vertical linear layout; its adapter is set only after each
        // detail response has been parsed.
        rv_comment = findViewById(R.id.rv_comment);
        {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rv_comment.setLayoutManager(linearLayoutManager);
            rv_comment.setItemAnimator(new DefaultItemAnimator());
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched off at once because each request shows its own
                // ProgressBuilder dialog while it runs.
                swipeRefresh.setRefreshing(false);
                // Without a connection nothing is requested and ProjectUtils shows its no-internet
                // message, so the page keeps its current content.
                if (InternetConnection.checkConnection(VehicleBazaarDescriptionActivity.this)) {
                    vehical_bazar_detail();
                } else {
                    new ProjectUtils().no_internet(VehicleBazaarDescriptionActivity.this);
                }
            }
        });

        // Initial load; every view below that depends on listing data stays unset until this
        // response arrives.
        if (InternetConnection.checkConnection(VehicleBazaarDescriptionActivity.this)) {
            vehical_bazar_detail();
        } else {
            new ProjectUtils().no_internet(this);
        }


        // A LOGIN_TYPE of "skip" means the user entered without logging in, so the comment input
        // area is hidden; any other value shows it.
        if (PrefManager.getString(this,"LOGIN_TYPE").equalsIgnoreCase("skip")) {
            rlchat.setVisibility(View.GONE);
        }else {
            rlchat.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Sends the user's offer amount for a listing. On success the detail is reloaded so the "My
     * Offer" label and offer popup show the new amount, and the server message is toasted. The
     * caller has already checked that the amount is above the last offer.
     */
    private void vehical_bazar_offer(final String vehical_id, final String amount) {

        final ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();

        // Each request builds its own client with 60-second connect, read and write timeouts, so a
        // dead server keeps the progress dialog up for up to a minute per phase.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The offering user comes from stored preferences, not from the login_id extra, which
        // belongs to the listing's owner.
        multipartBuilder.addFormDataPart("login_id", PrefManager.getString(this,"USER_ID"));
        multipartBuilder.addFormDataPart("vehical_id", vehical_id);
        multipartBuilder.addFormDataPart("amount", amount);

        MultipartBody requestBody = multipartBuilder.build();
        // The endpoint is appended to the base URL string resource, and the token is sent in an
        // X-Authorization header with a "Bearer " prefix.
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"vehical/bazar/offer")
                .method("POST", requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+ PrefManager.getString(this,"USER_TOKEN"))
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, which is why every view change
        // below is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only hides the progress dialog and logs the message; the user
                // sees no toast.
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
                    // The body can be read only once, so it is kept in responseBody for both
                    // logging and parsing.
                    String responseBody = response.body().string().trim();
                    System.out.println("buildingList_result=" +responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // optString returns an empty string for a missing key, so a reply without
                    // status, code or message falls through to the final branch and toasts an
                    // empty message.
                    String status=jsonObject.optString("status");
                    String code=jsonObject.optString("code");
                    String message=jsonObject.optString("message");

                    // Server replies use status "true" for success and report auth problems
                    // through code. A 422 or 403 code goes to ProjectUtils.Authorization with the
                    // server message, while any other failure is only toasted.
                    if (status.equalsIgnoreCase("true")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (InternetConnection.checkConnection(VehicleBazaarDescriptionActivity.this)) {
                                    vehical_bazar_detail();
                                } else {
                                    new ProjectUtils().no_internet(VehicleBazaarDescriptionActivity.this);
                                }
                                Toast.makeText(VehicleBazaarDescriptionActivity.this, ""+message, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }else if(code.equalsIgnoreCase("422")||code.equalsIgnoreCase("403")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(VehicleBazaarDescriptionActivity.this,message);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VehicleBazaarDescriptionActivity.this, ""+message, Toast.LENGTH_SHORT).show();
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

    /**
     * Adds the listing to the wishlist. It sends the id field taken from the Intent, and on
     * success reloads the detail so is_wish, the heart icon and its click action flip to the
     * removal path.
     */
    private void add_wishlist() {
        final ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("login_id", PrefManager.getString(this,"USER_ID"));
        // This uses the id extra, whereas the offer, removal and comment-view paths use the id
        // read back from the detail response.
        multipartBuilder.addFormDataPart("vehical_id", id);


        MultipartBody requestBody = multipartBuilder.build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"vehical-bazar/add-wishlist")
                .method("POST", requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+ PrefManager.getString(this,"USER_TOKEN"))
                .build();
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
                    String responseBody = response.body().string().trim();
                    System.out.println("buildingList_result=" +responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String status=jsonObject.optString("status");
                    String message=jsonObject.optString("message");
                    String code=jsonObject.optString("code");

                    if (status.equalsIgnoreCase("true")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (InternetConnection.checkConnection(VehicleBazaarDescriptionActivity.this)) {
                                    vehical_bazar_detail();
                                } else {
                                    new ProjectUtils().no_internet(VehicleBazaarDescriptionActivity.this);
                                }
                            }
                        });
                    }else if(code.equalsIgnoreCase("422")||code.equalsIgnoreCase("403")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(VehicleBazaarDescriptionActivity.this,message);
                            }
                        });
                    }

                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VehicleBazaarDescriptionActivity.this, ""+message, Toast.LENGTH_SHORT).show();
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
    /**
     * Fetches the listing detail and redraws the whole page from it. It clears and refills the
     * shared comment list, then on the UI thread updates text fields, badges and the banner pager
     * with its dots, and reattaches every click listener with values from this response. Every
     * other action ends by calling it again.
     */
    private void vehical_bazar_detail() {

        // Clearing first keeps reloads from appending the same comments again. Detaching the
        // adapter means the RecyclerView shows nothing from the list while it is refilled on the
        // worker thread.
        beanList.clear();
        rv_comment.setAdapter(null);
        final ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();


        // type becomes "my" only when the listing owner matches the stored user, compared after
        // trimming and ignoring case. For example, login_id " 57" and USER_ID "57" give "my",
        // while "57" and "90" give an empty type.
        if (login_id.trim().equalsIgnoreCase(PrefManager.getString(this,"USER_ID"))) {
            type="my";
        }else {
            type="";
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("login_id", PrefManager.getString(this,"USER_ID"));
        multipartBuilder.addFormDataPart("vehical_id", id);
        multipartBuilder.addFormDataPart("type", type);

        MultipartBody requestBody = multipartBuilder.build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"vehical/bazar/detail")
                .method("POST", requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+PrefManager.getString(this,"USER_TOKEN"))
                .build();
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
                    String responseBody = response.body().string().trim();
                    System.out.println("buildingList_result=" +responseBody);
                    // The reply nests objects as data, then vehicalbazar, and inside that the
                    // comments and images arrays. Each level is read with optString and parsed
                    // again, so a missing level ends up in the catch block and nothing is redrawn.
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String status=jsonObject.optString("status");
                    String message=jsonObject.optString("message");
                    String code=jsonObject.optString("code");
                    if (status.equalsIgnoreCase("true")){
                        String data=jsonObject.optString("data");
                        JSONObject jsonObject1=new JSONObject(data);
                        String membership=jsonObject1.optString("membership");
                        String total_comments=jsonObject1.optString("total_comments");
                        String vehicalbazar=jsonObject1.optString("vehicalbazar");
                        JSONObject jsonObject2=new JSONObject(vehicalbazar);
                        // These locals shadow the id and login_id fields. The UI code below,
                        // including the offer, removal, comment-view and comment-adapter paths,
                        // therefore uses the listing's values from this response.
                        String id=jsonObject2.optString("id");
                        String login_id=jsonObject2.optString("login_id");
                        String vehical_type=jsonObject2.optString("vehical_type");
                        String brand=jsonObject2.optString("brand");
                        String model=jsonObject2.optString("model");
                        String year=jsonObject2.optString("year");
                        String type1=jsonObject2.optString("type");
                        String fuel=jsonObject2.optString("fuel");
                        String km=jsonObject2.optString("km");
                        String no_of_owner=jsonObject2.optString("no_of_owner");
                        String location=jsonObject2.optString("location");
                        String state=jsonObject2.optString("state");
                        String name_of_transfer=jsonObject2.optString("name_of_transfer");
                        String description=jsonObject2.optString("description");
                        String insurance=jsonObject2.optString("insurance");
                        String insurance_date=jsonObject2.optString("insurance_date");
                        String urgent_sell=jsonObject2.optString("urgent_sell");
                        String sold_mark=jsonObject2.optString("sold_mark");
                        String is_active=jsonObject2.optString("is_active");
                        String created_at=jsonObject2.optString("created_at");
                        String updated_at=jsonObject2.optString("updated_at");
                        String is_wish=jsonObject2.optString("is_wish");
                        String vehicle_last_offer=jsonObject2.optString("vehicle_last_offer");
                        String finance=jsonObject2.optString("finance");
                        String price=jsonObject2.optString("price");
                        String last_offer=jsonObject2.optString("last_offer");
                        String comments=jsonObject2.optString("comments");
                        // Each comment object becomes one bean in display order. Both comment and
                        // comments are kept, along with the replay and day strings the comment
                        // adapter reads.
                        JSONArray jsonArray1comments=new JSONArray(comments);
                        for (int i = 0; i < jsonArray1comments.length(); i++) {
                            JSONObject jsonObject3 = jsonArray1comments.getJSONObject(i);
                            String comment=jsonObject3.optString("comment");
                            String image=jsonObject3.optString("image");
                            String name=jsonObject3.optString("name");
                            String comments1=jsonObject3.optString("comments");
                            String comment_id=jsonObject3.optString("comment_id");
                            String day=jsonObject3.optString("day");
                            String replay=jsonObject3.optString("replay");



                            VehcileBazzerCommentBean b=new VehcileBazzerCommentBean();
                            b.setComment(comment);
                            b.setImage(image);
                            b.setName(name);
                            b.setComment_id(comment_id);
                            b.setComments(comments1);
                            b.setDay(day);
                            b.setReplay(replay);
                            beanList.add(b);
                        }
                        // Only each image object's url is kept for the pager, while the raw images
                        // JSON string is also passed to the banner adapter.
                        String images=jsonObject2.optString("images");
                        JSONArray jsonArray1images=new JSONArray(images);
                        List<String> banner_list=new ArrayList<>();
                        for (int i = 0; i < jsonArray1images.length(); i++) {
                            JSONObject jsonObject3 = jsonArray1images.getJSONObject(i);
                            String path=jsonObject3.optString("url");
                            banner_list.add(path);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvcomment.setText("Comment "+total_comments);
                                // A sold_mark of "0" means the listing is still open, so sending
                                // comments, making offers and the heart icon are available and the
                                // badge depends on urgent_sell. Any other value hides those
                                // controls and shows the sold badge.
                                if (sold_mark.equalsIgnoreCase("0")) {
                                    ivsend.setVisibility(View.VISIBLE);
                                    btmy_offer.setVisibility(View.VISIBLE);
                                    ivfav.setVisibility(View.VISIBLE);
                                    if (urgent_sell.equalsIgnoreCase("0")) {
                                        ivstatus.setVisibility(View.GONE);
                                    } else {
                                        ivstatus.setVisibility(View.VISIBLE);
                                        ivstatus.setImageResource(R.drawable.urgent_sell_icon);
                                    }
                                }else {
                                    ivsend.setVisibility(View.INVISIBLE);
                                    ivfav.setVisibility(View.GONE);
                                    btmy_offer.setVisibility(View.GONE);
                                    ivstatus.setVisibility(View.VISIBLE);
                                    ivstatus.setImageResource(R.drawable.sold);
                                }

                                // The label always shows the last offer text, even when it is
                                // empty or "null".
                                btmy_offer.setText("My Offer \n"+"₹ "+last_offer);
                                btmy_offer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Guests are sent to ProjectUtils.login_first instead of
                                        // getting the offer popup.
                                        if (PrefManager.getString(VehicleBazaarDescriptionActivity.this,"LOGIN_TYPE").equalsIgnoreCase("skip")) {
                                            new ProjectUtils().login_first(VehicleBazaarDescriptionActivity.this);
                                        }else {
                                            View dialogView = LayoutInflater.from(VehicleBazaarDescriptionActivity.this).inflate(R.layout.offer_popup, null);
                                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VehicleBazaarDescriptionActivity.this);
                                            dialogBuilder.setView(dialogView);
                                            TextView tvcurrent_offer=dialogView.findViewById(R.id.tvcurrent_offer);
                                            ImageView ivcancel=dialogView.findViewById(R.id.ivcancel);
                                            EditText etamt=dialogView.findViewById(R.id.etamt);
                                            Button btfind = dialogView.findViewById(R.id.btfind);

                                            // The popup repeats the user's current offer for
                                            // reference; the new amount is typed into etamt.
                                            tvcurrent_offer.setText("My Current Offer : ₹ "+last_offer);

                                            btfind.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // With no previous offer, whether empty or the text
                                                    // "null" in any case, the new amount only has to be
                                                    // above 0. Otherwise it must be strictly above the
                                                    // last offer. For example, with last_offer "5000",
                                                    // entering 5000 shows the "more then last amount
                                                    // :5000" toast, while 5500 closes the popup and
                                                    // posts the offer.
                                                    if (last_offer.isEmpty()||last_offer.equalsIgnoreCase("null")||last_offer.equalsIgnoreCase("NULL")) {
                                                        if (etamt.getText().toString().trim().isEmpty()) {
                                                            Toast.makeText(VehicleBazaarDescriptionActivity.this, "Please enter amount", Toast.LENGTH_SHORT).show();
                                                        }else if(Integer.parseInt(etamt.getText().toString().trim())<=0){
                                                            Toast.makeText(VehicleBazaarDescriptionActivity.this, "Please enter amount more then last amount :0", Toast.LENGTH_SHORT).show();
                                                        }else {
                                                            alertDialog.dismiss();
                                                            vehical_bazar_offer(id,etamt.getText().toString().trim());
                                                        }
                                                    }else {
                                                        // last_offer is parsed as a whole number here, so
                                                        // the comparison is integer-based and an amount
                                                        // typed with decimals never reaches the comparison.
                                                        int applied_amount=Integer.parseInt(last_offer);


                                                        if (etamt.getText().toString().trim().isEmpty()) {
                                                            Toast.makeText(VehicleBazaarDescriptionActivity.this, "Please enter amount", Toast.LENGTH_SHORT).show();
                                                        }else if(Integer.parseInt(etamt.getText().toString().trim())<=applied_amount){
                                                            Toast.makeText(VehicleBazaarDescriptionActivity.this, "Please enter amount more then last amount :"+applied_amount, Toast.LENGTH_SHORT).show();
                                                        }else {
                                                            alertDialog.dismiss();
                                                            vehical_bazar_offer(id,etamt.getText().toString().trim());
                                                        }
                                                    }
                                                }
                                            });
                                            ivcancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            });

                                            // Creating and storing the dialog here, after the
                                            // listeners, still works because the listeners read
                                            // alertDialog only when clicked, by which point it
                                            // holds this dialog.
                                            alertDialog = dialogBuilder.create();
                                            alertDialog.show();

                                            // A transparent window background lets the popup
                                            // layout's own shape show instead of the default
                                            // dialog frame.
                                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        }
                                    }
                                });
                                // The counter starts at the first page; onPageSelected keeps it
                                // current as the user swipes.
                                tvcount.setText("1/"+jsonArray1images.length());
                                // An is_wish of "0" means the listing is not wishlisted; any other
                                // value shows the filled heart and makes the next click ask before
                                // removing.
                                if (is_wish.equalsIgnoreCase("0")) {
                                    ivfav.setImageResource(R.drawable.favourite);
                                }else {
                                    ivfav.setImageResource(R.drawable.favourited);
                                }
                                ivfav.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (PrefManager.getString(VehicleBazaarDescriptionActivity.this,"LOGIN_TYPE").equalsIgnoreCase("skip")) {
                                            new ProjectUtils().login_first(VehicleBazaarDescriptionActivity.this);
                                        }else {
                                            // Adding is immediate, but removal goes through the
                                            // confirmation popup, and only "yes" calls
                                            // remove_wishlist with the listing id from this
                                            // response.
                                            if (is_wish.equalsIgnoreCase("0")) {
                                                add_wishlist();
                                            } else {
                                                View dialogView = LayoutInflater.from(VehicleBazaarDescriptionActivity.this).inflate(R.layout.other_logout2_popup, null);
                                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VehicleBazaarDescriptionActivity.this);
                                                dialogBuilder.setView(dialogView);

                                                TextView tv=dialogView.findViewById(R.id.tv);
                                                tv.setText("Are you sure you want to delete?");
                                                TextView tvyes=dialogView.findViewById(R.id.tvyes);
                                                TextView tvno=dialogView.findViewById(R.id.tvno);
                                                tvno.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        alertDialog.dismiss();
                                                    }
                                                });
                                                tvyes.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        alertDialog.dismiss();
                                                        remove_wishlist(id);
                                                    }
                                                });
                                                alertDialog = dialogBuilder.create();
                                                alertDialog.show();

                                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            }
                                        }
                                    }
                                });
                                // The "view all" link appears only when this response carried at
                                // least one comment.
                                if (jsonArray1comments.length()==0){
                                    tv_view_all_comment.setVisibility(View.GONE);
                                }else {
                                    tv_view_all_comment.setVisibility(View.VISIBLE);
                                }
                                // Before opening the full comment screen, type is recomputed from
                                // the listing owner in this response, so ViewAllCommentActivity
                                // receives "my" only for the user's own listing.
                                tv_view_all_comment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (login_id.trim().equalsIgnoreCase(PrefManager.getString(VehicleBazaarDescriptionActivity.this,"USER_ID"))) {
                                            type="my";
                                        }else {
                                            type="";
                                        }
                                        Intent intent = new Intent(VehicleBazaarDescriptionActivity.this, ViewAllCommentActivity.class);
                                        intent.putExtra("id", id);
                                        intent.putExtra("type", type);
                                        startActivity(intent);
                                    }
                                });
                                // Empty or whitespace-only input is rejected with a toast;
                                // otherwise the trimmed text is read again inside
                                // add_vehical_bazar_comment when the request is built.
                                ivsend.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (etcomment.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(VehicleBazaarDescriptionActivity.this, "Please add comment", Toast.LENGTH_SHORT).show();
                                        }else {
                                            add_vehical_bazar_comment();
                                        }

                                    }
                                });
                                // An insurance value of "0" means none. Otherwise insurance_date
                                // is split on "-" and its parts reversed, so yyyy-MM-dd shows as
                                // dd-MM-yyyy. A date with fewer than three parts throws, is
                                // caught, and leaves the previous text in place.
                                if (insurance.equalsIgnoreCase("0")) {
                                    tvinsurance_value.setText("No Insurance");
                                }else {
                                    try {
                                        String[] date = insurance_date.split("-");
                                        tvinsurance_value.setText(date[2] + "-" + date[1] + "-" + date[0]);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // The title joins type, brand, model and year with "/" in that
                                // order, with no check for missing parts.
                                tvcar_name.setText(vehical_type+"/"+brand+"/"+model+"/"+year);
                                // A missing or "null" price shows as "₹ 0" rather than the raw
                                // text; the latest offer on the vehicle gets the same treatment
                                // below.
                                if (price.isEmpty()||price.equalsIgnoreCase("null")) {
                                    tvprice.setText("₹ 0");
                                }else {
                                    tvprice.setText("₹ "+price);
                                }
                                if (vehicle_last_offer.isEmpty()||vehicle_last_offer.equalsIgnoreCase("null")) {
                                    tv_offer_price.setText("₹ 0");
                                }else {
                                    tv_offer_price.setText("₹ "+vehicle_last_offer);
                                }
                                tv_source_type.setText(fuel);
                                tv_machine_type.setText(type1);
                                // The unit is appended directly, so a km of "45000" shows as
                                // "45000KM".
                                tvkm.setText(km+"KM");
                                tv_owner_type.setText(no_of_owner);
                                tv_address.setText(location);
                                // Only a literal "null" state is blanked; an empty state already
                                // shows as empty.
                                if (state.equalsIgnoreCase("null")) {
                                    tv_state.setText("");
                                }else {
                                    tv_state.setText(state);
                                }
                                tvdescription_value.setText(description);
                                tvname_transfer_doc_value.setText(name_of_transfer);
                                tvfinance_value.setText(finance);
                                System.out.println("buildingList_result=" +beanList.size());
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                // The adapter gets the shared comment list, the fragment manager,
                                // the listing id from this response and the "comment" mode string.
                                CommentAdapter myAdapter = new CommentAdapter(beanList,VehicleBazaarDescriptionActivity.this,fragmentManager,id,"comment");
                                rv_comment.setAdapter(myAdapter);
                                // With images there is one dot per image URL. With none, the else
                                // branch adds a single empty URL so the pager still has one page
                                // and one dot.
                                if (jsonArray1images.length()!=0) {
                                    int dotCount = banner_list.size();
                                    ImageView[] dot = new ImageView[dotCount];
                                    // Old dots are removed first so a reload does not stack a
                                    // second row next to the previous one.
                                    llindicator.removeAllViews();
                                    for (int i = 0; i < banner_list.size(); i++) {
                                        dot[i] = new ImageView(VehicleBazaarDescriptionActivity.this);
                                        dot[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active));
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // Margins are in pixels, 8 on each side, giving a 16-pixel
                                        // gap between neighbouring dots.
                                        params.setMargins(8, 0, 8, 0);
                                        llindicator.addView(dot[i], params);
                                    }

                                    // In this branch dotCount equals the image count, which is
                                    // non-zero, so dot[0] always exists.
                                    if (dotCount != 0) {
                                        dot[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active));
                                        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                            }

                                            @Override
                                            public void onPageSelected(int position) {
                                                // Positions are zero-based, so with 3 images,
                                                // selecting page 2 shows "3/3". Every dot is reset
                                                // to inactive before the selected one is marked, so
                                                // exactly one dot is active.
                                                tvcount.setText((position + 1) + "/" + jsonArray1images.length());
                                                try {
                                                    for (int i = 0; i < banner_list.size(); i++) {
                                                        dot[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active));
                                                    }
                                                    dot[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int state) {

                                            }
                                        });
                                    }
                                    VehicleDescriptionBannerAdapter bannerAdapter = new VehicleDescriptionBannerAdapter(VehicleBazaarDescriptionActivity.this, banner_list, images, true);
                                    mViewPager.setAdapter(bannerAdapter);
                                }else{
                                    // The empty string is a placeholder page for the banner
                                    // adapter when the listing has no images, keeping the dot and
                                    // pager code below the same as in the image branch.
                                    banner_list.add("");
                                    int dotCount = banner_list.size();
                                    ImageView[] dot = new ImageView[dotCount];
                                    llindicator.removeAllViews();
                                    for (int i = 0; i < banner_list.size(); i++) {
                                        dot[i] = new ImageView(VehicleBazaarDescriptionActivity.this);
                                        dot[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active));
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        params.setMargins(8, 0, 8, 0);
                                        llindicator.addView(dot[i], params);
                                    }

                                    if (dotCount != 0) {
                                        dot[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active));
                                        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                            }

                                            @Override
                                            public void onPageSelected(int position) {
                                                tvcount.setText((position + 1) + "/" + jsonArray1images.length());
                                                try {
                                                    for (int i = 0; i < banner_list.size(); i++) {
                                                        dot[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active));
                                                    }
                                                    dot[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int state) {

                                            }
                                        });
                                    }
                                    VehicleDescriptionBannerAdapter bannerAdapter = new VehicleDescriptionBannerAdapter(VehicleBazaarDescriptionActivity.this, banner_list, images, true);
                                    mViewPager.setAdapter(bannerAdapter);
                                }
                            }
                        });
                    }else if(code.equalsIgnoreCase("422")||code.equalsIgnoreCase("403")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(VehicleBazaarDescriptionActivity.this,message);
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VehicleBazaarDescriptionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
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


    /**
     * Posts the text in etcomment for this listing. On success the detail is reloaded so the new
     * comment and count appear, and the input is cleared.
     */
    private void add_vehical_bazar_comment() {

        final ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("login_id", PrefManager.getString(this,"USER_ID"));
        // The text is trimmed here as well, matching the emptiness check made before this method
        // is called.
        multipartBuilder.addFormDataPart("comments", etcomment.getText().toString().trim());
        multipartBuilder.addFormDataPart("vehical_id", id);

        MultipartBody requestBody = multipartBuilder.build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"add/vehical/bazar/comment")
                .method("POST", requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+ PrefManager.getString(this,"USER_TOKEN"))
                .build();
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
                    String responseBody = response.body().string().trim();
                    System.out.println("buildingList_result=" +responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String status=jsonObject.optString("status");
                    String message=jsonObject.optString("message");
                    String code=jsonObject.optString("code");

                    if (status.equalsIgnoreCase("true")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reload starts before the input is cleared; both run on the
                                // UI thread, so the field is empty before the reload's response
                                // can arrive.
                                vehical_bazar_detail();
                                etcomment.setText("");
                            }
                        });
                    }else if(code.equalsIgnoreCase("422")||code.equalsIgnoreCase("403")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(VehicleBazaarDescriptionActivity.this,message);
                            }
                        });
                    }

                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VehicleBazaarDescriptionActivity.this, ""+message, Toast.LENGTH_SHORT).show();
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

    /**
     * Removes the listing from the wishlist. On success the detail is reloaded, as after adding,
     * so the heart icon and its click behaviour follow the server's new is_wish.
     */
    private void remove_wishlist(final String vehical_id) {

        // Uses the same request and response pattern as add_wishlist, but with the listing id
        // passed in from the confirmation popup.
        final ProgressBuilder progressDialog = new ProgressBuilder(this);
        progressDialog.show();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("login_id", PrefManager.getString(this,"USER_ID"));
        multipartBuilder.addFormDataPart("vehical_id", vehical_id);


        MultipartBody requestBody = multipartBuilder.build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url)+"vehical-bazar/remove-wishlist")
                .method("POST", requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+ PrefManager.getString(this,"USER_TOKEN"))
                .build();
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
                    String responseBody = response.body().string().trim();
                    System.out.println("buildingList_result=" +responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String status=jsonObject.optString("status");
                    String message=jsonObject.optString("message");
                    String code=jsonObject.optString("code");

                    if (status.equalsIgnoreCase("true")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vehical_bazar_detail();

                            }
                        });
                    }else if(code.equalsIgnoreCase("422")||code.equalsIgnoreCase("403")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(VehicleBazaarDescriptionActivity.this,message);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VehicleBazaarDescriptionActivity.this, ""+message, Toast.LENGTH_SHORT).show();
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

    /**
     * Back simply closes this screen; the listing page keeps no state that needs saving.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
