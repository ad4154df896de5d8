/*
 * Shows the tutor's home screen. It has six tiles and a navigation drawer that each open another
 * screen, plus a centre banner, the centre name and a drawer-header profile picture, all read from
 * SharedPrefManager. onCreate wires the views, may show the username-change prompt, queues
 * BackgroundUploading when online, and calls init(). init() sends the stored push token to the
 * server through registerInBackground and sendRegistrationIdToBackend, and the reply comes back in
 * getWebResponse, where an empty reply offers a retry that runs init() again. onResume shows a
 * notification dialog when the launch intent carries the notification extra, and it reloads the
 * profile picture on every resume.
 */
package com.TalviMex.android.TCY_K12;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.barcode.BarcodeBook;
import com.TalviMex.android.TCY_K12.classes.ChangePassword;
import com.TalviMex.android.TCY_K12.classes.FeeActivity;
import com.TalviMex.android.TCY_K12.classes.MonthWiseReports;
import com.TalviMex.android.TCY_K12.classes.NotificationsActivity;
import com.TalviMex.android.TCY_K12.classes.TestHistoryActivity;
import com.TalviMex.android.TCY_K12.classes.TutorAssignedPPTs;
import com.TalviMex.android.TCY_K12.classes.TutorAssignedTests;
import com.TalviMex.android.TCY_K12.classes.TutorFeedback;
import com.TalviMex.android.TCY_K12.classes.TutorRemedialScreen;
import com.TalviMex.android.TCY_K12.classes.TutorScheduleNew;
import com.TalviMex.android.TCY_K12.classes.UploadCertificate;
import com.TalviMex.android.TCY_K12.classes.WebLink;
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
 * The activity is its own listener for tile clicks, drawer item selection, CallAddr replies and
 * the username-change result, so every callback below runs on this one instance.
 */
public class TutorDashboard extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, OnWebServiceResult, ChangeUsernameView.OnUserNameChangeResult {

