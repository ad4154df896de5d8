/*
 * Lets a tutor pick batches, a from date, a to date and a reason, then sends a leave request. At
 * startup it asks the server for the user's batches ("student_batch"). getWebResponse parses that
 * reply and adds one checkbox per batch, and the ids of checked boxes collect in selectedStrings.
 * The date fields open date pickers on click or focus and are filled as dd-MM-yyyy. Submit checks
 * the form, then executeQuery("send") converts the dates to yyyy-MM-dd and posts to "apply_leave".
 * Both requests run through CallAddr and come back to getWebResponse, which tells them apart by
 * service type; a successful leave reply opens LeaveStatus.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.FeedbackBatchBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorApplyLeave extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult,
        View.OnFocusChangeListener {

    EditText fromDate, ToDate,reason;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;

    /**
     * Display pattern written by the pickers; formatter must use the same dd-MM-yyyy pattern so
     * Submit and executeQuery can parse the text back.
     */
    private SimpleDateFormat dateFormatter;
    private View.OnClickListener mSnackBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Holds the most recent request, which is also handed to the loading indicator.
     */
    CallAddr Task;
    /**
     * Overwritten by executeQuery before each request.
     */
    String URL;
    LinearLayout mBatchRoot;
    NestedScrollView mRoot;
    /**
     * Ids of the checked batch boxes, stored as strings such as "12"; its toString() is what gets
     * sent as batch_id.
     */
    ArrayList<String> selectedStrings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.apply_leave);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Safe to dereference here because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Apply Leave");
        fromDate = (EditText) findViewById(R.id.from_date);
        ToDate = (EditText) findViewById(R.id.to_date);
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        mBatchRoot = (LinearLayout) findViewById(R.id.BatchLayout);
        mRoot = (NestedScrollView) findViewById(R.id.mRoot);
        fromDate.setOnClickListener(this);
        ToDate.setOnClickListener(this);
        selectedStrings = new ArrayList<String>();
        // These lists are created before executeQuery runs, because the reply handler and the
        // checkbox listeners write into them.
        feedback = new ArrayList<FeedbackBatchBean>();
        sb = new StringBuilder();
        ids = new ArrayList<String>();
         reason = (EditText)findViewById(R.id.reason);

        // The pickers only fill the EditTexts later, when a date is chosen, so the fields just
        // need to be found before the user can interact.
        initDialog();
        formatter = new SimpleDateFormat("dd-MM-yyyy");
        // Server-side date pattern; formatter (dd-MM-yyyy) parses the field text and formatterSql
        // reorders it as year-month-day for the request.
        formatterSql = new SimpleDateFormat("yyyy-MM-dd");

        // Starts the batch download; the checkboxes appear only when its reply reaches
        // getWebResponse.
        executeQuery("batch");

        fromDate.setOnFocusChangeListener(this);
        ToDate.setOnFocusChangeListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        CommonUtilities.hideKeyboard(TutorApplyLeave.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtilities.hideKeyboard(TutorApplyLeave.this);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds both pickers, opened on today's date. Each one writes the chosen day back into its
     * own EditText, using dateFormatter.
     */
    private void initDialog() {
        Calendar newCalendar = Calendar.getInstance();
        // Hides the soft keyboard whenever a picker appears, since focusing the EditText can raise
        // it.
        DialogInterface.OnShowListener mListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                CommonUtilities.hideKeyboard(TutorApplyLeave.this);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // DatePicker months are zero-based just like Calendar's, so monthOfYear passes
                    // through unchanged; for example, 0 means January.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDate.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        } else {
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDate.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    ToDate.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        } else {
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    ToDate.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        }

        fromDatePickerDialog.setOnShowListener(mListener);
        toDatePickerDialog.setOnShowListener(mListener);


    }


    /**
     * Sends a request for "batch" (load the checkbox list) or "send" (submit the leave). The
     * content type picks the branch of getWebResponse that handles the reply. Any other action
     * keeps the batch type, a null builder and the previous URL.
     */
    public void executeQuery(String action) {
        FormBody.Builder builder = null;
        CommonUtilities.SERVICE_TYPE mContentType = CommonUtilities.SERVICE_TYPE.SERVICE_FEED_BACK_BATCH;
        if (action.equalsIgnoreCase("batch")) {
            builder = new FormBody.Builder().add("user_id", SharedPrefManager.getPrefVal(TutorApplyLeave.this, "user_id"));
            URL = CommonUtilities.getKpcBaseUrl(TutorApplyLeave.this) + "student_batch";
            mContentType = CommonUtilities.SERVICE_TYPE.SERVICE_FEED_BACK_BATCH;
        } else if (action.equalsIgnoreCase("send")) {
            // Parse errors from the date fields are caught here. Submit normally passes only
            // values the pickers wrote in dd-MM-yyyy.
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "batch", "batch= " + selectedStrings.toString());
                // An empty selection stops here, before any request. For example, with ids "3" and
                // "7" checked, toString gives "[3, 7]" and the trimmed substring sends "3, 7".
                if (selectedStrings.size() == 0) {
                    CommonUtilities.showSnack(mBatchRoot, "Please select batch");
                    return;
                }

                // batch ids sent as a comma separated list without the surrounding brackets
                builder = new FormBody.Builder().add("user_id", SharedPrefManager.getPrefVal(TutorApplyLeave.this, "user_id"))
                        .add("batch_id", selectedStrings.toString().substring(
                                1, selectedStrings.toString().length() - 1))
                        .add("from_date", formatterSql.format(formatter.parse(fromDate.getText().toString())))
                        .add("to_date", formatterSql.format(formatter.parse(ToDate.getText().toString())))
                        .add("reason",reason.getText().toString());
            } catch (Exception e) {

            }
            URL = CommonUtilities.getKpcBaseUrl(TutorApplyLeave.this) + "apply_leave";
            mContentType = CommonUtilities.SERVICE_TYPE.SERVICE_APPLY_LEAVE;

        }
        // When offline, only a snackbar is shown and no request is made.
        if (NetworkStatus.getInstance(TutorApplyLeave.this).isConnectedToInternet()) {
            Task = new CallAddr(TutorApplyLeave.this, URL, builder, mContentType, this);
            // The loading indicator stays up until getWebResponse calls hideLoading.
            CommonUtilities.showLoading(TutorApplyLeave.this, Task, "Loading...", false,false);
            Task.execute();
        } else {
            CommonUtilities.showSnack(mBatchRoot, "Please check your internet connection.");
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == fromDate.getId()) {
            fromDatePickerDialog.show();
        } else if (v.getId() == ToDate.getId()) {
            toDatePickerDialog.show();
            // The click may have focused the field, so the keyboard is dismissed after the picker
            // opens.
            CommonUtilities.hideKeyboard(TutorApplyLeave.this);
        }
    }

    /**
     * Last parsed batch list from the server.
     */
    List<FeedbackBatchBean> feedback;
    StringBuilder sb;
    List<String> ids;

    @Override
    public void getWebResponse(String webResponse, CommonUtilities.SERVICE_TYPE mContentType) {

        // The loading indicator is dismissed first, whichever request replied.
        CommonUtilities.hideLoading();

        switch (mContentType) {
            case SERVICE_APPLY_LEAVE:
                try {
                    JSONObject object = new JSONObject(webResponse);
                    CommonUtilities.showSnack(mRoot, object.getString("message"));
                    // Only success == 1 closes this screen and opens LeaveStatus; otherwise the
                    // server message is shown and the form stays. A missing key throws
                    // JSONException, which is caught, so no navigation happens.
                    if (object.getInt("success") == 1) {
                        finish();
                        startActivity(new Intent(TutorApplyLeave.this, LeaveStatus.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case SERVICE_FEED_BACK_BATCH:
                feedback = getFilledData(webResponse);
                for (FeedbackBatchBean item : feedback) {
                    CheckBox chkEntry = new CheckBox(getApplicationContext());
                    chkEntry.setText(item.getName());
                    // The batch id becomes the checkbox's view id and is read back in the listener
                    // below, so ids must be numeric or Integer.valueOf throws.
                    chkEntry.setId(Integer.valueOf(item.getId()));
                    chkEntry.setTextColor(Color.parseColor("#808080"));
                    float scale = getResources().getDisplayMetrics().density;
                    // Adds 10dp of left padding in pixels; at density 2.0 this is 10 * 2 + 0.5 =
                    // 20.5, which truncates to 20 px.
                    chkEntry.setPadding(chkEntry.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
                            chkEntry.getPaddingTop(),
                            chkEntry.getPaddingRight(),
                            chkEntry.getPaddingBottom());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixels, not scaled by density.
                    params.topMargin = 5;
                    params.bottomMargin = 5;
                    chkEntry.setButtonDrawable(R.drawable.custom_checkbox_selector);
                    mBatchRoot.addView(chkEntry, params);


                    chkEntry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Entries are keyed by the string form of the view id; remove(Object)
                            // drops the first equal string, so unchecking undoes the matching add.
                            if (isChecked) {
                                selectedStrings.add(buttonView.getId()+"");
                            } else {
                                selectedStrings.remove(buttonView.getId()+"");
                            }

                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Collects every validation error in order but shows only the first one. The request is sent
     * only when all checks pass.
     */
    public void Submit(View v){
        boolean cancel = false;
        List<String> errorList = new ArrayList<>();
        if(selectedStrings.isEmpty())
        {
            errorList.add("Select Batch");
            cancel = true;
        }
        if(fromDate.getText().toString().isEmpty())
        {
            errorList.add("Select From Date");
            cancel = true;
        }

        if(ToDate.getText().toString().isEmpty())
        {
            errorList.add("Select To Date");
            cancel = true;
        }

        // An empty field makes parse throw, which is caught here, so the order check is skipped;
        // the empty field has already been flagged above.
        try {
            Date a = formatter.parse(fromDate.getText().toString());
            Date b = formatter.parse(ToDate.getText().toString());
            // The check fails only when the to date is strictly earlier, so a single-day leave
            // (both dates equal) passes.
            if(b.before(a)!=false)
            {
                errorList.add("'To Date' can't be before 'From Date'");
                cancel = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (reason.getText().toString().trim().isEmpty()) {
            errorList.add("Specify Reason");
            cancel = true;
        }
        if (!cancel) {
            executeQuery("send");
        } else {
            if (errorList.size() > 0) {
                CommonUtilities.ShowSnackBar(mRoot, errorList.get(0), true);
            } else {
                CommonUtilities.ShowSnackBar(mRoot, "All fields are mandatory.", true);
            }
        }


    }


    SimpleDateFormat formatter;
    SimpleDateFormat formatterSql;

    /**
     * Gaining focus opens the same picker as a click, so moving into a field without tapping it
     * still shows a date picker.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == fromDate.getId() && hasFocus) {
            fromDatePickerDialog.show();
            CommonUtilities.hideKeyboard(TutorApplyLeave.this);
        } else if (v.getId() == ToDate.getId() && hasFocus) {
            toDatePickerDialog.show();
            CommonUtilities.hideKeyboard(TutorApplyLeave.this);
        }

    }


    /**
     * Turns the "batch" array into beans. Rows without "id" or "name" leave that field unset.
     * Malformed JSON or a missing "batch" key is caught, and the rows parsed so far are returned,
     * possibly none.
     */
    public List<FeedbackBatchBean> getFilledData(String jsonData) {
        List<FeedbackBatchBean> mList = new ArrayList<FeedbackBatchBean>();
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObj.getJSONArray("batch");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                FeedbackBatchBean noticeObj = new FeedbackBatchBean();
                if (row.has("id")) {
                    noticeObj.setId(row.getString("id"));
                }
                if (row.has("name")) {
                    noticeObj.setName(row.getString("name"));
                }
                mList.add(noticeObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mList;
    }


}
