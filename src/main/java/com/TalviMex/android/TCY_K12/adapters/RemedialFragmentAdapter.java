/*
 * Feeds a RecyclerView with remedial test rows, each with a test name, an optional time and
 * question line, an action button and a weak-topics list that can be opened and closed. The
 * view_type passed to the constructor picks one layout for the whole adapter. Binding looks up
 * saved progress in the local resume_test table through dbHelper to label the button. Button and
 * weak-topics clicks go to a ClickListener set through SetClickListener, and a weak-topics click
 * first opens or closes the topic list inside the row.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.model.RemedialListHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.List;

import org.json.JSONArray;

public class RemedialFragmentAdapter  extends RecyclerView.Adapter<RemedialFragmentAdapter.MyViewHolder> {

    /**
     * The caller's list is kept as given, so addItem and getItemCount work on that same list.
     */
    private List<RemedialListHandler> mModels;
    Context context;
    DBHelper dbHelper;
    private View weakTopicView;
    private String tcount;
    /**
     * Layout choice for every row: 1 picks remedial_brief_row, and any other value picks
     * remedial_fragment_row.
     */
    int view_type;

    public RemedialFragmentAdapter(Context context, List<RemedialListHandler> mModels, int view_type) {
        this.view_type = view_type;
        dbHelper = CommonUtilities.getDBObject(context);
        this.context = context;
        this.mModels = mModels;
    }

    /**
     * Stores only the context, so mModels and dbHelper stay null.
     */
    public RemedialFragmentAdapter(Context context) {
        this.context = context;
    }

    //create a method that will add a new item to the present mModels.
    public void addItem(RemedialListHandler item){
        // The full refresh below rebinds every visible row, and each rebind repeats the
        // resume_test lookup.
        mModels.add(item);
        //notify the recycler that an item has been added
        notifyDataSetChanged();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        CommonUtilities._Log(CommonUtilities.logs.e,"RemedialFragmentAdapter", "view_type=" +view_type);
        // The per-position viewType argument is ignored, so all rows in one adapter share a
        // layout.
        if(view_type == 1){
            view = LayoutInflater.from(context).inflate(R.layout.remedial_brief_row, parent, false);
        } else  {
            view = LayoutInflater.from(context).inflate(R.layout.remedial_fragment_row, parent, false);
        }

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final RemedialListHandler data=mModels.get(position);
        holder.testName.setText(data.getTest_name());
        // The line shows only when both values are non-zero; for example, a time of 0 with 20
        // questions hides it.
        if(data.getTotal_time()!=0 && data.getTotal_questions()!=0) {
            holder.testTimeQues.setVisibility(View.VISIBLE);
            holder.testTimeQues.setText("Time: " + CommonUtilities.convertTime("" +data.getTotal_time()) + " | Ques: " + data.getTotal_questions());
        } else {
            holder.testTimeQues.setVisibility(View.GONE);
        }

        CommonUtilities._Log(CommonUtilities.logs.e,"RFA","ttaken=" +data.getTtakenid() + " test_id=" +data.getTest_id());

        // A ttakenid of "" or "0" counts as not taken, which gives Resume if a resume_test row
        // exists for this test and user and Take Test otherwise. Any other ttakenid gives
        // Analysis.
        if(data.getTtakenid().equalsIgnoreCase("") || data.getTtakenid().equalsIgnoreCase("0")) {
            if(!data.getTest_id().equalsIgnoreCase("")) {
                // quotes are doubled so the values stay inside the SQL string literals
                int fullCount = dbHelper.getFullCount("resume_test","test_id like '"+data.getTest_id().replace("'", "''") +"' AND user_id = '"+ String.valueOf(SharedPrefManager.getPrefVal(context, "sas_linked_id")).replace("'", "''") +"'");
                CommonUtilities._Log(CommonUtilities.logs.e, "RFA", "resumeCheck=" +fullCount);
                if(fullCount > 0)
                    holder.takeTest.setText("Resume");
                else
                    holder.takeTest.setText("Take Test");
            } else
                holder.takeTest.setText("Take Test");
        } else {
            holder.takeTest.setText("Analysis");
        }

        // An empty weak_topics string hides the clickable label, so that row can never open a
        // topic list.
        if(data.getWeak_topics().equalsIgnoreCase("")) {
            holder.weakTopics.setVisibility(View.GONE);
        } else {
            holder.weakTopics.setVisibility(View.VISIBLE);
        }
        // A recycled holder may still hold open topic rows from an earlier item, so each bind
        // clears them and closes rl2. The list is rebuilt only on click.
        holder.weakTopicsRow.removeAllViews();
        holder.rl2.setVisibility(View.GONE);

        CommonUtilities.setTypeface(context, holder.testName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(context, holder.testTimeQues, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.weakTopics, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.takeTest, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    /**
     * Listeners are attached once per holder and look up the item through getAdapterPosition when
     * clicked, so they follow whatever item the holder shows after reuse.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView testName, testTimeQues, weakTopics;
        Button takeTest;
        LinearLayout weakTopicsRow;
        RelativeLayout rl2;
        MyViewHolder(View itemView) {
            super(itemView);
            testName=(TextView)itemView.findViewById(R.id.test_name);
            testTimeQues=(TextView)itemView.findViewById(R.id.test_time_ques);
            weakTopics=(TextView)itemView.findViewById(R.id.weak_topics);
            takeTest=(Button)itemView.findViewById(R.id.take_test);
            weakTopicsRow=(LinearLayout)itemView.findViewById(R.id.weak_topics_row);
            rl2=(RelativeLayout)itemView.findViewById(R.id.rl2);

            takeTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null)
                        clickListener.ItemClicked(view,getAdapterPosition());

                }
            });

            weakTopics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is -1, and mModels.get(-1) would throw, so clicks on a holder
                    // with no item are dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    CommonUtilities._Log(CommonUtilities.logs.e,"weakTopicsRow","topics=" +mModels.get(getAdapterPosition()).getWeak_topics() +
                            " cardView2.isShown()=" +rl2.isShown());
                    String topics;
                    // Toggle: an open rl2 is emptied and hidden, and a closed one is shown and
                    // filled by reading the item's weak_topics as a JSON array.
                    if(rl2.isShown()) {
                        weakTopicsRow.removeAllViews();
                        rl2.setVisibility(View.GONE);
                    } else {
                        rl2.setVisibility(View.VISIBLE);
                        topics = mModels.get(getAdapterPosition()).getWeak_topics();
                        try {
                            // Each element becomes one inflated row numbered from 1, so
                            // ["Fractions","Ratios"] shows "1) Fractions" and "2) Ratios". The
                            // cast means context must be an Activity. If parsing fails, the stack
                            // trace is printed and rl2 stays shown.
                            JSONArray jsonArray = new JSONArray(topics);
                            for(int i = 0; i < jsonArray.length(); i++) {
                                weakTopicView = ((Activity)context).getLayoutInflater().inflate(R.layout.remedial_weak_topics_row, null);
                                TextView weakTopicName = (TextView)weakTopicView.findViewById(R.id.weak_topic_name);
                                weakTopicName.setText((i + 1) + ") " + jsonArray.get(i).toString());
                                weakTopicsRow.addView(weakTopicView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    if(clickListener != null)
                        clickListener.ItemClicked2(v,getAdapterPosition());


                }
            });

        }


    }

    /**
     * ItemClicked reports action-button taps and ItemClicked2 reports weak-topics taps, after the
     * toggle in either direction.
     */
    public interface ClickListener {
        void ItemClicked(View view,int position);
        void ItemClicked2(View view,int position);

    }

    private ClickListener clickListener;

    /**
     * Until this is called, both click handlers skip the callback.
     */
    public void SetClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }
}
