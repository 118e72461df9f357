/*
 * Drives the edit-vehicle image grid. Each bean is drawn from a local file or loaded with Glide
 * from its label, except the final position, which is always an add tile. Tapping a tile records
 * an id in the shared update list. It then opens a camera/gallery bottom sheet that passes the row
 * position, label, request value 100 or 200 and an "add" or "update" mode to
 * EditVehicleImageActivity.captureImage. setImageInItem writes the returned path back into the
 * bean. Deleting either drops the row in memory or, after confirmation, posts its id to the server
 * and removes it only on a true status.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.EditVehicleImageActivity;
import com.obvivia.vehicledunia.beans.ImagesBean;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.File;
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
 * The activity must be an EditVehicleImageActivity, because tile taps cast it to call
 * captureImage.
 */
public class UpdateImageAdapter extends BaseAdapter {


    Activity activity;
    List<ImagesBean> beanlist;
    /**
     * Holds the most recently created delete confirmation. Its yes and no buttons dismiss through
     * this field, so it always points at the newest dialog.
     */
    AlertDialog alertDialog;
    /**
     * Rebuilt from the row view on every getView call rather than cached as a view tag, so it only
     * refers to the row currently being bound.
     */
    ViewHolder viewHolder;
    String vehicle_id;
    String brand;
    String model;
    String year;
    String type;
    String fuel;
    String km;
    String owner;
    String price;
    String location;
    String name_transfer_doc;
    String finance;
    String description;
    String vehicle_type;
    String machine_type;
    String urgent_sell;

    /**
     * Each entry is added as the sheet opens, so it stays even if the user then cancels. The list
     * object belongs to the caller, which therefore sees every addition.
     */
    List<String> update_image_List;

    /**
     * Keeps references to the caller's lists rather than copies, so removals made here change the
     * caller's bean list as well.
     */
    public UpdateImageAdapter(List<String> update_image_List,List<ImagesBean> beanlist, Activity activity,String vehicle_id,String brand,String model,String year,String type,String fuel,String km,String owner,String price,String location,String name_transfer_doc,String finance,String description,String vehicle_type,String machine_type,String urgent_sell) {
        this.update_image_List = update_image_List;
        this.beanlist = beanlist;
        this.activity = activity;
        this.vehicle_id = vehicle_id;
        this.brand =  brand;
        this.model =  model;
        this.year = year;
        this.type = type;
        this.fuel = fuel;
        this.km = km;
        this.owner = owner;
        this.price = price;
        this.location = location;
        this.name_transfer_doc = name_transfer_doc;
        this.finance = finance;
        this.description = description;
        this.vehicle_type = vehicle_type;
        this.machine_type = machine_type;
        this.urgent_sell = urgent_sell;

    }

    @Override
    public int getCount() {
        // Includes the add tile, so two real images give a count of three.
        return beanlist.size();
    }

    @Override
    public Object getItem(int i) {
        return beanlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift after any removal.
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Reuses a recycled row view when one is given; the view lookups below still run on every
        // call.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_edit_vehicle_images, null);
        }
        viewHolder = new ViewHolder();
        viewHolder.ivphoto = convertView.findViewById(R.id.ivphoto);
        viewHolder.ivcross = convertView.findViewById(R.id.ivcross);
        viewHolder.llclick = convertView.findViewById(R.id.llclick);
        final ImagesBean bean = beanlist.get(position);

        // Whatever bean sits at the final index is drawn as the add tile, and its own label is
        // ignored.
        if (position == (beanlist.size()-1)) {
            viewHolder.ivphoto.setImageResource(R.drawable.add_vehicle);
            viewHolder.ivcross.setVisibility(View.GONE);
            // Sending the placeholder through Glide replaces any request still pending on a
            // recycled view, which could otherwise paint an earlier row's photo over the add tile.
            Glide.with(activity).load("").placeholder(R.drawable.add_vehicle).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.ivphoto);
            viewHolder.ivphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new-image slot is marked with "0", while existing images record their bean
                    // id.
                    update_image_List.add("0");
                    View sheetView = activity.getLayoutInflater().inflate(R.layout.camera_popup, null,false);

                    TextView gallery = sheetView.findViewById(R.id.gallery);
                    TextView camera = sheetView.findViewById(R.id.camera);
                    TextView cancel = sheetView.findViewById(R.id.cancel);

