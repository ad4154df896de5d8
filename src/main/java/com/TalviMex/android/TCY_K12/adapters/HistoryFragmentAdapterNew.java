/*
 * Binds a list of MyTestSourceBeanNew records into rows of custom_row_history. Each row shows the
 * test's name, score and added date, plus a coloured circle holding the first character of the
 * name. RecyclerView calls onCreateViewHolder to inflate a row and onBindViewHolder to fill it.
 * Clicks on a row's button or top layout go to the ClickListener passed to setClickListener, if
 * one has been set. The adapter keeps the caller's own list object, so the caller's changes show
 * only after it notifies the adapter.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.MyTestSourceBeanNew;

import java.util.List;

public class HistoryFragmentAdapterNew extends RecyclerView.Adapter<HistoryFragmentAdapterNew.MyViewHolder> {

    LayoutInflater inflater;
    List<MyTestSourceBeanNew> list;

    ClickListener clickListener;

    public HistoryFragmentAdapterNew(Context context, List<MyTestSourceBeanNew> list) {
        inflater=LayoutInflater.from(context);
        this.list=list;
    }

    /**
     * Values of position % 3 that choose the circle colour in onBindViewHolder.
     */
    final int orange = 0, purple = 1, maroon = 2;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v= inflater.inflate(R.layout.custom_row_history,parent,false);
        MyViewHolder viewholder= new MyViewHolder(v);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Cycles the circle colour by row: positions 0, 3 and 6 get orange, 1, 4 and 7 get purple,
        // and 2, 5 and 8 get maroon.
        int wantColor=position%3;

        holder.title.setText(list.get(position).getTest_name());
        // An empty test name leaves the circle blank instead of failing on charAt(0).
        holder.circle.setText(list.get(position).getTest_name().isEmpty() ? "" : String.valueOf(list.get(position).getTest_name().charAt(0)));
        holder.score.setText(list.get(position).getScore());
        holder.date.setText(list.get(position).getAdded_date());

        // Starts at orange so that even the default branch leaves a valid background resource.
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

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once. Both the analysis button and the top layout use this holder
     * as their click handler, so the listener receives the clicked view and can tell the two apart
     * by it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView title,score,date,circle;
        Button analysisButton;
        RelativeLayout top_layout;

        public MyViewHolder(View view) {
            super(view);

            title=view.findViewById(R.id.tv_title);
            score=view.findViewById(R.id.tv_score);
            date=view.findViewById(R.id.tv_date);
            circle=view.findViewById(R.id.circle);
            analysisButton=view.findViewById(R.id.take_test_btn);
            top_layout=view.findViewById(R.id.top_layout);

            analysisButton.setOnClickListener(this);
            top_layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The position is read at click time, so it follows rows that moved after binding.
            // Taps made before a listener is set are dropped.
            if(clickListener!=null)
                clickListener.ItemClicked(v,getAdapterPosition());

        }

    }

    public void setClickListener(ClickListener clickListener)
    {
        this.clickListener=clickListener;
    }


    public interface ClickListener {
        void ItemClicked(View v, int position);
    }



    /**
     * Puts the file icon string on the given view in a fixed green. The view must be a
     * CustomTextviews, or the cast throws ClassCastException.
     */
    public void setViewIcon(View view,int written) {

        CustomTextviews icon = (CustomTextviews) view;

        icon.setText(R.string.icon_file);
        icon.setTextColor(Color.parseColor("#2BC686"));


    }

}
