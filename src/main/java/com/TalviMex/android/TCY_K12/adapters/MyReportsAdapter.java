/*
 * Turns a list of MyReportHandler entries into list rows. Each row shows the test name, a
 * score-and-date line and an icon chosen by the entry's report type. The constructor keeps the
 * caller's list itself rather than a copy, so every count and lookup reads that list. Rows are
 * recycled through a ViewHolder stored in the row's tag, so the child views are looked up only
 * when a new row is inflated.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.MyReportHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;

public class MyReportsAdapter extends BaseAdapter {

    ArrayList<MyReportHandler> data;
    LayoutInflater inflater;
    Context context;

    public MyReportsAdapter(Context context, ArrayList<MyReportHandler> data)
    {
        this.context=context;
        this.data=data;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list given to the constructor is read directly, so passing null makes this throw.
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi=convertView;
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its views; a recycled row gets the holder
        // that was stored in its tag.
        if(convertView==null) {
            vi = inflater.inflate(R.layout.my_reports_list_row, null);

            holder = new ViewHolder();
            holder.testname= (TextView) vi.findViewById(R.id.testname);
            holder.date_score= (TextView) vi.findViewById(R.id.score_date);
            holder.pdf_icon= (ImageView) vi.findViewById(R.id.pdf_icon);

            vi.setTag(holder);
        }
        else
        {
            holder= (ViewHolder) vi.getTag();
        }

        holder.testname.setText(data.get(position).getTestname());
        // For example, total score 7 and total marks 10 give "Score 7/10  |  " followed by the
        // entry's date.
        holder.date_score.setText("Score "+data.get(position).getTotal_score()+"/"+data.get(position).getTotal_marks()+"  |  "+data.get(position).getDate());

        CommonUtilities.setTypeface(context,holder.date_score, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(context,holder.testname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);

        // Report types 0 to 3 each select an icon. Any other value sets no background, so a
        // recycled row keeps the icon of the item it showed before.
        if(data.get(position).getReportType()==0) {
            holder.pdf_icon.setBackgroundResource(R.drawable.subj);
        }
        else if(data.get(position).getReportType()==1)
        {
            holder.pdf_icon.setBackgroundResource(R.drawable.obj);
        }
        else if(data.get(position).getReportType()==2)
        {
            holder.pdf_icon.setBackgroundResource(R.drawable.ta_pdf);
        }
        else if(data.get(position).getReportType()==3)
        {
            holder.pdf_icon.setBackgroundResource(R.drawable.comb);
        }

        return vi;
    }

    class ViewHolder
    {
        TextView testname,date_score;
        ImageView pdf_icon;
    }

}
