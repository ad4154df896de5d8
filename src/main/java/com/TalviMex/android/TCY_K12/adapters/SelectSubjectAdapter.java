/*
 * Supplies subject names from a list of ClassSubjectHandler items to a list view. It reuses row
 * views through a ViewHolder stored in each view's tag and styles every row as bold white text on
 * a dark grey background.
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
import com.TalviMex.android.TCY_K12.model.ClassSubjectHandler;

import java.util.ArrayList;

public class SelectSubjectAdapter extends BaseAdapter {

    Context context;
    ArrayList<ClassSubjectHandler> data;
    LayoutInflater inflater;

    public SelectSubjectAdapter(Context con, ArrayList<ClassSubjectHandler> data1) {

        this.context = con;
        this.data = data1;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    class ViewHolder {

        TextView subjectname;
    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public Object getItem(int position) {

        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position is also used as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // in the tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.subject_name, null);
            holder = new ViewHolder();

            holder.subjectname = (TextView) view.findViewById(R.id.sub_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The style is applied again on every call so recycled rows always match; 18 is in scaled
        // pixels, the default unit of TextView.
        holder.subjectname.setTextSize(18);
        holder.subjectname.setTypeface(Typeface.DEFAULT_BOLD);

        holder.subjectname.setText(data.get(position).getSubject_name());
        holder.subjectname.setBackgroundColor(Color.parseColor("#444444"));
        holder.subjectname.setTextColor(Color.WHITE);

        return view;
    }
}
