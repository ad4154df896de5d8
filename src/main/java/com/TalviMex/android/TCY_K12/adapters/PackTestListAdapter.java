/*
 * Binds a list of PackTestListHandler entries to pack_test_list_row views for a BaseAdapter-backed
 * list. The constructor resolves six colour resources once. getView then reuses recycled rows
 * through a ViewHolder stored as the row's tag, and fills in the topic name, a coloured stripe
 * chosen by position, an online count that is hidden when zero, and a subjective count taken from
 * getOffline.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.PackTestListHandler;

import java.util.ArrayList;

public class PackTestListAdapter extends BaseAdapter {

    Context context;
    ArrayList<PackTestListHandler> data;
    LayoutInflater inflater;
    /**
     * Colour values are resolved from resources once at construction, so getView only has to index
     * the array.
     */
    int[] colors;

    public PackTestListAdapter(Context c, ArrayList<PackTestListHandler> list) {
        this.context = c;
        this.data = list;
        this.inflater = LayoutInflater.from(context);
        colors = new int[]{
                ContextCompat.getColor(context, R.color.col1),
                ContextCompat.getColor(context, R.color.col2),
                ContextCompat.getColor(context, R.color.col3),
                ContextCompat.getColor(context, R.color.col4),
                ContextCompat.getColor(context, R.color.col5),
                ContextCompat.getColor(context, R.color.col6),
        };
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Caches the looked-up child views and is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        TextView testname, correct, online, subjective;
        View view;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id; no id is read from the handler.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder attached; otherwise the holder comes from the tag set here earlier.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pack_test_list_row, null);
            viewHolder = new ViewHolder();
            viewHolder.testname = (TextView) convertView.findViewById(R.id.testname);
            viewHolder.view = convertView.findViewById(R.id.color_stripe);
            viewHolder.online = (TextView) convertView.findViewById(R.id.online);
            viewHolder.subjective = (TextView) convertView.findViewById(R.id.subjective);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.testname.setText(data.get(position).getTopicName());
        // The stripe colour cycles with modulo five, so positions 0 and 5 both get colors[0] and
        // position 7 gets colors[2].
        viewHolder.view.setBackgroundColor(colors[position % 5]);
        // A zero online count hides the label; any other value makes it visible again, which
        // matters because a recycled row may have been hidden before.
        if (data.get(position).getOnline() == 0) {
            viewHolder.online.setVisibility(View.GONE);
        } else {
            viewHolder.online.setVisibility(View.VISIBLE);
            viewHolder.online.setText("Online: "+data.get(position).getOnline());
        }
        viewHolder.subjective.setText("Subjective: "+data.get(position).getOffline());

        return convertView;
    }

}
