/*
 * Shows upcoming challenges, each with a date, title, description, a live countdown and a play
 * button. Each holder keeps its own CountDownTimer, started in onBindViewHolder from the item's
 * seconds left less the time since the adapter was created, so every row counts against the same
 * starting moment. The button starts disabled, becomes playable in the last six minutes, and is
 * disabled again as ALREADY STARTED when the timer ends. Holders cancel their timer when detached
 * from the window and rebind when reattached, so only attached rows keep ticking. Button taps go
 * to the listener set through setClickListener.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TutorUpcomingChallengeAdapter extends RecyclerView.Adapter<TutorUpcomingChallengeAdapter.UpcomingChallengeHolder> {
    List<UpcomingChallengeHandler> list;
    CountDownTimer mCountDownTimer;
    ClickListener clickListener;
    Context context;

    /**
     * startTime is the elapsedRealtime reading taken at construction; each bind subtracts the time
     * since then from the item's seconds left.
     */
    long startTime, diff, milliseconds;

    public TutorUpcomingChallengeAdapter(
            List<UpcomingChallengeHandler> list, Context mContext) {
        this.list = list;
        // elapsedRealtime counts through deep sleep and is not affected by wall-clock changes, so
        // the elapsed time stays correct if the device clock is changed.
        this.startTime = SystemClock.elapsedRealtime();
        this.context = mContext;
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
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd.mm.yyyy hh:mm:ss aa", Locale.ROOT);
        formatter.setLenient(false);

        String first_date = list.get(position).getDate();
        String lastFullDateAndTime = list.get(position).getTest_date_format();

        CommonUtilities._Log(CommonUtilities.logs.e, "lastFullDateAndTime", "FullDate = " + lastFullDateAndTime);

        holder.tv_Date_UpcomingChallenge.setText(first_date);
        holder.tv_upcomingChallenge_Title.setText(list.get(position).getTitle());
        holder.tv2_upcomingChallenge.setText(list.get(position).getDescription());


        // Every bind resets the button to its locked state, so a recycled holder does not stay
        // enabled from an earlier item.
        holder.btn_playChallenge.setText("PLAY CHALLENGE");
        holder.btn_playChallenge.setEnabled(false);
        holder.btn_playChallenge.setBackgroundResource(R.drawable.play_challenge_bg_gray);
        holder.btn_playChallenge.setTextColor(Color.parseColor("#666666"));

        // Reports the position captured at bind time; clickListener must be set before any tap,
        // because it is called without a null check.
        holder.btn_playChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.itemClicked(v, position);
            }
        });
        // Seconds left arrive as a decimal string: "90" gives 90000 ms, less the time since the
        // adapter was created. Empty or non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        long millisInFuture = Long.parseLong(list.get(position) .getTotal_timeleftinSec()) * 1000
                - (SystemClock.elapsedRealtime() - startTime);
        long countDownInterval = 1000;
        // Cancels the timer left on a recycled holder so the earlier item's countdown stops
        // writing to these views.
        if(holder.timer!=null){
            holder.timer.cancel();
        }
        // A zero or negative millisInFuture makes start call onFinish at once, so a challenge
        // whose time has passed shows ALREADY STARTED straight away.
        holder.timer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                // The challenge becomes playable in its last six minutes
                if (millisUntilFinished <= (6 * 60 * 1000)) {
                    holder.btn_playChallenge.setText("PLAY CHALLENGE");
                    holder.btn_playChallenge.setBackgroundResource(R.drawable.play_challenge_blue_bg);
                    holder.btn_playChallenge.setTextColor(Color.parseColor("#ffffff"));
                    holder.btn_playChallenge.setEnabled(true);
                }

                // Splits the remainder into hours, minutes and seconds: 3725000 ms gives 3725 s,
                // 62 min and 1 h, shown as 1 hours : 2 mins : 5 secs. Hours are not capped at 24.
                long seconds = (millisUntilFinished/ 1000);
                long minutes = seconds / 60;
                long hours = minutes / 60;
                long days = hours / 24;
                String leftTime =  hours + " hours : " + minutes % 60 + " mins : " + seconds % 60 + " secs";
                CommonUtilities._Log(CommonUtilities.logs.e, "CDT", leftTime );
                holder.tv_Time_UpcomingChallenge.setText(leftTime);
            }
            // Clears the countdown text and locks the button again.
            public void onFinish() {
                holder.tv_Time_UpcomingChallenge.setText("");
                holder.btn_playChallenge.setText("ALREADY STARTED");
                holder.btn_playChallenge.setBackgroundResource(R.drawable.play_challenge_bg_gray);
                holder.btn_playChallenge.setTextColor(Color.parseColor("#666666"));
                holder.btn_playChallenge.setEnabled(false);
            }
        }.start();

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
     * Parses text in the pattern dd.MM.yyyy hh:mm:ss a, in the device's default time zone, and
     * returns epoch milliseconds, or 0 when parsing fails. The AM/PM marker follows the default
     * locale.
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

    public class UpcomingChallengeHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_1, rl_2;
        /**
         * The row's running countdown; it is null after a detach, and the attach listener uses
         * that to decide whether to rebind.
         */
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
            // Detaching cancels and clears the timer so that off-screen rows stop ticking. On
            // reattach, when there is no timer and a valid position, onBindViewHolder runs again
            // and starts a fresh countdown from the current time.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // NO_POSITION means the item is gone, so no rebind is attempted.
                    int pos = getAdapterPosition();
                    if (timer == null && pos != RecyclerView.NO_POSITION) {
                        onBindViewHolder(UpcomingChallengeHolder.this, pos);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            });
        }
    }
}
