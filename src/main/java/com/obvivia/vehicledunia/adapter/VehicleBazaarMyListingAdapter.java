/*
 * Shows the signed-in user's own vehicle listings as RecyclerView rows and lets the owner act on
 * each one. onBindViewHolder fills a row from a VehcileBazzerBean, blurs the details of sold
 * listings, and picks one of three popup menus from the sold and urgent flags. Menu choices open
 * confirmation dialogs that share the alertDialog field, or start other activities. Confirmed
 * delete and sold actions post the listing id to the server through OkHttp, then switch to the UI
 * thread to show the reply and, on success, replace the fragment in R.id.ll_home with a new
 * MyListingFragment so the list reloads.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.PaykunActivity;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.EditListingActivity;
import com.obvivia.vehicledunia.activity.VehicleBazaarDescriptionActivity;
import com.obvivia.vehicledunia.activity.ViewAllOfferActivity;
import com.obvivia.vehicledunia.beans.VehcileBazzerBean;
import com.obvivia.vehicledunia.fragment.MyListingFragment;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Needs the hosting Activity for intents, dialogs and runOnUiThread, and the FragmentManager that
 * owns the R.id.ll_home container.
 */
public class VehicleBazaarMyListingAdapter extends RecyclerView.Adapter<VehicleBazaarMyListingAdapter.MyViewHolder>{
    /**
     * Rows come from this list in order; getItemCount returns its size, and a successful delete
     * clears it.
     */
    List<VehcileBazzerBean> beanList;
    Activity activity;
    /**
     * Used only after a successful server call, to swap a new MyListingFragment into R.id.ll_home.
     */
    FragmentManager manager;
    /**
     * Holds the popup created most recently by any of the three popup methods; the buttons'
     * listeners read this field when clicked, so they dismiss whichever popup was created last.
     */
    AlertDialog alertDialog;

