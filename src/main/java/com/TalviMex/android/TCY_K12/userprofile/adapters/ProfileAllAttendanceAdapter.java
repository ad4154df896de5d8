/*
 * Shows one row per attendance entry, with its date and a status text that is colored by its
 * value, on a background that alternates with the row position. onCreateViewHolder inflates
 * profile_all_attendance_row, MyViewHolder looks up its views once, and onBindViewHolder fills and
 * styles them each time a row is bound. The list is held by reference, so getItemCount always
 * reports its current size, and callers that change it must notify the adapter. Row taps go to the
 * optional ClickListener registered with setClickListener.
 */
package com.TalviMex.android.TCY_K12.userprofile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileBatchAttendanceHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.List;

public class ProfileAllAttendanceAdapter extends RecyclerView.Adapter<ProfileAllAttendanceAdapter.MyViewHolder> {
    Context context;
    public List<ProfileBatchAttendanceHandler> list;
    LayoutInflater inflater;
    private ClickListener clickListener;
    /**
     * Reused by every bind: onBindViewHolder stores the chosen background here and applies it to
     * the row in the same call.
     */
    private Drawable drawable;

    public ProfileAllAttendanceAdapter(Context context, List<ProfileBatchAttendanceHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.profile_all_attendance_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.date.setText(list.get(position).getDate());
        holder.status.setText(list.get(position).getStatus());

        // Status text is matched ignoring case, so "present" and "PRESENT" both get the first
        // color; any status other than these two gives both the date and the status a neutral
        // color.
        if(list.get(position).getStatus().equalsIgnoreCase("Present")) {
            holder.status.setTextColor(Color.parseColor("#0e8d64"));
        }else if(list.get(position).getStatus().equalsIgnoreCase("Leave")) {
            holder.status.setTextColor(Color.parseColor("#e44146"));
        }else {
            holder.date.setTextColor(Color.parseColor("#444444"));
            holder.status.setTextColor(Color.parseColor("#444444"));
        }

        // Even positions use gradient_shadow2 and odd ones use gradient_shadow, and row 0 is
        // handled separately but also gets gradient_shadow2; for example, positions 0, 1, 2 and 3
        // get shadow2, shadow, shadow2 and shadow.
        if(position > 0 && position % 2 ==0) {
            drawable = ContextCompat.getDrawable(context, R.drawable.gradient_shadow2);
        }else if(position > 0){
            drawable = ContextCompat.getDrawable(context, R.drawable.gradient_shadow);
        }else {
            drawable = ContextCompat.getDrawable(context, R.drawable.gradient_shadow2);
        }

        // setBackground exists only from API 16, so older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.row_parent.setBackground(drawable);
        }else{
            holder.row_parent.setBackgroundDrawable(drawable);
        }

        // Only the first row passes style argument 1 for both text views; every other row passes
        // 0, which also resets a recycled holder that was last bound as row 0.
        if(position == 0) {

            CommonUtilities.setTypeface(context, holder.date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
            CommonUtilities.setTypeface(context, holder.status, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);

        } else {

            CommonUtilities.setTypeface(context, holder.date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, holder.status, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Can be called after holders exist, because each holder reads the field at click time rather
     * than copying it.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView status;
        View dividerEnd;
        LinearLayout row_parent;

        public MyViewHolder(View itemView) {
            super(itemView);

            row_parent = (LinearLayout) itemView.findViewById(R.id.row_parent);
            dividerEnd = itemView.findViewById(R.id.divider_end);
            date = (TextView) itemView.findViewById(R.id.date);
            status = (TextView) itemView.findViewById(R.id.status);

            // The listener is attached once per holder, and getAdapterPosition is read at click
            // time so the index follows the row's current place; it can be
            // RecyclerView.NO_POSITION while the row is being removed or a layout is pending.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.feeItemClicked(v, getAdapterPosition());
                }
            });

        }
    }

    public interface ClickListener {
        void feeItemClicked(View feeView, int position);
    }
}