    /**
     * layer1 to layer6 are the tappable tiles, and onClick maps each id to exactly one screen. tv1
     * to tv6 only receive the shared typeface.
     */
    LinearLayout layer1, layer2, layer3, layer4, layer5, layer6;
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv_centre_name;
    private TextView userNameNav;
    ImageView centre_img;
    private CustomTextviews icEditPhoto;
    private ImageView profile_picture;
    /**
     * centre_image_path starts as an empty string and is replaced in onCreate. userId must be set
     * before init() runs, because init() calls equalsIgnoreCase on it.
     */
    String centre_image_path = "",userId;
    private static final int RC_BARCODE_CAPTURE = 9001;
    /**
     * parent is the view that CommonUtilities.noNetworkRetry uses to anchor its retry prompts,
     * both offline in init() and after an empty server reply.
     */
    LinearLayout parent;
    /**
     * regid holds the push token read from the "fcm_token" preference, and
     * sendRegistrationIdToBackend posts it as the "regId" form field.
     */
    String regid,regId;
    Handler handler;
    /**
     * Holds the "Notify" extra, which can be null when the activity is started without it. Only
     * the value "1" (any case) makes onCreate show the title and message dialog.
     */
    String missedAlert= "";
    public static final int PERMISSION_REQUEST_CDE = 191;
    private RelativeLayout profile_pic_edit_icon;

    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutor_dashboard);
        missedAlert = getIntent().getStringExtra("Notify");
        parent = findViewById(R.id.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar was just called with
        // the toolbar. The title is hidden so only the toolbar's own layout shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state. addDrawerListener keeps it in step as the drawer moves.
        toggle.syncState();

        // userId is read before init() on the next line, because init() decides from it whether to
        // register the push token.
        userId = SharedPrefManager.getPrefVal(this, "user_id");
        init();

        CommonUtilities._Log(CommonUtilities.logs.e,"aa=",""+" u="+SharedPrefManager.getIntPrefVal(this, "username_change")+" s="+SharedPrefManager.getBooleanPrefVal(this,"username_change_skip"));

        //Checking for User-name change
        if(SharedPrefManager.getIntPrefVal(this, "username_change") == 1 && !SharedPrefManager.getBooleanPrefVal(this,"username_change_skip")) {
            CommonUtilities._Log(CommonUtilities.logs.e,"inside=","inside");
            ChangeUsernameView changeUsernameView = new ChangeUsernameView(this,this);
            changeUsernameView.changeUsername(0);
        }

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View hView =  navigationView.getHeaderView(0);
        Menu menu = navigationView.getMenu();
        MenuItem nav_camara = menu.findItem(R.id.fee);
        // The fee item is always hidden on this screen. The NTSE reports item stays visible only
        // when the "ntse" preference equals 1.
        nav_camara.setVisible(false);
        if (SharedPrefManager.getIntPrefVal(this, "ntse") != 1){
            menu.findItem(R.id.ntse_reports).setVisible(false);
        }

        userNameNav = (TextView) hView.findViewById(R.id.nav_username);
        // The drawer header shows the "c_name" preference as the user's name.
        userNameNav.setText(SharedPrefManager.getPrefVal(this, "c_name"));

        profile_pic_edit_icon = hView.findViewById(R.id.profile_pic_edit_icon);
        icEditPhoto = hView.findViewById(R.id.pencil_icon);
        icEditPhoto.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
        profile_pic_edit_icon.setOnClickListener(this);
        // The edit icon is registered as a click target but hidden with GONE, so users cannot tap
        // it.
        profile_pic_edit_icon.setVisibility(View.GONE);

        // The picture itself is loaded in onResume, which always follows onCreate, so it appears
        // the first time the screen is shown.
        profile_picture = (ImageView) hView.findViewById(R.id.profile_pic);

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // Pending background uploads are queued only if the device is online when the activity
            // is created. Nothing here queues them again later.
            BackgroundUploading.enqueueWork(this, new Intent(this, BackgroundUploading.class));
        }

        centre_img = findViewById(R.id.centre_img);
        tv_centre_name = findViewById(R.id.tv_centre_name);

        layer1 = findViewById(R.id.layer1);
        layer1.setOnClickListener(this);

        layer2 = findViewById(R.id.layer2);
        layer2.setOnClickListener(this);

        layer3 = findViewById(R.id.layer3);
        layer3.setOnClickListener(this);

        layer4 = findViewById(R.id.layer4);
        layer4.setOnClickListener(this);

        layer5 = findViewById(R.id.layer5);
        layer5.setOnClickListener(this);

        layer6 = findViewById(R.id.layer6);
        layer6.setOnClickListener(this);

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);

        CommonUtilities.setTypeface(this, tv_centre_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLY, 1);
        CommonUtilities.setTypeface(this, tv1, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLY, 0);
        CommonUtilities.setTypeface(this, tv2, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLY, 0);
        CommonUtilities.setTypeface(this, tv3, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLY, 0);
        CommonUtilities.setTypeface(this, tv4, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLY, 0);
        CommonUtilities.setTypeface(this, tv5, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLY, 0);
        CommonUtilities.setTypeface(this, tv6, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLY, 0);

        centre_image_path = SharedPrefManager.getPrefVal(this, "center_image");

        // Glide runs only for a non-empty path, so an empty preference leaves centre_img with the
        // drawable set in its layout. The default centre image is used both while loading and if
        // loading fails.
        if (!centre_image_path.isEmpty()) {

            Glide.with(this)
                    .load(centre_image_path)
                    .error(R.drawable.bt_centre_default)
                    .placeholder(R.drawable.bt_centre_default)
                    .into(centre_img);
        }

        tv_centre_name.setText(SharedPrefManager.getPrefVal(this, "center_name"));

        // The null check comes first because the "Notify" extra is absent on normal launches.
        if(missedAlert!=null && missedAlert.equalsIgnoreCase("1")){
            CommonUtilities.showDialog(TutorDashboard.this, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
        }
    }

    @Override
    public void onClick(View v) {

        // Each tile id starts one screen. Clicks from any other view, such as the hidden edit
        // icon, match no case and do nothing.
        switch (v.getId()) {
            case R.id.layer1:
                startActivity(new Intent(this, TutorAssignedTests.class));
                break;
            case R.id.layer2:
                startActivity(new Intent(this, TestHistoryActivity.class));
                break;
            case R.id.layer3:
                startActivity(new Intent(this, TutorAssignedPPTs.class));
                break;
            case R.id.layer4:
                startActivity(new Intent(this, TutorScheduleNew.class));
                break;
            case R.id.layer5:
                startActivity(new Intent(this, TutorRemedialScreen.class));
                break;
            case R.id.layer6:
                startActivity(new Intent(this, BarcodeBook.class));
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Items are matched by id in an if-else chain. An id that matches none still falls through
        // to close the drawer and return true.
        int id = item.getItemId();
        if(id == R.id.tpi){
            startActivity(new Intent(TutorDashboard.this, UploadCertificate.class));
        }else if(id == R.id.notification_activity){
            startActivity(new Intent(this, NotificationsActivity.class));
        }else if(id == R.id.fee){
            startActivity(new Intent(this, FeeActivity.class));
        }else if(id == R.id.ntse_reports){
            startActivity(new Intent(this, MonthWiseReports.class));
        } else if(id == R.id.feedback){
            startActivity(new Intent(this, TutorFeedback.class));
        }else if(id == R.id.logout){
            // The dialog is not cancellable, so Back and outside taps do nothing. Only Yes or No
            // close it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure want to logout");
            builder.setTitle("Logout");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            SharedPrefManager.logOut(TutorDashboard.this);

                            Intent intent = new Intent(TutorDashboard.this, LoginSignupBase.class);
                            // CLEAR_TASK together with NEW_TASK removes every activity in the
                            // current task, including this dashboard, so Back from the login
                            // screen cannot return here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
        else if(id == R.id.change_password){
            startActivity(new Intent(this, ChangePassword.class));
        }
        else if(id == R.id.my_profile){
            startActivity(new Intent(this, MyProfileTutor.class));
        }
        // The drawer closes after every selection, including logout, while the confirmation dialog
        // stays on screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the item as handled, whichever branch ran.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtilities.hideKeyboard(this);
        // The extra is removed after the dialog is shown, so later resumes, such as returning from
        // a child screen, do not show it again for the same intent.
        if (getIntent().hasExtra("came_from_notification")) {
            showNotification(getIntent());
            getIntent().removeExtra("came_from_notification");
        }
        if (profile_picture != null) {
            // The picture is reloaded on every resume, so a change made on the profile screen
            // shows up on return.
            setProfilePic();
        }
    }

    private void setProfilePic() {
        String imageUrl = SharedPrefManager.getPrefVal(this,"img");
        // asBitmap makes Glide hand a Bitmap to setResource, where it is wrapped in a circular
        // drawable instead of being set directly. centerCrop fills the square before rounding.
        Glide.with(this)
                .load(imageUrl)
                .asBitmap().centerCrop()
                .placeholder(R.drawable.user)
                .into(new BitmapImageViewTarget(profile_picture) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        // setCircular clips the bitmap to a circle, using the smaller of its width
                        // and height as the diameter.
                        circularBitmapDrawable.setCircular(true);
                        profile_picture.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Shows the notification on alert dialog
     *
     * @param intent information to be shown in the dialog.
     */
    private void showNotification(final Intent intent) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);

            // A missing "type" extra gives 0, which matches no case, so no dialog is shown. Type 1
            // shows a text alert, and type 2 shows a web page.
            int type = intent.getIntExtra("type", 0);

            switch (type) {
                case 1:

                    View dialogView = inflater.inflate(R.layout.alert_dialog, null);
                    final TextView title_text = (TextView) dialogView.findViewById(R.id.title);
                    TextView alert_text = (TextView) dialogView.findViewById(R.id.text);
                    final Button positiveButtonView = (Button) dialogView.findViewById(R.id.positive);
                    final Button cancelButtonView = (Button) dialogView.findViewById(R.id.negative);
                    View divider = dialogView.findViewById(R.id.header_separator);
                    TextView cross_img = (TextView) dialogView.findViewById(R.id.cross);

                    // The positive button uses the "button_text" extra when present and falls back
                    // to "View".
                    if (intent.hasExtra("button_text")) {
                        positiveButtonView.setText(intent.getStringExtra("button_text"));
                    } else {
                        positiveButtonView.setText("View");
                    }
                    // The cancel button is hidden, so the dialog closes only through the positive
                    // button, the cross or the Back key, since it is cancellable but not on
                    // outside touch.
                    cancelButtonView.setVisibility(View.GONE);
                    cancelButtonView.setText("Later");
                    title_text.setVisibility(View.VISIBLE);
                    cross_img.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    CommonUtilities.setTypeface(this, cross_img, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);

                    CommonUtilities.setTypeface(this, title_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                    CommonUtilities.setTypeface(this, alert_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                    CommonUtilities.setTypeface(this, positiveButtonView, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);

                    title_text.setText(intent.getStringExtra("title"));
                    // The message extra is parsed as HTML, so tags in it are rendered rather than
                    // shown as text.
                    alert_text.setText(Html.fromHtml(intent.getStringExtra("message")));

                    dialog.setView(dialogView);
                    final AlertDialog alertDialog = dialog.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(true);

                    positiveButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            if (type == 2) {

                            }
                        }
                    });
                    cancelButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    cross_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();

                    break;
                case 2:
                    // Type 2 shows a full web page inside a dialog with a transparent style and
                    // background, closed by its own close image.
                    final Dialog webDialog = new Dialog(this, R.style.TransparentDialog);
                    webDialog.setContentView(R.layout.web_dialog);
                    final WebView webPage_web = (WebView) webDialog.findViewById(R.id.webPageLoad);
                    ImageView web_close = (ImageView) webDialog.findViewById(R.id.webPageLoad_close);
                    final ProgressBar webLinkLoading = (ProgressBar) webDialog.findViewById(R.id.webLinkLoading);
                    webPage_web.getSettings().setJavaScriptEnabled(true);
                    webPage_web.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Links are loaded in the same WebView and true is returned, so
                            // navigation stays inside the dialog instead of opening a browser.
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The spinner is hidden when the first page finishes. Later pages in
                            // the same WebView do not bring it back.
                            if (webLinkLoading.isShown())
                                webLinkLoading.setVisibility(View.GONE);
                        }
                    });

                    // The URL is read from the activity's intent. The only caller passes that same
                    // intent, so it matches the intent parameter.
                    String URL = getIntent().getStringExtra("url");
                    CommonUtilities._Log(CommonUtilities.logs.e, "URL", URL + " ll ");
                    webDialog.getWindow().setBackgroundDrawable(new
                            ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));
                    webPage_web.loadUrl(URL);
                    web_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webDialog.dismiss();
                        }
                    });
                    webDialog.show();
                    break;
            }

        } catch (Exception e) {
            // Any exception while building either dialog is only printed, and no dialog is shown.
            e.printStackTrace();
        }
    }

    private void init() {

        // The previous "appVersion" is read before it is overwritten with the current app version.
        int tmpVersion = CommonUtilities.getAppVersion(getApplicationContext());
        int regVersion = SharedPrefManager.getIntPrefVal(getApplicationContext(), "appVersion");
        SharedPrefManager.setIntPrefVal(getApplicationContext(), "appVersion", tmpVersion);

        // Registration happens only when a user id is stored. An empty id skips it entirely.
        if (!userId.equalsIgnoreCase("")) {
            regid = SharedPrefManager.getPrefVal(this, "fcm_token");
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                registerInBackground();
            } else {
                // When offline, a retry prompt appears. Tapping it registers at once if the
                // network is back, otherwise init() runs again and shows the prompt again.
                CommonUtilities.noNetworkRetry(parent, "Please check your internet connection.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkStatus.getInstance(TutorDashboard.this).isConnectedToInternet()) {
                            registerInBackground();
                        } else {
                            init();
                        }
                    }
                });
            }
        }

    }

    private void registerInBackground() {
        try {

            // The token is re-read here, since the retry path reaches this method without going
            // through init() again. It is also copied to the "regid" preference.
            regid = SharedPrefManager.getPrefVal(this, "fcm_token");
            SharedPrefManager.setPrefVal(this, "regid", regid);

            // storeRegistrationId runs once this call returns, whatever the server replies,
            // because sendRegistrationIdToBackend catches its own exceptions.
            sendRegistrationIdToBackend();

            // Persist the regID - no need to register again.
            storeRegistrationId(this, regid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void storeRegistrationId(Context context, String regId) {
        // Saves the token under "registration_id" and writes the current app version to
        // "appVersion" again, which is the same value init() already stored.
        int appVersion = CommonUtilities.getAppVersion(context);
        SharedPrefManager.setPrefVal(context, "registration_id", regId);
        SharedPrefManager.setIntPrefVal(context, "appVersion", appVersion);
    }

    private void sendRegistrationIdToBackend() {
        try {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("action", "android_user");
            // The Google account value is sent as both "email" and "name".
            formBuilder.add("email", CommonUtilities.getGoogleAccount(this));
            formBuilder.add("name", CommonUtilities.getGoogleAccount(this));
            formBuilder.add("regId", regid);
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            // user_type is stored as an int and turned into a string by concatenating it with an
            // empty string, because form fields take text.
            formBuilder.add("user_type", "" + SharedPrefManager.getIntPrefVal(this, "user_type"));

            // SERVICE_TYPE.SEND_REG_ID tags the request so its reply reaches the matching case in
            // getWebResponse on this activity.
            CallAddr service = new CallAddr(TutorDashboard.this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", formBuilder, CommonUtilities.SERVICE_TYPE.SEND_REG_ID, this);
            service.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        // Only SEND_REG_ID replies are handled. Any other service type is ignored.
        switch (service_type) {
            case SEND_REG_ID:
                try {
                    // A null or empty reply shows a Retry prompt. Tapping it calls init() again,
                    // which resends the token when online or shows the Retry prompt when offline.
                    // A non-empty reply is only parsed, and parse errors are ignored.
                    if (result == null || result.isEmpty()) {
                        CommonUtilities.noNetworkRetry(parent, "Something went wrong. Please try again.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                init();
                            }
                        });
                    } else {
                        JSONObject job = new JSONObject(result);
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a bundled image in a title-less transparent dialog. Tapping the image opens WebLink
     * with the second domain URL and closes the dialog, and the cross closes it without
     * navigating.
     */
    private void showPromotionalDialog() {
        final Dialog alert = new Dialog(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.promotional_dialog, null);
        final ImageView promotion_img = view.findViewById(R.id.promotion_image);
        ImageView cross_img = view.findViewById(R.id.cross_image);

        Glide.with(this)
                .load(R.drawable.student_splash)
                .asBitmap()
                .into(promotion_img);

        promotion_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TutorDashboard.this, WebLink.class);
                intent.putExtra("header_txt","test banner");
                intent.putExtra("link",CommonUtilities.getDomainTwoUrl(TutorDashboard.this));
                startActivity(intent);

                alert.dismiss();
            }
        });

        cross_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        // requestWindowFeature has to be called before setContentView two lines below, or Android
        // throws, so this order must be kept.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCanceledOnTouchOutside(false);
        // With both flags false, neither Back nor an outside tap dismisses the dialog. It closes
        // only through the image or the cross.
        alert.setCancelable(false);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(view);
        alert.show();
    }

    @Override
    public void getUserNameChangeResult(int result) {

    }
}
