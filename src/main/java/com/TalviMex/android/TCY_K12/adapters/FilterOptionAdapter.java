/*
 * Backs a list view with FilterOptionsHandler entries, showing each entry's filter name in a
 * subject_name row. Rows are recycled through a ViewHolder kept in the view's tag. Text and
 * typeface are reapplied on every getView call.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.FilterOptionsHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;

public class FilterOptionAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
ArrayList<FilterOptionsHandler> data;

    public FilterOptionAdapter(Context context, ArrayList<FilterOptionsHandler> data){
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
        // The row id is simply the position, so ids change whenever entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){

        ViewHolder  viewHolder = null;

        // A row is inflated, and its holder created and stored in the tag, only when no recycled
        // view is offered. Otherwise the holder is taken back from the tag, which skips the
        // findViewById lookup.
        if(view == null){

            view = inflater.inflate(R.layout.subject_name,null);

            viewHolder   = new ViewHolder();

            viewHolder.subjectname = (TextView) view.findViewById(R.id.sub_name);

            view.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder)view.getTag();
        }


            viewHolder.subjectname.setText(data.get(position).getFilter_name());
            // The Calibri typeface is set on every bind, not only when the row is created, so
            // recycled rows also get it.
            CommonUtilities.setTypeface(context,viewHolder.subjectname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);


        return view;
    }
    class  ViewHolder {

        TextView subjectname;

    }
}
