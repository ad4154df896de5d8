/*
 * Feeds a spinner with topic names taken from a PPTTopicNameBean list. getView binds each name
 * into custom_spinner_row and recycles views through a tagged holder. BaseAdapter's default
 * getDropDownView calls getView, so the drop-down rows look the same.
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
import com.TalviMex.android.TCY_K12.model.PPTTopicNameBean;

import java.util.ArrayList;
import java.util.List;

/*adapter for topic name spinner
* */
public class TopicNameSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * The empty default list is replaced by the constructor's argument.
     */
    List<PPTTopicNameBean> topic_list = new ArrayList<>();

    public TopicNameSpinnerAdapter(Context context, List<PPTTopicNameBean> topic_list) {
        this.context = context;
        this.topic_list = topic_list;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return topic_list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the bean; callers look up the bean in topic_list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MyViewHolder {
        TextView textView;
        public MyViewHolder(View view){
            textView = (TextView) view.findViewById(R.id.textview);
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder viewHolder;
        View view = convertView;

        // A row is inflated only when none is recycled; otherwise the holder stored in the tag is
        // reused.
        if(view==null){

            view = inflater.inflate(R.layout.custom_spinner_row, parent, false);
            viewHolder = new MyViewHolder(view);
            view.setTag(viewHolder);
        }else
        {
            viewHolder = (MyViewHolder) view.getTag();

        }

        //bind data to the  view
        viewHolder.textView.setText(topic_list.get(position).getTopic_name());
        return view;
    }
}
