/*
 * Binds MyScheduleAdapterBean items into schedule rows that show a topic, an optional date header,
 * an optional test name and a rate button whose look depends on the alert value. The holder saves
 * the button's layout background once, so it can be put back after a recycled row cleared it.
 * Rate-button taps go to the ClickListener registered with setClickListener.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.MyScheduleAdapterBean;

import java.util.List;

public class ScheduleFragmentAdapter extends RecyclerView.Adapter<ScheduleFragmentAdapter.ScheduleHolder> {

    Context context;
    List<MyScheduleAdapterBean> list;
    String date="";
    public ScheduleFragmentAdapter(Context context, List<MyScheduleAdapterBean> list){

        this.list=list;
        this.context=context;

    }
    @Override
    public ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_row, parent, false);
        ScheduleHolder holder = new ScheduleHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ScheduleHolder holder, final int position) {

        holder.topic_name.setText(list.get(position).getTopic_Name());

         // The date header and the date text are shown or hidden together for each item; both
         // branches set visibility because holders are recycled.
         if( !list.get(position).getShowDate()) {

             holder.date_view.setVisibility(View.GONE);
             holder.date_txt.setVisibility(View.GONE);
         } else {

             holder.date_txt.setVisibility(View.VISIBLE);
             holder.date_view.setVisibility(View.VISIBLE);
         }
         holder.date_txt.setText(list.get(position).getDate());

        // Only a test name equal to "" hides the view; any other text shows it.
        if(list.get(position).getTest_Name().equals("")){
            holder.test_names.setVisibility(View.GONE);
        }else{
            holder.test_names.setVisibility(View.VISIBLE);
        }
        holder.test_names.setText(list.get(position).getTest_Name());
        // Alert values: 1 shows an enabled 'Rate it' button with its original background, 0 hides
        // the button, and any other value shows a disabled 'Upcoming' label with no background.
        if(list.get(position).getAlert()==1){
            holder.rate_btn.setVisibility(View.VISIBLE);
            holder.rate_btn.setEnabled(true);
            holder.rate_btn.setText("Rate it");
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                // rate_btn_bg is the background saved when the holder was built, so it puts the
                // background back after an 'Upcoming' bind removed it.
                holder.rate_btn.setBackground(holder.rate_btn_bg);
            }
            else {
                holder.rate_btn.setBackgroundDrawable(holder.rate_btn_bg);
            }
        }
        else if(list.get(position).getAlert()==0){
            holder.rate_btn.setVisibility(View.GONE);
        }
        else{
            holder.rate_btn.setVisibility(View.VISIBLE);
            holder.rate_btn.setText("Upcoming");
            holder.rate_btn.setEnabled(false);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                holder.rate_btn.setBackground(null);
            }
            else {
                holder.rate_btn.setBackgroundResource(0);
            }
        }
        holder.rate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position passed to this bind, not the holder's current position, and
                // needs setClickListener to have been called.
                clickListener.ItemClicked(v, position);
            }
        });

    }
    @Override
    public int getItemCount() {
        return list.size();
    }
    public class ScheduleHolder extends RecyclerView.ViewHolder{

        TextView date_txt;
        TextView topic_name;
        View date_view;
        ImageView status_image;
        Button rate_btn;
        Drawable rate_btn_bg;
        TextView test_names;

        public ScheduleHolder(View itemView) {
            super(itemView);

            date_txt=(TextView)itemView.findViewById(R.id.date_txt);
            topic_name=(TextView)itemView.findViewById(R.id.topic_name);
            date_view=itemView.findViewById(R.id.date_view);
            rate_btn=(Button)itemView.findViewById(R.id.rate_it);
            // Saved before any bind changes it, so the 'Rate it' state can put the original
            // background back.
            rate_btn_bg=rate_btn.getBackground();
            test_names=(TextView)itemView.findViewById(R.id.test_name);

            status_image=(ImageView)itemView.findViewById(R.id.status_img);

        }
    }

    ClickListener clickListener;

    public interface ClickListener{
        public void ItemClicked(View view, int position);
    }

    public void setClickListener(ClickListener clicklistener){
        this.clickListener = clicklistener;
    }

}
