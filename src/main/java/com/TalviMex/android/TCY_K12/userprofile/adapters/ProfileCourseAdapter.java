/*
 * Renders course rows with up to three labeled fields (course name, end date and batch name),
 * hiding any field whose value is null or empty. Each field is a group of three views: a label,
 * the value text and one of v1, v2 or v3, which are always shown or hidden together.
 * onBindViewHolder treats the three groups independently, so a row can show any combination of
 * them. Holders are inflated from profile_course_row and report taps through the optional
 * ClickListener.
 */
package com.TalviMex.android.TCY_K12.userprofile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileCourseHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.List;

public class ProfileCourseAdapter extends RecyclerView.Adapter<ProfileCourseAdapter.MyViewHolder> {
    Context context;
    public List<ProfileCourseHandler> list;
    LayoutInflater inflater;
    private ClickListener clickListener;

    public ProfileCourseAdapter(Context context, List<ProfileCourseHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.profile_course_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Null is checked before isEmpty so that a missing name doesn't throw; GONE also removes
        // the views' space from the layout, so the remaining groups close up.
        if(list.get(position).getCourse_name() == null || list.get(position).getCourse_name().isEmpty()){
            holder.labelOne.setVisibility(View.GONE);
            holder.courseName.setVisibility(View.GONE);
            holder.v1.setVisibility(View.GONE);
        }else {
            holder.labelOne.setVisibility(View.VISIBLE);
            holder.courseName.setVisibility(View.VISIBLE);
            holder.v1.setVisibility(View.VISIBLE);
            holder.courseName.setText(list.get(position).getCourse_name());
        }
        // The course-name rule is applied here to the end date, with labelTwo and v2.
        if(list.get(position).getEnd_date() == null || list.get(position).getEnd_date().isEmpty()){
            holder.labelTwo.setVisibility(View.GONE);
            holder.endDate.setVisibility(View.GONE);
            holder.v2.setVisibility(View.GONE);
        }else {
            holder.labelTwo.setVisibility(View.VISIBLE);
            holder.endDate.setVisibility(View.VISIBLE);
            holder.v2.setVisibility(View.VISIBLE);
            holder.endDate.setText(list.get(position).getEnd_date());
        }
        // The same rule is applied to the batch name, with labelThree and v3; for example, a
        // course with a name and a batch but no end date shows only groups one and three.
        if(list.get(position).getBatch_name() == null || list.get(position).getBatch_name().isEmpty()){
            holder.labelThree.setVisibility(View.GONE);
            holder.batchName.setVisibility(View.GONE);
            holder.v3.setVisibility(View.GONE);
        }else {
            holder.labelThree.setVisibility(View.VISIBLE);
            holder.batchName.setVisibility(View.VISIBLE);
            holder.v3.setVisibility(View.VISIBLE);
            holder.batchName.setText(list.get(position).getBatch_name());
        }
        // The typeface is applied to all six text views on every bind, hidden ones included, so
        // each view already has the font when it next becomes visible.
        CommonUtilities.setTypeface(context, holder.labelOne, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.labelTwo, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.labelThree, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context,holder.courseName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context,holder.batchName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context,holder.endDate, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView labelOne;
        TextView labelTwo;
        TextView labelThree;

        TextView courseName;
        TextView batchName;
        TextView endDate;

        /**
         * v1, v2 and v3 belong to the course, end-date and batch groups in that order, and only
         * their visibility is ever changed.
         */
        View v1,v2,v3;

        public MyViewHolder(View itemView) {
            super(itemView);
            v1 = itemView.findViewById(R.id.v1);
            v2 = itemView.findViewById(R.id.v2);
            v3 = itemView.findViewById(R.id.v3);

            labelOne = (TextView) itemView.findViewById(R.id.label_one);
            labelTwo = (TextView) itemView.findViewById(R.id.label_two);
            labelThree = (TextView) itemView.findViewById(R.id.label_three);

            courseName = (TextView) itemView.findViewById(R.id.course_name);
            batchName = (TextView) itemView.findViewById(R.id.batch_name);
            endDate = (TextView) itemView.findViewById(R.id.end_date);



            // The listener is set once per holder, and it reads both the clickListener field and
            // the adapter position at click time, so a listener registered later still receives
            // taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.courseItemClicked(v, getAdapterPosition());
                }
            });
        }
    }

    public interface ClickListener {
        void courseItemClicked(View courseView, int position);
    }
}
