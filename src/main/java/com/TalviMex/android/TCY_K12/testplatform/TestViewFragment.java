/*
 * Runs one objective test inside an Android fragment, either as a timed attempt that collects
 * answers or as a review that shows stored or passed-in answers against the correct ones. The test
 * JSON is read from the local database and flattened, section by section, into parallel
 * per-question arrays indexed by ansCounter, while sectionCounter and inSectionCounter point at
 * the same question inside the section JSON. questionView builds an HTML page for the current
 * question and loads it into a WebView, whose inline scripts pass choices back through the object
 * registered as Android_Normal_Test. The countdown timer and navigation write progress to resume
 * tables, and result() scores the arrays, stores summary and detail rows, then starts the upload
 * and an analysis screen. questionInSection is the only place that sets the section-level fields
 * such as totalQuestionsInSection and sectionQuesArr, so it must run for the right section before
 * anything reads them.
 */
package com.TalviMex.android.TCY_K12.testplatform;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.Jsinterfaces.JavaScriptInterface;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.TrackingAdapter;
import com.TalviMex.android.TCY_K12.analytics.GeneralAnalysis;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class TestViewFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "TESTVIEW";
    /**
     * Static, so it holds the name of the test most recently loaded by any instance; it is set
     * from the test JSON's test_name or, for .html tests, from the test_list table.
     */
    public static String testname;

    TextView ans1, ans2, ans3, ans4, Question;

    WebView wv, passageWV;
    String completeQues, fullQues, reviewHeader, op;
    String passageShow, quesShow, replaceChar;
    RelativeLayout pauselayout, fraction;
    CustomTextviews scribble_pad, menu, test_name, markQuestion;
    Button next, back, btn_explanation;
    String testId, user_id, userId, awa_data;
    /**
     * Filled by result(); correct and attempted are reset to 0 there before each scoring pass.
     */
    int correct, attempted, incorrect = 0;
    /**
     * sectionCounter is the zero-based index into sectionArr and inSectionCounter the zero-based
     * index into that section's question_array; navigation keeps them in step with ansCounter.
     */
    int sectionId = 1, sno = 0, sectionCounter, inSectionCounter = 0;
    /**
     * Zero-based index of the current question across all sections, used as the index into every
     * per-question array; e.g. with sections of 2 and 3 questions, the first question of the
     * second section has ansCounter 2.
     */
    public int ansCounter = 0;
    String selected_val, end_date, start_date, stamptime;
    int sdk = CommonUtilities.currentSDK();

    /**
     * Both arrays are sized to totalQuestions: ansArray holds the decoded correct answer and
     * selectedOption the user's answer, with "u" marking an unanswered question. Multi-part
     * answers are joined with ^, so a fraction 3/4 is kept as 3^4.
     */
    public String[] ansArray, selectedOption;
    String[] questionId, questionType;
    protected JSONArray sectionArr;
    JSONArray sectionQuesArr;
    protected JSONObject testObj;
    protected int section_no, totalQuestions, totalscore, totalsno;
    protected long sectiontoparse;
    protected boolean attempting = false;
    Long timeLeftStore;
    protected int totalSections, totalQuestionsInSection;
    /**
     * timePerQuestion counts seconds spent on each question, one per timer tick; resultant holds 0
     * for unanswered, 1 for correct and 2 for incorrect once result() or stored details have
     * filled it.
     */
    public int[] timePerQuestion, resultant;
    /**
     * Per-question marks copied from the owning section's correct and incorrect values; result()
     * adds the first for a right answer and subtracts the second for a wrong one.
     */
    protected double[] correctMarks, inCorrectMarks;
    /**
     * One-based display numbers, so serialNumber[ansCounter] is the number shown in "N of total"
     * and in the passage dialog title.
     */
    int[] serialNumber;
    protected long testtime, totaltime;
    /**
     * Flag state per question, toggled by mark() and shown as the flag icon in the question list.
     */
    protected boolean[] markQues;
    String[] ansGrid;
    protected String sectionName;
    int[] sectionIdArr;
    /**
     * Marks of the section last loaded by questionInSection; they describe whichever section was
     * loaded most recently, not necessarily the current one.
     */
    Double cmark;
    double icmark;
    String timeLeft;
    protected boolean analyticWriting = false;
    protected boolean competition = false;
    protected boolean no_db = false;
    /**
     * When false, saveScore writes nothing.
     */
    protected boolean saveToResume = true;

    Chronometer timerLayout;

    DBHelper dbhelper;

    String question_type, question_id, setTime, grid_final_ans;
    ToggleButton switchLanguage;

    AlertDialog backAlert, timeCheck, moveto, submoveto, exp_alert, finishAlert;

    /**
     * Numeric id of the current question, used to build the element ids and click handlers of
     * fill-in-the-blank options.
     */
    protected long quesId;
    protected Document testDoc;

    String testattempted = "";
    protected String time;
    protected boolean languageFlag = false;

    boolean isBottom = true;
    View secquesdialogView, quedialogView;
    int typeQues;
    Intent generalAnalysisIntent;

    /**
     * Copies of the counters taken by questionView, so the explanation dialog reads the question
     * that is on screen.
     */
    private int currentSection = 0;
    private int currentQuestion = 0;
    LinearLayout footerbuttons;
    EditText descriptiveAns, fractionNum, fractionDen;
    TextView viewPass;

    /**
     * When true, questionView renders review markup even while attempting.
     */
    private boolean isDisabled = false;
    /**
     * Lets the finish dialog start result() only once per fragment.
     */
    private boolean isClickedFinish = true;

    float score;
    /**
     * While true, the first timer tick inserts one resume_test row per question; it is also
     * cleared when resume rows already exist, so a resumed test does not insert a second set.
     */
    boolean testStartFirstTime = true;
    /**
     * Stays "0" unless the ttakenId argument or a ttaken extra supplies a value; it is stored in
     * test_info and passed to the analysis screen.
     */
    String ttaken = "0";
    CountDownTimer timeRecorder;
    String savedTime;
    JSONObject jsonanswer;
    Iterator<String> keys;

    CustomTextviews timer_txt;

    /**
     * Set to false in onCreateView; when true, questionView skips updating the flag colour and
     * disabling back on the first question.
     */
    protected boolean champChump;
    protected int ansLength;
    protected int imageResource;

    private int densityDpih, densityDpih1, densityDpiw, densityDpiw1;
    private int height, width;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveToResume = true;
        dbhelper = CommonUtilities.getDBObject(getActivity());
    }


    /**
     * Only inflates the layout; all binding and test setup wait for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.testnew, container, false);
        champChump = false;

        return view;
    }

    /**
     * Binds the views, sets up the action bar with the timer, reads arguments and database state,
     * then branches: a .html test only loads its file, an attempt builds the countdown and a start
     * dialog, and a review opens the first question with answers from the database or from the
     * testattempted extra. Listeners are attached only at the end, so the invalid-id and .html
     * paths return with no navigation buttons wired.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        next = (Button) view.findViewById(R.id.next);
        back = (Button) view.findViewById(R.id.back);

        secquesdialogView = view.findViewById(R.id.secquestiondetail);
        quedialogView = view.findViewById(R.id.quequestiondetail);

        menu = (CustomTextviews) view.findViewById(R.id.optionmenu);
        Question = (TextView) view.findViewById(R.id.Question);
        pauselayout = (RelativeLayout) view.findViewById(R.id.pauselayout);
        passageWV = (WebView) view.findViewById(R.id.passWeb);
        fractionNum = (EditText) view.findViewById(R.id.numerator);

        fraction = (RelativeLayout) view.findViewById(R.id.fracans);
        fractionDen = (EditText) view.findViewById(R.id.denominator);
        btn_explanation = (Button) view.findViewById(R.id.btn_explanation);
        // The explanation button starts disabled and hidden; enableConfirmButton turns it on
        // later.
        btn_explanation.setOnClickListener(TestViewFragment.this);
        btn_explanation.setEnabled(false);
        btn_explanation.setVisibility(View.GONE);

        markQuestion = (CustomTextviews) view.findViewById(R.id.mark_question);
        switchLanguage = (ToggleButton) view.findViewById(R.id.language);
        viewPass = (TextView) view.findViewById(R.id.passageViewButton);
        descriptiveAns = (EditText) view.findViewById(R.id.descriptiveAns);
        footerbuttons = (LinearLayout) view.findViewById(R.id.footerbuttons);

        viewPass.setText(Html.fromHtml("<u>Directions/Passage</u>"));
        scribble_pad = (CustomTextviews) view.findViewById(R.id.scribble_pad);
        CommonUtilities.setTypeface(getActivity(), viewPass, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), fractionNum, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), fractionDen, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), descriptiveAns, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);

        markQuestion.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        scribble_pad.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        menu.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        ViewGroup actionBarlayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.actionbar_testplatform, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        // get res as drawable
        Drawable icBack = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Tints the back-arrow drawable white with SRC_ATOP before it becomes the up indicator.
        icBack.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getActionBar().setHomeAsUpIndicator(icBack);
        getActionBar().setCustomView(actionBarlayout);
        timer_txt = (CustomTextviews) getActionBar().getCustomView().findViewById(R.id.ques_timer);
        timer_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, 0);
        test_name = (CustomTextviews) getActionBar().getCustomView().findViewById(R.id.test_name);
        test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, 0);
        test_name.setSelected(true);
        timerLayout = (Chronometer) getActionBar().getCustomView().findViewById(R.id.chronometer);

        viewPass.setVisibility(View.GONE);
        fraction.setVisibility(View.GONE);
        descriptiveAns.setVisibility(View.GONE);
        // Back cannot be used on the first question; navigation re-enables it.
        back.setClickable(false);

        // JavaScript is needed for the inline scripts that questionView writes into every page.
        passageWV.getSettings().setJavaScriptEnabled(true);
        passageWV.getSettings().setBuiltInZoomControls(true);
        // Software layer rendering is chosen for the passage WebView on API 11 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            passageWV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Add javascript interface to passage
        passageWV.addJavascriptInterface(new JavaScriptInterface(getActivity(), TestViewFragment.this), "Android_Normal_Test");

        // Empty dialogs are created up front so later isShowing checks on these fields have an
        // object to test; the builders below replace them.
        timeCheck = new AlertDialog.Builder(getActivity()).create();
        finishAlert = new AlertDialog.Builder(getActivity()).create();
        backAlert = new AlertDialog.Builder(getActivity()).create();

        // getArguments() must be non-null and carry test_id; an empty or missing id finishes the
        // activity a few lines below.
        testId = getArguments().getString("test_id");
        if(getArguments().containsKey("ttakenId"))
        {
            ttaken = getArguments().getString("ttakenId");
            CommonUtilities._Log(CommonUtilities.logs.e,"Get Argu","ttaken="+ttaken);
        }
        // boolFlag selects the mode: true runs a timed attempt, false or absent opens a review.
        attempting = getArguments().getBoolean("boolFlag", false);
        // user id is needed by the resume lookups below
        if (getActivity().getIntent().getExtras().getInt("came_from_sas") == 0) {
            user_id = SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id");
            timerLayout.setVisibility(View.VISIBLE);
        } else {
            user_id = SharedPrefManager.getPrefVal(getActivity(), "sas_linked_id");
            timerLayout.setVisibility(View.GONE);
        }
        // A resumed attempt is detected from existing resume_test rows; when there are rows and a
        // saved resume_time, totaltime is replaced below so the countdown continues from the
        // stored seconds.
        int fullCount = dbhelper.getFullCount("resume_test", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id));
        timeLeft = dbhelper.getValue("test_json", "resume_time", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id));
        String[] values = dbhelper.getValues(false, "resume_test", "time", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), "id");
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
            }
        }
        // Timer text, flag and scribble controls are only shown during an attempt.
        if (!attempting) {
            timer_txt.setVisibility(View.GONE);
            markQuestion.setVisibility(View.GONE);
            scribble_pad.setVisibility(View.GONE);
        } else {
            timer_txt.setText(setTime);
            markQuestion.setVisibility(View.VISIBLE);
            scribble_pad.setVisibility(View.VISIBLE);
        }

        // check for resume test data
        testattempted = getActivity().getIntent().getStringExtra("testattempted");
        CommonUtilities._Log(CommonUtilities.logs.e, "testattempted", "aray = " + testattempted);
        if (testattempted == null)
            testattempted = "";

        // An id containing .html switches to analytic writing mode, which only displays a local
        // file.
        if (testId != null && !testId.equals("")) {
            if (testId.contains(".html")) {
                analyticWriting = true;
            }
        } else {
            CommonUtilities.showToast(getActivity(), "Invalid testId found");
            getActivity().finish();
            return;
        }
        // Analytic writing hides the footer and loads the file at the external storage path plus
        // the test id; it returns before any question arrays exist, so the menu, back handling and
        // finish dialog test analyticWriting instead.
        if (analyticWriting) {
            footerbuttons.setVisibility(View.GONE);
            testname = dbhelper.getValue("test_list", "test_name", "test_id like " + sqlValue(testId));

            awa_data = CommonUtilities.externalPath(getActivity()) + File.separator + testId;

            passageWV.loadUrl("file://" + awa_data);
            return;
        }
        try {
            // The whole test definition is one JSON string in test_json; a parse failure is only
            // logged, leaving the totals at their defaults.
            testObj = new JSONObject(dbhelper.getValue("test_json", "Jsonstring", "test_id = " + sqlValue(testId)));
            CommonUtilities._Log(CommonUtilities.logs.e, "test=", "obj=" + testObj);
            testname = testObj.getString("test_name");
            totalQuestions = testObj.getInt("totalquestions");
            totaltime = testObj.getLong("total_time_in_sec");
            sectionArr = testObj.getJSONArray("sections");

            totalSections = sectionArr.length();
            // Example: total_time_in_sec 1800 with a stored resume_time of 600 makes the countdown
            // start at 600 seconds.
            if (fullCount > 0 && timeLeft != null) {
                totaltime = Long.valueOf(timeLeft);
            }
            test_name.setText(testname);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Serial numbers run 1..totalQuestions, e.g. 3 questions give {1,2,3} and totalsno 3.
        sno = 1;
        int a = sno;
        serialNumber = new int[totalQuestions];
        for (int j = 0; j < serialNumber.length; j++) {
            serialNumber[j] = a;
            a++;
        }
        totalsno = serialNumber[totalQuestions - 1];
        // Every per-question array has this length and uses the same section-then-question order,
        // so one index addresses the same question in all of them.
        selectedOption = new String[totalQuestions];
        ansArray = new String[totalQuestions];
        timePerQuestion = new int[totalQuestions];
        resultant = new int[totalQuestions];

        markQues = new boolean[totalQuestions];
        correctMarks = new double[totalQuestions];
        inCorrectMarks = new double[totalQuestions];
        sectionIdArr = new int[totalQuestions];
        questionId = new String[totalQuestions];
        questionType = new String[totalQuestions];

        // Both buttons stay disabled until the start dialog is accepted or the review has been set
        // up.
        back.setEnabled(false);
        next.setEnabled(false);
        // ansArray must be filled before any question is rendered or scored.
        saveAnswers();
        if (attempting) {
            // Ticks once per second for totaltime seconds, e.g. 1800 gives a 30 minute countdown.
            timeRecorder = new CountDownTimer(totaltime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // snofinder and the tracking lists call questionInSection for other sections,
                    // which overwrites the shared section fields; reloading the current section
                    // each tick puts totalQuestionsInSection back to the value that next and back
                    // compare against.
                    if (totalSections > 1 && sectionCounter < totalSections) {
                        questionInSection(sectionCounter);
                    }
                    // The second is charged to the question on screen; the bound check covers
                    // ansCounter running past the last question.
                    if (ansCounter < totalQuestions)
                        timePerQuestion[ansCounter]++;
                    setTime = CommonUtilities.timeCalculate(millisUntilFinished);
                    timer_txt.setText(setTime);
                    // Remaining seconds are written to test_json.resume_time on every tick, which
                    // onViewCreated reads the next time the test is opened.
                    timeLeftStore = millisUntilFinished / 1000;
                    ContentValues cv = new ContentValues();
                    cv.put("resume_time", timeLeftStore);
                    dbhelper.updateRecords("test_json", cv, "test_id = " + sqlValue(testId) + " AND user_id =" + sqlValue(user_id), null);
                    // On the first tick one resume_test row is inserted per question with its
                    // current answer and time; later changes go through saveScore's update path.
                    if (testStartFirstTime) {
                        for (int i = 0; i < totalQuestions; i++) {
                            ContentValues ins = new ContentValues();
                            ins.put("user_id", user_id);
                            ins.put("test_id", testId);
                            ins.put("question_id", questionId[i]);
                            ins.put("answer_given", selectedOption[i]);
                            ins.put("time", timePerQuestion[i]);
                            ins.put("time_left", "" + timeLeftStore);
                            dbhelper.insertContentVals("resume_test", ins);
                        }
                        testStartFirstTime = false;
                    }
                }

                @Override
                public void onFinish() {
                    // notify for time is over and calculate marks and save marks to database
                    back.setEnabled(false);
                    next.setEnabled(false);
                    CommonUtilities.showToast(getActivity(), "Your time is over. Evaluate now");
                    result();
                    saveScore(ansCounter);
                }
            };

            // The start dialog cannot be cancelled, so the user must choose Start Now or Later
            // before the test continues.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog, null);

            RelativeLayout headerlay = (RelativeLayout) view1.findViewById(R.id.header);
            View headerSeperator = view1.findViewById(R.id.header_separator);
            headerSeperator.setVisibility(View.GONE);
            headerlay.setVisibility(View.GONE);
            TextView text = (TextView) view1.findViewById(R.id.text);
            Button positive = (Button) view1.findViewById(R.id.positive);
            Button negative = (Button) view1.findViewById(R.id.negative);

            // Shows the full duration; the remaining-time override above has already been applied
            // to totaltime.
            text.setText("Time to complete is " + CommonUtilities.timeCalculate(totaltime * 1000) + " min");
            positive.setText("Start Now");
            negative.setText("Later");

            builder.setView(view1);
            builder.setCancelable(false);
            timeCheck = builder.create();

            // Later: the timer is cancelled, timeLeftStore is reloaded from the stored resume_time
            // so saveScore writes that figure, the current question is saved, and the activity
            // closes.
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeRecorder.cancel();
                    timeCheck.dismiss();
                    String value = dbhelper.getValue("test_json", "resume_time", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id));
                    if (value != null) {
                        timeLeftStore = Long.parseLong(value);
                    }
                    saveScore(ansCounter);
                    getActivity().finish();
                }
            });

            // Start Now: resets answers and flags, builds per-question metadata from the sections,
            // restores any saved answers, stamps the start time and starts the countdown.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCheck.dismiss();
                    next.setEnabled(true);
                    sectionCounter = 0;
                    ansCounter = 0;
                    inSectionCounter = 0;
                    for (int i = 0; i < totalQuestions; i++) {
                        selectedOption[i] = "u";
                        resultant[i] = 0;
                        markQues[i] = false;
                    }
                    try {
                        int t = 0;
                        // t is the flat index across sections, e.g. sections of 2 and 3 questions
                        // give t 0..4 and sectionIdArr {1,1,2,2,2}; totalscore adds up the correct
                        // marks of every question.
                        for (int g = 0; g < totalSections; g++) {
                            questionInSection(g);
                            for (int u = 0; u < sectionQuesArr.length(); u++) {
                                selectedOption[u] = "u";
                                sectionIdArr[t] = g + 1;
                                correctMarks[t] = cmark;
                                totalscore = (int) (totalscore + correctMarks[t]);
                                inCorrectMarks[t] = icmark;
                                questionId[t] = sectionQuesArr.getJSONObject(u).getString("question_id");
                                questionType[t] = sectionQuesArr.getJSONObject(u).getString("ques_type");
                                // Only the number of matching rows is needed, so the cursor is
                                // closed at once.
                                Cursor resumeRows = dbhelper.getTableRecords("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"},
                                        "test_id = " + sqlValue(testId) + " AND question_id = " + sqlValue(questionId[t]) + " AND user_id = " + sqlValue(user_id), "id");
                                int resumeCount = resumeRows.getCount();
                                resumeRows.close();
                                // If this question has saved rows, the whole selectedOption array
                                // is replaced by the answer_given column ordered by id, and the
                                // first-tick insert is skipped.
                                if (resumeCount > 0) {
                                    selectedOption = dbhelper.getValues(false, "resume_test", "answer_given", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), "id");
                                    testStartFirstTime = false;
                                }
                                t++;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat gmtFormat;
                    String gmtDateTime;
                    // Uses the device's default time zone, as no zone is set on the formatter.
                    gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    gmtDateTime = gmtFormat.format(new Date());
                    stamptime = gmtDateTime;
                    // The loop above left the section fields on the last section, so section 0 is
                    // reloaded before the first question is shown and the timer starts.
                    questionInSection(sectionCounter);
                    questionView(sectionCounter, inSectionCounter);
                    timeRecorder.start();
                }
            });
            timeCheck.show();
        } else if (!attempting) {
            // Review mode: starts at the first question with next enabled.
            sectionCounter = 0;
            inSectionCounter = 0;
            ansCounter = 0;
            next.setEnabled(true);
            // With no passed-in answers, each question's answer_given and result are read by index
            // from test_details; a failure for one index is logged and leaves that entry as it
            // was.
            if (testattempted.equalsIgnoreCase("")) {
                for (int i = 0; i < totalQuestions; i++) {
                    try {
                        selectedOption[i] = dbhelper.getValues(false, "test_details", "answer_given",
                                "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null)[i];
                        String attempted = dbhelper.getValues(false, "test_details", "result",
                                "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null)[i];
                        resultant[i] = Integer.parseInt(attempted);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                questionInSection(sectionCounter);
                questionView(sectionCounter, inSectionCounter);
            } else {
                // Passed-in answers are reset to "u" and 0 first, so questions missing from the
                // JSON count as unanswered.
                for (int i = 0; i < totalQuestions; i++) {
                    selectedOption[i] = "u";
                    resultant[i] = 0;
                    markQues[i] = false;
                }
                try {
                    // The answers sit under the resume key, one object per question_id holding
                    // answer and answered.
                    jsonanswer = new JSONObject(getActivity().getIntent().getExtras().getString("testattempted")).getJSONObject("resume");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // k is incremented before use, so k - 1 is the flat index of question j in
                    // section i; each question scans every key for its question_id.
                    int k = 0;
                    for (int i = 0; i < totalSections; i++) {
                        questionInSection(i);
                        for (int j = 0; j < sectionQuesArr.length(); j++) {
                            k++;
                            keys = jsonanswer.keys();

                            while (keys.hasNext()) {
                                try {
                                    String currenyKey = keys.next();
                                    JSONObject value = jsonanswer.getJSONObject(currenyKey);

                                    if (sectionQuesArr.getJSONObject(j).getString("question_id").equals(currenyKey)) {
                                        selectedOption[k - 1] = value.getString("answer");
                                        resultant[k - 1] = Integer.parseInt(value.getString("answered"));

                                        // Matched answers are also stored in test_details so later
                                        // lookups find them in the database.
                                        ContentValues ins = new ContentValues();
                                        ins.put("user_id", user_id);
                                        ins.put("test_id", testId);
                                        ins.put("question_id", sectionQuesArr.getJSONObject(j).getString("question_id"));
                                        ins.put("answer_given", selectedOption[k - 1]);
                                        ins.put("result", resultant[k - 1]);
                                        dbhelper.insertContentVals("test_details", ins);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The first question is shown again after every question in the loop;
                            // with both counters at 0 the final screen is the first question.
                            questionInSection(sectionCounter);
                            questionView(sectionCounter, inSectionCounter);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        viewPass.setOnClickListener(this);
        markQuestion.setOnClickListener(this);
        scribble_pad.setOnClickListener(this);
        passageWV.setScrollbarFadingEnabled(false);
        passageWV.setVerticalScrollBarEnabled(true);
        switchLanguage.setOnCheckedChangeListener(this);
    }

    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * String.valueOf turns null into the text null before quoting, and sqlEscapeString wraps the
     * value in single quotes and doubles inner quotes, so a'b becomes 'a''b' and a null id matches
     * the literal 'null'.
     */
    private static String sqlValue(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    // inflating testviewmenu for actionbar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!analyticWriting) {
            if (!attempting) {
                menu.add("Exit");
            } else {
                inflater.inflate(R.menu.testviewmenu, menu);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.save_and_exit:
                getActivity().onBackPressed();
                break;

            case R.id.evaluate_test:
                finishTest();
                break;

            case R.id.mark_question:
                mark();
                break;
            case R.id.scribble_pad:
                ((TestPlatform) getActivity()).toggleScribblePad();
                break;
            default:
                if (item.getTitle().toString().equalsIgnoreCase("Exit")) {
                    getActivity().onBackPressed();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                if (typeQues == 3) {
                    // Descriptive answers (type 3) are stored as typed; an empty field becomes
                    // "u".
                    String Canswer = descriptiveAns.getText().toString();

                    if (Canswer.length() == 0) {
                        selectedOption[ansCounter] = "u";
                    } else {
                        selectedOption[ansCounter] = Canswer;
                    }
                } else if (typeQues == 10) {
                    String a = fractionNum.getText().toString().trim();
                    String b = fractionDen.getText().toString().trim();
                    // Fraction fields "3" and "4" give 3^4; only "3" gives 3^ and is still stored,
                    // since just both fields empty count as unanswered.
                    String Answer = a + "^" + b;
                    if (a.length() == 0 && b.length() == 0)
                        selectedOption[ansCounter] = "u";
                    else {
                        selectedOption[ansCounter] = Answer;
                    }
                }
                // Example with sections of 2 and 3 questions: from section 1, index 0 (ansCounter
                // 2) back moves to section 0, index 1 (ansCounter 1); the previous section is
                // loaded first so totalQuestionsInSection gives its last index. At the very first
                // question no branch matches and the counters stay.
                if (inSectionCounter > 0 && sectionCounter == 0) {
                    inSectionCounter = inSectionCounter - 1;
                    ansCounter--;
                } else if (sectionCounter > 0 && inSectionCounter == 0) {
                    sectionCounter = sectionCounter - 1;
                    questionInSection(sectionCounter);
                    inSectionCounter = totalQuestionsInSection - 1;
                    ansCounter--;
                } else if (inSectionCounter > 0 && sectionCounter > 0) {
                    inSectionCounter = inSectionCounter - 1;
                    ansCounter--;
                }
                // The view is rebuilt even when no branch moved.
                questionView(sectionCounter, inSectionCounter);

                passageWV.scrollTo(0, 0);
                break;

            case R.id.btn_explanation:
                // Re-renders the current question, then greys out and disables the button until
                // enableConfirmButton turns it back on.
                callQuestionView();
                btn_explanation.setBackgroundColor(Color.GRAY);
                btn_explanation.setEnabled(false);
                break;

            case R.id.mark_question:
                mark();
                break;
            case R.id.next:
                if (typeQues == 3) {
                    String Canswer = descriptiveAns.getText().toString();
                    if (TextUtils.isEmpty(Canswer)) {
                        selectedOption[ansCounter] = "u";
                    } else {
                        selectedOption[ansCounter] = Canswer;
                    }
                } else if (typeQues == 10) {
                    String a = fractionNum.getText().toString().trim();
                    String b = fractionDen.getText().toString().trim();
                    String Answer = a + "^" + b;
                    if (a.length() == 0 && b.length() == 0)
                        selectedOption[ansCounter] = "u";

                    else {
                        selectedOption[ansCounter] = Answer;
                    }
                }
                // Example with sections of 2 and 3 questions: from section 0, index 1 (ansCounter
                // 1) next moves to section 1, index 0 (ansCounter 2); on the last question of the
                // last section the counters stay and the finish dialog opens.
                if ((inSectionCounter == totalQuestionsInSection - 1) && sectionCounter < totalSections - 1) {
                    sectionCounter = sectionCounter + 1;
                    questionInSection(sectionCounter);
                    inSectionCounter = 0;
                    ansCounter++;
                } else if (inSectionCounter < totalQuestionsInSection - 1 && sectionCounter <= totalSections - 1) {
                    inSectionCounter = inSectionCounter + 1;
                    ansCounter++;
                } else if (inSectionCounter == totalQuestionsInSection - 1 && sectionCounter == totalSections - 1) {
                    finishInBetween();
                }

                back.setEnabled(true);

                questionView(sectionCounter, inSectionCounter);

                passageWV.scrollTo(0, 0);
                break;

            case R.id.optionmenu:
                // With several sections a section picker dialog opens, skipped if one is already
                // showing; a single section goes straight to the question list.
                if (totalSections > 1) {
                    if (moveto != null && moveto.isShowing()) {
                        return;
                    }
                    sectionTrack();
                } else {
                    questionTrack(0);
                }
                // isBottom records where the footer is, so each press slides it the other way.
                if (isBottom) {
                    SlideToAbove();
                    isBottom = false;
                } else {
                    SlideToDown();
                    isBottom = true;
                }
                break;

            case R.id.passageViewButton:
                passageDialog(passageShow);
                break;

            case R.id.scribble_pad:
                ((TestPlatform) getActivity()).toggleScribblePad();
                break;

        }
    }

    /**
     * Builds a dialog showing the correct answer and explanation of the question on screen;
     * content is loaded only if the dialog actually showed, and links open inside the same
     * WebView.
     */
    private void showExplanationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_explanation, null);
        WebView webview_exp = (WebView) view.findViewById(R.id.webview_exp);

        ImageButton btn_close_dialog = (ImageButton) view.findViewById(R.id.btn_close_dialog);
        btn_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exp_alert.dismiss();
            }
        });

        builder.setView(view);
        exp_alert = builder.create();

        if (!getActivity().isFinishing()) {
            exp_alert.show();
        }
        if (exp_alert.isShowing()) {
            webview_exp.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            try {
                // currentSection and currentQuestion come from the last questionView call, so this
                // matches the displayed question.
                JSONObject jobj = sectionArr.getJSONObject(currentSection).getJSONArray("question_array").getJSONObject(currentQuestion);
                JSONObject exp = jobj.getJSONObject("explanation");
                CommonUtilities._Log(CommonUtilities.logs.e, "TVF exp ", String.valueOf(exp));
                String replaceAnsText = replaceChars(exp.getString("ans_text"));
                String replaceAnsExplanation = replaceChars(exp.getString("ans_explanation"));
                replaceChars(jobj.getString("question"));
                String ansText = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "<title>Test Platform Demo</title>\n" +
                        "</head>\n" +
                        "<body> "
                        + "<p> " + replaceAnsText + " </p>"
                        + "  <p> " + replaceAnsExplanation + "</p> "
                        + "</body>\n" +
                        "</html>";
                String newHtml = ansText;
                webview_exp.loadDataWithBaseURL("", newHtml + "<br/>", "text/html", null, "");
                CommonUtilities._Log(CommonUtilities.logs.e, "TVF", newHtml);
            } catch (JSONException e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "TVF", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Stores the current question's typed answer and opens the finish dialog; in analytic writing
     * mode there are no answer arrays, so only the dialog is shown.
     */
    public void finishTest() {
        if (!analyticWriting) {
            if (typeQues == 3) {
                String Canswer = descriptiveAns.getText().toString();
                if (Canswer.length() == 0) {
                    selectedOption[ansCounter] = "u";
                } else {
                    selectedOption[ansCounter] = Canswer;
                }
            } else if (typeQues == 10) {
                String a = fractionNum.getText().toString().trim();
                String b = fractionDen.getText().toString().trim();
                String Answer = a + "^" + b;
                if (a.length() == 0 && b.length() == 0)
                    selectedOption[ansCounter] = "u";

                else {
                    selectedOption[ansCounter] = Answer;
                }

            }
        }
        finishInBetween();

    }


    /**
     * Toggles the flag of the question at ansCounter, sets the icon red when flagged and white
     * when not, and rebuilds the options menu.
     */
    public void mark() {

        if (!markQues[ansCounter]) {
            markQues[ansCounter] = true;
            CommonUtilities.showToast(getActivity(), "Question Flagged");
            markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else {
            markQues[ansCounter] = false;
            CommonUtilities.showToast(getActivity(), "Question Unflagged");
            markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * With passed-in answers no exit dialog appears; the finish dialog opens only when the
     * no_entry_in_database extra is true, and otherwise back does nothing here.
     */
    public void backButtonPressed() {
        if (!testattempted.equalsIgnoreCase("")) {
            if (getActivity().getIntent().getExtras().getBoolean("no_entry_in_database")) {
                finishInBetween();
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog, null);

        //header
        View header = view.findViewById(R.id.header);
        TextView headerTitleText = (TextView) header.findViewById(R.id.title);
        TextView crossImage = (TextView) header.findViewById(R.id.cross);
        View headerSeperator = view.findViewById(R.id.header_separator);
        //body
        TextView diaText = (TextView) view.findViewById(R.id.text);
        //footer
        Button positive = (Button) view.findViewById(R.id.positive);
        Button negative = (Button) view.findViewById(R.id.negative);

        headerTitleText.setText("Exit");
        header.setVisibility(View.GONE);
        headerSeperator.setVisibility(View.GONE);

        // The review dialog just confirms the exit; during an attempt it offers Save & Exit.
        if (!attempting) {
            diaText.setText("Want to Exit?");
            positive.setText("Yes");
        } else {
            diaText.setText("Save & Resume the test anytime");
            positive.setText("Save & Exit");
        }

        negative.setText("Cancel");

        builder.setView(view);
        backAlert = builder.create();

        // The timer exists only during an attempt, so it is cancelled only then; progress already
        // written by ticks and saveScore is what a later open resumes from.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAlert.dismiss();
                if (attempting && !analyticWriting) {
                    timeRecorder.cancel();
                }
                getActivity().finish();
            }

        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAlert.dismiss();
            }
        });

        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAlert.dismiss();
            }
        });

        backAlert.show();
    }

    /**
     * Fills the in-layout question list for the given section and sets sectionCounter to it; a tap
     * jumps to that question and slides the footer back down.
     */
    public void questionTrack(final int arrayPosition) {
        secquesdialogView.setVisibility(View.GONE);
        sectionCounter = arrayPosition;
        int i = snofinder(sectionCounter);
        questionInSection(sectionCounter);
        final int[] currentQuestionNumber = new int[totalQuestionsInSection];
        for (int m = 0; m < totalQuestionsInSection; m++) {
            i++;
            currentQuestionNumber[m] = i;
        }

        //header
        View quesDialog = quedialogView.findViewById(R.id.list_dialog_title);
        CustomTextviews quesheaderTitleText = (CustomTextviews) quesDialog.findViewById(R.id.dialog_title_text);
        CustomTextviews quesHeaderCrossImage = (CustomTextviews) quesDialog.findViewById(R.id.cross_icon);
        quesheaderTitleText.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, 0);
        quesHeaderCrossImage.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        //footer
        Button submitDialog = (Button) quedialogView.findViewById(R.id.dialog_list_submit);
        Button cancelDialog = (Button) quedialogView.findViewById(R.id.dialog_list_cancel);
        CommonUtilities.setTypeface(getActivity(), submitDialog, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), cancelDialog, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        // The later GONE leaves the Finish button hidden in this list whatever the mode.
        submitDialog.setText("Finish");
        if (attempting) {
            submitDialog.setVisibility(View.VISIBLE);
            cancelDialog.setVisibility(View.VISIBLE);
        }
        cancelDialog.setText("Close");

        submitDialog.setVisibility(View.GONE);
        //body
        ListView dialogList = (ListView) quedialogView.findViewById(R.id.dialog_list);

        quesheaderTitleText.setText("Select Question");
        // GetQuestionInfo reloads this section's fields, so the list matches the section chosen
        // here.
        dialogList.setAdapter(new TrackingAdapter(getActivity(), GetQuestionInfo(sectionCounter)));

        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                SlideToDown();
                isBottom = true;
                // position is the index within the section, so ansCounter is the section start
                // plus position; e.g. sections of 2 and 3 questions, section 1, position 2 gives 2
                // + 2 = 4.
                inSectionCounter = position;
                // Calculating ansCounter for next and previous buttons
                ansCounter = snofinder(sectionCounter) + inSectionCounter;
                back.setEnabled(true);
                questionView(sectionCounter, inSectionCounter);
            }
        });

        quesHeaderCrossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideToDown();
                isBottom = true;
            }
        });

        submitDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishTest();
            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SlideToDown();
                isBottom = true;
            }
        });

    }

    /**
     * Slides the footer up by five times its own height over 200 ms, then clears the animation and
     * pins the footer to the top with layout params, since the animation alone moves only its
     * drawing.
     */
    public void SlideToAbove() {
        Animation slide = null;

        slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -5.0f);

        slide.setDuration(200);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        footerbuttons.startAnimation(slide);
        slide.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                footerbuttons.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        footerbuttons.getWidth(), footerbuttons.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                footerbuttons.setLayoutParams(lp);
            }

        });
    }

    /**
     * Reverse of SlideToAbove: moves the footer down by 5.2 times its height, then pins it to the
     * parent's bottom.
     */
    public void SlideToDown() {
        Animation slide = null;
        slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 5.2f);

        slide.setDuration(200);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        footerbuttons.startAnimation(slide);
        slide.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                footerbuttons.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        footerbuttons.getWidth(), footerbuttons.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                footerbuttons.setLayoutParams(lp);

            }
        });

    }

    /**
     * Shows a dialog listing each section with its attempted count; choosing one closes the dialog
     * and opens that section's question list. Its Finish button calls result() with no
     * confirmation, and its cancel button closes the activity.
     */
    public void sectionTrack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog_view, null);

        //header
        View header = view.findViewById(R.id.list_dialog_title);
        TextView headerTitleText = (TextView) header.findViewById(R.id.dialog_title_text);
        CustomTextviews crossImage = (CustomTextviews) header.findViewById(R.id.cross_icon);
        crossImage.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        //body
        ListView dialogList = (ListView) view.findViewById(R.id.dialog_list);
        //footer
        Button submitDialog = (Button) view.findViewById(R.id.dialog_list_submit);
        Button cancelDialog = (Button) view.findViewById(R.id.dialog_list_cancel);
        submitDialog.setText("Finish");
        // Finish and cancel are made visible during an attempt.
        if (attempting) {
            submitDialog.setVisibility(View.VISIBLE);
            cancelDialog.setVisibility(View.VISIBLE);
        }

        builder.setView(view);
        moveto = builder.create();
        headerTitleText.setText("Select Section");
        dialogList.setAdapter(new TrackingAdapter(getActivity(), GetSectionInfo()));
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                moveto.dismiss();
                questionTrack(position);
                CommonUtilities._Log(CommonUtilities.logs.e, "onItemClick=", "clicked");
            }
        });

        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities._Log(CommonUtilities.logs.e, "listDialogClose=", "clicked");
                SlideToDown();
                isBottom = true;
                moveto.dismiss();
            }
        });

        submitDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                result();
            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();

            }
        });

        moveto.show();
    }

    /**
     * Builds one row per section with a bold label and an "Attempted x/y" line; counting walks the
     * flat range that starts at snofinder(a) and spans that section's questions.
     */
    private ArrayList<SaveCurrentState> GetSectionInfo() {
        ArrayList<SaveCurrentState> mode = new ArrayList<SaveCurrentState>();
        String[] name = new String[totalSections];
        int[] attemp = new int[totalSections];

        // Example with sections of 2 and 3 questions and answers {1,u,2,3,u}: section 1 counts 1
        // and section 2 counts 2. An exception stops the counting and keeps the counts already
        // made.
        try {
            for (int a = 0; a < selectedOption.length; a++) {
                name[a] = "Section " + (a + 1);
                questionInSection(a);
                int c = snofinder(a) + totalQuestionsInSection;
                int b = snofinder(a);
                for (int d = b; b < c; b++) {

                    if (selectedOption[d].equalsIgnoreCase("u")) {
                        attemp[a] += 0;
                    } else {
                        attemp[a] = attemp[a] + 1;
                    }
                    d++;
                }
            }
        } catch (Exception ex) {

        }

        // questionInSection is called again so totalQuestionsInSection gives the denominator for
        // each section in turn.
        for (int a = 0; a < totalSections; a++) {
            SaveCurrentState mod = new SaveCurrentState();
            mod.setSectionNumber("<b>" + name[a] + "</b>");
            questionInSection(a);
            mod.setAttempt("<font color=\"black\">Attempted " + String.valueOf(attemp[a]) + "/" + String.valueOf(totalQuestionsInSection) + "</font>");
            mode.add(mod);
        }
        return mode;
    }


    /**
     * Builds one row per question of the section: during an attempt the image name shows answered
     * or not plus a flag image, and in a review resultant 0, 1 or 2 picks unattempted, check or
     * wrong.
     */
    private ArrayList<SaveCurrentState> GetQuestionInfo(int pos) {
        ArrayList<SaveCurrentState> mode = new ArrayList<SaveCurrentState>();
        questionInSection(pos);
        String[] name1 = new String[totalQuestionsInSection];
        int name;
        // Labels carry global serial numbers, e.g. a section starting at flat index 2 with 3
        // questions is labelled Question 3, 4 and 5.
        name = snofinder(pos);
        int m = snofinder(pos);
        try {
            for (int n = 0; n < totalQuestionsInSection; n++) {
                SaveCurrentState mod = new SaveCurrentState();

                if (attempting) {
                    if (selectedOption[m + n].equalsIgnoreCase("u")) {

                        mod.setAttempt("<img src=\"unattempted\">");

                    } else {
                        mod.setAttempt("<img src=\"attempted\">");
                    }
                    if (markQues[m + n]) {
                        mod.setImage(R.drawable.flag);
                    } else
                        mod.setImage(0);
                } else {
                    if (resultant[m + n] == 0) {
                        mod.setAttempt("<img src=\"unattempted\">");
                    } else if (resultant[m + n] == 1) {
                        mod.setAttempt("<img src=\"check\">");
                    } else if (resultant[m + n] == 2) {
                        mod.setAttempt("<img src=\"wrong\">");
                    }
                    if (markQues[m + n]) {
                        mod.setImage(R.drawable.flag);
                    } else
                        mod.setImage(0);
                }
                name++;
                mode.add(mod);
                name1[n] = "Question " + (name);
                mod.setSectionNumber(name1[n]);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        name = snofinder(pos);
        return mode;
    }

    /**
     * Returns the flat index of the first question in section controller by subtracting the counts
     * of sections controller..last from totalQuestions; e.g. sections of 2 and 3 give 5 - 3 = 2
     * for section 1 and 0 for section 0. The last loop step loads section controller, so its
     * fields stay set afterwards; an index at or past totalSections returns totalQuestions and
     * changes nothing.
     */
    public int snofinder(int controller) {
        int serialno = totalQuestions;
        for (int sc = totalSections - 1; sc >= controller; sc--) {
            questionInSection(sc);
            serialno = serialno - totalQuestionsInSection;
        }
        return serialno;
    }

    /**
     * Hides a shown input that does not belong to the new type; being an if/else-if, at most one
     * of the two is hidden per call, and questionView shows the right one again for types 3 and
     * 10.
     */
    protected void hideShowComponents(int tpm) {
        if (tpm != 3 && descriptiveAns.isShown()) {
            descriptiveAns.setVisibility(View.GONE);
        } else if (tpm != 10 && fraction.isShown()) {
            fraction.setVisibility(View.GONE);
        }
    }


    /**
     * Renders the question at the two counters as one HTML page: question text, optional passage,
     * options or input fields by ques_type, and inline scripts that report choices to the bridge.
     * In review mode a Correct, Incorrect or Unattempted header plus the explanation are added.
     * Any exception, such as a missing JSON key, is logged and leaves the previous page displayed.
     */
    public void questionView(int sectionCounter, int inSectionCounter) {
        currentSection = sectionCounter;
        currentQuestion = inSectionCounter;

        // The next button reads Finish on the last question, e.g. 5 questions at ansCounter 4
        // gives temp 5.
        int temp = ansCounter + 1;
        if (totalQuestions > 0)
            if (temp == totalQuestions) {
                next.setText("Finish");
            } else {
                next.setText("Next");
            }
        try {
            String langText = "";
            if (languageFlag)
                langText = "_hindi";
            if (!champChump) {
                if (!markQues[ansCounter]) {
                    markQuestion.setTextColor(Color.WHITE);
                } else
                    markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                if (ansCounter == 0) {
                    back.setEnabled(false);
                }
            }
            // The JSON is looked up through the section counters while the answer arrays use
            // ansCounter, so navigation must keep the two in step.
            JSONObject jobj = sectionArr.getJSONObject(currentSection).getJSONArray("question_array").getJSONObject(currentQuestion);

            typeQues = jobj.getInt("ques_type");
            hideShowComponents(typeQues);
            // With languageFlag on, the _hindi keys are used only when the question has
            // question_hindi, and the language toggle is visible only in that case.
            boolean hindi_ques_exists = jobj.has("question_hindi");
            if (languageFlag) {
                if (hindi_ques_exists) {
                    switchLanguage.setVisibility(View.VISIBLE);
                } else {
                    switchLanguage.setVisibility(View.GONE);
                    langText = "";
                }
            } else {
                switchLanguage.setVisibility(View.GONE);
                langText = "";
            }
            quesId = jobj.getLong("question_id");
            // The question must have passage and options keys with the same suffix; a missing key
            // throws and ends the render through the catch below.
            quesShow = jobj.getString("question" + langText);
            passageShow = jobj.getString("passage" + langText);
            Log.e("passageShow ", "value>>>> " + passageShow);

            passageWV.getSettings().setDefaultFontSize((int) (getResources().getDimension(R.dimen.web_text)));
            replaceChar = ",";
            // Example: "3 of 5" for the third of five questions.
            Question.setText(serialNumber[ansCounter] + " of " + totalsno);
            String questionHtml = "<font face=Arial size=2>" + quesShow + "</font><br/><br/>";


            // A passage of only &nbsp; means none; a passage longer than 30 characters is shown
            // above the question in a collapsible block with See all and See less links, and
            // shorter ones are not displayed.
            if (!passageShow.trim().equalsIgnoreCase("&nbsp;")) {
                // Passage is shown inline above the question
                viewPass.setVisibility(View.GONE);

                if (passageShow.length() > 30) {
                    Log.e("fullques ", "passagw " + fullQues);
                    fullQues = "<div id='divhideshow' class=\"questionHtml overFlowQues\">" + passageShow + "</div>";

                    fullQues += "<div class=\"hiderview\">&nbsp;</div><center><a href=\"#\" onclick=\"yofunction()\" id=\"expand\" class=\"btn\" " +
                            " style=\"margin:5px auto;font-family: Arial;\n" +
                            "  color: #bd18bd;\n" +
                            "  font-size: 12px;\n" +
                            "  text-decoration: none;\"><font size=2 face=Arial>See all</font> <img src='file:///android_asset/arrow.png' " +
                            "style=\"margin-left:5px; \" height='8px' width='14px' \"/> </a> </center>"
                            + "<center><a href=\"#\"  onclick=\"cofunction()\" id=\"collapse\" class=\"btn\" style=\"margin:5px auto; display:none; \">" +
                            " <font size=2 face=Arial>See less</font> <img src='file:///android_asset/arrow.png' " +
                            "style=\"transform: rotate(180deg); margin-left:5px; \" height='8px' width='14px' \"/> </a></center>";

                    // The expand and collapse handlers use jQuery, which the page head loads from
                    // the assets.
                    fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">function cofunction(){\n" +
                            "//  interface_analysis.log(\"log works fine cofunction\");\n" +
                            "  event.preventDefault();\n" +
                            "    $('#expand').show();\n" +
                            "    $('.hiderview').show();\n" +
                            "    $('#collapse').hide();\n" +
                            "    $('.questionHtml').removeClass('overFlowQues').addClass('overFlowQues');\n" +
                            "}\n" +
                            "\n" +
                            "function yofunction(){\n" +
                            "  event.preventDefault();\n" +
                            "  $('#collapse').show();\n" +
                            "  $('#expand').hide();\n" +
                            "  $('.hiderview').hide();\n" +
                            "  $('.questionHtml').removeClass('overFlowQues');\n" +
                            "}</script>";

                    fullQues += questionHtml;
                } else {
                    fullQues = questionHtml;
                }
            } else {
                fullQues = questionHtml;
                viewPass.setVisibility(View.GONE);
            }

            // Each entry is an option group; the types here use one group, except
            // fill-in-the-blank (type 8), which has one per blank.
            JSONArray ansbl = jobj.getJSONArray("options" + langText);
            for (int a = 0; a < ansbl.length(); a++) {
                if (typeQues == 0) {
                    // single choice
                    JSONArray optionArr = ansbl.getJSONObject(a).getJSONArray("options");
                    for (int z = 0; z < optionArr.length(); z++) {
                        // During an attempt options are radios numbered from 1, pre-checked from
                        // checkRadio; in review the correct option gets a check image and green
                        // bold label, a wrong pick gets a wrong image, and the rest are disabled
                        // radios.
                        if (attempting && !isDisabled) {
                            int b = z + 1;
                            op = "<input value='" + b + "' name='option' id='" + b + "' type='radio'";
                            if (b == checkRadio()) {
                                op += " checked ";
                            }
                            op += " onclick='getCheckedValue(this)'>";
                            op += "<label for='" + b + "'";
                        } else {
                            int b = z + 1;
                            if (b == correctRadioOption()) {
                                op = "<img src='file:///android_asset/check.png' height='22px' width='28px'/><label style='font-weight:bold; color:#3d8822' ";
                            } else if (b == checkRadio() && correctRadioOption() != checkRadio()) {
                                op = "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/><label";
                            } else {
                                op = "<input type='radio' disabled height= '150px'><label";
                            }
                        }
                        op += ">&nbsp;" + optionArr.getString(z) + "</label><br/><br/>";
                        fullQues += op;
                    }
                    // Clicking the checked radio again clears it and reports "u": click 2 sends
                    // "2", click 2 again sends "u", click 2 a third time sends "2" again.
                    fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">var tempVar;var flag = false;"
                            + "function getCheckedValue(radioObj){"
                            + "if(tempVar==radioObj.id && flag==false){radioObj.checked=false;flag = true;setSelectedOption(\"u\");}else{radioObj.checked=true;"
                            + "flag = false;setSelectedOption(radioObj.value);}tempVar=radioObj.id;}"
                            + "function showAndroidToast(toast) {Android_Normal_Test.showToast(toast);}"
                            + "function setSelectedOption(string){Android_Normal_Test.setSelectedOption(string);}"
                            + "function getSelectedOption(){var x;x = Android_Normal_Test.getSelectedOption(string);return x;}</script>";
                } else if (typeQues == 1 || typeQues == 9) {
                    // multiple choice
                    JSONArray optionArr = ansbl.getJSONObject(a).getJSONArray("options");
                    for (int z = 0; z < optionArr.length(); z++) {
                        // Checkbox values are option numbers; the saved answer is split into
                        // digits by checkCheck to decide which boxes start checked.
                        if (attempting && !isDisabled) {
                            int b = z + 1;
                            op = "<input value='" + b + "' name='option' id='option" + b + "' type='checkbox'";
                            if (!selectedOption[ansCounter].equals("u")) {
                                for (int h = 0; h < checkCheck().length; h++) {
                                    if (b == checkCheck()[h]) {
                                        op += " checked ";
                                    }
                                }
                            }
                            op += " onclick='getCheckedValue(this)'><label for='option" + b + "'";
                        } else {
                            // In review an option gets the check image once it matches a correct
                            // digit; until then it is marked wrong if the user picked it and a
                            // disabled box otherwise.
                            for (int h = 0; h < correctCheckOption().length; h++) {
                                int b = z + 1;
                                if (b == correctCheckOption()[h]) {
                                    op = "<img src='file:///android_asset/check.png' height='22px' width='28px'/><label style='font-weight:bold; color:#3d8822'";
                                    break;
                                }
                                if (b != correctCheckOption()[h]) {
                                    boolean notCorrect = true;
                                    boolean notSelected = true;
                                    for (int k = 0; k < checkCheck().length; k++) {
                                        if (b == checkCheck()[k]) {
                                            if (b == correctCheckOption()[h]) {
                                                notCorrect = false;
                                            }
                                            notSelected = false;
                                        }
                                    }
                                    if (notCorrect) {
                                        if (!notSelected) {
                                            op = "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/><label";
                                        } else {
                                            op = "<input type='checkbox' disabled><label";
                                        }
                                    }
                                }
                            }
                        }
                        op += ">" + optionArr.getString(z) + "</label><br/><br/>";
                        fullQues += op;
                    }
                    fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">function showAndroidToast(toast) {Android_Normal_Test.showToast(toast);}";
                    fullQues += "function setCheckedOption(string){Android_Normal_Test.setCheckedOption(string);}";
                    // Checked boxes are scanned in order and their numbers concatenated, e.g.
                    // options 1 and 3 give 13.
                    fullQues += "function getCheckedValue(chk){var str='';for(i=1;i<=" + optionArr.length() + "; i++){if(document.getElementById('option'+i).checked){str += document.getElementById('option'+i).value;}}setCheckedOption(str);}</script>";
                } else if (typeQues == 10) {
                    // Fraction answers (type 10) use the two EditTexts; a saved 3^4 fills them
                    // with 3 and 4.
                    replaceChar = "/";
                    fraction.setVisibility(View.VISIBLE);

                    if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                        fractionNum.setText(selectedOption[ansCounter].split(
                                "\\^")[0]);
                        fractionDen.setText(selectedOption[ansCounter].split(
                                "\\^")[1]);
                    } else {
                        fractionNum.setText("");
                        fractionDen.setText("");
                    }

                    if (attempting && !isDisabled) {
                        fractionNum.setEnabled(true);
                        fractionDen.setEnabled(true);
                    } else {
                        // In review the inputs are hidden and the correct answer is shown with ^
                        // turned into /, so 3^4 appears as 3/4.
                        fraction.setVisibility(View.GONE);
                        fullQues += "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px;"
                                + " padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct"
                                + " Answer:" + " " + ansArray[ansCounter].replace("^", "/") + "</b></span></div>";
                    }
                } else if (typeQues == 3) {
                    // Descriptive answers (type 3) are cleared first so text from another question
                    // does not remain, then filled from the saved answer.
                    descriptiveAns.setVisibility(View.VISIBLE);
                    descriptiveAns.setText("");

                    if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                        descriptiveAns.setText(selectedOption[ansCounter]);
                    }
                    if (attempting && !isDisabled) {
                        descriptiveAns.setEnabled(true);

                    } else {
                        fullQues += "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px;"
                                + " padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct"
                                + " Answer:" + " " + ansArray[ansCounter] + "</b></span></div>";
                        descriptiveAns.setVisibility(View.GONE);

                    }
                } else if (typeQues == 8) {
                    JSONArray optionArr = ansbl.getJSONObject(a).getJSONArray(
                            "options");
                    // Each blank is labelled by its index with these numerals, so up to ten blanks
                    // can be labelled.
                    String options[] = new String[]{"i", "ii", "iii", "iv", "v",
                            "vi", "vii", "viii", "ix", "x"};
                    fullQues += "<div style=\"margin-right:2%;width:48%;float:left;\""
                            + "><div style=\"text-align:center; line-height:25px; font-size:15px; color:#333333; padding-bottom:7px\">Blank("
                            + options[a] + ")</div>";
                    for (int z = 0; z < optionArr.length(); z++) {
                        if (attempting && !isDisabled) {
                            if (attempting) {
                                if (!selectedOption[ansCounter]
                                        .equalsIgnoreCase("u")) {
                                    // Answers are one 1-based option number per blank joined by ^,
                                    // with 0 for an empty blank; only the entry for this blank (h
                                    // == a) colours the option, green if chosen.
                                    for (int h = 0; h < cCheck().length; h++) {
                                        int v = z + 1;
                                        if (v == cCheck()[h] && a == h) {
                                            fullQues += "<div style=\"line-height:25px; background:#427929; border:1px solid #427929;"
                                                    + " font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        }
                                        if (v != cCheck()[h] && a == h) {
                                            fullQues += "<div style=\"line-height:25px; background:#ffffff; "
                                                    + "border:1px solid #cccccc;  font-size:12px; text-align:center; "
                                                    + "color:#000000;\"";
                                        }
                                    }

                                } else if (selectedOption[ansCounter]
                                        .equalsIgnoreCase("u")) {
                                    fullQues += "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc; "
                                            + " font-size:12px; text-align:center; color:#000000;\"";
                                }
                            }
                        } else {
                            // Review colouring: the correct option is green, the user's different
                            // choice red, other options white; with no answer only the correct one
                            // is green.
                            for (int o = 0; o < ansbl.length(); o++) {
                                if (!selectedOption[ansCounter]
                                        .equalsIgnoreCase("u")) {
                                    int v = z + 1;
                                    if (v == cCheckOption()[a] && a == o) {
                                        fullQues += "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; "
                                                + "font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                        break;
                                    }
                                    if (v == cCheck()[a]
                                            && cCheckOption()[a] != cCheck()[a]
                                            && a == o) {
                                        fullQues += "<div style=\"line-height:25px; background:#ff0000; border:1px solid #ff0000; "
                                                + "font-size:12px; text-align:center; color:#ffffff; font-weight:normal;\"";
                                        break;
                                    }
                                    if (v != cCheck()[a] && a == o) {
                                        fullQues += "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc;"
                                                + " font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                    }
                                } else if (selectedOption[ansCounter]
                                        .equalsIgnoreCase("u")) {
                                    int v = z + 1;
                                    if (v == cCheckOption()[a] && a == o) {
                                        fullQues += "<div style=\"line-height:25px; background:#427929; font-size:12px; text-align:center; "
                                                + "color:#ffffff; font-weight:bold;\"";
                                        break;
                                    }
                                    if (v != cCheckOption()[a] && a == o) {
                                        fullQues += "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc;"
                                                + " font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                        break;
                                    }
                                }
                            }
                        }

                        // Element ids have the form Ques<question id>-<blank>-<option>, which
                        // FillBlank rebuilds to find the option it recolours.
                        fullQues += (" id=Ques" + quesId + "-" + a + "-" + z);
                        if (attempting) {
                            fullQues += (" onclick='FillBlank(" + quesId + ", "
                                    + a + ", " + z + ")' ");
                        }
                        fullQues += ">&nbsp;&nbsp;<font size=\"2\">" + optionArr.getString(z)
                                + "</font></div>";
                    }

                    fullQues += ("</div>");
                    // The script is written once, after the last blank; arr holds the chosen
                    // option per blank, seeded from the saved answer or zeros.
                    if (a == ansbl.length() - 1 && attempting) {
                        fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">var arr = new Array();";
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            fullQues += "for(var i=0; i<" + ansbl.length() +
                                    "; i++){arr[i]='" + selectedOption[ansCounter] + "'.split('^')[i];}";
                        } else
                            fullQues += "for(var i=0; i<" + ansbl.length() + "; i++){arr[i]= 0;}";

                        fullQues += "function FillBlank(qid, optgrp, opt){";
                        fullQues += "var id = 'Ques'+qid+'-'+optgrp;";
                        // Clicking in an empty blank selects the option, clicking the selected
                        // option clears the blank, and clicking another option moves the selection
                        // there.
                        fullQues += "if(arr[optgrp]==0){";
                        fullQues += "document.getElementById(id + \"-\" + opt).style.background = '#427929';";
                        fullQues += "document.getElementById(id + \"-\" + opt).style.color = '#ffffff';";
                        fullQues += "document.getElementById(id + \"-\" + opt).style.fontWeight='bold';";
                        fullQues += "arr[optgrp] = opt+1;";
                        fullQues += "}else if(arr[optgrp] == opt+1){";
                        fullQues += "document.getElementById(id + \"-\" + opt).style.background = '#ffffff';";
                        fullQues += "document.getElementById(id + \"-\" + opt).style.color = '#000000';";
                        fullQues += "document.getElementById(id + \"-\" + opt).style.fontWeight='normal';";
                        fullQues += "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';";
                        fullQues += "arr[optgrp] = 0;";
                        fullQues += "}else if(arr[optgrp] != opt+1){";
                        fullQues += "document.getElementById(id + \"-\" + opt).style.background = '#427929';";
                        fullQues += "document.getElementById(id + \"-\" + opt).style.color = '#ffffff';";
                        fullQues += "document.getElementById(id + \"-\" + opt).style.fontWeight='bold';";
                        fullQues += "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.background = '#ffffff';";
                        fullQues += "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.color = '#000000';";
                        fullQues += "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.fontWeight='normal';";
                        fullQues += "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';";
                        fullQues += "arr[optgrp] = opt+1;";
                        fullQues += "}";

                        fullQues += "var string = '';var x = '0';";
                        // The answer is arr joined with ^, e.g. [2,0,1] gives 2^0^1; if every
                        // entry is 0, e.g. 0^0, the digits parse to 0 and "u" is sent instead.
                        fullQues += "for(var j=0; j<" + ansbl.length() + ";j++){if(j != 0){string += '^'+arr[j];}else{string += arr[j];}}";
                        fullQues += "if(parseInt(string.replace(/\\^/g,'')) == 0){setCheckedOption('u');}else{setCheckedOption(string);}";
                        fullQues += "}function showAndroidToast(toast) {Android_Normal_Test.showToast(toast);}";
                        fullQues += "function setCheckedOption(string){Android_Normal_Test.insertAns(string);}</script>";
                    }
                } else if (typeQues == 11) {
                    JSONArray optionArr = ansbl.getJSONObject(a).getJSONArray(
                            "options");

                    fullQues += "<p style='line-height:30px'>";
                    for (int z = 0; z < optionArr.length(); z++) {
                        // Type 11 shows options as inline spans whose ids are their 1-based
                        // numbers; the selected span is highlighted green.
                        if (attempting && !isDisabled) {
                            int v = z + 1;
                            op = "<span id='" + v + "'";
                            if (v == checkRadio()) {
                                op += " style='color:#ffffff; background:#427929; font-weight:bold;' ";
                            }
                            if (attempting) {
                                op += " onclick='getCheckedValue(this)'";
                            }
                        } else {
                            int v = z + 1;
                            if (v == correctRadioOption()) {
                                op = "<span style='color:#ffffff; background:#427929; font-weight:bold;'";
                            } else if (v == checkRadio() && correctRadioOption() != checkRadio()) {
                                op = "<span style='color:#ffffff; background:#ff0000;' ";
                            } else {
                                op = "<span";
                            }
                        }
                        op += ">" + optionArr.getString(z) + "&nbsp;</span>";
                        fullQues += op;
                    }

                    fullQues += "</p><script type=\"text/javascript\" charset=\"utf-8\">var tempVar, vartemp=\"u\";var flag = false;";
                    if (!selectedOption[ansCounter].equalsIgnoreCase("u")){
                        fullQues += "vartemp='" + selectedOption[ansCounter] + "';";
                    }

                    // vartemp remembers the highlighted span so it is reset when another is
                    // picked; clicking the same span twice clears it and reports "u", as with the
                    // radios.
                    fullQues += "function getCheckedValue(spanobj){if(tempVar==spanobj.id && flag==false){spanobj.style.color='#000000';spanobj.style.fontWeight='normal';spanobj.style.background='#ffffff';flag = true;setSelectedOption(\"u\");}else{if(vartemp!=\"u\" && vartemp!=null){document.getElementById(vartemp).style.color='#000000';document.getElementById(vartemp).style.fontWeight='normal';document.getElementById(vartemp).style.background='#ffffff';}spanobj.style.color='#ffffff';spanobj.style.fontWeight='bold';spanobj.style.background='#427929';flag = false;vartemp=spanobj.id;setSelectedOption(spanobj.id);}tempVar=spanobj.id;}function showAndroidToast(toast) {Android_Normal_Test.showToast(toast);}function setSelectedOption(string){Android_Normal_Test.setSelectedOption(string);}</script>";
                }
            }

            fullQues += "<div style='clear:both'>&nbsp;</div>";

            // The review header compares the answers ignoring case: equal shows Correct, answered
            // and different shows Incorrect, and "u" shows Unattempted.
            if (!attempting || isDisabled) {
                reviewHeader = "<div style='font-size:16px; line-height:30px; padding:0 10px; height:30px; clear:both; margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial;";
                if (selectedOption[ansCounter].equalsIgnoreCase(ansArray[ansCounter])) {
                    reviewHeader += "color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct</b></span></div>";

                } else if (!selectedOption[ansCounter].equalsIgnoreCase(ansArray[ansCounter]) && !selectedOption[ansCounter].equalsIgnoreCase("u")) {
                    reviewHeader += "color:#ff0000; background-color:#ffebea'><span style='float:left'><b>Incorrect</b></span></div>";
                } else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                    reviewHeader += "color:#e16100; background-color:#ffe3ce'><b>Unattempted<br/></b></div></div>";
                }

            }

            if (attempting && !isDisabled) {
                completeQues = fullQues;
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "TVF", "Questoin by question Analysis");
                // Review pages append the correct answer and solution from the question's
                // explanation object, after path rewriting by replaceChars.
                JSONObject exp = jobj.getJSONObject("explanation");
                CommonUtilities._Log(CommonUtilities.logs.e, "TVF exp ", String.valueOf(exp));
                String ansText = " <p> <b><u>Correct Answer:</u></b> " + replaceChars(exp.getString("ans_text"))
                        + " </p>  "
                        + "<p> <b><u>Solution:</b></u> " + replaceChars(exp.getString("ans_explanation")) + "</p> ";
                completeQues = reviewHeader + fullQues + ansText;
            }

            // The page head loads the local jQuery files, the analysis stylesheet and script, and
            // limits images to the page width.
            String newHtml = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<title>Test Platform Demo</title>\n" +
                    "<link href=\"file:///android_asset/jquery/jquery-ui.css\" type=\"text/css\" rel=\"stylesheet\"/>\n" +
                    "<link href=\"file:///android_asset/css/analysis.css\" type=\"text/css\" rel=\"stylesheet\"/>\n" +
                    "<script type=\"text/javascript\" src=\"file:///android_asset/mainAnalysisJavaScript.js\"></script>\n" +
                    "<script src=\"file:///android_asset/jquery/jquery.min.js\" type=\"text/javascript\"></script>\n" +
                    "<script src=\"file:///android_asset/jquery/jquery-ui.min.js\" type=\"text/javascript\"></script>\n" +
                    "<script src=\"file:///android_asset/jquery/jquery.ui.touch-punch.min.js\" type=\"text/javascript\"></script>\n" +
                    "<style>\n" +
                    "img{\n" +
                    "max-width:100%;\n" +
                    "min-width:auto;\n" +
                    "height:auto;\n" +
                    "}" +
                    "</style>" +
                    "</head>\n" +
                    "<body>"
                    + completeQues
                    + "</body>\n" +
                    "</html>";
            // Show complete html
            CommonUtilities._Log(CommonUtilities.logs.e, "Complete Html ", "completeQues " + newHtml);
            passageWV.loadDataWithBaseURL("", newHtml + "<br/>", "text/html", null, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String replaceChars(String s) {
        s = s.replace("\\\"", "\"");
        s = s.replace("\\\'", "'");
        s = s.replace("\\'", "'");
        s = s.replace("/onlinetest/onlinetest", "/onlinetest");
        s = s.replace("/onlinetest/../..", "/onlinetest");
        s = s.replace("src=/", "src=file://" + CommonUtilities.externalPath(getActivity()));
        s = s.replace("src=http://www.testsite.example/", "src=file://" + CommonUtilities.externalPath(getActivity()));
        s = s.replace("src=/", "src=file://" + CommonUtilities.externalPath(getActivity()));
        s = s.replace("src=\"/", "src=\"file://" + CommonUtilities.externalPath(getActivity()));
        return s;
    }

    /**
     * Shows the passage in a zoomable WebView inside a dialog titled with the current question's
     * serial number; Close only dismisses it.
     */
    public void passageDialog(String passageShow) {

        String showPas = replaceChars(passageShow);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        wv = new WebView(getActivity());
        builder.setView(wv);
        wv.getSettings().setBuiltInZoomControls(true);
        String newHtml1 = showPas;
        wv.loadDataWithBaseURL("", newHtml1 + "<br/>", "text/html", null, "");

        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.setTitle("Passage for Question No. " + serialNumber[ansCounter]);
        dialog.show();
    }

    /**
     * Parses the correct single answer; "u" gives 0, which matches no option since options start
     * at 1.
     */
    public int correctRadioOption() {
        int c1 = 0;
        if (ansCounter >= 0
                && !ansArray[ansCounter].equalsIgnoreCase("u")) {
            c1 = Integer.parseInt(ansArray[ansCounter]);
        }
        return c1;
    }

    /**
     * Same parse for the user's answer, so an unanswered question returns 0.
     */
    public int checkRadio() {
        int b1 = 0;
        if (ansCounter >= 0
                && !selectedOption[ansCounter].equalsIgnoreCase("u")) {
            b1 = Integer.parseInt(selectedOption[ansCounter]);
        }
        return b1;
    }

    /**
     * Removes ^, parses the rest as one number and splits it into digits, e.g. 1^3 gives 13 and
     * then {1,3}; "u" gives {0}.
     */
    public int[] correctCheckOption() {

        int a = 0;
        if (!ansArray[ansCounter].equalsIgnoreCase("u")) {
            String c = ansArray[ansCounter];
            String d = c.replace("^", "");
            a = Integer.parseInt(d);
        }
        int a1[] = new int[String.valueOf(a).length()];
        for (int a2 = a1.length - 1; a2 >= 0; a2--) {
            a1[a2] = a % 10;
            a = a / 10;
        }

        return a1;

    }

    /**
     * Digit split of the user's answer, as in correctCheckOption; e.g. 13 gives {1,3}.
     */
    public int[] checkCheck() {

        int b1 = 0;
        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
            String a = selectedOption[ansCounter];
            String b = a.replace("^", "");
            b1 = Integer.parseInt(b);
        }
        int b2[] = new int[String.valueOf(b1).length()];
        for (int b3 = b2.length - 1; b3 >= 0; b3--) {
            b2[b3] = b1 % 10;
            b1 = b1 / 10;
        }
        return b2;
    }

    /**
     * Splits a blank answer on ^ and parses each part, e.g. 2^0^1 gives {2,0,1}; callers test for
     * "u" first, since parsing "u" throws.
     */
    public int[] cCheck() {
        String b = selectedOption[ansCounter];
        String[] b1 = b.split("\\^");
        int[] b2 = new int[b1.length];
        for (int a = 0; a < b2.length; a++) {
            b2[a] = Integer.parseInt(b1[a]);
        }
        return b2;
    }

    /**
     * Same split for the correct blank answer.
     */
    public int[] cCheckOption() {
        String b = ansArray[ansCounter];
        String[] b1 = b.split("\\^");
        int[] b2 = new int[b1.length];
        for (int a = 0; a < b2.length; a++) {
            b2[a] = Integer.parseInt(b1[a]);
        }
        return b2;
    }

    /**
     * Only runs during an attempt with saveToResume on; an existing row for the question gets its
     * answer, time and remaining time updated, otherwise a full set of rows for every question is
     * inserted.
     */
    public void saveScore(int templiveresumeCounter) {
        try {
            if (!saveToResume || !attempting) {
                return;
            }
            ContentValues values = new ContentValues();
            int flag = dbhelper.getFullCount("resume_test", "test_id like " + sqlValue(testId) + " and question_id like "
                    + sqlValue(questionId[templiveresumeCounter]) + " AND user_id = " + sqlValue(user_id));
            if (flag > 0) {
                values.put("answer_given", selectedOption[templiveresumeCounter]);
                values.put("time", timePerQuestion[templiveresumeCounter]);
                values.put("time_left", "" + timeLeftStore);
                dbhelper.updateRecords("resume_test", values, "test_id like " + sqlValue(testId) + " and question_id like "
                        + sqlValue(questionId[templiveresumeCounter]) + " AND user_id = " + sqlValue(user_id), null);
            } else {
                for (int i = 0; i < totalQuestions; i++) {
                    ContentValues ins = new ContentValues();
                    ins.put("user_id", user_id);
                    ins.put("test_id", testId);
                    ins.put("question_id", questionId[i]);
                    ins.put("answer_given", selectedOption[i]);
                    ins.put("time", timePerQuestion[i]);
                    ins.put("time_left", "" + timeLeftStore);

                    dbhelper.insertContentVals("resume_test", ins);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Decodes the Base64 answers of all questions into ansArray
    public void saveAnswers() {
        // k walks the same section-then-question order as the other arrays, so ansArray[k] pairs
        // with selectedOption[k]; a failed decode is logged and the last decoded value is stored
        // again.
        String decode = "";
        int k = 0;
        try {
            for (int i = 0; i < sectionArr.length(); i++) {
                JSONArray quesArr = sectionArr.getJSONObject(i).getJSONArray("question_array");

                for (int j = 0; j < quesArr.length(); j++) {
                    try {
                        byte[] stp = Base64.decode(quesArr.getJSONObject(j).getString("answer"), Base64.DEFAULT);
                        decode = new String(stp, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ansArray[k] = decode;
                    k++;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows one confirmation dialog at a time, worded for review, attempt or analytic writing. Yes
     * during an attempt scores the test once through isClickedFinish; otherwise it closes the
     * activity.
     */
    public void finishInBetween() {
        if (finishAlert != null && finishAlert.isShowing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog, null);
        View header = view.findViewById(R.id.header);
        View headerSeperator = view.findViewById(R.id.header_separator);
        TextView headerText = (TextView) header.findViewById(R.id.title);
        TextView crossImage = (TextView) header.findViewById(R.id.cross);
        TextView diaText = (TextView) view.findViewById(R.id.text);

        Button positive = (Button) view.findViewById(R.id.positive);
        Button negative = (Button) view.findViewById(R.id.negative);
        header.setVisibility(View.GONE);
        headerSeperator.setVisibility(View.GONE);
        negative.setText("No");

        if (!analyticWriting) {
            if (!attempting) {
                diaText.setText(" Want to end reviewing the test analysis?");
            } else if (attempting) {
                diaText.setText("Want to evaluate this test?");
            }
        } else {
            diaText.setText("Want to Exit?");
        }
        positive.setText("Yes");

        builder.setView(view);
        finishAlert = builder.create();
        finishAlert.setCancelable(false);
        finishAlert.setCanceledOnTouchOutside(false);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();

                if (!analyticWriting) {
                    if (attempting) {
                        if (isClickedFinish) {
                            isClickedFinish = false;
                            result();
                        }
                    } else {
                        getActivity().finish();
                    }
                } else {
                    getActivity().finish();
                }
                // Cleared after Yes so later calls no longer take the analytic writing branches.
                analyticWriting = false;
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }


        });

        crossImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }

        });

        finishAlert.show();

    }

    /**
     * Scores all questions, stores test_info and test_details rows when none exist yet, marks the
     * details with DTflag Y, then starts the upload and moves to an analysis screen or waits for
     * the upload broadcast.
     */
    public void result() {

        try {
            // Remove the test from the objective test list
            dbhelper.deleteRecords("objective_test_list", "user_id=? and test_id=?", new String[]{user_id, testId});
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }

        try {
            correct = 0;
            score = 0;
            attempted = 0;

            CommonUtilities._Log(CommonUtilities.logs.e, "TestViewFragment", "result totalQuestions=" + totalQuestions);
            for (int i = 0; i < totalQuestions; i++) {
                CommonUtilities._Log(CommonUtilities.logs.e, "TestViewFragment", "result " + i + " " + selectedOption[i]);
                int x = 0;
                if (selectedOption[i] != null && !selectedOption[i].equalsIgnoreCase("u"))
                    x = 1;
                CommonUtilities._Log(CommonUtilities.logs.e, "TestViewFragment", "result  x=" + x + " attempted=" + attempted);
                if (x > 0) {
                    attempted += 1;
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestViewFragment", "result x>0 attempted=" + attempted);
                }
                // Example with correct mark 4 and incorrect mark 1: one right, one wrong and one
                // blank gives score 4 - 1 = 3, attempted 2 and correct 1; unanswered questions
                // keep their previous resultant.
                if (selectedOption[i].equalsIgnoreCase(ansArray[i]) && !ansArray[i].equalsIgnoreCase("u") && !selectedOption[i].equalsIgnoreCase("u")) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestViewFragment", "result if");
                    correct++;
                    resultant[i] = 1;
                    score += correctMarks[i];
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestViewFragment", "result if correct=" + correct + " score="
                            + score + " resultant=" + resultant[i]);
                } else if (!selectedOption[i].equalsIgnoreCase("u") && !selectedOption[i].equalsIgnoreCase(ansArray[i])) {
                    resultant[i] = 2;
                    score -= inCorrectMarks[i];
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestViewFragment", "result else if correct=" + correct + " score="
                            + score + " resultant=" + resultant[i]);
                }
            }

            // Saving time for finish test in separate variable
            if (timeRecorder != null) {
                savedTime = setTime;
                timeRecorder.cancel();
            }

            String came_from_sas_handle = "N";

            // For passed-in answers flagged no_entry_in_database, totalscore, score, ttaken and
            // stamptime come from the intent extras instead, and DTflag is stored as Y.
            if (testattempted.equalsIgnoreCase("") == false) {
                no_db = getActivity().getIntent().getExtras().getBoolean("no_entry_in_database");
                if (no_db) {
                    totalscore = (int) getActivity().getIntent().getExtras().getDouble("tot_score");
                    score = (float) getActivity().getIntent().getExtras().getDouble("score");

                    if (getActivity().getIntent().getExtras().containsKey("ttaken")) {
                        ttaken = getActivity().getIntent().getExtras().getString("ttaken");
                        CommonUtilities._Log(CommonUtilities.logs.e, "Get Argu", "not attempted ttaken=" + ttaken);
                    }
                    stamptime = getActivity().getIntent().getExtras().getString("stamptime");
                    came_from_sas_handle = "Y";
                }
            }
            // The summary row is inserted only if none exists for this test and user, so finishing
            // again does not add a second row.
            if (dbhelper.getFullCount("test_info", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id)) <= 0) {
                // Start storing test details in db after finish
                ContentValues cv = new ContentValues();

                cv.put("user_id", user_id);
                // A sas-linked user stores the sas_beta_id preference; everyone else stores "0".
                if (user_id.equals(SharedPrefManager.getPrefVal(getActivity(), "sas_linked_id")))
                    cv.put("sas_beta_id", SharedPrefManager.getPrefVal(getActivity(), "sas_beta_id"));
                else
                    cv.put("sas_beta_id", "0");
                cv.put("testxmlid", 6574);
                cv.put("test_id", testId);
                cv.put("test_name", testname);
                cv.put("totalsections", totalSections);
                cv.put("totalquestions", totalQuestions);
                cv.put("totalscore", totalscore);
                cv.put("attempted", attempted);
                cv.put("correct", correct);
                cv.put("score", score);
                cv.put("test_type", 1);
                cv.put("stamptime", stamptime);
                cv.put("test_attempted", "Y");
                cv.put("ttakenId", ttaken);
                cv.put("DTflag", came_from_sas_handle);
                dbhelper.insertContentVals("test_info", cv);
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "TestView ", "userId= " + user_id + " xmlid= " + 6574 + " test_id= " + testId
                    + " test_name= " + testname + " totalsections= " + totalSections + " totQues= " + totalQuestions +
                    " totScore= " + totalscore + " attempted= " + attempted + " correct= " + correct + " score= " + score + " dtym= " + stamptime);
            // Detail rows are written per question only when none exist yet, pairing each
            // question's section, type, id, answer given, correct answer, result and time.
            if (dbhelper.getFullCount("test_details", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id)) <= 0) {
                for (int i = 0; i < totalQuestions; i++) {
                    int result = resultant[i];
                    String qtype = questionType[i];
                    String qid = questionId[i];
                    String given = selectedOption[i];
                    int sno = sectionIdArr[i];
                    int time = timePerQuestion[i];
                    String answer = ansArray[i];

                    dbhelper.insertTestDetails(user_id, testId, sno, qtype, qid, given, answer,
                            result, time);
                }
            }

            ContentValues updateValues = new ContentValues();
            updateValues.put("DTflag", "Y");
            dbhelper.updateDTFlag("test_details", updateValues, "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null);

            // Starting to upload results
            boolean uploadResult = false;
            // Online, the upload work is queued first; users whose stored user_type is 8 then wait
            // on the loading indicator for the upload broadcast, and others go straight to
            // TestAnalysisNew.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                // Start background uploading service
                Intent intent = new Intent(getActivity(), BackgroundUploading.class);
                BackgroundUploading.enqueueWork(getActivity(), intent);
                String main_cat_id_handle = "";
                // An empty main_cat_id extra falls back to the stored main_cat_id preference.
                if ("".equals(getActivity().getIntent().getExtras().getString("main_cat_id"))) {
                    main_cat_id_handle = SharedPrefManager.getPrefVal(getActivity(), "main_cat_id");
                } else {
                    main_cat_id_handle = getActivity().getIntent().getExtras().getString("main_cat_id");
                }
                if (8 == SharedPrefManager.getIntPrefVal(getActivity(), "user_type")) {
                    int handle = 1;
                    if (getActivity().getIntent().getExtras().containsKey("handle")) {
                        handle = getActivity().getIntent().getExtras().getInt("handle");
                    }
                    generalAnalysisIntent = new Intent(getActivity(), GeneralAnalysis.class);

                    generalAnalysisIntent.putExtra("test_id", testId);
                    generalAnalysisIntent.putExtra("ttakenId", ttaken);
                    generalAnalysisIntent.putExtra("handle", handle);
                    generalAnalysisIntent.putExtra("main_cat_id", main_cat_id_handle);
                    generalAnalysisIntent.putExtra("test_name", testname);
                    generalAnalysisIntent.putExtra("came_from_test", true);
                    if (totalSections > 1)
                        generalAnalysisIntent.putExtra("show_sectional_analysis", true);
                    else
                        generalAnalysisIntent.putExtra("show_sectional_analysis", false);
                    // If the finish dialog is still showing, this returns before the loading
                    // indicator appears.
                    if (finishAlert != null && finishAlert.isShowing())
                        return;
                    CommonUtilities.showLoading(getActivity(), null, "Please wait...", false, false);
                } else {
                    getActivity().finish();
                    Intent analysisIntent = new Intent(getActivity(), TestAnalysisNew.class);
                    analysisIntent.putExtra("test_id", testId);
                    analysisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    analysisIntent.putExtra("came_from_sas", getActivity().getIntent().getExtras().getInt("came_from_sas"));
                    startActivity(analysisIntent);
                }

            } else {
                if (8 == SharedPrefManager.getIntPrefVal(getActivity(), "user_type")) {
                    CommonUtilities.showDialog(getActivity(), "Information", "Please check your internet connection.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.dialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1);
                } else {
                    uploadResult = true;
                }
            }
            if (uploadResult) {
                getActivity().finish();
                Intent analysisIntent = new Intent(getActivity(), TestAnalysisNew.class);
                analysisIntent.putExtra("test_id", testId);
                analysisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                analysisIntent.putExtra("came_from_sas", getActivity().getIntent().getExtras().getInt("came_from_sas"));
                startActivity(analysisIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills sectionIdArr with each question's section_no from the JSON, e.g. sections numbered 1
     * and 2 with 2 and 3 questions give {1,1,2,2,2}; the section fields stay on the last section
     * afterwards.
     */
    protected void sectionId() {
        int k = 0;
        for (int i = 0; i < totalSections; i++) {
            questionInSection(i);
            for (int j = 0; j < totalQuestionsInSection; j++) {
                sectionIdArr[k] = section_no;
                k++;
            }
        }
    }

    // Loads the details of the given section: name, time, marks, question count and questions
    protected void questionInSection(int sectionCounter) {
        // getJSONObject throws for an index past the end before the bound check runs, so a bad
        // index is logged and the fields keep the values of the previously loaded section.
        try {
            JSONObject sectionObj = sectionArr.getJSONObject(sectionCounter);
            if (sectionCounter < totalSections) {
                sectionName = sectionObj.getString("name");
                testtime = sectionObj.getLong("time_sec");
                section_no = sectionObj.getInt("section_no");
                cmark = sectionObj.getDouble("correct");
                icmark = sectionObj.getDouble("incorrect");
                // Section seconds are converted to milliseconds for CommonUtilities.timeCalculate.
                time = CommonUtilities.timeCalculate(testtime * 1000);
                totalQuestionsInSection = sectionObj.getInt("questions");
                sectionQuesArr = sectionObj.getJSONArray("question_array");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        languageFlag = isChecked;
        questionView(sectionCounter, inSectionCounter);
    }

    /**
     * Posts the redraw to the UI thread, so this can be called from any thread.
     */
    public void callQuestionView() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Called", "Question called");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                questionView(sectionCounter, inSectionCounter);
            }
        });
    }

    /**
     * Enables and colours the explanation button on the UI thread, so this can also be called from
     * any thread.
     */
    public void enableConfirmButton() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_explanation.setEnabled(true);
                btn_explanation.setBackgroundColor(Color.BLUE);
            }
        });

    }

    /**
     * Hides the loading indicator, then on TEST_UPLOADED opens the analysis intent built in
     * result() and closes this screen; on TEST_UPLOAD_ERROR it shows a message based on
     * connectivity and closes.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "Test Status", "BroadcastReceiver");
                CommonUtilities.hideLoading();
                if (intent.getAction().equalsIgnoreCase("TEST_UPLOADED")) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Test Status", "Test Uploaded");
                    startActivity(generalAnalysisIntent);
                    getActivity().finish();
                } else if (intent.getAction().equalsIgnoreCase("TEST_UPLOAD_ERROR")) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Test Status", "Test Uploaded Error");
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
                        CommonUtilities.showToast(getActivity(), "Something went wrong, please try again later.");
                    else
                        CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                    getActivity().finish();
                }
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception TestViewFragment=", e.toString());
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Register the receiver for test upload status
        IntentFilter filter = new IntentFilter();
        filter.addAction("TEST_UPLOADED");
        filter.addAction("TEST_UPLOAD_ERROR");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the upload status receiver
        try {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // caught and logged.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