                    final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
                    mBottomSheetDialog.setContentView(sheetView);
                    mBottomSheetDialog.show();
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBottomSheetDialog.dismiss();
                        }
                    });
                    // Camera passes request value 100 and gallery passes 200. Both use "add" mode
                    // with the add tile's own position and label.
                    camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((EditVehicleImageActivity) activity).captureImage(position,bean.getLabel(),100,"add");
                            mBottomSheetDialog.dismiss();
                        }
                    });
                    gallery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((EditVehicleImageActivity) activity).captureImage(position,bean.getLabel() , 200,"add");
                            mBottomSheetDialog.dismiss();
                        }
                    });
                }
            });
        }
        else if((bean.getLabel().isEmpty()) || (bean.getLabel().equalsIgnoreCase("add_image")))
        {
                // No remote image label: show the locally stored file
                File fout = new File(bean.getPath());
                // Decodes the whole file at full size with default options. A missing or
                // undecodable path yields null, which leaves the photo view empty.
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap myBitmap = BitmapFactory.decodeFile(fout.getAbsolutePath(), options);
                // A recycled view drops an earlier row's pending remote load and photo tap.
                Glide.with(activity).clear(viewHolder.ivphoto);
                viewHolder.ivphoto.setImageBitmap(myBitmap);
                viewHolder.ivphoto.setOnClickListener(null);

                viewHolder.ivcross.setVisibility(View.VISIBLE);
                viewHolder.ivcross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Two entries means one real image plus the add tile, so the last image
                        // cannot be deleted. Otherwise the row goes from memory only, with no
                        // server call, at the index captured when this row was bound.
                        if(beanlist.size() == 2)
                        {
                            Toast.makeText(activity, "At least one image is required", Toast.LENGTH_SHORT).show();
                        }
                        else {
                                beanlist.remove(position);
                                notifyDataSetChanged();

                        }
                    }
                });
        }
        else
        {
            if (position == (beanlist.size()-1)) {
                Glide.with(activity).load("").placeholder(R.drawable.add_vehicle).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.ivphoto);
                viewHolder.ivcross.setVisibility(View.GONE);
            }
            else{
                // The label holds a URL or file path here, and no_image shows while it loads.
                // skipMemoryCache bypasses Glide's in-memory cache, while the disk cache still
                // applies.
                Glide.with(activity).load(bean.getLabel()).placeholder(R.drawable.no_image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.ivphoto);
                viewHolder.ivcross.setVisibility(View.VISIBLE);
                viewHolder.ivcross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same one-image minimum applies as for local rows.
                        if (beanlist.size() == 2) {
                            Toast.makeText(activity, "At least one image is required", Toast.LENGTH_SHORT).show();
                        }
                         else  {
                            // Beans whose trimmed option type is "add" are only dropped from the
                            // list. Any other bean needs confirmation and a server removal.
                            if (bean.getoptionType().trim().equalsIgnoreCase("add")) {
                                beanlist.remove(position);
                                notifyDataSetChanged();
                            } else if (!bean.getLabel().equalsIgnoreCase("add_image")) {
                                // Skips the dialog when the activity is finishing, since showing a
                                // window for a finishing activity can fail.
                                if (!activity.isFinishing()) {
                                    View promptsView = LayoutInflater.from(activity).inflate(R.layout.other_logout2_popup, null);
                                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                                    dialogBuilder.setView(promptsView);
                                    TextView tvtitle = promptsView.findViewById(R.id.tv);
                                    TextView tvyes = promptsView.findViewById(R.id.tvyes);
                                    TextView tvno = promptsView.findViewById(R.id.tvno);
                                    tvtitle.setText("Do you want to delete image?");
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
                                            // The row is not removed here; remove_bazar_image
                                            // removes it only after the server reports success.
                                            remove_bazar_image(bean.getId(),beanlist,position);
                                        }

                                    });
                                    // Assigned after the button listeners are attached. They read
                                    // the field only when clicked, and by then it holds this
                                    // dialog.
                                    alertDialog = dialogBuilder.create();
                                    alertDialog.show();
                                    // Clears the default dialog background so only the inflated
                                    // layout's own background is drawn.
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                }
                            }
                        }
                    }
                });
            }
            // Remote rows stay tappable for replacement. The bean id is recorded, and the sheet
            // opens in "update" mode with this row's position and current label.
            viewHolder.ivphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update_image_List.add(bean.getId());

                    View sheetView = activity.getLayoutInflater().inflate(R.layout.camera_popup, null,false);
                    TextView gallery = sheetView.findViewById(R.id.gallery);
                    TextView camera = sheetView.findViewById(R.id.camera);
                    TextView cancel = sheetView.findViewById(R.id.cancel);
                    final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
                    mBottomSheetDialog.setContentView(sheetView);
                    mBottomSheetDialog.show();
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBottomSheetDialog.dismiss();
                        }
                    });
                    // Camera again passes 100 and gallery 200, matching the add tile's values but
                    // with "update" mode.
                    camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((EditVehicleImageActivity) activity).captureImage(position,bean.getLabel(), 100,"update");
                            mBottomSheetDialog.dismiss();
                        }
                    });
                    gallery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((EditVehicleImageActivity) activity).captureImage(position,bean.getLabel(), 200,"update");
                            mBottomSheetDialog.dismiss();
                        }
                    });
                }
            });
        }

        return convertView;
    }

    //for remove
    private void remove_bazar_image(String bazar_image_id,List<ImagesBean>beanlist,int position) {
        // Posts the image id as multipart form field "id" to the configured API base plus
        // remove/bazar/image. The stored USER_TOKEN is sent as a bearer header. The progress
        // dialog stays until one of the callbacks dismisses it.
        final ProgressBuilder progressDialog = new ProgressBuilder(activity);
        progressDialog.show();

        // Builds a fresh client for each call, with 60-second connect, read and write limits. A
        // timeout arrives in onFailure.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id",bazar_image_id)
                .build();

        Request request = new Request.Builder()
                .url(activity.getString(R.string.api_local_url)+"remove/bazar/image")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer "+ PrefManager.getString(activity,"USER_TOKEN"))
                .build();

        // enqueue runs the request off the main thread and calls back on an OkHttp worker thread.
        // That is why every list or UI change below is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call,final IOException e) {
                // Only dismisses the dialog and logs the error; the row stays and the user sees no
                // message.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.dismiss();
                        System.out.println("buildingList_result="+e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    progressDialog.dismiss();
                    // The body can be read only once. A non-JSON body makes the JSONObject
                    // constructor throw and lands in the catch, leaving the list unchanged.
                    String result = response.body().string().trim();
                    System.out.println("buildingList_result="+result);

                    final JSONObject jobj = new JSONObject(result);
                    // optString returns an empty string for a missing key. A response without
                    // status therefore falls through to the code checks, and one without code
                    // falls through to the toast.
                    final String status =jobj.optString("status").toString();
                    final String message =jobj.optString("message").toString();
                    final String code =jobj.optString("code").toString();

                    if (status.equalsIgnoreCase("true"))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Removes whatever bean sits at the bound position when the
                                // response arrives, then redraws the grid.
                                beanlist.remove(position);
                                notifyDataSetChanged();
                            }
                        });
                    }
                    else if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Codes 422 and 403 pass the server message to
                                // ProjectUtils.Authorization instead of showing a toast.
                                new ProjectUtils().Authorization(activity, message);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Any other outcome shows the server message, which is empty if
                                // the response had none.
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (Exception throwable) {
                    // Catches parse errors and a missing body; the list is left as it was.
                    progressDialog.dismiss();
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Groups the views looked up from item_edit_vehicle_images for a single getView pass.
     */
    static class ViewHolder {
        ImageView ivcross;
        ImageView ivphoto;
        RelativeLayout llclick;
    }

    /**
     * Writes the chosen image's path into both the path and the label of the bean at position,
     * keeping its id and option type; the bitmap is only logged. With the label now a non-empty
     * path such as "/sdcard/a.jpg", the row renders through the Glide branch, and its delete
     * button follows the bean's option type. If the position is the final index, the row still
     * draws as the add tile.
     */
    public void setImageInItem(int position, Bitmap imageSrc, String imagePath){
        Log.d("MYT" ,"imageSrc " + imageSrc);
        Log.d("MYT" ,"imagePath " + imagePath);
        Log.d("MYT" ,"position " + position);
        ImagesBean bean = beanlist.get(position);
        bean.setPath(imagePath);
        bean.setoptionType(beanlist.get(position).getoptionType());
        bean.setId(beanlist.get(position).getId());
        bean.setLabel(imagePath);

        // Redraws every row so the new picture appears.
        this.notifyDataSetChanged();
    }
}
