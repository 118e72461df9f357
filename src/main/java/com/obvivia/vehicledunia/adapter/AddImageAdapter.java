/*
 * Shows the vehicle photos picked so far, followed by one trailing "add" tile, and lets the user
 * remove a photo or choose a new image source. getView decodes each photo from its bean's file
 * path, and the last entry of the list is always drawn as the add tile. Tapping any tile opens a
 * bottom sheet whose camera and gallery choices pass the row's position and label to the hosting
 * AddVehicleImageActivity through captureImage. setImageInItem then writes a chosen path into that
 * bean and refreshes the views. The list passed to the constructor is stored as is, so removals
 * and edits made here change the caller's list.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AddVehicleImageActivity;
import com.obvivia.vehicledunia.beans.ImagesBean;

import java.io.File;
import java.util.List;

public class AddImageAdapter extends BaseAdapter {

    List<ImagesBean> beanlist;
    Activity activity;
    /**
     * Rebuilt on every getView call, so it only refers to the most recently bound row; the click
     * listeners capture position and bean instead of reading it.
     */
    ViewHolder viewHolder;
    String vehicle_id;

    public AddImageAdapter(List<ImagesBean> beanlist, Activity activity,String vehicle_id) {
        this.beanlist = beanlist;
        this.activity = activity;
        this.vehicle_id = vehicle_id;
    }

    @Override
    public int getCount() {
        return beanlist.size();
    }

    @Override
    public Object getItem(int position) {
        return beanlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, and a new one is inflated only when the list has none to
        // hand back.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_edit_vehicle_images, null);
        }
        viewHolder = new ViewHolder();
        viewHolder.ivphoto = convertView.findViewById(R.id.ivphoto);
        viewHolder.ivcross = convertView.findViewById(R.id.ivcross);
        viewHolder.llclick = convertView.findViewById(R.id.llclick);

        final ImagesBean bean = beanlist.get(position);
        // The final position is reserved for the add tile whatever its bean holds: with three
        // beans, positions 0 and 1 show photos with a remove cross, and position 2 shows the add
        // icon with no cross.
        if (position == beanlist.size() - 1) {
            viewHolder.ivphoto.setImageResource(R.drawable.add_vehicle);
            viewHolder.ivcross.setVisibility(View.GONE);
        } else {
            File imgFile = new File(bean.getPath());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Default options decode the file at full size; if it can't be decoded, decodeFile
            // returns null and the image view is cleared.
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            Log.d("MYT", "Temp");
            viewHolder.ivphoto.setImageBitmap(myBitmap);
            viewHolder.ivcross.setVisibility(View.VISIBLE);
            viewHolder.ivcross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing shifts later beans down one place, and notifyDataSetChanged rebinds
                    // every row so each listener captures its new position; removing position 0 of
                    // three makes old position 1 the new 0 and moves the add tile to 1.
                    beanlist.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        // Every tile, the add tile included, opens the same picker sheet for its own position and
        // label.
        viewHolder.ivphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater factory = activity.getLayoutInflater();
                final View view = factory.inflate(R.layout.camera_popup, null);
                final TextView gallery = view.findViewById(R.id.gallery);
                final TextView camera = view.findViewById(R.id.camera);
                final TextView cancel = view.findViewById(R.id.cancel);
                final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                dialog.setContentView(view);
                dialog.show();
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      dialog.dismiss();
                    }
                });
                // The third argument tells the activity which source was chosen: 100 here for the
                // camera and 200 for the gallery below. The cast throws ClassCastException unless
                // the adapter is hosted by AddVehicleImageActivity.
                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AddVehicleImageActivity) activity).captureImage(position,bean.getLabel(),100);
                        dialog.dismiss();
                    }
                });
                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AddVehicleImageActivity) activity).captureImage(position,bean.getLabel(),200);
                        dialog.dismiss();
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Stores a newly picked image path on the bean at position, reusing the path as its label and
     * a fixed marker as its id. The bitmap is only logged, because getView reloads the picture
     * from the path. If position is the last index, the row still renders as the add tile.
     */
    public void setImageInItem(int position, Bitmap imageSrc, String path) {
        Log.d("MYT","imageSrc "+imageSrc);
        Log.d("MYT","imagePath "+path);
        Log.d("MYT","position "+position);
        ImagesBean bean = beanlist.get(position);
        bean.setPath(path);
        bean.setId("image_add_from_media");
        bean.setLabel(path);
        notifyDataSetChanged();
    }


    static class ViewHolder {
        ImageView ivphoto, ivcross;
        RelativeLayout llclick;
    }
}
