/*
 * Feeds a list of strings to an AdapterView such as a spinner, one simple_spinner_item row per
 * entry, with each row's text taken from the list.
 */
package com.obvivia.vehicledunia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvivia.vehicledunia.R;

import java.util.ArrayList;

public class DropdownAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> unit_list;
    LayoutInflater inflter;

    public DropdownAdapter(Context applicationContext, ArrayList<String> unit_list) {
        this.context = applicationContext;
        this.unit_list = unit_list;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        // The count follows the list size, so every index passed to getView is within the list.
        return unit_list.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call. The passed-in view is not reused, so each row
        // starts from the layout's defaults.
        view = inflter.inflate(R.layout.simple_spinner_item, null);
        TextView month_name = view.findViewById(R.id.tv_month_name);
        month_name.setText(unit_list.get(i));
        return view;
    }
}
