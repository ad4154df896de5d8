/*
 * Spinner adapter for a list of strings that draws both the closed selection and each dropdown
 * entry with the same spinner_row layout and its tvCategory label.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.R;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    public Resources res;
    LayoutInflater inflater;
    private Context context;
    private ArrayList<String> data;

    public CustomSpinnerAdapter(Context context, ArrayList<String> data) {
        super(context, R.layout.spinner_row, data);
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new row on every call and ignores convertView, so no view is reused. The label
     * text is the string at position in the data list.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.spinner_row, parent, false);
        TextView tvCategory = (TextView) view.findViewById(R.id.tvCategory);
        tvCategory.setText(data.get(position).toString());
        return view;
    }


}
