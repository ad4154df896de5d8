/*
 * Shows what a scanned barcode unlocks: it sends the barcode id to a remote service each time the
 * screen resumes and turns the JSON reply into a grid of tappable tiles. getWebResponse dispatches
 * on the reply's top-level success value: 1 goes to setResult, which fills the first tile set from
 * array entries 0 to 4 and may skip the grid and go straight into the test flow; 2 goes to
 * setResult2, which fills the second tile set from entries 0 to 3; any other value shows a message
 * and closes the screen. Each parsed entry is kept in a type_* field, and onClick reads that same
 * field later to either launch the matching screen or show the entry's disabled_message, so every
 * tap depends on an earlier parse. Missing network or a parse failure switches to retry views that
 * call executeQuery again. A reply tagged REMEDIAL_GENERATE either opens a web test or starts or
 * resumes a native test, depending on whether a local resume_test row exists.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.analytics.GeneralAnalysis;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.WritingTestBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.testplatform_new.TestInfo;
import com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.DownloadFileService;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
Type = 0 : Book Solution
Type = 1 : Take test
Type = 2 : Audio
Type = 3 : Writing Sheets
Type = 4 : PPT
Type = 5 : Writing Sheets
Type = 6 : Marking
Type = 7 : Report
Type = 8 : Remedial
 */
