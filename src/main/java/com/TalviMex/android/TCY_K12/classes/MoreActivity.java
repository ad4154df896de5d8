/*
 * Hub screen that opens the reports screen or the certificate upload screen from two rows, with
 * the saved center_name as the toolbar title. Clicks are debounced through mLastClickTime. The
 * reports row is hidden or left as laid out depending on the saved ntse flag.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

public class MoreActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout lin_ntseReport, lin_tpiCertificates;
    /**
     * Time of the last accepted click, taken from elapsedRealtime, which keeps counting during
     * sleep and ignores wall-clock changes. The starting value of 0 lets the first click through.
     */
    private long mLastClickTime = 0;
    TextView tv_ntse, tv_tpi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(SharedPrefManager.getPrefVal(this,"center_name"));

        lin_ntseReport = findViewById(R.id.lin_ntseReport);
        lin_tpiCertificates = findViewById(R.id.lin_tpiCertificates);
        lin_tpiCertificates = findViewById(R.id.lin_tpiCertificates);
        tv_ntse = findViewById(R.id.tv_ntse);
        tv_tpi = findViewById(R.id.tv_tpi);

        CommonUtilities.setTypeface(this, tv_tpi, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, tv_ntse, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);

        lin_tpiCertificates.setOnClickListener(this);
        lin_ntseReport.setOnClickListener(this);

        // Inside this branch the flag is never 1, so the row is always hidden. A flag of 1 leaves
        // the layout's own visibility unchanged.
        if (SharedPrefManager.getIntPrefVal(this,"ntse")!=1) {
            lin_ntseReport.setVisibility(SharedPrefManager.getIntPrefVal(this,"ntse")==1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks that come within one second of the previous one
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // The timestamp is updated only for accepted clicks, so a rapid series is measured from
        // the last accepted one.
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.lin_ntseReport:
                // The ntse row opens MonthWiseReports, and the certificates row opens
                // UploadCertificate.
                startActivity(new Intent(MoreActivity.this, MonthWiseReports.class));
                break;
            case R.id.lin_tpiCertificates:
                startActivity(new Intent(MoreActivity.this, UploadCertificate.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnVal = true;

        // Only Up is handled here. Other items fall through to the default handling, and its
        // result is returned.
        switch (item.getItemId()) {

            case android.R.id.home:
                this.onBackPressed();
                break;

            default:
                returnVal = false;
        }

        if (!returnVal) {
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }
}
