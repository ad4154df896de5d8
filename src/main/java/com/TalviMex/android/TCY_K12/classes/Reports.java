/*
 * Shows the reports for the student whose name, class and linked id are held in shared
 * preferences. onCreate binds the views, installs a custom action bar view, wires the test history
 * button and then calls getActions, which posts a reports_link request. CallAddr is handed this
 * activity as its listener, so the reply arrives in getWebResponse tagged GET_ACTIONS. That method
 * turns each element of the data array into a ReportsHandler and sets a ReportAdapter over the
 * list. The home icon returns to SASHomepage and the header text closes the screen.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.ReportAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.ReportsHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reports extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    ListView action_list;
    Button test_history;
    ReportAdapter adapter;
    /**
     * Rows built from the server reply. getWebResponse appends to this list, and nothing in this
     * class clears it.
     */
    ArrayList<ReportsHandler> data = new ArrayList<>();
    /**
     * The request that is running. It is given this activity as its listener, which is how the
     * result reaches getWebResponse.
     */
    CallAddr action_service;
    ImageView home;
    Toolbar header;
    TextView text_header;
    TextView stud_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);
        action_list = (ListView) findViewById(R.id.action);
        test_history = (Button) findViewById(R.id.test_history);
        header = findViewById(R.id.report_header);
        setSupportActionBar(header);
        // Inflated with no parent and installed by the setCustomView call below, so header_txt and
        // home are looked up in this view and not in the activity layout.
        ViewGroup action_view = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable backbtn = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints the opaque pixels of the stock back arrow white and keeps its transparent
        // areas.
        backbtn.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backbtn);
        getSupportActionBar().setCustomView(action_view);
        text_header = (TextView) action_view.findViewById(R.id.header_txt);
        text_header.setText("Reports");
        home = (ImageView) action_view.findViewById(R.id.home);
        home.setOnClickListener(this);
        text_header.setOnClickListener(this);
        stud_name = (TextView) findViewById(R.id.stud_name);
        // Joins the stored name and class with a dash. For example, name A and class 8 give "A -
        // 8".
        stud_name.setText(SharedPrefManager.getPrefVal(Reports.this, "sas_name") + " - " + SharedPrefManager.getPrefVal(Reports.this, "sas_std"));
        test_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(Reports.this, TestHistorySAS.class);
                startActivity(in);
            }
        });
        // Runs after action_list is bound, because the reply handler sets the adapter on it.
        getActions();
        CommonUtilities.changeStatusbar(Reports.this);
        CommonUtilities.setTypeface(Reports.this, text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(Reports.this, stud_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(Reports.this, test_history, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like the back key. The call to super still runs afterwards,
            // because this case only breaks.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Posts the stored linked user id under the action reports_link. Nothing is returned here; the
     * reply comes later through getWebResponse.
     */
    public void getActions(){
        FormBody.Builder input = new FormBody.Builder();
        input.add("action", "reports_link");
        input.add("user_id", SharedPrefManager.getPrefVal(Reports.this, "sas_linked_id"));
        // Without a connection only a toast is shown and no request is sent. The list stays empty
        // and no retry is made here.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            action_service = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", input, CommonUtilities.SERVICE_TYPE.GET_ACTIONS, Reports.this);
            action_service.execute();
        } else {
            CommonUtilities.showToast(this, "Check your internet connection");

        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        switch (service_type) {
            case GET_ACTIONS:
                try {
                    JSONObject obj = new JSONObject(response);
                    // Any success value other than 1 leaves the list empty and shows no message.
                    if (obj.getInt("success") == 1) {
                        JSONArray data_array = obj.getJSONArray("data");
                        for (int i = 0; i < data_array.length(); i++) {
                            JSONObject obj1 = data_array.getJSONObject(i);
                            ReportsHandler h = new ReportsHandler();
                            h.setAction(obj1.getString("action"));
                            h.setTest(obj1.getString("Test"));
                            data.add(h);
                        }
                        // A missing key or bad JSON jumps to the catch, which shows a toast, before
                        // this line. Rows parsed before the failure stay in data, but no adapter is
                        // set.
                        adapter = new ReportAdapter(this, data);
                        action_list.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    CommonUtilities.showToast(this, "Unable to load reports");
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the home icon and the header text of the custom action bar are routed here. The
        // test history button has its own listener.
        switch (view.getId()) {
            case R.id.home:
                Intent intent = new Intent(Reports.this, SASHomepage.class);
                // CLEAR_TOP removes the activities above an existing SASHomepage in the task, so
                // this screen is closed as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.header_txt:
                finish();
                break;
        }
    }
}
