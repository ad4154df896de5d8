/*
 * Shows a student's attendance record for one batch at a time, chosen from a spinner of all the
 * student's batches. onCreate reads the starting batch id from the intent, and init wires the
 * views and calls executeQuery. executeQuery posts beta_id to the attendance_details service, and
 * CallAddr delivers the reply to getWebResponse. getWebResponse parses the "batch" list into
 * allAttendanceList and the parallel batchName array, fills the spinner, then calls
 * setAllAttendanceAdapter, which lists the rows of the batch whose id equals selectedbatch.
 * Picking a spinner item changes selectedbatch and redraws, and tapping the offline icon or the
 * error text retries the query when a connection exists.
 */
package com.TalviMex.android.TCY_K12.userprofile;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.userprofile.adapters.ProfileAllAttendanceAdapter;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileAllAttendanceHandler;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileBatchAttendanceHandler;
import com.TalviMex.android.TCY_K12.userprofile.supportclasses.ProfileAllAttendanceJSON;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAllAttendance extends AppCompatActivity implements OnWebServiceResult, AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * One entry per batch, in the order the "batch" JSON gives them; spinner position i and list
     * index i refer to the same batch because batchName is built from this list in the same order.
     */
    List<ProfileAllAttendanceHandler> allAttendanceList;
    private List<ProfileBatchAttendanceHandler> batchAttendanceList;
    private AppBarLayout appBar;
    private RelativeLayout parent, contentLayer;
    private ImageView noNetwork;
    private TextView errorMessage, noItemTxt, noRecordTxt;
    RecyclerView recycler;
    private String[] batchName;
    List<String> list = new ArrayList<>();
    Spinner spinner;
    /**
     * Holds a batch id, not a spinner position: setAllAttendanceAdapter compares it as a string
     * with getBatch_id, so 12 matches "12" but not "012".
     */
    int selectedbatch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_all_attendance);

        // The "batch_pos" extra must be a numeric string, because Integer.parseInt throws on null
        // or non-digits before any view is set up.
        selectedbatch = Integer.parseInt(getIntent().getStringExtra("batch_pos"));
        CommonUtilities._Log(CommonUtilities.logs.e,"selected_batch=",""+selectedbatch);
        init();
    }

    private void init() {
        appBar = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Tints the stock back arrow white before it becomes the up indicator.
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        setTitle("My Attendance Detail(s)");

        parent = findViewById(R.id.parent);
        recycler = findViewById(R.id.recycler);

        spinner = findViewById(R.id.spinner);
        contentLayer = findViewById(R.id.content_layer);
        noNetwork = findViewById(R.id.no_network);
        errorMessage = findViewById(R.id.error_message);

        noItemTxt = findViewById(R.id.no_item_txt);
        noRecordTxt = findViewById(R.id.no_record_txt);

        noNetwork.setOnClickListener(this);
        errorMessage.setOnClickListener(this);

        executeQuery();
    }

    private void executeQuery() {
        // Hides any earlier error text first, so a retry started from that text does not leave it
        // showing under the loading dialog.
        errorMessage.setVisibility(View.GONE);
        if (NetworkStatus.getInstance(ProfileAllAttendance.this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            // beta_id from shared preferences is the only form field and selects whose attendance
            // the service returns.
            builder.add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"));

            CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_student_records.php/attendance_details", builder
                    , CommonUtilities.SERVICE_TYPE.PROFILE_ATTENDANCE_DETAILS, this);
            // The loading dialog opened here is closed at the start of getWebResponse.
            CommonUtilities.showLoading(this, callAddr, "Please wait...", false, false);
            contentLayer.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            noItemTxt.setVisibility(View.GONE);
            // Runs asynchronously; the result arrives in getWebResponse because this activity was
            // passed as the listener.
            callAddr.execute();
        } else {
            // Offline: the content is hidden and the no-network icon is shown; onClick makes that
            // icon a retry button.
            contentLayer.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noItemTxt.setVisibility(View.GONE);
            CommonUtilities.showSnack(parent, "Please check your internet connection.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the back button and also closes the keyboard.
                onBackPressed();
                CommonUtilities.hideKeyboard(this);
                handled = true;
                break;
        }
        if (handled) {
            return handled;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String webResponse, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();
        // Connectivity is checked again when the reply arrives, so a connection dropped
        // mid-request shows the offline icon instead of parsing the reply.
        if (!CommonUtilities._isNetworkAvailable(this)) {
            contentLayer.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noItemTxt.setVisibility(View.GONE);
        } else {
            // An empty reply shows the tappable error view, which onClick turns into a retry.
            if (webResponse.isEmpty() && serviceType == CommonUtilities.SERVICE_TYPE.PROFILE_ATTENDANCE_DETAILS) {
                noItemTxt.setVisibility(View.GONE);
                contentLayer.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(Html.fromHtml(webResponse));
            } else {
                switch (serviceType) {
                    case PROFILE_ATTENDANCE_DETAILS:
                        try {
                            JSONObject jsonObject = new JSONObject(webResponse);
                            // getInt throws JSONException when "success" is missing or not a
                            // number, which lands in the catch below.
                            if (jsonObject.getInt("success") == 1) {
                                contentLayer.setVisibility(View.VISIBLE);

                                allAttendanceList = ProfileAllAttendanceJSON.getAllAttendanceData(jsonObject.getString("batch"));

                                // Built in the same order as allAttendanceList, so onItemSelected
                                // can map a spinner position straight back to a list index.
                                batchName = new String[allAttendanceList.size()];

                                for (int i = 0; i < allAttendanceList.size(); i++) {
                                    batchName[i] = allAttendanceList.get(i).getBatch_name();
                                }



                                // The spinner adapter is set first because setAllAttendanceAdapter
                                // calls spinner.setSelection, which needs the adapter in place.
                                setSpinnerAdapter();

                                setAllAttendanceAdapter();


                            } else {
                                // With error set to 1 the message goes to the tappable
                                // errorMessage, so the user can retry. Any other failure shows the
                                // server text in noItemTxt, which has no click handler.
                                if (jsonObject.has("error") && jsonObject.getInt("error") == 1) {
                                    noItemTxt.setVisibility(View.GONE);
                                    contentLayer.setVisibility(View.GONE);
                                    errorMessage.setVisibility(View.VISIBLE);
                                    errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(webResponse)));
                                } else {
                                    noItemTxt.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(webResponse)));
                                    noItemTxt.setVisibility(View.VISIBLE);
                                    contentLayer.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            // Reached on a malformed body or a missing "success" or "batch" key;
                            // the error view shows whatever checkErrorMessage extracts from the
                            // raw reply.
                            noItemTxt.setVisibility(View.GONE);
                            contentLayer.setVisibility(View.GONE);
                            errorMessage.setVisibility(View.VISIBLE);
                            errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(webResponse)));
                            e.printStackTrace();
                            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                        }
                        break;
                }
            }
        }
    }

    private void setSpinnerAdapter()
    {
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, batchName);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // Listener and adapter are both set here, so later user picks reach onItemSelected.
        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(adapter);

    }

    /**
     * Scans every batch and acts only on the ones whose id string equals selectedbatch. If none
     * match, the views keep their previous state. Any exception, such as a batch whose data is not
     * a JSON array, is printed and swallowed, leaving the screen as it was.
     */
    private void setAllAttendanceAdapter() {
        try {
            for (int i = 0; i < allAttendanceList.size(); i++) {
                Log.e("b_id",selectedbatch+" : "+allAttendanceList.get(i).getBatch_id());
                if (String.valueOf(selectedbatch).equalsIgnoreCase(allAttendanceList.get(i).getBatch_id())) {
                    Log.e("b_id",selectedbatch+" = "+allAttendanceList.get(i).getBatch_id()+" k="+allAttendanceList.get(i).getData());

                    // Parsed only to count the entries; the list shown is built separately from
                    // the same string by getBatchAttendanceData.
                    JSONArray jsonArray = new JSONArray(allAttendanceList.get(i).getData());

                    // Moves the spinner to the matching batch so that a batch id arriving from the
                    // intent is reflected in the spinner.
                    spinner.setSelection(i);

                    // A non-empty array fills the list; an empty one hides it and shows "No record
                    // found." instead.
                    if (jsonArray.length() > 0) {
                        recycler.setVisibility(View.VISIBLE);
                        noNetwork.setVisibility(View.GONE);
                        noItemTxt.setVisibility(View.GONE);
                        noRecordTxt.setVisibility(View.GONE);

                        batchAttendanceList = ProfileAllAttendanceJSON.getBatchAttendanceData(allAttendanceList.get(i).getData());
                        CommonUtilities._Log(CommonUtilities.logs.e,"Attendance", selectedbatch+" : "+allAttendanceList.get(i).getData());

                        ProfileAllAttendanceAdapter profileAllAttendanceAdapter = new ProfileAllAttendanceAdapter(this, batchAttendanceList);
                        // A new adapter and layout manager are attached on every call, so each
                        // switch of batch replaces the list entirely.
                        recycler.setAdapter(profileAllAttendanceAdapter);
                        recycler.setLayoutManager(new LinearLayoutManager(this));
                        recycler.setHasFixedSize(true);
                    } else {
                        recycler.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.GONE);
                        noItemTxt.setVisibility(View.GONE);
                        noRecordTxt.setVisibility(View.VISIBLE);
                        noRecordTxt.setText("No record found.");
                    }


                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        adapterView.getItemAtPosition(i).toString();
        // Relies on spinner position i and allAttendanceList index i naming the same batch; batch
        // ids must be numeric strings for parseInt.
        selectedbatch = Integer.parseInt(allAttendanceList.get(i).getBatch_id());
        Log.e("onItemSelected","b_id"+selectedbatch);
        setAllAttendanceAdapter();

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View v) {
        // Both clickable views share one rule: re-run executeQuery when online, otherwise only
        // show the connection snackbar.
        switch (v.getId()) {

            case R.id.no_network:
                if (NetworkStatus.getInstance(ProfileAllAttendance.this).isConnectedToInternet()) {
                    executeQuery();
                } else {
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
                break;

            case R.id.error_message:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    executeQuery();
                } else {
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
                break;
        }
    }
}
