/*
 * Hosts a four-page tab screen (Download, Upload, Solutions, Reports) for one selected test.
 * onCreate reads the launching intent's extras and copies the test details into shared preferences
 * and into a WritingTestBean, but it builds no pages. The first onResume runs askPermission, and
 * setupActivity creates the pager, the tabs and the starting page (chosen from the "phase" extra)
 * only once camera and storage permissions are granted. From then on, the page-change listener
 * asks the Download, Solutions or Reports fragment to load its data when its page is reached. A
 * help tour walks through the four tabs, with isOverlayShown blocking overlapping runs.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.fragments.DownloadFragment;
import com.TalviMex.android.TCY_K12.fragments.ReportsFragment;
import com.TalviMex.android.TCY_K12.fragments.SolutionsFragment;
import com.TalviMex.android.TCY_K12.fragments.UploadFragmentNew;
import com.TalviMex.android.TCY_K12.fragments.UploadSheetFragment;
import com.TalviMex.android.TCY_K12.materialshowcase.MaterialShowcaseSequence;
import com.TalviMex.android.TCY_K12.materialshowcase.MaterialShowcaseView;
import com.TalviMex.android.TCY_K12.materialshowcase.ShowcaseConfig;
import com.TalviMex.android.TCY_K12.model.WritingTestBean;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TestPhasesTabs extends AppCompatActivity implements View.OnClickListener, MaterialShowcaseView.CommunicationManager {
    private Toolbar toolbar;
    ReportsFragment reportsFragment;
    SolutionsFragment  solutionsFragment;
    private UploadFragmentNew uploadFragmentNew;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Static, so it is shared by every instance of this class; onDestroy clears it only while it
     * still points at this activity's own tab view, leaving a newer instance's tabs in place.
     */
    public static TabLayout tabLayout;
    DownloadFragment downloadFragment;
    Intent intent;
    String phase, topic_name, test_name;

    Toolbar mToolbar;
    TextView text_header;
    ImageView home;

    LinearLayout parent;

    DBHelper dbHelper;
    WritingTestBean bean;

    private static final int SETTING_INTENT = 777;
    private MaterialShowcaseSequence sequence;

    ImageView help_screen;

    boolean isOverlayShown = false;


    UploadSheetFragment uploadSheetFragment;

    /**
     * -1 marks a credit count whose extra was absent from the launching intent.
     */
    public int download_credits = -1,upload_credits = -1;
    public boolean solutionsScreenFirstTime = true, reportsSolutionsFirstTime = true;
    boolean isSolutionFunctionExecutedAlready = false;
    boolean isReportFunctionExecutedAlready = false;

    public ViewPager.OnPageChangeListener mPageChangeListener
            = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // onPageScrolled fires repeatedly during a swipe; the dataLoaded check stops
            // getDownloadLink from being called again once the fragment has set that flag.
            if (viewPager.getCurrentItem() == 0) {
                if (!downloadFragment.dataLoaded) {
                    downloadFragment.getDownloadLink();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (viewPager.getCurrentItem() == 0) {
                if (!downloadFragment.dataLoaded) {
                    downloadFragment.getDownloadLink();
                }
            }
            try{
                // Positions follow the addFrag order in setupViewPager (2 is Solutions, 3 is
                // Reports); if that order changed, a cast would throw ClassCastException, and the
                // catch below logs it instead of crashing.
                if (position == 2) {
                    ((SolutionsFragment) adapter.getItem(position)).getSolution(TestPhasesTabs.this);
                } else if (position == 3) {
                    ((ReportsFragment) adapter.getItem(position)).getReportsLink(TestPhasesTabs.this);
                }
            }catch(Exception e){
                CommonUtilities._Log(CommonUtilities.logs.e,"Test Phases Tab", Log.getStackTraceString(e));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };


    boolean isProceeded = false;

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtilities.hideKeyboard(this);
        // askper starts true, so the first resume asks for permissions; clearing it stops later
        // resumes from asking again, unless the settings dialog's OK sets it back so that
        // returning from system settings checks again.
        if (askper) {
            askPermission();
            askper = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_phases_activity);

        // getExtras() is dereferenced directly, so the launching intent must carry extras; credits
        // keep -1 when their key is absent.
        if (getIntent().getExtras().containsKey("download_credits"))
            download_credits = getIntent().getIntExtra("download_credits", -1);
        if (getIntent().getExtras().containsKey("upload_credits"))
            upload_credits = getIntent().getIntExtra("upload_credits", -1);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        help_screen = (ImageView) findViewById(R.id.help_screen);
        bean = new WritingTestBean();
        // Inflated without a parent because it becomes the action bar's custom view below, which
        // supplies its own layout params.
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setCustomView(v);
        setTitle(SharedPrefManager.getPrefVal(TestPhasesTabs.this, "topic_name"));
        text_header = (TextView) v.findViewById(R.id.header_txt);
        CommonUtilities._Log(CommonUtilities.logs.e, "Toolbar title", " toolbar = " +
                SharedPrefManager.getPrefVal(TestPhasesTabs.this, "topic_name"));
        CommonUtilities.setTypeface(TestPhasesTabs.this, text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, 0);
        text_header.setText(SharedPrefManager.getPrefVal(TestPhasesTabs.this, "topic_name"));


        View img_help = v.findViewById(R.id.help);
        img_help.setVisibility(View.GONE);

        home = (ImageView) v.findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                Intent intent = new Intent(TestPhasesTabs.this, B2CHomepage.class);
                // CLEAR_TOP removes any activities above an existing B2CHomepage in the task, so
                // the user returns to it rather than stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


            }
        });

        dbHelper = CommonUtilities.getDBObject(this);
        CommonUtilities.changeStatusbar(this);
        // phase later picks the starting tab in setupActivity, where it is compared with
        // equalsIgnoreCase, so it must not be null.
        phase = getIntent().getExtras().getString("phase");


        /** SAVING SELECTED TEST DETAILS TO SHARED PREFERENCES*/
        SharedPrefManager.setPrefVal(TestPhasesTabs.this, "tab_test_name",
                getIntent().getExtras().getString("test_name"));
        // getInt and getLong return 0 for a missing key, so an absent id is stored as 0 rather
        // than failing.
        SharedPrefManager.setIntPrefVal(TestPhasesTabs.this, "tab_test_id",
                getIntent().getExtras().getInt("test_id"));
        SharedPrefManager.setIntPrefVal(TestPhasesTabs.this, "tab_que_count",
                getIntent().getExtras().getInt("que_count"));
        SharedPrefManager.setIntPrefVal(TestPhasesTabs.this, "tab_lot_id",
                getIntent().getExtras().getInt("lot_id"));
        SharedPrefManager.setPrefVal(TestPhasesTabs.this, "tab_phase", phase);
        SharedPrefManager.setPrefVal(TestPhasesTabs.this, "tab_topic_name",
                getIntent().getStringExtra("topic_name"));
        SharedPrefManager.setLongPrefVal(TestPhasesTabs.this, "tab_topic_id",
                getIntent().getExtras().getLong("topic_id"));

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The bean holds ids as strings, hence the "" + int conversions; taken id and upload
        // status start at "0", and setupViewPager hands the bean to the Upload page as its "data"
        // argument.
        bean.setTest_id("" + getIntent().getExtras().getInt("test_id"));
        bean.setTest_name(getIntent().getExtras().getString("test_name"));
        bean.setTest_taken_id("0");
        bean.setUpload_status("0");
        bean.setPaper_lot_id("" + getIntent().getExtras().getInt("lot_id"));


        bean.setOrder_id(SharedPrefManager.getPrefVal(TestPhasesTabs.this, "order_id"));

        CommonUtilities.setToolbarWithHomeIcon(SharedPrefManager.getPrefVal(TestPhasesTabs.this, "topic_name"),
                TestPhasesTabs.this, B2CHomepage.class);
    }

    private String[] requiredPermissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    boolean permissionGranted = true;
    /**
     * Counts permission requests made so far; onRequestPermissionsResult uses it to decide between
     * asking again and showing the settings dialog.
     */
    int count = 0;
    /**
     * Builds the tabs directly when every permission is already granted or the OS predates runtime
     * permissions; otherwise it requests them, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public void askPermission() {
        if (CommonUtilities.checkGrantResults(TestPhasesTabs.this, requiredPermissions) || CommonUtilities.isOSLowerThanMarshmallow()) {
            setupActivity();
        } else {
            count++;
            ActivityCompat.requestPermissions(TestPhasesTabs.this, requiredPermissions, Constants.PERMISSION_REQUEST_CDE);
        }
    }
    boolean askper = true;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionGranted = true;
        // A single denied entry marks the whole request as denied, even if the others were
        // granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permissionGranted = false;
            }
        }

        if (!permissionGranted) {
            // Example: the first request sets count to 1, and a denial calls askPermission again
            // (count 2); a second denial reaches this dialog, so the user is asked at most twice
            // before being sent to settings.
            if (count > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TestPhasesTabs.this);
                builder.setMessage("LearnPath app needs permissions to work efficiently. For smooth functioning, " +
                        "please click OK and give LearnPath app the permissions under the Permissions option.");
                builder.setTitle("Request for Permissions");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Setting askper lets onResume re-run askPermission once the user comes
                        // back from the app-details settings screen.
                        askper = true;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Declining closes the screen, since the tabs are never built without the
                        // permissions.
                        finish();
                    }
                });

                AlertDialog alert11 = builder.create();
                alert11.show();
            } else {
                askPermission();
            }
        } else {
            // Checks the permission names again against their actual current state before building
            // the tabs.
            if (requestCode == Constants.PERMISSION_REQUEST_CDE && CommonUtilities.checkGrantResults(TestPhasesTabs.this, permissions)) {
                setupActivity();
            }
        }
    }

    /**
     * Order matters: the adapter must be attached before setupWithViewPager creates the tabs, and
     * the tabs must exist before setupTabIcons, whose getTabAt calls would otherwise return null.
     */
    void setupActivity(){
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // keep all tab pages alive offscreen
        viewPager.setOffscreenPageLimit(4);

        setupTabIcons();
        // pos mirrors the chosen page only for the overlay check below; for example, phase "Result
        // Available" selects page 3, and any unrecognised phase falls back to page 0 with pos left
        // at 0.
        int pos = 0;
        if(phase.equalsIgnoreCase("Downloaded")){
            viewPager.setCurrentItem(0);

        }else if(phase.equalsIgnoreCase("uploaded")){
            viewPager.setCurrentItem(1);
            pos = 1;
        }else if(phase.equalsIgnoreCase("Result Available")){
            viewPager.setCurrentItem(3);
            pos = 3;
            Log.e("Selected Position ","Position = "+pos);
        }
        else if(phase.equalsIgnoreCase("Solutions Available")){
            viewPager.setCurrentItem(2);
            pos = 2;
        }else{
            viewPager.setCurrentItem(0);
        }

        // The overlay appears only when the screen opens on the Upload page and the preference
        // flag is still unset; the flag is written immediately, so it shows once.
        if (SharedPrefManager.getBooleanPrefVal(TestPhasesTabs.this,
                "overlay_direct_test_phases_tab") == false && pos == 1) {
            help_screen.setVisibility(View.VISIBLE);
            // Glide loads the overlay drawable into help_screen asynchronously.
            Glide.with(this).load(R.drawable.overlay_test_phases_tabs)
                    .override(640, 960)
                    .into(help_screen);
            SharedPrefManager.setBooleanPrefVal(TestPhasesTabs.this,
                    "overlay_direct_test_phases_tab", true);
        }


        // A tap anywhere on the overlay hides it.
        help_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                help_screen.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through onBackPressed, which here simply finishes the
                // activity.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tab indices 0–3 must match the addFrag order in setupViewPager, and they exist only after
     * setupWithViewPager has run against the four-page adapter.
     */
    private void setupTabIcons() {
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText("Download");
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_tab_selector, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText("Upload");
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.upload_tab_selector, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText("Solutions");
        tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.solution_tab_selector, 0, 0);
        tabLayout.getTabAt(2).setCustomView(tabThree);

        TextView tabFour = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabFour.setText("Reports");
        tabFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.report_tab_selector, 0, 0);
        tabLayout.getTabAt(3).setCustomView(tabFour);

    }

    /**
     * The page order set here defines the positions used by the page listener,
     * UploadFragmentCommunication and setTab; only the Upload page receives the bean, and its
     * arguments are set before the pager is attached.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        downloadFragment = new DownloadFragment();
        uploadFragmentNew = new UploadFragmentNew();
        solutionsFragment = new SolutionsFragment();
        reportsFragment = new ReportsFragment();

        adapter.addFrag(downloadFragment, "Download");
        adapter.addFrag(uploadFragmentNew, "Upload");
        adapter.addFrag(solutionsFragment, "Solutions");
        adapter.addFrag(reportsFragment, "Reports");
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bean);

        adapter.getItem(1).setArguments(bundle);

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(mPageChangeListener);

    }

    /**
     * getItem returns the instances passed to addFrag, looked up by position, so the page
     * listener's getItem calls reach the same fragment objects created in setupViewPager.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Both lists grow together, so title i always belongs to fragment i.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.help) {
            ShowHelp();
        }
    }


    /**
     * Only the "take_picture" status acts, opening the picture dialog on the Upload page at
     * position 1; any other status does nothing.
     */
    private void UploadFragmentCommunication(String status) {
        if(status.equalsIgnoreCase("take_picture")){
            UploadFragmentNew fragment = (UploadFragmentNew)adapter.getItem(1);
            fragment.showTakePictureDialog(true);
        }
    }

    /**
     * Returns early while a tour is running, and builds one only when the Download page is
     * showing; the four showcase views follow tab order, each dismissed by a touch, with this
     * activity registered for their close and dismiss callbacks.
     */
    public void ShowHelp() {
        if(isOverlayShown ){
            return;
        }
        if(viewPager.getCurrentItem() == 0){
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(500); // half second between each showcase view

            sequence = new MaterialShowcaseSequence(this);

            sequence.setConfig(config);
            final MaterialShowcaseView download_tab = new MaterialShowcaseView.Builder(this)
                    .setTarget(tabLayout.getTabAt(0).getCustomView())
                    .setContentText("Download/Email Question Paper")
                    .setDelay(500)
                    .setDismissOnTouch(true).build();

                final MaterialShowcaseView upload_tab = new MaterialShowcaseView.Builder(this)
                        .setTarget(tabLayout.getTabAt(1).getCustomView())
                        .setContentText("Attempt Paper & Upload Sheets")
                        .setDelay(500)

                        .setDismissOnTouch(true).build();


            final MaterialShowcaseView solution_tab = new MaterialShowcaseView.Builder(this)
                    .setTarget(tabLayout.getTabAt(2).getCustomView())
                    .setContentText("Get Solutions after uploading")
                    .setDelay(500)
                    .setDismissOnTouch(true).build();

            final MaterialShowcaseView report_tab = new MaterialShowcaseView.Builder(this)
                    .setTarget(tabLayout.getTabAt(3).getCustomView())
                    .setContentText("Get Corrective Action Report and Answer Sheets")
                    .setDelay(500)
                    .setDismissOnTouch(true).build();


                download_tab.setCommunicationManager(TestPhasesTabs.this);
                upload_tab.setCommunicationManager(TestPhasesTabs.this);
                solution_tab.setCommunicationManager(TestPhasesTabs.this);
                report_tab.setCommunicationManager(TestPhasesTabs.this);




                    sequence.addSequenceItem(download_tab);
                    sequence.addSequenceItem(upload_tab);
                    sequence.addSequenceItem(solution_tab);
                    sequence.addSequenceItem(report_tab);

                    sequence.start();
                    // Cleared again in dismissed(), which allows the next ShowHelp call to start a
                    // new tour.
                    isOverlayShown = true;
                }
            }



    @Override
    public void closeClicked() {
        // sequence is assigned in ShowHelp before any showcase view that can call back here
        // exists; this stops the remaining items from being shown.
        sequence.setIscontinue(false);
    }
    @Override
    public void dismissed() {
        isOverlayShown = false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (tabLayout != null && tabLayout == findViewById(R.id.tabs)) {
            tabLayout = null;
        }
        super.onDestroy();
    }
    public void setIsProceeded(boolean isProceeded) {
        this.isProceeded = isProceeded;
    }

    /**
     * Does nothing before setupActivity has created the adapter or when position is out of range;
     * for example, position 4 with four pages is ignored.
     */
    public void setTab(int position){
        if(adapter == null)
            return;
        if(adapter.getCount() > position){
            viewPager.setCurrentItem(position,true);
        }
    }
}
