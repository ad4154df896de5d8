/*
 * Binds a list of subject entries to list rows, showing each subject's name in a fixed typeface
 * and a check mark drawable on the right for entries flagged selected. getView reuses rows through
 * a ViewHolder kept in the view tag. The list passed to the constructor is stored as is, so later
 * changes to it appear the next time the rows are redrawn.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.SubjectHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;

public class SubjectListAdapter extends BaseAdapter {

    ArrayList<SubjectHandler> data;
    Context context;
    LayoutInflater inflater;

    public SubjectListAdapter(Context c, ArrayList<SubjectHandler> p) {
        context = c;
        data = p;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Recycled rows carry their holder in the view tag, so findViewById runs only when a row
        // is first inflated.
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.subject_name, null);
            holder = new ViewHolder();
            holder.subjectname = (TextView) view.findViewById(R.id.sub_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.subjectname.setText(data.get(position).getSubject_name());

        // Both branches are needed because a recycled row may still show the check mark of an
        // earlier selected entry, so unselected entries clear all compound drawables.
        if(data.get(position).isSelected())
            holder.subjectname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.correct, 0);
        else
            holder.subjectname
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        CommonUtilities.setTypeface(context, holder.subjectname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        return view;
    }

    class ViewHolder {
        TextView subjectname;
    }
}
