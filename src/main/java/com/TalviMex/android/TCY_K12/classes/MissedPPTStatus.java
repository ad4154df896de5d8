/*
 * Lists the missed topics for one batch, subject and topic passed in the launching Intent, and
 * lets the student request a topic's PPT. onCreate reads the extras, wires the RecyclerView and
 * starts the first load. executeQuery posts the form to the student_schedule_topic_ppts service
 * through CallAddr. getWebResponse receives both that load and the request sent by ItemClicked,
 * and tells them apart by service type. A successful request reloads the list, and the list field
 * and the adapter are filled in the same loop, so a clicked position indexes both.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MissedPPTStatusAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.Missed_Topic;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissedPPTStatus extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener, MissedPPTStatusAdapter.ClickListener {

    /**
     * Rows parsed from the last load. ItemClicked reads topic_id and ap_id from it by adapter
     * position, so it must stay in step with the adapter's items.
     */
    List<Missed_Topic> list;
    RecyclerView recyclerView;
    MissedPPTStatusAdapter adapter;
    Button apply_leave;
    TextView error_message, empty;
    ImageView no_network;
    CallAddr Task;
    FormBody.Builder body;
    String URL;
    CoordinatorLayout parent;
    /**
     * The empty defaults are replaced in onCreate by the Intent extras, which are sent as form
     * fields on every load.
     */
    String topic_id="" ,subject_id ="",batch_id = "";
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missed_ppt_status);
        parent =  findViewById(R.id.parent);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setTitle("Missed PPTs");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extras are read before executeQuery so that the first request carries them.
        batch_id = getIntent().getStringExtra("batch_id");
        subject_id = getIntent().getStringExtra("subject_id");
        topic_id = getIntent().getStringExtra("topic_id");

        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        error_message = findViewById(R.id.error_message);
        error_message.setOnClickListener(this);
        list= new ArrayList<>();
        adapter= new MissedPPTStatusAdapter(this);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The first load starts as soon as the list and its adapter are wired.
        executeQuery("load");

        apply_leave = findViewById(R.id.applyLeave);
        empty = findViewById(R.id.empty_view);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation goes through the default back behaviour. Every item is reported as
        // handled, because the method always returns true.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }

        return true;
    }


    /**
     * Only the flag "load", in any letter case, does anything; any other flag leaves the screen
     * unchanged. Without a connection it shows the no_network image, which retries the load
     * through onClick when tapped.
     */
    private void executeQuery(String flag) {
        if (flag.equalsIgnoreCase("load"))
        {
            error_message.setVisibility(View.GONE);
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                URL = CommonUtilities.getKpcBaseUrl(MissedPPTStatus.this) + "student_schedule_topic_ppts";
                // beta_id comes from the saved preferences, and the topic extra is sent under the
                // field name "topic".
                body = new FormBody.Builder()
                        .add("batch_id",batch_id)
                        .add("subject_id",subject_id)
                        .add("topic",topic_id)
                        .add("beta_id", SharedPrefManager.getPrefVal(MissedPPTStatus.this,"beta_id"));
                // The load is tagged SERVICE_LEAVE_RECORDS, so its reply is handled by that case
                // in getWebResponse.
                Task = new CallAddr(this, URL, body, CommonUtilities.SERVICE_TYPE.SERVICE_LEAVE_RECORDS, this);
                CommonUtilities.showLoading(MissedPPTStatus.this, Task,"Loading...", false, false);
                Task.execute();
                no_network.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }else {
                no_network.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type)
    {
        // The loading dialog from either request is dismissed before the reply is inspected.
        CommonUtilities.hideLoading();

        JSONArray respData = null;
        if (!result.isEmpty()) {
            switch (service_type) {
                case SERVICE_LEAVE_RECORDS:
                    if (CommonUtilities.checkSuccess(result)) {
                          // A fresh list replaces the old one, and the existing adapter rows are
                          // then cleared, so repeated loads do not append duplicates. This
                          // includes the reload after a PPT request. For example, a reply with 3
                          // missed_topics leaves 3 entries in both list and adapter.
                          list = new ArrayList<>();
                          try {

                              JSONObject jsonObject = new JSONObject(result);
                              if (jsonObject.getInt("success")==1) {
                                  if (MissedPPTStatusAdapter.list != null)
                                  {
                                      list.clear();
                                      MissedPPTStatusAdapter.list.clear();
                                      adapter.notifyDataSetChanged();
                                  }

                                  respData = jsonObject.getJSONArray("missed_topics");
                                  if (respData.length() != 0) {
                                      for (int i = 0; i < respData.length(); i++) {
                                          JSONObject jsonobj = respData.getJSONObject(i);
                                          Missed_Topic model = new Missed_Topic();
                                          model.setTopic_name(jsonobj.getString("topic_name"));
                                          model.setDate(jsonobj.getString("date"));
                                          model.setTopic_id(jsonobj.getString("topic_id"));
                                          model.setAp_id(jsonobj.getString("ap_id"));
                                          // Every field is read strictly. A missing key or a
                                          // non-numeric request_ppt throws, and the catch below
                                          // stops adding rows at that entry, keeping the rows
                                          // added before it.
                                          model.setRequest_ppt(jsonobj.getInt("request_ppt"));
                                          list.add(model);
                                          adapter.addItem(model);
                                      }
                                  }
                              } else {
                                  // A reply that passes checkSuccess but does not carry success 1
                                  // is shown as a generic error in the tappable error text.
                                  recyclerView.setVisibility(View.GONE);
                                  error_message.setVisibility(View.VISIBLE);
                                  error_message.setText("Something went wrong, please try again later.");
                              }
                          }
                          catch (Exception e)
                          {
                              e.printStackTrace();
                          }
                    } else {
                        // When checkSuccess fails but the reply has success 0, the server's
                        // message is shown as HTML in the empty view. Any other reply leaves the
                        // screen as it is.
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            if (jsonObject.getInt("success") == 0) {
                                empty.setVisibility(View.VISIBLE);
                                empty.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                // This is the reply to ItemClicked's request. The server message is shown in a
                // dialog either way, and only success 1 triggers a reload so that the list
                // reflects the request.
                case USER_REQUEST_PPT:
                    try {
                        CommonUtilities.hideLoading();
                        JSONObject jsonObject1 = new JSONObject(result);
                        if (jsonObject1.getInt("success") == 1) {
                            CommonUtilities.showDialog(MissedPPTStatus.this,"","" + jsonObject1.getString("message"));
                            executeQuery("load");
                        } else {
                            CommonUtilities.showDialog(MissedPPTStatus.this,"", jsonObject1.getString("message"));
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "Missed Test" + e.toString());
                    }
                    break;
            }

        } else {
            // An empty reply shows the error text, hides the list and empty view, and the error
            // text retries the load when tapped.
            error_message.setVisibility(View.VISIBLE);
            error_message.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes this screen before opening TutorApplyLeave, so Back from there does not return
     * here. Offline, only a snackbar is shown.
     */
    public void applyLeave(View view) {

        if (CommonUtilities._isNetworkAvailable(MissedPPTStatus.this))
        {
            finish();
            startActivity(new Intent(MissedPPTStatus.this, TutorApplyLeave.class));
        }else {
            CommonUtilities.showSnack(recyclerView,"Please check your internet connection.");
        }

    }

    @Override
    public void onClick(View v) {
        // Both the no-network image and the error text retry the same load.
        if(v.getId()==no_network.getId())
        {
            executeQuery("load");
        }else if(v.getId()==error_message.getId())
        {
            executeQuery("load");
        }
    }


    @Override
    public void ItemClicked(View v, int position) {

        // Rows with an empty topic_id are ignored, so no request is sent for them.
        if(list.get(position).getTopic_id().equalsIgnoreCase(""))
            return;

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

            FormBody.Builder formBody = new FormBody.Builder();
            // The saved beta_id is sent here under the field name user_id, together with the row's
            // topic_id and ap_id.
            formBody.add("user_id", SharedPrefManager.getPrefVal(this, "beta_id"));
            formBody.add("topic_id", list.get(position).getTopic_id());
            formBody.add("ap_id",list.get(position).getAp_id());
            String url = CommonUtilities.getKpcBaseUrl(this) + "user_request_ppt";

            CallAddr requestTask = new CallAddr(this, url, formBody, CommonUtilities.SERVICE_TYPE.USER_REQUEST_PPT, this);
            // Unlike the load request, no task is passed to the loading dialog here. The dialog is
            // dismissed in getWebResponse.
            CommonUtilities.showLoading(this, null, "Please wait...", false, false);
            requestTask.execute();
        }else {
            CommonUtilities.showSnack(parent,"Please check your internet connection.");
        }



    }
}
