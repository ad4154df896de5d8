/*
 * Binds each upcoming challenge to a card row showing its date, title and description, and runs a
 * per-row CountDownTimer from the item's seconds-left value. The timer writes the hours, minutes
 * and seconds left, switches the play button on once under six minutes remain, and greys it out as
 * already started when it ends. The play button's tag carries the row position, which onClick uses
 * to read the challenge link and open WebViewAutoLogin when a user id is stored. Each ViewHolder
 * owns one timer, cancelled before a rebind and when its row view detaches, so a recycled row does
 * not keep an old countdown running.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.WebViewAutoLogin;
import com.TalviMex.android.TCY_K12.model.UpcomingChallengeHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.List;

/**
 * The adapter is also the click listener set on every row's play button.
 */
public class TutorUpcomingChallenge_LV_Adapter extends ArrayAdapter<UpcomingChallengeHandler> implements
        View.OnClickListener {
    Context mContext;
    /**
     * Indexed by position in both onClick and getView, so it must stay in the same order as the
     * items the adapter shows.
     */
    private List<UpcomingChallengeHandler> list;

    public TutorUpcomingChallenge_LV_Adapter(List<UpcomingChallengeHandler> list, Context context) {
        super(context, R.layout.upcoming_challenge_list_row, list);
        this.list = list;
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        // The position was stored as the button's tag during binding; a view without an Integer
        // tag would throw here.
        int position = (Integer) v.getTag();
        UpcomingChallengeHandler dataModel = getItem(position);

        switch (v.getId()) {
            case R.id.btn_PlayChallenge:
                String link = list.get(position).getChallenge_link();
                // open the challenge only for a logged-in user
                if (SharedPrefManager.getPrefVal(mContext, "user_id").equalsIgnoreCase("") || SharedPrefManager
                        .getPrefVal(mContext, "user_id").isEmpty()) {

                } else {
                    // Reached only when the user_id preference is non-empty; the link, the header
                    // text from the UpcomingCZ_name preference and get_auto_login 1 go to
                    // WebViewAutoLogin.
                    Intent intent = new Intent(mContext, WebViewAutoLogin.class);
                    intent.putExtra("link", link);
                    intent.putExtra("header_txt", SharedPrefManager.getPrefVal(mContext, "UpcomingCZ_name"));
                    intent.putExtra("get_auto_login", 1);
                    getContext().startActivity(intent);
                }

                // Logged whether or not the activity was started.
                CommonUtilities._Log(CommonUtilities.logs.e, "IC", position + " link " + link);
                break;
        }
    }

    // View lookup cache
    private static class ViewHolder {
        CardView card_view_UpcomingChallenge;
        TextView tv_Date_UpcomingChallenge;
        TextView tv_Time_UpcomingChallenge;
        TextView tv_upcomingChallenge_Title;
        TextView tv2_upcomingChallenge;
        RelativeLayout rl_1;
        RelativeLayout rl_2;
        Button btn_playChallenge;
        /**
         * Each row view owns one countdown, replaced on every bind and cancelled on detach.
         */
        CountDownTimer timer;
    }

    /**
     * Reuses the row's ViewHolder when convertView is recycled, rebinds the text and restarts the
     * countdown for the new position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        UpcomingChallengeHandler dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.upcoming_challenge_list_row, parent, false);

            viewHolder.rl_1 = (RelativeLayout) convertView.findViewById(R.id.rl_1);
            viewHolder.rl_2 = (RelativeLayout) convertView.findViewById(R.id.rl_2);
            viewHolder.card_view_UpcomingChallenge = (CardView) convertView.findViewById(R.id.card_view_UpcomingChallenge);
            viewHolder.btn_playChallenge = (Button) convertView.findViewById(R.id.btn_PlayChallenge);
            viewHolder.tv_Date_UpcomingChallenge = (TextView) convertView.findViewById(R.id.tv_Date_UpcomingChallenge);
            viewHolder.tv_Time_UpcomingChallenge = (TextView) convertView.findViewById(R.id.tv_Time_Left_UpcomingChallenge);
            viewHolder.tv_upcomingChallenge_Title = (TextView) convertView.findViewById(R.id.tv_upcomingChallenge_Title);
            viewHolder.tv2_upcomingChallenge = (TextView) convertView.findViewById(R.id.tv2_upcomingChallenge);
            viewHolder.btn_playChallenge.setOnClickListener(this);
            // Registered only once, when the row view is created; it reads viewHolder.timer at
            // detach time, so it cancels whichever timer is current then.
            convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View v) {
                }

                public void onViewDetachedFromWindow(View v) {
                    if (viewHolder.timer != null)
                        viewHolder.timer.cancel();
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String FullDate = dataModel.getDate();
        String lastFullDateAndTime = dataModel.getTest_date_format();

        CommonUtilities._Log(CommonUtilities.logs.e, "lastFullDateAndTime", "FullDate = " + lastFullDateAndTime);
        viewHolder.tv_Date_UpcomingChallenge.setText(FullDate);
        viewHolder.tv_upcomingChallenge_Title.setText(dataModel.getTitle());
        viewHolder.tv2_upcomingChallenge.setText(dataModel.getDescription());
        viewHolder.btn_playChallenge.setText("PLAY CHALLENGE");
        // Starts disabled on every bind so a recycled row does not carry an enabled button over
        // from its previous item; only onTick turns it on.
        viewHolder.btn_playChallenge.setEnabled(false);
        // onClick reads this tag to find the item, so it must be reset on every bind.
        viewHolder.btn_playChallenge.setTag(position);

        // Seconds left converted to milliseconds, e.g. "90" becomes 90000; Long.parseLong throws
        // NumberFormatException for a null or non-numeric value.
        long totalTimeLeftTime = Long.parseLong(list.get(position).getTotal_timeleftinSec()) * 1000;

        // Stops the countdown left over from this view's previous item before a new one replaces
        // it.
        if (viewHolder.timer != null)
            viewHolder.timer.cancel();
        viewHolder.timer = new CountDownTimer(totalTimeLeftTime, 1000) {
            public void onTick(long millisUntilFinished) {
                // 60 * 60 * 100 is 360000 ms, which is 6 minutes; every tick under that re-applies
                // the enabled blue style.
                if (millisUntilFinished <= 60 * 60 * 100) {
                    //if time is under 6 mins
                    viewHolder.btn_playChallenge.setText("PLAY CHALLENGE");
                    viewHolder.btn_playChallenge.setBackgroundResource(R.drawable.play_challenge_blue_bg);
                    viewHolder.btn_playChallenge.setTextColor(Color.parseColor("#ffffff"));
                    viewHolder.btn_playChallenge.setEnabled(true);

                    //enable button
                }
                // Hours are not wrapped at 24. For example, 3725000 ms gives 3725 s, 62 min and 1
                // h, shown as "1 hours : 2 mins : 5 secs".
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                long days = hours / 24;
                String CDT = hours + " hours : " + minutes % 60 + " mins : " + seconds % 60 + " secs";
                CommonUtilities._Log(CommonUtilities.logs.e, "CDT", CDT);
                viewHolder.tv_Time_UpcomingChallenge.setText(CDT);
            }

            // When time runs out, the time text is cleared and the button stays disabled as
            // already started.
            public void onFinish() {
                viewHolder.tv_Time_UpcomingChallenge.setText("");
                viewHolder.btn_playChallenge.setText("ALREADY STARTED");
                viewHolder.btn_playChallenge.setBackgroundResource(R.drawable.play_challenge_bg_gray);
                viewHolder.btn_playChallenge.setTextColor(Color.parseColor("#666666"));
                viewHolder.btn_playChallenge.setEnabled(false);
            }
        }.start();

        // Return the completed view to render on screen
        return convertView;
    }
}
