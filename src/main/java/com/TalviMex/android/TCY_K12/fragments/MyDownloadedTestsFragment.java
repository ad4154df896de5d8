/*
 * Shows the current user's downloaded tests from the local database in a list, with a subject
 * filter. onCreateView inflates the layout, hides the filter controls and preloads the class's
 * subjects, and onActivityCreated installs a custom action bar and either shows the empty message
 * or calls getTestsFromDB. getTestsFromDB, the subject-picker dialog opened from onClick, and
 * filterList all query the same eleven columns of my_downloaded_tests. Each maps the rows into
 * MyTestsHandler objects in the shared model list and binds that list to a new
 * MyDownloadedTestsAdapter. Every query is limited to the k12_linked_id preference, sorted by id
 * descending and paged by startLimit and endLimit, which only onRefresh advances.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MyDownloadedTestsAdapter;
import com.TalviMex.android.TCY_K12.adapters.SelectSubjectAdapter;
import com.TalviMex.android.TCY_K12.adapters.SubjectListAdapter;
import com.TalviMex.android.TCY_K12.classes.MyDownloadedTests;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.model.ClassSubjectHandler;
import com.TalviMex.android.TCY_K12.model.MyTestsHandler;
import com.TalviMex.android.TCY_K12.model.SubjectHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class MyDownloadedTestsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    ListView tlist;

    ImageView down;
    /**
     * Rows currently bound to the list. getTestsFromDB appends to it, the dialog item handler
     * clears it and then refills it, and filterList swaps in a new list object.
     */
    ArrayList<MyTestsHandler> model = new ArrayList<MyTestsHandler>();
    MyDownloadedTestsAdapter adapter;

    DBHelper dbhelper;

    Spinner subject_selection;
    /**
     * Subjects for the user's class, filled once in onCreateView from getSubjectNames.
     */
    ArrayList<ClassSubjectHandler> class_sub_model = new ArrayList<ClassSubjectHandler>();
    int check;
    String subject_name;
    FloatingActionButton filter;
    CustomTextviews filter_icon;
    TextView selected_subject;
    AlertDialog listDialog;
    Animation no_itm_anim;
    View v;
    /**
     * Cursor shared by the two filter paths. Each path closes the previous cursor before assigning
     * a new one, so the latest result stays open until the next filter query.
     */
    Cursor cursor;
    TextView no_item;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Paging bounds passed to getMyDownloadedTests. Both start at 0 and only onRefresh changes
     * them, so the first load and every filter query use 0 and 0 until a refresh happens.
     */
    int startLimit = 0;
    int endLimit = 0;
    ArrayList<SubjectHandler> subModel = new ArrayList<SubjectHandler>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.my_reports, container, false);
        tlist = (ListView) v.findViewById(R.id.report_list);
        no_item = (TextView) v.findViewById(R.id.no_item);
        subject_selection = (Spinner) v.findViewById(R.id.subject_selection);
        down = (ImageButton) v.findViewById(R.id.down);
        // The down button is hidden but still registered. onClick reacts only to filter_icon, so
        // taps on this button do nothing.
        down.setVisibility(View.GONE);
        down.setOnClickListener(this);
        subject_selection.setVisibility(View.GONE);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.container);
        swipeRefresh.setOnRefreshListener(this);
        // The swipe gesture starts disabled, and no code in this class sets it back to true, so
        // onRefresh runs only if something else enables the layout.
        swipeRefresh.setEnabled(false);

        // One helper is kept for the fragment's lifetime and reused by every query below.
        dbhelper = CommonUtilities.getDBObject(getActivity());

        no_itm_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.half_animation);

        filter = (FloatingActionButton) v.findViewById(R.id.filter);
        filter.setVisibility(View.GONE);

        try {
            // The class number is stored as an int preference and turned into a string for the
            // query. Column 0 is the subject id and column 1 is its name.
            Cursor cursor = dbhelper.getSubjectNames("" + SharedPrefManager.getIntPrefVal(getActivity(), "k12_std"));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ClassSubjectHandler classSubjectHandler = new ClassSubjectHandler();
                        classSubjectHandler.setSubject_id(cursor.getString(0));
                        classSubjectHandler.setSubject_name(cursor.getString(1));
                        class_sub_model.add(classSubjectHandler);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed after reading. Any exception is caught and ignored, which
                // can leave class_sub_model empty or partly filled.
                cursor.close();
            }
        } catch (Exception e) {

        }
        SelectSubjectAdapter subAdapter = new SelectSubjectAdapter(getActivity(),
                class_sub_model);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // This runs in onActivityCreated because it needs the host activity's support action bar.
        // The host is cast to AppCompatActivity, so any other host type throws ClassCastException.
        ViewGroup topLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.my_report_actionbar, null);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The stock back arrow is tinted white with SRC_ATOP, which keeps the arrow's shape and
        // replaces its colour.
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getActionBar().setHomeAsUpIndicator(upArrow);
        getActionBar().setCustomView(topLayout);
        // These lookups must come after setCustomView, because they search the custom view that
        // was just installed.
        filter_icon = (CustomTextviews) getActionBar().getCustomView().findViewById(R.id.filter_icon);
        selected_subject = (TextView) getActionBar().getCustomView().findViewById(R.id.selected_sub);
        TextView report = (TextView) getActionBar().getCustomView().findViewById(R.id.report);
        report.setText("My Downloads");

        CommonUtilities.setTypeface(getActivity(), report, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), selected_subject, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // The label defaults to "All Subjects" and starts hidden. The dialog item handler
        // overwrites it with the picked subject's name.
        selected_subject.setText("All Subjects");
        selected_subject.setVisibility(View.GONE);
        filter_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        filter_icon.setOnClickListener(this);
        filter_icon.setVisibility(View.GONE);

        // Counts only this user's rows; the linked id is quoted into the where clause. A count of
        // 0 skips the list query entirely.
        int count = dbhelper.getFullCount("my_downloaded_tests", "user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "'");
        if (count == 0) {
            no_item.setVisibility(View.VISIBLE);
            no_item.setText("No Downloaded Tests");
            no_item.startAnimation(no_itm_anim);
            tlist.setVisibility(View.GONE);
            // hideFab is called only when the host is MyDownloadedTests. A failure there is logged
            // and does not stop the fragment.
            if (getActivity() instanceof MyDownloadedTests) {
                try {
                    ((MyDownloadedTests) getActivity()).hideFab();
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                }
            }
        } else {
            getTestsFromDB();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getActionBar();
    }

    /**
     * Casts the host on every call. It only works while attached to an AppCompatActivity that has
     * a support action bar.
     */
    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Loads one page of this user's downloads and appends it to model. It also switches between
     * the empty message and the list.
     */
    public void getTestsFromDB() {
        // The column order fixes the indexes 0 to 10 read below; for example, index 10 is the date
        // and index 4 is tab_lot_id.
        String testsColum[] = {"topic_id", "topic_name", "test_id", "test_name", "tab_lot_id", "tab_que_count", "product_id", "order_id", "subject_name", "selected_package", "date"};
        Cursor testsCursor = dbhelper.getMyDownloadedTests("my_downloaded_tests", testsColum, "user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "'", "id DESC", startLimit, endLimit);
        Log.e("test", "K12_LINKED_ID= " + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
        // An empty page means different things depending on model. With nothing loaded yet, the
        // empty state is shown. With rows already loaded, such as after a refresh that reached the
        // end, the list is kept and only the spinner stops.
        if (testsCursor.getCount() == 0) {
            if (model.size() == 0) {
                no_item.setVisibility(View.VISIBLE);
                no_item.setText("No Downloaded Tests");
                no_item.startAnimation(no_itm_anim);
                tlist.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.GONE);
            } else {
                swipeRefresh.setRefreshing(false);
            }
        } else if (testsCursor != null) {
            tlist.setVisibility(View.VISIBLE);
            no_item.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
            if (testsCursor.moveToFirst()) {
                do {

                    MyTestsHandler handler = new MyTestsHandler();
                    handler.setTopic_id(testsCursor.getInt(0));
                    handler.setTopicName(testsCursor.getString(1));
                    handler.setTest_id(testsCursor.getInt(2));
                    handler.setTestName(testsCursor.getString(3));
                    handler.setTab_lot_id(testsCursor.getInt(4));
                    CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", "fragment lot id " + testsCursor.getInt(4));
                    handler.setTab_que_count(testsCursor.getInt(5));
                    handler.setProductId(testsCursor.getString(6));
                    handler.setOrderId(testsCursor.getString(7));
                    handler.setSubjectName(testsCursor.getString(8));
                    handler.setSelectedPackage(testsCursor.getString(9));
                    // The stored date string is reformatted by getDateFormMonthDayYear before it
                    // goes into the row.
                    handler.setDownloaded_date(CommonUtilities.getDateFormMonthDayYear(testsCursor.getString(10)));
                    // Each test's upload status is looked up separately using its test id and the
                    // user id, so this costs one extra query per row.
                    if(dbhelper.isPaperProceeded(String.valueOf(handler.getTest_id()), SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id")))
                    {
                        handler.setPaper_upload_status(true);
                        CommonUtilities._Log(CommonUtilities.logs.e,"Download TestFragment","Paper Uploaded");
                    }
                    else
                    {
                        handler.setPaper_upload_status(false);
                        CommonUtilities._Log(CommonUtilities.logs.e,"Download TestFragment","dont know paper upload status");
                    }
                    // Rows are appended, not replaced, so a page loaded by a refresh stacks under
                    // the rows already shown.
                    model.add(handler);
                } while (testsCursor.moveToNext());
            }
            // A new adapter is built over the same model list each time instead of notifying the
            // old one.
            adapter = new MyDownloadedTestsAdapter(getActivity(), model);
            tlist.setAdapter(adapter);

        }
        // The cursor is closed on both the empty and the filled path.
        testsCursor.close();
    }

    @Override
    public void onRefresh() {
        // Each refresh sets both limits to 2n+1 from their current value n. Starting from 0,
        // successive refreshes give 1, then 3, then 7. The next page is then appended by
        // getTestsFromDB.
        startLimit = startLimit + (startLimit + 1);
        endLimit = endLimit + (endLimit + 1);
        getTestsFromDB();
    }

    @Override
    public void onClick(View view) {
        // The filter icon is the only view this listener acts on.
        if (view.getId() == R.id.filter_icon) {
            // Cleared first so that opening the dialog again does not list the subjects twice.
            subModel.clear();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view1 = layoutInflater.inflate(R.layout.list_dialog, null);
            TextView filter = (TextView) view1.findViewById(R.id.filter);
            filter.setText("Choose Subject");
            CustomTextviews close = (CustomTextviews) view1.findViewById(R.id.close_icon);
            ListView list = (ListView) view1.findViewById(R.id.list);
            close.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

            CommonUtilities.setTypeface(getActivity(), filter, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                    CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            dialogBuilder.setView(view1);
            dialogBuilder.setCancelable(true);
            // The dialog is created before its list is filled, so the close and item listeners
            // below can dismiss it.
            listDialog = dialogBuilder.create();
            String testsColum[] = {"subject_id", "subject_name"};
            try {
                // Reads every row of subject_table, with no where clause and no ordering.
                Cursor testsCursor = dbhelper.getTableRecords("subject_table", testsColum, null, null);
                if (testsCursor.getCount() == 0) {
                    // This only shows a message. The picker dialog still opens below, with an
                    // empty list.
                    CommonUtilities.showDialog(getActivity(), "", "No Subjects Found.");
                } else {

                    if (testsCursor.moveToFirst()) {
                        do {
                            SubjectHandler subjectHandler = new SubjectHandler();
                            subjectHandler.setSubject_id(testsCursor.getString(0));
                            subjectHandler.setSubject_name(testsCursor.getString(1));
                            subModel.add(subjectHandler);
                        } while (testsCursor.moveToNext());
                    }

                    list.setAdapter(new SubjectListAdapter(getActivity(), subModel));
                }
                // Any exception while loading subjects is caught and ignored, and the dialog still
                // opens.
                testsCursor.close();
            } catch (Exception e) {

            }
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listDialog.dismiss();
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

                    // The model is cleared before reloading, so the list ends up holding only the
                    // chosen subject's tests.
                    model.clear();
                    SubjectHandler handler = (SubjectHandler) parent.getItemAtPosition(position);
                    String id = handler.getSubject_id();
                    String name = handler.getSubject_name();
                    selected_subject.setText(name);
                    // A subject id of "0" selects all subjects, so the query keeps only the user
                    // condition.
                    if (id.equalsIgnoreCase("0")) {
                        swipeRefresh.setEnabled(false);
                    } else {
                        swipeRefresh.setEnabled(false);
                    }

                    String testsColum[] = {"topic_id", "topic_name", "test_id", "test_name", "tab_lot_id", "tab_que_count", "product_id", "order_id", "subject_name", "selected_package", "date"};
                    // Closes the cursor from any earlier filter before it is replaced.
                    if (cursor != null) cursor.close();
                    if (id.equalsIgnoreCase("0")) {
                        // LIKE is used with no wildcards added, so the whole subject_name must
                        // match. In SQLite that comparison ignores case for ASCII letters.
                        cursor = dbhelper.getMyDownloadedTests("my_downloaded_tests", testsColum, "user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "' ", "id DESC", startLimit, endLimit);
                    } else {
                        // quotes in the subject name are doubled so the SQL literal stays intact
                        cursor = dbhelper.getMyDownloadedTests("my_downloaded_tests", testsColum, "user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "' AND subject_name LIKE '" + String.valueOf(name).replace("'", "''") + "'", "id DESC", startLimit, endLimit);
                    }
                    // When nothing matches, the dialog closes and the empty message replaces the
                    // list area.
                    if (cursor.getCount() == 0) {
                        listDialog.dismiss();
                        no_item.setText("No Downloaded Tests");
                        no_item.setVisibility(View.VISIBLE);
                        no_item.startAnimation(no_itm_anim);
                        swipeRefresh.setVisibility(View.GONE);
                    } else {
                        swipeRefresh.setVisibility(View.VISIBLE);
                        no_item.setVisibility(View.GONE);
                        if (cursor.moveToFirst()) {
                            do {

                                MyTestsHandler handler1 = new MyTestsHandler();
                                handler1.setTopic_id(cursor.getInt(0));
                                handler1.setTopicName(cursor.getString(1));
                                handler1.setTest_id(cursor.getInt(2));
                                handler1.setTestName(cursor.getString(3));
                                handler1.setTab_lot_id(cursor.getInt(4));
                                handler1.setTab_que_count(cursor.getInt(5));
                                handler1.setProductId(cursor.getString(6));
                                handler1.setOrderId(cursor.getString(7));
                                handler1.setSubjectName(cursor.getString(8));
                                handler1.setSelectedPackage(cursor.getString(9));
                                handler1.setDownloaded_date(CommonUtilities.getDateFormMonthDayYear(cursor.getString(10)));
                                model.add(handler1);
                            } while (cursor.moveToNext());
                        }
                        // Rebinds the refilled model and then closes the picker.
                        adapter = new MyDownloadedTestsAdapter(getActivity(), model);
                        tlist.setAdapter(adapter);
                        listDialog.dismiss();
                    }
                }
            });
            listDialog.show();
        }
    }

    /**
     * Filters the list for a caller outside this class. A position of -1 means all subjects; any
     * other value filters by subject_name. The result replaces model with a new list object
     * instead of appending.
     */
    public void filterList(String subject_name, int position) {
        String testsColum[] = {"topic_id", "topic_name", "test_id", "test_name", "tab_lot_id", "tab_que_count", "product_id", "order_id", "subject_name", "selected_package", "date"};
        if (cursor != null) cursor.close();
        if (position == -1) {
            cursor = dbhelper.getMyDownloadedTests("my_downloaded_tests", testsColum, "user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "' ", "id DESC", startLimit, endLimit);
        } else {
            // quotes in the subject name are doubled so the SQL literal stays intact
            cursor = dbhelper.getMyDownloadedTests("my_downloaded_tests", testsColum, "user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "' AND subject_name LIKE '" + String.valueOf(subject_name).replace("'", "''") + "'", "id DESC", startLimit, endLimit);
        }
        // Unlike getTestsFromDB, an empty result here always shows the empty message, even if rows
        // were shown before.
        if (cursor.getCount() == 0) {
            no_item.setText("No Downloaded Tests");
            no_item.setVisibility(View.VISIBLE);
            no_item.startAnimation(no_itm_anim);
            swipeRefresh.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
            no_item.setVisibility(View.GONE);
            // A new list object is used, so adapters built earlier keep the old list.
            model = new ArrayList<MyTestsHandler>();
            if (cursor.moveToFirst()) {
                do {

                    MyTestsHandler handler = new MyTestsHandler();
                    handler.setTopic_id(cursor.getInt(0));
                    handler.setTopicName(cursor.getString(1));
                    handler.setTest_id(cursor.getInt(2));
                    handler.setTestName(cursor.getString(3));
                    handler.setTab_lot_id(cursor.getInt(4));
                    handler.setTab_que_count(cursor.getInt(5));
                    handler.setProductId(cursor.getString(6));
                    handler.setOrderId(cursor.getString(7));
                    handler.setSubjectName(cursor.getString(8));
                    handler.setSelectedPackage(cursor.getString(9));
                    // The date is reformatted the same way as in getTestsFromDB. Upload status is
                    // not looked up on this path.
                    handler.setDownloaded_date(CommonUtilities.getDateFormMonthDayYear(cursor.getString(10)));
                    model.add(handler);
                } while (cursor.moveToNext());
            }
            adapter = new MyDownloadedTestsAdapter(getActivity(), model);
            tlist.setAdapter(adapter);
        }
    }
}
