/*
 * Runs the home screen: a toolbar, a right-edge navigation drawer and a dashboard fragment, plus
 * background sync started from the activity lifecycle. onCreate opens the database and adds the
 * dashboard once, finding it by tag so a re-created activity reuses it. When online, it also
 * queues the general upload job and starts one upload service for each pending sheet row whose
 * image file still exists. onResume refreshes the header, asks the server for subjects whenever
 * the local subjects table is empty, and shows a dialog for a notification intent. Server replies
 * return through getWebResponse, keyed by service type, while init and registerInBackground copy a
 * stored push token into preferences and send it to the backend.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundSheetUploading;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.fragments.B2CDashboard;
import com.TalviMex.android.TCY_K12.fragments.BannerFragment;
import com.TalviMex.android.TCY_K12.fragments.NavigationDrawerFragment;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.SubjectHandler;
import com.TalviMex.android.TCY_K12.model.UploadSheetBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.testplatform.TestAnalysisNew;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for its toolbar controls and the OnWebServiceResult callback
 * for every CallAddr request it starts, so both the subject load and the token send report back to
 * getWebResponse on this instance.
 */
public class B2CHomepage extends AppCompatActivity implements View.OnClickListener,OnWebServiceResult
{
    FrameLayout container;
    /**
     * Public and static, so the helper is reachable without an instance and outlives this object;
     * onCreate always replaces it with a newly opened helper, while onResume and getWebResponse
     * only re-fetch it through CommonUtilities.getDBObject when it is null.
     */
    public static DBHelper dbhelper;
    /**
     * Public and static, set in onCreate from the layout; onClick opens and closes it from the
     * right edge.
     */
    public static DrawerLayout    drawer;
    /**
     * Operation code for executeQuery's switch; it is separate from
     * CommonUtilities.SERVICE_TYPE.LOAD_SUBJECTS, which tags the reply handled in getWebResponse.
     */
    static final int LOAD_SUBJECTS = 0;

    public CustomTextviews help;
    private DrawerLayout Drawer;
    ImageView listing;
    private ActionBarDrawerToggle mDrawerToggle;
    B2CDashboard dashboard;
    FragmentManager fragmentManager;
    String userId;
    String url;
    String regId;
    String city;
    private BannerFragment dialogFragment;
    public ImageButton rt_icon_menu;

    TextView text_header;
    Handler handler;
    /**
     * Holds the latest subject request; each executeQuery call that goes online replaces it with a
     * new request.
     */
    CallAddr Task;
    /**
     * Push token copied from the fcm_token preference; sendRegistrationIdToBackend and
     * storeRegistrationId read it after registerInBackground's worker step fills it.
     */
    String regid;

    ImageView dsahboard_help_screen;


