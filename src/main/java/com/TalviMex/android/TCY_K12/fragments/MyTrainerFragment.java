/*
 * Shows a student's personal-trainer suggestions for one subject. It fetches them from a web
 * service into the local database, then reads them back with a filter. onCreateView fills the
 * subject spinner and, when the local table has no rows for the linked user, requests suggestions
 * starting from trainer id "0". getWebResponse stores each returned suggestion and calls
 * setTrainersfromDb, which rebuilds the list from a cursor chosen by the shared fields
 * selected_filter and subject_id. The filter dialog and the subject spinner change those fields
 * and re-query, while pull-to-refresh asks the service for suggestions after the last stored
 * trainer id.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.FilterOptionAdapter;
import com.TalviMex.android.TCY_K12.adapters.MyTrainerAdapter;
import com.TalviMex.android.TCY_K12.adapters.SelectSubjectAdapter;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.ClassSubjectHandler;
import com.TalviMex.android.TCY_K12.model.FilterOptionsHandler;
import com.TalviMex.android.TCY_K12.model.MyTrainerHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for refresh, clicks, web-service results and spinner selection,
 * so every callback below reads and writes the same fields.
 */
public class MyTrainerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnWebServiceResult, AdapterView.OnItemSelectedListener {

    ListView tlist;
    DBHelper dbhelper;
    SwipeRefreshLayout swipeRefresh;
    MyTrainerAdapter adapter;
    /**
     * Holds the current query result between calls; setTrainersfromDb closes the previous cursor
     * once a different one replaces it.
     */
    Cursor cursor;
    /**
     * Rebuilt on every query from the cursor rows and then copied into a new MyTrainerAdapter.
     */
    ArrayList<MyTrainerHandler> model = new ArrayList<MyTrainerHandler>();
    ArrayList<FilterOptionsHandler> filters = new ArrayList<FilterOptionsHandler>();
    AlertDialog listDialog;
    /**
     * Backs the subject spinner, so a spinner position is also an index into this list in
     * onItemSelected.
     */
    ArrayList<ClassSubjectHandler> class_sub_model = new ArrayList<ClassSubjectHandler>();
    Animation no_itm_anim;
    /**
     * Subject passed to every trainer query; it stays null when no subjects were loaded.
     */
    String subject_id;
    TextView no_item;
    CallAddr suggestions;
    TextView selected_subject,trainer_txt;
    ImageButton down;
    Spinner subject_selection;
    /**
     * check counts spinner selection callbacks. selected_filter is 0 for All, 1 for Done and 2 for
     * Pending; the default of 2 matches the "Pending" label set in onActivityCreated.
     */
    int check,selected_filter=2;
    View rootView;
    CustomTextviews filter_icon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_reports_new, container, false);
        trainer_txt = (TextView) rootView.findViewById(R.id.text_for_first);
        trainer_txt.setVisibility(View.VISIBLE);
        // trainer_first is set to 1 by getWebResponse after the first response that carries
        // suggestions.
        if (SharedPrefManager.getIntPrefVal(getActivity(), "trainer_first") == 0) {
            trainer_txt.setText(Html.fromHtml(getString(R.string.master)));
            }
        else {
            trainer_txt.setText(Html.fromHtml(getString(R.string.master)));
            }

        tlist = (ListView) rootView.findViewById(R.id.report_list);
        no_item = (TextView) rootView.findViewById(R.id.no_item);
        subject_selection = (Spinner) rootView.findViewById(R.id.subject_selection);
        down = (ImageButton) rootView.findViewById(R.id.down);
        down.setVisibility(View.VISIBLE);
        down.setOnClickListener(this);
        subject_selection.setVisibility(View.VISIBLE);

        tlist.setDivider(null);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.container);
        swipeRefresh.setOnRefreshListener(this);
        // The refresh gesture starts disabled, and the filter dialog also sets it to disabled for
        // every choice.
        swipeRefresh.setEnabled(false);
        dbhelper = CommonUtilities.getDBObject(getActivity());

        no_itm_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.half_animation);
        dbhelper = CommonUtilities.getDBObject(getActivity());
        class_sub_model.clear();
        // Any exception while reading subjects is swallowed, leaving class_sub_model with whatever
        // rows were added before the failure, possibly none.
        try {
            // Subjects are looked up by the class stored under k12_std, converted to a string;
            // column 0 is read as the subject id and column 1 as its name.
            Cursor substh = dbhelper.getSubjectNames("" + SharedPrefManager.getIntPrefVal(getActivity(), "k12_std"));

            if (substh != null && substh.moveToFirst()) {
                do {
                    ClassSubjectHandler model = new ClassSubjectHandler();
                    model.setSubject_id(substh.getString(0));
                    model.setSubject_name(substh.getString(1));
                    class_sub_model.add(model);
                } while (substh.moveToNext());
            }
            if (substh != null)
                substh.close();
        } catch (Exception e) {
        }


        // Defaults the query subject to the first spinner entry, which is the entry the spinner
        // shows first.
        if (class_sub_model.size() > 0)
            subject_id = class_sub_model.get(0).getSubject_id();
        // This local adapter is for subjects and shadows the trainer-list field of the same name.
        SelectSubjectAdapter adapter = new SelectSubjectAdapter(getActivity(), class_sub_model);
        subject_selection.setAdapter(adapter);
        // A Spinner delivers a selection callback after its adapter is set even without user
        // action; onItemSelected uses check to skip querying on that one.
        subject_selection.setOnItemSelectedListener(this);

        // Removes rows of my_trainer_records through DBHelper before the count check below decides
        // whether to call the service.
        dbhelper.deleteRecords("my_trainer_records", "", null);

        // The linked user id is concatenated directly into the SQL where clause.
        if (dbhelper.getFullCount("my_trainer_records", "user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "'") == 0) {
            swipeRefresh.setRefreshing(true);

            // This loading dialog is closed by getWebResponse or by the offline branch of
            // getTrainerSuggestions.
            CommonUtilities.showLoading(getContext(), null, "Loading...", false, false);
            // "0" requests suggestions from the start; onRefresh passes the last stored trainer id
            // instead.
            getTrainerSuggestions("0");
            // The list container stays hidden until a response arrives; getWebResponse shows it on
            // success or when rows already exist.
            swipeRefresh.setVisibility(View.GONE);
        } else {
            setTrainersfromDb();
        }
        CommonUtilities.setTypeface(getActivity(), no_item, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        return rootView;

    }

    /**
     * Picks the query from selected_filter: 0 reads all rows, while 1 and 2 call getTrainerRecords
     * with 1 or 0 for Done or Pending. It then reads columns 0 to 6 in the order trainer_id,
     * weak_area, excercise_suggestion, video_link, notes_link, completed, topic_id, so the
     * DBHelper queries must return that order.
     */
    private void setTrainersfromDb() {

        String[] trainer_columns =
                {
                        "trainer_id",
                        "weak_area",
                        "excercise_suggestion",
                        "video_link",
                        "notes_link",
                        "completed",
                        "topic_id"
                };

        CommonUtilities._Log(CommonUtilities.logs.e, "selectedSubject", "" + selected_filter);
        CommonUtilities._Log(CommonUtilities.logs.e, "id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + " id");
        // The old cursor is kept until the new one exists. If selected_filter were outside 0 to 2,
        // cursor would be unchanged and previous equals it, so nothing is closed.
        Cursor previous = cursor;
        if (selected_filter == 0) {
            cursor = dbhelper.getAllRecordsFromPt((SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id")), subject_id);
        } else if (selected_filter == 1) {
            cursor = dbhelper.getTrainerRecords(1, SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"), subject_id);
        } else if (selected_filter == 2) {
            cursor = dbhelper.getTrainerRecords(0, SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"), subject_id);
        }
        if (previous != null && previous != cursor)
            previous.close();

        model.clear();
        // An empty result replaces the list with the animated no-item message instead of building
        // an adapter.
        if (cursor.getCount() == 0) {
            CommonUtilities._Log(CommonUtilities.logs.e, "No data", "found");
            no_item.setVisibility(View.VISIBLE);
            no_item.setText(Html.fromHtml(getString(R.string.text_personal_trainer)));
            no_item.startAnimation(no_itm_anim);
            tlist.setVisibility(View.GONE);
        } else {
            tlist.setVisibility(View.VISIBLE);
            no_item.setVisibility(View.GONE);
            if (cursor.moveToFirst()) {
                do {

                    tlist.setVisibility(View.VISIBLE);

                    MyTrainerHandler model1 = new MyTrainerHandler();
                    model1.setTrainerId(cursor.getInt(0));
                    model1.setWeak_area(cursor.getString(1));
                    model1.setEx_suggestion(cursor.getString(2));
                    model1.setVideo_link(cursor.getString(3));
                    model1.setNote_link(cursor.getString(4));
                    model1.setTaskCompleted(cursor.getInt(5));
                    model1.setTopic_id(cursor.getInt(6));


                    model.add(model1);

                } while (cursor.moveToNext());
            }

            // A fresh adapter is built on each call, so the list never keeps rows from a previous
            // filter or subject.
            adapter = new MyTrainerAdapter(getActivity());


            for (MyTrainerHandler model1 : model)
                adapter.addItem(model1);

            tlist.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The custom action-bar layout is inflated without a parent and then set as the action
        // bar's custom view below.
        ViewGroup actionbarView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.my_report_actionbar, null);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The up-arrow drawable is tinted white with SRC_ATOP before it becomes the home
        // indicator.
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(actionbarView);

        TextView title = (TextView) ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.report);
        title.setText("Personal Trainer");

        filter_icon = (CustomTextviews) ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.filter_icon);
        selected_subject = (TextView) ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.selected_sub);

        CommonUtilities.setTypeface(getActivity(), title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), selected_subject, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        // Label matches the default selected_filter of 2 (Pending).
        selected_subject.setText("Pending");
        filter_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        filter_icon.setOnClickListener(this);
    }

    /**
     * Posts action, user_id and trainer_id as a form. Because this fragment is passed as the
     * callback, the reply arrives in getWebResponse tagged TRAINER_SUGGESTIONS. When offline, it
     * only closes the loading dialog and shows a toast.
     */
    private void getTrainerSuggestions(String trainer_id) {

        okhttp3.FormBody.Builder formbody = new FormBody.Builder();
        formbody.add("action", "target_areas2");
        formbody.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
        formbody.add("trainer_id", trainer_id);


        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

            suggestions = new CallAddr(getActivity(),
                    CommonUtilities.getDomainOneUrl(getContext())+"/app/sas_wts_Services/k12_app_services_20.php",
                    formbody,
                    CommonUtilities.SERVICE_TYPE.TRAINER_SUGGESTIONS,
                    this
            );

            suggestions.execute();
        } else {
            CommonUtilities.hideLoading();
            CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
        }

    }


    @Override
    public void onRefresh() {

        // The refresh indicator is stopped at once on the main thread; the web request continues
        // in the background and its result still arrives through getWebResponse.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                swipeRefresh.setRefreshing(false);
                // Sends the highest stored trainer id for the linked user, so the service is asked
                // only for suggestions after it.
                int trainerId = dbhelper.getLastTrainerId(SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
                getTrainerSuggestions("" + trainerId);
            }
        });

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.filter_icon:
                // Clearing first keeps repeated dialog openings from adding the three options
                // again.
                filters.clear();
                model.clear();
                String[] filter = {"All", "Done", "Pending"};
                android.app.AlertDialog.Builder listbuilder = new AlertDialog.Builder(getActivity());
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog, null);
                CustomTextviews colse_icon;
                TextView filter_txt;
                ListView filter_list;

                colse_icon = (CustomTextviews) view.findViewById(R.id.close_icon);
                filter_txt = (TextView) view.findViewById(R.id.filter);
                filter_txt.setText("Topics");
                CommonUtilities.setTypeface(getActivity(), filter_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                filter_list = (ListView) view.findViewById(R.id.list);
                colse_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

                listbuilder.setView(view);
                listbuilder.setCancelable(true);
                listDialog = listbuilder.create();

                // Each option's type is its index as a string: All "0", Done "1", Pending "2".
                // onItemClick maps these back to selected_filter.
                for (int i = 0; i < filter.length; i++) {
                    FilterOptionsHandler model = new FilterOptionsHandler();
                    model.setFilter_name(filter[i]);
                    model.setFilter_type("" + i);
                    filters.add(model);
                }

                filter_list.setAdapter(new FilterOptionAdapter(getActivity(), filters));

                colse_icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listDialog.dismiss();
                    }
                });
                filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
                        FilterOptionsHandler options = (FilterOptionsHandler) parent.getItemAtPosition(position);
                        String item_type = options.getFilter_type();
                        String item_name = options.getFilter_name();
                        // The chosen option's name replaces the action-bar label, for example
                        // "Done".
                        selected_subject.setText(item_name);
                        if (item_type.equals("0")) {
                            swipeRefresh.setEnabled(false);
                        } else {
                            swipeRefresh.setEnabled(false);
                        }

                        String[] trainer_columns =
                                {
                                        "trainer_id",
                                        "weak_area",
                                        "excercise_suggestion",
                                        "video_link",
                                        "notes_link",
                                        "completed",
                                        "topic_id"
                                };
                        // For example, tapping Done gives type "1", which sets selected_filter to
                        // 1 and re-queries with the current subject_id before closing the dialog.
                        if (item_type.equals("0")) //All
                        {
                            selected_filter = 0;
                        } else if (item_type.equals("1"))  // Done
                        {
                            selected_filter = 1;
                        } else if (item_type.equals("2"))  // Pending
                        {
                            selected_filter = 2;
                        }
                        setTrainersfromDb();
                        listDialog.dismiss();
                    }
                });
                listDialog.show();
                break;

            case R.id.down:
                // The arrow button opens the spinner's dropdown as if the spinner itself was
                // tapped.
                subject_selection.performClick();
                break;

        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {

        switch (type) {
            case TRAINER_SUGGESTIONS:
                try {
                    JSONObject object = new JSONObject(response);
                    // A success of 0 means the service returned no suggestions; the next step
                    // depends on whether rows are already stored.
                    int success = object.getInt("success");
                    if (success == 0) {

                        // LIKE with no wildcards here matches the linked id the same way an
                        // equality test would.
                        String where = "user_id LIKE '" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "'";
                        long trainer_count = dbhelper.getFullCount("my_trainer_records", where);

                        // With nothing stored, the server's message is shown in place of the list
                        // and the container is hidden.
                        if (trainer_count == 0) {
                            CommonUtilities.hideLoading();
                            String message = object.getString("message");
                            no_item.setText(Html.fromHtml(message));
                            no_item.setVisibility(View.VISIBLE);
                            no_item.startAnimation(no_itm_anim);
                            swipeRefresh.setRefreshing(false);
                            swipeRefresh.setVisibility(View.GONE);
                        } else {

                            // With rows already stored, the list stays as it is and a toast says
                            // there is nothing new.
                            swipeRefresh.setVisibility(View.VISIBLE);
                            swipeRefresh.setRefreshing(false);
                            CommonUtilities.showToast(getActivity(), "That's all for now ! Keep Testing!");
                        }
                    } else {
                        CommonUtilities.hideLoading();
                        swipeRefresh.setVisibility(View.VISIBLE);
                        tlist.setVisibility(View.VISIBLE);
                        SharedPrefManager.setIntPrefVal(getActivity(), "trainer_first", 1);
                        // Each trainer object is inserted as one row; the video_link and
                        // notes_link arrays are stored as JSON text, and subject_id is kept per
                        // row so the subject filter can apply.
                        JSONArray trainer_array = object.getJSONArray("trainers");

                        for (int i = 0; i < trainer_array.length(); i++) {

                            JSONObject obj = trainer_array.getJSONObject(i);
                            dbhelper.insertTrainerSuggestions(
                                    obj.getInt("trainer_id"),
                                    SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"),
                                    obj.getString("weak_area"),
                                    obj.getString("excercise_suggestion"),
                                    obj.getJSONArray("video_link").toString(),
                                    obj.getJSONArray("notes_link").toString(),
                                    obj.getInt("completed"),
                                    obj.getInt("topic_id"),
                                    obj.getString("subject_id")
                            );
                        }

                        // Reads back through the current filter and subject, so newly inserted
                        // rows for another subject or status are not shown.
                        setTrainersfromDb();
                        swipeRefresh.setRefreshing(false);
                    }
                } catch (Exception e) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showToast(getActivity(), "Something went wrong. Please try again.");
                }
                break;
        }


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Example: the automatic first callback sets check to 1 and subject_id but skips the
        // query. A later user choice raises check to 2 and re-queries for the new subject.
        check += 1;
        model.clear();
        subject_id = class_sub_model.get(position).getSubject_id();
        if (check > 1) {
            setTrainersfromDb();
        }
    }

    /**
     * Leaves subject_id and the shown list unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
