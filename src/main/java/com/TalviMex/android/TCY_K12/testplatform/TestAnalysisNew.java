/*
 * Shows the scorecard for one finished test and lets the user review it, download its PDF report
 * and share a certificate. onCreate deletes the test's resume row, reads the test name from the
 * local database and posts a scorecard request. getWebResponse then runs a chain in which each
 * reply starts the next call: BRIEF_ANALYSIS fills the score views and marks the test done
 * locally, LOAD_TEST stores the test JSON, TEST_ATTEMTED asks for an image archive link, and
 * GET_FILE_DOWNLOADLINK downloads and unzips that archive. The intent field collects extras along
 * this chain for startReview to launch. ttaken_id names the report file and the certificate
 * request; it is filled by the scorecard reply, by onResume from the database, or by the
 * background upload broadcast.
 */
package com.TalviMex.android.TCY_K12.testplatform;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.Customviews.TouchImageView;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.broadcastreceiver.BackgroundUploadingReceiver;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.TADashboard;
import com.TalviMex.android.TCY_K12.classes.TestHistorySAS;
import com.TalviMex.android.TCY_K12.classes.UserRating;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.DashboardServiceHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.TalviMex.android.TCY_K12.utils.Unzip;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAnalysisNew extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, BackgroundUploadingReceiver.ResponseFromService {
    int[] colors;
    /**
     * Intent for TestPlatform, created in onCreate. The BRIEF_ANALYSIS and TEST_ATTEMTED replies
     * add extras to it, and startReview launches it only when test_info has no row for this test.
     */
    Intent intent;
    TextView que_analysisss;
    TextView reviewTest_text;
    /**
     * Set to true by downloadimagesfile when storage is not writable or the download throws. It
     * starts false and nothing shown here sets it back, so after one failure no later archive is
     * unzipped by this activity instance.
     */
    boolean error;
    /**
     * Name of the report file being downloaded, taken from the second argument of
     * DownloadFileFromURL and used again in its onPostExecute to open the PDF.
     */
    String fileName;
    Typeface textface;
    /**
     * Link returned by the certificate request. It stays empty, and no dialog appears, when the
     * reply has no readable "link".
     */
    private String certificate_url = "";
    /**
     * True only when the "came_from_sas" int extra is exactly 1. It hides the share prompt and
     * makes onResume look up the sas linked id instead of the k12 one.
     */
    boolean cameFromSas = false;
    /**
     * Taken from the boolean "came_from_test" extra and false when that extra is missing. It is
     * one of the three conditions for opening the rating screen in onResume.
     */
    boolean cameFromTestPlatfrom = false;
    /**
     * File Uri of the saved certificate image. It stays null until Glide has delivered the image,
     * so a Share press before then does nothing.
     */
    private Uri bmpUri;
    LinearLayout share_content_holder;
    /**
     * Set once the rating screen has been started, so later onResume calls in the same activity
     * instance do not open it again.
     */
    boolean opened = false;
    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause.
     * Through setResponseFromService it reports upload results to onResponse.
     */
    private BackgroundUploadingReceiver receiver;

    /**
     * Opens a dialog with Share and No thanks buttons, then loads certificate_url into it. When
     * the image arrives it is turned into a bitmap and saved to a file, which sets bmpUri; the
     * bitmap is shown and the spinner hidden. Share therefore works only after loading has
     * finished.
     */
    private void showImageWithShare() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onShareItem();
            }
        }).setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_show_share_image, null);
        alertDialog.setView(dialogLayout);
        // The no-title feature is requested before show(), because a window feature has to be set
        // before the dialog's content is installed.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressbar = (ProgressBar) dialogLayout.findViewById(R.id.progressbar);
        alertDialog.getWindow().setBackgroundDrawable(null);
        alertDialog.show();
        // Looked up through the dialog after show(), when the view passed to setView is part of
        // the dialog's window.
        final TouchImageView touch_image_view = (TouchImageView) alertDialog.findViewById(R.id.touch_image_view);
        Glide.with(this)
                .load(certificate_url)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        Bitmap bitmap = drawableToBitmap(resource);
                        // The file is written on the main thread inside the Glide callback. If
                        // saving fails bmpUri becomes null, and sharing is skipped.
                        bmpUri = SaveBitmap(bitmap);
                        touch_image_view.setImageBitmap(bitmap);
                        progressbar.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Shares the saved certificate image together with a promotional text that ends with the
     * "share_link" preference. Without a saved image it does nothing.
     */
    public void onShareItem() {
        if (bmpUri != null) {
            CommonUtilities.shareExludingApp(this, getPackageName(), bmpUri, "Hi, Checkout this unique ScoreSmart App for CBSE IX-XII. Click here: " + SharedPrefManager.getPrefVal(this, "share_link"));
        }
    }

    /**
     * Returns the drawable's own bitmap when it already has one. Otherwise it draws the drawable
     * into a new ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        // Drawables with no intrinsic size report -1. The width and height are clamped to 1, so
        // such a drawable becomes a 1x1 bitmap instead of making createBitmap throw.
        if (intrinsicWidth <= 0) {
            intrinsicWidth = 1;
        }
        if (intrinsicHeight <= 0) {
            intrinsicHeight = 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable would paint at its previous bounds or
        // at none.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG to the public Downloads directory and returns a file Uri for it,
     * or null when writing throws an IOException.
     */
    public Uri SaveBitmap(Bitmap bmpImage) {
        File file;
        Uri share_uri = null;
        try {
            // The current time in milliseconds is part of the file name, so each call creates a
            // new file instead of replacing the last certificate image.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates Downloads if it is missing, because FileOutputStream does not create parent
            // directories.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bmpImage.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            share_uri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return share_uri;
    }

    Toolbar toolbar;
    ImageView home;

    //covers the headertext from string resources
    TextView header_txt;

    //covers the backicon(back or cross) at extreme left of toolbar
    CustomTextviews icn_bk;

    //covers the iconlogo on top of savedandupdate/blankspace
    CustomTextviews txt_icon_logo;

    //covers the iconmenu and text
    CustomTextviews icon_menu;
    /**
     * Filled in onCreate with the class name from CommonUtilities.
     */
    String TAG = "";
    String stamptime;
    ImageView chart_percentage;
    /**
     * total_marks exactly as the server sent it, used as the denominator text in the score label.
     */
    String outOfScore;
    TextView score_val, correct_val, incorrect_val, attempted_val;
    TextView score_txt, correct_txt, wrong_txt, unattempted_txt;
    TextView txt_testname;
    TextView txt_date;
    String test_id, testname, dtflag;
    int totalQuestions;
    String fpath;
    String user_id;
    Bundle bundle;
    Button report, analysis;
    DBHelper dbhelper;
    JSONObject testbreifanalysis, testInfo, testattempted;
    int correct_count, incorrect_count, attempt_count;
    /**
     * Boxed values that stay null until a successful scorecard reply sets scored and totalScore.
     */
    Double scored, totalScore, totalSections;
    CallAddr loadTest;
    CallAddr attemptedtest;
    float percentage_acquired;
    ProgressDialog pd;
    String rank_txt = null;
    /**
     * Dialog id handled by onCreateDialog. DownloadFileFromURL passes it in directly;
     * onPostExecute passes the literal 0.
     */
    public static final int progress_bar_type = 0;
    /**
     * Horizontal progress dialog for the report download. onCreateDialog configures and shows it,
     * and DownloadFileFromURL updates and dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * Expected location of this attempt's report PDF, rebuilt in onCreate, onResume and on a
     * report click. DownloadFileFromURL deletes it when a download does not reach 100%.
     */
    File file;
    /**
     * Holds the full archive link from the GET_FILE_DOWNLOADLINK reply. downloadimagesfile
     * replaces it with the bare .zip file name, which onPostExecute then joins to path.
     */
    String zipfile;
    CallAddr imagepathfile;
    /**
     * External storage directory from CommonUtilities.externalPath, where the image archive is
     * saved and unzipped.
     */
    private static String path;
    boolean flag_rating = false;
    String report_link;
    private static String imagespath;
    /**
     * Attempt id that names the report file and is sent in the certificate request. It stays null
     * until a scorecard reply, onResume or onResponse sets it.
     */
    String ttaken_id;
    public static boolean bool;
    public static boolean compare_flag;
    /**
     * Last attempt id seen from the database or from an upload broadcast. Empty means none was
     * found.
     */
    String t_taken = "";
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    /**
     * Pattern "#.#" keeps at most one decimal, for example 72.46 is drawn as "72.5".
     */
    static DecimalFormat scoreFormat;

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_card_new);
        // Its result is kept in TAG.
        TAG = CommonUtilities.getClassName(this);

        // Only the target is set here. Extras are added later as the server replies arrive.
        intent = new Intent(this, TestPlatform.class);

        share_content_holder = findViewById(R.id.share_content_holder);
        share_title = findViewById(R.id.share_title);
        share_icon = findViewById(R.id.share_icon);
        share_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, Typeface.NORMAL);
        share_icon.setOnClickListener(this);
        share_content_holder.setOnClickListener(this);

        CommonUtilities._Log(CommonUtilities.logs.e, "User_type", SharedPrefManager.getIntPrefVal(this, "user_type") + " type");

        // Any value other than 1, or a missing extra, keeps cameFromSas false.
        if (getIntent().hasExtra("came_from_sas") && getIntent().getIntExtra("came_from_sas", 0) == 1) {
            cameFromSas = true;

        }

        if (getIntent().hasExtra("came_from_test")) {
            if (getIntent().getExtras().getBoolean("came_from_test")) {
                cameFromTestPlatfrom = true;
            } else {
                cameFromTestPlatfrom = false;
            }
        } else {
            cameFromTestPlatfrom = false;
        }


        // Starts the background upload work only when online. Its result comes back later through
        // the receiver registered in onResume.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            Intent background_upload = new Intent(this, BackgroundUploading.class);
            BackgroundUploading.enqueueWork(TestAnalysisNew.this, background_upload);
        }

        CommonUtilities.changeStatusbar(this);

        textface = Typeface.createFromAsset(getAssets(), "fonts/bebas_o.ttf");
        pd = new ProgressDialog(this);
        pDialog = new ProgressDialog(this);
        report = (Button) findViewById(R.id.report);
        analysis = (Button) findViewById(R.id.analysis);
        // Base folder for this user's files, used to build the report path.
        fpath = CommonUtilities.getPath(this, SharedPrefManager.getPrefVal(this, "user_id"), "");
        bundle = getIntent().getExtras();

        //header
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewGroup mCustomView = (ViewGroup) getLayoutInflater().inflate(R.layout.common_actionbar, null);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The standard back arrow is tinted white before it becomes the up indicator.
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(mCustomView);

        header_txt = (TextView) mCustomView.findViewById(R.id.text);
        icn_bk = (CustomTextviews) mCustomView.findViewById(R.id.txt_iconbk);
        txt_icon_logo = (CustomTextviews) mCustomView.findViewById(R.id.txt_iconlogo);
        icon_menu = (CustomTextviews) mCustomView.findViewById(R.id.txt_icnmenu);
        header_txt.setText("Scorecard");
        header_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        home = (ImageView) mCustomView.findViewById(R.id.home);

        CommonUtilities.setTypeface(this, header_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        icon_menu.setVisibility(View.GONE);
        home.setVisibility(View.VISIBLE);
        home.setOnClickListener(this);
        txt_icon_logo.setOnClickListener(this);
        icn_bk.setOnClickListener(this);
        icn_bk.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        txt_icon_logo.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        chart_percentage = (ImageView) findViewById(R.id.chart_percentage);
        txt_testname = (TextView) findViewById(R.id.txt_testname);
        txt_date = (TextView) findViewById(R.id.txt_date_stamp);
        que_analysisss = (TextView) findViewById(R.id.que_analysisss);
        reviewTest_text = (TextView) findViewById(R.id.reviewTest_text);
        correct_val = (TextView) findViewById(R.id.correct_val);
        incorrect_val = (TextView) findViewById(R.id.incorrect_val);
        attempted_val = (TextView) findViewById(R.id.attempted_val);
        score_val = (TextView) findViewById(R.id.score_value);
        score_txt = (TextView) findViewById(R.id.score_txt);
        correct_txt = (TextView) findViewById(R.id.correct_txt);
        wrong_txt = (TextView) findViewById(R.id.incorrect_txt);
        unattempted_txt = (TextView) findViewById(R.id.attempted_txt);

        CommonUtilities.setTypeface(this, txt_testname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, txt_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, correct_val, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, incorrect_val, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, attempted_val, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, score_val, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);

        dbhelper = CommonUtilities.getDBObject(this);
        test_id = getIntent().getExtras().getString("test_id");
        path = CommonUtilities.externalPath(this);
        scoreFormat = new DecimalFormat("#.#");
        // A missing "came_from_sas" reads as 0, so the k12 linked id is used. Any non-zero value
        // picks the sas linked id.
        if (bundle.getInt("came_from_sas") == 0) {
            String user_id_tmp = SharedPrefManager.getPrefVal(this, "k12_linked_id");
            user_id = user_id_tmp;
        } else {
            String user_id_tmp = SharedPrefManager.getPrefVal(this, "sas_linked_id");
            user_id = user_id_tmp;
        }
        // Removes the resume entry for this test and user, so a finished test is not offered for
        // resuming. Both values are quoted by sqlEscapeString; "like" with no wildcards behaves as
        // equality unless test_id contains % or _.
        dbhelper.deleteRecords("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(String.valueOf(test_id)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(user_id)), null);
        String[] columns = new String[]{"testxmlid", "test_id", "test_name", "totalsections", "totalquestions", "totalscore", "attempted", "correct", "score", "stamptime", "test_attempted", "ttakenId", "DTflag"};
        // Only the first row, ordered by id, supplies test_name. The name is later passed to the
        // rating screen.
        Cursor cursor_for_test_info = dbhelper.getTableRecords("test_info", columns, "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(test_id)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(user_id)), "id");
        if (cursor_for_test_info != null) {
            if (cursor_for_test_info.moveToFirst()) {
                testname = cursor_for_test_info.getString(cursor_for_test_info.getColumnIndex("test_name"));
            }
            cursor_for_test_info.close();
        }

        // The k12 request sends action "scorecard" with the k12 linked id. The sas request sends
        // "scorecard_sas" with sas_beta_id as userid and the sas linked id as sas_id.
        FormBody.Builder fbuilder = new FormBody.Builder();
        if (bundle.getInt("came_from_sas") == 0) {
            fbuilder.add("action", "scorecard");
            fbuilder.add("userid", user_id);
        } else {
            fbuilder.add("action", "scorecard_sas");
            fbuilder.add("userid", SharedPrefManager.getPrefVal(this, "sas_beta_id"));
            fbuilder.add("sas_id", user_id);
        }

        fbuilder.add("testid", getIntent().getExtras().getString("test_id"));
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The reply comes back to getWebResponse as BRIEF_ANALYSIS. The loading indicator
            // opened here stays up until GET_FILE_DOWNLOADLINK hides it, or until an error branch
            // does.
            attemptedtest = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", fbuilder, CommonUtilities.SERVICE_TYPE.BRIEF_ANALYSIS, this);
            attemptedtest.execute();
            CommonUtilities.showLoading(this, attemptedtest, "Please wait...", false, false);
        } else {
            CommonUtilities.showToast(this, "Check your internet connection");
        }

        report.setOnClickListener(this);
        analysis.setOnClickListener(this);
        // ttaken_id is normally still null at this point, so the path ends in "Report_null.pdf".
        // onResume builds the path and the button label again once the id is known.
        file = new File(fpath + "/" + SharedPrefManager.getPrefVal(this, "k12_linked_id") + "/My_Reports/Reports/" +
                "Report_" + ttaken_id + ".pdf");
        if (file.exists()) {
            report.setText("View Report");
        } else {
            report.setText("Download Report");
        }


        CommonUtilities.setTypeface(this, score_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, correct_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, wrong_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, unattempted_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, report, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, analysis, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    TextView share_title;
    CustomTextviews share_icon;

    /**
     * Opens the test in review mode. If test_info already has a row for this test and user, a new
     * intent is sent with empty "testattempted". Otherwise the shared intent is sent with
     * test_mode 1, no_entry_in_database and the score, ttaken, stamptime and testattempted extras
     * added by earlier replies.
     */
    protected void startReview() {
        try {
            String[] columns = new String[]{"testxmlid", "test_id", "test_name", "totalsections", "totalquestions", "totalscore", "attempted", "correct", "score", "stamptime", "test_attempted", "ttakenId", "DTflag"};
            Cursor cursor_for_test_info = dbhelper.getTableRecords("test_info", columns, "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(test_id)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(user_id)), null);

            // A null cursor throws here, and the catch below only prints it, so nothing is opened.
            if (cursor_for_test_info.getCount() > 0) {
                Intent intent = new Intent(TestAnalysisNew.this, TestPlatform.class);
                intent.putExtra("boolFlag", false);
                intent.putExtra("test_id", test_id);
                intent.putExtra("came_from_sas", bundle.getInt("came_from_sas"));
                intent.putExtra("testattempted", "");
                startActivity(intent);
            } else {
                TestAnalysisNew.this.intent.putExtra("test_mode", 1);
                TestAnalysisNew.this.intent.putExtra("boolFlag", false);
                TestAnalysisNew.this.intent.putExtra("test_id", test_id);
                TestAnalysisNew.this.intent.putExtra("no_entry_in_database", true);
                TestAnalysisNew.this.intent.putExtra("came_from_sas", bundle.getInt("came_from_sas"));
                // Inside this else branch the name intent means the field, because the local
                // intent exists only in the if branch.
                TestAnalysisNew.this.startActivity(intent);
            }
            cursor_for_test_info.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single callback for every CallAddr started by this activity, selected by service type. The
     * normal order is BRIEF_ANALYSIS, LOAD_TEST, TEST_ATTEMTED, then GET_FILE_DOWNLOADLINK; each
     * case starts the next call, and a case that stops early ends the chain.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service) {
        switch (service) {
            case GET_CERTIFICATE_LINK:
                if (CommonUtilities.checkSuccess(response)) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // If parsing fails, certificate_url keeps its earlier value. The check
                        // below then decides whether a dialog opens.
                        certificate_url = jobj.getString("link");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!certificate_url.isEmpty()) {
                        showImageWithShare();
                    }
                }

                break;

            case BRIEF_ANALYSIS:
                // An empty reply shows an error dialog whose button dismisses it and closes the
                // activity.
                if (response.toString().isEmpty()) {
                    final View.OnClickListener clickListener1 = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                            finish();
                        }
                    };
                    CommonUtilities.showDialog(TestAnalysisNew.this, "Error", "An error occurred! Please try again.", clickListener1, 1);
                    CommonUtilities.hideLoading();
                } else {
                    try {
                        testbreifanalysis = new JSONObject(response);
                        if (testbreifanalysis.getInt("success") == 1) {

                            JSONObject marksObject = testbreifanalysis.getJSONObject("Score_Card");
                            correct_count = Integer.parseInt(marksObject.getString("correct"));
                            try {
                                // A score that cannot be read as a number hides the loading
                                // indicator, shows an error and returns, so no later step of the
                                // chain runs.
                                scored = marksObject.getDouble("score");
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtilities.hideLoading();
                                CommonUtilities.showDialog(this, "", "An error occurred! Please try again.");
                                return;
                            }

                            ttaken_id = marksObject.getString("ttaken_id");
                            totalScore = marksObject.getDouble("total_marks");
                            outOfScore = String.valueOf(marksObject.get("total_marks"));

                            // The share prompt appears only when the score is strictly above 60%
                            // and the user did not come from sas. For example, 31 of 50 gives 62%
                            // and shows it, while 30 of 50 gives exactly 60% and does not.
                            if (((scored / totalScore) * 100) > 60 && !cameFromSas) {
                                share_content_holder.setVisibility(View.VISIBLE);
                            }

                            incorrect_count = Integer.parseInt(marksObject.getString("wrong"));
                            attempt_count = marksObject.getInt("total_attempted");
                            txt_testname.setText(marksObject.getString("test_name"));
                            String time_stamp = CommonUtilities.dateFormatter(marksObject.getString("test_add"));
                            txt_date.setText(time_stamp);
                            float percentage = (float) marksObject.getDouble("percentage");
                            correct_val.setText("" + correct_count);
                            incorrect_val.setText("" + incorrect_count);
                            int tot_no_of_questions = marksObject.getInt("total_questions");
                            // Shows total questions minus attempted, which is the unattempted
                            // count. For example, 50 questions with 42 attempted shows 8.
                            attempted_val.setText("" + (tot_no_of_questions - attempt_count));
                            // Double.toString always has a fraction part. For example, 35.0 splits
                            // into "35" and "0" and is shown as "35/50", while 35.5 is shown as
                            // "35.5/50".
                            String score_tmp = scored + "";
                            String[] score_breakup = score_tmp.split("\\.");

                            if (!score_breakup[1].equalsIgnoreCase("0")) {
                                score_val.setText(scored + "/" + outOfScore);
                            } else {
                                score_val.setText(score_breakup[0] + "/" + outOfScore);
                            }
                            // Same whole-number test for the percentage: 70.0 passes 70 to the
                            // chart, and 70.25 passes 70.25 unchanged.
                            String percentage_tmp = percentage + "";
                            String[] percentage_breakup = percentage_tmp.split("\\.");
                            if (!percentage_breakup[1].equalsIgnoreCase("0")) {
                                circularImagepercentageBar(chart_percentage, percentage);
                            } else {
                                circularImagepercentageBar(chart_percentage, Float.parseFloat(percentage_breakup[0]));
                            }


                            // These extras travel to TestPlatform when startReview launches the
                            // shared intent.
                            report.setVisibility(View.VISIBLE);
                            intent.putExtra("tot_score", totalScore);
                            intent.putExtra("score", scored);
                            intent.putExtra("ttaken", ttaken_id);
                            intent.putExtra("stamptime", marksObject.getString("test_add"));
                            // test_details only gets DTflag "Y". test_info also records the
                            // attempt id and time; onResume later reads ttakenId back only from
                            // rows whose DTflag is 'Y'.
                            ContentValues dtvalues = new ContentValues();
                            dtvalues.put("DTflag", "Y");

                            ContentValues testinfovalues = new ContentValues();
                            testinfovalues.put("DTflag", "Y");
                            testinfovalues.put("test_attempted", "Y");
                            testinfovalues.put("ttakenId", ttaken_id);
                            testinfovalues.put("stamptime", marksObject.getString("test_add"));


                            dbhelper.updateRecords("test_info", testinfovalues, "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(test_id)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(user_id)), null);
                            dbhelper.updateDTFlag("test_details", dtvalues, "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(test_id)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(user_id)), null);
                            // Next step of the chain: asks for the test JSON, whose reply is
                            // LOAD_TEST.
                            loadTestAnalysis();
                        } else if (testbreifanalysis.getInt("success") == 0) {
                            CommonUtilities.hideLoading();
                            View.OnClickListener clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtilities.hideDialog();
                                    TestAnalysisNew.this.finish();
                                }
                            };
                            CommonUtilities.showDialog(TestAnalysisNew.this, "Message", testbreifanalysis.getString("message"), clickListener, 1, 0);
                        } else {
                            CommonUtilities.showDialog(this, "", testbreifanalysis.getString("message"));
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Stores the full test JSON locally together with its name, question count and total
            // time. isMock and lang read as 0 when those extras are missing, and main_cat_id
            // becomes an empty string.
            case LOAD_TEST:
                if (response.toString().isEmpty()) {
                    final View.OnClickListener clickListener1 = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                            finish();
                        }
                    };
                    CommonUtilities.showDialog(TestAnalysisNew.this, "Error", "An error occurred! Please try again.", clickListener1, 1);
                    CommonUtilities.hideLoading();
                } else {
                    try {
                        testInfo = new JSONObject(response);

                        // total_time_in_sec is stored both as raw seconds and as the text from
                        // convertTime.
                        String timeTaken = CommonUtilities.convertTime("" + testInfo.getLong("total_time_in_sec"));
                        String testName = testInfo.getString("test_name");
                        totalQuestions = Integer.parseInt(testInfo.getString("totalquestions"));
                        dbhelper.insertTestJson(SharedPrefManager.getPrefVal(this, "user_id"), test_id, testInfo.toString(), getIntent().getExtras().getInt("isMock"),
                                getIntent().getExtras().getInt("lang"), testName, totalQuestions, timeTaken,
                                testInfo.getLong("total_time_in_sec"), 0, getIntent().hasExtra("main_cat_id") ? getIntent().getStringExtra("main_cat_id") : "");

                        // Next step: the attempt request, whose reply is TEST_ATTEMTED. If parsing
                        // above throws, the chain stops here.
                        testAttempted();

                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // The raw reply is put on the shared intent for TestPlatform. Parsing it only checks
            // that it is JSON, and invalid JSON stops the chain before the image request.
            case TEST_ATTEMTED:
                if (response.toString().isEmpty()) {
                    final View.OnClickListener clickListener1 = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                            finish();
                        }
                    };
                    CommonUtilities.showDialog(TestAnalysisNew.this, "Error", "An error occurred! Please try again.", clickListener1, 1);
                    CommonUtilities.hideLoading();
                } else {
                    try {
                        testattempted = new JSONObject(response);
                        intent.putExtra("testattempted", response);
                        // get the image for the testid
                        FormBody.Builder imageformbuilder = new FormBody.Builder();
                        imageformbuilder.add("lang_id", "2");
                        imageformbuilder.add("test_id", bundle.getString("test_id"));

                        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                            // Asks for the link to this test's image archive. The reply comes back
                            // as GET_FILE_DOWNLOADLINK.
                            imagepathfile = new CallAddr(this, CommonUtilities.getExamPrepBaseUrl(this) + "zip_images", imageformbuilder, CommonUtilities.SERVICE_TYPE.GET_FILE_DOWNLOADLINK, this);
                            imagepathfile.execute();
                        } else {
                            CommonUtilities.showToast(this, "Check your internet connection");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Last step of the chain. It hides the loading indicator opened in onCreate and starts
            // the archive download only when the reply reports success and the device is still
            // online.
            case GET_FILE_DOWNLOADLINK:
                CommonUtilities.hideLoading();
                if (!TextUtils.isEmpty(response)) {
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        try {
                            if (CommonUtilities.checkSuccess(response)) {
                                JSONObject new1 = new JSONObject(response);
                                zipfile = new1.getString("link");
                                new downloadimagesfile().execute();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommonUtilities.showToast(this, "Check your internet connection");
                    }
                }
                break;
        }
    }

    /**
     * Returns true when a running service reported by ActivityManager has the same fully qualified
     * class name as serviceClass.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.share_icon:
            case R.id.share_content_holder:
                // No attempt id means no certificate can be requested yet, so the click is
                // ignored.
                if (ttaken_id == null) {
                    return;
                }
                FormBody.Builder formBody = new FormBody.Builder();
                // The reply arrives as GET_CERTIFICATE_LINK, which opens the share dialog.
                formBody.add("action", "k12_certificate");
                formBody.add("ttaken_id", ttaken_id);
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", formBody, CommonUtilities.SERVICE_TYPE.GET_CERTIFICATE_LINK, this);
                    call.execute();
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
                break;

            // Closes this screen and returns to the home page. CLEAR_TOP removes activities above
            // an existing home page, and the slide animation replaces the default transition.
            case R.id.txt_iconbk:
            case R.id.txt_iconlogo:
                finish();
                Intent intent1 = new Intent(this, B2CHomepage.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;

            // Picks the sas dashboard or the home page from the same "came_from_sas" extra. This
            // activity is not finished here.
            case R.id.home:
                boolean sascustomer = false;
                if (getIntent().hasExtra("came_from_sas") && getIntent().getIntExtra("came_from_sas", 0) == 1) {
                    sascustomer = true;
                }

                if (sascustomer) {
                    Intent intent2 = new Intent(this, TADashboard.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                } else {
                    Intent intent2 = new Intent(this, B2CHomepage.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                }
                break;

            // Review needs a network connection. startReview itself catches its own exceptions.
            case R.id.analysis:
                CommonUtilities._Log(CommonUtilities.logs.e, "TAN analysis", "clicked");
                try {
                    if (NetworkStatus.getInstance( this ).isConnectedToInternet()) {
                        startReview();
                    } else {
                        CommonUtilities.showToast( this, getString( R.string.error_no_network ) );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // Opens the report PDF when it is already on disk; otherwise downloads it while
            // online. The k12 and sas users use different link forms, but both are saved as
            // "Report_<ttaken_id>.pdf", for example Report_981.pdf for attempt 981.
            case R.id.report:
                CommonUtilities._Log(CommonUtilities.logs.e, "click", "clicked");
                fpath = CommonUtilities.getPath(this, SharedPrefManager.getPrefVal(this, "user_id"), "");
                file = new File(fpath + "/" + SharedPrefManager.getPrefVal(this, "k12_linked_id") + "/My_Reports/Reports/" +
                        "Report_" + ttaken_id + ".pdf");

                if (file.exists()) {
                    TestHistorySAS.openPdfIntent(this, fpath + "/" + SharedPrefManager.getPrefVal(this, "k12_linked_id") + "/My_Reports/Reports/" +
                            "Report_" + ttaken_id + ".pdf");
                } else {
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        if (bundle.getInt("came_from_sas") == 0) {
                            report_link = CommonUtilities.getDomainTwoUrl(this) + "/app/reports/new_report/k12-report" + test_id + "_" + ttaken_id + ".pdf";
                            new DownloadFileFromURL(TestAnalysisNew.this).execute(report_link, "Report_" + ttaken_id + ".pdf");
                        } else {
                            report_link = "http://www.reports.example/School_PDF/Graph-Reports/k12_sas/Report" + SharedPrefManager.getPrefVal(this, "sas_beta_id") + "_" + ttaken_id + ".pdf";
                            new DownloadFileFromURL(TestAnalysisNew.this).execute(report_link, "Report_" + ttaken_id + ".pdf");
                        }
                    } else {
                        CommonUtilities.showToast(this, getString(R.string.error_no_network));
                    }
                }
                break;
        }
    }

    /**
     * Receives the upload result broadcast. On success 1, a non-empty "ttakenid" replaces
     * ttaken_id and the report button is enabled and turned green; any parse error is only logged.
     */
    @Override
    public void onResponse(String s) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Error", s);
        try {
            JSONObject response = new JSONObject(s);
            if (response.getInt("success") == 1) {
                t_taken = response.has("ttakenid") ? response.getString("ttakenid") : "";
                if (!t_taken.isEmpty()) {
                    ttaken_id = t_taken;
                }
                report.setEnabled(true);
                report.setBackgroundResource(R.drawable.dark_green_btn_states);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }
    }

    /* To check the storage whether external and writable*/
    protected void externalStorageCheck() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageWriteable = mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;

        } else {
            mExternalStorageWriteable = mExternalStorageAvailable = false;
        }
    }

    //**menu items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the action bar's up button is the only item that
        // onOptionsItemSelected handles.
        super.onCreateOptionsMenu(menu);
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
        }
        if (result || super.onOptionsItemSelected(item)) return true;
        return false;
    }

    //** goes to previous activity
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:

                pDialog.setMessage("Downloading Report....");
                pDialog.setIndeterminate(false);
                pDialog.setProgress(0);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                pDialog.setCanceledOnTouchOutside(false);
                if (!isFinishing())
                    pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Draws a 300x300 ring chart: a grey full circle, a green arc for the percentage and the
     * percentage as text, then sets it on the image view.
     */
    private void circularImagepercentageBar(ImageView image, float percentage) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //for grey_color
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#cfcfcf"));
        paint.setStrokeWidth(40);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Radius 130 with a 40 px stroke covers radii 110 to 150, so the ring fills the bitmap up
        // to its edge.
        canvas.drawCircle(150, 150, 130, paint);

//for green_color
        paint.setColor(Color.parseColor("#4fd174"));
        paint.setStrokeWidth(40);
        paint.setStyle(Paint.Style.FILL);
        RectF rect = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        rect.set(20, 20, 280, 280);
        // The rectangle from 20 to 280 traces the same radius-130 ring. The arc starts at 270
        // degrees, the top, and sweeps clockwise; for example 75% sweeps 270 degrees.
        canvas.drawArc(rect, 270, 360f * percentage / 100, false, paint);


//To write percentage on canvas
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#b1b1b1"));
        paint.setTextSize(60);
        paint.setTypeface(textface);
        // Text whose fraction is not "0" uses "#.#", so 72.46 draws "72.5%" and 70.0 draws "70%".
        // The one-part case draws the string as it is.
        String percentage_tmp = percentage + "";
        String[] percentage_breakup = percentage_tmp.split("\\.");
        if (percentage_breakup.length > 1) {
            if (!percentage_breakup[1].equalsIgnoreCase("0")) {
                canvas.drawText(scoreFormat.format(percentage) + "%", 150, 170, paint);

            } else {
                canvas.drawText(percentage_breakup[0] + "%", 150, 170, paint);

            }
        } else if (percentage_breakup.length == 1) {
            canvas.drawText(percentage_breakup[0] + "%", 150, 170, paint);
        }

        image.setImageBitmap(bitmap);
    }

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context mContext;

        public DownloadFileFromURL(Context context) {
            this.mContext = context;
            pd = new ProgressDialog(context);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            // Replaces the activity's fpath with the report directory and makes sure that
            // directory exists. The output file is written to fpath plus the name passed as the
            // second argument.
            fpath = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id") + "/" + SharedPrefManager.getPrefVal(context, "k12_linked_id") + "/My_Reports/Reports/", "");
            CommonUtilities.dirChecker(fpath);
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared pDialog through onCreateDialog.
            onCreateDialog(progress_bar_type).show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... urls) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(urls[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());
                fileName = urls[1];

                // Output stream
                output = new FileOutputStream(fpath + fileName);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0) {
                        // total is a long so that total*100 cannot overflow. The division rounds
                        // down, so 100 is reached only at the last byte; for example 999 of 1000
                        // bytes gives 99.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // When the server gives no length, no percentages are published during the copy,
                // so 100 is sent once at the end.
                if (lenghtOfFile <= 0) {
                    publishProgress("100");
                }

            } catch (Exception e) {
            } finally {
                CommonUtilities.closeQuietly(input);
                CommonUtilities.closeQuietly(output);
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pd.setProgress(Integer.parseInt(progress[0]));
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after the file was downloaded
         *
         * @param file_url
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            onCreateDialog(0).dismiss();

            // Below 100% the activity's file, the expected report path, is deleted; otherwise the
            // saved PDF is opened.
            if (pd.getProgress() != 100) {
                file.delete();
            } else
                TestHistorySAS.openPdfIntent(TestAnalysisNew.this, fpath + fileName);

        }
    }

    /**
     * Downloads the image archive named by zipfile into path and unzips it there on success. It
     * configures the activity's pd, which onPostExecute dismisses.
     */
    class downloadimagesfile extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("Caching images");
            pd.setCancelable(false);

        }

        @Override
        protected String doInBackground(String... strings) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                externalStorageCheck();
                long total = 0;
                // Downloads only when external storage is both mounted and writable; otherwise
                // error is set and an empty string returned.
                if (mExternalStorageAvailable && mExternalStorageWriteable) {
                    URL url = new URL(zipfile);
                    URLConnection conexion = url.openConnection();
                    // A content length of 0 makes the progress division throw, which lands in the
                    // catch and sets error. A length of -1 gives negative progress values.
                    int lenghtOfFile = conexion.getContentLength();

                    input = new BufferedInputStream(url.openStream());

                    // keep only the file name of the download link
                    String imagespth = zipfile;
                    // Keeps only the last path segment as the saved file name, for example
                    // ".../images_12.zip" becomes "images_12.zip". zipfile is replaced only when
                    // that name contains ".zip", so onPostExecute unzips the file that was
                    // actually saved.
                    String[] tempsplit = imagespth.split("/");
                    imagespth = tempsplit[tempsplit.length - 1];

                    if (imagespth.contains(".zip")) {
                        zipfile = imagespth;
                        imagespath = zipfile;
                    }
                    // Creates the target directory before opening the output file inside it.
                    File newdir = new File(path);
                    if (!newdir.isDirectory()) {
                        newdir.mkdirs();
                    }
                    output = new FileOutputStream(path + imagespth);
                    byte data[] = new byte[4096];

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / lenghtOfFile));
                        //writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                    // The returned text is not read by onPostExecute, which relies on the error
                    // flag instead.
                    JSONObject response = new JSONObject();
                    response.put("message", "success");
                    return response.toString();
                } else {
                    {
                        error = true;
                        return "";
                    }
                }
            } catch (Exception e) {
                error = true;
                e.printStackTrace();
            } finally {
                CommonUtilities.closeQuietly(input);
                CommonUtilities.closeQuietly(output);
            }
            return "";

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pd.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                pd.dismiss();
                String zipFile = path + zipfile;
                String unzipLocation = path;
                // Unzips only when no failure has been flagged. An exception while unzipping shows
                // a generic error dialog.
                if (!error) {
                    Unzip d = new Unzip(zipFile, unzipLocation);
                    d.unzip();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtilities.showDialog( TestAnalysisNew.this, "", "Something went wrong, please try again later.");
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(BackgroundUploadingReceiver.PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new BackgroundUploadingReceiver();
        registerReceiver(receiver, intentFilter);
        // Setup listener
        receiver.setResponseFromService(this);
        String data = "";

        if (cameFromSas) {
            data = dbhelper.getValue("test_info", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(test_id)) + " AND user_id like " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(getApplicationContext(), "sas_linked_id"))) + " AND DTflag = 'Y' ");
        } else {
            data = dbhelper.getValue("test_info", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(test_id)) + " AND user_id like " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(getApplicationContext(), "k12_linked_id"))) + " AND DTflag = 'Y' ");
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "ttakenid onResume", " " + data);
        // A null or empty result leaves ttaken_id and the report button as they were.
        if (data != null) {
            if (!data.isEmpty()) {
                t_taken = data;
                ttaken_id = data;
                report.setEnabled(true);
                report.setBackgroundResource(R.drawable.dark_green_btn_states);
            }
        }
        fpath = CommonUtilities.getPath(this, SharedPrefManager.getPrefVal(this, "user_id"), "");
        // Built from ttaken_id after the lookup above, so the label reflects the current attempt's
        // report.
        file = new File(fpath + "/" + SharedPrefManager.getPrefVal(this, "k12_linked_id") + "/My_Reports/Reports/" +
                "Report_" + ttaken_id + ".pdf");

        if (file.exists()) {
            report.setText("View Report");
        } else {
            report.setText("Download Report");
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "conditions", "cameFromTestPlatfrom=" + cameFromTestPlatfrom + " file.exists()=" + file.exists() + " opened=" + opened);

        // The rating screen opens only after a test was just taken, its report PDF exists on disk,
        // and it has not yet been opened by this activity instance.
        if (cameFromTestPlatfrom && file.exists() && !opened) {
            //code to show the pop up or activity to update the rating..
            DashboardServiceHandler dashboardServiceHandler = new DashboardServiceHandler();
            dashboardServiceHandler.setTest_name(testname);
            dashboardServiceHandler.setTest_id("" + test_id);
            dashboardServiceHandler.setAction("user_rating");
            dashboardServiceHandler.setTitle("we need your feedback");
            dashboardServiceHandler.setButtonText("feedback");
            Intent i = new Intent(this, UserRating.class);
            i.putExtra("data", dashboardServiceHandler);
            startActivity(i);
            opened = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Requests the test JSON with action "test_json" when online. The reply is handled as
     * LOAD_TEST, which then calls testAttempted.
     */
    public void loadTestAnalysis() {
        FormBody.Builder fb = new FormBody.Builder();

        fb.add("action", "test_json");
        fb.add("testid", bundle.getString("test_id"));
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            loadTest = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", fb, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
            loadTest.execute();
        } else {
            CommonUtilities.showToast(this, "Check your internet connection");
        }
    }

    /**
     * Requests the user's attempt data. The k12 form sends "finished" with the k12 linked id; the
     * sas form sends "finished_sas" with sas_beta_id as userid and the sas linked id as sas_id,
     * mirroring the scorecard request. The reply is handled as TEST_ATTEMTED.
     */
    public void testAttempted() {
        FormBody.Builder fbuilder = new FormBody.Builder();
        if (bundle.getInt("came_from_sas") == 0) {
            fbuilder.add("action", "finished");
            fbuilder.add("userid", user_id);
        } else {
            fbuilder.add("action", "finished_sas");
            fbuilder.add("userid", SharedPrefManager.getPrefVal(this, "sas_beta_id"));
            fbuilder.add("sas_id", user_id);
        }

        fbuilder.add("testid", bundle.getString("test_id"));

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            attemptedtest = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", fbuilder, CommonUtilities.SERVICE_TYPE.TEST_ATTEMTED, this);
            attemptedtest.execute();
        } else {
            CommonUtilities.showToast(this, "Check your internet connection");
        }
    }
}