    /**
     * Keeps the caller's list object itself, so beanList.clear() after a delete also empties the
     * list the caller holds.
     */
    public VehicleBazaarMyListingAdapter(List<VehcileBazzerBean> beanList, Activity activity, FragmentManager manager) {
        this.beanList = beanList;
        this.activity = activity;
        this.manager = manager;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's size parameters resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vehicle_bazzer_mylisting, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        VehcileBazzerBean bean = beanList.get(position);
        holder.tvkm.setText(bean.getKm());
        holder.tvlocation.setText(bean.getLocation());
        holder.tvyom.setText(bean.getYear());
        // Brand and model share one view, joined by a slash, so a brand "A" and model "B" show as
        // "A/B".
        holder.tvbrand.setText(bean.getBrand()+"/"+bean.getModel());
        holder.tvamt.setText(bean.getPrice());
        holder.tv_vehicle_category.setText(bean.getVehical_type());
        // The loading spinner is hidden on every bind; Glide's placeholder fills the image until
        // the picture arrives.
        holder.pb_loading.setVisibility(View.GONE);
        // skipMemoryCache(true) makes each bind load from the disk cache or the network rather
        // than memory, and DiskCacheStrategy.ALL keeps both the fetched and the resized image on
        // disk; no_image shows until the load finishes.
        Glide.with(activity)
                .load(bean.getImages())
                .placeholder(R.drawable.no_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivphoto);

        // A sold mark of "0" in any letter case counts as unsold; any other value, including an
        // empty string, takes the sold branch.
        if (bean.getSold_mark().equalsIgnoreCase("0")){
            // For an unsold listing the badge shows the urgent-sell icon unless the urgent flag is
            // "0", in which case it is hidden.
            if (bean.getUrgent_sell().equalsIgnoreCase("0")){
                holder.ivsold.setVisibility(View.GONE);
            }else {
                holder.ivsold.setVisibility(View.VISIBLE);
                holder.ivsold.setImageResource(R.drawable.urgent_sell_icon);
            }
            // Clearing the mask filters matters for recycled holders: a holder last bound to a
            // sold row would otherwise keep its blurred text.
            holder.tvkm.getPaint().setMaskFilter(null);

            holder.tvlocation.getPaint().setMaskFilter(null);

            holder.tvyom.getPaint().setMaskFilter(null);

            holder.tvbrand.getPaint().setMaskFilter(null);

            holder.tvamt.getPaint().setMaskFilter(null);

            holder.tv_vehicle_category.getPaint().setMaskFilter(null);
        }else {
            holder.ivsold.setVisibility(View.VISIBLE);
            holder.ivsold.setImageResource(R.drawable.sold);
            // Blur the details of a sold listing; BlurMaskFilter needs software rendering
            holder.tvkm.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            holder.tvlocation.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            holder.tvyom.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            holder.tvbrand.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            holder.tvamt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            holder.tv_vehicle_category.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Each blur radius is a third of that view's text size in pixels, so a 42 px text size
            // gives a 14 px blur and larger text blurs further.
            float blurRadius = holder.tvkm.getTextSize()/3;

            float blurRadius1 = holder.tvlocation.getTextSize()/3;

            float blurRadius2 = holder.tvyom.getTextSize()/3;

            float blurRadius3 = holder.tvbrand.getTextSize()/3;

            float blurRadius4 = holder.tvamt.getTextSize()/3;

            float blurRadius5 = holder.tv_vehicle_category.getTextSize()/3;

            // Each view gets its own filter built from its own radius, so views with different
            // text sizes blur in proportion.
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);

            BlurMaskFilter blurMaskFilter1 = new BlurMaskFilter(blurRadius1, BlurMaskFilter.Blur.NORMAL);

            BlurMaskFilter blurMaskFilter2 = new BlurMaskFilter(blurRadius2, BlurMaskFilter.Blur.NORMAL);

            BlurMaskFilter blurMaskFilter3 = new BlurMaskFilter(blurRadius3, BlurMaskFilter.Blur.NORMAL);

            BlurMaskFilter blurMaskFilter4 = new BlurMaskFilter(blurRadius4, BlurMaskFilter.Blur.NORMAL);

            BlurMaskFilter blurMaskFilter5 = new BlurMaskFilter(blurRadius5, BlurMaskFilter.Blur.NORMAL);

            holder.tvkm.getPaint().setMaskFilter(blurMaskFilter);

            holder.tvlocation.getPaint().setMaskFilter(blurMaskFilter1);

            holder.tvyom.getPaint().setMaskFilter(blurMaskFilter2);

            holder.tvbrand.getPaint().setMaskFilter(blurMaskFilter3);

            holder.tvamt.getPaint().setMaskFilter(blurMaskFilter4);

            holder.tv_vehicle_category.getPaint().setMaskFilter(blurMaskFilter5);
        }

