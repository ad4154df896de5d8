/*
 * Shows one taken test's marks: onCreate fills the name and date from the intent extras and calls
 * loadScore, which posts the score request through CallAddr under a loading dialog. getWebResponse
 * closes that dialog and, on success, replaces the name and date and fills the counts and score
 * from Score_Card. The analysis button checks the local test_json table for the test and then
 * starts GeneralAnalysis with the same ids, the latest name, the shown date and the caller's
 * extras. testId, ttakenId and testName are the state these steps share.
 */
package com.TalviMex.android.TCY_K12.testplatform;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.analytics.GeneralAnalysis;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * The score card of a test the user has already taken (tutor test lists, reports, RateTest), with
 * the way on to its full analysis.
 * Server: POST examprep base + "score_card" with test_id, test_taken_id, category_id, user_id
 * (BRIEF_ANALYSIS). Reads success, message and Score_Card{test_name, test_add, correct, wrong,
 * total_attempted, total_questions, score, total_marks}, the keys of the scorecard action.
 */
public class ScoreCard extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    TextView txt_testname, txt_date, correct_val, incorrect_val, attempted_val, score_val;
    Button analysis;
    String testId, ttakenId, testName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_card_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Scorecard");

        txt_testname = (TextView) findViewById(R.id.txt_testname);
        txt_date = (TextView) findViewById(R.id.txt_date_stamp);
        correct_val = (TextView) findViewById(R.id.correct_val);
        incorrect_val = (TextView) findViewById(R.id.incorrect_val);
        attempted_val = (TextView) findViewById(R.id.attempted_val);
        score_val = (TextView) findViewById(R.id.score_value);
        // The report view is hidden every time this screen opens.
        findViewById(R.id.report).setVisibility(View.GONE);
        analysis = (Button) findViewById(R.id.analysis);
        analysis.setOnClickListener(this);
        // Tests with handle 1 are analysed in the app; the others only have the score.
        analysis.setVisibility(getIntent().getIntExtra("handle", 1) == 1 ? View.VISIBLE : View.GONE);

        // The test lists send ttakenId as an int, the reports and RateTest as a String.
        testId = String.valueOf(getIntent().getExtras().get("test_id"));
        ttakenId = String.valueOf(getIntent().getExtras().get("ttakenId"));
        // The name from the intent shows first and is replaced by the server's test_name once the
        // answer arrives.
        testName = getIntent().getStringExtra("test_name");
        txt_testname.setText(testName);
        txt_date.setText(getIntent().getStringExtra("date"));
        // Called last because it reads testId and ttakenId, which are set just above.
        loadScore();
    }

    private void loadScore() {
        // With no network no request is sent, so the screen keeps only the name and date from the
        // intent.
        if (!NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showToast(this, "Please check your internet connection.");
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("test_id", testId);
        builder.add("test_taken_id", ttakenId);
        // Concatenating with "" means a missing main_cat_id extra is sent as the text "null"
        // rather than null.
        builder.add("category_id", "" + getIntent().getStringExtra("main_cat_id"));
        builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        CallAddr task = new CallAddr(this, CommonUtilities.getExamPrepBaseUrl(this) + "score_card", builder, CommonUtilities.SERVICE_TYPE.BRIEF_ANALYSIS, this);
        CommonUtilities.showLoading(this, task, "Please wait...", false, false);
        task.execute();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // Hidden before the success check, so the dialog closes on a failed answer too.
        CommonUtilities.hideLoading();
        if (!CommonUtilities.checkSuccess(result)) {
            String message = CommonUtilities.checkErrorMessage(result);
            // Falls back to a fixed text when the answer carries no message.
            CommonUtilities.showToast(this, message.isEmpty() ? "Something went wrong." : message);
            return;
        }
        try {
            JSONObject marks = new JSONObject(result).getJSONObject("Score_Card");
            testName = marks.getString("test_name");
            txt_testname.setText(testName);
            txt_date.setText(CommonUtilities.dateFormatter(marks.getString("test_add")));
            correct_val.setText(marks.getString("correct"));
            incorrect_val.setText(marks.getString("wrong"));
            // Shows total_questions minus total_attempted; for example, 50 questions with 42
            // attempted gives "8".
            attempted_val.setText("" + (marks.getInt("total_questions") - marks.getInt("total_attempted")));
            // Shown as score over total, for example "36/50".
            score_val.setText(marks.getString("score") + "/" + marks.getString("total_marks"));
        } catch (Exception e) {
            // A missing key or a non-number for getInt throws here; fields set before the failing
            // key keep their new values and the rest stay as they were.
            CommonUtilities._Log(CommonUtilities.logs.e, "ScoreCard", e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.analysis) {
            DBHelper dbHelper = CommonUtilities.getDBObject(this);
            Intent intent = new Intent(this, GeneralAnalysis.class);
            intent.putExtra("test_id", testId);
            intent.putExtra("ttakenId", ttakenId);
            intent.putExtra("test_name", testName);
            // Sends the date as currently shown: the server's formatted date if the answer
            // arrived, otherwise the intent's date.
            intent.putExtra("date", txt_date.getText().toString());
            // Uses the same default of 1 as onCreate, so both screens agree when the extra is
            // absent.
            intent.putExtra("handle", getIntent().getIntExtra("handle", 1));
            intent.putExtra("main_cat_id", getIntent().getStringExtra("main_cat_id"));
            intent.putExtra("main_cat_name", getIntent().getStringExtra("main_cat_name"));
            intent.putExtra("isMock", getIntent().getIntExtra("isMock", 0));
            intent.putExtra("lang", getIntent().getIntExtra("lang", 1));
            intent.putExtra("came_from_sas", 1);
            intent.putExtra("boolFlag", false);
            intent.putExtra("testattempted", "");
            // Without the test's questions on this device the question-wise page has nothing to show.
            Cursor questions = dbHelper.getRows("SELECT test_id FROM test_json WHERE test_id = ?", new String[]{testId});
            // True when no row matches the test id; the cursor is closed before the next screen
            // starts.
            intent.putExtra("no_entry_in_database", questions.getCount() <= 0);
            questions.close();
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
