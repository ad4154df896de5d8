/*
 * Shows the user's past test reports as a paged list, fetched from a web service and appended to a
 * RecyclerView as the user scrolls down. onCreateView builds the views, clears a local table and
 * requests page one. getReports posts the request, and getWebResponse parses the JSON into
 * MyTestSourceBeanNew rows held in the shared model list that the adapter renders. The loadmore
 * and loading flags, together with the current_page and total_page values from each response, hold
 * back new requests while one is in flight and stop paging after the last page. Tapping a row
 * opens ScoreCard for that test, and a type dialog records a new report type and reloads from page
 * one.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.HistoryFragmentAdapterNew;
import com.TalviMex.android.TCY_K12.adapters.SubjectListAdapter;
import com.TalviMex.android.TCY_K12.classes.ReportsFilter;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.MyTestSourceBeanNew;
import com.TalviMex.android.TCY_K12.model.ReportsCatHandler;
import com.TalviMex.android.TCY_K12.model.SubjectHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.testplatform.ScoreCard;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callbacks: plain view clicks, web-service results routed by SERVICE_TYPE, and
 * row clicks forwarded by HistoryFragmentAdapterNew.
 */
public class MyReportsFragmentNew extends Fragment implements View.OnClickListener, OnWebServiceResult, HistoryFragmentAdapterNew.ClickListener{
    /**
     * Set in onAttach, which runs before onCreateView, so the preference read in onCreateView has
     * a context.
     */
    Context context;
    private ProgressDialog pDialog;
    /**
     * Dialog id that onCreateDialog answers with the horizontal download progress dialog.
     */
    public static final int progress_bar_type = 0;
    View main_content;
    Button btn_action;
    int Subject_id;
    boolean refresh;
    Spinner subject_selection;
    String updated_email;
    DBHelper dbhelper;
    Cursor cursor;
    AdapterView<?> adapterView;
    ImageView no_network,error_image;
    View error_layout;
    TextView error_message;
    View v;
    FloatingActionButton filter;
    AlertDialog cnfrm_ans_dialog, cnfrm_rep_dialog;
    Animation no_itm_anim;
    RecyclerView report_list;
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged. Rows from successive pages accumulate. The list is cleared when a
     * response reports current_page 1, in filterList, and when a type is picked.
     */
    ArrayList<MyTestSourceBeanNew> model = new ArrayList<>();
    CallAddr reports;
    CallAddr service;
    /**
     * True while a REPORT_LIST request is outstanding. getReports returns early while it is set,
     * and it is cleared only in the REPORT_LIST branch of getWebResponse.
     */
    boolean loadmore = false;
    String subject_id = "0", checksheet_link,fileName;
    /**
     * Page number most recently requested through the scroll listener, filterList or the retry
     * image.
     */
    int page_no = 1;
    ArrayList<SubjectHandler> subModel = new ArrayList<>();
    ArrayList<ReportsCatHandler> catBean = new ArrayList<>();
    HistoryFragmentAdapterNew adapter;
    /**
     * report_type holds the id of the type picked in the dialog (1 to 3) and starts at 2 when the
     * "sas_beta_id" preference is set.
     */
    int report_type=1, check=0, type=0;
    CustomTextviews filter_icon;
    /**
     * Labels copied into catBean with ids 0, 1 and 2 matching their index.
     */
    String[] cats = {"All", "K12", "SAS"};
    ImageButton down;
    TextView selected_subject;
    String test_id;
    private ProgressDialog progress;
    LinearLayoutManager mLayoutManager;
    /**
     * filter_subject_id is -1 until filterList stores a subject. The three scroll counters are
     * refreshed on each downward scroll.
     */
    int filter_subject_id = -1, visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0, totalPages = 1;
    /**
     * Gate for scroll-driven paging. The scroll listener sets it false when the end of the list is
     * reached, and every REPORT_LIST response sets it true again, so each response allows at most
     * one further page request from scrolling.
     */
    boolean loading = true;
    TextView no_item,no_item_text;
    long savedID;
    String web_link = "", path;
    int savedPosition,count,target_type;
    View savedView;
    AlertDialog listDialog, dialog, alert;
    File file;
    String report_link;
    String[] requiredPermission = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * selectedFilterPosition is the index checked in the type dialog (0 K12, 1 TA, 2 Combined).
     * current_page and total_page are copied from the latest successful response.
     */
    int selectedFilterPosition = 0,current_page,operation,total_page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.my_reports_new, container, false);

        // A non-empty "sas_beta_id" preference preselects the second dialog entry, TA with id 2,
        // instead of K12.
        if (!SharedPrefManager.getPrefVal(context, "sas_beta_id").isEmpty()){
            report_type = 2;
            selectedFilterPosition = 1;
        }


        main_content = v.findViewById(R.id.main_content);

        no_item_text = (TextView) v.findViewById(R.id.no_item_text);
        no_network = (ImageView) v.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        filter = (FloatingActionButton) v.findViewById(R.id.filter);

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ReportsFilter.class));
            }
        });

        // The filter button is wired to open ReportsFilter but starts hidden.
        filter.setVisibility(View.GONE);

        no_itm_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.half_animation);

        subject_selection = (Spinner) v.findViewById(R.id.subject_selection);
        down=(ImageButton)v.findViewById(R.id.down);
        down.setVisibility(View.VISIBLE);
        down.setOnClickListener(this);
        subject_selection.setVisibility(View.VISIBLE);
        {
            // Builds catBean so that each entry's id equals its position in cats, e.g. "SAS" gets
            // id 2.
            for (int i = 0; i < cats.length; i++) {
                ReportsCatHandler reportsCatHandler = new ReportsCatHandler();
                reportsCatHandler.setName(cats[i]);
                reportsCatHandler.setId(i);
                catBean.add(reportsCatHandler);
            }
        }



        // Modal wait dialog that cannot be cancelled. getWebResponse dismisses it on any result if
        // it is showing.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        dbhelper = CommonUtilities.getDBObject(getActivity());

        mLayoutManager = new LinearLayoutManager(getActivity());

        report_list = (RecyclerView) v.findViewById(R.id.report_list);
        adapter = new HistoryFragmentAdapterNew(getActivity(), model);
        report_list.setLayoutManager(mLayoutManager);
        report_list.setAdapter(adapter);
        report_list.addOnScrollListener(mScrollListener);

        adapter.setClickListener(this);
        // Empties the local my_reports_record table every time the view is created, before page
        // one is fetched.
        dbhelper.deleteRecords("my_reports_record","" , null);
        page_no = 1;
        // Must run after main_content, no_network, no_item_text and the adapter are set up,
        // because getReports and its response handler touch all of them.
        getReports(page_no);


        pDialog = new ProgressDialog(getActivity());

        CommonUtilities.setTypeface(getActivity(), no_item_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        // The subject spinner and arrow button are made visible above but end up hidden once the
        // view is built.
        subject_selection.setVisibility(View.GONE);
        down.setVisibility(View.GONE);


        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * With a connection, it posts type "2", the stored "beta_id" and the page number to
     * combine_data, unless a request is already running. Without one, it shows the tappable
     * no_network image if the list is empty (tapping it retries page one), or keeps the rows and
     * shows a snackbar.
     */
    private void getReports(int page_no){
        // The page goes in as text, so page 3 is sent as current_page "3". The form is built even
        // when the device is offline.
        FormBody.Builder builder = new FormBody.Builder()
                .add("type", "2")
                .add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                .add("current_page", ""+page_no);
        if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
        {
            // Drops overlapping calls, for example a scroll trigger arriving while the first page
            // is still loading.
            if (loadmore) {
                return;
            }
            loadmore = true;
            // The whole content area is hidden during every load, including later pages, and shown
            // again on a successful response, or on a failed one while rows are loaded.
            main_content.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            // The REPORT_LIST tag routes the reply to that case in getWebResponse, where loadmore
            // is released.
            reports = new CallAddr(getActivity(), CommonUtilities.getKpcBaseUrl(getActivity()) + "combine_data", builder, CommonUtilities.SERVICE_TYPE.REPORT_LIST, this);
            CommonUtilities.showLoading(getActivity(), reports, "Loading List...", false, false);
            reports.execute();
        }else {
            // Offline with nothing loaded: only the retry image is shown and the content area
            // stays hidden.
            if(model.size() == 0){
                hide_image = false;
                web_link = "";
                main_content.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }else {
                hide_image = false;
                web_link = "";
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                CommonUtilities.showSnack(v, "Please check your internet connection.");
            }
        }
    }

    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();
        if(progress != null && progress.isShowing()){
            progress.dismiss();
        }
        switch (serviceType){
            case REPORT_LIST:
                try{
                    // Both flags are reset before parsing, so a malformed reply still lets the
                    // next scroll or retry send a request.
                    loadmore = false;
                    loading = true;
                    JSONObject jsonObject = new JSONObject(output);
                    int success = jsonObject.getInt("success");
                    // Any non-zero success value is treated as a successful page. Zero falls
                    // through to the message branch.
                    if(success != 0){
                        main_content.setVisibility(View.VISIBLE);
                        report_list.setVisibility(View.VISIBLE);
                        no_item_text.setVisibility(View.GONE);

                        try {
                            JSONObject jsonObject1 = new JSONObject(output);
                            current_page = jsonObject1.getInt("current_page");
                            // Page one replaces the list and later pages append. For example, page
                            // 1 with 10 rows followed by page 2 with 10 rows leaves 20 rows.
                            if (current_page ==1)
                            {
                                model.clear();
                            }
                            // Stored for the scroll listener, which stops requesting once
                            // current_page reaches this value.
                            total_page = jsonObject1.getInt("total_pages");
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("test_history");

                            //Now looping through the json array and adding mdata from json to the MyTestSourceBeanNew.

                            for (int i = 0; i < jsonArray1.length(); i++) {

                                // Each field is copied only when its key is present, so absent
                                // keys leave the bean's defaults. status and handle are read as
                                // ints, and a non-numeric value throws to the inner catch. Rows
                                // already added from this page stay in the list.
                                JSONObject obj1 = jsonArray1.getJSONObject(i);
                                MyTestSourceBeanNew source = new MyTestSourceBeanNew();

                                if (obj1.has("test_name"))
                                {
                                    source.setTest_name(obj1.getString("test_name"));
                                }
                                if (obj1.has("max_score"))
                                {
                                    source.setMax_score(obj1.getString("max_score"));
                                }
                                if (obj1.has("testid"))
                                {
                                    source.setTestId(obj1.getString("testid"));
                                }
                                if (obj1.has("total_time"))
                                {
                                    source.setTotal_time(obj1.getString("total_time"));
                                }
                                if (obj1.has("score"))
                                {
                                    source.setScore(obj1.getString("score"));
                                }

                                if (obj1.has("tot_correct"))
                                {
                                    source.setTot_correct(obj1.getString("tot_correct"));
                                }
                                if (obj1.has("tot_ques"))
                                {
                                    source.setTot_ques(obj1.getString("tot_ques"));
                                }
                                if (obj1.has("tot_attempt"))
                                {
                                    source.setTot_attempt(obj1.getString("tot_attempt"));
                                }
                                if (obj1.has("ttakenid"))
                                {
                                    source.setTest_taken(obj1.getString("ttakenid"));
                                }
                                if (obj1.has("added_date"))
                                {
                                    source.setAdded_date(obj1.getString("added_date"));
                                }

                                if (obj1.has("status"))
                                {
                                    source.setDiagnostic_status(obj1.getInt("status"));
                                }
                                if (obj1.has("handle"))
                                {
                                    source.setHandle(obj1.getInt("handle"));
                                }

                                if (obj1.has("link"))
                                {
                                    source.setLink(obj1.getString("link"));
                                }

                                if (obj1.has("category_id"))
                                {
                                    source.setCategory_id(obj1.getString("category_id"));
                                }
                                if (obj1.has("cat_name"))
                                {
                                    source.setCategory_name(obj1.getString("cat_name"));
                                }
                                //Adding the source to the list
                                model.add(source);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Runs once per page, even when parsing stopped partway, so the rows added
                        // before the failure are displayed.
                        adapter.notifyDataSetChanged();
                    }else {
                        // success 0 with an empty list shows the server message in the empty-state
                        // text. The content area stays hidden because getReports hid it.
                        if(model.size() == 0){
                            hide_image = false;
                            web_link = "";
                            no_item_text.setVisibility(View.VISIBLE);
                            no_item_text.setText(""+jsonObject.getString("message"));
                        }else {
                            // Rows are already shown, so the content area is restored and the
                            // message goes to a snackbar instead of replacing the list.
                            hide_image = false;
                            web_link = "";
                            no_item_text.setVisibility(View.GONE);
                            main_content.setVisibility(View.VISIBLE);
                            CommonUtilities.showSnack(v,  jsonObject.getString("message"));
                        }
                    }
                }catch (Exception e){
                    // Reached when the reply is not JSON or lacks "success" or "message". The same
                    // empty-list versus snackbar split applies, with a fixed message.
                    e.printStackTrace();
                    if(model.size() == 0){
                        hide_image = false;
                        web_link = "";
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("Something went wrong, please try again later.");
                    }else {
                        hide_image = false;
                        web_link = "";
                        no_item_text.setVisibility(View.GONE);
                        main_content.setVisibility(View.VISIBLE);
                        CommonUtilities.showSnack(v, "Something went wrong, please try again later.");
                    }
                }
                break;

            // The server message is shown in a dialog whatever the success value. A reply that
            // fails to parse is ignored without any feedback.
            case EMAIL_REPORT:
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    int success = jsonObject.getInt("success");

                    if (success == 0) {
                        CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));
                    }else {
                        CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));
                    }

                }catch (Exception e){
                }
                break;

            // Handled the same way as EMAIL_REPORT: the message is shown in a dialog for either
            // outcome, and parse failures are ignored.
            case GET_EMAIL_SEND_FILE:
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    int success = jsonObject.getInt("success");

                    if (success == 0) {
                        CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));
                    }else {
                        CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));

                    }
                }catch (Exception e){

                }
                break;

        }
    }

    /**
     * Only PERMISSION_REQUEST_CDE is handled. The permission names are passed on, but grantResults
     * is not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.PERMISSION_REQUEST_CDE:
                CommonUtilities.checkGrantResults(getActivity(), permissions);
                break;
        }
    }


    /**
     * For progress_bar_type it configures the shared pDialog as a cancellable horizontal bar
     * starting at 0, shows it and returns it. Any other id returns null.
     */
    protected Dialog onCreateDialog(int id)
    {
        switch (id) {
            case progress_bar_type:
                pDialog.setMessage("Downloading, Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setProgress(0);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Resets to page one and empties the list, notifying the adapter before the request so old
     * rows disappear at once. If a request is still outstanding, getReports returns without
     * sending a new one, and the list is refilled only by the pending reply.
     */
    public void filterList(int subject_id){
        page_no = 1;
        model.clear();
        adapter.notifyDataSetChanged();
        this.filter_subject_id = subject_id;
        getReports(page_no);
    }

    @Override
    public void ItemClicked(View v, int position) {

        // position indexes model directly, so it must match the list the adapter is currently
        // showing.
        Intent k = new Intent(getActivity(), ScoreCard.class);
        k.putExtra("test_id", model.get(position).getTestId());
        k.putExtra("ttakenId", model.get(position).getTest_taken());
        k.putExtra("main_cat_name", model.get(position).getCategory_name());
        k.putExtra("handle", model.get(position).getHandle());
        k.putExtra("main_cat_id", model.get(position).getCategory_id());
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing ScoreCard instance in the task receive this
        // intent, and the activities above it are closed.
        k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(k);
    }

    /**
     * Reset to false on every offline, empty or failed load path.
     */
    boolean hide_image = false;

    @Override
    public void onClick(View v) {
        // The filter_icon and selected_sub ids open the report-type dialog. The no_network image
        // retries from page one.
        int id = v.getId();

        switch (id){

                case R.id.filter_icon:
                case R.id.selected_sub:
                    // The option list is rebuilt each time the dialog opens, so clearing it first
                    // prevents duplicate entries.
                    subModel.clear();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                    View promptView = layoutInflater.inflate(R.layout.list_dialog, null);
                    TextView textView = (TextView) promptView.findViewById(R.id.filter);
                    textView.setText("Choose type");
                    CustomTextviews close = (CustomTextviews)promptView.findViewById(R.id.close_icon);
                    ListView list = (ListView) promptView.findViewById(R.id.list);

                    close.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                    CommonUtilities.setTypeface(getActivity(), textView, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
                    builder.setView(promptView);
                    builder.setCancelable(true);

                    listDialog = builder.create();
                    String[] from = {"subject_id", "subject_name"};
                    try {
                        // Three fixed options whose ids are one more than their position: K12 "1",
                        // TA "2" and Combined "3".
                        SubjectHandler sass_mah = new SubjectHandler();
                        sass_mah.setSubject_id("1");
                        sass_mah.setSubject_name("K12");
                        sass_mah.setSelected(false);

                        SubjectHandler sas = new SubjectHandler();
                        sas.setSubject_id("2");
                        sas.setSubject_name("TA");
                        sas.setSelected(false);

                        SubjectHandler combined = new SubjectHandler();
                        combined.setSubject_id("3");
                        combined.setSubject_name("Combined");
                        combined.setSelected(false);

                        subModel.add(sass_mah);
                        subModel.add(sas);
                        subModel.add(combined);


                        // Checks only the entry at selectedFilterPosition. For example, 1 marks TA
                        // as selected.
                        for (int i = 0; i < subModel.size(); i++) {

                            if(i == selectedFilterPosition){
                                subModel.get(i).setSelected(true);
                            }
                        }

                        list.setAdapter(new SubjectListAdapter(getActivity(), subModel));

                    } catch (Exception e) {


                    }

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listDialog.dismiss();
                        }
                    });

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                            // Remembered so that the same entry is checked the next time the
                            // dialog opens.
                            selectedFilterPosition = position;

                            model.clear();
                            SubjectHandler sub_handler = (SubjectHandler) parent.getItemAtPosition(position);

                            String subjectId = sub_handler.getSubject_id();
                            // The chosen option's id string becomes report_type, so picking
                            // Combined gives 3.
                            report_type = Integer.parseInt(subjectId);
                            String subjectName = sub_handler.getSubject_name();
                            selected_subject.setText(subjectName);
                            adapter.notifyDataSetChanged();
                            // Requests page one directly without updating page_no. Its response
                            // reports current_page 1, which clears the list again before the new
                            // rows are added.
                            getReports(1);

                            listDialog.dismiss();
                        }
                    });

                    listDialog.show();
                    break;
            case R.id.no_network:
                page_no = 1;
                getReports(page_no);
                break;


        }
    }

    /**
     * Acts only on downward scrolls (dy > 0). When the first visible index plus the visible count
     * reaches the item count, for example 6 + 4 >= 10, it closes the loading gate and asks for the
     * next page if one exists.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener(){

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(dy > 0){
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loading)
                {
                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                    {
                        loading = false;

                        // With current_page 2 and total_page 5, this requests page 3. At the last
                        // page nothing is sent, and loading stays false until the next REPORT_LIST
                        // response.
                        if(current_page < total_page){

                            CommonUtilities._Log(CommonUtilities.logs.e, "current","current_page" +current_page+" "+total_page);

                            page_no = current_page + 1;
                            getReports(page_no);
                        }
                    }
                }
            }
        }
    };
}