        // The offers icon and the view-images text both open ViewAllOfferActivity with the same
        // vehicle_id extra.
        holder.iv_view_offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ViewAllOfferActivity.class);
                intent.putExtra("vehicle_id",bean.getId());
                activity.startActivity(intent);
            }
        });

        holder.tvveiw_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ViewAllOfferActivity.class);
                intent.putExtra("vehicle_id",bean.getId());
                activity.startActivity(intent);
            }
        });

        // Tapping the row body opens the full description for unsold listings only; sold ones just
        // show a short "Vehicle Sold" toast.
        holder.llclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getSold_mark().equalsIgnoreCase("0")){
                    Intent intent = new Intent(activity, VehicleBazaarDescriptionActivity.class);
                    // The extra type "my" is sent together with the owner's login id and the
                    // listing id.
                    intent.putExtra("login_id",bean.getLogin_id());
                    intent.putExtra("id",bean.getId());
                    intent.putExtra("type","my");
                    activity.startActivity(intent);
                }else {
                    Toast.makeText(activity, "Vehicle Sold", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Which menu appears depends on the flags when tapped: unsold and not urgent gives
        // options_menu (delete, sold, edit, urgent sell), unsold and urgent gives options_menu2
        // (no urgent sell case), and sold gives options_menu1 with only delete handled.
        holder.ivthreedot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getSold_mark().equalsIgnoreCase("0")){
                    if (bean.getUrgent_sell().equalsIgnoreCase("0")){
                        // The ContextThemeWrapper applies R.style.popup_menu to the popup; the
                        // MenuBuilder is filled from XML and shown by MenuPopupHelper anchored at
                        // the tapped dot icon.
                        Context wrapper = new ContextThemeWrapper(activity, R.style.popup_menu);
                        MenuBuilder menuBuildert = new MenuBuilder(wrapper);
                        MenuInflater inflater = new MenuInflater(wrapper);
                        inflater.inflate(R.menu.options_menu, menuBuildert);
                        MenuPopupHelper optionsMenut = new MenuPopupHelper(wrapper, menuBuildert, v);
                        // Forces item icons to appear, which popup menus leave out by default.
                        optionsMenut.setForceShowIcon(true);

                        menuBuildert.setCallback(new MenuBuilder.Callback() {
                            @Override
                            public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {

                                // Each case reads the bean captured at bind time, so the action
                                // always targets the listing of this row; ids with no case do
                                // nothing.
                                switch (menuItem.getItemId()) {

                                    case R.id.menu_delete:
                                        // The holder is passed along to the delete request, which
                                        // leaves it untouched and reloads the whole list on
                                        // success.
                                        deletepopup(bean.getId(),holder);
                                        break;

                                    case R.id.menu_sold:
                                        soldpopup(bean.getId());
                                        break;

                                    case R.id.menu_edit:
                                        Intent intent = new Intent(activity, EditListingActivity.class);
                                        intent.putExtra("vehicle_id",bean.getId());
                                        activity.startActivity(intent);
                                        break;

                                    case R.id.menu_urgent_sell:
                                        // Urgent sell is offered only here, because this menu
                                        // appears only while both flags are "0".
                                        urgentpopup(bean.getId());
                                        break;
                                }
                                // Returning false reports the item as not consumed by this
                                // callback.
                                return false;
                            }

                            @Override
                            public void onMenuModeChange(MenuBuilder menuBuilder) {

                            }
                        });

                        optionsMenut.show();
                    }else {
                        Context wrapper = new ContextThemeWrapper(activity, R.style.popup_menu);
                        MenuBuilder menuBuildert = new MenuBuilder(wrapper);
                        MenuInflater inflater = new MenuInflater(wrapper);
                        // Same popup setup as above with options_menu2, used once a listing is
                        // already marked urgent.
                        inflater.inflate(R.menu.options_menu2, menuBuildert);
                        MenuPopupHelper optionsMenut = new MenuPopupHelper(wrapper, menuBuildert, v);
                        optionsMenut.setForceShowIcon(true);

                        menuBuildert.setCallback(new MenuBuilder.Callback() {
                            @Override
                            public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {

                                switch (menuItem.getItemId()) {

                                    case R.id.menu_delete:
                                        deletepopup(bean.getId(),holder);
                                        break;

                                    case R.id.menu_sold:
                                        soldpopup(bean.getId());
                                        break;

                                    case R.id.menu_edit:
                                        Intent intent = new Intent(activity, EditListingActivity.class);
                                        intent.putExtra("vehicle_id",bean.getId());
                                        activity.startActivity(intent);
                                        break;
                                }
                                return false;
                            }

                            @Override
                            public void onMenuModeChange(MenuBuilder menuBuilder) {

                            }
                        });

                        optionsMenut.show();
                    }
                }else {
                    Context wrapper = new ContextThemeWrapper(activity, R.style.popup_menu);
                    MenuBuilder menuBuildert = new MenuBuilder(wrapper);
                    MenuInflater inflater = new MenuInflater(wrapper);
                    // Sold listings get options_menu1, where only the delete case has an action.
                    inflater.inflate(R.menu.options_menu1, menuBuildert);
                    MenuPopupHelper optionsMenut = new MenuPopupHelper(wrapper, menuBuildert, v);
                    optionsMenut.setForceShowIcon(true);

                    menuBuildert.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {

                            switch (menuItem.getItemId()) {

                                case R.id.menu_delete:
                                    deletepopup(bean.getId(),holder);
                                    break;
                            }
                            return false;
                        }

                        @Override
                        public void onMenuModeChange(MenuBuilder menuBuilder) {

                        }
                    });

                    optionsMenut.show();
                }
            }
        });
    }

    /**
     * Asks for confirmation before paying for an urgent sell; unlike the other two popups it does
     * not check whether the activity is finishing.
     */
    private void urgentpopup(String id) {
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.urgent_sell_popup, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);

        Button btfind = (Button) dialogView.findViewById(R.id.btfind);
        ImageView ivcancel = (ImageView) dialogView.findViewById(R.id.ivcancel);

        btfind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses through the shared field, which at this point refers to this popup as
                // long as no other popup was created since.
                alertDialog.dismiss();
                // Opens the payment activity with page "urgent" and payment_type "auction",
                // passing the listing id in the agent_name extra.
                Intent intent = new Intent(activity, PaykunActivity.class);
                intent.putExtra("page","urgent");
                intent.putExtra("payment_type","auction");
                intent.putExtra("agent_name",id);
                activity.startActivity(intent);
            }
        });

        ivcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // The window exists only after create(), so the transparent background is set there,
        // letting only the inflated layout's own shape show.
        alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Confirms marking a listing sold; nothing is sent until the confirm button is pressed.
     */
    private void soldpopup(String id) {
        // No dialog is built while the activity is finishing, since a dialog window cannot be
        // attached to a finishing activity.
        if (!activity.isFinishing()) {
            final View dialogView = LayoutInflater.from(activity).inflate(R.layout.sold_mark_popup, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setView(dialogView);

            Button btfind = dialogView.findViewById(R.id.btfind);
            ImageView ivcancel = dialogView.findViewById(R.id.ivcancel);

            ivcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            // Closes the popup before the network call starts, so the progress indicator is not
            // covered by it.
            btfind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    vehical_bazar_soldout(id);
                }
            });

            alertDialog = dialogBuilder.create();
            alertDialog.show();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Reuses the logout popup layout and replaces its message with a delete question; the holder
     * only passes through to the request.
     */
    public void deletepopup(String id, MyViewHolder holder) {
        if (!activity.isFinishing()) {
            final View dialogView = LayoutInflater.from(activity).inflate(R.layout.other_logout2_popup, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setView(dialogView);

            TextView tv = dialogView.findViewById(R.id.tv);
            tv.setText("Are you sure you want to delete?");

            TextView tvyes = dialogView.findViewById(R.id.tvyes);
            TextView tvno = dialogView.findViewById(R.id.tvno);

            tvno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            // Only "yes" sends the request; "no" just closes the popup and keeps the listing.
            tvyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    remove_vehical_bazar(id, holder);
                }
            });

            alertDialog = dialogBuilder.create();
            alertDialog.show();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Sends the delete request for one listing id. On success the list is emptied and the replaced
     * fragment loads the listing again; otherwise the rows stay as they were.
     */
    private void remove_vehical_bazar(String id,MyViewHolder holder) {
        // The progress indicator stays up until one of the callbacks below dismisses it.
        final ProgressBuilder progressDialog = new ProgressBuilder(activity);
        progressDialog.show();

        // A new client is built per call, with 60-second connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("text/plain");

        // The form holds a single field, "id", carrying the listing id.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id",id)
                .build();

        // The endpoint is the api_local_url string resource with "remove/vehical/bazar" appended;
        // the saved USER_TOKEN goes in the X-Authorization header after "Bearer ".
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "remove/vehical/bazar")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();

        // enqueue runs the call off the main thread, so both callbacks hop back with runOnUiThread
        // before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the progress indicator closes and the message is only
                // printed; the user sees no toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response responses) {
                try {
                    progressDialog.dismiss();
                    // The body is read as text and trimmed; an empty or non-JSON body makes the
                    // JSONObject constructor throw, which the catch below handles.
                    String result = responses.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject jsonObject = new JSONObject(result);

                    // optString gives an empty string for missing keys, so a reply without
                    // "status" fails the success check, and one without "code" falls through to
                    // the plain toast.
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");

                    // A status of "true" in any case means success; a code of "422" or "403" goes
                    // to ProjectUtils.Authorization with the server message; every other reply
                    // only shows the message.
                    if (status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, message + "", Toast.LENGTH_SHORT).show();
                                // Clearing the list and notifying removes all rows at once, before
                                // the replacement fragment loads fresh data.
                                beanList.clear();
                                notifyDataSetChanged();

                                // Replacing the fragment in R.id.ll_home rebuilds the listing
                                // screen so it reloads from the server.
                                MyListingFragment myListingFragment = new MyListingFragment();
                                FragmentTransaction fm = manager.beginTransaction();
                                fm.replace(R.id.ll_home, myListingFragment);
                                fm.commit();
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(activity, message + "");
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, message + "", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while reading or parsing the reply closes the progress indicator
                    // and prints the trace, with no message to the user.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends the sold-out request for one listing id, following the same request, threading and
     * reply handling as the delete call.
     */
    private void vehical_bazar_soldout(String id) {
        final ProgressBuilder progressDialog = new ProgressBuilder(activity);
        progressDialog.show();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("text/plain");

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id",id)
                .build();

        // Only the path differs from the delete request: "vehical/bazar/soldout", with the same
        // token header and form field.
        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url) + "vehical/bazar/soldout")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(activity, "USER_TOKEN"))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result=" + e.getMessage());
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response responses) {
                try {
                    progressDialog.dismiss();
                    String result = responses.body().string().trim();
                    System.out.println("buildingList_result=" + result);
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");

                    // On success the list is not cleared here; the replacement fragment reloads
                    // it, and the listing then binds with its sold mark set and blurred details.
                    if (status.equalsIgnoreCase("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, message + "", Toast.LENGTH_SHORT).show();

                                // Swapping in a new MyListingFragment is what makes the sold badge
                                // and blur appear, since this adapter's bean is not updated.
                                MyListingFragment myListingFragment = new MyListingFragment();
                                FragmentTransaction fm = manager.beginTransaction();
                                fm.replace(R.id.ll_home, myListingFragment);
                                fm.commit();
                            }
                        });
                    } else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        // Codes "422" and "403" are handed to ProjectUtils.Authorization along
                        // with the message, as in the delete call.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ProjectUtils().Authorization(activity, message + "");
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, message + "", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parse or read errors close the progress indicator and print the trace; the
                    // listing stays as shown.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Follows beanList directly, so the count drops to zero right after a successful delete clears
     * it.
     */
    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets values and
     * listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_view_offers,ivsold;
        ProgressBar pb_loading;
        TextView tvkm,tvlocation,tvyom,tvbrand,tvamt,tvdate,tvveiw_images,tv_vehicle_category;
        ImageView ivphoto,ivthreedot;
        RelativeLayout llclick;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_view_offers = itemView.findViewById(R.id.iv_view_offers);
            pb_loading = itemView.findViewById(R.id.pb_loading);
            ivsold = itemView.findViewById(R.id.ivsold);
            tvkm = itemView.findViewById(R.id.tvkm);
            tvlocation = itemView.findViewById(R.id.tvlocation);
            tvyom = itemView.findViewById(R.id.tvyom);
            tvbrand = itemView.findViewById(R.id.tvbrand);
            tvamt = itemView.findViewById(R.id.tvamt);
            tv_vehicle_category = itemView.findViewById(R.id.tv_vehicle_category);
            tvdate = itemView.findViewById(R.id.tvdate);
            ivphoto =  itemView.findViewById(R.id.ivphoto);
            tvveiw_images =  itemView.findViewById(R.id.tvveiw_images);
            ivthreedot =  itemView.findViewById(R.id.ivthreedot);
            llclick =  itemView.findViewById(R.id.llclick);
        }
    }
}
