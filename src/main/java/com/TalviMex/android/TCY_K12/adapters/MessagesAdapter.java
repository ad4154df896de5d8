/*
 * Backs a ListView with an in-memory list of MessagesHandler rows that grows only through addItem,
 * which also notifies the list so it redraws. getView reuses recycled row views: a new row is
 * inflated once, its three TextViews are looked up and given the Calibri face, and the holder is
 * kept as the view's tag so that later binds skip both the lookups and the typeface work.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.MessagesHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;

/**
 * Message list of Messages: sender, date and the start of the message. Pages are appended with
 * addItem; a tap opens the whole message from getItem.
 */
public class MessagesAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty and is never cleared here, so a new page of messages lands after the earlier
     * ones and positions follow insertion order.
     */
    private ArrayList<MessagesHandler> data = new ArrayList<>();
    private LayoutInflater inflater;

    public MessagesAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addItem(MessagesHandler item) {
        data.add(item);
        notifyDataSetChanged();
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
        // The position doubles as the id, so an id matches the same message only while rows are
        // appended and none are removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means no recycled row is available; only then is the layout inflated, with
        // attachToRoot false so the ListView adds the row itself.
        if (view == null) {
            view = inflater.inflate(R.layout.messages_row, parent, false);
            holder = new ViewHolder();
            holder.sender = (TextView) view.findViewById(R.id.msg_sender);
            holder.date = (TextView) view.findViewById(R.id.msg_date);
            holder.message = (TextView) view.findViewById(R.id.msg_text);
            CommonUtilities.setTypeface(context, holder.sender, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, holder.date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, holder.message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            view.setTag(holder);
        } else {
            // A recycled row already carries the holder stored in its tag when it was first built.
            holder = (ViewHolder) view.getTag();
        }

        // The texts are set on every call, recycled row or not, so a reused row never keeps the
        // previous message.
        MessagesHandler item = data.get(position);
        holder.sender.setText(item.getSender());
        holder.date.setText(item.getDate());
        holder.message.setText(item.getMessage());
        return view;
    }

    class ViewHolder {
        TextView sender, date, message;
    }
}
