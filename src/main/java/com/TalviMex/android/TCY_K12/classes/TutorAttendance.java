/*
 * Shows a tutor's lecture totals and up to four per-course attendance rows, fetched by posting the
 * stored "beta_id" to the "leave_record" endpoint. onResume calls executeQuery when
 * MissedTopicAdapter.list is non-null, and the reply returns through getWebResponse as
 * GET_COURSE_ATTENDANCE. That reply fills courseModel and the course ListView, or shows the server
 * message or a retry text. Tapping the retry text or the no-network image runs executeQuery again.
 * A missed-topic row click posts a USER_REQUEST_PPT request; when it succeeds, the attendance is
 * reloaded.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.CourseAttendanceAdapter;
import com.TalviMex.android.TCY_K12.adapters.MissedTopicAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.CourseAttendanceBean;
import com.TalviMex.android.TCY_K12.model.Missed_Topic;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so CallAddr can deliver replies, and
 * MissedTopicAdapter.ClickListener so row taps reach ItemClicked.
 */
public class TutorAttendance extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener,
        MissedTopicAdapter.ClickListener {

    Toolbar toolbar;
    RelativeLayout parent;
    Button leaveApplyBtn;
    ListView courseList;
    public TextView error_message;
    ImageView no_network;
    RecyclerView leaveList;
    MissedTopicAdapter adapter_missed;
    ScrollView scrollView;
    TextView no_txt,view_more_txt;
    CardView section1;
    CardView section2;

    private TextView total_attendance;
    private TextView total_lecture;

    /**
     * Rows handed to CourseAttendanceAdapter; cleared at the start of each non-empty reply so a
     * reload does not append to the old rows.
     */
    ArrayList<CourseAttendanceBean> courseModel = new ArrayList<>();
    /**
     * Read by position in ItemClicked; cleared together with the adapter's static list before
     * every reload.
     */
    ArrayList<Missed_Topic> missedModel = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutor_attendance);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        parent = (RelativeLayout)findViewById(R.id.parent);
        no_txt = (TextView) findViewById(R.id.no_txt);
        error_message = (TextView)findViewById(R.id.error_message);
        error_message.setOnClickListener(this);
        view_more_txt = (TextView) findViewById(R.id.view_more);
        view_more_txt.setOnClickListener(this);
        no_network = (ImageView)findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        section1 = (CardView) findViewById(R.id.section1);
        section2 = (CardView) findViewById(R.id.section2);
        // The back arrow is tinted white with SRC_ATOP, so the color replaces the drawable's own
        // color while keeping its shape.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        scrollView = (ScrollView)findViewById(R.id.scroll);
        courseList = (ListView)findViewById(R.id.course_attendance_list);
        leaveList = (RecyclerView) findViewById(R.id.leave_list);
        leaveApplyBtn = (Button) findViewById(R.id.apply);
        total_attendance = (TextView) findViewById(R.id.total_attendance);
        total_lecture = (TextView) findViewById(R.id.total_lecture);

        // The adapter reports row taps back to this activity through ItemClicked.
        adapter_missed = new MissedTopicAdapter(TutorAttendance.this);
        adapter_missed.setClickListener(TutorAttendance.this);
        leaveList.setLayoutManager(new LinearLayoutManager(TutorAttendance.this));
        leaveList.setHasFixedSize(true);
        leaveList.setAdapter(adapter_missed);

        leaveApplyBtn.setOnClickListener(this);
        // The apply button starts hidden, but its click handler still checks the network before
        // opening TutorApplyLeave.
        leaveApplyBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload is gated on the adapter's static list: while it is null, resuming sends no
        // request and the screen keeps its current content.
        if (MissedTopicAdapter.list !=null){
            missedModel.clear();
            MissedTopicAdapter.list.clear();
            executeQuery();
        }
        CommonUtilities.hideKeyboard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtilities.hideKeyboard(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears any earlier error text first. When online, it posts user_id = "beta_id" to base URL +
     * "leave_record", shows a loading dialog bound to the task, shows the scroll view, then runs
     * the task. When offline, it only swaps the scroll view for the no-network image.
     */
    public void  executeQuery() {
        error_message.setVisibility(View.GONE);
        if(NetworkStatus.getInstance(TutorAttendance.this).isConnectedToInternet()) {
            StringBuilder url_builder= new StringBuilder();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id",SharedPrefManager.getPrefVal(this ,"beta_id"));

            url_builder.append(CommonUtilities.getKpcBaseUrl(this));
            url_builder.append("leave_record");

            CallAddr addressPayment = new CallAddr(TutorAttendance.this ,url_builder.toString(),
                    builder , CommonUtilities.SERVICE_TYPE.GET_COURSE_ATTENDANCE, TutorAttendance.this);
            CommonUtilities.showLoading(TutorAttendance.this, addressPayment, "Please wait...", false, false);
            no_network.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            addressPayment.execute();
        }else{
            no_network.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE mserviceType) {
        switch (mserviceType) {
            case GET_COURSE_ATTENDANCE:
                try {
                    CommonUtilities.hideLoading();
                    // An empty body skips parsing and shows the tappable retry text instead of
                    // content.
                    if (!result.isEmpty()) {
                        courseModel.clear();
                        if (MissedTopicAdapter.list !=null){
                            missedModel.clear();
                            MissedTopicAdapter.list.clear();
                        }
                        JSONObject jsonObj = new JSONObject(result);
                        // A success of 0 shows the server's message, rendered through
                        // Html.fromHtml, and hides the scroll view with the totals.
                        if (jsonObj.getInt("success") == 0) {
                            no_txt.setVisibility(View.VISIBLE);
                            no_txt.setText(Html.fromHtml(jsonObj.getString("message")));
                            scrollView.setVisibility(View.GONE);
                        }
                        else {
                            String total_att = jsonObj.getString("total_attendance");
                            String present_count = jsonObj.getString("presentCounter");

                            // Both totals are shown as the strings the server sent, with no
                            // arithmetic on them.
                            total_lecture.setText("Total Lecture(s): "+total_att);
                            total_attendance.setText("Lecture(s) Attended: "+ present_count);

                            scrollView.setVisibility(View.VISIBLE);
                            no_txt.setVisibility(View.GONE);
                            CourseAttendanceBean model;
                            JSONArray jsonArr = jsonObj.getJSONArray("course_attendance_detail");

                                // show at most the first four courses
                                int size = 4;
                                if (size > jsonArr.length())
                                    size = jsonArr.length();

                                if (jsonArr.length() != 0) {
                                    section1.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < size; i++) {
                                        JSONObject obj = jsonArr.getJSONObject(i);
                                        model = new CourseAttendanceBean();
                                        String course_name = obj.getString("course_name");
                                        double progress = obj.getDouble("attendance");
                                        model.setCourseName(course_name);
                                        model.setProgress(progress);
                                        courseModel.add(model);
                                    }
                                }else{
                                    section1.setVisibility(View.GONE);
                                }

                            // A new adapter is set on each reply. The height helper runs after
                            // setAdapter so it works from the new rows.
                            CourseAttendanceAdapter adapter = new CourseAttendanceAdapter(TutorAttendance.this, courseModel);
                            courseList.setAdapter(adapter);
                            CommonUtilities.setListViewHeightBasedOnChildren(courseList);

                            // section2 is hidden on every successful reply.
                            section2.setVisibility(View.GONE);
                        }
                    } else {
                        scrollView.setVisibility(View.GONE);
                        no_txt.setVisibility(View.GONE);
                        error_message.setVisibility(View.VISIBLE);
                        error_message.setText("Something went wrong, please try again later.");
                    }
                } catch (Exception e) {
                    // A missing key or non-JSON body is printed and the tappable retry message
                    // is shown instead of content.
                    e.printStackTrace();
                    scrollView.setVisibility(View.GONE);
                    no_txt.setVisibility(View.GONE);
                    error_message.setVisibility(View.VISIBLE);
                    error_message.setText("Something went wrong, please try again later.");
                }
                break;
            // The server's message is shown as a dialog either way. Only success == 1 reloads the
            // attendance through executeQuery.
            case USER_REQUEST_PPT:
                try{

                    CommonUtilities.hideLoading();

                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.getInt("success")==1){
                        CommonUtilities.showDialog(this ,"",jsonObj.getString("message"));
                        executeQuery();
                    }else {
                        CommonUtilities.showDialog(this ,"",jsonObj.getString("message"));
                    }
                }catch (Exception e){
                    // A parse failure is logged under the tag "Exception " and answered with a
                    // generic dialog.
                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "Missed Test" + e.toString());
                    CommonUtilities.showDialog(this ,"","Something went wrong, please try again later.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply:
                if(CommonUtilities._isNetworkAvailable(TutorAttendance.this)) {
                    startActivity(new Intent(this, TutorApplyLeave.class));
                }else{
                    CommonUtilities.showSnack(scrollView,"Please check your internet connection.");
                }
                break;
            case R.id.error_message:{
                executeQuery();
                break;
            }
            case R.id.no_network:{
                executeQuery();
                break;
            }
            case R.id.view_more:{
                startActivity(new Intent(this, LeaveStatus.class));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void ItemClicked(View view, int position) {
        if(missedModel.get(position).getTopic_id().equalsIgnoreCase(""))
        {
            return;
        }
        if(NetworkStatus.getInstance(TutorAttendance.this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", SharedPrefManager.getPrefVal(this, "beta_id"));
            builder.add("topic_id", missedModel.get(position).getTopic_id());
            CallAddr addressPayment = new CallAddr(this, CommonUtilities.getKpcBaseUrl(this)+ "user_request_ppt",
                    builder, CommonUtilities.SERVICE_TYPE.USER_REQUEST_PPT, this);
            CommonUtilities.showLoading(TutorAttendance.this, null, "Please wait...");
            addressPayment.execute();
        }else{
            CommonUtilities.showSnack(parent,"Please check your internet connection.");
        }
    }
}
