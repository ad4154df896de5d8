/*
 * Lets the user pick one of five test types and an optional date range, then returns them to the
 * caller through setResult with the extras test_type, from_date and to_date. onCreate routes every
 * button and date label to onClick, and replays a click for the "BTN_STATE" extra so the incoming
 * choice is highlighted. showDatePicker writes yyyy-MM-dd strings into from_date or to_date, and
 * Apply checks them before returning. getCatList, getWebResponse and getFilledData form a separate
 * category path: a POST through CallAddr, a callback tagged MAIN_CAT_LIST, then JSON parsing that
 * also inserts rows into All_Cat_table.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.fragments.TestHistoryFragment;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.SelectMainCatSingleHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryFilter extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnWebServiceResult {

    Toolbar toolbar;
    /**
     * Filled by getWebResponse from the category response; cat_names holds a placeholder at index
     * 0 followed by the names.
     */
    ArrayList<SelectMainCatSingleHandler> model = new ArrayList<>();
    ArrayList<String> cat_names = new ArrayList<>();


    DBHelper dbHelper;
    TextView from_date_txt, to_date_txt;
    Button all, normal, remedial, subjective, challangeZone, apply, cancel;
    DatePicker dPicker;
    AlertDialog dialog;
    RelativeLayout parent;

    /**
     * An empty string means no date has been picked; Apply relies on this to tell a missing date
     * from a chosen one.
     */
    String to_date = "", from_date = "";
    /**
     * test_type is 0 to 4 for all, normal, remedial, subjective and challangeZone, in that order;
     * state is the incoming selection from the "BTN_STATE" extra.
     */
    int test_type = 0, state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_history_filter);
        dbHelper = CommonUtilities.getDBObject(this);
        // init toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Filters");

        from_date_txt = (TextView) findViewById(R.id.from_date);
        to_date_txt = (TextView) findViewById(R.id.to_date);
        all = (Button) findViewById(R.id.all);
        normal = (Button) findViewById(R.id.normal);
        remedial = (Button) findViewById(R.id.remedial);
        subjective = (Button) findViewById(R.id.subjective);
        challangeZone = (Button) findViewById(R.id.challangeZone);
        apply = (Button) findViewById(R.id.apply);
        cancel = (Button) findViewById(R.id.cancel);
        parent = (RelativeLayout) findViewById(R.id.parent);

        from_date_txt.setOnClickListener(this);
        to_date_txt.setOnClickListener(this);
        all.setOnClickListener(this);
        normal.setOnClickListener(this);
        remedial.setOnClickListener(this);
        subjective.setOnClickListener(this);
        challangeZone.setOnClickListener(this);
        apply.setOnClickListener(this);
        cancel.setOnClickListener(this);

        state = getIntent().getIntExtra("BTN_STATE", 0);

        // callOnClick runs onClick, so it sets both test_type and the highlight. For example,
        // state 2 selects remedial with test_type 2. Any value outside 0 to 4 falls back to All.
        if (state == 0) {
            all.callOnClick();
        } else if (state == 1) {
            normal.callOnClick();
        } else if (state == 2) {
            remedial.callOnClick();
        } else if (state == 3) {
            subjective.callOnClick();
        } else if (state == 4) {
            challangeZone.callOnClick();
        } else {
            all.callOnClick();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts action writeMainCatJson with the stored user_id to the categories endpoint. The result
     * arrives later in getWebResponse with MAIN_CAT_LIST. When offline, only the no-network notice
     * is shown on parent.
     */
    public void getCatList() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            String getAllCatUrl = CommonUtilities.getDomainOneUrl(this);
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "writeMainCatJson");
            params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            CallAddr callAddr = new CallAddr(TestHistoryFilter.this, getAllCatUrl + "/app/exam_prep_app_upgraded/exam_prep.php/categories",
                    params, CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, this);
            // parent stays hidden while loading; getWebResponse makes it visible again.
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(this, callAddr, "Please wait...", false, false);
            callAddr.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            CommonUtilities.hideKeyboard(this);
            onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Filters", " isAnalysisUpdate " + TestHistoryFragment.isAnalysisUpdate);
        // Every exit through back, including Up, sets the shared static isAnalysisUpdate flag on
        // TestHistoryFragment to true before closing.
        TestHistoryFragment.isAnalysisUpdate = true;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.from_date:
                showDatePicker(false);
                break;
            case R.id.to_date:
                showDatePicker(true);
                break;
            // Each type button first restores all five buttons to the unselected look and then
            // highlights itself, so only one appears selected.
            case R.id.all:
                resetButtons();
                test_type = 0;
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);
                break;

            case R.id.normal:
                resetButtons();
                test_type = 1;
                normal.setBackgroundResource(R.drawable.pack_selected_btn_states);
                normal.setTextColor(Color.WHITE);
                break;

            case R.id.remedial:
                resetButtons();
                test_type = 2;
                remedial.setBackgroundResource(R.drawable.pack_selected_btn_states);
                remedial.setTextColor(Color.WHITE);
                break;

            case R.id.subjective:
                resetButtons();
                test_type = 3;
                subjective.setBackgroundResource(R.drawable.pack_selected_btn_states);
                subjective.setTextColor(Color.WHITE);
                break;

            case R.id.challangeZone:
                resetButtons();
                test_type = 4;
                challangeZone.setBackgroundResource(R.drawable.pack_selected_btn_states);
                challangeZone.setTextColor(Color.WHITE);
                break;

            case R.id.apply:
                CommonUtilities._Log(CommonUtilities.logs.e, "dates", "from= " + from_date + " to= " + to_date);

                // Dates must be either both picked or both empty. A single date shows a snackbar,
                // and the break keeps the screen open.
                if (!from_date.equals("") && to_date.equals("")) {
                    CommonUtilities.showSnack(parent, "Please select End date");
                    break;
                } else if (from_date.equals("") && !to_date.equals("")) {
                    CommonUtilities.showSnack(parent, "Please select Start date");
                    break;
                }

                CommonUtilities._Log(CommonUtilities.logs.e, "test_type", "testtype= " + test_type);
                CommonUtilities._Log(CommonUtilities.logs.e, "from_date", "l= " + from_date.length());

                // When both dates are empty, parsing "" throws ParseException, so both stay null
                // and the order check below is skipped.
                Date oldFromDate = null, oldToDate = null;
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    oldFromDate = dateFormat.parse(from_date);
                    oldToDate = dateFormat.parse(to_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A start date after the end date compares greater than zero and is rejected;
                // equal dates pass.
                if ((oldFromDate != null && oldToDate != null) && (oldFromDate.compareTo(oldToDate)) > 0) {
                    CommonUtilities.showSnack(parent, "Can't select End date less than Start date.");
                    break;
                }

                Intent i = new Intent();
                i.putExtra("test_type", test_type);
                i.putExtra("from_date", from_date);
                i.putExtra("to_date", to_date);

                // Extras: test_type is an int, and from_date/to_date are strings that may be "".
                setResult(RESULT_OK, i);
                finish();
                break;
            // finish only requests closing, so the button reset below still runs. No result is set
            // here, so the caller receives the activity's default result rather than RESULT_OK.
            case R.id.cancel: {
                finish();

                resetButtons();
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);
                break;
            }
        }
    }

    /**
     * Puts all five type buttons back to the unselected background and blue text, ready for one of
     * them to be highlighted.
     */
    private void resetButtons() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        all.setBackgroundResource(R.drawable.analysis_option_selected);
        normal.setBackgroundResource(R.drawable.analysis_option_selected);
        remedial.setBackgroundResource(R.drawable.analysis_option_selected);
        subjective.setBackgroundResource(R.drawable.analysis_option_selected);
        challangeZone.setBackgroundResource(R.drawable.analysis_option_selected);

        all.setTextColor(Color.parseColor("#0086c5"));
        normal.setTextColor(Color.parseColor("#0086c5"));
        remedial.setTextColor(Color.parseColor("#0086c5"));
        subjective.setTextColor(Color.parseColor("#0086c5"));
        challangeZone.setTextColor(Color.parseColor("#0086c5"));
    }

    // shows a date picker dialog and stores the picked date as yyyy-MM-dd
    public void showDatePicker(final boolean todate) {
        // Each call builds a new picker and dialog, replacing the fields; the Submit listener
        // reads the picker held in dPicker.
        dPicker = new DatePicker(this);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dPicker);
        // The minimum and maximum date bounds are applied only when currentSDK reports 11 or
        // higher.
        if (CommonUtilities.currentSDK() >= 11) {
            dPicker.setCalendarViewShown(false);
            dPicker.setMinDate(CommonUtilities.convertDate("2005-01-01"));
            dPicker.setMaxDate(CommonUtilities.getCurrDate());
        }
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getMonth is zero-based, so 1 is added. Single digits are padded, so month index
                // 0 and day 5 become "01" and "05", giving yyyy-MM-dd.
                String month_val = (dPicker.getMonth() + 1) + "",
                        date_val = dPicker.getDayOfMonth() + "";

                if (month_val.length() != 2) {
                    month_val = "0" + month_val;
                }
                if (date_val.length() != 2) {
                    date_val = "0" + date_val;
                }

                String date = dPicker.getYear() + "-" + month_val + "-"
                        + date_val;
                dialog.dismiss();
                // A date later than today is refused with a dialog and is not stored in either
                // field.
                if (CommonUtilities.convertDate(date) > CommonUtilities.getCurrDate()) {
                    CommonUtilities.showDialog(TestHistoryFilter.this, "", "Please select a date less than or equal to " + CommonUtilities.getCurrDate());
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Date dialog", date);
                    // todate selects whether the end or the start field and label receive the
                    // date. The day of the week is computed only for the log line through getDay.
                    if (todate) {
                        to_date = date;
                        CommonUtilities._Log(CommonUtilities.logs.e, "todate", "date= " + to_date);
                        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date oDate = null;
                        try {
                            oDate = dateFormat1.parse(to_date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(oDate);
                        int day = calendar.get(Calendar.DAY_OF_WEEK);

                        CommonUtilities._Log(CommonUtilities.logs.e, "day of week", "day = " + day + " day = " + getDay(day));

                        to_date_txt.setText(to_date);
                    } else {
                        from_date = date;
                        CommonUtilities._Log(CommonUtilities.logs.e, "fromdate", "date= " + from_date);
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                        Date oDate1 = null;
                        try {
                            oDate1 = dateFormat2.parse(from_date);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Fromdate", "date= " + oDate1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(oDate1);
                        int day1 = calendar1.get(Calendar.DAY_OF_WEEK);
                        CommonUtilities._Log(CommonUtilities.logs.e, "day of week", "day = " + day1 + " day = " + getDay(day1));

                        from_date_txt.setText(from_date);
                    }
                }
            }

        });
        dialog.show();
    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        switch (service_type) {
            // cat_names is never cleared, so each response inserts another placeholder at index 0
            // and appends its names after any existing ones. Parse failures are caught, leaving
            // parent visible and loading hidden.
            case MAIN_CAT_LIST: {
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                try {
                    model = getFilledData(response);
                    cat_names.add(0, "Select Category--");
                    for (int i = 0; i < model.size(); i++) {
                        cat_names.add(model.get(i).getCat_name());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnertext, R.id.text1, cat_names);
                    adapter.setDropDownViewResource(R.layout.spinnertext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Reads the "categories" array. For each entry it copies id and name, when present, into a
     * model with status "N" and into a row inserted into All_Cat_table, one insert per entry. A
     * JSONException, including a missing "categories" key, stops parsing and returns what was
     * collected so far, which may be empty.
     */
    public ArrayList<SelectMainCatSingleHandler> getFilledData(String jsonResStr) {
        ArrayList<SelectMainCatSingleHandler> model = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonResStr);
            JSONArray jsonres = jsonObject.getJSONArray("categories");
            for (int i = 0; i < jsonres.length(); i++) {
                JSONObject jsonOBJ = jsonres.getJSONObject(i);
                ContentValues contentValues = new ContentValues();
                SelectMainCatSingleHandler singlemodel = new SelectMainCatSingleHandler();
                SelectMainCatSingleHandler singlemodelTemp = new SelectMainCatSingleHandler();
                if (jsonOBJ.has("id")) {
                    contentValues.put("cat_id", jsonOBJ.getString("id"));
                    singlemodel.setId(jsonOBJ.getString("id"));
                    singlemodelTemp.setId(jsonOBJ.getString("id"));
                }

                if (jsonOBJ.has("name")) {
                    contentValues.put("cat_name", jsonOBJ.getString("name"));
                    singlemodel.setCat_name(jsonOBJ.getString("name"));
                    singlemodelTemp.setCat_name(jsonOBJ.getString("name"));
                }

                singlemodel.setStatus("N");
                singlemodelTemp.setStatus("N");
                model.add(singlemodel);
                dbHelper.insertContentVals("All_Cat_table", contentValues);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        CommonUtilities.hideKeyboard(TestHistoryFilter.this);
    }

    /**
     * Maps Calendar day-of-week constants to English names; any other value returns an empty
     * string.
     */
    private String getDay(int day) {
        String day_name = "";
        switch (day) {
            case Calendar.SUNDAY:
                day_name = "Sunday";
                break;
            case Calendar.MONDAY:
                day_name = "Monday";
                break;
            case Calendar.TUESDAY:
                day_name = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                day_name = "Wednesday";
                break;
            case Calendar.THURSDAY:
                day_name = "Thursday";
                break;
            case Calendar.FRIDAY:
                day_name = "Friday";
                break;
            case Calendar.SATURDAY:
                day_name = "Saturday";
                break;
        }
        return day_name;
    }
}
