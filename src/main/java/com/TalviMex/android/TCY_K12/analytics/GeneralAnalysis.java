/*
 * Shows the analysis screen for one attempted test. A pager that cannot be swiped holds up to five
 * fragments: brief, question-wise test view, sectional, time and comparative. A row of buttons
 * switches pages and highlights the chosen button. Intent extras supply the test id, attempt id,
 * category and language values copied into the fragments' argument bundles, and decide whether the
 * comparative page and sectional button appear. The selected page's fragment loads its data when
 * onPageSelected reports it. The non-brief buttons are enabled or greyed from the DTflag column of
 * the test_info row for this test and the linked user. That check runs on create and again on each
 * TEST_UPLOADED broadcast received while the activity is resumed.
 */
package com.TalviMex.android.TCY_K12.analytics;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.Customviews.NonSwipeableViewPager;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.GeneralAnalysisAdapter;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.testplatform.TestViewFragmentNew;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class GeneralAnalysis extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    TextView title, message;
    View noNetwork;
    ImageView image;
    TextView try_again;
    String path;
    DBHelper dbHelper;
    Toolbar analysis_toolbar;
    //viewPager Implementation
    public static NonSwipeableViewPager analysisPager;
    GeneralAnalysisAdapter adapter;
    BriefAnalysisFragment briefAnalysisFragment;
    TestViewFragmentNew testFrag;
    ProgressDialog pd;
    /**
     * Page list whose order fixes the indices used by onClick and onPageSelected: 0 brief, 1 test
     * view, 2 sectional, 3 time, 4 comparative when present.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    ComparativeAnalysisFragment comparativeAnalysisFragment;
    SectionalAnalysisFragment sectionalAnalysisFragment;
    TimeAnalysisFragment timeAnalysisFragment;
    Button brief_btn, que_wise_btn;
    Button time_btn,comparative_btn;
    Button  sectional_btn;
    public static  String testattempted_res = "";
    public static LinearLayout generalAnalysis;
    /**
     * Static handle to the running instance for other code; onDestroy clears it, together with
     * analysisPager and generalAnalysis, only when this instance is still the one stored.
     */
    public static GeneralAnalysis generalAnalysisAct;
    /**
     * Arguments for the test view fragment; getFragments fills it, so it must exist before that
     * call.
     */
    Bundle testBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_analysis);
        Log.e("General ", "Analysis");

        // setting reference
        generalAnalysisAct= this;
        // Created before getFragments runs at the fragments.addAll step, which writes into this
        // bundle and would otherwise throw.
        testBundle=new Bundle();
        path = CommonUtilities.externalPath(GeneralAnalysis.this);
        dbHelper = CommonUtilities.getDBObject(GeneralAnalysis.this);
        analysisPager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
        analysis_toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);
        generalAnalysis = (LinearLayout) findViewById(R.id.general_analysis_page);
        setSupportActionBar(analysis_toolbar);
        // If the extras are missing, the exception is printed and the toolbar keeps its default
        // title and no subtitle.
        try {
            setTitle(getIntent().getExtras().getString("test_name"));
            analysis_toolbar.setSubtitle(getIntent().getExtras().getString("date"));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(GeneralAnalysis.this, R.color.title_color));
        analysis_toolbar.setSubtitleTextColor(ContextCompat.getColor(GeneralAnalysis.this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // no network layout
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(GeneralAnalysis.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        //Buttons
        brief_btn = (Button) findViewById(R.id.brief_analysis);
        que_wise_btn = (Button) findViewById(R.id.que_wise);
        sectional_btn = (Button) findViewById(R.id.section_wise);
        time_btn = (Button) findViewById(R.id.time_wise);
        comparative_btn = (Button) findViewById(R.id.comparative_btn);

        // Test ids containing "gen" hide the comparative button, and getFragments applies the same
        // test to omit its page. For example, "gen12" gives four pages, 0 to 3, with no button
        // able to request index 4.
        if(getIntent().getExtras().getString("test_id").contains("gen"))
        {
            comparative_btn.setVisibility(View.GONE);
        }
        // Bundle.getBoolean returns false when the key is absent, so the sectional button shows
        // only when the extra is explicitly true. The sectional fragment is still added at index 2
        // either way, which keeps the time page at index 3.
        if(getIntent().getExtras().getBoolean("show_sectional_analysis"))
        {
            sectional_btn.setVisibility(View.VISIBLE);
        }else {
            sectional_btn.setVisibility(View.GONE);
        }


        fragments.addAll(getFragments());
        adapter = new GeneralAnalysisAdapter(getSupportFragmentManager(), fragments);
        analysisPager.setAdapter(adapter);

        pd = new ProgressDialog(GeneralAnalysis.this);


        brief_btn.setOnClickListener(this);
        que_wise_btn.setOnClickListener(this);
        sectional_btn.setOnClickListener(this);
        time_btn.setOnClickListener(this);
        comparative_btn.setOnClickListener(this);
        ((BriefAnalysisFragment) adapter.getItem(0)).setData();
        // Registered after page 0 has been loaded by the direct setData call above, so the first
        // page's data comes from that call rather than from onPageSelected.
        analysisPager.addOnPageChangeListener(this);

        // Buttons are adjusted only when a test_info row exists for this test id and linked user
        // id, both quoted by quoteSql. Otherwise they keep their layout state until a
        // TEST_UPLOADED broadcast triggers setButtons.
        if(dbHelper.getFullCount("test_info","test_id= "+quoteSql(getIntent().getStringExtra("test_id"))+" AND user_id= "+ quoteSql(SharedPrefManager.getPrefVal(this,"sas_linked_id")))>0)
        {
            setButtons();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume, so broadcasts are handled only while the
            // activity is resumed. unregisterReceiver throws if the receiver is not registered,
            // which is caught here.
            unregisterReceiver(receiver);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarding on identity means an instance destroyed after a newer one has stored itself
        // leaves the newer instance's static references in place.
        if (generalAnalysisAct == this) {
            generalAnalysisAct = null;
            analysisPager = null;
            generalAnalysis = null;
        }
    }

    /**
     * Reads DTflag for this test and user. A null value or "N" in any case disables and greys the
     * question-wise, sectional, time and comparative buttons, and makes the brief button only
     * non-clickable without changing its background. Any other value, for example "Y", enables
     * those four and gives them the unselected blue style.
     */
    public void setButtons()
    {

        String dtFlag = dbHelper.getValue("test_info","DTflag","test_id= "+quoteSql(getIntent().getStringExtra("test_id"))+" AND user_id= "+ quoteSql(SharedPrefManager.getPrefVal(this,"sas_linked_id")));
        if(dtFlag==null||dtFlag.equalsIgnoreCase("N"))
        {
            brief_btn.setClickable(false);
            que_wise_btn.setEnabled(false);
            comparative_btn.setEnabled(false);
            sectional_btn.setEnabled(false);
            time_btn.setEnabled(false);
            comparative_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
            time_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
            sectional_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
            que_wise_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
            comparative_btn.setTextColor(Color.parseColor("#BEBBBA"));
            que_wise_btn.setTextColor(Color.parseColor("#BEBBBA"));
            sectional_btn.setTextColor(Color.parseColor("#BEBBBA"));
            time_btn.setTextColor(Color.parseColor("#BEBBBA"));

        }
        else
        {
            brief_btn.setClickable(true);
            que_wise_btn.setEnabled(true);
            comparative_btn.setEnabled(true);
            sectional_btn.setEnabled(true);
            time_btn.setEnabled(true);
            comparative_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            time_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            sectional_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
            time_btn.setTextColor(Color.parseColor("#0086c5"));
            sectional_btn.setTextColor(Color.parseColor("#0086c5"));
            comparative_btn.setTextColor(Color.parseColor("#0086c5"));

        }
    }
    /**
     * String.valueOf turns null into the text null before quoting. sqlEscapeString wraps the value
     * in single quotes and doubles embedded quotes, so O'Hara becomes 'O''Hara' inside the where
     * clause.
     */
    private static String quoteSql(Object value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter matches the action that the receiver's onReceive checks.
        registerReceiver(receiver, new IntentFilter("TEST_UPLOADED"));
    }

    /**
     * The brief, sectional, time and comparative fragments all receive the same arguments bundle
     * instance, holding test id, attempt id and main category. The test view fragment gets its own
     * bundle with extra language and mode values.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();

        briefAnalysisFragment = new BriefAnalysisFragment();
        Bundle arguments = new Bundle();
        arguments.putString("test_id",getIntent().getStringExtra("test_id"));
        arguments.putString("ttakenId",getIntent().getStringExtra("ttakenId"));
        arguments.putString("main_cat_id",getIntent().getExtras().getString("main_cat_id"));
        arguments.putString("main_cat_name",getIntent().getExtras().getString("main_cat_name"));
        briefAnalysisFragment.setArguments(arguments);

        testFrag = new TestViewFragmentNew();
        testBundle.putString("test_id",getIntent().getStringExtra("test_id"));
        testBundle.putString("ttakenId",getIntent().getStringExtra("ttakenId"));
        testBundle.putInt("lang",getIntent().getExtras().getInt("lang"));
        testBundle.putBoolean("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
        CommonUtilities._Log(CommonUtilities.logs.e,"Language flag ",  getIntent().getExtras().getBoolean("languageFlag") +"lang General "+ getIntent().getExtras().getInt("lang"));

        // Fixed values passed to the test view fragment regardless of the intent.
        testBundle.putInt("test_mode",  1);
        testBundle.putBoolean("boolFlag",  false);
        testBundle.putString("main_cat_id",getIntent().getExtras().getString("main_cat_id"));
        testBundle.putString("main_cat_name",getIntent().getExtras().getString("main_cat_name"));
        testBundle.putBoolean("no_entry_in_database",getIntent().getExtras().getBoolean("no_entry_in_database"));

        testFrag.setArguments(testBundle);
        sectionalAnalysisFragment = new SectionalAnalysisFragment();
        sectionalAnalysisFragment.setArguments(arguments);

        timeAnalysisFragment = new TimeAnalysisFragment();
        timeAnalysisFragment.setArguments(arguments);

        comparativeAnalysisFragment = new ComparativeAnalysisFragment();
        comparativeAnalysisFragment.setArguments(arguments);
        // Adding in this order is what gives each page the index the buttons and onPageSelected
        // assume.
        fList.add(briefAnalysisFragment);
        fList.add(testFrag);
        fList.add(sectionalAnalysisFragment);
        fList.add(timeAnalysisFragment);
        // Same "gen" test as in onCreate, so the page count and the comparative button's
        // visibility agree.
        if(!getIntent().getExtras().getString("test_id").contains("gen")) {
            fList.add(comparativeAnalysisFragment);
        }

        return fList;
    }

    /**
     * Resets all five buttons to the unselected background and blue text; each onClick case calls
     * it first, then restyles only the clicked button as selected.
     */
    private void setButtonColors() {

        comparative_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        time_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        brief_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        sectional_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        brief_btn.setTextColor(Color.parseColor("#0086c5"));
        que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
        time_btn.setTextColor(Color.parseColor("#0086c5"));
        sectional_btn.setTextColor(Color.parseColor("#0086c5"));
        comparative_btn.setTextColor(Color.parseColor("#0086c5"));
    }

    @Override
    public void onClick(View v) {
        int sdk = android.os.Build.VERSION.SDK_INT;
        switch (v.getId()) {

            case R.id.try_again:
                break;
            // Each tab case resets the styles, marks its own button with a white-text selected
            // background, and moves the pager to the index its fragment was added at.
            case R.id.brief_analysis:
                setButtonColors();
                brief_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                brief_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(0);
                break;
            case R.id.que_wise:
                setButtonColors();
                que_wise_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                que_wise_btn.setTextColor(Color.WHITE);

                analysisPager.setCurrentItem(1);
                break;
            case R.id.section_wise:
                setButtonColors();
                sectional_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                sectional_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(2);
                break;
            case R.id.time_wise:
                setButtonColors();
                time_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                time_btn.setTextColor(Color.WHITE);

                analysisPager.setCurrentItem(3);
                break;

            case R.id.comparative_btn:
                setButtonColors();
                comparative_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                comparative_btn.setTextColor(Color.WHITE);
                // Index 4 exists only for tests without "gen" in the id; for other tests this
                // button is hidden.
                analysisPager.setCurrentItem(4);
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts as back, with a slide-right transition.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent i;
                // A stored user_type of 8 goes to the tutor dashboard, any other value to the
                // homepage. CLEAR_TOP finishes activities above an existing instance of the target
                // in the task.
                if (SharedPrefManager.getIntPrefVal(GeneralAnalysis.this, "user_type") == 8) {
                    i = new Intent(GeneralAnalysis.this, TutorDashboardNew.class);
                } else {
                    i = new Intent(GeneralAnalysis.this, B2CHomepage.class);
                }
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each page's fragment loads its data when its page is selected, so returning to a page
        // reloads it. Index 4 is reachable only when the comparative fragment was added.
        switch (position) {
            case 0:
                briefAnalysisFragment.setData();
                break;
            case 1:
                testFrag.getInfo();
                break;
            case 2:
                sectionalAnalysisFragment.getSectionalAnalysis();
                break;
            case 3:
                timeAnalysisFragment.getTimeAnalysis();
                break;
            case 4:
                comparativeAnalysisFragment.getData();
                break;

        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * On an uploaded-test broadcast, re-reads DTflag through setButtons so the analysis buttons
     * can unlock without reopening the screen. This runs even if no test_info row existed at
     * create time; a missing value then takes the disabled branch.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("TEST_UPLOADED"))
            {
                setButtons();
            }


        }

    };


}
