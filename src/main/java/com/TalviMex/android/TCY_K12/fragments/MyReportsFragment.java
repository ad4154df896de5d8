/*
 * Shows the linked user's test reports in a list, loaded page by page from a web service and saved
 * into a local table as they arrive. onAttach keeps the context that onCreateView and the error
 * panel need. onCreateView then either requests page one through getReports or reads saved rows,
 * and getWebResponse appends each page to model and notifies the adapter that onActivityCreated
 * binds. onScroll asks for the next page while current_page is below total_page, and the loadmore
 * flag lets one list request run at a time. Tapping a row opens a dialog that views, downloads or
 * emails the report PDF, and toggleErrorLayout switches between the list, an error panel and a
 * snackbar.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MyReportsAdapter;
import com.TalviMex.android.TCY_K12.adapters.ReportsCatAdapter;
import com.TalviMex.android.TCY_K12.adapters.SubjectListAdapter;
import com.TalviMex.android.TCY_K12.classes.ReportsFilter;
import com.TalviMex.android.TCY_K12.classes.TestHistorySAS;
import com.TalviMex.android.TCY_K12.classes.WebLink;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.MyReportHandler;
import com.TalviMex.android.TCY_K12.model.ReportsCatHandler;
import com.TalviMex.android.TCY_K12.model.SubjectHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for the action bar label and arrow clicks, web service replies,
 * pull-to-refresh, row taps, spinner selection and list scrolling.
 */
public class MyReportsFragment extends Fragment implements OnClickListener, OnWebServiceResult, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, AbsListView.OnScrollListener {

    /**
     * loadmore is set when a list request goes out and cleared when its REPORT_LIST response is
     * handled, so getReports drops calls made in between, such as repeated onScroll hits at the
     * end of the list.
     */
    boolean loadmore = false, refresh;
    ListView report_list;
    MyReportsAdapter adapter;
    /**
     * model backs the list adapter. Server pages and saved rows are appended to it, and choosing a
     * new type or subject filter clears it before page one is fetched again.
     */
    ArrayList<MyReportHandler> model = new ArrayList<MyReportHandler>();
    AlertDialog alert, dialog, cnfrm_rep_dialog, cnfrm_ans_dialog, listDialog;
    CallAddr service, reports;
    /**
     * subject_id stays "0" and is passed to setRecordsFromDb. test_id, report_link and
     * checksheet_link hold the tapped row's values for the dialog actions.
     */
    String subject_id = "0", test_id, report_link, checksheet_link;
    /**
     * page_no is the page to request next. current_page and total_page come from the last
     * successful list response, and since total_page starts at 0, onScroll requests no further
     * page until a response arrives.
     */
    int page_no = 1, current_page, total_page;
    TextView no_item, selected_subject;
    Animation no_itm_anim;
    DBHelper dbhelper;
    Cursor cursor;
    Spinner subject_selection;
    ArrayList<SubjectHandler> subModel = new ArrayList<SubjectHandler>();
    ArrayList<ReportsCatHandler> catBean = new ArrayList<ReportsCatHandler>();
    SwipeRefreshLayout swipeLayout;
    private ProgressDialog progress;
    ImageButton down;
    /**
     * report_type starts at 1, becomes 2 for a non-empty sas_beta_id, takes the tapped row's type
     * in onItemClick and the chosen id in the type dialog. check counts spinner selections, and
     * type is the local filter derived from the spinner position.
     */
    int report_type = 1, check = 0, type = 0, count;
    /**
     * Spinner entries. Their positions 0, 1 and 2 become the ids of the ReportsCatHandler items
     * and are mapped to a local filter in onItemSelected.
     */
    String[] cats = {
            "All", "K12", "SAS",
    };
    FloatingActionButton filter;
    /**
     * Dialog id understood by onCreateDialog, where it selects the shared horizontal download
     * progress dialog.
     */
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;
    /**
     * fileName is set by the running download task and read when it finishes. path is rebuilt
     * before each file check because the download task also reassigns it. updated_email keeps the
     * last address typed in the edit-email dialog.
     */
    String fileName, path, updated_email;

    /**
     * -1 means no subject filter. Any other value is sent as subject_id with every list request,
     * later pages included, until filterList changes it.
     */
    int filter_subject_id = -1;
    /**
     * Both are set from each list response. A success value of 2 stores the server url and sets
     * hide_image, which makes toggleErrorLayout turn the panel's button into a link; other
     * outcomes reset them to empty and false.
     */
    String web_link = "";
    boolean hide_image = false;

    CustomTextviews filter_icon;
    int Subject_id;
    int operation, target_type;
    Context context;

