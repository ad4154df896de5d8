/*
 * Lists missed topics like the PPT status list, and can also reshape its contents in place with
 * row animations. The topics live in a static list shared by every instance. The three-argument
 * constructor replaces that shared list with the caller's, and addItem appends with a full
 * refresh. animateTo brings the shared list into line with a new list in three passes: removals,
 * then additions, then moves. Each pass sends per-row notifications so RecyclerView can animate
 * the change. Taps on a row's request button go to the listener from setClickListener.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.Missed_Topic;

import java.util.ArrayList;
import java.util.List;

public class MissedTopicAdapter extends RecyclerView.Adapter<MissedTopicAdapter.ViewHolder>{

    LayoutInflater inflater;
    /**
     * Static, so replacing or changing it through any instance changes what every instance
     * displays.
     */
    public static List<Missed_Topic> list = new ArrayList<>();
    ClickListener listener;
    Context context;
    boolean missedTests;

    public MissedTopicAdapter(Context context) {
        this.context=context;
        inflater= LayoutInflater.from(context);
    }

    public MissedTopicAdapter(Context context, List<Missed_Topic> list,boolean missedTests) {
        this.context=context;
        // Assigns the caller's list object itself, so later changes the caller makes to it appear
        // here once the adapter is notified.
        MissedTopicAdapter.list=list;
        inflater= LayoutInflater.from(context);
        this.missedTests=missedTests;
    }

    public void addItem(Missed_Topic missed_topic) {
        list.add(missed_topic);
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use the leave record layout; the holder looks up the circle, title, score, date,
        // text and button ids in it.
        View v= inflater.inflate(R.layout.leave_record_row,parent,false);
        ViewHolder viewholder= new ViewHolder(v);

        return viewholder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Picks the circle colour from position modulo 3, with 0 orange, 1 purple and 2 maroon.
        final int wantColor=position%3;

        final int purple = 1, orange = 0, maroon = 2;

        int type= R.drawable.circle_orange_tests;
        switch (wantColor)
        {
            case orange:
                type=R.drawable.circle_orange_tests;
                break;
            case purple:
                type=R.drawable.circle_purple_tests;
                break;
            case maroon:
                type=R.drawable.circle_maroon_tests;
                break;
            default:
                break;
        }
        holder.circle.setBackgroundResource(type);

        holder.tv_title.setText(list.get(position).getTopic_name());
        // An empty topic name shows "R" in the circle rather than failing on charAt(0).
        holder.circle.setText(list.get(position).getTopic_name().isEmpty() ? "R" : "" + list.get(position).getTopic_name().charAt(0));
        holder.tv_date.setText(list.get(position).getDate());
        holder.tv_date.setVisibility(list.get(position).getDate().isEmpty() ? View.GONE : View.VISIBLE);
        holder.tv_score.setVisibility(View.GONE);

        // A request_ppt of 0 offers the button, and 1, 2 and 3 show a coloured state text instead.
        // Other values leave both views as the last binding set them.
        if(list.get(position).getRequest_ppt() == 0) {
            holder.take_test_btn.setVisibility(View.VISIBLE);
            holder.take_test_btn.setText("Request PPT");
            holder.take_test_text.setVisibility(View.GONE);

        }
        else if(list.get(position).getRequest_ppt() == 1) {
            holder.take_test_btn.setVisibility(View.GONE);
            holder.take_test_text.setVisibility(View.VISIBLE);
            holder.take_test_text.setText("Requested");
            holder.take_test_text.setTextColor(Color.parseColor("#5ebe6e"));
        }

        else if(list.get(position).getRequest_ppt() == 2) {
            holder.take_test_btn.setVisibility(View.GONE);
            holder.take_test_text.setVisibility(View.VISIBLE);
            holder.take_test_text.setText("Accepted");
            holder.take_test_text.setTextColor(Color.parseColor("#d6ae3b"));
        }

        else if(list.get(position).getRequest_ppt() == 3) {
            holder.take_test_btn.setVisibility(View.GONE);
            holder.take_test_text.setVisibility(View.VISIBLE);
            holder.take_test_text.setText("Rejected");
            holder.take_test_text.setTextColor(Color.parseColor("#FF0000"));
        }

        // Reads the holder's position at click time, so rows moved by animateTo report their
        // current index.
        holder.take_test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.ItemClicked(v,holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title,tv_score,tv_date,circle,take_test_text;
        Button take_test_btn;

        public ViewHolder(View view) {
            super(view);

            circle=view.findViewById(R.id.circle);

            tv_title=view.findViewById(R.id.tv_title);
            tv_score=view.findViewById(R.id.tv_score);
            tv_date=view.findViewById(R.id.tv_date);

            take_test_text=view.findViewById(R.id.take_test_text);
            take_test_btn=view.findViewById(R.id.take_test_btn);

        }
    }

    public void setClickListener(ClickListener clickListener)
    {
        this.listener=clickListener;
    }


    public interface ClickListener {
        void ItemClicked(View v, int position);
    }


    /**
     * Removes and then reinserts the item, shifting every item between the two positions by one.
     * For example, moving 0 to 2 in [A,B,C] gives [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Missed_Topic modal = list.remove(fromPosition);
        list.add(toPosition, modal);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * The order of the passes matters: removals leave only wanted items, additions insert the
     * missing ones at their target index, and moves fix the order. For example, current [A,B,C]
     * and new [C,A,D]: removing B gives [A,C], inserting D at 2 gives [A,C,D], and moving A from 0
     * to 1 gives [C,A,D].
     */
    public void animateTo(List<Missed_Topic> ptSummaryReportList) {
        applyAndAnimateRemovals(ptSummaryReportList);
        applyAndAnimateAdditions(ptSummaryReportList);
        applyAndAnimateMovedItems(ptSummaryReportList);
    }

    /**
     * Notifies only the removed row so RecyclerView animates it out, then returns the removed
     * topic.
     */
    public Missed_Topic removeItem(int position) {
        final Missed_Topic model = list.remove(position);
        notifyItemRemoved(position);
        return model;
    }


    private void applyAndAnimateRemovals(List<Missed_Topic> newModels) {
        // Walks from the end, so removing index i never shifts the indexes still to be visited.
        // Matching uses Missed_Topic's equals through contains.
        for (int i = list.size() - 1; i >= 0; i--) {
            final Missed_Topic model = list.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Missed_Topic> newModels) {
        // Inserts each missing topic at its index in the new list. When the new list has no
        // duplicates, running removals first keeps that index within the current size.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Missed_Topic model = newModels.get(i);
            if (!list.contains(model)) {
                addItem1(i, model);
            }
        }
    }
    /**
     * position must lie between 0 and the list size, or List.add throws IndexOutOfBoundsException.
     */
    public void addItem1(int position, Missed_Topic model) {
        list.add(position, model);
        notifyItemInserted(position);
    }

    private void applyAndAnimateMovedItems(List<Missed_Topic> newModels) {
        // Walks the new list from the end, moving each topic found at another index to its target
        // index. indexOf returns the first match, so with duplicates only the first copy is moved.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Missed_Topic model = newModels.get(toPosition);
            final int fromPosition = list.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
