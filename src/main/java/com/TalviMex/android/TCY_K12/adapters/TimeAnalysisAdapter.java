/*
 * Shows a per-question time analysis in a RecyclerView. Each row has the question number, topic
 * name, time text and a result icon. The list is kept by reference, so the caller's later changes
 * appear after a notify call.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.TimeAnalysisHandler;

import java.util.List;

public class TimeAnalysisAdapter extends RecyclerView.Adapter<TimeAnalysisAdapter.TimeViewHolder> {
    List<TimeAnalysisHandler> data;
    Context context;

    public TimeAnalysisAdapter(Context context, List<TimeAnalysisHandler> data) {
        this.context = context;
        this.data = data;

    }

    @Override
    public TimeViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the row use the RecyclerView's
        // layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.time_analysis_row, parent, false);
        TimeViewHolder vh = new TimeViewHolder(v);
        return vh;
    }

    /**
     * The int question number is concatenated with "" so setText receives a String and not a
     * resource id.
     */
    @Override
    public void onBindViewHolder(TimeViewHolder holder, final int pos) {
        //bind data to the views
        holder.qno.setText(""+ data.get(pos).getQueNo());
        holder.topic_name.setText(data.get(pos).getTopicNAme());
        holder.result.setText(data.get(pos).getTime());

        //set the wrong or check drawable based on the question result, hide it otherwise
        holder.thumb.setVisibility(View.VISIBLE);
        // Result 0 shows the wrong icon and 1 the check icon. Any other value hides the icon but
        // keeps its space. Visibility is reset to VISIBLE first because a recycled holder may have
        // been hidden.
        if(data.get(pos).getResult() == 0)
            holder.thumb.setImageResource((R.drawable.wrong));

        else if(data.get(pos).getResult() == 1)
            holder.thumb.setImageResource((R.drawable.check));
        else
            holder.thumb.setVisibility(View.INVISIBLE);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the four row views once per holder, so binding does not search the layout again.
     */
    public class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView qno, topic_name, result;
        ImageView thumb;
        public TimeViewHolder(View v) {
            super(v);
            qno = (TextView) v.findViewById(R.id.ques_no);
            topic_name = (TextView) v.findViewById(R.id.topic_name);
            result = (TextView) v.findViewById(R.id.result);
            thumb = (ImageView) v.findViewById(R.id.thumbsup_icon);
        }
    }
}
