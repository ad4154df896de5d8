/*
 * Shows a schedule as rows with a topic, an optional test name, a status icon and a rate button. A
 * date header appears only on the first row of each run of equal dates. The constructor marks
 * those rows once by writing showDate into the caller's items, and binding only reads that flag.
 * Rate-button taps go to the ClickListener with the row position.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.MyScheduleAdapterBean;

import java.util.List;

public class ScheduleAdapter extends  RecyclerView.Adapter<ScheduleAdapter.ScheduleHolder>{
    List<MyScheduleAdapterBean> list;
    Context context;
    /**
     * Holds the previous row's date while the constructor walks the list. It starts empty, so an
     * empty first date gets no header.
     */
    String date="";

    public ScheduleAdapter(Context context,List<MyScheduleAdapterBean> list){
        this.list=list;
        this.context=context;
        // Only neighbouring rows are compared, ignoring case: dates A, A, B, A give headers on
        // rows 0, 2 and 3. A null date is compared as the text "null".
        for(int i=0;i<list.size();i++){
            if((list.get(i).getDate()+"").toLowerCase().equalsIgnoreCase(date)){
                this.list.get(i).setShowDate(false);
            }else{
                this.list.get(i).setShowDate(true);
               date=list.get(i).getDate()+"";
            }
        }

    }


    @Override
    public ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_row,parent,false);
        return new ScheduleHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleHolder holder,final int position) {
        holder.topic_name.setText(list.get(position).getTopic_Name());
        // Both the date text and its divider are set on every bind, so a recycled row never keeps
        // the previous row's header state.
        if(!list.get(position).getShowDate()){
            holder.date_view.setVisibility(View.GONE);
            holder.date_txt.setVisibility(View.GONE);
        }else{
            holder.date_txt.setVisibility(View.VISIBLE);
            holder.date_view.setVisibility(View.VISIBLE);
        }
        holder.date_txt.setText(list.get(position).getDate());
        // An empty test name hides the test line.
        if(list.get(position).getTest_Name().equals("")){
            holder.test_names.setVisibility(View.GONE);
        }else{
            holder.test_names.setVisibility(View.VISIBLE);
        }
        holder.test_names.setText(list.get(position).getTest_Name());
        // Alert 1 means done, with an enabled "Rate it" button that has a star and a stroked
        // background. Alert 0 means done with no button. Any other value means upcoming, with the
        // next icon and a disabled button that has no background.
        if(list.get(position).getAlert() ==1){
            holder.status_image.setImageResource(R.drawable.tick);
            holder.rate_btn.setVisibility(View.VISIBLE);
            holder.rate_btn.setEnabled(true);
            holder.rate_btn.setText("Rate it");
            // setBackground needs API 16 (JELLY_BEAN), so older versions use setBackgroundResource
            // instead, where 0 removes the background.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.rate_btn.setBackground(ContextCompat.getDrawable(context, R.drawable.white_with_blue_stroke_btn_states));
            } else {
                holder.rate_btn.setBackgroundResource(R.drawable.white_with_blue_stroke_btn_states);
            }
            holder.rate_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_icon, 0, 0, 0);
        }else if (list.get(position).getAlert() ==0){
            holder.status_image.setImageResource(R.drawable.tick);
            holder.rate_btn.setVisibility(View.GONE);
        }else{
            holder.status_image.setImageResource(R.drawable.next);
            holder.rate_btn.setVisibility(View.VISIBLE);
            holder.rate_btn.setText("Upcoming");
            holder.rate_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.upcoming, 0, 0, 0);
            holder.rate_btn.setEnabled(false);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.rate_btn.setBackground(null);
            } else {
                holder.rate_btn.setBackgroundResource(0);
            }
        }
        // The position captured here is refreshed on each bind, and a disabled "Upcoming" button
        // sends no clicks.
        holder.rate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.ItemClicked(view, position);

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ScheduleHolder extends RecyclerView.ViewHolder{
    TextView date_txt,topic_name,test_names;
    Button rate_btn;
    View date_view;
    ImageView status_image;
        public ScheduleHolder(View itemView) {
            super(itemView);
            date_txt=(TextView)itemView.findViewById(R.id.date_txt);
            topic_name=(TextView)itemView.findViewById(R.id.topic_name);
            date_view=itemView.findViewById(R.id.date_view);
            rate_btn=(Button)itemView.findViewById(R.id.rate_it);
            test_names=(TextView)itemView.findViewById(R.id.test_name);
            status_image=(ImageView)itemView.findViewById(R.id.status_img);
        }
    }

    //interface for click listener
    public interface ClickListener {
        void ItemClicked(View view, int position);

    }

    //instance for click listener
    ClickListener clickListener;


    //setter for click listener
    public void setClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }

}
