/*
 * Shows chapters as rows, each with a name and a checkbox. Each chapter's selected flag in the
 * shared model list is kept in step with its checkbox. The caller keeps the list, so it can read
 * which chapters were chosen from its own reference.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.PtChapterHandler;

import java.util.ArrayList;

public class PtChapterListAdapter extends RecyclerView.Adapter<PtChapterListAdapter.ChapterViewHolder> {

    ArrayList<PtChapterHandler> data;

    Context context;

    public PtChapterListAdapter(Context context, ArrayList<PtChapterHandler> list){

        this.context = context;

        this.data = list;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view =  LayoutInflater.from(context).inflate(R.layout.pt_chapter_list_row,viewGroup,false);
        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChapterViewHolder holder, final int position) {

        holder.chaptername.setText(data.get(position).getChapterName());

        // The checked state is always set from the model, because a recycled row would otherwise
        // keep its previous chapter's tick.
        if(data.get(position).getSelected())
            holder.chap_selected.setChecked(true);

        else
            holder.chap_selected.setChecked(false);

        // The listener captures the position at bind time. A click copies the checkbox's new state
        // into that chapter's model.
        holder.chap_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckBox checkbox = (CheckBox) view;

                if ((checkbox).isChecked()) {

                    data.get(position).setSelected(true);

                } else {

                    data.get(position).setSelected(false);
                }

                // Rebinds every row, so all checkboxes are redrawn from the model after the
                // change.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {

        TextView chaptername;

        CheckBox chap_selected;

        public ChapterViewHolder(View itemView) {
            super(itemView);

            chaptername = (TextView) itemView.findViewById(R.id.chapter_name);

            chap_selected = (CheckBox) itemView.findViewById(R.id.chap_selected);
        }
    }
}
