/*
 * Lists report entries as buttons labelled with each entry's test name. Tapping a button opens
 * WebLink, passing the entry's action as "link" and its test name as "header_txt". Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.WebLink;
import com.TalviMex.android.TCY_K12.model.ReportsHandler;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {

    class ViewHolder {
        Button action;
    }

    LayoutInflater inflater;
    ArrayList<ReportsHandler> data;
    Context context;

    public ReportAdapter(Context context,ArrayList<ReportsHandler> data) {
        this.data = data;

        this.context = context;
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
        // The position doubles as the id, so an id follows the row slot, not the entry.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The holder is stored in the tag so that recycled views skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.report_row, null);
            viewHolder = new ViewHolder();
            viewHolder.action = (Button) view.findViewById(R.id.action_btn);
            view.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.action.setText(data.get(i).getTest());

        // The listener is replaced on every call, so the captured i always matches the entry the
        // recycled row now shows.
        viewHolder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebLink.class);
                // The can_go_back preference is set to false before the activity starts.
                SharedPrefManager.setBooleanPrefVal(context, "can_go_back", false);
                intent.putExtra("link", data.get(i).getAction());
                intent.putExtra("header_txt", data.get(i).getTest());
                context.startActivity(intent);
            }
        });

        return view;
    }
}
