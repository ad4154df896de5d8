/*
 * Shows upcoming challenges with a date, title, description, countdown text and play button. The
 * countdown text comes from TimeTools.getCountTimeByLong, and the button is only relabelled and
 * disabled on bind; nothing here enables it. Each holder keeps one CountDownTimer, started at bind
 * time from the item's seconds left minus the time since the adapter was built, and rows with no
 * time left show 00:00:00 without a timer. Button taps go to the listener set through
 * setClickListener.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.UpcomingChallengeHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.TimeTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TutorUpcomingChallengeAdapterDummy extends RecyclerView.Adapter<TutorUpcomingChallengeAdapterDummy.UpcomingChallengeHolder> {
    List<UpcomingChallengeHandler> list;
    CountDownTimer mCountDownTimer;
    ClickListener clickListener;
    Context context;

    /**
     * startTime anchors every row's countdown to the moment the adapter was constructed.
     */
    long startTime, diff, milliseconds, leftTime;

    public TutorUpcomingChallengeAdapterDummy(
            List<UpcomingChallengeHandler> list, Context mContext) {
        this.list = list;
        this.context = mContext;
        // Read once, so a row bound later has the time since construction subtracted; an item with
        // 600 seconds left, bound 30 s after construction, starts at 570000 ms.
        this.startTime = SystemClock.elapsedRealtime();
        CommonUtilities._Log(CommonUtilities.logs.e, "MUCAdapter", "UpcomingChallenges = " + list.size());
    }

    @Override
    public UpcomingChallengeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.upcoming_challenge_list_row,
                viewGroup, false);

        return new UpcomingChallengeHolder(view);
    }

    @Override
    public void onBindViewHolder(final UpcomingChallengeHolder holder, final int position) {

        String first_date = list.get(position).getDate();
        String lastFullDateAndTime = list.get(position).getTest_date_format();
        CommonUtilities._Log(CommonUtilities.logs.e, "lastFullDateAndTime", "FullDate = " + lastFullDateAndTime);

        holder.tv_Date_UpcomingChallenge.setText(first_date);
        holder.tv_upcomingChallenge_Title.setText(list.get(position).getTitle());
        holder.tv2_upcomingChallenge.setText(list.get(position).getDescription());

        // Every bind relabels and disables the button, and no code here enables it again.
        holder.btn_playChallenge.setText("PLAY CHALLENGE");
        holder.btn_playChallenge.setEnabled(false);

        // Uses the position captured at bind time; clickListener must be set before any tap,
        // because it is called without a null check.
        holder.btn_playChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.itemClicked(v, position);
            }
        });
        // A single field shared by all rows and overwritten on each bind. Seconds become
        // milliseconds, less the time elapsed since the adapter was created. Non-numeric text
        // throws NumberFormatException.
        leftTime = (Long.parseLong(list.get(position).getTotal_timeleftinSec())) * 1000
                - (SystemClock.elapsedRealtime() - startTime);

        // Stops the recycled holder's timer before a new one may start, so the old item's
        // countdown no longer updates this row.
        if (holder.timer != null) {
            holder.timer.cancel();
        }
        // At zero or less the challenge time has passed, so the zeros text is shown and no timer
        // starts, leaving holder.timer pointing at the cancelled timer.
        if (leftTime > 0) {
            holder.timer = new CountDownTimer(leftTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Formatting of the remaining milliseconds is left to TimeTools.
                    holder.tv_Time_UpcomingChallenge.setText(TimeTools.getCountTimeByLong(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    holder.tv_Time_UpcomingChallenge.setText("00:00:00");
                }
            }.start();
        } else {
            holder.tv_Time_UpcomingChallenge.setText("00:00:00");
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    /**
     * Parses dd.MM.yyyy hh:mm:ss a text in the default time zone into epoch milliseconds, and
     * returns 0 when parsing fails.
     */
    public long milliseconds(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy hh:mm:ss a");
        try {
            sdf.setTimeZone(Calendar.getInstance().getTimeZone());
            Date mDate = sdf.parse(date);
            long timeInMilliseconds = mDate.getTime();

            System.out.println("Date in milli :: " + timeInMilliseconds);
            return timeInMilliseconds;


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Holds the row views and the row's timer; no detach handling cancels it, so a timer runs
     * until a later bind replaces it or it finishes.
     */
    public class UpcomingChallengeHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_1, rl_2;
        CountDownTimer timer;
        CardView card_view_UpcomingChallenge;
        Button btn_playChallenge;
        TextView tv_Date_UpcomingChallenge, tv_Time_UpcomingChallenge, tv_upcomingChallenge_Title, tv2_upcomingChallenge;

        public UpcomingChallengeHolder(View itemView) {
            super(itemView);
            rl_1 = (RelativeLayout) itemView.findViewById(R.id.rl_1);
            rl_2 = (RelativeLayout) itemView.findViewById(R.id.rl_2);
            card_view_UpcomingChallenge = (CardView) itemView.findViewById(R.id.card_view_UpcomingChallenge);
            btn_playChallenge = (Button) itemView.findViewById(R.id.btn_PlayChallenge);
            tv_Date_UpcomingChallenge = (TextView) itemView.findViewById(R.id.tv_Date_UpcomingChallenge);
            tv_Time_UpcomingChallenge = (TextView) itemView.findViewById(R.id.tv_Time_Left_UpcomingChallenge);
            tv_upcomingChallenge_Title = (TextView) itemView.findViewById(R.id.tv_upcomingChallenge_Title);
            tv2_upcomingChallenge = (TextView) itemView.findViewById(R.id.tv2_upcomingChallenge);
        }
    }
}
