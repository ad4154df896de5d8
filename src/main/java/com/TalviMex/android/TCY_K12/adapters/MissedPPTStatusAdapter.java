/*
 * Lists missed topics from a static list shared by every instance of this class and readable from
 * outside as MissedPPTStatusAdapter.list. Items arrive one at a time through addItem, which
 * redraws the whole list. Each row shows the topic name, a coloured initial circle and an optional
 * date. It also shows either a Request PPT button or a coloured text for the request's current
 * state. Button taps go to the listener from setClickListener, along with the row's current
 * position.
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

public class MissedPPTStatusAdapter extends RecyclerView.Adapter<MissedPPTStatusAdapter.MyViewHolder>{

    LayoutInflater inflater;
    /**
     * Static, so it outlives any one adapter and still holds items added through earlier
     * instances.
     */
    public static List<Missed_Topic> list = new ArrayList<>();
    ClickListener listener;

    public MissedPPTStatusAdapter(Context context) {
        inflater= LayoutInflater.from(context);
    }

    /**
     * notifyDataSetChanged rebinds every row, not just the appended one.
     */
    public void addItem(Missed_Topic missed_topic) {
        list.add(missed_topic);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= inflater.inflate(R.layout.missed_ppt_record_row,parent,false);
        MyViewHolder viewholder= new MyViewHolder(v);

        return viewholder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Rows cycle orange, purple and maroon by position modulo 3; for example, row 4 gives 1
        // and a purple circle.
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
        // The date line is removed from the layout when there is no date, and the score line is
        // hidden on every row of this list.
        holder.tv_date.setVisibility(list.get(position).getDate().isEmpty() ? View.GONE : View.VISIBLE);
        holder.tv_score.setVisibility(View.GONE);

        // A request_ppt of 0 offers the Request PPT button. Values 1, 2 and 3 hide the button and
        // show Requested, Accepted or Rejected in their own colour. Any other value changes
        // neither view, so a recycled row keeps its previous state.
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


        // A fresh listener is attached on every bind. It reads the holder's position when clicked,
        // so the position stays current even after rows move, and taps are ignored while no
        // listener is set.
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

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title,tv_score,tv_date,circle, take_test_text;
        Button take_test_btn;

        public MyViewHolder(View view) {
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

}
