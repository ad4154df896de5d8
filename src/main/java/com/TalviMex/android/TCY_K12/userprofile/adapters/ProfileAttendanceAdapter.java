/*
 * Shows one row per batch, with its attendance percentage as text and as a progress bar whose
 * drawable depends on the value's band. The constructor loads three progress drawables once, and
 * onBindViewHolder parses the percentage string, sets the bar and label, and gives each bar its
 * own copy of the drawable for that band. Row taps go to the optional ClickListener.
 */
package com.TalviMex.android.TCY_K12.userprofile.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileAttendanceHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.List;

public class ProfileAttendanceAdapter extends RecyclerView.Adapter<ProfileAttendanceAdapter.MyViewHolder> {
    Context context;
    public List<ProfileAttendanceHandler> list;
    LayoutInflater inflater;
    private ClickListener clickListener;
    /**
     * Indexed by band: 0 (red) below 34, 1 (yellow) from 34 to below 67, and 2 (green) at 67 and
     * above; the binding code relies on this order.
     */
    private Drawable[] progressDrawables;

    public ProfileAttendanceAdapter(Context context, List<ProfileAttendanceHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        progressDrawables = new Drawable[] {
                ContextCompat.getDrawable(context, R.drawable.attendance_progress_red),
                ContextCompat.getDrawable(context, R.drawable.attendance_progress_yellow),
                ContextCompat.getDrawable(context, R.drawable.attendance_progress_green),
        };

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.profile_attendance_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The percentage arrives as a string, and the cast after parsing truncates toward zero, so
        // "72.9" sets progress 72 while the label still reads "72.9%". A string that is not a
        // number makes Float.parseFloat throw NumberFormatException.
        holder.attendanceProgress.setProgress((int) Float.parseFloat(list.get(position).getPercentage()));
        holder.attendancePercentage.setText(list.get(position).getPercentage() + "%");
        holder.batchName.setText(list.get(position).getBatch_name());

        float attendanceValue = Float.parseFloat(list.get(position).getPercentage());

        // Example: 72.9 takes the green drawable, 34 takes the yellow one and 33.9 takes the red
        // one.
        if(attendanceValue >= 67) {
            // newDrawable from the constant state gives each bar a separate Drawable instance, so
            // no single object is attached to several bars that each set their own progress level.
            holder.attendanceProgress.setProgressDrawable(progressDrawables[2].getConstantState().newDrawable(context.getResources()));
        } else if(attendanceValue >= 34) {
            holder.attendanceProgress.setProgressDrawable(progressDrawables[1].getConstantState().newDrawable(context.getResources()));
        } else {
            holder.attendanceProgress.setProgressDrawable(progressDrawables[0].getConstantState().newDrawable(context.getResources()));
        }


        CommonUtilities.setTypeface(context,holder.attendancePercentage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context,holder.batchName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView attendancePercentage;
        TextView batchName;

        ProgressBar attendanceProgress;

        public MyViewHolder(View itemView) {
            super(itemView);
            batchName = (TextView) itemView.findViewById(R.id.batch_name);
            attendancePercentage = (TextView) itemView.findViewById(R.id.attendance_percentage);
            attendanceProgress = (ProgressBar)itemView.findViewById(R.id.attendance_progress);

            // getAdapterPosition is read at click time, so the reported index matches the row's
            // current place in the list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.attendanceItemClicked(v, getAdapterPosition());
                }
            });
        }
    }

    public interface ClickListener {
        void attendanceItemClicked(View batchView, int position);
    }
}
