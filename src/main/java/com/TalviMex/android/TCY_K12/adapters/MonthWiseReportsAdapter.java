/*
 * Lists month reports in a RecyclerView, each row showing the month name, a circle holding its
 * first letter tinted by a repeating three-colour cycle, and an icon set in the AWESOME typeface.
 * onCreateViewHolder inflates a row and its holder, and onBindViewHolder fills that holder from
 * the shared models list for each position. A tap on a row is passed to the optional ClickListener
 * along with the holder's current adapter position.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.MonthWiseReportBean;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * This Adapter shows months, display months wise report.
 */
public class MonthWiseReportsAdapter extends RecyclerView.Adapter<MonthWiseReportsAdapter.ViewHolder> {
    /**
     * Codes for the circle colours, matched against position % 3 in onBindViewHolder, so they must
     * stay 0, 1 and 2 to cover every remainder.
     */
    final int maroon = 2;
    final int purple = 1;
    final int orange = 0;
    List<MonthWiseReportBean> models = new ArrayList<MonthWiseReportBean>();
    Context context;
    LayoutInflater inflater;
    private ClickListener listener;

    public MonthWiseReportsAdapter(Context c, List<MonthWiseReportBean> m) {
        context = c;
        // Only the reference is stored, so later changes the caller makes to this list are seen by
        // getItemCount and binding once the adapter is notified.
        models = m;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.monthwise_report_custom_row, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int int_color = orange;
        int color = R.drawable.circle_orange_tests;
        // Rows cycle orange, purple, maroon: position 4 gives 4 % 3 = 1, a purple circle. The
        // default branch is reached only if these constants change.
        int_color = position % 3;

        holder.title.setText(models.get(position).getMonth());
        holder.description.setText("");
        // The first letter is read only for a non-empty month, since charAt(0) on an empty string
        // would throw.
        if (!models.get(position).getMonth().isEmpty())
            holder.circle.setText(models.get(position).getMonth().charAt(0) + "");
        switch (int_color) {
            case orange:
                color = R.drawable.circle_orange_tests;
                break;

            case purple:
                color = R.drawable.circle_purple_tests;
                break;

            case maroon:
                color = R.drawable.circle_maroon_tests;
                break;

            default:
                color = R.drawable.circle_orange_tests;
                break;
        }
        holder.circle.setBackgroundResource(color);
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Each click reads this field when it happens, so the listener can be set before or after rows
     * are bound; passing null turns clicks off.
     */
    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        public void ItemClicked(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView circle;
        TextView title;
        TextView description;
        CustomTextviews icon;

        public ViewHolder(View c) {
            super(c);
            circle = (TextView) c.findViewById(R.id.circle);
            title = (TextView) c.findViewById(R.id.title);
            description = (TextView) c.findViewById(R.id.description);
            icon = (CustomTextviews) c.findViewById(R.id.icon);

            // One listener is attached per inflated row, not per bind, and it asks for the
            // position at click time, so it reports where the row is now rather than where it was
            // first bound.
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.ItemClicked(v, getAdapterPosition());
                    }
                }
            });
        }

    }
}