    View v, error_layout, main_content;
    ImageView error_image;
    TextView error_message;
    Button btn_action;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.my_reports, container, false);

        // context is already set here because onAttach runs before onCreateView. A non-empty
        // sas_beta_id preference moves the initial type to position 1, so getReports sends
        // report_type 2 and the action bar label reads TA.
        if (!SharedPrefManager.getPrefVal(context, "sas_beta_id").isEmpty()) {
            report_type = 2;
            selectedFilterPosition = 1;
        }

        main_content = v.findViewById(R.id.main_content);
        error_layout = v.findViewById(R.id.error_layout);
        initErrorLayout(error_layout);
        // The error panel starts hidden with the main content shown, before any request can fill
        // it.
        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING,
                "", "", "", context, null);

        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.container);
        swipeLayout.setOnRefreshListener(this);

        no_item = (TextView) v.findViewById(R.id.no_item);
        CommonUtilities.setTypeface(getActivity(), no_item, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        filter = (FloatingActionButton) v.findViewById(R.id.filter);
        filter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ReportsFilter.class));
            }
        });
        // The filter button is wired to ReportsFilter but hidden at once, so it stays off screen
        // unless something later makes it visible.
        filter.setVisibility(View.GONE);

        no_itm_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.half_animation);
        subject_selection = (Spinner) v.findViewById(R.id.subject_selection);
        down = (ImageButton) v.findViewById(R.id.down);
        down.setVisibility(View.VISIBLE);
        down.setOnClickListener(this);
        subject_selection.setVisibility(View.VISIBLE);

        // Builds one ReportsCatHandler per cats entry with its index as id; for example SAS gets
        // id 2, which onItemSelected maps to local filter 2.
        for (int i = 0; i < cats.length; i++) {
            ReportsCatHandler bean = new ReportsCatHandler();
            bean.setName(cats[i]);
            bean.setId(i);
            catBean.add(bean);
        }
        ReportsCatAdapter adap = new ReportsCatAdapter(getActivity(), catBean);
        subject_selection.setAdapter(adap);
        subject_selection.setOnItemSelectedListener(this);

        // progress is dismissed in getWebResponse whenever it is showing.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        dbhelper = CommonUtilities.getDBObject(getActivity());
        report_list = (ListView) v.findViewById(R.id.report_list);
        report_list.setOnItemClickListener(this);
        report_list.setOnScrollListener(this);

        // Always getting report list
        dbhelper.deleteRecords("my_reports_record", "", null);
        // Counts saved rows for the linked user. With none, page one is requested with the swipe
        // spinner on and the list container hidden, and getWebResponse makes the container visible
        // once a page is parsed. Otherwise saved rows are rendered with filter 0 and subject "0".
        count = dbhelper.getFullCount("my_reports_record", "user_id LIKE '" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "'");
        if (count == 0) {
            swipeLayout.setRefreshing(true);
            getReports(page_no);
            swipeLayout.setVisibility(View.GONE);
        } else {
            setRecordsFromDb(0, "0");
        }

        // pDialog is the one download progress dialog that every DownloadFileFromURL task shares
        // through onCreateDialog.
        pDialog = new ProgressDialog(getActivity());
        CommonUtilities.setTypeface(getActivity(), no_item, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // The spinner, its arrow and pull-to-refresh are all turned off after setup, so type
        // changes come through the action bar label and new pages through scrolling.
        subject_selection.setVisibility(View.GONE);
        down.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);

        return v;

    } // ONCREATEVIEW

    /**
     * Caches the error panel views. The action button's default listener hides the panel and
     * retries the list request for the current page_no; toggleErrorLayout replaces this listener
     * when hide_image is set.
     */
    private void initErrorLayout(View errorLayout) {
        error_image = errorLayout.findViewById(R.id.error_image);
        error_message = errorLayout.findViewById(R.id.error_message);
        btn_action = errorLayout.findViewById(R.id.btn_action);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING,
                        "", "", "", context, null);
                getReports(page_no);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the title with a custom action bar view holding the type label and a down-arrow
        // icon, both wired to onClick, which opens the type chooser. The back indicator is tinted
        // white before being set.
        ViewGroup actionbar = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.my_report_actionbar, null);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable actionBarBackDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        actionBarBackDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(actionBarBackDrawable);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(actionbar);
        filter_icon = (CustomTextviews) getActionBar().getCustomView().findViewById(R.id.filter_icon);
        selected_subject = (TextView) getActionBar().getCustomView().findViewById(R.id.selected_sub);
        TextView txt_rpt = (TextView) getActionBar().getCustomView().findViewById(R.id.report);
        CommonUtilities.setTypeface(getActivity(), txt_rpt, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), selected_subject, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        filter_icon.setText(getString(R.string.icon_down));
        filter_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, Typeface.NORMAL);
        // The label mirrors the type chosen in onCreateView: report_type 2 shows TA, anything else
        // shows K12.
        int typeReport = report_type;
        if (typeReport == 2) {
            selected_subject.setText("TA");
        } else {
            selected_subject.setText("K12");
        }
        filter_icon.setOnClickListener(this);
        selected_subject.setOnClickListener(this);
        // The adapter is bound here to a fresh model list. getWebResponse, setRecordsFromDb and
        // the type chooser all work on this list and notify this adapter.
        model = new ArrayList<MyReportHandler>();
        adapter = new MyReportsAdapter(getActivity(), model);
        report_list.setAdapter(adapter);
    }

    /**
     * Keeps the attached context, which onCreateView, toggleErrorLayout and the download task
     * read.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The casts here and in onActivityCreated require the host activity to be an AppCompatActivity
     * with a support action bar.
     */
    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Posts a report_list form request for one page. The report_type sent comes from the chooser
     * position, not from the report_type field: position 0 sends 1 (K12), 1 sends 2 (TA) and 2
     * sends 3 (Combined).
     */
    private void getReports(int current_page) {
        FormBody.Builder builder;
        builder = new FormBody.Builder()
                .add("action", "report_list")
                .add("report_type", "" + (selectedFilterPosition + 1))
                .add("user_id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"))
                .add("current_page", "" + current_page);
        // subject_id is sent only after filterList has set a subject, so the default of -1 leaves
        // it out.
        if (filter_subject_id != -1) {
            builder.add("subject_id", "" + filter_subject_id);
        }
        // The loadmore check runs only when connected. Offline calls show the no-network panel
        // when the list is empty, or a snackbar over the list when rows are already shown, and
        // they leave loadmore untouched.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            if (loadmore) {
                return;
            } else loadmore = true;
            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING, "", "", "", context, null);
            // The response comes back to getWebResponse with service type REPORT_LIST, and the
            // loading indicator shown here is hidden there.
            reports = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", builder, CommonUtilities.SERVICE_TYPE.REPORT_LIST, this);
            CommonUtilities.showLoading(getActivity(), reports, "Loading List...", false, false);
            reports.execute();
        } else {
            if (model.isEmpty())
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT,
                        "", "", "", context, main_content);
            else
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK,
                        CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", "", context, main_content);
        }
    }

    /**
     * Fills model from the local table. While check is 0 the filter and subject are ignored and
     * all of the user's rows are read, ordered by id descending. After the spinner has fired,
     * filter 0 with subject "0" reads the same rows, and any other pair goes through
     * getReportRecordsFiltered.
     */
    private void setRecordsFromDb(int filter, String subject_id) {
        String[] cols = {"test_name", "date", "total_score", "total_marks", "class_name",
                "subject_id", "report_link", "answersheet_link", "ttaken", "report_type"};
        if (check == 0) {
            cursor = dbhelper.getTableRecords("my_reports_record", cols, "user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "'", "id DESC");
        } else {
            if ((subject_id.equalsIgnoreCase("0")) && (filter == 0)) {
                cursor = dbhelper.getTableRecords("my_reports_record", cols, "user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "'", "id DESC");
            } else
                cursor = dbhelper.getReportRecordsFiltered(filter, SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"), subject_id);
        }
        // An empty cursor swaps the list for an animated empty-state message. Otherwise rows are
        // appended to model without clearing it first, reading each column by its index in cols (0
        // is test_name, 9 is report_type).
        if (cursor.getCount() == 0) {
            no_item.setVisibility(View.VISIBLE);
            no_item.startAnimation(no_itm_anim);
            no_item.setText("No test attempted so far Start Now");
            report_list.setVisibility(View.GONE);
        } else {
            if (cursor.moveToFirst()) {
                report_list.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
                do {
                    MyReportHandler bean = new MyReportHandler();
                    bean.setTestname(cursor.getString(0));
                    bean.setDate(cursor.getString(1));
                    bean.setTotal_score(cursor.getString(2));
                    bean.setTotal_marks(cursor.getString(3));
                    bean.setClass_name(cursor.getString(4));
                    bean.setSubject_id(cursor.getString(5));
                    bean.setReport_link(cursor.getString(6));
                    bean.setAns_sheet_link(cursor.getString(7));
                    bean.setTtakenid(cursor.getString(8));
                    bean.setReportType(cursor.getInt(9));
                    model.add(bean);
                } while (cursor.moveToNext());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles every request this fragment sends, keyed by service type. The loading indicator and
     * the progress dialog are hidden first, whatever the outcome.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();
        if (progress != null && progress.isShowing()) progress.dismiss();

        switch (service_type) {
            case REPORT_LIST:
                try {
                    // loadmore is cleared before parsing, so a malformed response still lets the
                    // next list request go out.
                    loadmore = false;
                    JSONObject json = new JSONObject(response);
                    // success 0 means no rows. With an empty list, the server message fills the
                    // error panel without image or button; with rows already shown, a snackbar
                    // marks the end of the list.
                    if (json.getInt("success") == 0) {
                        if (model.size() == 0) {
                            hide_image = false;
                            web_link = "";
                            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                                    CommonUtilities.error_mode.NOTHING, "", json.getString("message"), "", context, null);
                        } else {
                            hide_image = false;
                            web_link = "";
                            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK,
                                    CommonUtilities.error_mode.NOTHING, "", "That's all for now ! Keep Testing", "",
                                    context, v.getRootView());
                        }
                    } else if (json.getInt("success") == 2) {
                        hide_image = true;
                        web_link = json.getString("url");
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                                CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "",
                                json.getString("message"), " Know More", context, null);
                    } else {
                        swipeLayout.setVisibility(View.VISIBLE);
                        report_list.setVisibility(View.VISIBLE);
                        no_item.setVisibility(View.GONE);
                        current_page = json.getInt("current_page");
                        total_page = json.getInt("total_pages");
                        JSONArray details = json.getJSONArray("details");
                        for (int i = 0; i < details.length(); i++) {
                            JSONObject obj = details.getJSONObject(i);
                            MyReportHandler bean = new MyReportHandler();
                            bean.setTestname(obj.getString("test_name"));
                            bean.setDate(obj.getString("added_date"));
                            bean.setTotal_score(obj.getString("total_score"));
                            bean.setTotal_marks(obj.getString("total_marks"));
                            bean.setClass_name(obj.getString("class_name"));
                            bean.setSubject_id(obj.getString("subject_id"));
                            bean.setReport_link(obj.getString("pdf_link"));
                            bean.setAns_sheet_link(obj.getString("check_sheet"));
                            bean.setTtakenid(obj.getString("ttaken_id"));
                            bean.setReportType(obj.getInt("type"));
                            model.add(bean);
                            dbhelper.insertMyReportRecord(SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"), bean.getTestname(), bean.getDate(), bean.getTotal_score(),
                                    bean.getTotal_marks(), bean.getClass_name(), bean.getTtakenid(), bean.getSubject_id(), bean.getReport_link(), bean.getAns_sheet_link(), bean.getReportType());
                        }
                        adapter.notifyDataSetChanged();
                        swipeLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    // A parse failure or missing key shows the generic error panel when nothing is
                    // listed, or a snackbar when rows are visible. Rows already added from a
                    // partly parsed page stay in model and in the table.
                    e.printStackTrace();
                    if (model.size() == 0) {
                        hide_image = false;
                        web_link = "";
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                                CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT, "", "", "", context, null);
                    } else {
                        hide_image = false;
                        web_link = "";
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK,
                                CommonUtilities.error_mode.NOTHING, "", "", "", context, v.getRootView());
                    }
                }
                break;

            // Both outcomes show the server message. A response that fails to parse shows a generic error.
            case EMAIL_REPORT:
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("success") == 0) {
                        CommonUtilities.showDialog(getActivity(), "", json.getString("message"));
                    } else {
                        CommonUtilities.showDialog(getActivity(), "", json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.showDialog(getActivity(), "", getString(R.string.error_something_went_wrong));
                }
                break;

            // Replies to the edit-email dialog in getEmailSendReport are shown the same way as
            // EMAIL_REPORT.
            case GET_EMAIL_SEND_FILE:
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("success") == 0) {
                        CommonUtilities.showDialog(getActivity(), "", json.getString("message"));
                    } else {
                        CommonUtilities.showDialog(getActivity(), "", json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.showDialog(getActivity(), "", getString(R.string.error_something_went_wrong));
                }
                break;
        }
    }


    /**
     * Posts a runnable that turns the refresh spinner off; no request is made. The swipe layout is
     * disabled in onCreateView as well.
     */
    @Override
    public void onRefresh() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Arguments of a row tap that was paused for a permission request, kept so
     * onRequestPermissionsResult can replay the same tap.
     */
    int savedPosition;
    long savedID;
    AdapterView<?> adapterView;
    View savedView;
    String[] requiredPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code pairs with the requestPermissions call in onItemClick. The parked click is replayed
        // only when the permissions come back granted.
        if (requestCode == Constants.PERMISSION_REQUEST_CDE) {
            if (CommonUtilities.checkGrantResults(getActivity(), permissions)) {
                onItemClick(adapterView, savedView, savedPosition, savedID);
            }
        }
    }

    /**
     * On Marshmallow and later, storage read and write permissions are checked first. If they are
     * missing, the tap is parked in the saved fields and this call returns without opening the
     * dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {

        if (!CommonUtilities.isOSLowerThanMarshmallow()) {
            if (!CommonUtilities.checkGrantResults(getActivity(), requiredPermission)) {
                this.adapterView = adapter;
                this.savedView = view;
                this.savedPosition = position;
                this.savedID = id;
                requestPermissions(requiredPermission, Constants.PERMISSION_REQUEST_CDE);
                return;
            }
        }

        // The row's values are copied into fields because the dialog's listeners and
        // getEmailSendReport read test_id, the links and report_type after this method returns.
        final MyReportHandler data = (MyReportHandler) adapter.getItemAtPosition(position);

        test_id = data.getTtakenid();
        report_link = data.getReport_link();
        checksheet_link = data.getAns_sheet_link();
        // This overwrites the fragment-wide report_type with the tapped row's type. The email
        // requests read it; getReports sends the type chosen in the type dialog instead.
        report_type = data.getReportType();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.reports_dialog, null);

        TextView testname = (TextView) dialogView.findViewById(R.id.testname);
        TextView anssheet = (TextView) dialogView.findViewById(R.id.anssheet);
        TextView reports = (TextView) dialogView.findViewById(R.id.reports);

        TextView txt_ans1 = (TextView) dialogView.findViewById(R.id.download_ans_txt);
        CustomTextviews close = (CustomTextviews) dialogView.findViewById(R.id.close_icon);
        CustomTextviews dwnload_report_icon = (CustomTextviews) dialogView.findViewById(R.id.dwnload_report_icon);
        CustomTextviews email_report_icon = (CustomTextviews) dialogView.findViewById(R.id.email_report_icon);
        CustomTextviews dwnload_ans_icon = (CustomTextviews) dialogView.findViewById(R.id.dwnload_ans_icon);
        CustomTextviews email_ans_icon = (CustomTextviews) dialogView.findViewById(R.id.email_ans_icon);
        final TextView txt_ans = (TextView) dialogView.findViewById(R.id.email_ans_txt);

        TextView txt_report = (TextView) dialogView.findViewById(R.id.download_report_txt);
        TextView txt_report1 = (TextView) dialogView.findViewById(R.id.email_report_txt);


        CommonUtilities.setTypeface(getActivity(), testname, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), anssheet, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), reports, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt_ans1, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt_ans, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt_report, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt_report1, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        // Each report has fixed local file names under the user's path. For example, test_id 77
        // maps to path/linked id/My_Reports/Reports/Answersheet_77.pdf and Report_77.pdf. The
        // action captions read View when that file already exists and Download otherwise.
        path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");

        file = new File(path + "/" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "/My_Reports/Reports/" + "Answersheet_" + test_id + ".pdf");
        if (file.exists()) {
            txt_ans1.setText("View");
        } else {
            txt_ans1.setText("Download");
        }

        path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
        file = new File(path + "/" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "/My_Reports/Reports/" + "Report_" + test_id + ".pdf");
        if (file.exists()) {
            txt_report.setText("View");
        } else {
            txt_report.setText("Download");
        }

        final LinearLayout layeri, layer2, layer3, layer4;
        layeri = (LinearLayout) dialogView.findViewById(R.id.layeri);
        layer2 = (LinearLayout) dialogView.findViewById(R.id.layer2);
        layer3 = (LinearLayout) dialogView.findViewById(R.id.layer3);
        layer4 = (LinearLayout) dialogView.findViewById(R.id.layer4);

        testname.setText(data.getTestname());

        // This uses the tapped row's type. Types 1 and 2 hide the answer sheet header and both of
        // its actions, leaving the report download and email rows; any other type shows all four.
        int typeReport = report_type;
        if (typeReport == 1 || typeReport == 2) {
            anssheet.setVisibility(View.GONE);
            layeri.setVisibility(View.GONE);
            layer2.setVisibility(View.GONE);
        } else {
            anssheet.setVisibility(View.VISIBLE);
            layeri.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.VISIBLE);
        }
        close.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        dwnload_report_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        email_report_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        dwnload_ans_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        email_ans_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        builder.setCancelable(true);
        builder.setView(dialogView);
        this.dialog = builder.create();

        // Answer sheet action. An existing local file is opened as a PDF; otherwise the answer
        // sheet link is downloaded under that name, and DownloadFileFromURL opens it when done.
        layeri.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
                file = new File(path + "/" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "/My_Reports/Reports/" + "Answersheet_" + test_id + ".pdf");
                if (file.exists()) {
                    // This local string rebuilds the same file path as the check above, using the
                    // path field that was just recomputed.
                    String path = MyReportsFragment.this.path + "/" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "/My_Reports/Reports/" + "Answersheet_" + test_id + ".pdf";
                    TestHistorySAS.openPdfIntent(getActivity(), path);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    new DownloadFileFromURL(getActivity()).execute(checksheet_link, "Answersheet_" + test_id + ".pdf");
                }
            }
        });
        // Emails the answer sheet. With a stored email the user confirms it (OK sends to that
        // address, Edit asks for another); with none, the edit dialog opens directly. Either way
        // mail is ans, which selects the answer sheet.
        layer2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!SharedPrefManager.getPrefVal(getActivity(), "email").equalsIgnoreCase("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog, null);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    View separator = view.findViewById(R.id.header_separator);
                    TextView cross = (TextView) view.findViewById(R.id.cross);
                    TextView text = (TextView) view.findViewById(R.id.text);
                    Button positive = (Button) view.findViewById(R.id.positive);
                    Button negative = (Button) view.findViewById(R.id.negative);

                    CommonUtilities.setTypeface(getActivity(), cross, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                            CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                    title.setText("Confirmation");
                    text.setText("Answersheet will be sent to " + SharedPrefManager.getPrefVal(getActivity(), "email"));
                    positive.setText("OK");
                    negative.setText("Edit");
                    negative.setEnabled(true);

                    builder.setCancelable(true);
                    builder.setView(view);
                    cnfrm_ans_dialog = builder.create();

                    positive.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The confirmation closes before the connectivity check, so an offline
                            // tap leaves just the toast.
                            if (cnfrm_ans_dialog != null && cnfrm_ans_dialog.isShowing()) {
                                cnfrm_ans_dialog.dismiss();
                            }

                            // report_type here is the tapped row's type set in onItemClick, so the
                            // server is told that report's type rather than the chooser position.
                            FormBody.Builder build = new FormBody.Builder();
                            build.add("action", "email_report");
                            build.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
                            build.add("ttaken_id", test_id);
                            build.add("mail", "ans");
                            build.add("report_type", "" + report_type);
                            build.add("email", SharedPrefManager.getPrefVal(getActivity(), "email"));

                            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", build, CommonUtilities.SERVICE_TYPE.EMAIL_REPORT, MyReportsFragment.this);
                                CommonUtilities.showLoading(getActivity(), service, "Please wait...", false, false);
                                service.execute();
                            } else {
                                CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                            }
                        }
                    });

                    negative.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            cnfrm_ans_dialog.dismiss();
                            getEmailSendReport(test_id, "ans", data.getTestname());
                        }
                    });
                    cross.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cnfrm_ans_dialog.dismiss();
                        }
                    });
                    cnfrm_ans_dialog.show();
                } else {
                    dialog.dismiss();
                    getEmailSendReport(test_id, "ans", data.getTestname());
                }
            }
        });
        // Report action. It follows the same view-or-download rule as the answer sheet, using
        // report_link and the Report_ file name.
        layer3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
                file = new File(path + "/" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "/My_Reports/Reports/" + "Report_" + test_id + ".pdf");
                if (file.exists()) {
                    String path = MyReportsFragment.this.path + "/" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "/My_Reports/Reports/" + "Report_" + test_id + ".pdf";
                    TestHistorySAS.openPdfIntent(getActivity(), path);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    new DownloadFileFromURL(getActivity()).execute(report_link, "Report_" + test_id + ".pdf");
                }
            }
        });
        // Emails the report with mail set to report. The flow mirrors the answer sheet email.
        layer4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!SharedPrefManager.getPrefVal(getActivity(), "email").equalsIgnoreCase("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog, null);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    View separator = view.findViewById(R.id.header_separator);
                    TextView cross = (TextView) view.findViewById(R.id.cross);
                    TextView text = (TextView) view.findViewById(R.id.text);
                    Button positive = (Button) view.findViewById(R.id.positive);
                    Button negative = (Button) view.findViewById(R.id.negative);

                    CommonUtilities.setTypeface(getActivity(), cross, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                            CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                    title.setText("Confirmation");
                    text.setText("Report will be sent to " + SharedPrefManager.getPrefVal(getActivity(), "email"));
                    positive.setText("OK");
                    negative.setText("Edit");
                    negative.setEnabled(true);

                    builder.setCancelable(true);
                    builder.setView(view);
                    cnfrm_rep_dialog = builder.create();

                    positive.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FormBody.Builder build = new FormBody.Builder();
                            build.add("action", "email_report");
                            build.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
                            build.add("ttaken_id", test_id);
                            build.add("mail", "report");
                            build.add("report_type", "" + report_type);
                            build.add("email", SharedPrefManager.getPrefVal(getActivity(), "email"));

                            // Unlike the answer sheet confirmation, this one stays open when
                            // offline. Both dialogs close here only after the request has been
                            // started.
                            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", build, CommonUtilities.SERVICE_TYPE.EMAIL_REPORT, MyReportsFragment.this);
                                CommonUtilities.showLoading(getActivity(), service, "Please wait...", false, false);
                                service.execute();
                                MyReportsFragment.this.dialog.dismiss();
                                cnfrm_rep_dialog.dismiss();
                            } else {
                                CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                            }
                        }
                    });

                    negative.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            cnfrm_rep_dialog.dismiss();
                            getEmailSendReport(test_id, "report", data.getTestname());
                        }
                    });
                    cross.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cnfrm_rep_dialog.dismiss();
                        }
                    });
                    cnfrm_rep_dialog.show();
                } else {
                    MyReportsFragment.this.dialog.dismiss();
                    getEmailSendReport(test_id, "report", data.getTestname());
                }
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        this.dialog.show();
    }


    /**
     * Asks for an email address and sends the chosen document to it. mail is ans or report and
     * selects the document, and the test_id parameter carries the tapped row's id. The typed
     * address is used for this request and kept in updated_email.
     */
    private void getEmailSendReport(String test_id, String mail, String testname) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialog1 = LayoutInflater.from(getActivity()).inflate(R.layout.email_dialog, null);

        final TextView txt = (TextView) dialog1.findViewById(R.id.txt);
        TextView testname1 = (TextView) dialog1.findViewById(R.id.testname);
        final EditText email = (EditText) dialog1.findViewById(R.id.email);
        Button submit = (Button) dialog1.findViewById(R.id.submit);
        TextView error = (TextView) dialog1.findViewById(R.id.error);
        CustomTextviews close_icon = (CustomTextviews) dialog1.findViewById(R.id.close_icon);
        close_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        testname1.setText("Update");
        TextView txt1 = (TextView) dialog1.findViewById(R.id.txt);

        CommonUtilities.setTypeface(getActivity(), error, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), email, CommonUtilities.VIEW_TYPE.EDITTEXT,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), submit, CommonUtilities.VIEW_TYPE.BUTTON,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt1, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), testname1, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        builder.setView(dialog1);
        builder.setCancelable(true);
        alert = builder.create();
        alert.setCanceledOnTouchOutside(true);

        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry and an entry that fails the email_reg pattern each set a message
                // in txt and keep the dialog open. The request is made only for a matching
                // address.
                if (email.getText().toString().trim().length() == 0) {
                    txt.setText("Enter email address");
                } else if (email.getText().toString().trim().length() == 0 ? false : !Pattern.compile(getString(R.string.email_reg)).matcher(email.getText().toString().trim()).matches()) {
                    txt.setText("Enter valid email address");
                } else {
                    FormBody.Builder build = new FormBody.Builder();

                    build.add("action", "email_report");
                    build.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
                    build.add("ttaken_id", test_id);
                    build.add("report_type", "" + report_type);
                    build.add("mail", mail);
                    build.add("email", email.getText().toString().trim());
                    updated_email = email.getText().toString().trim();
                    // The reply arrives as GET_EMAIL_SEND_FILE. The dialog closes only when the
                    // request was started, so an offline user can retry with the typed text still
                    // in place.
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", build, CommonUtilities.SERVICE_TYPE.GET_EMAIL_SEND_FILE, MyReportsFragment.this);
                        CommonUtilities.showLoading(getActivity(), service, "Please wait...", false, false);
                        service.execute();
                        alert.dismiss();
                    } else {
                        CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                    }
                }
            }
        });
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        alert.show();
    }


    /**
     * Downloads one file on a background thread and opens it as a PDF. The arguments to execute
     * are the source URL and the file name, for example (report_link, "Report_77.pdf"), and the
     * file is written into the per-user reports directory passed to dirChecker in the constructor.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        Context mContext;
        ProgressDialog pd;
        String dir;

        public DownloadFileFromURL(Context context) {
            this.mContext = context;
            pd = new ProgressDialog(mContext);
            // This reassigns the fragment's path field and keeps its own copy in dir, which plus
            // fileName is what doInBackground writes to and onPostExecute opens. The row dialog
            // handlers recompute path before checking a file for that reason.
            path = CommonUtilities.getPath(mContext, SharedPrefManager.getPrefVal(mContext, "user_id") + "/" + SharedPrefManager.getPrefVal(mContext, "k12_linked_id") + "/My_Reports/Reports/", "");
            dir = path;
            CommonUtilities.dirChecker(path);
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fragment's context field, set in onAttach, is cast to Activity here. The shared
            // pDialog is reset and shown unless that activity is finishing.
            if (!((Activity) context).isFinishing()) {
                //show dialog
                onCreateDialog(progress_bar_type).show();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            URLConnection conection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                // The first connection supplies the content length. The bytes are read from a
                // second stream opened by url.openStream, and the first connection is disconnected
                // in finally.
                URL url = new URL(f_url[0]);
                conection = url.openConnection();
                conection.connect();

                int lenghtOfFile = conection.getContentLength();
                input = new BufferedInputStream(url.openStream());
                // fileName is a fragment field, read again in onPostExecute to open the finished
                // file.
                fileName = f_url[1];
                output = new FileOutputStream(dir + fileName);
                byte data[] = new byte[1024];
                long total = 0;
                // Progress is the share of bytes read so far, in whole percent. With a content
                // length of 4096, total is 2048 after two 1024-byte reads and 50 is published.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // A failure after the output file was opened closes it and deletes the partial
                // file, so a later tap finds no file and offers Download again. The task then
                // returns failed.
                e.printStackTrace();
                if (output != null) {
                    CommonUtilities.closeQuietly(output);
                    new File(dir + f_url[1]).delete();
                }
                return "failed";
            } finally {
                // Closes both streams and disconnects an HTTP connection on both the success and
                // failure paths.
                CommonUtilities.closeQuietly(output);
                CommonUtilities.closeQuietly(input);
                if (conection instanceof HttpURLConnection) ((HttpURLConnection) conection).disconnect();
            }
            // null marks success. onPostExecute treats any non-null result as a failed download.
            return null;
        }

        /**
         * Runs on the main thread with each published percent and moves the shared pDialog bar.
         */
        protected void onProgressUpdate(String... progress) {
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // onCreateDialog returns the same pDialog that was shown, so this dismisses it. On
            // success, the file at dir plus fileName is opened.
            onCreateDialog(progress_bar_type).dismiss();
            if (file_url != null) {
                CommonUtilities.showToast(getActivity(), "Download failed. Please try again.");
                return;
            }
            TestHistorySAS.openPdfIntent(mContext, dir + fileName);
        }
    }

    /**
     * Returns the single pDialog field for progress_bar_type after resetting it to a cancellable
     * horizontal bar at 0, and null for any other id. Show and dismiss both go through this call,
     * so they act on the same dialog.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog.setMessage("Downloading, Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setProgress(0);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Scratch file used by the row dialog to test whether a report or answer sheet is already
     * downloaded.
     */
    File file;

    /**
     * check counts selections. A Spinner reports its initial selection too, so the first call just
     * counts and later ones reload from the local table. Positions 0 and 1 both map to filter 0,
     * and position 2 (SAS) maps to filter 2. The spinner is hidden at the end of onCreateView.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        check++;

        switch (arg2) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 0;
                break;
            case 2:
                type = 2;

                break;
        }
        if (check > 1) {
            setRecordsFromDb(type, subject_id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Fires when the last item is on screen (for example first 10, visible 5, total 15) and the
     * last response reported more pages; with current_page 1 and total_page 3 it requests page 2.
     * While that request runs, loadmore turns further calls away.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (totalItemCount == firstVisibleItem + visibleItemCount && current_page < total_page) {
            CommonUtilities._Log(CommonUtilities.logs.e, "current", "current_page" + current_page + " " + total_page);
            page_no = current_page + 1;
            getReports(page_no);
        }
    }

    /**
     * Restarts paging at page 1 with an empty list and the given subject filter. The subject stays
     * in force for later pages and type changes.
     */
    public void filterList(int subject_id) {
        page_no = 1;
        model.clear();
        adapter.notifyDataSetChanged();
        filter_subject_id = subject_id;
        getReports(page_no);
    }

    int selectedFilterPosition = 0;

    /**
     * Both the action bar label and its arrow open the type chooser, a list of three fixed entries
     * whose ids 1, 2 and 3 are K12, TA and Combined. The entry at selectedFilterPosition is marked
     * selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_icon:
            case R.id.selected_sub:
                subModel.clear();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog, null);
                TextView title = (TextView) dialog.findViewById(R.id.filter);
                title.setText("Choose type");
                CustomTextviews close_icon = (CustomTextviews) dialog.findViewById(R.id.close_icon);
                ListView list = (ListView) dialog.findViewById(R.id.list);
                close_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                CommonUtilities.setTypeface(getActivity(), title, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                        CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
                builder.setView(dialog);
                builder.setCancelable(true);
                listDialog = builder.create();
                String[] cols = {"subject_id", "subject_name"};

                try {
                    SubjectHandler sub = new SubjectHandler();
                    sub.setSubject_id("1");
                    sub.setSubject_name("K12");
                    sub.setSelected(false);

                    SubjectHandler sub1 = new SubjectHandler();
                    sub1.setSubject_id("2");
                    sub1.setSubject_name("TA");
                    sub1.setSelected(false);

                    SubjectHandler sub2 = new SubjectHandler();
                    sub2.setSubject_id("3");
                    sub2.setSubject_name("Combined");
                    sub2.setSelected(false);

                    subModel.add(sub);
                    subModel.add(sub1);
                    subModel.add(sub2);

                    for (int i = 0; i < subModel.size(); i++) {
                        if (i == selectedFilterPosition) subModel.get(i).setSelected(true);
                    }
                    list.setAdapter(new SubjectListAdapter(getActivity(), subModel));
                } catch (Exception e) {
                }
                close_icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listDialog.dismiss();
                    }
                });
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Picking an entry stores its position for getReports, sets report_type
                        // and the label from its id and name, clears the list and requests page 1.
                        // page_no is left as it was, and the next response sets current_page.
                        selectedFilterPosition = pos;
                        model.clear();
                        SubjectHandler select = (SubjectHandler) parent.getItemAtPosition(pos);
                        String id_sel = select.getSubject_id();
                        report_type = Integer.parseInt(id_sel);
                        String sub_name = select.getSubject_name();
                        selected_subject.setText(sub_name);

                        adapter.notifyDataSetChanged();
                        getReports(1);
                        listDialog.dismiss();
                    }
                });

                listDialog.show();
                break;
        }
    }

    /**
     * Puts the screen in one of three states. VIEW_GONE shows the main content and hides the
     * panel. VIEW_VISIBLE hides the content and fills the panel with the given or default image,
     * message and button text for the mode. VIEW_SET_ALREADY_SHOW_SNACK leaves the views as they
     * are and shows a snackbar on v. Empty strings mean use the default; for example
     * NO_NETWORK_LAYOUT with no message uses error_no_network.
     */
    private void toggleErrorLayout(CommonUtilities.error_view_states code, CommonUtilities.error_mode error_mode, String image, String message, String buttonText, Context context, View v) {
        // Each flag is true when that argument is empty and its default applies.
        boolean s = image.isEmpty(), m = message.isEmpty(), bt = buttonText.isEmpty();

        CommonUtilities._Log(CommonUtilities.logs.e, "Image ", image + " s");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", message + " m");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", buttonText + " i");

        boolean setLayout = true, setButton = true, setImage = true;
        int resImage = -1;

        switch (code) {
            case VIEW_GONE:
                error_layout.setVisibility(View.GONE);
                main_content.setVisibility(View.VISIBLE);
                setLayout = false;
                break;

            case VIEW_VISIBLE:
                main_content.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);

                switch (error_mode) {
                    case NO_NETWORK_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "in no network");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", !s + " ");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasMessage", !m + " ");
                        if (!s) image = image;
                        else {
                            resImage = R.drawable.no_internet;
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalImage");
                        }

                        if (!m) message = message;
                        else {
                            message = context.getString(R.string.error_no_network);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalMessage");
                        }
                        break;

                    case SOMETHING_WENT_WRONG_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "Something went wrong");
                        if (!s) image = image;
                        else resImage = R.drawable.something_went_wrong;

                        if (!m) message = message;
                        else message = context.getString(R.string.error_something_went_wrong);
                        break;

                    case NOTHING:
                        // means only info is coming to show
                        if (!m) message = message;
                        else message = context.getString(R.string.error_something_went_wrong);
                        // Info-only panels show neither image nor button, so their default button
                        // text goes unused unless hide_image brings the button back.
                        setButton = false;
                        setImage = false;
                        break;
                }
                // anyway we require button text
                if (!bt) buttonText = buttonText;
                else buttonText = context.getString(R.string.error_button_text);

                break;

            // This state just shows the snackbar, anchored on v, which callers pass as
            // main_content or the root view. setLayout stays false, so the panel is untouched.
            case VIEW_SET_ALREADY_SHOW_SNACK:
                if (!m)
                    message = message;
                else message = context.getString(R.string.error_something_went_wrong);
                CommonUtilities.ShowSnackBar(v, message, true);
                setLayout = false;
                break;
        }


        try {

            if (setLayout) {
                CommonUtilities._Log(CommonUtilities.logs.e, "SetLayout", "in");
                if (setImage) {
                    error_image.setVisibility(View.VISIBLE);
                    // An empty image argument loads the mode's drawable resource id; otherwise the
                    // given image string is loaded. Glide scales the result to 150 by 150.
                    Glide.with(context)
                            .load(s ? resImage : image)
                            .override(150, 150)
                            .into(error_image);
                } else {
                    error_image.setVisibility(View.GONE);
                }
                error_message.setText(message);
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "e_message " + message);
                if (setButton) {
                    btn_action.setVisibility(View.VISIBLE);
                    btn_action.setText(buttonText);
                } else {
                    btn_action.setVisibility(View.GONE);
                }
                // For a success == 2 response, this overrides the mode's choices. The image is
                // hidden, the button is shown with the caller's text, and its listener is replaced
                // to open web_link. The replaced listener stays on the button after later calls,
                // and when web_link is empty it reloads the list like initErrorLayout's retry.
                if (hide_image) {
                    error_image.setVisibility(View.GONE);
                    btn_action.setVisibility(View.VISIBLE);
                    btn_action.setText(buttonText);
                    btn_action.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (web_link.isEmpty()) {
                                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING,
                                        "", "", "", MyReportsFragment.this.context, null);
                                getReports(page_no);
                            } else if (getActivity() != null) {
                                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                    getActivity().startActivity(new Intent(getActivity(), WebLink.class).putExtra("link", web_link));
                                } else {
                                    CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                                }
                            }
                        }
                    });
                }
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "buttonText " + buttonText);
            }
        } catch (Exception e) {
            // Exceptions while filling the panel are logged and not rethrown, so the caller
            // carries on.
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }
    }
}
