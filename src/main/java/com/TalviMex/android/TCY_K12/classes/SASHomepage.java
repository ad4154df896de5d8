/*
 * Builds a dashboard activity whose state comes from shared preferences read once in onCreate: the
 * user id and type, the school name, the logo path and a display name. onCreate replaces the
 * toolbar title with an inflated custom view. The header text and home icon in that view, plus the
 * four menu tiles, all send their taps to the single onClick switch. Each tile starts another
 * activity on top of this one. The header text finishes this screen, and the home icon goes back
 * unless the stored user type is 1. As a web-service listener, it hides the shared loading
 * indicator on any response.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.loadImages.Loader;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

/**
 * Dashboard screen titled "TA Dashboard". It fills the school name, logo and display name from
 * shared preferences and opens the study material, assigned tests, messages and reports screens on tap.
 */
public class SASHomepage extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    TextView dp_name;
    AlertDialog add_dialog;
    CallAddr add_accnt;
    Toolbar header;
    TextView text_header;
    Handler handler;
    ImageView home;
    TextView st_name;
    String userId;
    /**
     * User type read from the "user_type" int preference in onCreate; onClick compares it with 1
     * to decide what the home icon does.
     */
    int utype;
    Button add_btn;
    EditText add_name, phone, email, password;
    String name,mobile,email_id;
    TextView assigned_tests,study_material,messages,reports1,feedback;
    ImageView logo;
    String school_name,logo_path;
    /**
     * Image loader built in onCreate with this activity; it fills the logo view from the stored
     * logo path.
     */
    Loader loader;
    RelativeLayout logo_bg;
    TextView  err_msg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sas_dashboardnew);
        header = (Toolbar) findViewById(R.id.sas_header);
        setSupportActionBar(header);
        // Inflated without a parent so it can be handed to the action bar as its custom view
        // below; the header text and home icon are looked up inside this view, not in the activity
        // layout.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        // SRC_ATOP with white keeps the arrow's shape but replaces its colour before the drawable
        // becomes the up indicator.
        backIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setCustomView(viewGroup);
        text_header = (TextView) viewGroup.findViewById(R.id.header_txt);
        text_header.setText("TA Dashboard");
        handler = new Handler();


        userId = SharedPrefManager.getPrefVal(SASHomepage.this, "user_id");
        text_header.setOnClickListener(this);
        CommonUtilities.changeStatusbar(this);



        home = (ImageView) viewGroup.findViewById(R.id.home);
        home.setOnClickListener(this);
        utype = SharedPrefManager.getIntPrefVal(SASHomepage.this, "user_type");

        dp_name = (TextView) findViewById(R.id.dp_name);
        st_name = (TextView) findViewById(R.id.st_name);
        logo = (ImageView) findViewById(R.id.logo);
        assigned_tests = (TextView) findViewById(R.id.assigned_tests);
        study_material = (TextView) findViewById(R.id.study_material);
        messages = (TextView) findViewById(R.id.messages);
        reports1 = (TextView) findViewById(R.id.reports);
        assigned_tests.setOnClickListener(this);
        study_material.setOnClickListener(this);
        messages.setOnClickListener(this);
        reports1.setOnClickListener(this);
        dp_name = (TextView) findViewById(R.id.dp_name);
        // School name, logo path and display name are read only here, so preference changes made
        // while this screen is alive show up only when it is recreated.
        school_name = SharedPrefManager.getPrefVal(this, "sas_school_name");
        logo_path = SharedPrefManager.getPrefVal(this, "sas_logo");
        loader = new Loader(SASHomepage.this);
        loader.DisplayImage(getApplicationContext(), logo_path, logo);
        dp_name.setText(school_name);
        st_name.setText(SharedPrefManager.getPrefVal(this, "sas_name"));
        logo_bg = (RelativeLayout) findViewById(R.id.logo_bg);
        // Every text view on this screen, header included, gets the Calibri face at normal weight
        // through the shared helper.
        CommonUtilities.setTypeface(SASHomepage.this, dp_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(SASHomepage.this, st_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(SASHomepage.this, text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(SASHomepage.this, assigned_tests, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(SASHomepage.this, messages, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(SASHomepage.this, study_material, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(SASHomepage.this, reports1, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.study_material:
                startActivity(new Intent(this, StudyMaterial.class));
                break;

            case R.id.assigned_tests:
                startActivity(new Intent(this, AssignedTestsActivity.class));
                break;

            case R.id.messages:
                startActivity(new Intent(this, Messages.class));
                break;

            case R.id.reports:
                startActivity(new Intent(this, Reports.class));
                break;

            case R.id.header_txt:
                // Tapping the header title closes this screen outright, unlike the tiles, which
                // open new screens above it.
                finish();
                break;

            case R.id.home:
                // user type 1 stays on this screen
                if (utype != 1) {
                    onBackPressed();
                }
                break;
        }
    }


    /**
     * Writes the given registration id under "registration_id" and the app version from
     * CommonUtilities under "appVersion", both in the given context's shared preferences.
     */
    private void storeRegistrationId(Context context, String regId) {
        int appVersion = CommonUtilities.getAppVersion(context);
        SharedPrefManager.setPrefVal(context, "registration_id", regId);
        SharedPrefManager.setIntPrefVal(context, "appVersion", appVersion);
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // Runs first for whatever service answered; the response text itself is not read here.
        CommonUtilities.hideLoading();
        switch (service_type) {
            case SEND_REG_ID:
                break;
        }
    }
}
