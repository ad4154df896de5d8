/*
 * Feedback screen shown after a test. The user rates the test and writes a comment, or skips.
 * Submitting first writes the rating into the local test_info row and then posts it to the
 * "test_rating" service. getWebResponse handles the reply and, on success, opens ScoreCard.
 * Skipping stores "NA" and opens GeneralAnalysis instead. The content scroll view is hidden while
 * a request is in flight and shown again on any failure. A broadcast receiver, registered only
 * between onResume and onPause, reacts to a no-network broadcast.
 */
package com.TalviMex.android.TCY_K12.testplatform;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.analytics.GeneralAnalysis;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RateTest extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, OnWebServiceResult {
    RatingBar qualRel;
    /**
     * Holds the last rating read from the bar on submit; it may be fractional, such as 3.5.
     */
    float QaR = 0;
    Button submit;
    TextView skip, test_name, text_char_count;
    EditText test_comment;
    RelativeLayout rate_test;
    String comment;
    ScrollView scrollView;
    Toolbar toolbar;
    String testId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_test);
        scrollView = findViewById(R.id.scrollView1);
        submit = findViewById(R.id.save_rating);
        CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        qualRel = findViewById(R.id.qual_rel);
        skip = findViewById(R.id.skip_rating);
        rate_test = findViewById(R.id.rate_test);
        test_comment = findViewById(R.id.comment_test);
        text_char_count = findViewById(R.id.comment_char_count);
        CommonUtilities.setTypeface(this, skip, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, text_char_count, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, test_comment, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle("Feedback");

        test_name = findViewById(R.id.test_name);

        test_name.setText(getIntent().getExtras().getString("test_name"));

        submit.setOnClickListener(this);
        skip.setOnClickListener(this);
        test_comment.addTextChangedListener(mTextEditorWatcher);

        // Kept as the key for the local test_info update in both the submit and skip paths, and
        // passed on to the next screen.
        testId = getIntent().getStringExtra("test_id");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CommonUtilities.showToast(RateTest.this, "Please share your views about this test to continue");
        return false;
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // The counter is only updated while the text is at most 250 characters. If a paste takes
        // the length from 100 to 300, the label keeps showing "100/250".
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() <= 250) {
                text_char_count.setText(String.valueOf(s.length()) + "/250");
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is the same text as the filter registered in onResume; the
            // receiver only reacts to that action.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                rate_test.setVisibility(View.VISIBLE);
                CommonUtilities.noNetwork(rate_test);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Maps the touch x position to a whole-star rating out of five. Example: width 500 gives a
        // step of 100, and x = 230 gives 230 / 100 = 2, plus 1, so 3 stars.
        float x = event.getX();
        int qualCount = 5;
        switch (v.getId()) {
            case R.id.qual_rel:
                float stepSize = qualRel.getWidth() / (float) qualCount;
                int qualval = (int) (x / stepSize) + 1;
                qualRel.setRating(qualval);
                break;
        }
        // Returning false leaves the event unconsumed, so the RatingBar still processes the touch
        // itself.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.save_rating:
                QaR = qualRel.getRating();
                comment = test_comment.getText().toString().trim();
                // Rounding drives the first two checks. A rating of 0.4 rounds to 0 and is
                // rejected as unrated, whatever the comment.
                int result = Math.round(QaR);
                if ((result <= 0 && comment.length() <= 0) || (result <= 0 && comment.length() > 0)) {
                    CommonUtilities.showDialog(RateTest.this, "", "Please rate this test to continue");
                } else if (result > 0 && result <= 3 && comment.length() < 10) {
                    CommonUtilities.showDialog(RateTest.this, "", "Please add your review about test in few words.");
                } else if ((QaR > 0 && comment.length() >= 9) || (QaR > 3)) {
                    // Float-to-string concatenation gives values such as "4.0", which are stored
                    // locally and sent as-is.
                    String strQaR = QaR + "";

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("rating", strQaR);
                    contentValues.put("comment", comment);
                    // The local row is updated before the connectivity check, so the rating is
                    // kept on the device even when the post cannot be sent.
                    CommonUtilities.getDBObject(RateTest.this).updateRecords("test_info",contentValues,"test_id like ?",new String[]{testId});

                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("test_id", getIntent().getExtras().getString("test_id"));
                    builder.add("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
                    builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                    builder.add("ttakenid", getIntent().getExtras().getString("ttakenId"));
                    builder.add("rating", strQaR);
                    builder.add("comment", comment);

                    if (NetworkStatus.getInstance(RateTest.this).isConnectedToInternet()) {
                        // This activity is passed as the OnWebServiceResult listener, so the
                        // server reply arrives in getWebResponse.
                        CallAddr callAddr = new CallAddr(RateTest.this, CommonUtilities.getExamPrepBaseUrl(this) + "test_rating", builder,
                                CommonUtilities.SERVICE_TYPE.TEST_TYPE, RateTest.this);
                        // The form is hidden while the request runs; getWebResponse shows it again
                        // on any failure, so the user can retry.
                        scrollView.setVisibility(View.GONE);
                        callAddr.execute();
                    } else {
                        // When offline, the form stays visible and only the no-network message is
                        // shown.
                        CommonUtilities.noNetwork(rate_test);
                    }
                }
                break;

            case R.id.skip_rating:

                ContentValues contentValues = new ContentValues();
                // "NA" marks the local row as skipped, as opposed to a numeric rating saved by
                // submit.
                contentValues.put("rating", "NA");
                contentValues.put("comment", "NA");
                CommonUtilities.getDBObject(RateTest.this).updateRecords("test_info",contentValues,"test_id like ?",new String[]{testId});

                Intent intent = new Intent(RateTest.this, GeneralAnalysis.class);
                intent.putExtra("test_id", testId);
                intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                // Today's date in the default locale, formatted as a short month name, two-digit
                // day and four-digit year.
                intent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                intent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("boolFlag", false);
                intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
                intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
                intent.putExtra("main_cat_name", SharedPrefManager.getPrefVal(this, "main_cat_name"));
                // CLEAR_TOP plus finish() removes this screen, so the user cannot return to it
                // from the analysis screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
               break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The catch covers unregistering a receiver that is not currently registered, which
            // throws.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE responseCode) {

        // Only an exact success value of 1 moves on to ScoreCard. Any other status, an unparsable
        // body or an empty body restores the form and shows a message.
        if (!data.toString().isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int status = jsonObject.getInt("success");
                if (status == 1) {
                    // Html.fromHtml strips markup from the server message before it is shown as
                    // plain toast text.
                    CommonUtilities.showToast(this, "" + Html.fromHtml(jsonObject.getString("message")));

                    // The extras match those sent to GeneralAnalysis on skip; only the target
                    // screen differs.
                    Intent intent = new Intent(RateTest.this, ScoreCard.class);
                    intent.putExtra("test_id", testId);
                    intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                    intent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                    intent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
                    intent.putExtra("no_entry_in_database", false);
                    intent.putExtra("boolFlag", false);
                    intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
                    intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
                    intent.putExtra("main_cat_name", SharedPrefManager.getPrefVal(this, "main_cat_name"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    finish();
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    CommonUtilities.showToast(this, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                scrollView.setVisibility(View.VISIBLE);
                CommonUtilities.showSnack(rate_test, "Something went wrong, please try again later.");
            }
        } else {
            scrollView.setVisibility(View.VISIBLE);
            CommonUtilities.showSnack(rate_test, "Something went wrong, please try again later.");
        }
    }
}
