/*
 * Supplies subject names from a list of beans to a spinner, inflating one row layout per position
 * and caching its text view in a holder stored in the view's tag. getItem and getItemId both
 * return the position itself rather than the bean, so callers read the chosen bean from their own
 * list by index.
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
import com.TalviMex.android.TCY_K12.model.PPTSubjectBean;

import java.util.ArrayList;
import java.util.List;

public class SubjectSpinnerAdapter extends BaseAdapter implements
        SpinnerAdapter {
    Context context;
    /**
     * The constructor replaces this initial empty list with its argument, stored without a copy.
     */
    List<PPTSubjectBean> product_list = new ArrayList<PPTSubjectBean>();
    LayoutInflater inflater;

    public SubjectSpinnerAdapter(
            Context ctx, List<PPTSubjectBean> product_list) {
        this.context = ctx;
        this.product_list = product_list;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return product_list.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        MyViewHolder mViewHolder = null;

        if (view == null) {
            // Passing the parent with attachToRoot false lets the row's layout parameters resolve
            // against the spinner without adding the row to it.
            view = inflater.inflate(R.layout.custom_spinner_row, viewgroup, false);
            mViewHolder = new MyViewHolder(view);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) view.getTag();
        }
        mViewHolder.textView.setText(product_list.get(i).getSubject_name());
        return view;
    }

    public class MyViewHolder {
        TextView textView;

        public MyViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.textview);
        }
    }

}
