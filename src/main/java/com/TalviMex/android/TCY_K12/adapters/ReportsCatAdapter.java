/*
 * Shows report categories as single text rows, each with its category name in bold white on a dark
 * grey background. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.ReportsCatHandler;

import java.util.ArrayList;

public class ReportsCatAdapter extends BaseAdapter {

    class ViewHolder {
        TextView subjectname;
    }

    LayoutInflater inflater;
    ArrayList<ReportsCatHandler> data;
    Context context;

    public ReportsCatAdapter(Context context, ArrayList<ReportsCatHandler> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.subject_name, null);
            viewHolder = new ViewHolder();
            viewHolder.subjectname = (TextView) view.findViewById(R.id.sub_name);
            view.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) view.getTag();
        }

        // The style is applied on every bind, so recycled rows always look the same.
        // setTextSize(float) reads 18 as sp.
        viewHolder.subjectname.setTextSize(18.0f);
        viewHolder.subjectname.setTypeface(Typeface.DEFAULT_BOLD);

        viewHolder.subjectname.setText(data.get(position).getName());

        viewHolder.subjectname.setBackgroundColor(Color.parseColor("#444444"));
        viewHolder.subjectname.setTextColor(Color.WHITE);

        return view;
    }
}
