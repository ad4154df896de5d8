/*
 * Shows past test attempts as expandable RecyclerView rows. Each row has the test name, a coloured
 * initial, the maximum score and a date line, and tapping the row or its arrow toggles an options
 * panel whose expanded state is kept in the model. The options open a native analysis screen or a
 * web page, or are passed to a ClickListener set by the caller. The row list lives in a static
 * field shared by all instances and replaced by each new adapter. animateTo reshapes that list
 * into a new one through removals, then additions, then moves, sending fine-grained notifications
 * so the changes animate.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.analytics.GeneralAnalysis;
import com.TalviMex.android.TCY_K12.classes.WebViewAutoLogin;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.model.MyReportHandlerNew;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class TestHistoryAdapter extends RecyclerView.Adapter<TestHistoryAdapter.TestHistoryViewHolder> {
    private ClickListener clickListener;
    /**
     * Static, so every adapter instance reads and writes the same list; each constructor call
     * replaces it with an empty one.
     */
    public static ArrayList<MyReportHandlerNew> data;
    Context context;
    /**
     * Set to the entry being bound at the start of each onBindViewHolder call.
     */
    MyReportHandlerNew myReportHandler;
    private DBHelper dbHelper;
    /**
     * Overwritten on each analysis click with the clicked row's values before the next screen is
     * launched.
     */
    String link, cat_id, test_name;
    /**
     * Three circle colours for the initials, cycled by position.
     */
    int[] colors;
    int is_header;

    public TestHistoryAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
        colors = new int[]{ContextCompat.getColor(context, R.color.th1), ContextCompat.getColor(context, R.color.th2), ContextCompat.getColor(context, R.color.th3)};
        dbHelper = DBHelper.getInstance(context);
    }

    @Override
    public TestHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.test_history_row, parent, false);
        return new TestHistoryViewHolder(view);
    }

    /**
     * Appends the entry and redraws every row without an insert animation; addItem1 is the
     * animated variant.
     */
    public void addItem(MyReportHandlerNew data1) {
        data.add(data1);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final TestHistoryViewHolder holder, final int position) {
        myReportHandler = data.get(position);
        holder.test_name.setText(myReportHandler.getTest_name());
        // The test name must be non-empty, since charAt(0) throws on an empty string.
        holder.first_letter.setText("" + myReportHandler.getTest_name().charAt(0));
        // The initial's background must be a LayerDrawable whose circle_bg layer is a
        // GradientDrawable, otherwise the casts throw.
        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) holder.first_letter.getBackground())
                .findDrawableByLayerId(R.id.circle_bg);
        // Colours cycle by position: for example, position 4 gives 4 % 3 = 1 and the th2 colour.
        shape.setColor(colors[position % 3]);

        CommonUtilities.setTypeface(context, holder.test_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, holder.testdate, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, holder.scoretext, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        holder.scoretext.setText(myReportHandler.getMax_score() + "");
        // A getTtakenid value of "0" shows Result Awaited after the date, in place of the score
        // and test type.
        if (myReportHandler.getTtakenid().equalsIgnoreCase("0")) {
            holder.testdate.setText(myReportHandler.getAdded_date() + " | " + "Result Awaited");
        } else {
            holder.testdate.setText(myReportHandler.getAdded_date() + " | " + myReportHandler.getScore() + " | " + myReportHandler.getTest_type());
        }

        holder.test_options.setTag(position);


        // Challenge tests, matched case-insensitively, label the button Scorecard; every other
        // type shows Analysis.
        if (data.get(position).getTest_type().equalsIgnoreCase("Challenge"))
            holder.analysis.setText("Scorecard");
        else
            holder.analysis.setText("Analysis");

        // Expansion is read from the model rather than the view, so a recycled row shows the panel
        // and arrow of the entry it now holds.
        if (myReportHandler.isVisibile()) {
            holder.test_options.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.options.setBackground(ContextCompat.getDrawable(context, R.drawable.arrowup));

            } else {
                holder.options.setBackgroundResource(R.drawable.arrowup);
            }
        } else {
            holder.test_options.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.options.setBackground(ContextCompat.getDrawable(context, R.drawable.arrowdown));

            } else {
                holder.options.setBackgroundResource(R.drawable.arrowdown);
            }
        }

        // Subjective entries (value 1) swap the analysis button for the subjective view button.
        if (data.get(position).getSubjective() == 1) {
            holder.analysis.setVisibility(View.GONE);
            holder.subjective_view.setVisibility(View.VISIBLE);
            holder.take_similar.setVisibility(View.VISIBLE);
        } else {
            holder.analysis.setVisibility(View.VISIBLE);
            holder.subjective_view.setVisibility(View.GONE);
            holder.take_similar.setVisibility(View.GONE);
        }

        // Share shows only for non-subjective entries with a non-empty PDF link.
        if (data.get(position).getSubjective() == 1 || data.get(position).getPdf_link().equals("")) {
            holder.share.setVisibility(View.GONE);
        } else {
            holder.share.setVisibility(View.VISIBLE);
        }


        // This runs after the subjective check and overrides it, so take_similar's final
        // visibility depends only on is_remedial: hidden for 1, shown for any other value.
        if(data.get(position).getIs_remedial()==1){
            holder.take_similar.setVisibility(View.GONE);
        } else {
            holder.take_similar.setVisibility(View.VISIBLE);
        }

        // Tapping the row flips the panel and stores the new state in the model;
        // notifyDataSetChanged then rebinds every row, which reapplies the arrow drawable from
        // that state.
        holder.main_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder is no longer bound to an item, for example during a
                // pending removal, so the tap is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                if (holder.test_options.isShown()) {
                    holder.test_options.setVisibility(View.GONE);
                    data.get(holder.getAdapterPosition()).setVisibile(false);
                    notifyDataSetChanged();
                } else {
                    holder.test_options.setVisibility(View.VISIBLE);
                    data.get(holder.getAdapterPosition()).setVisibile(true);
                    notifyDataSetChanged();
                }
            }
        });

        // The arrow icon performs the same toggle as the row itself.
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                if (holder.test_options.isShown()) {
                    holder.test_options.setVisibility(View.GONE);
                    data.get(holder.getAdapterPosition()).setVisibile(false);
                    notifyDataSetChanged();
                } else {
                    holder.test_options.setVisibility(View.VISIBLE);
                    data.get(holder.getAdapterPosition()).setVisibile(true);
                    notifyDataSetChanged();
                }

            }
        });
        // The share, subjective and take-similar buttons only forward the view and adapter
        // position to the listener, and do nothing when no listener is set.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.AnswerSheetsClicked(view, holder.getAdapterPosition());
            }
        });


        holder.subjective_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("answer-sheets", "clicked");
                if (clickListener != null)
                    clickListener.subjectiveViewClicked(view, holder.getAdapterPosition());
            }
        });

        holder.analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                // A handle of 1 opens the native analysis activity; any other value opens a web
                // view.
                if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                    cat_id = data.get(holder.getAdapterPosition()).getCategory_id();
                    Intent in = new Intent(context, GeneralAnalysis.class);
                    in.putExtra("boolFlag", false);
                    in.putExtra("testattempted", "");
                    in.putExtra("main_cat_id", data.get(holder.getAdapterPosition()).getCategory_id());
                    in.putExtra("main_cat_name", data.get(holder.getAdapterPosition()).getCat_name());
                    // no_entry_in_database is true when getFullCount finds no test_json row for
                    // this test and the stored user id.
                    if (dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestid() +
                            "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                        in.putExtra("no_entry_in_database", false);
                    } else {
                        in.putExtra("no_entry_in_database", true);
                    }
                    in.putExtra("test_name", data.get(holder.getAdapterPosition()).getTest_name());
                    in.putExtra("lang", 1);
                    in.putExtra("ttakenId", data.get(holder.getAdapterPosition()).getTtakenid());
                    in.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestid());
                    context.startActivity(in);
                } else {
                    link = data.get(holder.getAdapterPosition()).getLink();
                    // With no stored link, the analysis URL is built from the domain, test id,
                    // stored category and user ids, app name and version, taken id and device id.
                    if (link == null) {
                        link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" +
                                data.get(holder.getAdapterPosition()).getTestid()
                                + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id="
                                + SharedPrefManager.getPrefVal(context, "user_id")
                                + "&platform=android&app_name=" + Constants.AppName + "&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id="
                                + data.get(holder.getAdapterPosition()).getTtakenid() + "&device_id=" + CommonUtilities.deviceID(context);
                    }
                    test_name = data.get(holder.getAdapterPosition()).getTest_name();
                    is_header = data.get(holder.getAdapterPosition()).getIs_header();
                    Intent intent = new Intent(context, WebViewAutoLogin.class);
                    intent.putExtra("link", link);
                    intent.putExtra("is_header", is_header);
                    intent.putExtra("header_txt", data.get(holder.getAdapterPosition()).getTest_name());
                    context.startActivity(intent);
                    CommonUtilities._Log(CommonUtilities.logs.e, "Analysis Link", " Link " + link);
                }
            }
        });

        holder.take_similar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.ReportClicked(view, holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class TestHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView test_name, testdate, first_letter, scoretext;
        View test_options, view;
        CustomTextviews analysis, take_similar, share, subjective_view;
        RelativeLayout main_layer;
        ImageView options;

        public TestHistoryViewHolder(View itemView) {
            super(itemView);
            options = (ImageView) itemView.findViewById(R.id.options);
            test_name = (TextView) itemView.findViewById(R.id.test_name);
            first_letter = (TextView) itemView.findViewById(R.id.first_letter);
            testdate = (TextView) itemView.findViewById(R.id.test_date);
            scoretext = (TextView) itemView.findViewById(R.id.score_txt);
            test_options = itemView.findViewById(R.id.test_options);
            main_layer = (RelativeLayout) itemView.findViewById(R.id.main_layer);
            view = itemView.findViewById(R.id.view);
            analysis = (CustomTextviews) test_options.findViewById(R.id.analysis);
            take_similar = (CustomTextviews) test_options.findViewById(R.id.take_similar);
            share = (CustomTextviews) test_options.findViewById(R.id.share);
            subjective_view = (CustomTextviews) test_options.findViewById(R.id.subjective_view);
        }

    }

    /**
     * Must be set before share, subjective or take-similar taps have any effect.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each callback receives the tapped view and its adapter position.
     */
    public interface ClickListener {
        void ReportClicked(View view, int position);

        void AnswerSheetsClicked(View view, int position);

        void subjectiveViewClicked(View view, int position);
    }

    /**
     * Removes the entry and then reinserts it at newPos, so newPos indexes the list after the
     * removal; notifyItemMoved animates the single move.
     */
    public void moveItem(int oldPos, int newPos) {
        MyReportHandlerNew item = data.remove(oldPos);
        data.add(newPos, item);
        notifyItemMoved(oldPos, newPos);
    }

    /**
     * The order matters: removals leave only entries also in models, additions insert the missing
     * ones at their target index, and moves fix the rest. For data [A,B,C] and models [C,A,D], B
     * is removed giving [A,C], D is inserted at 2 giving [A,C,D], then A moves from 0 to 1 giving
     * [C,A,D].
     */
    public void animateTo(List<MyReportHandlerNew> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    public MyReportHandlerNew removeItem(int position) {
        final MyReportHandlerNew model = data.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Walks backwards so that removing index i does not shift the indices still to be visited;
     * membership is decided by the model's equals.
     */
    private void applyAndAnimateRemovals(List<MyReportHandlerNew> newModels) {
        for (int i = data.size() - 1; i >= 0; i--) {
            final MyReportHandlerNew model = data.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * When models has no duplicates, inserting at i stays in range, because every model before
     * index i is already in data, either kept or just inserted, so data holds at least i entries.
     */
    private void applyAndAnimateAdditions(List<MyReportHandlerNew> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final MyReportHandlerNew model = newModels.get(i);
            if (!data.contains(model)) {
                addItem1(i, model);
            }
        }
    }

    /**
     * position must lie between 0 and the list size; notifyItemInserted animates only this row.
     */
    public void addItem1(int position, MyReportHandlerNew model) {
        data.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Walks from the last target index down; indexOf finds the first equal entry, and entries
     * already in place are skipped.
     */
    private void applyAndAnimateMovedItems(List<MyReportHandlerNew> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final MyReportHandlerNew model = newModels.get(toPosition);
            final int fromPosition = data.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