public class BarcodeDetails extends AppCompatActivity implements View.OnClickListener,
        OnWebServiceResult {

    /**
     * Root layout, used as the anchor for every snackbar this screen shows.
     */
    RelativeLayout parent;
    /**
     * Tile cards, one per content type; each card gets its click listener only in the parse pass
     * that fills its entry, so a card can only be tapped once its type_* field is set.
     */
    CardView book_sol_layer, audio_layer, ppt_layer,
            writing_sheets_layer, take_test_layer,
            writing_sheets_layer2, marking_layer, report_layer,
            take_test_layer2;
    /**
     * content_layer holds the tiles for a success 1 reply and content_layer2 those for a success 2
     * reply; each setResult method makes its own layer visible and hides the other one.
     */
    LinearLayout content_layer, content_layer2;
    /**
     * Database helper, read only in the REMEDIAL_GENERATE branch to look up resume_test and
     * ttaken_table rows.
     */
    DBHelper dbhelper;
    /**
     * Tile labels plus two message views: err_msg shows a tappable retry error, no_item_txt shows
     * the server's message when the type array is empty or the reply is rejected.
     */
    private TextView book_solution_text, audio_text, ppt_text,
            writing_sheets_text, take_test_text,
            writing_sheets_text2, marking_text, report_text,
            take_test_text2, err_msg, no_item_txt;
    /**
     * Tile icons swap between a normal drawable and its _dull variant depending on the entry's
     * success flag; no_network is the offline icon that retries when tapped.
     */
    private ImageView book_solution, audio, ppt,
            writing_sheets, take_test,
            writing_sheets2, marking, report,
            take_test2, no_network;
    /**
     * Barcode id read from the launching intent's "barcodeId" extra; it is passed on to the book
     * solution screen as its test_id.
     */
    private String barcodeId;
    /**
     * Title text taken from the reply's top-level test_name, or "" when absent; it is also passed
     * to the audio, marking, report and native test screens.
     */
    String test_name="";
    /**
     * Set by generateRemedial just before its request and read when the REMEDIAL_GENERATE reply
     * arrives, so they carry state across the asynchronous call.
     */
    private String category_id = "",rem_test_name="";
    /**
     * Parsed reply entries: type_zero to type_four are filled by setResult and type_five to
     * type_eight by setResult2; each stays null until its reply has been parsed.
     */
    private JSONObject type_zero, type_one, type_two,
            type_three, type_four, type_five,
            type_six, type_seven, type_eight;
    /**
     * Holds exactly one bean after a writing-sheet entry with success 1 is parsed;
     * uploadWritingSheets reads only index 0.
     */
    List<WritingTestBean> writingTestList;

    /**
     * Only sets up state and views here; the request is sent from onResume, so it also runs on
     * first display.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_details);
        dbhelper = CommonUtilities.getDBObject(this);
        // getStringExtra returns null when the extra is absent.
        barcodeId = getIntent().getStringExtra("barcodeId");
        init();
    }

    /**
     * Configures the toolbar with a white back arrow and an empty title, then looks up every view;
     * only the two retry views get listeners here, and tile listeners are added after their data
     * is parsed.
     */
    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints only the arrow's opaque pixels, so the icon keeps its shape and turns
        // white.
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Left empty until the reply supplies test_name.
        setTitle("");

        parent = findViewById(R.id.parent);
        content_layer = findViewById(R.id.content_layer);
        content_layer2 = findViewById(R.id.content_layer2);
        book_sol_layer = findViewById(R.id.book_sol_layer);
        audio_layer = findViewById(R.id.audio_layer);
        ppt_layer = findViewById(R.id.ppt_layer);
        writing_sheets_layer = findViewById(R.id.writing_sheets_layer);
        take_test_layer = findViewById(R.id.take_test_layer);
        writing_sheets_layer2 = findViewById(R.id.writing_sheets_layer2);
        marking_layer = findViewById(R.id.marking_layer);
        report_layer = findViewById(R.id.report_layer);
        take_test_layer2 = findViewById(R.id.take_test_layer2);
        book_solution = findViewById(R.id.book_solution);
        audio = findViewById(R.id.audio);
        ppt = findViewById(R.id.ppt);
        writing_sheets = findViewById(R.id.writing_sheets);
        take_test = findViewById(R.id.take_test);
        writing_sheets2 = findViewById(R.id.writing_sheets2);
        marking = findViewById(R.id.marking);
        report = findViewById(R.id.report);
        take_test2 = findViewById(R.id.take_test2);
        book_solution_text = findViewById(R.id.book_solution_text);
        audio_text = findViewById(R.id.audio_text);
        ppt_text = findViewById(R.id.ppt_text);
        writing_sheets_text = findViewById(R.id.writing_sheets_text);
        take_test_text = findViewById(R.id.take_test_text);
        writing_sheets_text2 = findViewById(R.id.writing_sheets_text2);
        marking_text = findViewById(R.id.marking_text);
        report_text = findViewById(R.id.report_text);
        take_test_text2 = findViewById(R.id.take_test_text2);
        no_network = findViewById(R.id.no_network);
        err_msg = findViewById(R.id.error_message);
        no_item_txt = findViewById(R.id.no_item_txt);

        // Both retry views route to onClick, which re-checks connectivity before calling
        // executeQuery.
        no_network.setOnClickListener(this);
        err_msg.setOnClickListener(this);
    }


    /**
     * Re-queries on every resume, so coming back from a launched screen refreshes which tiles are
     * active.
     */
    @Override
    protected void onResume() {
        super.onResume();
        executeQuery();
    }
    /**
     * When online, posts the barcode id and the stored beta_id, shows a blocking loader tied to
     * the request and hides all content until the reply arrives in getWebResponse tagged
     * BARCODE_BOOK; when offline, shows the no_network retry icon and a snackbar instead.
     */
    private void executeQuery()
    {
        err_msg.setVisibility(View.GONE);
        if (NetworkStatus.getInstance(BarcodeDetails.this).isConnectedToInternet())
        {
            FormBody.Builder builder = new FormBody.Builder();
            // Reads the intent extra again rather than the barcodeId field; both hold the same
            // value.
            builder.add("testid",getIntent().getStringExtra("barcodeId"));
            builder.add("beta_id",SharedPrefManager.getPrefVal(this, "beta_id"));
            String url = CommonUtilities.getDomainOneUrl(this) +"/app/common_services/mode_testk12.php/testid_barcode";
            CallAddr ca = new CallAddr(this,url, builder, CommonUtilities.SERVICE_TYPE.BARCODE_BOOK,this);
            // The loader is shown before execute so it is already on screen when the request
            // starts; getWebResponse hides it.
            CommonUtilities.showLoading(this, ca, "Loading...",false, false);
            // Both tile layers are hidden while loading so tiles from an earlier reply cannot be
            // tapped during the refresh.
            content_layer.setVisibility(View.GONE);
            content_layer2.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            no_item_txt.setVisibility(View.GONE);
            // Runs asynchronously; the reply is delivered through this class's getWebResponse
            // because the activity was passed as the listener.
            ca.execute();
        }
        else
        {
            content_layer.setVisibility(View.GONE);
            content_layer2.setVisibility(View.GONE);
            // no_network is clickable, so this icon doubles as the retry button in the offline
            // state.
            no_network.setVisibility(View.VISIBLE);
            no_item_txt.setVisibility(View.GONE);
            CommonUtilities.showSnack(parent, "Please check your internet connection.");
        }
    }

    /**
     * The toolbar home arrow behaves like the back button and also hides the keyboard; any other
     * item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                CommonUtilities.hideKeyboard(this);
                flag = true;
                break;
        }
        if (flag) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles a success 1 reply. The "type" array is required, and its entries are read by
     * position: index 0 is book solution, 1 test, 2 audio, 3 writing sheets, 4 PPT. Each entry's
     * own "type" value must still match before its tile is filled, and entries that do not match
     * leave their tile untouched.
     */
    public void setResult(String result)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            // A missing "type" array throws a JSONException, which lands in the outer catch and
            // shows the retry error view.
            JSONArray jsonArray = jsonObject.getJSONArray("type");
            // The title is read in its own try so a bad test_name cannot stop the tiles from being
            // filled.
            try {
                test_name = jsonObject.has("test_name") ? jsonObject.getString("test_name") : "";
                setTitle(test_name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // All five positions are read, so an array with fewer than five entries throws here
            // and ends in the outer catch with the error view.
            if (jsonArray.length() > 0) {
                type_zero = jsonArray.getJSONObject(0);
                type_one = jsonArray.getJSONObject(1);
                type_two = jsonArray.getJSONObject(2);
                type_three = jsonArray.getJSONObject(3);
                type_four = jsonArray.getJSONObject(4);
                Log.e("ws=", "hit success0=" + type_zero.toString());
                Log.e("ws=", "hit success1=" + type_one.toString());
                Log.e("ws=", "hit success2=" + type_two.toString());
                Log.e("ws=", "hit success3=" + type_three.toString());
                Log.e("ws=", "hit success4=" + type_four.toString());
                // Auto-launch rule: when entry 1 is an active test (success 1, type 1) and c_test
                // equals "1", ignoring case, the grid is never shown. type_one is already assigned
                // above, which takeTestScreen relies on.
                if (type_one.has("success") && type_one.getInt("success") == 1
                        && type_one.has("type") && type_one.getInt("type") == 1
                        && type_one.has("c_test") &&
                        type_one.getString("c_test").equalsIgnoreCase("1"))
                {
                    takeTestScreen();
                    // Finishing after starting the test keeps this screen off the back stack, so
                    // back from the test does not return to an empty grid.
                    finish();
                }
                else
                {
                    content_layer.setVisibility(View.VISIBLE);
                    content_layer2.setVisibility(View.GONE);

                    // Tile pattern used for every type: the label comes from type_name with a
                    // fixed fallback, the icon and colour show active or inactive from success,
                    // and the listener is attached in both cases so tapping a dull tile shows its
                    // disabled_message.
                    if (type_zero.has("type") && type_zero.getInt("type") == 0) {
                        book_solution_text.setText(type_zero.has("type_name") ? type_zero.getString("type_name") : "Book Solution");
                        if (type_zero.has("success") && type_zero.getInt("success") == 1) {
                            book_solution.setImageResource(R.drawable.ic_barcode_bulb);
                            book_solution_text.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        } else {
                            book_solution.setImageResource(R.drawable.ic_barcode_bulb_dull);
                            book_solution_text.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        book_sol_layer.setOnClickListener(this);
                    }

                    // The test tile follows the same pattern; tapping it goes through
                    // takeTestScreen, the same path as the auto-launch above.
                    if (type_one.has("type") && type_one.getInt("type") == 1) {
                        take_test_text.setText(type_one.has("type_name") ? type_one.getString("type_name") : "Test");
                        if (type_one.has("success") && type_one.getInt("success") == 1) {
                            take_test.setImageResource(R.drawable.ic_barcode_take_test);
                            take_test_text.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        } else {
                            take_test.setImageResource(R.drawable.ic_barcode_take_test_dull);
                            take_test_text.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        take_test_layer.setOnClickListener(this);
                    }

                    // The audio tile follows the same pattern using entry 2.
                    if (type_two.has("type") && type_two.getInt("type") == 2) {
                        audio_text.setText(type_two.has("type_name") ? type_two.getString("type_name") : "Audio");
                        if (type_two.has("success") && type_two.getInt("success") == 1) {
                            audio.setImageResource(R.drawable.ic_barcode_audio);
                            audio_text.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        } else {
                            audio.setImageResource(R.drawable.ic_barcode_audio_dull);
                            audio_text.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        audio_layer.setOnClickListener(this);
                    }

                    // Entry 4 drives the PPT tile; it is checked before entry 3 only in source
                    // order, which has no effect on the result.
                    if (type_four.has("type") && type_four.getInt("type") == 4) {
                        ppt_text.setText(type_four.has("type_name") ? type_four.getString("type_name") : "PPT");
                        if (type_four.has("success") && type_four.getInt("success") == 1) {
                            ppt.setImageResource(R.drawable.ic_barcode_ppt);
                            ppt_text.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        } else {
                            ppt.setImageResource(R.drawable.ic_barcode_ppt_dull);
                            ppt_text.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        ppt_layer.setOnClickListener(this);
                    }

                    // Entry 3 is accepted as writing sheets when its type is either 3 or 5.
                    if (type_three.has("type") && (type_three.getInt("type") == 3  || type_three.getInt("type") == 5)) {
                        writing_sheets_text.setText(type_three.has("type_name") ? type_three.getString("type_name") : "Writing Sheets");
                        if (type_three.has("success") && type_three.getInt("success") == 1) {
                            Log.e("ws=", "hit success0=" + type_three);
                            // The list is replaced with one fresh bean; each key is copied only
                            // when present, so absent keys keep the bean's defaults.
                            writingTestList = new ArrayList<>();
                            WritingTestBean writingTestBean = new WritingTestBean();
                            if (type_three.has("test_id"))
                                writingTestBean.setTest_id(type_three.getString("test_id"));
                            if (type_three.has("test_name"))
                                writingTestBean.setTest_name(type_three.getString("test_name"));
                            if (type_three.has("product_id"))
                                writingTestBean.setProduct_id(type_three.getString("product_id"));
                            if (type_three.has("ttaken_id"))
                                writingTestBean.setTest_taken_id(type_three.getString("ttaken_id"));
                            // The value under test_code is stored through the bean's upload status
                            // setter.
                            if (type_three.has("test_code"))
                                writingTestBean.setUpload_status(type_three.getString("test_code"));
                            if (type_three.has("test_status"))
                                writingTestBean.setTest_status(type_three.getString("test_status"));
                            if (type_three.has("Schedule_day"))
                                writingTestBean.setSchedule_day(type_three.getString("Schedule_day"));
                            if (type_three.has("Schedule_month"))
                                writingTestBean.setSchedule_month(type_three.getString("Schedule_month"));
                            writingTestList.add(writingTestBean);
                            Log.e("ws=", "hit success=" + type_three);
                            writing_sheets.setImageResource(R.drawable.ic_barcode_writing);
                            writing_sheets_text.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        } else {
                            Log.e("ws=", "hit success else=" + type_three);
                            writing_sheets.setImageResource(R.drawable.ic_barcode_writing_dull);
                            writing_sheets_text.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        writing_sheets_layer.setOnClickListener(this);
                    }
                }
            }
            else
            {
                // An empty type array means nothing is available; the server's message, extracted
                // by checkErrorMessage and rendered as HTML, replaces the grid.
                no_item_txt.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                no_item_txt.setVisibility(View.VISIBLE);
                content_layer.setVisibility(View.GONE);
                content_layer2.setVisibility(View.GONE);
                err_msg.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            // Any parse failure, including a short array or a value that cannot be read as an int,
            // hides both layers and shows the tappable retry error together with a snackbar.
            no_item_txt.setVisibility(View.GONE);
            content_layer.setVisibility(View.GONE);
            content_layer2.setVisibility(View.GONE);
            err_msg.setVisibility(View.VISIBLE);
            err_msg.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
            e.printStackTrace();
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        }
    }

    /**
     * Handles a success 2 reply in the same way as setResult but with four positional entries: 0
     * writing sheets (type 5), 1 marking (6), 2 report (7), 3 remedial (8). This path has no
     * auto-launch shortcut and always shows the second tile layer.
     */
    public void setResult2(String result)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("type");
            try
            {
                test_name = jsonObject.has("test_name") ? jsonObject.getString("test_name") : "";
                setTitle(test_name);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (jsonArray.length() > 0) {
                // All four positions are read, so fewer than four entries throw into the outer
                // catch.
                type_five = jsonArray.getJSONObject(0);
                type_six = jsonArray.getJSONObject(1);
                type_seven = jsonArray.getJSONObject(2);
                type_eight = jsonArray.getJSONObject(3);
                Log.e("ws=", "hit success5=" + type_five.toString());
                Log.e("ws=", "hit success6=" + type_six.toString());
                Log.e("ws=", "hit success7=" + type_seven.toString());
                Log.e("ws=", "hit success8=" + type_eight.toString());
                // The layers are swapped before the tiles are filled, so a later per-tile failure
                // leaves the second layer visible with partly filled tiles.
                content_layer.setVisibility(View.GONE);
                content_layer2.setVisibility(View.VISIBLE);
                // Unlike setResult, only type 5 is accepted in this slot.
                if (type_five.has("type") && type_five.getInt("type") == 5) {
                    writing_sheets_text2.setText(type_five.has("type_name") ? type_five.getString("type_name") : "Writing Sheets");
                    if (type_five.has("success") && type_five.getInt("success") == 1) {

                        Log.e("ws=", "hit success5=" + type_five);
                        // Builds the same single-bean list as setResult, replacing any list left
                        // from an earlier reply.
                        writingTestList = new ArrayList<>();
                        WritingTestBean writingTestBean = new WritingTestBean();
                        if (type_five.has("test_id"))
                            writingTestBean.setTest_id(type_five.getString("test_id"));
                        if (type_five.has("test_name"))
                            writingTestBean.setTest_name(type_five.getString("test_name"));
                        if (type_five.has("product_id"))
                            writingTestBean.setProduct_id(type_five.getString("product_id"));
                        if (type_five.has("ttaken_id"))
                            writingTestBean.setTest_taken_id(type_five.getString("ttaken_id"));
                        if (type_five.has("test_code"))
                            writingTestBean.setUpload_status(type_five.getString("test_code"));
                        if (type_five.has("test_status"))
                            writingTestBean.setTest_status(type_five.getString("test_status"));
                        if (type_five.has("Schedule_day"))
                            writingTestBean.setSchedule_day(type_five.getString("Schedule_day"));
                        if (type_five.has("Schedule_month"))
                            writingTestBean.setSchedule_month(type_five.getString("Schedule_month"));
                        writingTestList.add(writingTestBean);
                        Log.e("ws=", "hit success=" + type_five);
                        writing_sheets2.setImageResource(R.drawable.ic_barcode_writing);
                        writing_sheets_text2.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                    }
                    else
                    {
                        Log.e("ws=", "hit success else=" + type_five);
                        writing_sheets2.setImageResource(R.drawable.ic_barcode_writing_dull);
                        writing_sheets_text2.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                    }
                    writing_sheets_layer2.setOnClickListener(this);
                }

                // The marking tile reuses the bulb icons of the book solution tile.
                if (type_six.has("type") && type_six.getInt("type") == 6) {
                    marking_text.setText(type_six.has("type_name") ? type_six.getString("type_name") : "Marking");
                    if (type_six.has("success") && type_six.getInt("success") == 1) {
                        marking.setImageResource(R.drawable.ic_barcode_bulb);
                        marking_text.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                    }
                    else
                    {
                        marking.setImageResource(R.drawable.ic_barcode_bulb_dull);
                        marking_text.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                    }
                    marking_layer.setOnClickListener(this);
                }

                // The report tile reuses the PPT icons.
                if (type_seven.has("type") && type_seven.getInt("type") == 7) {
                    report_text.setText(type_seven.has("type_name") ? type_seven.getString("type_name") : "Report");
                    if (type_seven.has("success") && type_seven.getInt("success") == 1) {
                        report.setImageResource(R.drawable.ic_barcode_ppt);
                        report_text.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                    }
                    else
                    {
                        report.setImageResource(R.drawable.ic_barcode_ppt_dull);
                        report_text.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                    }
                    report_layer.setOnClickListener(this);
                }

                // The remedial tile reuses the take-test icons and defaults its label to
                // "Remedial".
                if (type_eight.has("type") && type_eight.getInt("type") == 8) {
                    take_test_text2.setText(type_eight.has("type_name") ? type_eight.getString("type_name") : "Remedial");

                    if (type_eight.has("success") && type_eight.getInt("success") == 1) {
                        take_test2.setImageResource(R.drawable.ic_barcode_take_test);
                        take_test_text2.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                    }
                    else
                    {
                        take_test2.setImageResource(R.drawable.ic_barcode_take_test_dull);
                        take_test_text2.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                    }
                    take_test_layer2.setOnClickListener(this);
                }
            }
            else
            {
                // Same empty-array handling as setResult.
                no_item_txt.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                no_item_txt.setVisibility(View.VISIBLE);
                content_layer.setVisibility(View.GONE);
                content_layer2.setVisibility(View.GONE);
                err_msg.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            // Same failure handling as setResult.
            no_item_txt.setVisibility(View.GONE);
            content_layer.setVisibility(View.GONE);
            content_layer2.setVisibility(View.GONE);
            err_msg.setVisibility(View.VISIBLE);
            err_msg.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
            e.printStackTrace();
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        }
    }

    /**
     * Dispatches on the tapped view's id. Most tile branches re-check the stored entry's success:
     * 1 launches the target screen with fields from that entry, and any other value shows the
     * entry's disabled_message. A missing key throws, the exception is printed, and the tap then
     * does nothing visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.book_sol_layer:
                try {
                    if(type_zero.getInt("success") == 1) {
                        // The whole entry is passed as its JSON text through string concatenation,
                        // so the receiving screen must parse it again.
                        startActivity(new Intent(BarcodeDetails.this, BookSolution.class)
                                .putExtra("data", "" + type_zero).putExtra("test_id", barcodeId));
                    }else{
                        CommonUtilities.showSnack(parent, type_zero.getString("disabled_message"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.audio_layer:
                try {
                    if(type_two.getInt("success") == 1) {
                        // Passes the audio entry as JSON text together with the reply's top-level
                        // test_name.
                        startActivity(new Intent(BarcodeDetails.this, BarcodeAudio.class)
                                .putExtra("audio_data", "" + type_two).putExtra("test_name",test_name));

                    }else{
                        CommonUtilities.showSnack(parent, type_two.getString("disabled_message"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.ppt_layer:
                try {
                    // With more than one schedule entry the list screen gets the whole entry;
                    // otherwise the first schedule entry is opened directly, where ppt_name and
                    // embedid are required and an empty schedule throws into the catch.
                    if(type_four.getInt("success") == 1) {

                        JSONArray jsonArray = type_four.getJSONArray("schedule");
                        CommonUtilities._Log(CommonUtilities.logs.e,"ppt ","size "+jsonArray.length());
                        if (jsonArray.length()>1){
                            startActivity(new Intent(BarcodeDetails.this, TutorAssignedPPTs.class)
                                    .putExtra("ppt_data", "" + type_four).putExtra("barcode","1"));
                        }else {
                            // pptlink is optional and is sent as "" when the first schedule entry
                            // lacks it.
                            String pptlink = "";
                            if (type_four.getJSONArray("schedule")
                                    .getJSONObject(0).has("pptlink"))
                                pptlink = type_four.getJSONArray("schedule")
                                        .getJSONObject(0).getString("pptlink");
                            CommonUtilities._Log(CommonUtilities.logs.e,"here ppt","ppt name="+type_four.getJSONArray("schedule")
                                    .getJSONObject(0).getString("ppt_name")
                                    +" ppt embedded id ="+type_four.getJSONArray("schedule")
                                    .getJSONObject(0).getString("embedid") +" ppt link ="+pptlink);

                            // The PPT viewer receives ppt_name as its header, embedid as "link"
                            // and the optional pptlink separately.
                            startActivity(new Intent(this, PPTWebView.class)
                                    .putExtra("header_txt", type_four.getJSONArray("schedule")
                                            .getJSONObject(0).getString("ppt_name"))
                                    .putExtra("link", type_four.getJSONArray("schedule")
                                            .getJSONObject(0).getString("embedid"))
                                    .putExtra("pptlink",pptlink));
                        }



                    }else{
                        CommonUtilities.showSnack(parent, type_four.getString("disabled_message"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.writing_sheets_layer:
                CommonUtilities._Log(CommonUtilities.logs.e,"ws=","hit");
                // Writing-sheet taps hand the whole entry to uploadWritingSheets, which applies
                // the success and chk_status rules.
                uploadWritingSheets(type_three);
                break;
            case R.id.take_test_layer:
                // Goes through the same checks as the auto-launch in setResult, so a tap on an
                // inactive test tile shows its disabled_message.
                takeTestScreen();
                break;
            case R.id.writing_sheets_layer2:
                CommonUtilities._Log(CommonUtilities.logs.e,"ws2=","hit");
                // The second layer's writing-sheet tile uses the type 5 entry but shares
                // writingTestList with the first layer.
                uploadWritingSheets(type_five);
                break;
            case R.id.marking_layer:
                CommonUtilities._Log(CommonUtilities.logs.e,"marking=","hit");
                try{
                    // An active marking entry opens its solution_pdf in the web view, titled with
                    // the reply's test_name.
                    if (type_six.getInt("success") == 1) {
                        startActivity(new Intent(this, WebLink.class)
                                .putExtra("header_txt", test_name)
                                .putExtra("link", type_six.getString("solution_pdf"))
                                .putExtra("is_header",1));
                    }else
                        CommonUtilities.showSnack(parent,type_six.getString("disabled_message"));
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtilities._Log(CommonUtilities.logs.e,"remedial=","e="+e.toString());
                }

                break;
            case R.id.report_layer:
                CommonUtilities._Log(CommonUtilities.logs.e,"report=","hit");
                try {
                    // score, check_sheet, report_pdf and ttakenId must all be present; any missing
                    // key throws before startActivity, so nothing opens.
                    if (type_seven.getInt("success") == 1) {
                        startActivity(new Intent(this, SubjectiveReport.class)
                                .putExtra("test_name", test_name)
                                .putExtra("score", type_seven.getString("score"))
                                .putExtra("check_sheet", type_seven.getString("check_sheet"))
                                .putExtra("report_pdf", type_seven.getString("report_pdf")).
                                putExtra("ttakenId", type_seven.getString("ttakenId")));
                    } else
                        CommonUtilities.showSnack(parent, type_seven.getString("disabled_message"));
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtilities._Log(CommonUtilities.logs.e,"remedial=","e="+e.toString());
                }

                break;
            case R.id.take_test_layer2:
                CommonUtilities._Log(CommonUtilities.logs.e,"remedial=","hit");
                try {
                    // The remedial entry's key is the lowercase "ttakenid", while the extra is
                    // named "ttakenId".
                    if (type_eight.getInt("success") == 1) {
                        startActivity(new Intent(this, TutorSubjectiveRemedialScreen.class)
                                .putExtra("ttakenId"
                                        , type_eight.getString("ttakenid"))
                                .putExtra("main_cat_id", type_eight.getString("category_id"))
                                .putExtra("test_id", type_eight.getString("test_id")));
                    } else {
                        CommonUtilities.showSnack(parent, type_eight.getString("disabled_message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtilities._Log(CommonUtilities.logs.e,"remedial=","e="+e.toString());
                }
                break;
            case R.id.error_message:
                // Both retry views re-check connectivity first, so tapping while still offline
                // only shows the snackbar and leaves the current views as they are.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    executeQuery();
                } else {
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
                break;
            case R.id.no_network:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    executeQuery();
                } else {
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
                break;

        }
    }

    /**
     * Posts a remedial_generate request for the given entry. category_id and rem_test_name are
     * stored before sending because the reply, handled in the REMEDIAL_GENERATE branch of
     * getWebResponse, does not rely on them being echoed back. Any missing key throws, and the
     * catch shows a generic toast with no request sent.
     */
    private void generateRemedial(JSONObject jsonObject) {
        try {
            if (NetworkStatus.getInstance(BarcodeDetails.this).isConnectedToInternet()) {
                category_id = jsonObject.getString("category_id");
                rem_test_name = jsonObject.getString("test_name");
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("action", "remedial_generate");
                // The user_id parameter is filled from the stored beta_id preference.
                builder.add("user_id",SharedPrefManager.getPrefVal(this,"beta_id"));
                builder.add("category_id", jsonObject.getString("category_id"));
                builder.add("subject_id", jsonObject.getString("subject_id"));
                builder.add("type", "1");
                builder.add("ttakenid", jsonObject.getString("ttakenid"));
                builder.add("test_id", jsonObject.getString("test_id"));
                // This service uses the second domain, unlike the barcode lookup.
                String url = CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/remedial_test_services.php";
                CallAddr callAddr = new CallAddr(this, url, builder, CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE, this);
                // Shows a blocking loader that getWebResponse hides when the reply arrives.
                CommonUtilities.showLoading(this, callAddr, "Please wait...", false,false);
                callAddr.execute();
            } else {
                CommonUtilities.showToast(BarcodeDetails.this, "Please check your internet connection.");
            }
        } catch (Exception e) {
            CommonUtilities.showToast(this, "Something went wrong.");
        }
    }

    /**
     * Routes a writing-sheet tap: success must be 1, then chk_status decides the action: "0" opens
     * the upload screen for the first bean, "1" shows sheet_message, "2" opens or downloads
     * pdf_link, and any other value shows disabled_message. The string comparisons ignore case.
     */
    private void uploadWritingSheets(JSONObject jsonObject) {
        try {
            if(jsonObject.getInt("success") == 1) {
                if (jsonObject.getString("chk_status").equalsIgnoreCase("0")) {
                    // The upload screen needs a bean built by an earlier parse; an empty or null
                    // list shows "No data found." instead.
                    if(writingTestList != null && writingTestList.size()>0) {
                        // The "tab_phase" preference is set to "downloaded" before the upload
                        // screen starts.
                        SharedPrefManager.setPrefVal(this,"tab_phase","downloaded");
                        Intent intent = new Intent(this, DirectUploadSheetActivity.class);
                        intent.putExtra("test_id", writingTestList.get(0).getTest_id());
                        // product_id and order_id are sent as the fixed value "1", not taken from
                        // the bean.
                        intent.putExtra("product_id", "1");
                        intent.putExtra("order_id", "1");
                        intent.putExtra("test_name", writingTestList.get(0).getTest_name());
                        intent.putExtra("barcode", "1");

                        startActivity(intent);

                    }
                    else
                    {
                        CommonUtilities.showSnack(parent,"No data found.");
                    }

                } else if (jsonObject.getString("chk_status").equalsIgnoreCase("1")) {
                    CommonUtilities.showSnack(parent, jsonObject.getString("sheet_message"));
                } else if (jsonObject.getString("chk_status").equalsIgnoreCase("2")) {
                    downloadPdf(jsonObject.getString("pdf_link"));
                }else
                    CommonUtilities.showSnack(parent, jsonObject.getString("disabled_message"));
            }else
                CommonUtilities.showSnack(parent, jsonObject.getString("disabled_message"));
        }catch (JSONException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Opens a sheet PDF, downloading it first if needed. The file name is the text after the last
     * '/', so a link ending in "/sheets/ws_12.pdf" gives "ws_12.pdf"; a link with no '/' gives
     * lastIndexOf -1 and the whole link becomes the name. The local path is the external path with
     * the name appended and no separator added.
     */
    private void downloadPdf(String link){
        if (NetworkStatus.getInstance(BarcodeDetails.this).isConnectedToInternet()) {
            String path = CommonUtilities.externalPath(BarcodeDetails.this);
            CommonUtilities._Log(CommonUtilities.logs.e,"link","link = "+link+ " filename= "+link.substring(link.lastIndexOf("/")+1));
            String file_name = link.substring(link.lastIndexOf("/")+1);
            CommonUtilities._Log(CommonUtilities.logs.e,"filename "," "+file_name);
            File f = new File(path + file_name);
            CommonUtilities._Log(CommonUtilities.logs.e,"file= ","exists= "+f.exists()+" path= "+path+SharedPrefManager.getPrefVal
                    (BarcodeDetails.this,"user_id")+"/"+file_name);

            // An existing file is opened directly without any network use; otherwise
            // DownloadFileService receives the link and file name.
            if (f.exists()) {

                CommonUtilities._Log(CommonUtilities.logs.e,"f.exists"," if "+ path+file_name);
                CommonUtilities.openFile(BarcodeDetails.this, path + file_name);
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e,"else "," else");
                if (NetworkStatus.getInstance(BarcodeDetails.this).isConnectedToInternet()) {
                    new DownloadFileService(BarcodeDetails.this).execute(link, file_name);
                } else {
                    CommonUtilities.showSnack(parent,"Please check your internet connection.");
                }
            }
        } else {
            CommonUtilities.showSnack(parent,"Please check your internet connection.");
        }
    }

    /**
     * Decides where the test entry leads. success must be 1, otherwise disabled_message is shown.
     * With handle 1 the native flow is used: a ttakenid above 0 means an attempt exists, so
     * results open in GeneralAnalysis; for example ttakenid 0 leads to TestInfo to start the test.
     * Any other handle opens the entry's link in a web view.
     */
    private void takeTestScreen() {
        try {
            if (type_one.getInt("success") == 1) {
                if(type_one.getInt("handle")==1) {
                    // getInt also accepts a numeric string, so a value such as "5421" counts as an
                    // existing attempt.
                    if (type_one.getInt("ttakenid") > 0) {

                        Intent intent = new Intent(BarcodeDetails.this, GeneralAnalysis.class);
                        // The entry's lowercase "ttakenid" is sent as "ttakenId", and "testid" as
                        // "test_id".
                        intent.putExtra("ttakenId",type_one.getString("ttakenid"));
                        intent.putExtra("test_id", type_one.getString("testid"));
                        // The native paths use the reply's top-level test_name, while the web path
                        // below uses the entry's own test_name.
                        intent.putExtra("test_name", test_name);
                        intent.putExtra("handle", type_one.getInt("handle"));
                        intent.putExtra("lang",1);
                        intent.putExtra("isMock", type_one.getString("isMock"));
                        intent.putExtra("main_cat_id", type_one.getString("category_id"));
                        // Both native launches set no_entry_in_database to true and lang to 1.
                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("main_cat_name", type_one.getString("cat_name"));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(BarcodeDetails.this, TestInfo.class);
                        intent.putExtra("test_id", type_one.getString("testid"));
                        intent.putExtra("lang", 1);
                        intent.putExtra("isMock", type_one.getString("isMock"));
                        intent.putExtra("main_cat_id", type_one.getString("category_id"));
                        intent.putExtra("came_from_sas", 1);
                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("main_cat_name", type_one.getString("cat_name"));
                        startActivity(intent);
                    }
                }
                else {
                    CommonUtilities._Log(CommonUtilities.logs.e,"Handle= ","here 0");

                    Intent intent = new Intent(BarcodeDetails.this, WebLink.class);
                    intent.putExtra("link", type_one.getString("link"));
                    intent.putExtra("header_txt", type_one.getString("test_name"));
                    startActivity(intent);
                }

            } else {
                CommonUtilities.showSnack(parent,type_one.getString("disabled_message"));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callback for both requests this screen sends; the loader is hidden first in every case. An
     * empty response shows the retry error for either service type. For BARCODE_BOOK the top-level
     * success value chooses setResult (1), setResult2 (2) or the rejection branch, and setResult
     * parses the same text again.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();
        if (response.isEmpty()) {
            no_item_txt.setVisibility(View.GONE);
            content_layer.setVisibility(View.GONE);
            content_layer2.setVisibility(View.GONE);
            err_msg.setVisibility(View.VISIBLE);
            err_msg.setText(CommonUtilities.checkErrorMessage(response));
        } else {
            switch (service_type) {
                case BARCODE_BOOK:
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without a "success" key throws a JSONException and shows the
                        // retry error view.
                        if (jsonObject.getInt("success") == 1) {
                            setResult(response);
                        }
                        else if(jsonObject.getInt("success") == 2) {
                            setResult2(response);
                        }
                        else {


                            // error 1 fills the retry error view and any other rejection fills the
                            // message view; in both cases the screen is finished right after, so
                            // the toast is what remains visible to the user.
                            if(jsonObject.has("error") && jsonObject.getInt("error") == 1) {
                                no_item_txt.setVisibility(View.GONE);
                                content_layer.setVisibility(View.GONE);
                                content_layer2.setVisibility(View.GONE);
                                err_msg.setVisibility(View.VISIBLE);
                                err_msg.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                            }else {
                                no_item_txt.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                                no_item_txt.setVisibility(View.VISIBLE);
                                content_layer.setVisibility(View.GONE);
                                content_layer2.setVisibility(View.GONE);
                            }
                            CommonUtilities.showToast(this,CommonUtilities.checkErrorMessage(response));
                            finish();
                        }
                    } catch (JSONException e) {
                        no_item_txt.setVisibility(View.GONE);
                        content_layer.setVisibility(View.GONE);
                        content_layer2.setVisibility(View.GONE);
                        err_msg.setVisibility(View.VISIBLE);
                        err_msg.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                        e.printStackTrace();
                        CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                    } catch (Exception e) {
                        no_item_txt.setVisibility(View.GONE);
                        content_layer.setVisibility(View.GONE);
                        content_layer2.setVisibility(View.GONE);
                        err_msg.setVisibility(View.VISIBLE);
                        err_msg.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                        e.printStackTrace();
                        CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                    }
                    break;
                case REMEDIAL_GENERATE:
                    // Hides the loader a second time; it was already hidden at the top of this
                    // method.
                    CommonUtilities.hideLoading();
                    // Connectivity is checked again after the reply arrives; when offline the
                    // reply is ignored and a snackbar is shown.
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            // success 0 shows the server's message; any other value proceeds to
                            // launch a test.
                            if (jsonObject1.getInt("success")== 0) {
                                CommonUtilities.showToast(this, CommonUtilities.checkErrorMessage(response));
                            } else {
                                // handle 0 runs the remedial test in a web view at html_link,
                                // using the category and name stored by generateRemedial;
                                // is_header defaults to 0 when absent.
                                if (jsonObject1.getInt("handle") == 0) {

                                    Intent intent = new Intent(BarcodeDetails.this,
                                            TestPlatformWebView.class);
                                    intent.putExtra("test_id", jsonObject1.getString("test_id"));
                                    intent.putExtra("ttakenId", jsonObject1.getString("ttaken_id"));
                                    intent.putExtra("cat_id",category_id);
                                    intent.putExtra("test_name",rem_test_name);
                                    intent.putExtra("url", jsonObject1.getString("html_link"));
                                    intent.putExtra("is_header",(jsonObject1.has("is_header"))?jsonObject1.getInt("is_header"):0);
                                    startActivity(intent);
                                } else {

                                    // quote-escaped values for the SQL where clauses below
                                    String testIdSql = jsonObject1.getString("test_id").replace("'", "''");
                                    String linkedIdSql = String.valueOf(SharedPrefManager.getPrefVal(this, "sas_linked_id")).replace("'", "''");
                                    // A resume_test row for this test and the stored sas_linked_id
                                    // means an attempt was saved locally, so the test is resumed
                                    // rather than started.
                                    int exists = dbhelper.getFullCount("resume_test", "test_id like '" + testIdSql + "'" + " AND user_id = '" + linkedIdSql + "'");
                                    if (exists > 0) {

                                        String language = dbhelper.getValue("resume_test", "language", "test_id like '" + testIdSql + "'" + " AND user_id = '" + linkedIdSql + "'");
                                        CommonUtilities._Log(CommonUtilities.logs.e, "language_adapter", "language= " + language);

                                        // The attempt id is taken from the local ttaken_table, not
                                        // from the reply's ttaken_id.
                                        String ttakenId = dbhelper.getValue("ttaken_table", "ttakenId", "test_id = '" + testIdSql + "'" + " AND user_id = '" + linkedIdSql + "'");
                                        CommonUtilities._Log(CommonUtilities.logs.e, "resume", "ttakenid= " + ttakenId);

                                        Intent intent = new Intent(this, TestPlatform.class);

                                        intent.putExtra("main_cat_id", category_id);
                                        intent.putExtra("main_cat_name", jsonObject1.has("category_name")? jsonObject1.getString("category_name"):"");
                                        intent.putExtra("ttakenId", ttakenId);
                                        intent.putExtra("btn", "Resume");
                                        intent.putExtra("testattempted", "");

                                        // languageFlag is true only for a stored language of
                                        // "english", ignoring case; any other stored value sends
                                        // false.
                                        if (language.equalsIgnoreCase("english")) {
                                            intent.putExtra("languageFlag", true);
                                        } else {
                                            intent.putExtra("languageFlag", false);
                                        }
                                        intent.putExtra("test_id", jsonObject1.getString("test_id"));
                                        intent.putExtra("boolFlag", true);
                                        intent.putExtra("no_entry_in_database", false);
                                        intent.putExtra("came_from_sas", 1);
                                        intent.putExtra("test_name", rem_test_name);
                                        intent.putExtra("handle", jsonObject1.getInt("handle"));
                                        intent.putExtra("isMock", jsonObject1.getInt("isMock"));
                                        intent.putExtra("lang", jsonObject1.getInt("lang"));
                                        // Today's date is formatted with an English month
                                        // abbreviation, the day, a comma and the year.
                                        String date = new SimpleDateFormat(
                                                "MMM-dd,yyyy",
                                                Locale.ENGLISH).format(new Date());
                                        intent.putExtra("date", date);
                                        startActivity(intent);


                                    } else {
                                        // With no saved attempt, main_cat_id is stored in
                                        // preferences before TestInfo opens with the "Start"
                                        // button label and the reply's ttaken_id.
                                        SharedPrefManager.setPrefVal(this, "main_cat_id", category_id);
                                        Intent intent = new Intent(this, TestInfo.class);
                                        intent.putExtra("btn", "Start");
                                        intent.putExtra("test_id", jsonObject1.getString("test_id"));
                                        intent.putExtra("isMock", jsonObject1.getInt("isMock"));
                                        intent.putExtra("lang", jsonObject1.getInt("lang"));
                                        intent.putExtra("ttakenId", jsonObject1.getString("ttaken_id"));
                                        intent.putExtra("handle", jsonObject1.getInt("handle"));
                                        intent.putExtra("test_name", rem_test_name);
                                        intent.putExtra("came_from_sas", 1);
                                        intent.putExtra("main_cat_id", category_id);
                                        startActivity(intent);

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse or key failures here are only logged; no message is shown to
                            // the user.
                            CommonUtilities._Log(CommonUtilities.logs.e, "JSONException", "ex=" + e.toString());
                            e.printStackTrace();
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "e=" + e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        // Shown when the device went offline between sending the request and
                        // handling its reply.
                        CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                    }
                    break;
            }
        }

    }
}
