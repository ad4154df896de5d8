/*
 * Lists attendance per course in a ListView; each row shows the course name, a progress bar and a
 * percentage label. Red, yellow and green progress drawables are loaded once in the constructor.
 * Each bind picks one of them by the integer part of the course's progress and gives the bar its
 * own mutated copy. The label's text color switches between white and black at a separate
 * threshold.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.CourseAttendanceBean;

import java.util.ArrayList;

public class CourseAttendanceAdapter extends BaseAdapter {
    Context context;
    ArrayList<CourseAttendanceBean> data;
    LayoutInflater inflater;
    /**
     * The order matters: index 0 is red, 1 is yellow and 2 is green, matching the thresholds in
     * getView.
     */
    Drawable[] progressDrawables;

    public CourseAttendanceAdapter(Context context, ArrayList<CourseAttendanceBean> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressDrawables = new Drawable[]{
                ContextCompat.getDrawable(context,R.drawable.attendance_progress_red),
                ContextCompat.getDrawable(context,R.drawable.attendance_progress_yellow),
                ContextCompat.getDrawable(context,R.drawable.attendance_progress_green)
        };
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // Inflates only when there is no recycled row; otherwise it reuses the holder stored in
        // the view's tag.
        if(view==null){
            view=inflater.inflate(R.layout.course_wise_row,viewGroup,false);

            holder=new ViewHolder();

            holder.course_name=(TextView)view.findViewById(R.id.course_name);
            holder.progress=(ProgressBar)view.findViewById(R.id.progress);
            holder.percentage_txt=(TextView) view.findViewById(R.id.percentage_txt);

            view.setTag(holder);

        }
        else {
            holder=(ViewHolder)view.getTag();
        }

        holder.course_name.setText(data.get(i).getCourseName());
        // The cast drops any fraction, so a progress of 65.9 fills the bar to 65; the label below
        // uses the value as it is.
        holder.progress.setProgress((int) data.get(i).getProgress());
        holder.percentage_txt.setText(data.get(i).getProgress()+" %");

        // The cast value picks the color: 70 gives green, 45 gives yellow, and 32.9 becomes 32,
        // which gives red.
        if((int) data.get(i).getProgress()>=66){
            // newDrawable plus mutate gives each bar its own drawable state. Without them, bars
            // built from the same resource would share state, and changing one could change the
            // others.
            holder.progress.setProgressDrawable(progressDrawables[2].getConstantState().newDrawable(context.getResources()).mutate());
        }
        else if((int) data.get(i).getProgress()>=33){
            holder.progress.setProgressDrawable(progressDrawables[1].getConstantState().newDrawable(context.getResources()).mutate());
        }else {
            holder.progress.setProgressDrawable(progressDrawables[0].getConstantState().newDrawable(context.getResources()).mutate());
        }
        // This threshold (60) compares the uncast value and differs from the color bands: 60.5
        // gives white text, 60 gives black, and 62 gives white text on a yellow bar.
        holder.percentage_txt.setTextColor(data.get(i).getProgress()>60?Color.WHITE:Color.BLACK);

        return view;
    }

    class ViewHolder{
        TextView course_name;
        TextView  percentage_txt;
        ProgressBar progress;
    }
}
