/*
 * Home screen for a teacher assistant: shows the school name, person name and logo stored in
 * preferences, and opens assigned tests, study material, messages or settings from its tiles and
 * icons. Every click is first gated on storage permission on Marshmallow or newer; the clicked
 * view is stored and clicked again after the user grants permission. Background upload work is
 * queued when the screen is created while online, before assigned tests open, and each time a
 * connectivity broadcast arrives. The receiver for those broadcasts is registered in onResume and
 * unregistered in onPause and onDestroy.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.loadImages.Loader;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

public class TADashboard extends AppCompatActivity implements View.OnClickListener {

    LinearLayout assigned_test, study_material, messages;
    Toolbar toolbar;
    CustomTextviews icAssignedTests, icMessages, icStudyMaterial;
    ImageView profile_pic;
    ImageButton iv_setting;
    TextView school_name, person_name;
    String school_name_s, logo_path;
    Loader loader;

    /**
     * Both storage permissions are requested together and checked together before any click is
     * handled.
     */
    String[] requiredPermission = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds the last view whose click was blocked by the permission check; it is not cleared after
     * it is replayed.
     */
    View savedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tadashboard);

        iv_setting = (ImageButton) findViewById(R.id.iv_setting);
        toolbar = findViewById(R.id.ta_header);
        setSupportActionBar(toolbar);
        // Safe to call here because the toolbar was set as the action bar on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tints the back arrow white with SRC_ATOP so it shows on the toolbar.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        String top_name = "Teacher Assistant Dashboard";
        setTitle(top_name);
        CommonUtilities.setToolbarWithHomeIcon(top_name, this, B2CHomepage.class);

        assigned_test = (LinearLayout) findViewById(R.id.assigned_test);
        study_material = (LinearLayout) findViewById(R.id.study_material);
        messages = (LinearLayout) findViewById(R.id.messages);
        assigned_test.setOnClickListener(this);
        study_material.setOnClickListener(this);
        messages.setOnClickListener(this);
        iv_setting.setOnClickListener(this);

        icAssignedTests = (CustomTextviews) findViewById(R.id.ic_assigned_tests);
        icMessages = (CustomTextviews) findViewById(R.id.ic_messages);
        icStudyMaterial = (CustomTextviews) findViewById(R.id.ic_study_material);
        icAssignedTests.setCustomTypeface(CommonUtilities.TYPE_FACE.TA_FONT, Typeface.NORMAL);
        icStudyMaterial.setCustomTypeface(CommonUtilities.TYPE_FACE.TA_FONT_NEW_SINGLE_ICON, Typeface.NORMAL);
        icMessages.setCustomTypeface(CommonUtilities.TYPE_FACE.TA_FONT, Typeface.NORMAL);
        icAssignedTests.setOnClickListener(this);
        icMessages.setOnClickListener(this);
        icStudyMaterial.setOnClickListener(this);

        profile_pic = (ImageView) findViewById(R.id.profile_pic);
        school_name = (TextView) findViewById(R.id.school_name);
        person_name = (TextView) findViewById(R.id.person_name);

        school_name_s = SharedPrefManager.getPrefVal(TADashboard.this, "sas_school_name");
        logo_path = SharedPrefManager.getPrefVal(TADashboard.this, "sas_logo");
        person_name.setText(SharedPrefManager.getPrefVal(TADashboard.this, "sas_name"));
        loader = new Loader(this);
        // The logo path comes from the "sas_logo" preference and is loaded into the profile image
        // by Loader.
        loader.DisplayImage(getApplicationContext(), logo_path, profile_pic);
        CommonUtilities._Log(CommonUtilities.logs.e, "image url", "url =" + logo_path);

        school_name.setText(school_name_s);

        // Upload work is queued at creation only if the device is online; when offline, the
        // connectivity receiver queues it later.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            Intent iencode = new Intent(this, BackgroundUploading.class);
            BackgroundUploading.enqueueWork(this, iencode);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean thisCalled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                thisCalled = true;
                break;
        }

        if (thisCalled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case Constants.PERMISSION_REQUEST_CDE:
                // performClick sends the stored view back through onClick, which now passes the
                // permission check and opens the chosen screen.
                if (savedView != null && CommonUtilities.checkGrantResults(this, permissions)) {
                    savedView.performClick();
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // The permission check is skipped on systems older than Marshmallow, where permissions are
        // granted at install time.
        if (!CommonUtilities.isOSLowerThanMarshmallow() && !CommonUtilities.checkGrantResults(this, requiredPermission)) {
            // Remember the clicked view so it can be replayed once storage permission is granted
            savedView = v;
            ActivityCompat.requestPermissions(this, requiredPermission, Constants.PERMISSION_REQUEST_CDE);
        } else {
            switch (v.getId()) {
                case R.id.assigned_test:
                case R.id.ic_assigned_tests:
                    // Assigned tests need a connection; pending uploads are queued first, then the
                    // list opens. Offline, a toast is shown and nothing opens.
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        Intent iencode = new Intent(this, BackgroundUploading.class);
                        BackgroundUploading.enqueueWork(this, iencode);
                        Intent intent = new Intent(TADashboard.this, AssignedTestsActivity.class);
                        startActivity(intent);
                    } else {
                        CommonUtilities.showToast(TADashboard.this, "Please check your internet connection.");
                        CommonUtilities._Log(CommonUtilities.logs.e, "NET", "not connected");
                    }
                    break;
                case R.id.study_material:
                case R.id.ic_study_material:
                    startActivity(new Intent(TADashboard.this, StudyMaterial.class));
                    break;
                case R.id.messages:
                case R.id.ic_messages:
                    startActivity(new Intent(TADashboard.this, Messages.class));
                    break;
                // Settings opens without a network check, as do study material and messages.
                case R.id.iv_setting:
                    startActivity(new Intent(this, Settings.class));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // onPause and onDestroy both unregister the receiver, and unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered, so the second call's
            // exception is caught and only printed.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on each resume pairs with the unregister in onPause, so broadcasts are
        // handled only while the screen is in the foreground.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues background uploading on each connectivity broadcast that finds the device online, and
     * logs the state otherwise; errors from the network check or the enqueue are caught and
     * logged.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtilities._Log(CommonUtilities.logs.e, "NET", "RESP ");
            if (intent.getAction() != null) {
                // The action must contain the connectivity action and also match it ignoring case
                // before the network state is checked.
                if (intent.getAction().contains(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        try {
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                Intent encodeService = new Intent(context, BackgroundUploading.class);
                                BackgroundUploading.enqueueWork(context, encodeService);
                            } else {
                                CommonUtilities._Log(CommonUtilities.logs.e, "NET", "not connected");
                            }

                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Receive exception=", e.toString());
                        }
                    }
                }
            }
        }
    };
}
