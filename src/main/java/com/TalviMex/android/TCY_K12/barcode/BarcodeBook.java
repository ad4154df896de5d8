/*
 * Gets a book code in one of two ways and forwards it to the details screen as the extra
 * "barcodeId". The scan button first makes sure the camera permission is held, asking for it when
 * needed, then starts the scanner for a result; a code returned with RESULT_OK is logged, put in
 * the text field and opened at once. The submit button reads the typed code instead and refuses an
 * empty one with a toast.
 */
package com.TalviMex.android.TCY_K12.barcode;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.BarcodeDetails;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;

/**
 * The tutor's book barcode: the code is scanned (SimpleScannerActivity) or typed, then
 * BarcodeDetails looks it up (testid_barcode) and shows what the book offers.
 */
public class BarcodeBook extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that ties the scanner's result to onActivityResult; any other result is ignored
     * there.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    EditText barcode_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_book);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Barcode Book");

        barcode_text = (EditText) findViewById(R.id.barcode_text);
        findViewById(R.id.btn_scan).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_scan:
                // The permission is requested only when it is missing and the OS is Marshmallow or
                // later; below that, permissions are granted at install time, so the scanner
                // starts directly.
                if (!CommonUtilities.checkPermission(this, Manifest.permission.CAMERA) && !CommonUtilities.isOSLowerThanMarshmallow()) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.PERMISSION_REQUEST_CDE);
                } else {
                    startBarCode();
                }
                break;
            case R.id.btn_submit:
                CommonUtilities.hideKeyboard(this);
                // Trimmed, so a code made only of spaces counts as empty and is refused.
                String code = barcode_text.getText().toString().trim();
                if (code.isEmpty()) {
                    CommonUtilities.showToast(this, "Enter the book code");
                } else {
                    openDetails(code);
                }
                break;
        }
    }

    void startBarCode() {
        startActivityForResult(new Intent(this, SimpleScannerActivity.class), RC_BARCODE_CAPTURE);
    }

    private void openDetails(String code) {
        startActivity(new Intent(this, BarcodeDetails.class).putExtra("barcodeId", code));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scanner starts only when the result is for this request and checkGrantResults
        // accepts it; a denial leaves the screen as it was.
        if (requestCode == Constants.PERMISSION_REQUEST_CDE && CommonUtilities.checkGrantResults(this, permissions)) {
            startBarCode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan comes back without RESULT_OK or without data, so nothing happens.
        if (requestCode == RC_BARCODE_CAPTURE && resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra("code");
            CommonUtilities._Log(CommonUtilities.logs.e, "BarcodeBook", "Barcode read: " + code);
            // The field is filled as well, so after returning from the details the scanned code
            // can be submitted again with the submit button.
            barcode_text.setText(code);
            openDetails(code);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
