/*
 * Runs the tutor's home screen: a dashboard of tiles and text links that each open another screen,
 * a side drawer for account actions, and start-up work tied to the signed-in user. onCreate sets
 * up the toolbar and drawer toggle, then initApp binds views and fills them from shared
 * preferences, then init sends the stored push token to the server through CallAddr, whose reply
 * comes back in getWebResponse. Clicks from the dashboard and the drawer are routed through
 * onClick and onNavigationItemSelected. onResume shows a one-time notification dialog when the
 * launch intent asks for it, and reloads the profile picture each time.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.LoginSignupBase;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.barcode.BarcodeBook;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.userprofile.ChangeUsernameView;
import com.TalviMex.android.TCY_K12.userprofile.MyProfileTutor;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.navigation.NavigationView;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * The activity is its own click listener, drawer-item listener and web-service callback, so every
 * handler below reads and writes the same fields declared here.
 */
public class TutorDashboardNew extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, OnWebServiceResult, ChangeUsernameView.OnUserNameChangeResult {

    private NavigationView navigationView;
    /**
     * userId is read from "user_id" in initApp, and init depends on it being set first. regid
     * holds the "fcm_token" value that sendRegistrationIdToBackend posts.
     */
    String userId, regid;
    TextView tv_ppt,tv_centre_name, tv_remedial, tv_schedule, tv_reports, tv_more, tv_test, tv_scan, tv_challengeZone;
    LinearLayout lin_test, lin_scan, lin_challangeZone, lin_more;
    TextView tv_challengeZone_Dashboard;
    private RelativeLayout rv2_dashboard;
    /**
     * parent is the LinearLayout that holds rv2_dashboard; its children share space by weight, and
     * it is also the view handed to noNetworkRetry for its retry prompt.
     */
    LinearLayout parent;
    private RelativeLayout rl_challengeZone_Dashboard;
    /**
     * A value of 0 hides the banner row and gives rv2_dashboard more weight, and any other value
     * shows the banner. It is read once in initApp, so a later change to the preference is only
     * seen when the activity is created again.
     */
    int UpcomingCZ_bool;
    String UpcomingCZ_name;
    String centre_image_path;
    ImageView centre_img;

