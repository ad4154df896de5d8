/*
 * Shows a list of tests as tutor_assigned_row rows, each with a letter in a circle whose
 * background cycles among three drawables, the test name, an optional date, and either an action
 * button or a status label. The missedTests flag picks the button rule: the request state for
 * missed tests, or the item's status for the rest. Rows live in a static list, so every instance
 * of the adapter reads and changes the same rows. animateTo brings that list into line with a new
 * one through removeItem, addItem1 and moveItem, and each of these sends a single-item
 * notification so RecyclerView can animate the change. Button taps go to the listener set through
 * setClickListener.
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
import com.TalviMex.android.TCY_K12.model.TutorAssignedBean;

import java.util.ArrayList;
import java.util.List;

public class TutorMissedAdapter  extends RecyclerView.Adapter<TutorMissedAdapter.ViewHolder>  {

    LayoutInflater inflater;
    /**
     * Static, so it outlives any instance; the three-argument constructor replaces it, while the
     * two-argument one keeps whatever rows it already holds.
     */
    public static List<TutorAssignedBean> list = new ArrayList<>();
    Context context;
    /**
     * When true, the button shows the request state of a missed test; when false, it follows the
     * item's status.
     */
    boolean missedTests;


    /**
     * Null until setClickListener is called; taps are ignored while it is null.
     */
    ClickListener listener;

    /**
     * Copies data into a new list, so later changes to the caller's list do not show here, and
     * that copy becomes the list shared by all instances.
     */
    public TutorMissedAdapter(Context context, List<TutorAssignedBean> data, boolean missedTests) {
        this.context = context;
        list = new ArrayList<>(data);
        inflater = LayoutInflater.from(context);
        this.missedTests = missedTests;
    }

    public TutorMissedAdapter(Context context, boolean missedTests) {

        this.context = context;
        this.missedTests = missedTests;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Appends at the end and rebinds every row, since no single-item notification is sent.
     */
    public void addItem(TutorAssignedBean item) {
        list.add(item);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.tutor_assigned_row, viewGroup, false);

        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        int resourceId;
        // For a non-negative position, position % 3 is 0, 1 or 2, so positions 0, 3, 6 get the
        // first drawable, 1, 4, 7 the second and 2, 5, 8 the third.
        switch (position % 3) {
            case 0:
                resourceId = R.drawable.circle_orange_tests;
                break;
            case 1:
                resourceId = R.drawable.circle_purple_tests;
                break;
            case 2:
                resourceId = R.drawable.circle_maroon_tests;
                break;
            default:
                resourceId = R.drawable.circle_orange_tests;
                break;
        }
        holder.circle.setBackgroundResource(resourceId);

        holder.tv_title.setText(list.get(position).getTest_name());

        // Shows the first character of the test name, or R when the name is empty; "Algebra" gives
        // "A".
        holder.circle.setText((list.get(position).getTest_name().isEmpty()) ? "R" : (list.get(position).getTest_name().charAt(0))+"");

        holder.tv_date.setText(list.get(position).getAdded_date());

        // An empty date hides the view and any other value shows it, which also undoes a hide left
        // on a recycled row.
        holder.tv_date.setVisibility(list.get(position).getAdded_date().isEmpty() ? View.GONE : View.VISIBLE);

        holder.tv_score.setVisibility(View.GONE);



        // Request states map as follows: 0 shows the Request Test button, while 1 Requested, 2
        // Accepted and 3 Rejected hide the button and show colored text. Any other value changes
        // neither the button nor the label, so both keep whatever a recycled row set.
        if (missedTests) {

            if(list.get(position).getTest_requested() == 0){
                holder.take_test_btn.setVisibility(View.VISIBLE);
                holder.take_test_btn.setText("Request Test");
                holder.take_test_text.setVisibility(View.GONE);
            }else if (list.get(position).getTest_requested() == 1) {

                holder.take_test_btn.setVisibility(View.GONE);
                holder.take_test_text.setVisibility(View.VISIBLE);
                holder.take_test_text.setText("Requested");
                holder.take_test_text.setTextColor(Color.parseColor("#5ebe6e"));

            } else if (list.get(position).getTest_requested() == 2) {
                holder.take_test_btn.setVisibility(View.GONE);
                holder.take_test_text.setVisibility(View.VISIBLE);
                holder.take_test_text.setText("Accepted");
                holder.take_test_text.setTextColor(Color.parseColor("#d6ae3b"));

            } else if (list.get(position).getTest_requested() == 3) {
                holder.take_test_btn.setVisibility(View.GONE);
                holder.take_test_text.setVisibility(View.VISIBLE);
                holder.take_test_text.setText("Rejected");
                holder.take_test_text.setTextColor(Color.parseColor("#FF0000"));

            }

        } else {
            // Outside missed mode the button shows only when status is 2.
            holder.take_test_btn.setVisibility(
                    (list.get(position).getStatus() == 2) ? View.VISIBLE : View.GONE);

        }

        // The position is read at tap time through getAdapterPosition, so moves and removals since
        // the bind are counted; it is RecyclerView.NO_POSITION once the row is no longer in the
        // adapter.
        holder.take_test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null)
                    listener.ItemClicked(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    public void setClickListener(ClickListener listen) {

        this.listener = listen;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView circle, tv_title, tv_score, tv_date,take_test_text;
        Button take_test_btn;


        public ViewHolder(View view) {

            super(view);

            circle = view.findViewById(R.id.circle);
            tv_title = view.findViewById(R.id.tv_title);
            tv_score = view.findViewById(R.id.tv_score);
            tv_date = view.findViewById(R.id.tv_date);
            take_test_text = view.findViewById(R.id.take_test_text);
            take_test_btn = view.findViewById(R.id.take_test_btn);


        }
    }

    public interface ClickListener {

        void ItemClicked(View view, int position);
    }

    /**
     * Removes and then reinserts, so newPos counts positions after the removal; moving 0 to 2 in
     * [A,B,C] gives [B,C,A].
     */
    public void moveItem(int oldPos, int newPos) {
        final TutorAssignedBean model = list.remove(oldPos);
        list.add(newPos, model);
        notifyItemMoved(oldPos, newPos);
    }

    /**
     * Removals run first, then additions, then moves. For [A,B,C] and a new list [C,A,D], B is
     * removed giving [A,C], D is inserted at 2 giving [A,C,D], and A moves from 0 to 1 giving
     * [C,A,D]. Items are matched by equals through contains and indexOf.
     */
    public void animateTo(List<TutorAssignedBean> tests) {
        applyAndAnimateRemovals(tests);
        applyAndAnimateAdditions(tests);
        applyAndAnimateMovedItems(tests);
    }

    public TutorAssignedBean removeItem(int position) {
        final TutorAssignedBean model = list.remove(position);
        notifyItemRemoved(position);
        return model;
    }


    private void applyAndAnimateRemovals(List<TutorAssignedBean> newTests) {
        // Walks backward so that removing index i does not shift the indices still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            final TutorAssignedBean model = list.get(i);
            if (!newTests.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<TutorAssignedBean> newTests) {
        // Each item missing from the list is inserted at its own index in newTests.
        for (int i = 0, count = newTests.size(); i < count; i++) {
            final TutorAssignedBean model = newTests.get(i);
            if (!list.contains(model)) {
                addItem1(i, model);
            }
        }
    }

    /**
     * Inserts at position and notifies only that row, unlike addItem.
     */
    public void addItem1(int position, TutorAssignedBean model) {
        list.add(position, model);
        notifyItemInserted(position);
    }

    private void applyAndAnimateMovedItems(List<TutorAssignedBean> newTests) {
        // Walks newTests from the end and moves each item that sits at a different index to its
        // target index.
        for (int toPosition = newTests.size() - 1; toPosition >= 0; toPosition--) {
            final TutorAssignedBean model = newTests.get(toPosition);
            final int fromPosition = list.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
