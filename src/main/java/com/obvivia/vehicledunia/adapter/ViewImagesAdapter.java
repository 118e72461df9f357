/*
 * Shows a grid of files from ViewImageBean paths and opens the tapped one. The type string chosen
 * at construction sets the mode. In "link" mode the text after the last dot picks an image load, a
 * PDF icon or a folder icon, and taps route by that same extension to ImageViewPager, a PDF viewer
 * address or a plain view intent. In any other mode every path is loaded as an image and every tap
 * opens ImageViewPager. The image_array string is not parsed here and goes unchanged to
 * ImageViewPager with the tapped position.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.ImageViewPager;
import com.obvivia.vehicledunia.beans.ViewImageBean;

import java.util.List;

public class ViewImagesAdapter extends RecyclerView.Adapter<ViewImagesAdapter.MyViewHolder> {

    List<ViewImageBean> beanList;
    Activity activity;

    String type, image_array;

    public ViewImagesAdapter(List<ViewImageBean> beanList, Activity activity, String type, String image_array) {
        this.beanList = beanList;
        this.activity = activity;
        this.type = type;
        this.image_array = image_array;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_images, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        ViewImageBean bean = beanList.get(position);

        if (type.equalsIgnoreCase("link")) {

            // Any exception in this branch, for example a null path, is printed and the cell is
            // left empty.
            Glide.with(activity).clear(holder.grid_image);
            // Together with the clear call above, this wipes the recycled cell first, so an empty
            // path or one with no dot leaves the cell blank rather than showing the previous row's
            // picture.
            holder.grid_image.setImageDrawable(null);
            try {

                if (!bean.getImage_path().isEmpty() && bean.getImage_path().contains(".")) {
                    // The last split piece is taken as the extension, so "car/front.JPG" gives
                    // "JPG", which matches jpg case-insensitively; split drops trailing empty
                    // strings, so "a.pdf." still yields "pdf".
                    String[] ext_check_split = bean.getImage_path().split("\\.");

                    if (ext_check_split[ext_check_split.length - 1].equalsIgnoreCase("jpg") ||
                            ext_check_split[ext_check_split.length - 1].equalsIgnoreCase("jpeg") ||
                            ext_check_split[ext_check_split.length - 1].equalsIgnoreCase("png")) {

                        // Strips escaping, so ["a\/b.png"] loses its backslashes, quotes and
                        // brackets and becomes a/b.png; the "\/\" sequence is replaced before the
                        // remaining backslashes are removed.
                        String url = bean.getImage_path().replace("\\/\\", "/").replace("\\", "")
                                .replace("\"", "").replace("]", "").replace("[", "");

                        Log.d("MYT", "bean.getImage_path() " + bean.getImage_path());
                        Log.d("MYT", "url " + url);

                        // The memory cache is skipped but results are kept on disk, so a rebind
                        // reloads from disk; a failed load shows no_image.
                        Glide.with(activity).load(url)
                                .error(R.drawable.no_image).skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.grid_image);

                    } else if (ext_check_split[ext_check_split.length - 1].equalsIgnoreCase("pdf")) {
                        holder.grid_image.setImageResource(R.drawable.pdf);
                    } else {
                        holder.grid_image.setImageResource(R.drawable.folder);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // There is no extension check in this mode, so every path, PDF or not, is stripped the
            // same way and loaded as an image.
            String url = bean.getImage_path().replace("\\/\\", "/").replace("\\", "")
                    .replace("\"", "").replace("]", "").replace("[", "");

            Log.d("MYT", "bean.getImage_path() " + bean.getImage_path());
            Log.d("MYT", "url " + url);

            Glide.with(activity).load(url)
                    .error(R.drawable.no_image).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.grid_image);
        }

        // position is the index captured at bind time, and ImageViewPager receives it as an int
        // extra.
        holder.grid_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (type.equalsIgnoreCase("link")) {


                    try {
                        // A path counts as a web address if it contains http anywhere; such a path
                        // with no dot does nothing on tap.
                        if (bean.getImage_path().trim().contains("https") ||
                                bean.getImage_path().trim().contains("http")) {

                            if (!bean.getImage_path().isEmpty() && bean.getImage_path().contains(".")) {

                                String[] ext_check_split = bean.getImage_path().split("\\.");

                                if (ext_check_split[ext_check_split.length - 1].equalsIgnoreCase("jpg") ||
                                        ext_check_split[ext_check_split.length - 1].equalsIgnoreCase("jpeg") ||
                                        ext_check_split[ext_check_split.length - 1].equalsIgnoreCase("png")) {

                                    Intent intent = new Intent(activity, ImageViewPager.class);
                                    intent.putExtra("position", position);
                                    intent.putExtra("image_array", image_array);
                                    activity.startActivity(intent);

                                } else if (ext_check_split[ext_check_split.length - 1].equalsIgnoreCase("pdf")) {


                                    // The trimmed path is appended as is to a web viewer address
                                    // and opened with ACTION_VIEW.
                                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/gview?embedded=true&url=" + bean.getImage_path().trim()));
                                    activity.startActivity(webIntent);
                                } else {
                                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getImage_path().trim()));
                                    activity.startActivity(webIntent);
                                }


                            }
                        } else {

                            // A blank path, or the literal text null, shows No Data and finishes
                            // the host activity; any other non-web path is only shown in a toast.
                            if (bean.getImage_path().trim().equalsIgnoreCase("null") || bean.getImage_path().trim().isEmpty()) {
                                Toast.makeText(activity, "No Data", Toast.LENGTH_SHORT).show();

                                activity.finish();
                            } else {
                                Toast.makeText(activity, "" + bean.getImage_path().trim(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        // Catches a null path as well as the ActivityNotFoundException that
                        // startActivity throws when no app handles the intent; both are only
                        // printed.
                        e.printStackTrace();
                    }
                } else {

                    Log.d("MYT", "image_array " + image_array);

                    // Outside link mode every tap opens the pager, whatever the file type.
                    Intent intent = new Intent(activity, ImageViewPager.class);
                    intent.putExtra("position", position);
                    intent.putExtra("image_array", image_array);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView grid_image;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            grid_image = itemView.findViewById(R.id.grid_image);

        }

    }
}
