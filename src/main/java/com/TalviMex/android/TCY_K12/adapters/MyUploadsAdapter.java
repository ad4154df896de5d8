/*
 * Shows uploaded answer-sheet entries as rows giving topic, test date, sheet count and a coloured
 * status. Each row gets a left border colour that cycles by position. A tap anywhere on a row is
 * reported to the registered ClickListener with the row's layout position.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.MyUploadsHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class MyUploadsAdapter extends RecyclerView.Adapter<MyUploadsAdapter.MyViewHolder> {

    ClickListener clickListener;
    List<MyUploadsHandler> list;
    LayoutInflater inflater;
    Context context;

    int[] colors;

    public MyUploadsAdapter(List<MyUploadsHandler> list, Context context) {
        // Copies the given list, so later additions or removals in the caller's list do not reach
        // this adapter.
        this.list = new ArrayList<>(list);
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Four fixed border colours, chosen by position modulo four.
        colors = new int[]{
                Color.parseColor("#FC6A6C"), Color.parseColor("#FE9253"), Color.parseColor("#28C2DB"), Color.parseColor("#46CB89")
        };
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_uploads, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Example: position 5 gives 5 % 4 = 1, so the second colour, #FE9253, is used.
        holder.left_border.setBackgroundColor(colors[position % colors.length]);

        holder.title.setText(list.get(position).getTopic_name());

        // Description text reads like "<test date> | Sheets Uploaded: <total sheets>".
        String description = list.get(position).getTest_date() + " | Sheets Uploaded: " + list.get(position).getTotal_sheets();
        String status = list.get(position).getStatus();
        SpannableStringBuilder sb = new SpannableStringBuilder(status);

        // Adds the underline flag to the result label's existing paint flags rather than replacing
        // them.
        holder.result.setPaintFlags(holder.result.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.status.setText(status);

        // A status of "pending" in any letter case is shown in dark red; every other status is
        // shown in green.
        if (list.get(position).getStatus().equalsIgnoreCase("pending"))
            holder.status.setTextColor(Color.parseColor("#A84645"));
        else
            holder.status.setTextColor(Color.parseColor("#046B12"));
        holder.description.setText(description);
        // Replaces the plain status text set above with the same text as a SpannableStringBuilder;
        // the text colour set just before is kept.
        holder.status.setText(sb);
        // The same CALIBRI typeface is applied to all four text views on every bind.
        holder.title.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.CALIBRI));
        holder.description.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.CALIBRI));
        holder.result.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.CALIBRI));
        holder.status.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.CALIBRI));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        public abstract void itemClicked(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View left_border, bottom_border;
        TextView title, description, result, status;

        /**
         * The whole row is the click target, so a tap anywhere on it goes to onClick.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            // Attach a click listener to the view we are configuring
            itemView.setOnClickListener(this);
            left_border = itemView.findViewById(R.id.left_border);
            bottom_border = itemView.findViewById(R.id.bottom_border);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            result = (TextView) itemView.findViewById(R.id.result);
            status = (TextView) itemView.findViewById(R.id.status);
        }

        // Handles the row being clicked
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.itemClicked(v, getLayoutPosition());
            }
        }
    }

}
