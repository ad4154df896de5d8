/*
 * Shows one numbered circle per question. When selection mode is on, the circle at pos is drawn
 * highlighted with white text, and all other circles use the normal selector drawables. notifyData
 * turns selection mode on, moves the highlight to the given position and rebinds every row. Taps
 * on a circle are passed to an optional ClickListener along with the adapter position.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.QuestionNumberHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.List;

public class QuestionNumbersAdapter extends RecyclerView.Adapter<QuestionNumbersAdapter.MyViewHolder> {

    List<QuestionNumberHandler> list;

    Context context;

    LayoutInflater inflater;

    /**
     * Starts with the value given to the constructor. notifyData sets it to true and nothing
     * resets it, so once on, a circle is always highlighted.
     */
    private boolean isSelection;

    /**
     * The highlighted position, 0 by default. It only has an effect while isSelection is true.
     */
    private int pos = 0;

    /**
     * A single field that is reassigned on every bind and then applied right away as that row's
     * background.
     */
    Drawable drawable;

    public QuestionNumbersAdapter(Context context, List<QuestionNumberHandler> list, boolean isSelection) {

        this.list = list;

        this.isSelection = isSelection;

        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.question_numbers_row, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {

        if(i == pos && isSelection) {

            CommonUtilities._Log(CommonUtilities.logs.e, "Position", i + " isSelected if=" + list.get(i).isQuestionSelected());

            drawable = ContextCompat.getDrawable(context, R.drawable.question_selected_circle);

            myViewHolder.ques_circle.setTextColor(context.getResources().getColor(R.color.white));
        } else {

            CommonUtilities._Log(CommonUtilities.logs.e, "Position", i + " isSelected else=" + list.get(i).isQuestionSelected());

            drawable = ContextCompat.getDrawable(context, R.drawable.question_no_selector);

            myViewHolder.ques_circle.setTextColor(ContextCompat.getColorStateList(context, R.drawable.question_no_text_selector));
        }

        // setBackground needs API 16 (Jelly Bean). Older versions fall back to
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            myViewHolder.ques_circle.setBackground(drawable);
        } else {

            myViewHolder.ques_circle.setBackgroundDrawable(drawable);
        }

        // Numbers are 1-based: position 0 shows "1" and position 9 shows "10".
        myViewHolder.ques_circle.setText("" + (i + 1));
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    public void notifyData(int pos) {

        this.isSelection = true;

        this.pos = pos;

        // The whole list is rebound because both the old and the new highlighted circles must be
        // redrawn.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView ques_circle;

        public MyViewHolder(View itemView) {
            super(itemView);

            ques_circle = (TextView) itemView.findViewById(R.id.ques_circle);

            this.ques_circle.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (clickListener != null) {

                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
                // removed or has not yet been laid out, so listeners may receive -1.
                clickListener.itemClicked(view, getAdapterPosition());
            }
        }
    }


    /**
     * When this is null, taps on the circles are ignored.
     */
    ClickListener clickListener;

    public void setClickListener(ClickListener cl) {

        this.clickListener = cl;
    }

    public interface ClickListener {

        void itemClicked(View view, int pos);
    }

}
