/*
 * Shows the scorecard screen for one finished test and gets the data behind it from the same
 * server endpoint. onCreate sets up the views and the custom header, sends a BRIEF_ANALYSIS
 * request, and builds the intent that opens the review. It then either reads the cached test JSON
 * and asks for attempt data, or first asks for the test JSON (LOAD_TEST), whose response caches it
 * and then asks for attempt data. getWebResponse handles each response by service type, stores the
 * results in fields and adds the attempt data to the review intent. onClick either goes home or
 * opens the review, and two helpers draw the circular score images.
 */
package com.TalviMex.android.TCY_K12.testplatform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.Customviews.TextProgressBar;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and web-result callback, so it passes `this` to each
 * CallAddr and to each view it listens to.
 */
public class TCYAnalysisGreGmat extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    Toolbar toolbar;

    TextView txt_date;
    TextView txt_testname;
    ImageView img_score, img_quant;
    TextView verb_correct, quant_correct,ver_attempt,quant_attempt,que_analysisss,txt_attemted,reviewTest_text;
    TextView header_txt;
    CustomTextviews icon_menu, icn_bk, txt_icon_logo;
    Bundle bundle;
    LinearLayout progressbar;

    TextProgressBar progscaledscore;
    String scaloedscore, type;
    LinearLayout que_analysis,reviewTest;
    Typeface textface;
    int totalQuestion, attempted, incorrect;
    /**
     * testInfo holds the test JSON (from the cache or from LOAD_TEST) and testattempted holds the
     * TEST_ATTEMTED response. testbreifanalysis holds the BRIEF_ANALYSIS response only when its
     * success field is 1, and each field stays null if its parse fails.
     */
    JSONObject testInfo, testattempted, testbreifanalysis;
    /**
     * attemptedtest first holds the BRIEF_ANALYSIS call and is then replaced by the TEST_ATTEMTED
     * call made in getAttemptedTest.
     */
    CallAddr attemptedtest, loadTest;
    boolean flag_rating = false;

    /**
     * The review intent is built once in onCreate, and the testattempted extra is added only when
     * TEST_ATTEMTED answers. A tap on review before that answer opens the review without the
     * extra.
     */
    Intent intent;
    public static boolean compare_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.scorecardgregmat);
        // This font is used only by the two drawing helpers, for the text they paint onto their
        // bitmaps.
        textface = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        img_score = (ImageView) findViewById(R.id.img_score);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // This must run before the getSupportActionBar calls below, which would otherwise return
        // null.
        setSupportActionBar(toolbar);
        ver_attempt = (TextView) findViewById(R.id.ver_attempt);
        quant_attempt = (TextView) findViewById(R.id.quant_attempt);
        verb_correct = (TextView) findViewById(R.id.verb_correct);
        quant_correct = (TextView) findViewById(R.id.quant_correct);
        txt_attemted = (TextView) findViewById(R.id.txt_attemted);
        que_analysisss = (TextView) findViewById(R.id.que_analysisss);
        reviewTest_text = (TextView) findViewById(R.id.reviewTest_text);

        CommonUtilities.setTypeface(this, ver_attempt,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(this, quant_attempt,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(this, verb_correct,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(this, quant_correct,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(this, txt_attemted,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(this, que_analysisss,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(this, reviewTest_text,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI,0);

        que_analysis = (LinearLayout) findViewById(R.id.que_analysis);
        que_analysis.setOnClickListener(this);
        reviewTest = (LinearLayout) findViewById(R.id.reviewTest);
        txt_testname = (TextView) findViewById(R.id.txt_testname);

        // The header layout is inflated without a parent, so its title and icons are looked up
        // inside v, not in the activity layout.
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.common_actionbar, null);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(v);
        header_txt = (TextView) v.findViewById(R.id.text);
        icn_bk = (CustomTextviews) v.findViewById(R.id.txt_iconbk);
        txt_icon_logo = (CustomTextviews) v.findViewById(R.id.txt_iconlogo);
        icon_menu = (CustomTextviews) v.findViewById(R.id.txt_icnmenu);

        header_txt.setText("Scorecard");
        header_txt.setTextSize(20);
        icon_menu.setVisibility(View.GONE);

        txt_icon_logo.setOnClickListener(this);
        icn_bk.setOnClickListener(this);
        icn_bk.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        txt_icon_logo.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        progressbar = (LinearLayout) findViewById(R.id.progressbar);
        img_quant = (ImageView) findViewById(R.id.img_quant);
        txt_date = (TextView) findViewById(R.id.txt_date);

        progscaledscore = (TextProgressBar) findViewById(R.id.progscaledscore);

        // The launching intent must carry extras with "ttakenid" and "test_id", because every
        // request and the review intent read them from this bundle.
        bundle = getIntent().getExtras();

        // This request is keyed by "test_taken_id" and shows no loading dialog. Its response is
        // only stored in testbreifanalysis.
        FormBody.Builder fb = new FormBody.Builder();
        fb.add("test_taken_id", bundle.getString("ttakenid"));
        // When offline, the screen only shows a toast and never retries. The same check repeats
        // before each later request.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            attemptedtest = new CallAddr(TCYAnalysisGreGmat.this, CommonUtilities.getDomainTwoUrl(this) + "/app/utils/mobapp_services.php", fb, CommonUtilities.SERVICE_TYPE.BRIEF_ANALYSIS, this);
            attemptedtest.execute();
        } else {
            CommonUtilities.showToast(this, "Please check your internet connection");
        }
        // The review opens TestPlatform with test_mode 1 and boolFlag false, passing the test and
        // test-taken ids from the bundle.
        intent = new Intent(TCYAnalysisGreGmat.this, com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform.class);
        intent.putExtra("test_mode", 1);
        intent.putExtra("boolFlag", false);
        intent.putExtra("test_id", bundle.getString("test_id"));
        intent.putExtra("test_taken_id", bundle.getString("ttakenid"));
        // Use the cached test JSON if present, otherwise load it from the server
        if (!SharedPrefManager.getPrefVal(this, "Jsonstring").equals("")) {
            try {
                // If the cached string is not valid JSON, testInfo stays null, but the
                // attempt-data request below is still sent.
                testInfo = new JSONObject(SharedPrefManager.getPrefVal(TCYAnalysisGreGmat.this, "Jsonstring"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            getAttemptedTest();

        } else {
            // On this path the TEST_ATTEMTED request is sent from the LOAD_TEST response.
            FormBody.Builder fb2 = new FormBody.Builder();
            fb2.add("action", "test_json");
            fb2.add("testid", bundle.getString("test_id"));
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                loadTest = new CallAddr(TCYAnalysisGreGmat.this, CommonUtilities.getDomainTwoUrl(this) + "/app/utils/mobapp_services.php", fb2, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
                loadTest.execute();
                // The dialog is tied to the call that just started and is hidden in the LOAD_TEST
                // branch of getWebResponse.
                CommonUtilities.showLoading(this, loadTest, "Loading", false, false);
            } else {
                CommonUtilities.showToast(this, "Please check your internet connection");
            }
        }

        reviewTest.setOnClickListener(this);
    }

    /** Asks for the attempt data of the test taken; the answer arrives as TEST_ATTEMTED. */
    private void getAttemptedTest() {
        // This request uses the key "ttakenid", while the brief-analysis request sends the same id
        // as "test_taken_id".
        FormBody.Builder fb1 = new FormBody.Builder();
        fb1.add("action", "finished");
        fb1.add("ttakenid", bundle.getString("ttakenid"));
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            attemptedtest = new CallAddr(TCYAnalysisGreGmat.this, CommonUtilities.getDomainTwoUrl(this) + "/app/utils/mobapp_services.php", fb1, CommonUtilities.SERVICE_TYPE.TEST_ATTEMTED, this);
            attemptedtest.execute();
            // This dialog is hidden in the TEST_ATTEMTED branch of getWebResponse.
            CommonUtilities.showLoading(this, attemptedtest, "Loading", false, false);
        } else {
            CommonUtilities.showToast(this, "Please check your internet connection");
        }
    }




    /**
     * Draws a 300×300 bitmap: a grey ring of radius 140 around the centre (150,150), spanning 10
     * to 290 just like rec. Over it goes a blue arc that starts at the top and sweeps clockwise
     * 360*value/100 degrees, so 75 sweeps 270 degrees. The bitmap ends up in the given ImageView.
     */
    private void circularImageCorrectBar(ImageView m_img_quant, float percentageToFill) {
        int height = 300;
        int width = 300;
        Bitmap processedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(processedBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#E3E3E3"));
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // arc starts at the top of the circle
        int startAngle = 270;

        c.drawCircle(width / 2, height / 2, 140, paint);
        paint.setColor(Color.parseColor("#35A7BC"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
        RectF rec = new RectF();
        paint.setStyle(Paint.Style.STROKE);

        rec.set(10, 10, width - 10, height - 10);
        // With useCenter false, only the outline arc is drawn, not a filled wedge to the centre.
        c.drawArc(rec, startAngle, (360 * (percentageToFill / 100)), false, paint);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#000000"));
        paint.setTextSize(40);
        paint.setTypeface(textface);
        // The value is a float, so 75 is printed as "75.0/170", centred just below the middle,
        // with "Verbal" drawn 50 pixels above it.
        c.drawText(percentageToFill + "/170", width / 2, height / 2 + 20, paint);
        c.drawText("Verbal", width / 2, height / 2 - 30, paint);

        m_img_quant.setImageBitmap(processedBitmap);
    }

    /**
     * This works like the verbal helper but uses a green arc and the label "Quant". Both text
     * lines move down by a third of the 40 px text size: the value lands at y≈183.3 and the label
     * at y≈133.3.
     */
    private void circularImageCorrectBar2(ImageView m_img_quant, float percentageToFill) {
        int height = 300;
        int width = 300;
        Bitmap processedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(processedBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#E3E3E3"));
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // arc starts at the top of the circle
        int startAngle = 270;

        c.drawCircle(width / 2, height / 2, 140, paint);
        paint.setColor(Color.parseColor("#2AB597"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
        RectF rec = new RectF();
        paint.setStyle(Paint.Style.STROKE);

        rec.set(10, 10, width - 10, height - 10);
        c.drawArc(rec, startAngle, (360 * (percentageToFill / 100)), false, paint);
        paint.setStrokeWidth(0);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#000000"));
        paint.setTextSize(40);
        paint.setTypeface(textface);
        c.drawText(percentageToFill + "/170", width / 2, height / 2 + 20 + paint.getTextSize() / 3, paint);

        c.drawText("Quant", width / 2, height / 2 + paint.getTextSize() / 3 - 30, paint);
        m_img_quant.setImageBitmap(processedBitmap);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        switch (serviceType) {
            case LOAD_TEST:
                CommonUtilities.hideLoading();
                try {
                    testInfo = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The raw result is cached even if the parse above failed. onCreate then finds a
                // non-empty cache on a later visit and skips LOAD_TEST.
                SharedPrefManager.setPrefVal(TCYAnalysisGreGmat.this, "Jsonstring", "");
                SharedPrefManager.setPrefVal(TCYAnalysisGreGmat.this, "Jsonstring", result);

                // When the test JSON is not cached, the attempt-data request is sent only after it
                // has been stored, so it is chained behind LOAD_TEST.
                getAttemptedTest();
                break;
            case TEST_ATTEMTED:
                try {
                    testattempted = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The extra is added only when parsing produced an object. Otherwise the review
                // intent keeps whatever it had before.
                if (testattempted != null) {
                    intent.putExtra("testattempted", testattempted.toString());
                }
                // This closes the dialog opened in getAttemptedTest; on the uncached path,
                // LOAD_TEST's dialog has already closed by this point.
                CommonUtilities.hideLoading();
                break;
            case BRIEF_ANALYSIS:
                try {
                    JSONObject success = new JSONObject(result);
                    // getInt throws a JSONException when "success" is missing or not a number.
                    // That exception is caught below and leaves testbreifanalysis unchanged.
                    if (success.getInt("success") == 1) {
                        testbreifanalysis = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The sections array is read only to test the response. With no break, control falls
            // into GET_ATTEMPTED_FRIENDS, so hideLoading runs twice.
            case POST_DISCUSSION:
                CommonUtilities.hideLoading();
                try {
                    JSONObject sucess = new JSONObject(result);
                    sucess.getJSONArray("sections");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // falls through
            case GET_ATTEMPTED_FRIENDS:
                CommonUtilities.hideLoading();
                try {
                    // The cached test JSON is parsed only to check it. A failed parse shows a long
                    // toast and stores nothing.
                    new JSONObject(SharedPrefManager.getPrefVal(this, "Jsonstring"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Some Problem occur try after sometime", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txt_iconbk:
            case R.id.txt_iconlogo:
                // The activity finishes before it starts the home screen. CLEAR_TOP brings an
                // existing home activity forward and removes any activities above it.
                finish();
                // This local intent hides the field, which is why the review case below uses
                // this.intent.
                Intent intent = new Intent(this, B2CHomepage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;
            case R.id.reviewTest:

                try {
                    // Any failure to start the review, such as a missing activity, is caught and
                    // ignored, so the tap does nothing.
                    startActivity(this.intent);
                } catch (Exception e) {
                    e.toString();
                }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The inflater is fetched but never used, so no menu items are added and the result is
        // super's default.
        getMenuInflater();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow enabled in onCreate behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


}
