/*
 * Fills a grid with one choose_vehicle_single cell per name. Each cell shows the name and the
 * drawable at the same index of the image array.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvivia.vehicledunia.R;

public class GridAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * web and Imageid are parallel arrays. The count comes from web, so Imageid needs at least as
     * many entries, or binding a later position throws ArrayIndexOutOfBoundsException.
     */
    private final String[] web;
    private final int[] Imageid;

    public GridAdapter(Activity mainActivity, String[] prgmNameList, int[] prgmImages) {
        mContext = mainActivity;
        Imageid = prgmImages;
        web = prgmNameList;
    }

    @Override
    public int getCount() {
        // An empty name array gives an empty grid.
        return web.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView grid;
        TextView tvname;
        RelativeLayout rlview;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // A recycled view from the grid is reused as is; a new cell is inflated only when none is
        // passed in.
        View gridView = convertView;

        if (gridView == null) {
            gridView = new View(mContext);

            gridView = inflater.inflate(R.layout.choose_vehicle_single, null);

        } else {
            gridView = convertView;
        }

        // set name and image of this position, also on recycled views
        rlview=gridView.findViewById(R.id.rlview);
        tvname = gridView
                .findViewById(R.id.grid_text);

        grid = gridView.findViewById(R.id.grid_image);
        tvname.setText(web[position]);

        grid.setImageResource(Imageid[position]);

        return gridView;
    }
}
