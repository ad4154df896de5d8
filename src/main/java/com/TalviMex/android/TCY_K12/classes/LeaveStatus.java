/*
 * Shows the signed-in user's leave records in a RecyclerView. onCreate wires the views and calls
 * executeQuery, which posts the stored user_id to the leave_record endpoint through CallAddr.
 * CallAddr reports back through getWebResponse, which either parses the details array into
 * LeaveStatusBean rows or puts the server's message in error_message or the empty view. Tapping
 * the no-network image or the error message repeats the same request, and applyLeave leaves this
 * screen for TutorApplyLeave.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.DividerItemDecoration;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.LeaveStatusAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.userprofile.bean.LeaveStatusBean;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveStatus extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener {

    /**
     * Rows handed to the adapter. getWebResponse points this field at a fresh list, so the adapter
     * built in onCreate keeps the original empty list until a non-empty result installs a new
     * adapter.
     */
    List<LeaveStatusBean> list;
    LeaveStatusAdapter adapter;
    RecyclerView recyclerView;
    /**
     * URL and body hold the most recent leave_record request; executeQuery rebuilds both on every
     * load.
     */
    String URL;
    FormBody.Builder body;
    Button apply_leave;
    /**
     * error_message doubles as a retry control (see onClick). empty shows the server's text when
     * the reply has success 0 without error 1.
     */
    TextView error_message,empty;
    ImageView no_network;
    LayoutInflater inflater;
    View view_popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Leave Records");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The no-network image is tappable so the user can retry once connected.
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setOnClickListener(this);

        list = new ArrayList<>();
        adapter = new LeaveStatusAdapter(LeaveStatus.this, list);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts the first fetch; the result comes back through getWebResponse.
        executeQuery("load");

        apply_leave = (Button) findViewById(R.id.applyLeave);
        empty = (TextView) findViewById(R.id.empty_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the up arrow) behaves like Back. Every item returns true, so no selection is
        // passed on to the superclass.
        int id = item.getItemId();
        if(id == android.R.id.home){
            super.onBackPressed();

        }
        return true;
    }

    /**
     * Only the status "load" (in any letter case) does anything; any other value is ignored.
     */
    private void executeQuery(String status){
        if(status.equalsIgnoreCase("load")){
            // Clears a previous error before retrying so it does not sit above a fresh result.
            error_message.setVisibility(View.GONE);
            if(NetworkStatus.getInstance(this).isConnectedToInternet()){
                URL = CommonUtilities.getKpcBaseUrl(this)+"leave_record";
                body =new FormBody.Builder();
                // The server identifies the user only by the user_id saved in shared preferences.
                body.add("user_id", SharedPrefManager.getPrefVal(LeaveStatus.this,"user_id"));
                CallAddr service = new CallAddr(this,URL,body, CommonUtilities.SERVICE_TYPE.SERVICE_LEAVE_RECORDS,this);
                // The loading indicator is tied to this service call, and getWebResponse hides it.
                CommonUtilities.showLoading(LeaveStatus.this,service,"Loading...", false,false);
                service.execute();

                no_network.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else {
                // Offline: the tappable no-network image replaces the list, and no request is
                // made.
                no_network.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_status) {

        // Dismisses the indicator shown in executeQuery before any branch runs, so it closes on
        // every outcome.
        CommonUtilities.hideLoading();

        // An empty body is treated as an error. The tappable retry text is shown with whatever
        // checkErrorMessage derives from it, and the list and empty view are hidden.
        if(!response.isEmpty()){
            if(CommonUtilities.checkSuccess(response)){
                // A new list is started on each reply so repeated loads do not append to earlier
                // rows.
                list = new ArrayList<>();

                try {
                        JSONObject object = new JSONObject(response);
                        JSONArray details_array = object.getJSONArray("details");
                        for(int i=0;i<details_array.length();i++){
                            LeaveStatusBean bean = new LeaveStatusBean();
                            JSONObject jsonObject = details_array.getJSONObject(i);
                            // Each key is optional, and a missing key leaves that bean field at
                            // its default. For example, a row with only fromdate and status still
                            // appears.
                            if(jsonObject.has("fromdate"))
                                bean.setFromdate(jsonObject.getString("fromdate"));
                            if(jsonObject.has("todate"))
                                bean.setTodate(jsonObject.getString("todate"));
                            if(jsonObject.has("status"))
                                bean.setStatus(jsonObject.getString("status"));
                            if(jsonObject.has("reason"))
                                bean.setReason(jsonObject.getString("reason"));
                            if(jsonObject.has("batch_name"))
                                bean.setBatch_name(jsonObject.getString("batch_name"));
                            // status_val is read as an int, so a non-numeric value throws. That
                            // abandons the whole parse, and the rows already collected are not
                            // shown.
                            if(jsonObject.has("status_val"))
                                bean.setStatusVal(jsonObject.getInt("status_val"));
                            if(jsonObject.has("month"))
                                bean.setMonthName(jsonObject.getString("month"));
                            list.add(bean);
                        }
                        // An empty details array leaves the current adapter and what it shows
                        // untouched.
                        if(!(list.isEmpty())){

                            adapter = new LeaveStatusAdapter(LeaveStatus.this, list);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(this));
                            // Dividers between rows are drawn with the line drawable.
                            recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(LeaveStatus.this, R.drawable.line), false,false));
                        }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch(Exception e) {
                    e.printStackTrace();
                }

            }else {
                try {
                    JSONObject object = new JSONObject(response);
                    // success 0 with error 1 is a failure the user can retry by tapping the
                    // message. success 0 without it shows the text in the empty view instead. Any
                    // other success value leaves the screen as it is.
                    if (object.getInt("success") == 0) {
                        if (object.has("error") && object.getInt("error") == 1) {
                            error_message.setVisibility(View.VISIBLE);
                            error_message.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                            recyclerView.setVisibility(View.GONE);
                            empty.setVisibility(View.GONE);
                        }else {
                            empty.setVisibility(View.VISIBLE);
                            empty.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else {
            error_message.setVisibility(View.VISIBLE);
            error_message.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Moves to TutorApplyLeave only when online. finish() runs first, so this screen is off the
     * back stack and Back from the form does not return here. The View argument is not used.
     */
    public void applyLeave(View v){
        if(CommonUtilities._isNetworkAvailable(LeaveStatus.this)){
            finish();
            startActivity(new Intent(LeaveStatus.this, TutorApplyLeave.class));
        }else{
            CommonUtilities.showSnack(recyclerView, "Please check your internet connection.");
        }
    }

    @Override
    public void onClick(View v) {
        // The no-network image and the error message both repeat the same load request.
        if(v.getId() == no_network.getId()){
            executeQuery("load");
        }
        else if(v.getId() == error_message.getId()){
            executeQuery("load");
        }
    }
}
