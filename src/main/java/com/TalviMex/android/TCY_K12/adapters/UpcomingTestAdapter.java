/*
 * Lists assigned tests, each row showing the name, a coloured initial, the assigned date, a score,
 * question and time summary, and an action label that depends on the test's status. For Take Test
 * rows it counts saved entries in the resume_test table for that test and the linked user,
 * labelling the row Resume or Take Test. A row click repeats that lookup and opens TestPlatform to
 * resume, TestAnalysisNew for a completed test or TestInfo for a fresh start. Download rows open
 * TestPhasesTabs instead. Both launching paths cast the context to Activity and finish it, so the
 * adapter must be built with an Activity.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.TestPhasesTabs;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.model.UpcomingTestsHandler;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.testplatform.TestAnalysisNew;
import com.TalviMex.android.TCY_K12.testplatform_new.TestInfo;
import com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

public class UpcomingTestAdapter extends BaseAdapter {
    ArrayList<UpcomingTestsHandler> data;
    DBHelper dbhelper;
    Context context;
    LayoutInflater inflater;
    /**
     * Four row colours for the first-letter badge, picked in turn by position modulo 4.
     */
    int[] colors;
    /**
     * Set only through the three-argument constructor; when true, every row is disabled and its
     * text is greyed.
     */
    boolean isMissedTestList = false;

    /**
     * Starts with an empty list that addItem fills.
     */
    public UpcomingTestAdapter(Context c) {
        context = c;
        data = new ArrayList<>();
        dbhelper = CommonUtilities.getDBObject(c);
        inflater = LayoutInflater.from(c);
        colors = new int[]{ContextCompat.getColor(context,R.color.col1),
                ContextCompat.getColor(context,R.color.col2),
                ContextCompat.getColor(context,R.color.col3),
                ContextCompat.getColor(context,R.color.col4)};
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here after notifyDataSetChanged.
     */
    public UpcomingTestAdapter(Context c, ArrayList<UpcomingTestsHandler> data) {
        context = c;
        this.data = data;
        inflater = LayoutInflater.from(c);
        dbhelper = CommonUtilities.getDBObject(c);
        colors = new int[]{ContextCompat.getColor(context,R.color.col1),
                ContextCompat.getColor(context,R.color.col2),
                ContextCompat.getColor(context,R.color.col3),
                ContextCompat.getColor(context,R.color.col4)};
    }

    public UpcomingTestAdapter(Context c, boolean status) {
        context = c;
        data = new ArrayList<>();
        dbhelper = CommonUtilities.getDBObject(c);
        inflater = LayoutInflater.from(c);
        colors = new int[]{ContextCompat.getColor(context,R.color.col1),
                ContextCompat.getColor(context,R.color.col2),
                ContextCompat.getColor(context,R.color.col3),
                ContextCompat.getColor(context,R.color.col4)};

        isMissedTestList = status;
    }

    /**
     * Falls back to a new empty list when data is null, which is possible only if a null list was
     * passed to the two-argument constructor.
     */
    public ArrayList<UpcomingTestsHandler> getList() {
        if (data != null) {
            return data;
        }
        return new ArrayList<>();
    }

    /**
     * Appends the test and redraws the list at once.
     */
    public void addItem(UpcomingTestsHandler itm) {
        data.add(itm);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        CommonUtilities._Log(CommonUtilities.logs.e, "COUNT", data.size() + "");
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    /**
     * Rows are inflated once and then recycled through the ViewHolder tag; every bind sets the
     * text, colours, label and a new click listener for the current position.
     */
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            // Inflated without a parent, so layout parameters from the row's root element are not
            // applied by a parent.
            view = inflater.inflate(R.layout.assigned_test_row, null);

            holder = new ViewHolder();
            holder.test_name = (TextView) view.findViewById(R.id.test_name);
            holder.test_date = (TextView) view.findViewById(R.id.test_date);
            holder.first_letter = (TextView) view.findViewById(R.id.first_letter);
            holder.score = (TextView) view.findViewById(R.id.score);
            holder.take_test = (TextView) view.findViewById(R.id.upcoming);
            holder.rel_row = (RelativeLayout) view.findViewById(R.id.rel_row);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Applies to every row, because the flag is fixed for the whole adapter.
        if (isMissedTestList) {
            holder.rel_row.setClickable(false);
            holder.rel_row.setEnabled(false);
            holder.test_name.setTextColor(Color.LTGRAY);
            holder.test_date.setTextColor(Color.LTGRAY);
        }

        if (data != null) {
            if (data.size() > 0) {
                holder.test_name.setText(data.get(position).getTest_name());
                // Uses the first character of the test name, or "M" when the name is null or
                // empty.
                holder.first_letter.setText(data.get(position).getTest_name() != null
                                            && !data.get(position).getTest_name().isEmpty() ?
                                            data.get(position).getTest_name().charAt(0) + "" : "M");
                // For example, position 5 gives 5 % 4 = 1, which is col2.
                holder.first_letter.setBackgroundColor(colors[position % 4]);
                holder.test_date.setText(data.get(position).getAssignedDate());
                // A null status would throw here and in the label checks below.
                if (data.get(position).getStatus().equalsIgnoreCase("Time Over")) {
                    // Time Over rows leave out the maximum score.
                    holder.score.setText("Ques " + data.get(position).getTot_ques() + " | Time " + data
                            .get(position).getTime());
                } else {
                    holder.score.setText("Max Score " + data.get(position).getTot_score() + " | Ques " + data
                            .get(position).getTot_ques() + " | Time " + data.get(position).getTime());
                }

                if (data.get(position).getStatus().equalsIgnoreCase("Take Test")) {
                    holder.take_test.setVisibility(View.VISIBLE);
                    // One or more saved resume_test rows for this test and user means an attempt
                    // is in progress, so the label reads Resume.
                    int cnt = dbhelper.getFullCount("resume_test",
                                                    resumeTestSelection(data.get(position).getTestId() + ""));
                    if (cnt > 0) {
                        holder.take_test.setText("Resume");
                    } else {
                        holder.take_test.setText("Take Test");
                    }
                } else if (data.get(position).getStatus().equalsIgnoreCase("Time Over")) {
                    holder.take_test.setVisibility(View.GONE);
                } else if (data.get(position).getStatus().equals("")) {
                    holder.take_test.setVisibility(View.GONE);
                } else if (data.get(position).getStatus().equalsIgnoreCase("upcoming")) {
                    holder.take_test.setVisibility(View.VISIBLE);
                    // Upcoming and download rows show the status text itself as the label.
                    holder.take_test.setText(data.get(position).getStatus());
                } else if (data.get(position).getStatus().equalsIgnoreCase("download")) {
                    holder.take_test.setVisibility(View.VISIBLE);
                    holder.take_test.setText(data.get(position).getStatus());
                } else {
                    holder.take_test.setVisibility(View.GONE);
                }

                // A new listener is set on each bind and captures this position, so a recycled row
                // always opens its current item.
                holder.rel_row.setOnClickListener(new View.OnClickListener() {
                    // Stored per listener, so the one-second guard is kept separately for each
                    // bind of each row.
                    private long mLastClickTime = 0;
                    @Override
                    public void onClick(View v) {
                        // mis-clicking prevention, using threshold of 1000 ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        if (data.get(position).getStatus().equalsIgnoreCase("download")) {
                            Intent intent = new Intent(context, TestPhasesTabs.class);
                            // Integer.parseInt throws NumberFormatException if the test id is not
                            // numeric.
                            intent.putExtra("test_id", Integer.parseInt(data.get(position).getTestId()));
                            intent.putExtra("test_name", data.get(position).getTest_name());
                            intent.putExtra("que_count", data.get(position).getTot_ques());
                            intent.putExtra("phase", data.get(position).getPhase_text());
                            intent.putExtra("lot_id", data.get(position).getLot_id());
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        } else if (holder.take_test.getText().toString().equalsIgnoreCase("upcoming")) ;
                        else if (!data.get(position).getStatus().equalsIgnoreCase("Take Test"));
                        else {
                            // Only the Take Test path needs a connection; without one, a toast is
                            // shown and nothing is launched.
                            if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                Toast.makeText(context, context.getString(R.string.error_no_network), Toast
                                        .LENGTH_SHORT).show();
                                return;
                            }
                            // Counted again at click time rather than taken from the label, so the
                            // choice follows the resume table as it is now.
                            int cnt = dbhelper.getFullCount("resume_test",
                                                            resumeTestSelection(data.get(position).getTestId() + ""));
                            SharedPrefManager.setPrefVal(context, "selected_subject", data.get(position).getTest_name());
                            Intent test_info = null;
                            // A saved attempt goes straight to the test platform with the Resume
                            // button flag and the category, mock and language values.
                            if (cnt > 0) {
                                test_info = new Intent(context, TestPlatform.class);
                                test_info.putExtra("btn", "Resume");
                                test_info.putExtra("testattempted", "");
                                test_info.putExtra("test_id", data.get(position).getTestId() + "");
                                test_info.putExtra("boolFlag", true);
                                test_info.putExtra("came_from_sas", 1);
                                test_info.putExtra("no_entry_in_database", false);
                                test_info.putExtra("main_cat_id", data.get(position).getCategory());
                                test_info.putExtra("isMock", data.get(position).getIsMock());
                                test_info.putExtra("lang", data.get(position).getLanguage());
                            } else {
                                // Reads this test's attempted flag for the linked user: Y opens
                                // the analysis screen and N opens the test info screen.
                                String is_completed = dbhelper.getTestAttemptedVal(data.get(position).getTestId() + "", SharedPrefManager.getPrefVal(context, "sas_linked_id"));
                                if (!is_completed.equals(null) && is_completed.equalsIgnoreCase("Y")) {
                                    test_info = new Intent(context, TestAnalysisNew.class);
                                    test_info.putExtra("came_from_sas", 1);
                                    test_info.putExtra("test_id", data.get(position).getTestId() + "");
                                    test_info.putExtra("isMock", data.get(position).getIsMock());
                                    test_info.putExtra("lang", data.get(position).getLanguage());
                                } else if (is_completed.equalsIgnoreCase("N")) {
                                    test_info = new Intent(context, TestInfo.class);
                                    test_info.putExtra("btn", "Start");
                                    test_info.putExtra("came_from_sas", 1);
                                    test_info.putExtra("test_id", data.get(position).getTestId() + "");
                                    test_info.putExtra("main_cat_id", data.get(position).getCategory());
                                    test_info.putExtra("isMock", data.get(position).getIsMock());
                                    test_info.putExtra("lang", data.get(position).getLanguage());
                                }
                            }
                            ((Activity) context).finish();
                            // Started after finish() on the hosting Activity.
                            context.startActivity(test_info);
                        }
                    }
                });
                CommonUtilities.setTypeface(context, holder.test_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities
                        .TYPE_FACE.CALIBRI,
                                            Typeface.NORMAL);
                CommonUtilities.setTypeface(context, holder.test_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities
                        .TYPE_FACE.CALIBRI,
                                            Typeface.NORMAL);
                CommonUtilities.setTypeface(context, holder.score, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities
                        .TYPE_FACE.CALIBRI,
                                            Typeface.NORMAL);
                CommonUtilities.setTypeface(context, holder.take_test, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities
                        .TYPE_FACE.CALIBRI,
                                            Typeface.NORMAL);
            }
        }
        return view;
    }

    /**
     * Builds the WHERE clause for the resume_test table with both values quoted by
     * DatabaseUtils.sqlEscapeString, which wraps each value in single quotes and doubles any quote
     * inside it. For example, test 42 and user 7 give "test_id like '42' AND user_id = '7'".
     */
    private String resumeTestSelection(String testId) {
        return "test_id like " + DatabaseUtils.sqlEscapeString(testId)
                + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(context, "sas_linked_id"));
    }

    class ViewHolder {
        TextView test_name, test_date, first_letter, take_test, score;
        RelativeLayout rel_row;
    }
}
