/*
 * Shows one test's score and lets the user download its checked answer sheet or its report PDF.
 * onCreate reads the test name, score, both links and ttakenId from the launching intent before
 * calling init, because init uses test_name as the title. Each button calls downloadFile, which
 * works out a local file name and passes the link and name to DownloadFileService when the device
 * is online, or shows a snackbar otherwise.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.DownloadFileService;

public class SubjectiveReport extends AppCompatActivity implements View.OnClickListener{

    private TextView scoreTextView;
    private Button answersheetButton, reportButton;
    private RelativeLayout parent;
    private String score, check_sheet, test_name, report_pdf,ttakenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subjective_report);
        // These extras must be read before init(), which uses test_name for the toolbar title.
        test_name = getIntent().getStringExtra("test_name");
        score = getIntent().getStringExtra("score");
        check_sheet = getIntent().getStringExtra("check_sheet");
        report_pdf = getIntent().getStringExtra("report_pdf");
        ttakenId = getIntent().getStringExtra("ttakenId");

        init();
        // Must come after init(), which assigns scoreTextView.
        scoreTextView.setText(score);
    }

    private void init() {
        parent = (RelativeLayout)findViewById(R.id.parent);
        Toolbar header = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable backIndicator = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        backIndicator.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIndicator);
        setTitle(test_name);
        scoreTextView = (TextView) findViewById(R.id.score_no);
        reportButton = (Button) findViewById(R.id.report);
        answersheetButton = (Button) findViewById(R.id.answersheet);
        reportButton.setOnClickListener(this);
        answersheetButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back and hides the keyboard, and returns true so that super is
        // skipped.
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
            CommonUtilities.hideKeyboard(SubjectiveReport.this);
        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.answersheet:
                // An empty ttkid makes downloadFile take the file name from the link itself.
                downloadFile(check_sheet,"");
                break;
            case R.id.report:
                downloadFile(report_pdf,ttakenId);
                break;
        }
    }

    /**
     * ttkid picks the naming rule: TextUtils.isEmpty treats null or "" as absent.
     */
    public void downloadFile(String link, String ttkid){

        String result = "";

        if(TextUtils.isEmpty(ttkid)){
            // Takes the last path segment, for example ".../sheets/ans_7.pdf" becomes "ans_7.pdf".
            // split drops trailing empty parts, so "a/b/" gives "b".
            String[] split_result = link.split("/");
            result = split_result[split_result.length-1];
        }else {
            // For example, ttkid "45" gives "TCY-ParentReport45.pdf".
            result = "TCY-ParentReport"+ttkid+".pdf";
        }

        NetworkStatus status = NetworkStatus.getInstance(SubjectiveReport.this);
        if (status.isConnectedToInternet()) {

            CommonUtilities._Log(CommonUtilities.logs.e, "log1=", "rv=");

            // Arguments go in this order: source link first, then the local file name.
            new DownloadFileService(SubjectiveReport.this).execute(link, result);
        } else {

            CommonUtilities.showSnack(parent, "Please check your internet connection.");
        }
    }

}
