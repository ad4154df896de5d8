/*
 * Shows leave requests as rows with a batch name, a from–to date range, a status text and a month
 * badge whose background and status color follow a numeric status value. onBindViewHolder fills
 * the texts, maps the status value to one of three styles and then applies the shared typeface.
 * Holders are inflated from leave_record_row_tutor and forward row taps to the optional
 * ClickListener.
 */
package com.TalviMex.android.TCY_K12.userprofile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.userprofile.bean.LeaveStatusBean;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.List;

public class ProfileLeaveRecordAdapter extends RecyclerView.Adapter<ProfileLeaveRecordAdapter.MyViewHolder> {
    Context context;
    public List<LeaveStatusBean> list;
    LayoutInflater inflater;
    private ClickListener clickListener;

    public ProfileLeaveRecordAdapter(Context context, List<LeaveStatusBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.leave_record_row_tutor, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.batchName.setText(list.get(position).getBatch_name());
        // The range is the from and to values joined by " - ", so values A and B display as "A -
        // B".
        holder.date.setText(list.get(position).getFromdate() + " - " + list.get(position).getTodate());
        holder.status.setText(list.get(position).getStatus());
        holder.monthName.setText(list.get(position).getMonthName());

        // statusVal selects the style: 0 gives a yellow badge, 1 a green one and 2 a red one, each
        // with a matching status text color; the displayed status wording comes from getStatus,
        // not from this number.
        if(list.get(position).getStatusVal() == 0) {
            holder.monthName.setBackgroundResource(R.drawable.yellow_state);
            holder.status.setTextColor(Color.parseColor("#cc9327"));
        } else if(list.get(position).getStatusVal() == 1) {
            holder.monthName.setBackgroundResource(R.drawable.green_state);
            holder.status.setTextColor(Color.parseColor("#33af8a"));
        } else if(list.get(position).getStatusVal() == 2) {
            holder.monthName.setBackgroundResource(R.drawable.red_state);
            holder.status.setTextColor(Color.parseColor("#e2453f"));
        }

        // The same typeface call is made for all four text views on every bind.
        CommonUtilities.setTypeface(context,holder.batchName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context,holder.date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context,holder.status, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context,holder.monthName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Can be set after holders exist, because each holder reads the field at click time.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView batchName;
        TextView date;
        TextView monthName;
        TextView status;

        public MyViewHolder(View itemView) {
            super(itemView);
            batchName = (TextView)itemView.findViewById(R.id.batch_name);
            date = (TextView)itemView.findViewById(R.id.date);
            monthName = (TextView)itemView.findViewById(R.id.monthName);
            status = (TextView)itemView.findViewById(R.id.status);

            // getAdapterPosition is read when the tap happens, so the index reflects the row's
            // current place in the list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.leaveRecordItemClicked(v, getAdapterPosition());
                }
            });
        }
    }

    public interface ClickListener {
        void leaveRecordItemClicked(View leaveRecordView, int position);
    }
}
