/*
 * Shows notifications as rows of date, title and message. It reads the list passed to its
 * constructor without copying it. A tap on a row reports the row's adapter position to the
 * registered ClickListener.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.NotificationBean;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {

    ClickListener clickListener;
    List<NotificationBean> mModels;
    LayoutInflater inflater;
    /**
     * Public flag that the owner can set and read; nothing in this adapter changes it.
     */
    public boolean alreadyLongPressed = false;
    Context context;

    public NotificationsAdapter(List<NotificationBean> mModels, Context context) {
        // Keeps the caller's list itself, so changes the caller makes appear after a notify call.
        this.mModels = mModels;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_notification, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Binding only sets text; the row's views come from custom_row_notification.
        holder.dateIndicator.setText(mModels.get(position).getDate());
        holder.notificationTitle.setText(mModels.get(position).getTitle());
        holder.notificationDescription.setText(mModels.get(position).getMessage());
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    /**
     * The row holder only ever calls itemClicked; multiSelect must be implemented but is not
     * called here.
     */
    public interface ClickListener {
        void itemClicked(View view, int position);

        void multiSelect(View view, boolean selected);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextviews dateIndicator;
        TextView notificationTitle, notificationDescription;

        public MyViewHolder(View itemView) {
            super(itemView);

            dateIndicator = (CustomTextviews) itemView.findViewById(R.id.dateIndicator);
            notificationTitle = (TextView) itemView.findViewById(R.id.notificationTitle);
            notificationDescription = (TextView) itemView.findViewById(R.id.notificationDescription);

            itemView.setOnClickListener(this);
        }

        // Handles the row being clicked
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the data is
                // changing, so listeners should be ready for -1.
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }
}
