/*
 * Supplies the question-number bubbles for a list built from SaveCurrentState entries, one row per
 * entry in the given order. getView reuses recycled rows through the ViewHolder kept in each row's
 * tag and shows the section name with "Question " removed. It styles the circle by the entry's
 * status, with each later check overriding the earlier ones: green when attempted, blank when the
 * attempt text contains "unattempted", then red for not answered, mark for marked for review, and
 * mark plus the extra image for answered-and-marked.
 */
package com.TalviMex.android.TCY_K12.testplatform_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.testplatform.SaveCurrentState;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;

public class TrackingAdapterDeisgn extends BaseAdapter {
    public static final String TAG = "TrackingAdapter";
    private ArrayList<SaveCurrentState> searchAttemptedTests;
    private LayoutInflater inflater;
    Context context;
    int num;
    public TrackingAdapterDeisgn(Context c, ArrayList<SaveCurrentState> results) {
        searchAttemptedTests = results;
        inflater = LayoutInflater.from(c);
        this.context=c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled row is given; otherwise the holder saved in the tag
        // avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdialog_design, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, "Question 12" becomes "12"; a name without that prefix is shown unchanged.
        String sect_ques_name = searchAttemptedTests.get(position).getSectionName().replaceAll("Question ","");

        CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", "number "+sect_ques_name);

        // Only position 0 is parsed into num; if its stripped text is not a whole number, parseInt
        // throws NumberFormatException.
        if(position==0)
        num=Integer.parseInt(sect_ques_name);

        CommonUtilities.setTypeface(context,holder.attempt,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.BEBAS,0);

        holder.attempt.setText(sect_ques_name);
        // Hidden on every call because a recycled row may still show the image from an
        // answered-and-marked entry.
        holder.image.setVisibility(View.GONE);

        if (!searchAttemptedTests.get(position).getAttempt().contains("unattempted")) {
            holder.attempt.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_green);
        } else {
            holder.attempt.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_blank);
        }

        if (searchAttemptedTests.get(position).getNot_answered() == 1) {

            holder.attempt.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_red);
        }

        if (searchAttemptedTests.get(position).getMark_as_review() == 1) {

            holder.attempt.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_mark);

        }

        // Checked last, so it wins over the other flags. For example, an entry with not_answered 1
        // and mark_ans_review 1 ends with the mark background and the image visible.
        if (searchAttemptedTests.get(position).getMark_ans_review() == 1) {

            holder.attempt.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_mark);
            holder.image.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return searchAttemptedTests.size();
    }

    @Override
    public Object getItem(int position) {
        return searchAttemptedTests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    static class ViewHolder {
        RelativeLayout relative_attempt;
        TextView attempt;
        ImageView image;

        public ViewHolder(View v) {
            relative_attempt = (RelativeLayout) v.findViewById(R.id.relative_attempt);
            attempt = (TextView) v.findViewById(R.id.diagtext2);
            image = (ImageView) v.findViewById(R.id.showimage);
        }
    }
}
