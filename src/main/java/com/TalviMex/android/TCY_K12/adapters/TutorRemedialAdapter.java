/*
 * Lists tests in the tutor_assigned_row layout, coloring a circle by position and showing the
 * name, its first letter and an optional date. The action button shows only for items whose status
 * is 2, and its label comes from a database lookup: a matching resume_test row for this test and
 * the linked user makes it Resume, otherwise it reads Take Test. The row list is static and shared
 * by every instance, and animateTo reconciles it with a new list through removeItem, addItem1 and
 * moveItem so that RecyclerView can animate each change. Button taps go to the listener set
 * through setClickListener.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.model.TutorAssignedBean;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class TutorRemedialAdapter extends RecyclerView.Adapter<TutorRemedialAdapter.ViewHolder> {

    LayoutInflater inflater;
    /**
     * Static, so every instance shares it; the three-argument constructor replaces it, and the
     * two-argument one keeps the rows already there.
     */
    public static List<TutorAssignedBean> list = new ArrayList<>();
    Context context;
    boolean missedTests;
    /**
     * onBindViewHolder queries through dbhelper, which both constructors set.
     */
    private DBHelper dbhelper;

    ClickListener listener;

    /**
     * Copies data into a fresh list, which becomes the one shared by all instances.
     */
    public TutorRemedialAdapter(Context context, List<TutorAssignedBean> data, boolean missedTests) {
        this.context = context;
        list = new ArrayList<>(data);
        inflater = LayoutInflater.from(context);
        this.missedTests = missedTests;
        dbhelper = CommonUtilities.getDBObject(context);
    }

    public TutorRemedialAdapter(Context context, boolean missedTests) {

        this.context = context;
        this.missedTests = missedTests;
        dbhelper = CommonUtilities.getDBObject(context);
        inflater = LayoutInflater.from(context);

    }

    /**
     * Appends the item and rebinds all rows.
     */
    public void addItem(TutorAssignedBean item) {
        list.add(item);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.tutor_assigned_row, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        int colorResourceId;
        // Cycles through three drawables by row; position 4 gives 4 % 3 = 1, which picks the
        // second.
        switch (position % 3) {
            case 0:
                colorResourceId = R.drawable.circle_orange_tests;
                break;
            case 1:
                colorResourceId = R.drawable.circle_purple_tests;
                break;
            case 2:
                colorResourceId = R.drawable.circle_maroon_tests;
                break;
            default:
                colorResourceId = R.drawable.circle_orange_tests;
                break;
        }
        holder.circle.setBackgroundResource(colorResourceId);

        holder.tv_title.setText(list.get(position).getTest_name());

        // Shows the first letter of the test name, or R when the name is empty.
        holder.circle.setText((list.get(position).getTest_name().isEmpty()) ? "R" : (list.get(position).getTest_name().charAt(0)) + "");

        holder.tv_date.setText(list.get(position).getAdded_date());

        holder.tv_date.setVisibility(list.get(position).getAdded_date().isEmpty() ? View.GONE : View.VISIBLE);

        holder.tv_score.setVisibility(View.GONE);


        if (missedTests) {
            holder.take_test_btn.setVisibility(View.GONE);
        }

        // Status alone decides visibility here: 2 shows the button, and any other value hides it.
        holder.take_test_btn.setVisibility(
                (list.get(position).getStatus() == 2) ? View.VISIBLE : View.GONE);


        // Quotes are doubled so the values stay literals inside the SQL condition
        long test_id = dbhelper.getFullCount("resume_test",
                "test_id like '" + String.valueOf(list.get(position).getTestid()).replace("'", "''") + "' AND user_id = '"
                        + String.valueOf(SharedPrefManager.getPrefVal(context, "sas_linked_id")).replace("'", "''") + "'");

        // The label is set on every bind, whether or not the button is visible, so a recycled
        // holder never keeps the label of its previous item.
        if (test_id > 0) {
            holder.take_test_btn.setText("Resume");
        } else {
            holder.take_test_btn.setText("Take Test");
        }

        // Reports the position at tap time, which is NO_POSITION once the row has been removed.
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

        TextView circle, tv_title, tv_score, tv_date;
        Button take_test_btn;


        public ViewHolder(View view) {

            super(view);

            circle = view.findViewById(R.id.circle);
            tv_title = view.findViewById(R.id.tv_title);
            tv_score = view.findViewById(R.id.tv_score);
            tv_date = view.findViewById(R.id.tv_date);
            take_test_btn = view.findViewById(R.id.take_test_btn);


        }
    }

    public interface ClickListener {

        void ItemClicked(View view, int position);
    }

    /**
     * newPos is counted after the removal.
     */
    public void moveItem(int oldPos, int newPos) {
        final TutorAssignedBean model = list.remove(oldPos);
        list.add(newPos, model);
        notifyItemMoved(oldPos, newPos);
    }

    /**
     * Removals run first, then additions, then moves. With [A,B] and a new list [B,C], A is
     * removed, C is inserted at index 1, and no move is needed.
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
        // Goes backward so that each removal leaves the lower indices still to be visited
        // unchanged.
        for (int i = list.size() - 1; i >= 0; i--) {
            final TutorAssignedBean model = list.get(i);
            if (!newTests.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<TutorAssignedBean> newTests) {
        // A missing item is inserted at its own index in newTests.
        for (int i = 0, count = newTests.size(); i < count; i++) {
            final TutorAssignedBean model = newTests.get(i);
            if (!list.contains(model)) {
                addItem1(i, model);
            }
        }
    }

    /**
     * Sends a single insert notification, unlike addItem.
     */
    public void addItem1(int position, TutorAssignedBean model) {
        list.add(position, model);
        notifyItemInserted(position);
    }

    private void applyAndAnimateMovedItems(List<TutorAssignedBean> newTests) {
        // Goes from the last target index down and moves each item that sits elsewhere.
        for (int toPosition = newTests.size() - 1; toPosition >= 0; toPosition--) {
            final TutorAssignedBean model = newTests.get(toPosition);
            final int fromPosition = list.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
