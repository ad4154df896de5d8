/*
 * Lists assigned tests in a RecyclerView. Each row shows a coloured initial circle, the title, the
 * date and a Take Test or Resume button. The backing list is static, so every instance reads and
 * edits the same list. Button taps go to the ClickListener set through setClickListener, with the
 * adapter position at tap time. animateTo reconciles the shared list with a new one in three
 * passes, removals, then additions, then moves, and sends a notification for each item. Each bind
 * queries DBHelper for a saved resume entry to choose the button label.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.database.DatabaseUtils;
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

public class TutorAssignedAdapter extends RecyclerView.Adapter<TutorAssignedAdapter.ViewHolder>
{
    /**
     * Static, so every instance of this adapter shares one list. A constructor's list argument
     * replaces it with a copy; items also arrive through addItem, addItem1 and animateTo.
     */
    public static List<TutorAssignedBean> list = new ArrayList<>();

    Context context;
    LayoutInflater inflater;
    /**
     * When true, the button is hidden on every row.
     */
    boolean missedTests;
    /**
     * May be null; in that case taps are ignored.
     */
    ClickListener listener;
    private DBHelper dbhelper;

    public TutorAssignedAdapter(Context c, List<TutorAssignedBean> list, boolean missedTests) {
        context = c;
        TutorAssignedAdapter.list = new ArrayList<>(list);
        this.inflater = LayoutInflater.from(context);
        this.missedTests = missedTests;
        dbhelper = CommonUtilities.getDBObject(context);
    }

    /**
     * Leaves the static list untouched, so it shows whatever an earlier instance left there.
     */
    public TutorAssignedAdapter(Context c, boolean missedTests) {
        context = c;
        this.missedTests = missedTests;
        this.inflater = LayoutInflater.from(context);
        dbhelper = CommonUtilities.getDBObject(context);
    }

    public void addItem(final TutorAssignedBean item) {
        list.add(item);
        notifyDataSetChanged();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.tutor_assigned_row, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        //bind data to the views created in row xml
        int pos = position%3;
        int id=0;
        switch (pos)
        {
            case 0:
                id = R.drawable.circle_orange_tests;
                break;
            case 1:
                id = R.drawable.circle_purple_tests;
                break;
            case 2:
                id = R.drawable.circle_maroon_tests;
                break;
        }
        holder.circle.setBackgroundResource(id);
        holder.tv_title.setText(list.get(position).getTest_name());
        // The circle shows the first letter of the name, so "Algebra" gives "A"; an empty name
        // shows "R".
        holder.circle.setText(list.get(position).getTest_name().isEmpty()?"R":""+(list.get(position).getTest_name().charAt(0)));

        holder.tv_date.setText(list.get(position).getAdded_date());
        // The date line is hidden when the date string is empty.
        holder.tv_date.setVisibility(list.get(position).getAdded_date().isEmpty()?View.GONE:View.VISIBLE);
        holder.tv_score.setVisibility(View.GONE);

        if (missedTests)
            holder.take_test_btn.setVisibility(View.GONE);

        // Outside missed tests, only status 2 shows the button. The query below counts resume_test
        // rows for this test and the "sas_linked_id" user, with both values escaped by
        // sqlEscapeString.
        holder.take_test_btn.setVisibility(!missedTests && list.get(position).getStatus()==2?View.VISIBLE:View.GONE);

        // a saved resume entry for this test and user means it can be resumed
        if(dbhelper.getFullCount("resume_test", "test_id like "+ DatabaseUtils.sqlEscapeString(String.valueOf(list.get(position).getTestid()))+" AND " +
                "user_id = "+ DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(context, "sas_linked_id")))) <= 0)
            holder.take_test_btn.setText("Take Test");
        else
            holder.take_test_btn.setText("Resume");

        //button take test clicked listener
        holder.take_test_btn.setOnClickListener(new View.OnClickListener() {
            // getAdapterPosition is read at tap time, so the position reflects any later moves or
            // removals.
            @Override
            public void onClick(View v) {
                    if (listener!=null)
                        listener.ItemClicked(v,holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView circle,tv_title, tv_score,tv_date;
        Button take_test_btn;

        public ViewHolder(View v) {
            super(v);
            circle= (TextView) v.findViewById(R.id.circle);
            tv_title= (TextView) v.findViewById(R.id.tv_title);
            tv_score= (TextView) v.findViewById(R.id.tv_score);
            tv_date= (TextView) v.findViewById(R.id.tv_date);
            take_test_btn= (Button) v.findViewById(R.id.take_test_btn);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.listener = clickListener;
    }

    public interface ClickListener {
        void ItemClicked(View v, int position);
       }


    public void moveItem(int fromPosition, int toPosition) {
        // Removes first and then inserts, so in [A,B,C] moving 0 to 2 gives [B,C,A].
        final TutorAssignedBean model = list.remove(fromPosition);
        list.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order of passes matters. With list [A,B,C] and models [C,A,D], removals drop B to give
     * [A,C]. Additions insert D at index 2 to give [A,C,D]. Moves, scanning from the end, shift A
     * from 0 to 1 to give [C,A,D].
     */
    public void animateTo(List<TutorAssignedBean> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    public TutorAssignedBean removeItem(int position) {
        final TutorAssignedBean model=list.remove(position);
       notifyItemRemoved(position);
        return model;
    }

    private void applyAndAnimateRemovals(List<TutorAssignedBean> newModels) {
        // Scans backwards so each removal does not shift indices that have not been visited yet.
        for (int i = list.size() - 1; i >= 0; i--) {
            final TutorAssignedBean model=list.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<TutorAssignedBean> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final TutorAssignedBean model = newModels.get(i);
            // contains relies on TutorAssignedBean's equals to match items between the two lists.
            if (!list.contains(model)) {
                addItem1(i, model);
            }
        }
    }

    public void addItem1(int position,  TutorAssignedBean model)
    {
        // Inserts at the index the item has in the new list, which is valid because earlier
        // indices were filled in order.
        list.add(position, model);
        notifyItemInserted(position);
    }

    private void applyAndAnimateMovedItems(List<TutorAssignedBean> newModels) {
        // Scans from the end so items already placed at higher indices are not disturbed by later
        // moves.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final TutorAssignedBean model = newModels.get(toPosition);
            final int fromPosition = list.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