    /**
     * Elapsed-realtime stamp of the last accepted click, used by onClick's one-second gate; it
     * starts at 0, so the first click passes once the device has been up for more than a second.
     */
    private long mLastClickTime = 0;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is still true leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    TextView userNameNav;
    public ImageView profile_picture;
    private RelativeLayout profile_pic_edit_icon;
    private CustomTextviews icEditPhoto;
    /**
     * missedAlert holds the "Notify" extra; the value "1" makes initApp show a dialog built from
     * the intent's title and message extras.
     */
    String missedAlert, regId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_dashboard_new);
        // Read before initApp runs, because initApp checks it.
        missedAlert = getIntent().getStringExtra("Notify");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        // initApp must run before init: init reads userId and, when offline, passes parent to
        // noNetworkRetry, and initApp sets both.
        initApp();
        init();
    }

    public void initApp() {
        tv_test = (TextView) findViewById(R.id.tv_test);
        tv_scan = (TextView) findViewById(R.id.tv_scan);
        tv_challengeZone = (TextView) findViewById(R.id.tv_challengeZone);
        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_schedule = (TextView) findViewById(R.id.tv_schedule);
        tv_remedial = (TextView) findViewById(R.id.tv_remedial);
        tv_reports = (TextView) findViewById(R.id.tv_reports);
        tv_ppt = (TextView) findViewById(R.id.tv_ppt);
        lin_more = (LinearLayout) findViewById(R.id.lin_more);
        lin_challangeZone = (LinearLayout) findViewById(R.id.lin_challangeZone);
        lin_scan = (LinearLayout) findViewById(R.id.lin_scan);
        lin_test = (LinearLayout) findViewById(R.id.lin_test);
        centre_img = findViewById(R.id.centre_img);
        tv_centre_name = findViewById(R.id.tv_centre_name);

        rv2_dashboard = (RelativeLayout) findViewById(R.id.rv2_dashboard);
        // The weights below are written into rv2_dashboard's LinearLayout params, so its parent
        // must be a LinearLayout or this cast throws.
        parent = (LinearLayout) rv2_dashboard.getParent();
        rl_challengeZone_Dashboard = (RelativeLayout) findViewById(R.id.rl_Dashboard_ChallengeZone_Text);
        tv_challengeZone_Dashboard = (TextView) findViewById(R.id.tv_Dashboard_ChallengeZone_Text);
        tv_challengeZone_Dashboard.setOnClickListener(this);
        UpcomingCZ_bool = SharedPrefManager.getIntPrefVal(this, "UpcomingCZ_bool");
        UpcomingCZ_name = SharedPrefManager.getPrefVal(this, "UpcomingCZ_name");
        tv_challengeZone_Dashboard.setText(UpcomingCZ_name);
        // Example: with the banner hidden, rv2_dashboard takes weight 1.6; with the banner visible
        // it drops to 1.3 so the banner row has room. The params are changed in place, and because
        // this runs in onCreate the first layout pass already uses them.
        if (UpcomingCZ_bool == 0) {
            rl_challengeZone_Dashboard.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                    rv2_dashboard.getLayoutParams();
            lp.weight = 1.6f;
        } else {
            rl_challengeZone_Dashboard.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                    rv2_dashboard.getLayoutParams();
            lp.weight = 1.3f;
        }

        lin_challangeZone.setOnClickListener(this);
        lin_test.setOnClickListener(this);
        lin_scan.setOnClickListener(this);
        tv_ppt.setOnClickListener(this);
        tv_reports.setOnClickListener(this);
        tv_remedial.setOnClickListener(this);
        tv_schedule.setOnClickListener(this);
        lin_more.setOnClickListener(this);

        //Navigation drawer

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        userId = SharedPrefManager.getPrefVal(this, "user_id");
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        Menu navMenu = navigationView.getMenu();
        // The fee item is hidden here, so while it stays hidden the drawer never delivers the fee
        // case in onNavigationItemSelected.
        navMenu.findItem(R.id.fee).setVisible(false);
        userNameNav = (TextView) headerView.findViewById(R.id.nav_username);
        profile_pic_edit_icon = (RelativeLayout) headerView.findViewById(R.id.profile_pic_edit_icon);
        icEditPhoto = headerView.findViewById(R.id.pencil_icon);
        icEditPhoto.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        userNameNav.setText(SharedPrefManager.getPrefVal(this, "c_name"));

        // Background upload work is queued only when a connection is present; when offline,
        // nothing is queued from this screen.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            Intent mServiceIntent = new Intent(this, BackgroundUploading.class);
            BackgroundUploading.enqueueWork(this, mServiceIntent);
        }

        profile_pic_edit_icon.setOnClickListener(this);
        // The edit icon is hidden right after its listener is attached, so it takes no taps while
        // hidden.
        profile_pic_edit_icon.setVisibility(View.GONE);

        profile_picture = (ImageView) headerView.findViewById(R.id.profile_pic);

        centre_image_path = SharedPrefManager.getPrefVal(this, "center_image");
        // An empty "center_image" skips Glide and leaves the layout's own image in place; a
        // non-empty path that fails to load shows bt_centre_default, which also shows while
        // loading.
        if (!centre_image_path.isEmpty()) {
            Glide.with(this)
                    .load(centre_image_path)
                    .error(R.drawable.bt_centre_default)
                    .placeholder(R.drawable.bt_centre_default)
                    .into(centre_img);
        }

        tv_centre_name.setText(SharedPrefManager.getPrefVal(this, "center_name"));


        // A missing extra is null and is skipped; only "1", in any letter case, shows the dialog.
        if (missedAlert != null && missedAlert.equalsIgnoreCase("1")) {
            CommonUtilities.showDialog(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
        }

        CommonUtilities.setTypeface(this, tv_test, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, tv_scan, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, tv_challengeZone, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, tv_more, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, tv_schedule, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, tv_remedial, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, tv_ppt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, tv_reports, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
    }


    @Override
    public void onClick(View v) {

        // ignore clicks that follow the previous one within a second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // Only accepted clicks move mLastClickTime. Example: with clicks at 5000, 5600 and 6100
        // ms, the second is dropped (600 < 1000) and the third passes (1100 since 5000). The gate
        // covers every view routed here, so a quick tap on a different tile is dropped too.
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.lin_scan:
                startActivity(new Intent(TutorDashboardNew.this, BarcodeBook.class));
                break;

            case R.id.lin_test:
                startActivity(new Intent(TutorDashboardNew.this, TutorAssignedTests.class));
                break;

            case R.id.lin_more:
                startActivity(new Intent(TutorDashboardNew.this, MoreActivity.class));
                break;

            // Logs, then hands off to cz, which starts nothing when no user id is stored.
            case R.id.lin_challangeZone:
                CommonUtilities._Log(CommonUtilities.logs.e, "CZ", "Clicked");
                cz();
                break;

            case R.id.tv_Dashboard_ChallengeZone_Text:
                startActivity(new Intent(TutorDashboardNew.this, TutorUpcomingChallenge.class));
                break;

            case R.id.tv_ppt:
                startActivity(new Intent(TutorDashboardNew.this, TutorAssignedPPTs.class));
                break;

            case R.id.tv_reports:
                startActivity(new Intent(TutorDashboardNew.this, TestHistoryActivity.class));
                break;

            case R.id.tv_remedial:
                startActivity(new Intent(TutorDashboardNew.this, TutorRemedialScreen.class));
                break;

            case R.id.tv_schedule:
                startActivity(new Intent(TutorDashboardNew.this, TutorScheduleNew.class));
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each branch starts another screen, except logout, which only shows a confirmation
        // dialog.
        switch (item.getItemId()) {
            case R.id.notification_activity:
                startActivity(new Intent(this, NotificationsActivity.class));
                break;

            case R.id.fee:
                startActivity(new Intent(this, FeeActivity.class));
                break;

            case R.id.change_password:
                startActivity(new Intent(this, ChangePassword.class));
                break;

            case R.id.logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure want to logout");
                builder.setTitle("Logout");

                // Not cancelable, so back and outside taps do not close it; the user must pick Yes
                // or No.
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Preferences are cleared before LoginSignupBase starts.
                        // FLAG_ACTIVITY_NO_HISTORY keeps that login activity out of the back stack
                        // once the user leaves it, and finish removes this dashboard so back
                        // cannot return to it.
                        SharedPrefManager.logOut(TutorDashboardNew.this);
                        Intent intent = new Intent(TutorDashboardNew.this, LoginSignupBase.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.my_profile:
                startActivity(new Intent(this, MyProfileTutor.class));
                break;

            case R.id.feedback:
                startActivity(new Intent(this, TutorFeedback.class));
                break;
        }

        // Runs for every item, including logout, so the drawer closes while the confirmation
        // dialog is still open; returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtilities.hideKeyboard(this);
        // removeExtra changes the intent this activity holds, so later resumes of the same
        // instance find no flag and do not show the dialog again.
        if (getIntent().hasExtra("came_from_notification")) {
            showNotification(getIntent());
            //make alert show only once
            getIntent().removeExtra("came_from_notification");
        }

        //set profile pic
        if (profile_picture != null)
            setProfilePic();

    }

    /**
     * Loads the "img" preference as a bitmap cropped to fill the view, showing the user drawable
     * while it loads, and passes the result to the target below.
     */
    private void setProfilePic() {
        Glide.with(this)
                .load(SharedPrefManager.getPrefVal(this, "img"))
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.user)
                .into(new BitmapImageViewTarget(profile_picture) {
                    @Override
                    public void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profile_picture.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    private void showNotification(Intent intent) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            // "type" defaults to 0 when absent. Only 1 and 2 build anything; any other value
            // returns without showing a dialog.
            final int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                View view = inflater.inflate(R.layout.alert_dialog, null);
                final TextView title = view.findViewById(R.id.title);
                TextView text = view.findViewById(R.id.text);
                Button positive = view.findViewById(R.id.positive);
                final Button negative = view.findViewById(R.id.negative);
                View headerSeparator = view.findViewById(R.id.header_separator);
                TextView cross = view.findViewById(R.id.cross);

                // Uses the sender's button label when one is supplied, and "View" otherwise.
                if (intent.hasExtra("button_text")) {
                    positive.setText(intent.getStringExtra("button_text"));
                } else {
                    positive.setText("View");
                }
                // The "Later" button is hidden, so the dialog closes through the positive button,
                // the cross or back, while outside taps are ignored. All three handlers below only
                // dismiss the dialog.
                negative.setVisibility(View.GONE);
                negative.setText("Later");
                title.setVisibility(View.VISIBLE);
                cross.setVisibility(View.VISIBLE);
                headerSeparator.setVisibility(View.VISIBLE);
                CommonUtilities.setTypeface(this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, positive, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

                title.setText(intent.getStringExtra("title"));
                // The message is parsed as HTML, so markup in it shows formatted instead of as raw
                // tags.
                text.setText(Html.fromHtml(intent.getStringExtra("message")));

                builder.setView(view);

                final AlertDialog create = builder.create();
                create.setCanceledOnTouchOutside(false);
                create.setCancelable(true);

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        create.dismiss();
                    }
                });
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        create.dismiss();
                    }
                });
                cross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        create.dismiss();
                    }
                });

                create.show();
            } else if (type == 2) {
                // Type 2 shows a web page inside a transparent dialog, with a progress bar until
                // the first page finishes loading.
                final Dialog dialog = new Dialog(this, R.style.TransparentDialog);
                dialog.setContentView(R.layout.web_dialog);

                final WebView webView = dialog.findViewById(R.id.webPageLoad);
                ImageView close_icon = dialog.findViewById(R.id.webPageLoad_close);
                final ProgressBar progressBar = dialog.findViewById(R.id.webLinkLoading);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The bar is only ever hidden here, so loads of later pages do not show it
                        // again.
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
                // The URL comes from getIntent(), not from the intent parameter; onResume passes
                // getIntent(), so here both are the same intent.
                final String url = getIntent().getStringExtra("url");
                CommonUtilities._Log(CommonUtilities.logs.e, "URL", url + " ll ");
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));
                webView.loadUrl(url);

                close_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        // storedVersionCode holds the earlier value, read before the current version overwrites
        // "appVersion"; storeRegistrationId writes the same key again after sending.
        int appVertionCode = CommonUtilities.getAppVersion(getApplicationContext());
        int storedVersionCode = SharedPrefManager.getIntPrefVal(getApplicationContext(), "appVersion");

        SharedPrefManager.setIntPrefVal(getApplicationContext(), "appVersion", appVertionCode);
        // Registration runs only when a user id is stored; an empty one skips all network work.
        // When offline, noNetworkRetry shows a prompt on parent whose retry either registers, if a
        // connection is now present, or calls init again, which shows the prompt again while still
        // offline.
        if (!userId.equalsIgnoreCase("")) {
            regid = SharedPrefManager.getPrefVal(TutorDashboardNew.this, "fcm_token");

            if (NetworkStatus.getInstance(TutorDashboardNew.this).isConnectedToInternet()) {
                registerInBackground();
            } else {
                CommonUtilities.noNetworkRetry(parent, "Please check your internet connection.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkStatus.getInstance(TutorDashboardNew.this).isConnectedToInternet()) {
                            registerInBackground();
                        } else {
                            init();
                        }
                    }
                });
            }
        }
    }

    public void registerInBackground() {
        try {
            // Reads "fcm_token" again instead of reusing regid from init, and copies it under
            // "regid". The request is started first, then "registration_id" and "appVersion" are
            // saved without checking the server's reply.
            regid = SharedPrefManager.getPrefVal(this, "fcm_token");
            SharedPrefManager.setPrefVal(TutorDashboardNew.this, "regid", regid);
            sendRegistrationIdToBackend();
            storeRegistrationId(TutorDashboardNew.this, regid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the token under "registration_id" and the app version read at this moment under
     * "appVersion".
     */
    private void storeRegistrationId(Context context, String regid) {
        int appVersion = CommonUtilities.getAppVersion(context);
        SharedPrefManager.setPrefVal(context, "registration_id", regid);
        SharedPrefManager.setIntPrefVal(context, "appVersion", appVersion);
    }

    private void sendRegistrationIdToBackend() {
        try {
            // Form fields for the SEND_REG_ID call. email and name both take getGoogleAccount's
            // value, and user_type is an int preference turned into text by appending an empty
            // string.
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("action", "android_user");
            formBody.add("email", CommonUtilities.getGoogleAccount(TutorDashboardNew.this));
            formBody.add("name", CommonUtilities.getGoogleAccount(TutorDashboardNew.this));
            formBody.add("regId", regid);
            formBody.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            formBody.add("user_type", SharedPrefManager.getIntPrefVal(this, "user_type") + "");

            String url = CommonUtilities.getDomainOneUrl(this);
            String SERVICE_URL = url + "/app/sas_wts_Services/k12_app_services_20.php";

            // Because this activity is passed as the listener, the reply comes back to
            // getWebResponse tagged SEND_REG_ID.
            CallAddr sendRegId = new CallAddr(this, SERVICE_URL, formBody, CommonUtilities.SERVICE_TYPE.SEND_REG_ID, this);
            sendRegId.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * An empty or null SEND_REG_ID reply offers a retry, which runs init again and so re-sends the
     * registration. A non-empty reply is parsed as JSON, and a parse failure is dropped silently.
     */
    @Override
    public void getWebResponse(final String output, CommonUtilities.SERVICE_TYPE type) {

        // Only SEND_REG_ID is handled; any other type falls to the default case and does nothing.
        switch (type) {

            case SEND_REG_ID:
                try {

                    if (output != null && !output.isEmpty()) {
                        JSONObject object = new JSONObject(output);
                    } else {
                        CommonUtilities.noNetworkRetry(parent, "Something went wrong. Please try again.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry calls init, which rewrites "appVersion" and checks
                                // connectivity again before sending the token again.
                                init();
                            }
                        });
                    }
                } catch (Exception ex) {

                }

                break;

            default:
                break;
        }
    }


    public void cz() {
        // Returns without starting anything when "user_id" is empty; both tests reject only the
        // empty string.
        if (SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("")
                || SharedPrefManager.getPrefVal(this, "user_id").isEmpty())
            return;
        else {
            // Opens WebViewAutoLogin with a relative page path, a header text and get_auto_login
            // set to 1; what these extras do depends on that activity.
            Intent intent = new Intent(this, WebViewAutoLogin.class);
            intent.putExtra("link",
                    "/mobile/challenge_zone.php");
            intent.putExtra("header_txt", "Challange Zone");
            intent.putExtra("get_auto_login", 1);

            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer. Otherwise leaving takes two presses within
        // 2000 ms. Example: a press at 0 ms shows the toast and sets the flag, and a press at 1500
        // ms exits, but a press at 2500 ms finds the flag cleared and starts over.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                doubleBackToExitPressedOnce = true;
                CommonUtilities.showToast(this, "Please click BACK again to exit");
                // The Handler is created on the main thread, so the reset runs on the same thread
                // where onBackPressed reads the flag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Empty callback required by ChangeUsernameView.OnUserNameChangeResult; a result arriving here
     * changes nothing on this screen.
     */
    @Override
    public void getUserNameChangeResult(int i) {

    }
}
