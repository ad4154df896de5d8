/*
 * Loads the signed-in user's session schedule from a web service, shows it in a list, and lets the
 * user rate a session from a dialog. onCreate binds an empty list and calls executeQuery, which
 * posts the user id and type to the "schedule" endpoint through CallAddr. Replies from both
 * requests come back to getWebResponse, which branches on the service type. A tapped row opens a
 * rating dialog whose submit posts to "schedule_feedback", and a successful reply clears the list
 * and reloads it. The body and Task fields are shared: each request overwrites them just before it
 * runs.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.ScheduleAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.MyScheduleAdapterBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorSchedule extends AppCompatActivity implements OnWebServiceResult,ScheduleAdapter.ClickListener,View.OnClickListener{
    FormBody.Builder body;
    CallAddr Task;
    String URL;
    TextView empty,error_message;
    ImageView no_network;
    ScheduleAdapter adapter;
    /**
     * Backing list for the adapter. A non-empty schedule reply swaps in a new list and a new
     * adapter together, so positions passed to ItemClicked index the same rows the adapter shows.
     */
    List<MyScheduleAdapterBean> recyclerList;
    RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_schedule);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.myScheduleRecycler);
        recyclerList = new ArrayList<>();
        // The adapter starts on the empty list so the RecyclerView is bound before the first reply
        // arrives.
        adapter = new ScheduleAdapter(this,recyclerList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        empty = findViewById(R.id.empty_view);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        error_message = findViewById(R.id.error_message);
        error_message.setOnClickListener(this);
        executeQuery();
    }

    private void executeQuery() {
        // Clears any earlier error text so a retry starts clean; it reappears only if the next
        // reply is empty.
        error_message.setVisibility(View.GONE);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()){
            // user_type is stored as an int and joined to an empty string to make a form value, so
            // 2 is sent as "2".
            body = new FormBody.Builder()
                    .add("user_id", SharedPrefManager.getPrefVal(this,"user_id"))
                    .add("user_type", "" + SharedPrefManager.getIntPrefVal(this,"user_type"));
            Task = new CallAddr(this
                    ,CommonUtilities.getKpcBaseUrl(this) +"schedule"
                    ,body
                    , CommonUtilities.SERVICE_TYPE.TUTOR_SCHEDULE
                    , this);
            // The loading indicator is tied to the task before it runs; getWebResponse hides it
            // first thing for either service type.
            CommonUtilities.showLoading(this,Task,"Loading...",false,false);
            Task.execute();
            no_network.setVisibility(View.GONE);

        }else {
            // When offline, a list already on screen is kept and only a toast appears; with
            // nothing loaded, the no-network image is shown instead, and tapping it retries
            // through onClick.
            if (recyclerList.size()>0)
                CommonUtilities.showToast(TutorSchedule.this, "Please check your internet connection.");
            else
                no_network.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();
        switch (serviceType){
            case TUTOR_SCHEDULE:
                // An empty reply counts as a failed call and leads to the tappable error text
                // below, rather than to the empty view.
                if (!result.isEmpty()){
                    // Replies that fail checkSuccess are parsed again in the else branch, where
                    // only a success value of 0 changes the screen.
                    if (CommonUtilities.checkSuccess(result)) {
                        try {
                            JSONObject resultJsonObj = new JSONObject(result);
                            List<MyScheduleAdapterBean> tmpList = new ArrayList<>();
                            JSONArray resultJsonArray = resultJsonObj.getJSONArray("schedule");
                            for (int i=0;i<resultJsonArray.length();i++){
                                MyScheduleAdapterBean bean = new MyScheduleAdapterBean();
                                JSONObject jsonObject = resultJsonArray.getJSONObject(i);
                                bean.setTopic_Name(jsonObject.getString("Topic"));
                                bean.setDate(jsonObject.getString("session_date"));
                                // getString and getInt throw JSONException on a missing key, which
                                // abandons the whole parse, so no partial list is shown and the
                                // previous rows stay.
                                bean.setAlert(jsonObject.getInt("rating_alert"));
                                bean.setBatchId
                                        (jsonObject.getString("batch_id"));
                                bean.setBatchName(jsonObject.getString("batch_name"));
                                bean.setFacultyId(jsonObject.getString("faculty_id"));
                                bean.setFacultyName(jsonObject.getString("faculty_name"));
                                // test_name is used only when it is a JSON object; any other value
                                // leaves the bean's test name unset.
                                if (jsonObject.has("test_name")){
                                    if (jsonObject.get("test_name") instanceof JSONObject) {
                                        String testName = "";
                                        JSONObject testNameObject = jsonObject.getJSONObject("test_name");
                                        int testNumbers = testNameObject.length();
                                        // Keys are read as "1" up to the object's size and joined
                                        // with newlines, with none after the last; for example
                                        // {"1":"Quiz A","2":"Quiz B"} gives "Quiz A\nQuiz B". A
                                        // gap in the numbering throws JSONException.
                                        for (int j=1;j<=testNameObject.length();j++){
                                            String value = testNameObject.getString(String.valueOf(j));
                                            if(testNumbers == j)
                                                testName = testName + value;
                                            else
                                                testName = testName + value + "\n";
                                        }
                                        bean.setTest_Name(testName);
                                    }
                                }
                                tmpList.add(bean);
                            }
                            // An empty schedule array changes nothing, so the previous list and
                            // view visibility stay as they were.
                            if (tmpList.size() > 0) {
                                recyclerList = tmpList;
                                empty.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // A fresh adapter is built because recyclerList now refers to a
                                // new list. The click listener is set only here, so rows respond
                                // to taps only after a non-empty load.
                                adapter = new ScheduleAdapter(TutorSchedule.this, recyclerList);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(TutorSchedule.this));
                                adapter.setClickListener(this);
                            }
                        } catch (JSONException e) {
                            StringWriter output = new StringWriter();
                            e.printStackTrace(new PrintWriter(output));
                            String stacktraceAsString = output.toString();
                        }
                    }
                    else{
                        try {
                            JSONObject object = new JSONObject(result);
                            // The server's error message is rendered as HTML in the empty view,
                            // and the list is hidden.
                            if(object.getInt("success")==0){
                                empty.setVisibility(View.VISIBLE);
                                empty.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                                recyclerView.setVisibility(View.GONE);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
                else{
                    // The empty view is hidden so only the error text, which retries when tapped,
                    // is visible.
                    empty.setVisibility(View.GONE);
                    error_message.setVisibility(View.VISIBLE);
                    error_message.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            case SCHEDULE_FEEDBACK:
                if (!result.toString().isEmpty()){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // After a successful rating, the list is cleared and the adapter notified
                        // before reloading, so old rows vanish even if the reload fails. If the
                        // device is offline at that point, the list is now empty, so executeQuery
                        // shows the no-network image rather than a toast.
                        if (jsonObject.getInt("success") == 1){
                            recyclerList.clear();
                            adapter.notifyDataSetChanged();
                            executeQuery();
                            CommonUtilities.showToast(TutorSchedule.this,jsonObject.getString("message"));
                        }else{
                            CommonUtilities.showToast(TutorSchedule.this,jsonObject.getString("message"));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }else{
                    // An empty reply to the feedback call shows the error as a toast and keeps the
                    // list as it is.
                    CommonUtilities.showToast(TutorSchedule.this,CommonUtilities.checkErrorMessage(result));
                }
                break;
        }
    }
    @Override
    public void ItemClicked(View view, int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(TutorSchedule.this);
        LayoutInflater inflater = LayoutInflater.from(TutorSchedule.this);
        View dialogView = inflater.inflate(R.layout.session_rating_dialog, null);
        TextView session_name = dialogView.findViewById(R.id.session_name);
        TextView teacher_name = dialogView.findViewById(R.id.teacher_name);
        ImageView close = dialogView.findViewById(R.id.close);
        RatingBar ratingBar = dialogView.findViewById(R.id.rating_bar);
        EditText description = dialogView.findViewById(R.id.description);
        Button submitButton = dialogView.findViewById(R.id.submit);

        // position indexes recyclerList, which matches the adapter's rows because both are
        // replaced together in getWebResponse.
        session_name.setText(recyclerList.get(position).getBatchName());
        teacher_name.setText(recyclerList.get(position).getFacultyName());
        alert.setView(dialogView);
        final AlertDialog dialog = alert.create();
        if (!dialog.isShowing())
            dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of 0 means no stars were chosen; rating is checked first, then a
                // non-empty review is required before anything is sent.
                if (ratingBar.getRating() == 0) {
                    CommonUtilities.showToast(TutorSchedule.this, "Please give rating");
                }else{
                    if (description.getText().toString().length() == 0)
                        CommonUtilities.showToast(TutorSchedule.this, "Please give review");
                    else{
                        //call service for review
                        dialog.dismiss();
                        // The dialog is closed before the request starts. The float rating is sent
                        // as text, so four stars becomes "4.0".
                        body = new FormBody.Builder()
                                .add("user_id", SharedPrefManager.getPrefVal(TutorSchedule.this,"user_id"))
                                .add("rating", "" + ratingBar.getRating())
                                .add("message",description.getText().toString())

                                .add("faculty_id",recyclerList.get(position).getFacultyId())
                                .add("batch_id",recyclerList.get(position).getBatchId());

                        Task = new CallAddr(TutorSchedule.this
                                ,CommonUtilities.getKpcBaseUrl(TutorSchedule.this) +"schedule_feedback"
                                ,body
                                , CommonUtilities.SERVICE_TYPE.SCHEDULE_FEEDBACK
                                , TutorSchedule.this);
                        CommonUtilities.showLoading(TutorSchedule.this,Task,"Loading...",false,false);
                        Task.execute();
                    }
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;
        // The toolbar's up arrow, enabled in onCreate, acts as back; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                status = true;
                onBackPressed();
                break;
        }

        if (status) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Both the no-network image and the error text retry the same schedule load.
        if (view.getId() == no_network.getId()) {
            executeQuery();
        } else if (view.getId() == error_message.getId()) {
            executeQuery();
        }
    }
}
