/*
 * Shows leave requests in rows of leave_record_row. Each row has a from–to date range, the batch
 * name, a month label and a status text whose colours come from the request's numeric status.
 * RecyclerView inflates rows in onCreateViewHolder and fills them in onBindViewHolder, reading the
 * caller's own list object on every bind.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.userprofile.bean.LeaveStatusBean;

import java.util.List;

public class LeaveStatusAdapter extends RecyclerView.Adapter<LeaveStatusAdapter.MyViewHolder>{

    LayoutInflater inflater;
    List<LeaveStatusBean> list;

    public LeaveStatusAdapter(Context context, List<LeaveStatusBean> list) {
        inflater=LayoutInflater.from(context);
        this.list=list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v= inflater.inflate(R.layout.leave_record_row,parent,false);
        MyViewHolder viewholder= new MyViewHolder(v);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Joins the two dates with " - ", so a from-date X and a to-date Y read "X - Y".
        String date = list.get(position).getFromdate()+" - " +list.get(position).getTodate();
        String status = list.get(position).getStatus();
        String batch_name = list.get(position).getBatch_name();

        holder.leave_date.setText(date);
        holder.status.setText(status);
        holder.monthName.setText(list.get(position).getMonthName());


        holder.leave_batch.setText(batch_name);

        // Status 0 is drawn yellow, 1 green and 2 red, on both the month label background and the
        // status text. Any other value sets neither colour, so a recycled row keeps the colours of
        // its previous binding.
        if(list.get(position).getStatusVal() == 0) {
            holder.monthName.setBackgroundResource(R.drawable.yellow_state);
            holder.status.setTextColor(Color.parseColor("#cc9327"));
        }else if(list.get(position).getStatusVal() == 1) {
            holder.monthName.setBackgroundResource(R.drawable.green_state);
            holder.status.setTextColor(Color.parseColor("#33af8a"));
        }else if(list.get(position).getStatusVal() == 2) {
            holder.monthName.setBackgroundResource(R.drawable.red_state);
            holder.status.setTextColor(Color.parseColor("#e2453f"));
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four text views once per inflated row so binding does not repeat the lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView leave_date,status, leave_batch, monthName;

        public MyViewHolder(View view) {
            super(view);

            leave_date=view.findViewById(R.id.date);
            status=view.findViewById(R.id.status);
            leave_batch=view.findViewById(R.id.batch_name);
            monthName=view.findViewById(R.id.monthName);

        }
    }
}