    @Override
    protected void onResume()
    {
        super.onResume();
        // The static helper is re-created when null, because checkSubjects below queries it
        // directly and would fail without it.
        if(dbhelper==null)
            dbhelper = CommonUtilities.getDBObject(B2CHomepage.this);

        // The header shows the stored common_name only when that preference exists; otherwise the
        // text set by the layout stays.
        if(SharedPrefManager.getPrefVal(B2CHomepage.this, "common_name")!=null){
            text_header.setText(SharedPrefManager.getPrefVal(B2CHomepage.this, "common_name"));

        }


        CommonUtilities.exportDB(this);

        CommonUtilities.hideKeyboard(this);

        // Runs on every resume but only makes a network request while the subjects table is empty,
        // so once a load succeeds later resumes do nothing here.
        checkSubjects();

        // The extra is removed after the dialog is built, so later resumes with the same intent do
        // not show the notification again.
        if(getIntent().hasExtra("came_from_notification")){
            showNotification(getIntent());
            getIntent().removeExtra("came_from_notification");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void checkSubjects()
    {
        // A count of zero means no subjects are stored yet, which is the only case that triggers a
        // fetch.
        if(dbhelper.getFullCount("subjects","")==0)
        {
            executeQuery(LOAD_SUBJECTS);
        }
    }

    /**
     * Builds a form request for the given operation code; any code other than LOAD_SUBJECTS falls
     * out of the switch and nothing is sent.
     */
    private void executeQuery(int operation)
    {
        switch(operation)
        {
            case LOAD_SUBJECTS:
                FormBody.Builder builder=new FormBody.Builder();
                builder.add("action","user_class");
                builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                // Offline, the request is skipped with no message; the table is still empty, so
                // the next onResume tries again.
                if(NetworkStatus.getInstance(this).isConnectedToInternet())
                {
                    // Runs asynchronously; the reply arrives in getWebResponse tagged
                    // SERVICE_TYPE.LOAD_SUBJECTS.
                    Task=new CallAddr(this, CommonUtilities.getDomainOneUrl(this)+ "/app/sas_wts_Services/k12_app_services_20.php",builder,CommonUtilities.SERVICE_TYPE.LOAD_SUBJECTS,this);
                    Task.execute();
                }
                break;
        }
    }
    /**
     * Scans tests_sheet for this user's rows with upload_status 0 and starts one
     * BackgroundSheetUploading service per row whose image file is present; rows whose file is
     * gone are left in the table as they are.
     */
    private void executeSql(){
        String sql = "select * from tests_sheet where user_id=? and upload_status=?";
        // The user filter uses the k12_linked_id preference, not user_id, and the status is bound
        // as the text 0.
        Cursor tmp_Cursor = dbhelper.getRows(sql,new String[]{SharedPrefManager.getPrefVal(this, "k12_linked_id"),"0"});
        // moveToFirst returns false on an empty result, so the loop never runs and only close is
        // reached.
        if (tmp_Cursor.moveToFirst()) {
            do {
                // Columns are read by position, 1 through 8, so this depends on the column order
                // returned by select *; adding or reordering table columns shifts which value
                // lands in each bean field.
                UploadSheetBean uploadSheetBean = new UploadSheetBean();
                uploadSheetBean.setTestId(tmp_Cursor.getString(1));
                uploadSheetBean.setUser_id(tmp_Cursor.getString(2));
                uploadSheetBean.setProduct_id(tmp_Cursor.getString(3));
                uploadSheetBean.setOrder_id(tmp_Cursor.getString(4));
                uploadSheetBean.setPaper_lot_id(tmp_Cursor.getString(5));
                uploadSheetBean.setSheetNumber(tmp_Cursor.getString(6));
                uploadSheetBean.setUpload_status(tmp_Cursor.getString(7));
                uploadSheetBean.setImage_url(tmp_Cursor.getString(8));
                // Column 8 holds a local image path; the existence check keeps a service from
                // being started for a file that has been deleted.
                File file = new File(uploadSheetBean.getImage_url());
                if(file.exists()){
                    Intent it = new Intent(B2CHomepage.this, BackgroundSheetUploading.class);
                    it.putExtra("operation", "upload_single_sheet");
                    it.putExtra("data", uploadSheetBean);
                    // Each row gets its own start request, so three pending rows with files give
                    // three separate startService calls carrying different beans.
                    startService(it);
                }
            } while (tmp_Cursor.moveToNext());
        }
        // Closed after the loop on both the empty and non-empty paths.
        tmp_Cursor.close();


    }



    /*---------UI*/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2c_activity_main);
        fragmentManager = getSupportFragmentManager();
        // A new helper is opened on every create, replacing whatever the static field held before.
        dbhelper=new DBHelper(this);
        dbhelper.open();
        Toolbar toolbar=(Toolbar)findViewById(R.id.b2c_activity);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The back arrow is tinted white, but it only appears if home-as-up display is enabled,
        // which the calls above turn off.
        Drawable drawable = ContextCompat.getDrawable(B2CHomepage.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        //header view
        text_header = (TextView) toolbar.findViewById(R.id.header_txt);
        rt_icon_menu = (ImageButton) toolbar.findViewById(R.id.rt_icon_new);
        dsahboard_help_screen = findViewById(R.id.dsahboard_help_screen);
        // One-time help overlay: it is shown on the first launch and the flag is set at once, so
        // it appears only once even if the user never taps it.
        if (!SharedPrefManager.getBooleanPrefVal(B2CHomepage.this, "dashboard_screen")){
            dsahboard_help_screen.setVisibility(View.VISIBLE);
            SharedPrefManager.setBooleanPrefVal(B2CHomepage.this, "dashboard_screen", true);
        }
        // Tapping the overlay anywhere hides it for the rest of this activity's life.
        dsahboard_help_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dsahboard_help_screen.setVisibility(View.GONE);
            }
        });
        container= (FrameLayout)findViewById(R.id.container);
        help=(CustomTextviews)toolbar.findViewById(R.id.help);
        help.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, Typeface.NORMAL);
        help.setOnClickListener(this);
        help.setVisibility(View.GONE);
        listing=(ImageView)toolbar.findViewById(R.id.switch_icon);
        listing.setOnClickListener(this);
        rt_icon_menu.setOnClickListener(this);

        CommonUtilities.setTypeface(B2CHomepage.this, text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        // The account-switch icon is shown only for user_type 2 and hidden for every other value.
        if(SharedPrefManager.getIntPrefVal(B2CHomepage.this, "user_type")==2)
            listing.setVisibility(View.VISIBLE);
        else
            listing.setVisibility(View.GONE);
        // init reads userId, so it must be assigned before init is called.
        userId=SharedPrefManager.getPrefVal(this, "user_id");
        init();
        // Created after init, yet registerInBackground's retry still finds it: onPostExecute runs
        // later on the main thread, after onCreate has returned.
        handler=new Handler();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Looking up by tag keeps a re-created activity from stacking a second dashboard on the
        // one the fragment manager restored.
        dashboard = (B2CDashboard) fragmentManager.findFragmentByTag("dashboard");
        if (dashboard == null) {
            dashboard = new B2CDashboard();

            // The launching intent's extras become the dashboard's arguments.
            dashboard.setArguments(getIntent().getExtras());
            // The commit is asynchronous, so the dashboard attaches after this method's current
            // pass rather than immediately.
            fragmentManager.beginTransaction().add(R.id.container, dashboard, "dashboard").addToBackStack(null).commit();
        }


        ((NavigationDrawerFragment) getSupportFragmentManager().getFragments().get(0)).setUp(R.id.navigation_drawer, drawer);
        CommonUtilities.changeStatusbar(B2CHomepage.this);
        // Both uploads start only when online: enqueueWork schedules the general upload job, and
        // executeSql starts a service per pending sheet row.
        if (NetworkStatus.getInstance(B2CHomepage.this).isConnectedToInternet()) {
            BackgroundUploading.enqueueWork(this, new Intent(this, BackgroundUploading.class));
            executeSql();
        }

        // A launch from the share flow needs both extras; the serialized data is passed unchanged
        // to the upload start screen, which opens on top of this one.
        if(getIntent().hasExtra("came_from_share_activity") && getIntent().hasExtra("data")){
            Intent it = new Intent(B2CHomepage.this, SubjectiveTestDirectUploadStartScreen.class);
            it.putExtra("came_from_share_activity",true);
            it.putExtra("data", getIntent().getSerializableExtra("data"));
            startActivity(it);
        }

    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }



    /**
     * Non-cancelable dialog that offers the location settings screen; either button sets the gps
     * preference to true, so it records that the prompt was answered, not that location was
     * switched on.
     */
    public void showSettingsAlert()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("GPS is settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                SharedPrefManager.setBooleanPrefVal(B2CHomepage.this, "gps", true);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                SharedPrefManager.setBooleanPrefVal(B2CHomepage.this, "gps", true);
            }
        });
        alertDialog.show();
    }
    /**
     * Back finishes this activity and still hands the event to the superclass; other keys go
     * straight to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){

            B2CHomepage.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /*===================== Functions */
    public void removeCurrentFragment(Fragment fragment)
    {
        // A null fragment still commits an empty transaction, which changes nothing.
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        if(fragment!=null)
            fragmentManager.remove(fragment);
        fragmentManager.commit();

    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id for the three toolbar controls registered in onCreate.
        switch(v.getId())
        {
            case R.id.rt_icon_new:
                // Toggles the right-edge drawer: closes all drawers if it is open, otherwise opens
                // it.
                if(drawer.isDrawerOpen(Gravity.RIGHT))
                    drawer.closeDrawers();
                else
                    drawer.openDrawer(Gravity.RIGHT);
                break;

            case R.id.help:
                // Closing the drawer is best-effort: any exception from the cast or an empty
                // fragment list is swallowed so the help still shows.
                try{
                    ((NavigationDrawerFragment) getSupportFragmentManager().getFragments().get(0)).CloseDrawer();
                }catch (Exception e){

                }

                dashboard.ShowHelp();
                break;

            case R.id.switch_icon:
                Intent i = new Intent(B2CHomepage.this, AccountListingSAS.class);
                startActivity(i);
                // Slide-up animation for the account list opening.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
        }
    }


    /**
     * Forwards a new image path to the first fragment in the manager; that fragment must be the
     * NavigationDrawerFragment, or the cast throws.
     */
    public void refreshImage(String path)
    {
        ((NavigationDrawerFragment) getSupportFragmentManager().getFragments().get(0)).refreshImage(path);
    }


    /**
     * Keeps the stored app version current, then, for a signed-in user with no stored regid,
     * starts token registration when CommonUtilities.checkPlayServices passes and first_tym is 0.
     */
    private void init()
    {
        int appVersion = CommonUtilities.getAppVersion(getApplicationContext());
        int versionCode = SharedPrefManager.getIntPrefVal(getApplicationContext(), "appVersion");

        // Rewrites the stored version only when it differs; for example, stored 0 and app 12
        // writes 12, while stored 12 and app 12 writes nothing.
        if (versionCode == 0 || versionCode != appVersion)
        {
            int versionCodeNew = appVersion;
            SharedPrefManager.setIntPrefVal(getApplicationContext(), "appVersion", versionCodeNew);
        }


        // Registration is skipped entirely when userId is empty.
        if(!userId.equalsIgnoreCase(""))
        {
            // A stored regid means registration already ran once, so nothing more is done on this
            // launch.
            if((SharedPrefManager.getPrefVal(this,"regid")).equalsIgnoreCase(""))
            {
                if(CommonUtilities.checkPlayServices(B2CHomepage.this))
                {
                    //For Notifications
                    regid = SharedPrefManager.getPrefVal(this, "fcm_token");
                    if (TextUtils.isEmpty(regId) && SharedPrefManager.getIntPrefVal(this, "first_tym")==0)
                        registerInBackground();
                }
            }
        }
    }

    /**
     * Copies the fcm_token preference into the regid preference on a worker thread, then on the
     * main thread either retries after an error or sends the token and stores it.
     */
    private void registerInBackground()
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String msg = "";
                try
                {
                    regid=SharedPrefManager.getPrefVal(B2CHomepage.this, "fcm_token") ;
                    SharedPrefManager.setPrefVal(B2CHomepage.this, "regid", regid);


                    // The message text is the success signal: onPostExecute checks it for the word
                    // Error rather than getting a separate flag.
                    msg = "Device registered, registration ID=" + regid;
                }
                catch (Exception ex)
                {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
            @Override
            protected void onPostExecute(String msg)
            {
                // Any message containing Error schedules another full attempt 5000 ms later
                // through the handler created in onCreate.
                if(msg.contains("Error"))
                {
                    //Retry
                    handler.postDelayed(new Runnable()
                    {
                        public void run() {
                            registerInBackground();
                        }
                    }, 5000);
                }
                else
                {
                    // Sending comes before storing; the send is asynchronous, so the local store
                    // happens without waiting for the server reply.
                    sendRegistrationIdToBackend();
                    storeRegistrationId(B2CHomepage.this, regid);
                }
            }
        }.execute(null, null, null);
    }



    /**
     * Saves the token under registration_id and re-saves the current app version under the same
     * appVersion key that init compares against.
     */
    private void storeRegistrationId(Context context, String regId)
    {
        int appVersion = CommonUtilities.getAppVersion(context);
        SharedPrefManager.setPrefVal(context, "registration_id", regId);
        SharedPrefManager.setIntPrefVal(context, "appVersion", appVersion);
    }

    /**
     * Posts the token with the user id and user_type; the value from getGoogleAccount fills both
     * email and name. Any exception while building or starting the request is printed and dropped.
     */
    private void sendRegistrationIdToBackend()
    {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "android_user");
            builder.add("email", CommonUtilities.getGoogleAccount(B2CHomepage.this));
            builder.add("name", CommonUtilities.getGoogleAccount(B2CHomepage.this));
            builder.add("regId", regid);
            builder.add("user_id", SharedPrefManager.getPrefVal(B2CHomepage.this, "user_id"));
            // user_type is stored as an int and turned into text here, because form fields take
            // strings.
            builder.add("user_type", "" + SharedPrefManager.getIntPrefVal(B2CHomepage.this, "user_type"));

            CallAddr addr = new CallAddr(B2CHomepage.this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", builder, CommonUtilities.SERVICE_TYPE.SEND_REG_ID, B2CHomepage.this);
            addr.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void getWebResponse(final String result, final CommonUtilities.SERVICE_TYPE type)
    {
        // Callback for both requests; the service type chosen when the request was built picks the
        // branch.
        switch(type)
        {
            case SEND_REG_ID:
                try {
                    JSONObject jsonobject = new JSONObject(result);
                } catch (Exception e) {
                }
                break;

            case LOAD_SUBJECTS:
                // A non-success reply leaves the table untouched and still empty, so the next
                // onResume asks again.
                if(CommonUtilities.checkSuccess(result))
                {
                    //Parse
                    if(dbhelper==null)
                        dbhelper = CommonUtilities.getDBObject(B2CHomepage.this);
                    try{
                    JSONObject json=new JSONObject(result);
                    // Expects a details array; a missing key or bad JSON throws, is caught below,
                    // and leaves the stored subjects as they were.
                    JSONArray array=json.getJSONArray("details");
                    List<SubjectHandler> subjects=new ArrayList<SubjectHandler>();

                    for(int i=0;i<array.length();i++)
                    {
                        JSONObject jsonobj=array.getJSONObject(i);
                        SubjectHandler subject=new SubjectHandler();
                        // Each field is optional: a missing key leaves that bean field unset;
                        // subject_id is read as an int and turned into text, so 7 becomes "7".
                        if(jsonobj.has("subject_id"))
                            subject.setSubject_id(""+jsonobj.getInt("subject_id"));
                        if(jsonobj.has("subject_name"))
                            subject.setSubject_name(jsonobj.getString("subject_name"));
                        if(jsonobj.has("subject_icon"))
                            subject.setImage_path(jsonobj.getString("subject_icon"));
                        subjects.add(subject);
                    }
                    // Old rows are wiped only when at least one subject arrived, so an empty
                    // details array keeps the current cache; the delete and insert are separate
                    // calls.
                    if(subjects.size()>0)
                    {
                        dbhelper.deleteRecords("subjects","",null);
                        dbhelper.insertSubjects(subjects);
                    }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);

    }

    /**
     * Builds a dialog from the notification extras by type: 2 loads a web page, 7 shows a message
     * closed only by its cross, and the types listed further down share a dialog whose button
     * opens a screen chosen by type. Any other type shows nothing, and any exception while
     * building is printed and dropped.
     */
    private void showNotification(final Intent intent){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(B2CHomepage.this);
            final LayoutInflater inflater = LayoutInflater.from(B2CHomepage.this);
            View view;
            TextView title, message, negative, cross;
            Button positive;
            View separator;
            // A missing type extra defaults to 0, which reaches the default branch and returns
            // without a dialog.
            final int type = intent.getIntExtra("type", 0);
            switch (type){
                case 2:
                    // Web page from the notification, shown in a dialog
                    final Dialog dialog = new Dialog(B2CHomepage.this, R.style.TransparentDialog);
                    dialog.setContentView(R.layout.web_dialog);
                    final WebView web = (WebView) dialog.findViewById(R.id.webPageLoad);
                    final ImageView txt = (ImageView) dialog.findViewById(R.id.webPageLoad_close);
                    final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.webLinkLoading);
                    // JavaScript is enabled for the page, while file and content access are
                    // switched off for this WebView.
                    web.getSettings().setJavaScriptEnabled(true);
                    web.getSettings().setAllowFileAccess(false);
                    web.getSettings().setAllowContentAccess(false);
                    web.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Every navigation is handled here and true is returned, so http and
                            // https links load in the same view and all other schemes are dropped.
                            if (isWebUrl(url))
                                view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The spinner is hidden when the first page finishes and stays hidden
                            // for later pages.
                            if (progressBar.isShown()) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                    // The URL is read from the activity's current intent; a null or non-web URL
                    // returns before the dialog is shown.
                    String url = getIntent().getStringExtra("url");
                    CommonUtilities._Log(CommonUtilities.logs.e, "URL", url + " ll ");
                    if (!isWebUrl(url))
                        return;
                    // Transparent window background, so only the layout's own content is visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(B2CHomepage.this, android.R.color.transparent)));
                    web.loadUrl(url);
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                    return;
                case 7:
                    // Message-only dialog, closed with the cross
                    view = inflater.inflate(R.layout.alert_dialog, null);
                    title = (TextView) view.findViewById(R.id.title);
                    message = (TextView) view.findViewById(R.id.text);
                    positive = (Button) view.findViewById(R.id.positive);
                    negative = (Button) view.findViewById(R.id.negative);
                    cross = (TextView) view.findViewById(R.id.cross);

                    // Title and HTML message come from the extras; LinkMovementMethod makes links
                    // in the message tappable.
                    title.setText(intent.getStringExtra("title"));
                    message.setText(Html.fromHtml(intent.getStringExtra("message")));
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                    CommonUtilities.setTypeface(B2CHomepage.this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                    CommonUtilities.setTypeface(B2CHomepage.this, title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
                    CommonUtilities.setTypeface(B2CHomepage.this, message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
                    builder.setView(view);
                    // Not cancelable by back or outside tap, and both buttons are hidden, so the
                    // cross is the only way to close this dialog.
                    builder.setCancelable(false);
                    positive.setVisibility(View.GONE);
                    negative.setVisibility(View.GONE);
                    final AlertDialog alertDialog1 = builder.create();

                    cross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog1.dismiss();
                        }
                    });

                    alertDialog1.show();
                    return;
                // These types fall through to the shared dialog below; they differ in the button
                // label and in what the button handler opens.
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 16:
                    break;
                // Unlisted types, including 0, 14 and 15, return without showing anything.
                default:
                    return;
            }

            view = inflater.inflate(R.layout.alert_dialog, null);
            title = (TextView) view.findViewById(R.id.title);
            message = (TextView) view.findViewById(R.id.text);
            positive = (Button) view.findViewById(R.id.positive);
            negative = (Button) view.findViewById(R.id.negative);
            separator = view.findViewById(R.id.header_separator);
            cross = (TextView) view.findViewById(R.id.cross);


            // Button label: the button_text extra wins, otherwise Update for type 3, otherwise
            // View.
            if (intent.hasExtra("button_text"))
                positive.setText(intent.getStringExtra("button_text"));
            else if (type == 3)
                positive.setText("Update");
            else
                positive.setText("View");
            negative.setVisibility(View.GONE);
            negative.setText("Later");


            // Only type 1 shows the title, cross and separator; all other shared types show just
            // the message and button.
            if(type == 1) {
                title.setVisibility(View.VISIBLE);
                cross.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
                cross.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }

            CommonUtilities.setTypeface(B2CHomepage.this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            CommonUtilities.setTypeface(B2CHomepage.this, title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(B2CHomepage.this, message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(B2CHomepage.this, positive, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            title.setText(intent.getStringExtra("title"));
            message.setText(Html.fromHtml(intent.getStringExtra("message")));
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            // Outside taps do not close this dialog, but back does.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(true);

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, then the button routes by type; type 1 has no
                    // branch, so its button only closes the dialog.
                    alertDialog.dismiss();
                        switch (type){
                            case 3:
                                try {
                                    // Tries the store app's market URI first and falls back to the
                                    // https store page when no activity handles it.
                                    Uri uri = Uri.parse("market://details?id=" + B2CHomepage.this.getPackageName());
                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    finishACTIVITY();
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + B2CHomepage.this.getPackageName());
                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    finishACTIVITY();
                                }
                                break;
                            case 4:
                                Intent it = new Intent(B2CHomepage.this, MyWalletNew.class);
                                startActivity(it);
                                finishACTIVITY();
                                break;
                            case 5:
                                it = new Intent(B2CHomepage.this, BuyPacksNew.class);
                                Bundle b = intent.getExtras();
                                // extras_for_notification holds a JSON string; a parse failure or
                                // missing key is printed and the screen is not opened.
                                String data = b.getString("extras_for_notification");
                                try{
                                    JSONObject obj = new JSONObject(data);
                                    it.putExtra("Class_name",obj.getString("Class_name"));
                                    it.putExtra("Class_Id",obj.getString("Class_Id"));
                                    startActivity(it);
                                    finishACTIVITY();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                                break;
                            case 6:
                                it = new Intent(B2CHomepage.this, TestPhasesTabs.class);
                                Bundle b1 = intent.getExtras();
                                String data1 = b1.getString("extras_for_notification");
                                try {
                                    JSONObject object = new JSONObject(data1);
                                    it.putExtra("phase",object.getString("phase"));
                                    it.putExtra("T_name",object.getString("test_name"));
                                    // Numbers arrive as strings and are converted, so "42" becomes
                                    // Integer 42 and topic_id becomes a Long; a non-numeric value
                                    // throws, is caught below, and nothing opens.
                                    it.putExtra("test_id",Integer.valueOf(object.getString("test_id")));
                                    it.putExtra("que_count",Integer.valueOf(object.getString("que_count")));
                                    it.putExtra("lot_id",Integer.valueOf(object.getString("lot_id")));
                                    it.putExtra("topic_name",object.getString("topic_name"));
                                    it.putExtra("topic_id",Long.valueOf(object.getString("topic_id")));

                                    // topic_name also goes into preferences as well as the intent.
                                    SharedPrefManager.setPrefVal(B2CHomepage.this, "topic_name", object.getString("topic_name"));

                                    startActivity(it);
                                    finishACTIVITY();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                    break;
                            case 8:
                                it = new Intent(B2CHomepage.this, MyPacks.class);
                                Bundle b2 = intent.getExtras();
                                String data2 = b2.getString("extras_for_notification");
                                try {
                                    JSONObject obj = new JSONObject(data2);
                                    // Type 8 passes its values through preferences rather than
                                    // intent extras, and opens MyPacks only after all three keys
                                    // are read.
                                    SharedPrefManager.setPrefVal(B2CHomepage.this, "selected_package", obj.getString("selected_package"));
                                    SharedPrefManager.setPrefVal(B2CHomepage.this, "product_id", obj.getString("product_id"));
                                    SharedPrefManager.setPrefVal(B2CHomepage.this, "test_type", obj.getString("test_type"));
                                    startActivity(it);
                                    finishACTIVITY();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 9:
                                // Types 9 through 13 open their screens with no extra data.
                                it = new Intent(B2CHomepage.this, AssignedTestsActivity.class);
                                startActivity(it);

                                break;
                            case 10:
                                it = new Intent(B2CHomepage.this, StudyMaterial.class);
                                startActivity(it);

                                break;
                            case 11:
                                it = new Intent(B2CHomepage.this, Messages.class);
                                startActivity(it);

                                break;
                            case 12:
                                it = new Intent(B2CHomepage.this, MyTrainerNew.class);
                                startActivity(it);

                                break;
                            case 13:
                                it = new Intent(B2CHomepage.this, MyReports.class);
                                startActivity(it);

                                break;
                            case 16:
                                it = new Intent(B2CHomepage.this, TestAnalysisNew.class);
                                b = intent.getExtras();
                                data = b.getString("extras_for_notification");
                                CommonUtilities._Log(CommonUtilities.logs.e, "Data", data);
                                // Unlike types 5, 6 and 8, type 16 opens TestAnalysisNew even when
                                // parsing fails, just without test_id and came_from_sas.
                                try {
                                    JSONObject obj = new JSONObject(data);
                                    it.putExtra("test_id",obj.getString("test_id"));
                                    it.putExtra("came_from_sas",1);
                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                                }
                                startActivity(it);

                                break;
                        }
                }
            });

            // The Later button is hidden for every type, so this listener only runs if it is made
            // visible.
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void finishACTIVITY(){

    }

    /**
     * True only for http or https schemes, compared case-insensitively, so capitals still match;
     * null, a path with no scheme, or schemes such as file or javascript return false.
     */
    private static boolean isWebUrl(String url) {
        if (url == null)
            return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Shows a non-cancelable BannerFragment with the given arguments; the show is skipped while
     * the activity is finishing, so no dialog opens on a closing screen.
     */
    public void showBanner(Bundle bundle){
        FragmentManager fm = getSupportFragmentManager();
        dialogFragment = new BannerFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setCancelable(false);
        if(!isFinishing()){
            dialogFragment.show(fm, "Sample Fragment");
            CommonUtilities._Log(CommonUtilities.logs.e,"ShowBanner", "Function after last ");
        }
    }
}
