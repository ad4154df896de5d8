/*
 * Fills a spinner with batch names taken from a list of PPTTopicBean. getView reuses a recycled
 * row through a holder kept as its tag, and since getDropDownView is not overridden, BaseAdapter
 * uses the same row layout for the drop-down list.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.PPTTopicBean;

import java.util.ArrayList;
import java.util.List;

public class BatchSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    List<PPTTopicBean> batch_list = new ArrayList<>();
    Context context;
    LayoutInflater inflater;

    public BatchSpinnerAdapter(Context context, List<PPTTopicBean> batch_list) {
        this.context = context;
        // Keeps the caller's list by reference, so later changes to it show up only after a
        // refresh.
        this.batch_list = batch_list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return batch_list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the bean, so callers must index batch_list
        // themselves to get the selected batch.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyViewHolder viewHolder = null;
        // A null view means nothing can be reused, so a row is inflated and its holder is stored
        // as the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_spinner_row, viewGroup, false);
            viewHolder = new MyViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) view.getTag();
        }
        viewHolder.textView.setText(batch_list.get(i).getBatch_name());
        return view;
    }

    /**
     * Caches the row's single TextView.
     */
    public class MyViewHolder {

        TextView textView;

        public MyViewHolder(View item) {
            textView = (TextView) item.findViewById(R.id.textview);

        }
    }
}
