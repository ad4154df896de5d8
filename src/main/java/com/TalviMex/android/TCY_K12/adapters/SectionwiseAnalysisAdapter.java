/*
 * Shows per-section test results in a RecyclerView: the section name, the score, attempted over
 * total questions, and correct over wrong. Wrong answers are worked out as attempted minus
 * correct, so both counts must be numeric strings.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.SectionwiseAnalysisHandler;

import java.util.List;

public class SectionwiseAnalysisAdapter extends RecyclerView.Adapter<SectionwiseAnalysisAdapter.CustomViewHolder >
{
    Context context;
    LayoutInflater inflater;
    List<SectionwiseAnalysisHandler> data;

    public SectionwiseAnalysisAdapter(Context con, List<SectionwiseAnalysisHandler> data)
    {
        this.context= con;
        this.data=data;
        inflater=LayoutInflater.from(con);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sectionwise_row, parent,false);
        CustomViewHolder holder=new CustomViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        holder.sectionName.setText(data.get(position).getSec_name());
        holder.score.setText(data.get(position).getSec_score());
        // Shows attempted over total, for example '10/20' for 10 attempted out of 20.
        holder.attemptTotalText.setText(data.get(position).getSec_attempt()+"/"+data.get(position).getSec_ques());
        // Integer.parseInt throws NumberFormatException for a count that is not numeric or is
        // empty, and that fails the bind.
        int q = Integer.parseInt(data.get(position).getSec_attempt());
        int c = Integer.parseInt(data.get(position).getSec_correct());
        // Unanswered questions are not counted as wrong: with 10 attempted and 7 correct this
        // gives 3, shown as '7/3'.
        int wrng = q-c;
        holder.correctWrongText.setText(data.get(position).getSec_correct()+"/"+wrng);
    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder
    {
        TextView sectionName;
        TextView attemptTotalText;
        TextView correctWrongText;
        TextView score;

        public CustomViewHolder(View itemView)
        {
            super(itemView);
            sectionName=(TextView) itemView.findViewById(R.id.section_name);
            attemptTotalText=(TextView)itemView.findViewById(R.id.attempt_total);
            correctWrongText=(TextView)itemView.findViewById(R.id.correct_wrong);
            score=(TextView)itemView.findViewById(R.id.score);
        }
    }
}
