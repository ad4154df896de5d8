/*
 * Runs an objective test stored as JSON in the local database, and reviews it afterwards.
 * onViewCreated loads the test, sizes per-question arrays from "totalquestions", decodes the
 * correct answers, then restores either in-progress answers (attempting) or stored results
 * (review). Three shared counters mark the current question: sectionCounter, inSectionCounter and
 * the global ansCounter. questionView renders each question type as HTML whose scripts call the
 * "Android_Normal_Test" JavaScript interface. result() scores, writes test_info and test_details,
 * and queues an upload, whose outcome arrives through the broadcast receiver.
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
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
import android.widget.BaseAdapter;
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
import com.TalviMex.android.TCY_K12.Jsinterfaces.JavaScriptInterfaceNew;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.TrackingAdapter;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.model.SubmitHandler;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class TestViewFragmentNew extends Fragment
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Arguments to changeSubmitTitle: 0 labels the submit button "SKIP" and 1 labels it "Submit
     * Question". setSubmitState picks SKIP while the current answer is still "u" and SUBMIT once
     * something has been chosen.
     */
    public static final int SUBMIT_STATE_SKIP = 0, SUBMIT_STATE_SUBMIT = 1;

    CustomTextviews ques_timer, test_name;
    CustomTextviews markQuestion, scribble_pad, menu;

    /**
     * Holds the "resume" object of the "testattempted" extra in review mode. Each key is a
     * question id, and its value carries an "answer" string and an "answered" result code that
     * becomes a resultant entry.
     */
    JSONObject jsonanswer;
    EditText descriptiveAns, fractionNum, fractionDen;
    Iterator<String> keys;
    TextView viewPass, Question, ans1, ans2, ans3, ans4;
    Button next, submit, back, btn_explanation;
    String op, stamptime, timeLeft;
    Long timeLeftStore;
    LinearLayout footerbuttons;
    CountDownTimer timeRecorder;
    private Chronometer.OnChronometerTickListener onChronometerTickListener;
    DBHelper dbhelper;
    RelativeLayout pauselayout, fraction;
    String testId;
    int typeQues;
    View secquesdialogView, quedialogView;
    /**
     * The whole test JSON read from the test_json table. Its "sections" array becomes sectionArr,
     * which rendering and navigation index first by section and then by position in that section's
     * "question_array".
     */
    protected JSONObject testObj;

    protected String sectionName;

    protected int totalsno;
    protected int totalQuestions;
    protected int totalQuestionsInSection;
    protected int ansLength;
    protected int totalSections;
    protected int totalscore;
    Double cmark;
    /**
     * Marks per question in global order, copied from each section's "correct" and "incorrect"
     * values while an attempt is set up. result() adds the first for a right answer and subtracts
     * the second for a wrong one; unanswered questions change nothing.
     */
    protected double[] correctMarks;
    protected double[] inCorrectMarks;
    double icmark;
    /**
     * Read from the "boolFlag" argument. When true the test is being taken; when false every
     * question renders read-only with its correct answer, result icon and solution.
     */
    protected boolean attempting = false;
    protected boolean competition = false;
    protected long sectiontoparse;
    protected long quesId;
    protected JSONArray sectionArr;
    /**
     * Question array of the section most recently passed to questionInSection.
     * totalQuestionsInSection, cmark, icmark and section_no are set by the same call, so callers
     * must load the section they need before reading any of them.
     */
    JSONArray sectionQuesArr;
    protected long totaltime;
    protected long testtime;
    String replaceChar;
    protected int imageResource;
    /**
     * Flag state per global question index, toggled by mark() and read by questionView to colour
     * the flag icon and by GetQuestionInfo to show the flag drawable in the palette.
     */
    protected boolean markQues[];
    protected int section_no;
    protected String time;
    int sectionIdArr[];
    int sectionCounter;

    protected boolean champChump;

    boolean isBottom = true;

    protected boolean analyticWriting = false;

    /**
     * Decoded correct answers in global question order, filled by saveAnswers. The code reads them
     * as a 1-based option number ("2"), option digits joined by "^" ("1^3"), per-blank picks
     * ("2^1"), a fraction "num^den", free text, or "u".
     */
    public String ansArray[];

    String[] ansGrid;

    AlertDialog moveto, exp_alert, backAlert, finishAlert, submoveto, timeCheck;

    protected Document testDoc;

    String user_id, userId, grid_final_ans;

    String question_id, question_type, selected_val, savedTime;

    String testattempted;

    float score;

    int attempted, correct, incorrect = 0;

    /**
     * Zero-based index of the current question across all sections, and the index used for every
     * per-question array. Navigation keeps it equal to snofinder(sectionCounter) +
     * inSectionCounter.
     */
    public int ansCounter = 0;

    int[] serialNumber;

    /**
     * resultant holds 0 for unattempted, 1 for correct and 2 for incorrect, as written by result()
     * and read by GetQuestionInfo. timePerQuestion holds whole seconds per question and is written
     * by the chronometer tick.
     */
    public int[] resultant, timePerQuestion;

    protected boolean no_db = false;

    int sdk = CommonUtilities.currentSDK();

    /**
     * The answer given for each question, in the same formats as ansArray, with "u" for
     * unanswered. Text answers are copied here from the native fields on navigation, submit and
     * finish.
     */
    public String[] selectedOption;

    String[] questionId;

    String[] questionType;

    String completeQues, reviewHeader;

    WebView wv;
    WebView passageWV;

    String quesShow, passageShow;

    int sectionId = 1;

    /**
     * Zero-based position of the current question within the current section.
     */
    int inSectionCounter = 0;

    int sno = 0;

    String setTime;

    /**
     * When false, saveScore returns without writing anything to resume_test.
     */
    protected boolean saveToResume = true;

    String start_date, end_date;

    /**
     * Driven by the language toggle. When true, questionView reads the "_hindi" variants of
     * question, passage and options for questions that have them.
     */
    protected boolean languageFlag = false;
    ToggleButton switchLanguage;
    public static final String TAG = "TESTVIEW";
    String awa_data;

    public static String testname;

    String fullQues;
    /**
     * Copies of the counters taken in questionView, so showExplanationDialog finds the question
     * that is currently rendered.
     */
    private int currentSection = 0, currentQuestion = 0;
    /**
     * Cleared after the first chronometer tick has inserted one resume_test row per question, or
     * while setting up when resume rows already exist, so that insert happens at most once.
     */
    boolean testStartFirstTime = true;
    /**
     * Questions already submitted, loaded from and saved to the database per user and test.
     * isSubmitted matches entries on sectionCounter and inSectionCounter.
     */
    List<SubmitHandler> submitHandlers = new ArrayList<>();
    Chronometer chronometer;
    /**
     * Set by questionView when the current question has been submitted; a submitted question
     * renders the same way as review mode.
     */
    private boolean isDisabled = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveToResume = true;
        // The helper obtained here is used by onViewCreated and by every method that reads or
        // writes test tables.
        dbhelper = CommonUtilities.getDBObject(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test_view_fragment_new, container, false);
        champChump = false;
        return rootView;
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        next = view.findViewById(R.id.next);
        back = view.findViewById(R.id.back);
        secquesdialogView = view.findViewById(R.id.secquestiondetail);
        quedialogView = view.findViewById(R.id.quequestiondetail);
        menu = view.findViewById(R.id.optionmenu);

        Question = view.findViewById(R.id.Question);
        pauselayout = view.findViewById(R.id.pauselayout);

        passageWV = view.findViewById(R.id.passWeb);

        fractionNum = view.findViewById(R.id.numerator);
        fraction = view.findViewById(R.id.fracans);
        fractionDen = view.findViewById(R.id.denominator);
        btn_explanation = view.findViewById(R.id.btn_explanation);
        submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        btn_explanation.setOnClickListener(this);
        btn_explanation.setEnabled(false);

        markQuestion = view.findViewById(R.id.mark_question);
        switchLanguage = view.findViewById(R.id.language);
        viewPass = view.findViewById(R.id.passageViewButton);
        descriptiveAns = view.findViewById(R.id.descriptiveAns);
        footerbuttons = view.findViewById(R.id.footerbuttons);

        viewPass.setText(Html.fromHtml("<u>Directions/Passage</u>"));
        scribble_pad = view.findViewById(R.id.scribble_pad);

        // A "came_from_sas" extra of 0 selects the k12 linked id, and anything else selects the
        // sas linked id. Every query and insert below is scoped by this user_id. The intent must
        // carry extras, since getExtras() is dereferenced at once.
        if (getActivity().getIntent().getExtras().getInt("came_from_sas") == 0) {
            user_id = SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id");
            CommonUtilities._Log(CommonUtilities.logs.wtf, "user_id", user_id + "K12");
        } else {
            user_id = SharedPrefManager.getPrefVal(getActivity(), "sas_linked_id");
            CommonUtilities._Log(CommonUtilities.logs.wtf, "user_id", user_id + "sas");
        }

        CommonUtilities.setTypeface(getActivity(), viewPass, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), fractionNum, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), fractionDen, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), descriptiveAns, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        markQuestion.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        scribble_pad.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        menu.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        // The custom action bar holds the timer, chronometer and test name. Those views are looked
        // up through getCustomView, so setCustomView must come first.
        ViewGroup actionBarLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.actionbar_testplatform, null);

        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);

        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Tints the back arrow white with SRC_ATOP before it is installed as the up indicator.
        upArrow.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        getActionBar().setHomeAsUpIndicator(upArrow);

        getActionBar().setCustomView(actionBarLayout);

        ques_timer = getActionBar().getCustomView().findViewById(R.id.ques_timer);
        ques_timer.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
        ques_timer.setVisibility(View.GONE);

        chronometer = getActionBar().getCustomView().findViewById(R.id.chronometer);

        test_name = getActionBar().getCustomView().findViewById(R.id.test_name);
        test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);


        test_name.setSelected(true);

        viewPass.setVisibility(View.GONE);
        fraction.setVisibility(View.GONE);
        descriptiveAns.setVisibility(View.GONE);
        back.setClickable(false);

        // JavaScript is needed because the question HTML built in questionView contains scripts
        // that handle clicks and call the Android interface.
        passageWV.getSettings().setJavaScriptEnabled(true);
        passageWV.getSettings().setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            passageWV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }



        // Registers the interface under the name the generated scripts call:
        // Android_Normal_Test.setSelectedOption, setCheckedOption, insertAns and showToast. It is
        // given this fragment.
        passageWV.addJavascriptInterface(new JavaScriptInterfaceNew(getActivity(), this), "Android_Normal_Test");

        // The dialogs exist from the start, so finishAlert is never null when finishInBetween
        // checks whether it is already showing.
        timeCheck = new AlertDialog.Builder(getActivity()).create();
        finishAlert = new AlertDialog.Builder(getActivity()).create();
        backAlert = new AlertDialog.Builder(getActivity()).create();

        testId = getArguments().getString("test_id");
        attempting = getArguments().getBoolean("boolFlag", false);

        // Restores the list of submitted questions, so questions submitted before the screen was
        // left stay locked when the test is reopened.
        submitHandlers=dbhelper.getObjectiveTestSubmitList(user_id,testId);
        CommonUtilities._Log(CommonUtilities.logs.e, "Size", submitHandlers.size() + "");

        // resume data of a previously started test
        int count = dbhelper.getFullCount("resume_test", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id));

        // resume_time for this test and user. It replaces the full test time at the later check,
        // but only when resume_test rows also exist.
        timeLeft = dbhelper.getValue("test_json", "resume_time", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id));
        CommonUtilities._Log(CommonUtilities.logs.wtf, "time is ", timeLeft + " k");

        String[] time = dbhelper.getValues(false, "resume_test", "time", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), "id");
        if (time != null) {
            for (int i = 0; i < time.length; i++) {
            }
        }

        // Review mode hides the flag and scribble-pad icons and, just below, the timer and
        // chronometer.
        if (!attempting) {

            markQuestion.setVisibility(View.GONE);
            scribble_pad.setVisibility(View.GONE);
        }

        if (attempting) {
            ques_timer.setText(setTime);
        } else
        {
            ques_timer.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
        }

        // An empty string means review answers come from the local test_details table; otherwise
        // it is JSON whose "resume" object holds the answers. Review mode compares it at once, so
        // the extra must be present.
        testattempted = getActivity().getIntent().getStringExtra("testattempted");
        CommonUtilities._Log(CommonUtilities.logs.e, "TVFN", "testattempted=" + testattempted);

        // A test id containing ".html" marks an analytic-writing test, which is shown as a local
        // HTML page instead of being parsed as JSON.
        if (testId != null && !testId.equals(""))
        {
            if (testId.contains(".html"))
            {
                analyticWriting = true;
            }
        }
        else
        {
            CommonUtilities.showToast(getActivity(), "Invalid testId found");
            getActivity().finish();
        }

        // Analytic writing hides the footer and loads the file named by the test id from the
        // external path. It returns before any per-question array is created or any listener below
        // is attached.
        if (analyticWriting)
        {

            footerbuttons.setVisibility(View.GONE);

            testname = dbhelper.getValue("test_list", "test_name", "test_id like " + sqlValue(testId));

            awa_data = CommonUtilities.externalPath(getActivity()) + File.separator + testId;

            passageWV.loadUrl("file://" + awa_data);
            return;
        }

        try {

            // Reads the name, question count, total time and sections from the stored JSON. A
            // parse failure is only printed, and everything below then works with whatever values
            // were set.
            testObj = new JSONObject(dbhelper.getValue("test_json", "Jsonstring", "test_id = " + sqlValue(testId)));
            testname = testObj.getString("test_name");

            totalQuestions = testObj.getInt("totalquestions");
            CommonUtilities._Log(CommonUtilities.logs.wtf, "Total Questoin count while retrieve ", totalQuestions + " k");

            totaltime = testObj.getLong("total_time_in_sec");
            sectionArr = testObj.getJSONArray("sections");
            totalSections = sectionArr.length();

            // When resuming, the remaining time replaces the full time. For example,
            // total_time_in_sec 3600 with resume rows and a stored "1200" gives totaltime 1200.
            if (count > 0 && timeLeft != null) {
                totaltime = Long.valueOf(timeLeft);
            }
            test_name.setText(testname);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Serial numbers run from 1. For 5 questions serialNumber is {1,2,3,4,5} and totalsno is
        // 5, so the header reads "3 of 5" at ansCounter 2.
        sno = 1;

        int ctr = sno;
        serialNumber = new int[totalQuestions];

        for (int i = 0; i < serialNumber.length; i++) {
            serialNumber[i] = ctr;
            ctr++;
        }

        totalsno = serialNumber[totalQuestions - 1];

        // Every per-question array has one slot per question and is indexed by the global question
        // index, so each must be allocated before saveAnswers or the setup loops write into it.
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

        // Both navigation buttons are disabled here; each mode branch below re-enables Next once
        // its data is in place.
        back.setEnabled(false);
        next.setEnabled(false);
        saveAnswers();

        if (attempting) {

            // Fires once a second while the chronometer runs. Elapsed time is now minus the base,
            // and setSubmitState moves the base back by the question's stored seconds. For
            // example, 42 stored seconds gives a base 42000 ms back, so the next tick records 43.
            onChronometerTickListener = new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chrono) {
                    long time = SystemClock.elapsedRealtime() - chrono.getBase();
                    // With several sections, each tick reloads the current section's fields into
                    // the shared state.
                    if (totalSections > 1) {
                        if (sectionCounter < totalSections) {
                            questionInSection(sectionCounter);
                        }
                    }
                    // Time is recorded only for an unsubmitted question, so a submitted question
                    // keeps the time it had when submitted.
                    if (ansCounter < totalQuestions && !isSubmitted()) {
                        double timePerQuestionSecs = (time / 1000.0);
                        timePerQuestion[ansCounter] = (int) timePerQuestionSecs;
                        CommonUtilities._Log(CommonUtilities.logs.wtf, "Time in seconds", timePerQuestionSecs + "");
                    }

                    // On the first tick of a fresh attempt, one resume_test row per question is
                    // inserted with the current answers (all "u") and times. Later saveScore calls
                    // then find a row to update.
                    if (testStartFirstTime) {
                        CommonUtilities._Log(CommonUtilities.logs.wtf, "Total Questoin count while saving ", totalQuestions + " k");

                        for (int i = 0; i < totalQuestions; i++) {

                            ContentValues values1 = new ContentValues();
                            values1.put("user_id", user_id);
                            values1.put("test_id", testId);
                            values1.put("question_id", questionId[i]);
                            values1.put("answer_given", selectedOption[i]);
                            values1.put("time", timePerQuestion[i]);
                            values1.put("time_left", timeLeftStore + "");
                            dbhelper.insertContentVals("resume_test", values1);
                        }

                        testStartFirstTime = false;
                    }
                }
            };

            chronometer.setOnChronometerTickListener(onChronometerTickListener);

            next.setEnabled(true);
            sectionCounter = 0;
            ansCounter = 0;
            inSectionCounter = 0;

            // Every question starts unanswered, unresulted and unflagged; stored resume answers,
            // if any, replace these below.
            for (int i = 0; i < totalQuestions; i++) {
                selectedOption[i] = "u";
                resultant[i] = 0;
                markQues[i] = false;
            }

            try {
                // ctrTotalQuestion runs across sections, so each slot matches the ansCounter of
                // that question. Each question gets its section number (j+1), the section's marks,
                // its id and its type, and its correct mark is added to totalscore.
                for (int j = 0, ctrTotalQuestion = 0; j < totalSections; j++) {
                    questionInSection(j);
                    for (int k = 0; k < sectionQuesArr.length(); k++) {
                        selectedOption[k] = "u";
                        sectionIdArr[ctrTotalQuestion] = j + 1;
                        correctMarks[ctrTotalQuestion] = cmark;
                        totalscore += correctMarks[ctrTotalQuestion];
                        inCorrectMarks[ctrTotalQuestion] = icmark;

                        questionId[ctrTotalQuestion] = sectionQuesArr.getJSONObject(k).getString("question_id");
                        questionType[ctrTotalQuestion] = sectionQuesArr.getJSONObject(k).getString("ques_type");

                        // If resume_test holds a row for this question, the whole selectedOption
                        // array is replaced by the stored answers ordered by row id, and the
                        // first-tick insert is skipped. That order matches because the rows were
                        // inserted in question order.
                        Cursor cur = dbhelper.getTableRecords("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"}, "test_id = " + sqlValue(testId) + " AND question_id = " + sqlValue(questionId[ctrTotalQuestion]) + " AND user_id = " + sqlValue(user_id), "id");

                        if (cur.getCount() > 0) {
                            selectedOption = dbhelper.getValues(false, "resume_test", "answer_given", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), "id");
                            testStartFirstTime = false;

                        }
                        cur.close();

                        ctrTotalQuestion++;

                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }


            // Start time of the attempt, for example "2024-01-05 09:30:00". result() stores it in
            // test_info.
            stamptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());

            // The section is loaded first so that questionView and later navigation see the
            // section-0 counts.
            questionInSection(sectionCounter);
            questionView(sectionCounter, inSectionCounter);

        } else if (!attempting) {

            sectionCounter = 0;
            inSectionCounter = 0;
            ansCounter = 0;

            next.setEnabled(true);

            // Review from local data: the answer_given and result columns are read as arrays in
            // row order, and element i is taken. For example, i = 2 takes the third row's answer
            // and result.
            if (testattempted.equalsIgnoreCase(""))
            {
                for (int i = 0; i < totalQuestions; i++)
                {

                    try {

                        String[]
                                flag =
                                dbhelper.getValues(false, "test_details", "answer_given", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null);

                        selectedOption[i] = flag[i];

                        String[]
                                finalResult =
                                dbhelper.getValues(false, "test_details", "result", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null);

                        resultant[i] = Integer.parseInt(finalResult[i]);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }


                questionInSection(sectionCounter);
                questionView(sectionCounter, inSectionCounter);
            }else {

                // Review from the passed JSON: answeredCtr is one more than the global index of
                // question j in section i. The keys iterator is recreated for each question
                // because it can be walked only once.
                for (int i = 0; i < totalQuestions; i++)
                {
                    selectedOption[i] = "u";
                    resultant[i] = 0;
                    markQues[i] = false;
                }



                try {
                    jsonanswer = new JSONObject(getActivity().getIntent().getExtras().getString("testattempted")).getJSONObject("resume");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    for (int i = 0, answeredCtr = 0; i < totalSections; i++)
                    {
                        questionInSection(i);
                        for (int j = 0; j < sectionQuesArr.length(); j++)
                        {
                            answeredCtr++;

                            keys = jsonanswer.keys();
                            while (keys.hasNext()) {

                                try {
                                    String keyValue = keys.next();
                                    JSONObject testDetailsObject = jsonanswer.getJSONObject(keyValue);
                                    String quesId = sectionQuesArr.getJSONObject(j).getString("question_id");
                                    // A matching key copies that answer and result into the arrays
                                    // and also inserts a test_details row, so the details exist
                                    // locally for the analysis.
                                    if (quesId.equals(keyValue)) {

                                        selectedOption[answeredCtr - 1] = testDetailsObject.getString("answer");
                                        String result = testDetailsObject.getString("answered");

                                        resultant[answeredCtr - 1] = Integer.parseInt(result);

                                        ContentValues values = new ContentValues();
                                        values.put("user_id", user_id);
                                        values.put("test_id", testId);
                                        values.put("question_id", sectionQuesArr.getJSONObject(j).getString("question_id"));
                                        values.put("answer_given", selectedOption[answeredCtr - 1]);
                                        values.put("result", resultant[answeredCtr - 1]);

                                        dbhelper.insertContentVals("test_details", values);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Redraws the question at the current counters, which stay at section
                            // 0, question 0 throughout this loop.
                            questionInSection(sectionCounter);
                            questionView(sectionCounter, inSectionCounter);
                        }

                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }

        }

        // Click listeners are attached only on the non-analytic path. setSubmitState(false) then
        // sets the submit button and chronometer for the first question.
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        viewPass.setOnClickListener(this);
        markQuestion.setOnClickListener(this);
        scribble_pad.setOnClickListener(this);
        passageWV.setScrollbarFadingEnabled(false);
        passageWV.setVerticalScrollBarEnabled(true);
        switchLanguage.setOnCheckedChangeListener(this);
        setSubmitState(false);
    }

    /**
     * The cast requires the host activity to be an AppCompatActivity.
     */
    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Analytic writing adds no items, review adds a single "Exit" item, and an attempt inflates
     * testviewmenu.
     */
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

    /**
     * Home, save_and_exit and the "Exit" item all route to the activity's back handling.
     * evaluate_test asks for confirmation through finishTest. The scribble-pad item requires the
     * host to be TestPlatform.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.evaluate_test:
                finishTest();
                break;
            case R.id.mark_question:
                mark();
                break;
            case R.id.scribble_pad:
                ((com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform) getActivity()).toggleScribblePad();
                break;
            case R.id.save_and_exit:
                getActivity().onBackPressed();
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
        // Submit and the explanation button both submit the current question through
        // callQuestionView.
        switch (v.getId()) {
            case R.id.submit:
                callQuestionView();
                break;
            // Opens the palette: a section list when there are several sections, otherwise the
            // question list of section 0. isBottom records where the footer sits, and each press
            // slides it the other way.
            case R.id.optionmenu:
                if (totalSections > 1) {
                    sectionTrack();
                } else {

                    questionTrack(0);
                }
                if (isBottom) {
                    SlideToAbove();
                    isBottom = false;
                } else {
                    SlideToDown();
                    isBottom = true;
                }

                break;
            case R.id.mark_question:
                mark();
                break;

            case R.id.scribble_pad:
                ((com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform) getActivity()).toggleScribblePad();
                break;

            case R.id.passageViewButton:
                passageDialog(passageShow);
                break;

            // Descriptive (3) and fraction (10) answers live in native fields, so they are copied
            // into selectedOption before moving. Empty fields give "u"; 3 and 4 give "3^4", and a
            // numerator alone gives "3^".
            case R.id.next:
                if (typeQues == 3) {
                    String ans = descriptiveAns.getText().toString();
                    if (TextUtils.isEmpty(ans)) {
                        selectedOption[ansCounter] = "u";
                    } else {
                        selectedOption[ansCounter] = ans;
                    }
                } else if (typeQues == 10) {
                    String num = fractionNum.getText().toString().trim();
                    String denom = fractionDen.getText().toString().trim();
                    String fracAns = num + "^" + denom;
                    if (num.length() == 0 && denom.length() == 0) {
                        selectedOption[ansCounter] = "u";
                    } else {
                        selectedOption[ansCounter] = fracAns;
                    }
                }

                // Last question of a section that is not the last moves to the first question of
                // the next section; any other question inside a section moves on by one. The last
                // question of the last section only opens the confirmation. Example: with sections
                // of 3 and 2, ansCounter 2 moves to section 1, question 0, ansCounter 3.
                if (inSectionCounter == totalQuestionsInSection - 1 && sectionCounter < totalSections - 1) {

                    sectionCounter = sectionCounter + 1;
                    questionInSection(sectionCounter);
                    inSectionCounter = 0;
                    ansCounter++;

                } else if ((inSectionCounter < totalQuestionsInSection - 1) && (sectionCounter <= (totalSections - 1))) {

                    inSectionCounter = inSectionCounter + 1;
                    ansCounter++;

                } else if (inSectionCounter == totalQuestionsInSection - 1 && sectionCounter == totalSections - 1) {
                    finishInBetween();
                }

                // After any move, the submit state is reset and the question is redrawn and
                // scrolled to the top, which also restarts or stops the chronometer for the new
                // question.
                back.setEnabled(true);
                setSubmitState(false);

                questionView(sectionCounter, inSectionCounter);

                passageWV.scrollTo(0, 0);
                break;

            // Back captures text answers the same way as Next before stepping back.
            case R.id.back:

                if (typeQues == 3) {
                    String ans = descriptiveAns.getText().toString();
                    if (ans.length() == 0) {
                        selectedOption[ansCounter] = "u";

                    } else {
                        selectedOption[ansCounter] = ans;
                    }
                } else if (typeQues == 10) {
                    String num = fractionNum.getText().toString().trim();
                    String denom = fractionDen.getText().toString().trim();
                    String fracAns = num + "^" + denom;
                    if (num.length() == 0 && denom.length() == 0) {
                        selectedOption[ansCounter] = "u";
                    } else {
                        selectedOption[ansCounter] = fracAns;
                    }
                }
                // Inside a section, step back one; at the first question of a later section, move
                // to the last question of the previous section. Loading that section first makes
                // totalQuestionsInSection refer to it. At section 0, question 0 nothing changes.
                // Example: section 1, question 0 (ansCounter 3) after a 3-question section moves
                // to ansCounter 2.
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

                setSubmitState(false);

                questionView(sectionCounter, inSectionCounter);
                passageWV.scrollTo(0, 0);
                break;

            case R.id.btn_explanation:
                callQuestionView();
                break;

        }
    }

    /**
     * Shows the answer text and explanation of the question at currentSection and currentQuestion
     * in a dialog. The content is loaded only when the dialog actually opened, which is skipped
     * while the activity is finishing.
     */
    private void showExplanationDialog() {

        AlertDialog.Builder exp_dialog = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_explanation, null);

        WebView expContainer = dialogView.findViewById(R.id.webview_exp);

        ImageButton closeDialog = dialogView.findViewById(R.id.btn_close_dialog);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exp_alert.dismiss();
            }
        });

        exp_dialog.setView(dialogView);

        exp_alert = exp_dialog.create();
        if (!getActivity().isFinishing()) {
            exp_alert.show();
        }

        if (exp_alert.isShowing()) {

            try {
                // Links tapped inside the explanation load in the same WebView instead of leaving
                // the app.
                expContainer.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                // Both strings go through replaceChars so that image sources point at local files
                // before the HTML is loaded with an empty base URL.
                JSONObject jo = sectionArr.getJSONObject(currentSection).getJSONArray("question_array").getJSONObject(currentQuestion);
                JSONObject explanationObject = jo.getJSONObject("explanation");
                CommonUtilities._Log(CommonUtilities.logs.e, "TVF exp ", "" + explanationObject);

                String ansTxt = explanationObject.getString("ans_text");
                String explain = explanationObject.getString("ans_explanation");

                ansTxt = replaceChars(ansTxt);
                explain = replaceChars(explain);
                replaceChars(jo.getString("question"));

                String expHtml =
                        "<!DOCTYPE html>\n" +
                                "<html>\n" +
                                "<head>\n" +
                                "<title>Test Platform Quizhost</title>\n" +
                                "</head>\n" +
                                "<body>" + " <p> " + ansTxt + " </p>  <p> " + explain + "</p> </body>\n</html>";

                expContainer.loadDataWithBaseURL("", expHtml + "<br/>", "text/html", null, "");


                CommonUtilities._Log(CommonUtilities.logs.e, "TVF", expHtml);
            } catch (JSONException e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "TVF", Log.getStackTraceString(e));
            }
        }

    }

    /**
     * Copies a pending descriptive or fraction answer for the current question, then asks for
     * confirmation. Analytic writing skips the copy because none of the per-question arrays exist
     * there.
     */
    public void finishTest() {
        if (!analyticWriting) {
            if (typeQues == 3) {
                String ans = descriptiveAns.getText().toString();
                if (ans.length() == 0) {
                    selectedOption[ansCounter] = "u";
                } else {
                    selectedOption[ansCounter] = ans;
                }
            } else if (typeQues == 10) {
                String num = fractionNum.getText().toString().trim();
                String denom = fractionDen.getText().toString().trim();
                String fracAns = num + "^" + denom;
                if (num.length() == 0 && denom.length() == 0) {
                    selectedOption[ansCounter] = "u";
                } else {
                    selectedOption[ansCounter] = fracAns;

                }
            }
        }

        finishInBetween();
    }

    /**
     * Toggles the flag of the current global question: red means flagged and white means not.
     * questionView recolours the icon from markQues whenever another question is shown.
     */
    public void mark() {
        if (!markQues[ansCounter]) {
            markQues[ansCounter] = true;
            CommonUtilities.showToast(getActivity(), "Question Flagged");
            markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else {
            markQues[ansCounter] = false;
            CommonUtilities.showToast(getActivity(), "Question Unflagged");
            markQuestion.setTextColor(Color.WHITE);
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Shows the same confirmation dialog as finishing from the last question.
     */
    public void backButtonPressed() {
        finishInBetween();
    }

    /**
     * Fills the inline question palette for one section. It moves sectionCounter to that section
     * at once, before any question is picked, and loads the section through snofinder and
     * questionInSection.
     */
    public void questionTrack(int sectionCounter) {

        secquesdialogView.setVisibility(View.GONE);

        this.sectionCounter = sectionCounter;
        int sno = snofinder(sectionCounter);

        questionInSection(this.sectionCounter);
        int[] queWise = new int[totalQuestionsInSection];
        for (int j = 0; j < totalQuestionsInSection; j++) {
            sno++;
            queWise[j] = sno;
        }

        View dialogView = quedialogView.findViewById(R.id.list_dialog_title);
        CustomTextviews dialogTitle = dialogView.findViewById(R.id.dialog_title_text);
        CustomTextviews closeIcon = dialogView.findViewById(R.id.cross_icon);

        dialogTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        closeIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        Button finish = quedialogView.findViewById(R.id.dialog_list_submit);
        Button close = quedialogView.findViewById(R.id.dialog_list_cancel);

        CommonUtilities.setTypeface(getActivity(), finish, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), close, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        finish.setText("Finish");
        if (attempting) {
            finish.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);
        }


        // Close, like the cross icon, only slides the palette away and keeps the current question.
        close.setText("Close");
        finish.setVisibility(View.GONE);

        ListView listView = quedialogView.findViewById(R.id.dialog_list);
        dialogTitle.setText("Select Question");
        final BaseAdapter adapter = questionAdapter(this.sectionCounter);
        listView.setAdapter(adapter);

        // Picking a row jumps to that question: inSectionCounter becomes the row and ansCounter
        // becomes questions-before plus row. For example, row 1 of a section after 3 questions
        // gives ansCounter 4.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SlideToDown();
                isBottom = true;
                inSectionCounter = position;
                ansCounter = snofinder(TestViewFragmentNew.this.sectionCounter) + inSectionCounter;
                back.setEnabled(true);
                questionView(TestViewFragmentNew.this.sectionCounter, inSectionCounter);
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SlideToDown();
                isBottom = true;
            }
        });

        // Finish goes through finishTest, so a pending text answer is saved before the
        // confirmation.
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTest();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SlideToDown();
                isBottom = true;
            }
        });


    }

    /**
     * The question palette of a section. The design engine (testplatform_new) draws its own.
     */
    protected BaseAdapter questionAdapter(int sectionCounter) {
        // Each row comes from GetQuestionInfo: an attempt or result icon, a flag drawable and a
        // "Question n" label.
        return new TrackingAdapter(getActivity(), GetQuestionInfo(sectionCounter));
    }

    /**
     * Called by the analysis screens when the question-wise page is selected: shows the review of
     * the current question again.
     */
    public void getInfo() {
        questionInSection(sectionCounter);
        questionView(sectionCounter, inSectionCounter);
    }

    /**
     * This method slides the footer buttons like submit
     * next, back and close to above
     */

    public void SlideToAbove() {
        // Moves the footer up by five times its own height over 200 ms. fillAfter keeps it drawn
        // there until the end callback re-lays it out with ALIGN_PARENT_TOP at the same size, so
        // the view really sits at the top afterwards.
        Animation slide = null;
        slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -5.0f);

        slide.setDuration(200);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        footerbuttons.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation before changing the layout keeps the translation from
                // being applied on top of the new position.
                footerbuttons.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(footerbuttons.getWidth(), footerbuttons.getHeight());

                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                footerbuttons.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Mirror of SlideToAbove: moves down by 5.2 heights, then re-lays the footer with
     * ALIGN_PARENT_BOTTOM.
     */
    public void SlideToDown() {
        Animation slide = null;
        slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 5.2f);

        slide.setDuration(200);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        footerbuttons.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                footerbuttons.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(footerbuttons.getWidth(), footerbuttons.getHeight());

                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                footerbuttons.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * Shows a dialog listing sections with their attempted counts; choosing one dismisses it and
     * opens that section's question palette.
     */
    public void sectionTrack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog_view, null);
        View dialog_list_title = dialog_view.findViewById(R.id.list_dialog_title);
        TextView dialog_title_text = (TextView) dialog_list_title.findViewById(R.id.dialog_title_text);
        LinearLayout dialog_close_wrapper = (LinearLayout) dialog_list_title.findViewById(R.id.dialog_close_wrapper);
        ListView dialog_list = (ListView) dialog_view.findViewById(R.id.dialog_list);
        Button finish = (Button) dialog_view.findViewById(R.id.dialog_list_submit);
        Button close = (Button) dialog_view.findViewById(R.id.dialog_list_cancel);
        finish.setText("Finish");
        if (attempting) {
            finish.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);
        }

        builder.setView(dialog_view);
        moveto = builder.create();

        dialog_title_text.setText("Select Section");
        final TrackingAdapter adapter = new TrackingAdapter(getActivity(), GetSectionInfo());
        dialog_list.setAdapter(adapter);

        dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveto.dismiss();
                questionTrack(position);
            }
        });

        dialog_close_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveto.dismiss();
            }
        });

        // Finish here calls result() directly, scoring and uploading without the confirmation
        // dialog and without saving a pending text answer.
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                result();
            }
        });

        // Close ends the activity without scoring.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        moveto.show();

    }

    /**
     * Counts answers that are not "u" in each section by walking selectedOption from snofinder(i)
     * for totalQuestionsInSection entries. Example: sections of 3 and 2 with answers {1,u,2,u,3}
     * give 2 and 1. Counts finished before any exception remain, since the catch is empty.
     */
    private ArrayList<SaveCurrentState> GetSectionInfo() {
        ArrayList<SaveCurrentState> Arr = new ArrayList<SaveCurrentState>();
        String[] secNames = new String[totalSections];
        int[] markAgainstSection = new int[totalSections];

        try {
            int i = 0, ctr = 0;
            while (i < selectedOption.length) {
                ctr++;
                secNames[i] = "Section " + (ctr);
                questionInSection(i);
                int end = snofinder(i) + totalQuestionsInSection;
                int k = snofinder(i);
                for (int j = snofinder(i); j < end; j++) {

                    if (selectedOption[k].equalsIgnoreCase("u")) {
                        markAgainstSection[i] = markAgainstSection[i] + 0;
                    } else {

                        markAgainstSection[i] = markAgainstSection[i] + 1;

                    }
                    k++;
                }
                i = ctr;
            }
        } catch (Exception exp) {
        }
        // Each row shows a bold "Section n" and a green "Attempted a/b", where b is that section's
        // "questions" count.
        for (int i = 0; i < totalSections; i++) {
            SaveCurrentState saveCurrentState = new SaveCurrentState();
            saveCurrentState.setSectionNumber("<b>" + secNames[i] + "</b>");
            questionInSection(i);
            saveCurrentState.setAttempt("<font color=\"green\">Attempted " + String.valueOf(markAgainstSection[i]) + "/" + String.valueOf(totalQuestionsInSection) + "</font>");

            Arr.add(saveCurrentState);
        }
        return Arr;

    }

    /**
     * Builds one palette row per question of the section. Review rows show unattempted, check or
     * wrong by resultant 0, 1 or 2; attempt rows show attempted when the answer is not "u". Labels
     * continue from the questions before the section, for example "Question 4" and "Question 5"
     * after 3 questions.
     */
    private ArrayList<SaveCurrentState> GetQuestionInfo(int sectionCounter) {
        ArrayList<SaveCurrentState> ques = new ArrayList<SaveCurrentState>();
        questionInSection(sectionCounter);
        String[] queNames = new String[totalQuestionsInSection];
        int sno = snofinder(sectionCounter);
        int k = snofinder(sectionCounter);
        try {
            for (int i = 0; i < totalQuestionsInSection; i++) {

                SaveCurrentState saveState = new SaveCurrentState();

                if (!attempting) {
                    if (resultant[k + i] == 0) {
                        saveState.setAttempt("<img src=\"unattempted\">");
                    } else if (resultant[k + i] == 1) {
                        saveState.setAttempt("<img src=\"check\">");

                    } else if (resultant[k + i] == 2) {
                        saveState.setAttempt("<img src=\"wrong\">");
                    }

                    if (markQues[k + i]) {
                        saveState.setImage(R.drawable.flag);
                    } else {
                        saveState.setImage(0);
                    }

                } else {
                    if (selectedOption[k + i].equalsIgnoreCase("u")) {
                        saveState.setAttempt("<img src=\"unattempted\">");

                    } else {
                        saveState.setAttempt("<img src=\"attempted\">");

                    }

                    if (markQues[k + i]) {
                        saveState.setImage(R.drawable.flag);
                    } else {
                        saveState.setImage(0);
                    }
                }

                sno++;
                ques.add(saveState);
                queNames[i] = "Question " + sno;
                saveState.setSectionNumber(queNames[i]);
            }


        } catch (Exception exp) {
            exp.printStackTrace();

        }
        snofinder(sectionCounter);

        return ques;

    }

    // number of questions that come before the given section
    public int snofinder(int sec) {
        // Starts from the total and subtracts each section's count from the last section down to
        // sec. Example: sections of 3, 2 and 4 with sec 2 give 9 - 4 = 5. The last section loaded
        // is sec itself, so the shared section fields refer to sec afterwards.
        int queno = totalQuestions;
        for (int i = totalSections - 1; i >= sec; i--) {
            questionInSection(i);
            queno = queno - totalQuestionsInSection;
        }
        return queno;
    }

    /**
     * Hides the native input left visible by the previous question: the descriptive box unless the
     * new type is 3, otherwise the fraction box unless the new type is 10. Only one is hidden per
     * call; questionView shows the right one again for types 3 and 10.
     */
    protected void hideShowComponents(int id) {

        if (id != 3 && descriptiveAns.isShown()) {
            descriptiveAns.setVisibility(View.GONE);
        } else if (id != 10 && fraction.isShown()) {
            fraction.setVisibility(View.GONE);
        }
    }

    // builds the HTML of the question and its options and loads it into the WebView
    public void questionView(int sectionCounter, int inSectionCounter) {
        // isDisabled is reset and then set from isSubmitted, so a submitted question renders like
        // review, with correct answers and the solution.
        isDisabled = false;
        currentSection = sectionCounter;
        currentQuestion = inSectionCounter;
        // The button reads "Finish" on the last question, for example at ansCounter 9 of 10
        // questions.
        final int currentQuestionNo = ansCounter + 1;
        if (totalQuestions > 0) {
            if (currentQuestionNo == totalQuestions) {
                next.setText("Finish");
            } else {
                next.setText("Next");
            }
        }
        CommonUtilities._Log(CommonUtilities.logs.wtf, "submitsize", "" + submitHandlers.size());
        try {

            if (isSubmitted()) {
                isDisabled = true;
            }

        } catch (NullPointerException npr) {
            npr.printStackTrace();
        }

        try {

            String languageCode = languageFlag ? "_hindi" : "";

            if (!champChump) {

                // The flag colour follows markQues for this question, and Back is disabled on the
                // very first question.
                if (!markQues[ansCounter]) {
                    markQuestion.setTextColor(Color.WHITE);
                } else {
                    markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                }

                if (ansCounter == 0) {
                    back.setEnabled(false);
                }

            }

            // ques_type selects the renderer below: 0 single choice, 1 and 9 multiple choice, 3
            // descriptive, 8 fill in blanks, 10 fraction, 11 select a word. Other types add no
            // options.
            JSONObject jo = sectionArr.getJSONObject(sectionCounter).getJSONArray("question_array").getJSONObject(inSectionCounter);
            typeQues = jo.getInt("ques_type");
            hideShowComponents(typeQues);

            // The toggle shows only when the language flag is on and this question has a
            // "question_hindi" key; then the question, passage and options are all read with the
            // "_hindi" suffix. Otherwise the unsuffixed keys are used.
            if (languageFlag) {
                if (jo.has("question" + languageCode)) {
                    switchLanguage.setVisibility(View.VISIBLE);
                } else {
                    switchLanguage.setVisibility(View.GONE);
                    languageCode = "";
                }
            } else {
                switchLanguage.setVisibility(View.GONE);
                languageCode = "";
            }

            quesId = jo.getLong("question_id");
            quesShow = jo.getString("question" + languageCode);

            passageShow = jo.getString("passage" + languageCode);

            passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.web_text));
            replaceChar = ",";

            Question.setText(serialNumber[ansCounter] + " of " + totalsno);

            fullQues = "<font face=Arial size=2>" + quesShow + "</font><br/><br/>";

            // A passage that trims to "&nbsp;" counts as none, and the passage link is hidden.
            if (passageShow.trim().equalsIgnoreCase("&nbsp;")) {
                viewPass.setVisibility(View.GONE);
            } else {
                viewPass.setVisibility(View.VISIBLE);
            }

            // Each element is an option group. Choice types read one group's "options", fill in
            // blanks treats each element as one blank, and the descriptive and fraction cases run
            // once per element.
            JSONArray optionsArray = jo.getJSONArray("options" + languageCode);

            for (int j = 0; j < optionsArray.length(); j++) {


                String optionsText;

                switch (typeQues) {

                    // During an attempt, radio inputs get values 1..n, and the stored choice is
                    // checked through checkRadio. In review, the correct option gets the check
                    // image and a bold green label, and a wrong pick gets the wrong image; other
                    // options show a disabled radio.
                    case 0: /*single choice*/

                        JSONArray optionsArray2 = optionsArray.getJSONObject(j).getJSONArray("options");

                        for (int i1 = 0; i1 < optionsArray2.length(); i1++) {

                            if (attempting && !isDisabled) {

                                op = "<input value='" + (i1 + 1) + "' name='option' id='" + (i1 + 1) + "' type='radio'";
                                if ((i1 + 1) == checkRadio()) {
                                    op = op + " checked ";
                                }

                                op = op + " onclick='getCheckedValue(this)'>";

                                op = op + "<label for='" + (i1 + 1) + "'";


                            } else {
                                if ((i1 + 1) == correctRadioOption()) {
                                    op =
                                            "<img src='file:///android_asset/check.png' height='22px' width='28px'/>" +
                                                    "<label style='font-weight:bold; color:#3d8822' ";
                                } else if ((i1 + 1) == checkRadio() && correctRadioOption() != checkRadio()) {
                                    op =
                                            "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/>" +
                                                    "<label" ;
                                }
                                else
                                {
                                    op =
                                            "<input type='radio' disabled height= '150px'><label";
                                }
                            }

                            optionsText = optionsArray2.getString(i1);
                            op += ">&nbsp;" + optionsText + "</label><br/><br/>";

                            fullQues = fullQues + op;
                        }


                        // tempVar holds the id last clicked and flag whether that click unchecked
                        // it. Clicking 2 reports "2", clicking 2 again unchecks it and reports
                        // "u", and a third click checks it and reports "2" again.
                        fullQues = fullQues + "<script type=\"text/javascript\" charset=\"utf-8\">" +
                                "var tempVar;" +
                                "var flag = false;" +
                                "function getCheckedValue(radioObj){" +
                                "if(tempVar==radioObj.id && flag==false){" +
                                "radioObj.checked=false;" +
                                "flag = true;" +
                                "setSelectedOption(\"u\");" +
                                "}else{" +
                                "radioObj.checked=true;" +
                                "flag = false;" +
                                "setSelectedOption(radioObj.value);" +
                                "}" +
                                "tempVar=radioObj.id;" +
                                "}" +
                                "function showAndroidToast(toast) {" +
                                "Android_Normal_Test.showToast(toast);" +
                                "}" +
                                "function setSelectedOption(string){" +
                                "Android_Normal_Test.setSelectedOption(string);" +
                                "}" +
                                "function getSelectedOption(){" +
                                "var x;" +
                                "x = Android_Normal_Test.getSelectedOption(string);" +
                                "return x;" +
                                "}" +
                                "</script>";

                        break;

                    // During an attempt each checkbox has id optionN and value N, and it is
                    // checked when N is one of the stored digits from checkCheck.
                    case 1:
                    case 9: /*multiple choice*/

                        JSONArray optionsArray1 = optionsArray.getJSONObject(j).getJSONArray("options");
                        for (int k = 0; k < optionsArray1.length(); k++) {

                            if (attempting && !isDisabled) {

                                op = "<input value='" + (k + 1) + "' name='option' id='option" + (k + 1) + "' type='checkbox'";

                                if (!selectedOption[ansCounter].equals("u")) {
                                    for (int gf = 0; gf < checkCheck().length; gf++) {
                                        if (((k + 1) == (checkCheck()[gf]))) {
                                            op += " checked ";
                                        }
                                    }

                                }

                                op += " onclick='getCheckedValue(this)'><label for='option" + (k + 1) + "'";


                            } else {

                                // In review, an option equal to any correct digit gets the check
                                // image. Otherwise a chosen option gets the wrong image and an
                                // unchosen one a disabled checkbox. Example: correct "13", chosen
                                // "12": option 1 check, 2 wrong, 3 check, 4 disabled.
                                for (int c = 0; c < correctCheckOption().length; c++) {
                                    if ((k + 1) == (correctCheckOption()[c])) {
                                        op = "<img src='file:///android_asset/check.png' height='22px' width='28px'/><label style='font-weight:bold; color:#3d8822'";

                                        break;
                                    }
                                    if ((k + 1) != (correctCheckOption()[c])) {

                                        int wrongPicker = 1, rightPicker = 1;
                                        for (int ck = 0; ck < checkCheck().length; ck++) {

                                            if ((k + 1) == (checkCheck()[ck])) {
                                                if ((k + 1) == (correctCheckOption()[c])) {

                                                    rightPicker = 0;
                                                }

                                                wrongPicker = 0;
                                            }
                                        }

                                        if (rightPicker != 0) {

                                            if (wrongPicker == 0) {
                                                op = "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/><label";
                                            } else if (wrongPicker != 0) {
                                                op = "<input type='checkbox' disabled><label";
                                            }

                                        }
                                    }
                                }

                            }


                            optionsText = optionsArray1.getString(k);
                            op += ">" + optionsText + "</label><br/><br/>";

                            fullQues = fullQues + op;
                        }


                        // The script joins the values of all checked boxes in order and sends
                        // them, so boxes 1 and 3 give "13". With nothing checked it sends an empty
                        // string.
                        fullQues =

                                fullQues +
                                        "<script type=\"text/javascript\" charset=\"utf-8\">" +
                                        "function showAndroidToast(toast) {" +
                                        "Android_Normal_Test.showToast(toast);" +
                                        "}" +
                                        "function setCheckedOption(string){" +
                                        "Android_Normal_Test.setCheckedOption(string);" +
                                        "}" +
                                        "function getCheckedValue(chk){" +
                                        "var str='';" +
                                        "for(i=1;i<=" + optionsArray1.length() + "; i++){" +
                                        "if(document.getElementById('option'+i).checked){str += document.getElementById('option'+i).value;}" +
                                        "}" +
                                        "setCheckedOption(str);}";

                        fullQues = fullQues + "</script>";

                        break;

                    // The native box shows the stored text during an attempt. In review the box is
                    // hidden and a banner shows the correct answer from ansArray.
                    case 3: /*DESCRIPTIVE ANSWER*/

                        descriptiveAns.setVisibility(View.VISIBLE);
                        descriptiveAns.setText("");

                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            descriptiveAns.setText(selectedOption[ansCounter]);
                        }

                        if (attempting && !isDisabled) {
                            descriptiveAns.setEnabled(true);
                        } else {
                            fullQues = fullQues + "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct Answer: " + ansArray[ansCounter] + "</b></span></div>";
                            descriptiveAns.setVisibility(View.GONE);
                        }

                        break;

                    // Each element is one blank labelled i to x, so ten labels cover at most ten
                    // blanks. Answers hold one 1-based option per blank joined by "^": "2^1" picks
                    // option 2 for blank i and option 1 for blank ii. Every cell gets the id
                    // Ques<question id>-<blank>-<option>.
                    case 8: /*FILL IN BLANKS*/
                    {
                        JSONArray blankOptions = optionsArray.getJSONObject(j).getJSONArray("options");
                        String[] blankLabels = {"i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x"};
                        fullQues = fullQues + "<div style=\"margin-right:2%;width:48%;float:left;\"><div style=\"text-align:center; line-height:25px; font-size:15px; color:#333333; padding-bottom:7px\">Blank(" + blankLabels[j] + ")</div>";

                        for (int k = 0; k < blankOptions.length(); k++) {
                            if (attempting && !isDisabled) {
                                if (attempting) {
                                    if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        for (int m = 0; m < cCheck().length; m++) {
                                            if ((k + 1) == cCheck()[m] && j == m) {
                                                fullQues = fullQues + "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                                break;
                                            }
                                            if ((k + 1) != cCheck()[m] && j == m) {
                                                fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                                            }
                                        }
                                    } else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                                    }
                                }
                            } else {
                                // In review, the correct option of each blank is green, and a
                                // chosen option that differs from the correct one is red; other
                                // cells are white.
                                for (int m = 0; m < optionsArray.length(); m++) {
                                    if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        if ((k + 1) == cCheckOption()[j] && j == m) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        }
                                        if ((k + 1) == cCheck()[j] && cCheckOption()[j] != cCheck()[j] && j == m) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#ff0000; border:1px solid #ff0000; font-size:12px; text-align:center; color:#ffffff; font-weight:normal;\"";
                                            break;
                                        }
                                        if ((k + 1) != cCheck()[j] && j == m) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                        }
                                    } else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        if ((k + 1) == cCheckOption()[j] && j == m) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        }
                                        if ((k + 1) != cCheckOption()[j] && j == m) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                            break;
                                        }
                                    }
                                }
                            }

                            fullQues = fullQues + " id=Ques" + quesId + "-" + j + "-" + k;
                            if (attempting) {
                                fullQues = fullQues + " onclick='FillBlank(" + quesId + ", " + j + ", " + k + ")' ";
                            }
                            fullQues = fullQues + ">&nbsp;&nbsp;<font size=\"2\">" + blankOptions.getString(k) + "</font></div>";
                        }

                        fullQues = fullQues + "</div>";

                        // The script is emitted once, after the last blank, with arr seeded from
                        // the stored answer or zeros. FillBlank selects, deselects or moves the
                        // pick within a blank, joins arr with "^" (a pick of 2 in the first of two
                        // blanks gives "2^0"), and sends "u" when every entry is 0.
                        if (j == optionsArray.length() - 1 && attempting) {
                            fullQues = fullQues + "<script type=\"text/javascript\" charset=\"utf-8\">var arr = new Array();";
                            if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                fullQues = fullQues + "for(var i=0; i<" + optionsArray.length() + "; i++){arr[i]='" + selectedOption[ansCounter] + "'.split('^')[i];}";
                            } else {
                                fullQues = fullQues + "for(var i=0; i<" + optionsArray.length() + "; i++){arr[i]= 0;}";
                            }
                            fullQues = fullQues
                                    + "function FillBlank(qid, optgrp, opt){var id = 'Ques'+qid+'-'+optgrp;if(arr[optgrp]==0){document.getElementById(id + \"-\" + opt).style.background = '#427929';document.getElementById(id + \"-\" + opt).style.color = '#ffffff';document.getElementById(id + \"-\" + opt).style.fontWeight='bold';arr[optgrp] = opt+1;}else if(arr[optgrp] == opt+1){document.getElementById(id + \"-\" + opt).style.background = '#ffffff';document.getElementById(id + \"-\" + opt).style.color = '#000000';document.getElementById(id + \"-\" + opt).style.fontWeight='normal';document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';arr[optgrp] = 0;}else if(arr[optgrp] != opt+1){document.getElementById(id + \"-\" + opt).style.background = '#427929';document.getElementById(id + \"-\" + opt).style.color = '#ffffff';document.getElementById(id + \"-\" + opt).style.fontWeight='bold';document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.background = '#ffffff';document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.color = '#000000';document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.fontWeight='normal';document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';arr[optgrp] = opt+1;}var string = '';var x = '0';for(var j=0; j<"
                                    + optionsArray.length()
                                    + ";j++){if(j != 0){string += '^'+arr[j];}else{string += arr[j];}}if(parseInt(string.replace(/\\^/g,'')) == 0){setCheckedOption('u');}else{setCheckedOption(string);}}function showAndroidToast(toast) {Android_Normal_Test.showToast(toast);}function setCheckedOption(string){Android_Normal_Test.insertAns(string);}</script>";
                        }
                        break;
                    }

                    // Splits the stored "num^den" into the two fields; "u" clears them. In review
                    // the fields are hidden and the correct answer is shown with "^" turned into
                    // "/", so "3^4" reads "3/4".
                    case 10: /*FRACTION*/

                        replaceChar = "/";
                        fraction.setVisibility(View.VISIBLE);

                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            fractionNum.setText(selectedOption[ansCounter].split("\\^")[0]);
                            fractionDen.setText(selectedOption[ansCounter].split("\\^")[1]);
                        } else {
                            fractionNum.setText("");
                            fractionDen.setText("");
                        }

                        if (attempting && !isDisabled) {
                            fractionNum.setEnabled(true);
                            fractionDen.setEnabled(true);
                        } else {
                            fraction.setVisibility(View.GONE);
                            fullQues = fullQues + "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct Answer: " + ansArray[ansCounter].replace("^", "/") + "</b></span></div>";
                        }

                        break;

                    // During an attempt the words are spans with ids 1..n, and the stored pick is
                    // highlighted green. The script keeps the current pick in vartemp, so choosing
                    // another word un-highlights the old one, while clicking the same word twice
                    // clears the pick to "u". Review colours follow the single-choice rules.
                    case 11: /*SELECT A WORD*/
                    {
                        JSONArray spanOptions = optionsArray.getJSONObject(j).getJSONArray("options");
                        fullQues = fullQues + "<p style='line-height:30px'>";

                        for (int k = 0; k < spanOptions.length(); k++) {
                            if (attempting && !isDisabled) {
                                op = "<span id='" + (k + 1) + "'";
                                if ((k + 1) == checkRadio()) {
                                    op = op + " style='color:#ffffff; background:#427929; font-weight:bold;' ";
                                }
                                if (attempting) {
                                    op = op + " onclick='getCheckedValue(this)'";
                                }
                            } else {
                                if ((k + 1) == correctRadioOption()) {
                                    op = "<span style='color:#ffffff; background:#427929; font-weight:bold;'";
                                } else if ((k + 1) == checkRadio() && correctRadioOption() != checkRadio()) {
                                    op = "<span style='color:#ffffff; background:#ff0000;' ";
                                } else {
                                    op = "<span";
                                }
                            }
                            op = op + ">" + spanOptions.getString(k) + "&nbsp;</span>";
                            fullQues = fullQues + op;
                        }

                        fullQues = fullQues + "</p><script type=\"text/javascript\" charset=\"utf-8\">var tempVar, vartemp=\"u\";var flag = false;";
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            fullQues = fullQues + "vartemp='" + selectedOption[ansCounter] + "';";
                        }
                        fullQues = fullQues
                                + "function getCheckedValue(spanobj){if(tempVar==spanobj.id && flag==false){spanobj.style.color='#000000';spanobj.style.fontWeight='normal';spanobj.style.background='#ffffff';flag = true;setSelectedOption(\"u\");}else{if(vartemp!=\"u\" && vartemp!=null){document.getElementById(vartemp).style.color='#000000';document.getElementById(vartemp).style.fontWeight='normal';document.getElementById(vartemp).style.background='#ffffff';}spanobj.style.color='#ffffff';spanobj.style.fontWeight='bold';spanobj.style.background='#427929';flag = false;vartemp=spanobj.id;setSelectedOption(spanobj.id);}tempVar=spanobj.id;}function showAndroidToast(toast) {Android_Normal_Test.showToast(toast);}function setSelectedOption(string){Android_Normal_Test.setSelectedOption(string);}</script>";
                        break;
                    }

                    default:
                        break;

                }
            }

            fullQues += "<div style='clear:both'>&nbsp;</div>";

            // The review header compares the given and correct answers ignoring case. An equal
            // answer is Correct, a different non-"u" answer is Incorrect, and "u" is Unattempted;
            // for example given "2" against correct "2" shows Correct.
            if (!attempting || isDisabled) {

                reviewHeader = "<div style='font-size:16px; line-height:30px; padding:0 10px; height:30px; clear:both; margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial;";

                String magic = selectedOption[ansCounter];

                if (magic.equalsIgnoreCase(ansArray[ansCounter])) {
                    reviewHeader = reviewHeader + "color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct</b></span></div>";
                } else {
                    if (!magic.equalsIgnoreCase(ansArray[ansCounter]) && !magic.equalsIgnoreCase("u")) {
                        reviewHeader = reviewHeader + "color:#ff0000; background-color:#ffebea'><span style='float:left'><b>Incorrect</b></span></div>";
                    } else if (magic.equalsIgnoreCase("u")) {
                        reviewHeader = reviewHeader + "color:#e16100; background-color:#ffe3ce'><b>Unattempted<br/></b></div></div>";
                    }
                }
            }

            // An attempt shows only the question. Review or a submitted question adds the header
            // before it and the correct answer and solution from "explanation" after it.
            if (attempting && !isDisabled) {
                completeQues = fullQues;
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "TVF", "Questoin by question Analysis");
                JSONObject explanationObject = jo.getJSONObject("explanation");
                CommonUtilities._Log(CommonUtilities.logs.e, "TVF exp ", "" + explanationObject);

                String optionsFinalExp = "";
                String ansTxt = explanationObject.getString("ans_text");
                String explain = explanationObject.getString("ans_explanation");

                String correctAnswerImgReview = replaceChars(ansTxt);
                String solutionForQuestion = replaceChars(explain);

                optionsFinalExp = " <p> <b><u>Correct Answer:</u></b> " + correctAnswerImgReview + " </p>  <p> <b><u>Solution:</b></u> " + solutionForQuestion + "</p> ";

                completeQues = reviewHeader + fullQues + optionsFinalExp;

            }

            // The whole page goes through replaceChars so that its image sources resolve to local
            // files, then loads with an empty base URL.
            completeQues = replaceChars(completeQues);

            passageWV.loadDataWithBaseURL("", completeQues + "<br/>", "text/html", null, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf turns null into the text "null" before escaping. sqlEscapeString quotes the
     * value and doubles inner single quotes, so O'Neil becomes 'O''Neil', ready to append to a
     * where clause.
     */
    private static String sqlValue(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public String replaceChars(String string) {
        return string.replace("\\\"", "\"")
                .replace("\\'", "'")
                .replace("\\'", "'")
                .replace("/onlinetest/onlinetest", "/onlinetest")
                .replace("/onlinetest/../..", "/onlinetest")
                .replace("src=/", "src=file://" + CommonUtilities.externalPath(getActivity()))
                .replace("src=http://www.quizhost.example/", "src=file://" + CommonUtilities.externalPath(getActivity()))
                .replace("src=/", "src=file://" + CommonUtilities.externalPath(getActivity()))
                .replace("src=\"/", "src=\"file://" + CommonUtilities.externalPath(getActivity()));
    }


    /**
     * Shows the passage in a new zoomable WebView inside a dialog titled with the question's
     * display number. The Close button needs no code because an AlertDialog button dismisses the
     * dialog after its listener runs.
     */
    public void passageDialog(String pass) {

        pass = replaceChars(pass);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(true);

        wv = new WebView(getActivity());
        builder.setView(wv);

        wv.getSettings().setBuiltInZoomControls(true);

        wv.loadDataWithBaseURL("", pass + "<br/>", "text/html", null, "");

        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("Passage for Question No. " + serialNumber[ansCounter]);
        alert.show();
    }

    /**
     * Parses the correct single choice. "u" gives 0, which matches no option because options are
     * numbered from 1; "3" gives 3.
     */
    public int correctRadioOption() {
        int correctOption = 0;
        if (ansCounter >= 0) {

            String correctAnswer = ansArray[ansCounter];

            if (!correctAnswer.equalsIgnoreCase("u")) {
                correctOption = Integer.parseInt(ansArray[ansCounter]);
            }

        }

        return correctOption;
    }

    /**
     * Parses the chosen single choice or word the same way: "u" gives 0 and "2" gives 2.
     */
    public int checkRadio() {
        int optionChecked = 0;
        if (ansCounter >= 0) {

            String selected = selectedOption[ansCounter];
            if (!selected.equalsIgnoreCase("u")) {
                optionChecked = Integer.parseInt(selectedOption[ansCounter]);
            }

        }
        return optionChecked;
    }

    /**
     * Drops "^", parses the rest as one number, and splits it into digits, so "1^3" gives 13 and
     * then {1,3}, while "u" gives {0}. Option numbers are therefore single digits.
     */
    public int[] correctCheckOption() {

        int correctcheckOptionan = 0;
        String checkAnswer = ansArray[ansCounter];

        if (checkAnswer.equalsIgnoreCase("u")) {

        } else {
            correctcheckOptionan = Integer.parseInt(ansArray[ansCounter].replace("^", ""));


        }

        int[] correctCheckArray = new int[String.valueOf(correctcheckOptionan).length()];
        int t = correctcheckOptionan;
        for (int i = correctCheckArray.length - 1; i >= 0; i--) {
            correctCheckArray[i] = t % 10;
            t /= 10;
        }
        return correctCheckArray;

    }

    /**
     * Same digit split for the given answer: "13" gives {1,3} and "u" gives {0}.
     */
    public int[] checkCheck() {
        int checkCheck = 0;
        String checkchAnswer = selectedOption[ansCounter];
        if (checkchAnswer.equalsIgnoreCase("u")) {

        } else {
            checkCheck = Integer.parseInt(selectedOption[ansCounter].replace("^", ""));
        }
        int[] correctCheckArray = new int[String.valueOf(checkCheck).length()];
        int t = checkCheck;
        for (int i = correctCheckArray.length - 1; i >= 0; i--) {
            correctCheckArray[i] = t % 10;
            t /= 10;
        }
        return correctCheckArray;
    }

    /**
     * Splits the given fill-in answer on "^" into integers, so "2^1" gives {2,1}. A non-numeric
     * part throws NumberFormatException, so callers check for "u" first.
     */
    public int[] cCheck() {
        String selected = selectedOption[ansCounter];
        String[] strArray;
        strArray = selected.split("\\^");
        int[] intArray = new int[strArray.length];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = Integer.parseInt(strArray[i]);
        }
        return intArray;
    }

    /**
     * Same split for the correct fill-in answer: "1^3" gives {1,3}.
     */
    public int[] cCheckOption() {
        String selectedOption = ansArray[ansCounter];
        String[] strArrayOption;
        strArrayOption = selectedOption.split("\\^");
        int[] intArrayOption = new int[strArrayOption.length];
        for (int i = 0; i < intArrayOption.length; i++) {
            intArrayOption[i] = Integer.parseInt(strArrayOption[i]);
        }
        return intArrayOption;
    }


    /**
     * Scores every question. Example: marks 4 and 1 with answers right, wrong and "u" give score
     * 3, attempted 2, correct 1 and resultant {1,2,0}. Unanswered questions keep their earlier
     * resultant.
     */
    public void result() {
        try {

            correct = 0;
            score = 0.0f;
            attempted = 0;

            for (int i = 0; i < totalQuestions; i++) {

                int atmpt = selectedOption[i] != null && !selectedOption[i].equalsIgnoreCase("u") ? 1 : 0;

                if (atmpt > 0) {
                    attempted++;
                }
                if (selectedOption[i].equalsIgnoreCase(ansArray[i]) && !ansArray[i].equalsIgnoreCase("u") && !selectedOption[i].equalsIgnoreCase("u")) {
                    correct++;
                    resultant[i] = 1;
                    score += correctMarks[i];

                } else if (!selectedOption[i].equalsIgnoreCase("u") && !selectedOption[i].equalsIgnoreCase(ansArray[i])) {
                    resultant[i] = 2;
                    score -= inCorrectMarks[i];
                }

            }


            // Stops the timer so no further tick writes question time after scoring.
            if (chronometer != null) {
                chronometer.stop();
            }

            String ttaken = "0", DTFlag = "N";

            // With non-empty testattempted and the "no_entry_in_database" extra set, the total,
            // score, time taken and stamp come from the intent instead, and DTflag becomes "Y".
            if (!testattempted.equalsIgnoreCase("")) {

                no_db = getActivity().getIntent().getExtras().getBoolean("no_entry_in_database");

                if (no_db) {
                    totalscore = (int) getActivity().getIntent().getExtras().getDouble("tot_score");
                    score = (float) getActivity().getIntent().getExtras().getDouble("score");
                    ttaken = getActivity().getIntent().getExtras().getString("ttaken");
                    stamptime = getActivity().getIntent().getExtras().getString("stamptime");
                    DTFlag = "Y";
                }
            }

            // test_info gets a row only when none exists for this test and user, so finishing
            // again adds no duplicate. sas_beta_id is taken from preferences only when the user is
            // the sas-linked id, otherwise it is "0".
            int msg = dbhelper.getFullCount("test_info", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id));

            if (msg <= 0) {

                ContentValues values = new ContentValues();
                values.put("user_id", user_id);


                if (TextUtils.equals(user_id, SharedPrefManager.getPrefVal(getActivity(), "sas_linked_id"))) {
                    values.put("sas_beta_id", SharedPrefManager.getPrefVal(getActivity(), "sas_beta_id"));
                } else {
                    values.put("sas_beta_id", "0");
                }


                values.put("testxmlid", 6574);
                values.put("test_id", testId);
                values.put("test_name", testname);
                values.put("totalsections", totalSections);
                values.put("totalquestions", totalQuestions);
                values.put("totalscore", totalscore);
                values.put("attempted", attempted);
                values.put("correct", correct);
                values.put("score", score);
                values.put("test_type", 1);
                values.put("stamptime", stamptime);
                values.put("test_attempted", "Y");
                values.put("ttakenId", ttaken);
                values.put("DTflag", DTFlag);
                values.put("language", languageFlag ? "hindi" : "english");

                dbhelper.insertContentVals("test_info", values);
            }

            // Per-question rows are inserted only when test_details has none for this test and
            // user, which the JSON review path may already have created.
            int verify = dbhelper.getFullCount("test_details", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id));

            if (verify <= 0) {
                for (int i = 0; i < totalQuestions; i++) {

                    int res = resultant[i];
                    String qtype = questionType[i];
                    String qid = questionId[i];
                    String ansgiv = selectedOption[i];
                    int secno = sectionIdArr[i];
                    int timetaken = timePerQuestion[i];
                    String corans = ansArray[i];

                    dbhelper.insertTestDetails(user_id, testId, secno, qtype, qid, ansgiv, corans, res, timetaken);

                }

            }

            try {

                ContentValues values = new ContentValues();
                values.put("DTflag", "Y");

                // Marks the details with DTflag "Y", then queues the background upload when
                // online; its outcome arrives through the receiver. Offline, the loader is hidden
                // and a dialog closes the activity.
                dbhelper.updateDTFlag("test_details", values, "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null);

                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    Intent intent = new Intent(getActivity(), BackgroundUploading.class);
                    BackgroundUploading.enqueueWork(getActivity(), intent);
                } else {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showDialog(getActivity(), "", "Please check your internet connection.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.hideDialog();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }, 1, 1);
                }


                // Clears the resume tables for this test and user so the next open starts a fresh
                // attempt.
                testId = getArguments().getString("test_id");

                dbhelper.deleteRecords("resume_question", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null);
                dbhelper.deleteRecords("resume_test", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null);
                dbhelper.deleteRecords("question_not_visited", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null);


            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // decodes the Base64 answers of all sections into ansArray
    public void saveAnswers() {
        // Walks sections and questions in the same order as the global index. If a decode fails,
        // the slot receives the value decoded for the previous question, or an empty string for
        // the first, and the index still advances.
        try {

            String encodedAns, decodeAns = "";
            int answerIndex = 0;

            for (int i = 0; i < sectionArr.length(); i++) {

                JSONArray jsonarray = sectionArr.getJSONObject(i).getJSONArray("question_array");
                for (int j = 0; j < jsonarray.length(); j++) {
                    try {
                        encodedAns = jsonarray.getJSONObject(j).getString("answer");
                        byte[]
                                data = Base64.decode(encodedAns, Base64.DEFAULT);
                        decodeAns = new String(data, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ansArray[answerIndex] = decodeAns;
                    answerIndex++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks to exit or see the score, doing nothing while the dialog is already showing so taps
     * cannot stack dialogs. It cannot be dismissed by back or an outside touch.
     */
    public void finishInBetween() {



        if (finishAlert != null && finishAlert.isShowing()) {
            return;
        }

        AlertDialog.Builder finishAlertBuilder = new AlertDialog.Builder(getActivity());

        View customLayout = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog, null);

        View header = customLayout.findViewById(R.id.header);
        View headerSep = customLayout.findViewById(R.id.header_separator);

        TextView title = header.findViewById(R.id.title);
        TextView close = header.findViewById(R.id.cross);
        TextView text = customLayout.findViewById(R.id.text);
        Button pos = customLayout.findViewById(R.id.positive);
        Button neg = customLayout.findViewById(R.id.negative);

        header.setVisibility(View.GONE);
        headerSep.setVisibility(View.GONE);

        neg.setText("No");

        if (!analyticWriting) {
            if (!attempting)
                text.setText(" Do you want to exit?");
            else if (attempting)
                text.setText("Want to see your Score?");
        } else
            text.setText("Want to Exit?");
        pos.setText("Yes");
        finishAlertBuilder.setView(customLayout);

        finishAlert = finishAlertBuilder.create();
        finishAlert.setCancelable(false);
        finishAlert.setCanceledOnTouchOutside(false);

        // Yes shows the loader, then review mode and analytic writing close the activity, while an
        // attempt goes to result(). analyticWriting is then cleared.
        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
                CommonUtilities.showLoading(getActivity(), null, "Loading");


                if (!attempting) {
                    getActivity().finish();
                } else if (!analyticWriting) {
                    result();
                } else {
                    getActivity().finish();
                }
                analyticWriting = false;


            }
        });

        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }
        });
        finishAlert.show();
    }


    /**
     * Gives each question slot its section's "section_no", walking sections through
     * questionInSection. The sections' "questions" counts must add up to totalQuestions for the
     * indexes to stay in range.
     */
    protected void sectionId() {
        int ct = 0;
        for (int i = 0; i < totalSections; i++) {
            questionInSection(i);
            for (int j = 0; j < totalQuestionsInSection; j++) {
                sectionIdArr[ct] = section_no;
                ct++;
            }
        }
    }

    /**
     * Copies one section's name, time, number, marks, question count and question array into
     * shared state, with time converted from seconds to milliseconds for formatting. An index out
     * of range makes getJSONObject throw, so the earlier values stay in place.
     */
    protected void questionInSection(int secCounter) {
        JSONObject section;
        try {
            section = sectionArr.getJSONObject(secCounter);

            if (secCounter < totalSections) {

                sectionName = section.getString("name");
                testtime = section.getLong("time_sec");
                section_no = section.getInt("section_no");
                cmark = section.getDouble("correct");
                icmark = section.getDouble("incorrect");

                time = CommonUtilities.timeCalculate((testtime * 1000));

                totalQuestionsInSection = section.getInt("questions");
                sectionQuesArr = section.getJSONArray("question_array");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes progress only during an attempt with saveToResume set. With a row for this question
     * it updates the answer, time and remaining time; with none it inserts rows for every
     * question.
     */
    public void saveScore(int atmpt) {
        try {

            if (!saveToResume || !attempting)
                return;

            ContentValues values1 = new ContentValues();

            int count = dbhelper.getFullCount("resume_test", "test_id like " + sqlValue(testId) + " and question_id like " + sqlValue(questionId[atmpt]) + " AND user_id = " + sqlValue(user_id));


            if (count > 0) //resuming
            {

                ContentValues values = new ContentValues();
                values.put("answer_given", selectedOption[atmpt]);
                values.put("time", timePerQuestion[atmpt]);
                values.put("time_left", timeLeftStore + "");
                dbhelper.updateRecords("resume_test", values, "test_id like " + sqlValue(testId) + " and question_id like " + sqlValue(questionId[atmpt]) + " AND user_id = " + sqlValue(user_id), null);

            } else {

                for (int i = 0; i < totalQuestions; i++) {

                    ContentValues values = new ContentValues();
                    values.put("user_id", user_id);
                    values.put("test_id", testId);
                    values.put("question_id", questionId[i]);
                    values.put("answer_given", selectedOption[i]);
                    values.put("time", timePerQuestion[i]);
                    values.put("time_left", timeLeftStore + "");
                    dbhelper.insertContentVals("resume_test", values);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the current question so the language switch takes effect at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        languageFlag = isChecked;
        questionView(sectionCounter, inSectionCounter);
    }

    /**
     * Records the current question as submitted and saves the whole list, copies any native text
     * answer, and stores progress. The redraw then runs on the UI thread whatever thread called
     * this, and the question now shows locked in review style.
     */
    public void callQuestionView() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Called", "Question called");


        SubmitHandler submitHandler = new SubmitHandler();
        submitHandler.setInSectionCounter(inSectionCounter);
        submitHandler.setSectionCounter(sectionCounter);
        submitHandler.setSubmitted(true);
        submitHandlers.add(submitHandler);
        dbhelper.saveObjectiveTestSubmitList(submitHandlers, user_id, testId);
        if (typeQues == 3)
            selectedOption[ansCounter] = descriptiveAns.getText().length() == 0 ? "u" : descriptiveAns.getText().toString();
        else if (typeQues == 10) {
            String num = fractionNum.getText().toString().trim(), denom = fractionDen.getText().toString().trim();
            selectedOption[ansCounter] = num.length() == 0 && denom.length() == 0 ? "u" : num + "^" + denom;
        }
        saveScore(ansCounter);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSubmitState(false);
                questionView(sectionCounter, inSectionCounter);
            }
        });

    }


    /**
     * Enables the explanation button and colours it blue, on the UI thread.
     */
    public void enableConfirmButton(){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_explanation.setEnabled(true);
                    btn_explanation.setBackgroundColor(Color.BLUE);
                }
            });

    }

    /**
     * True when any stored entry matches both current counters and is marked submitted; duplicate
     * entries change nothing.
     */
    public boolean isSubmitted(){
        boolean submitted = false;
        for (SubmitHandler submitHandler : submitHandlers) {
            if (submitHandler.getInSectionCounter() == inSectionCounter
                    && submitHandler.getSectionCounter()==sectionCounter) {
                if (submitHandler.isSubmitted()) {
                    submitted=true;
                }
            }

        }
        return submitted;
    }

    /**
     * During an attempt an unsubmitted question enables submit as SKIP or Submit, disables Next,
     * and restarts the chronometer from the stored seconds. Otherwise Next is enabled, submit is
     * grey and disabled, and the chronometer stops. For example, 42 stored seconds sets the base
     * 42000 ms back.
     */
    public void setSubmitState(boolean isStart) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean alpha = false;

                try {
                    alpha = !selectedOption[ansCounter].equalsIgnoreCase("u");
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                }


                if (attempting && !isSubmitted()) {
                    submit.setEnabled(true);
                    if (alpha) {
                        changeSubmitTitle(SUBMIT_STATE_SUBMIT);
                    } else {
                        changeSubmitTitle(SUBMIT_STATE_SKIP);
                    }
                    next.setEnabled(false);
                    submit.setBackgroundResource(R.drawable.ok_button_without_curves);
                    int currentTime = timePerQuestion[ansCounter] * 1000;
                    chronometer.setBase(SystemClock.elapsedRealtime() - currentTime);
                    chronometer.start();
                } else {
                    next.setEnabled(true);
                    changeSubmitTitle(SUBMIT_STATE_SUBMIT);
                    submit.setEnabled(false);
                    submit.setBackgroundColor(Color.LTGRAY);
                    int currentTime = timePerQuestion[ansCounter] * 1000;
                    CommonUtilities._Log(CommonUtilities.logs.e, "CurrentTimewhiledisabled", currentTime + "");
                    chronometer.setBase(SystemClock.elapsedRealtime() - currentTime);
                    chronometer.stop();
                }
            }
        });
    }

    /**
     * Used to change the submit button title
     *
     * @param op which specify the title of the submit button
     */
    public void changeSubmitTitle(int op) {
        // Values other than the two constants leave the label unchanged.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (op) {
                    case SUBMIT_STATE_SKIP:
                        submit.setText("SKIP");
                        break;
                    case SUBMIT_STATE_SUBMIT:
                        submit.setText("Submit Question");
                        break;
                }
            }
        });


    }

    /**
     * Registers for upload results and connectivity changes while visible; onPause unregisters, so
     * results are handled only while this screen is in front.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("TEST_UPLOADED");
            intentFilter.addAction("TEST_UPLOAD_ERROR");
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(receiver, intentFilter);
        }

    }

    @Override
    public void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Pause ", "called");
        super.onPause();

        try {
            if (getActivity() != null)
                getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * TEST_UPLOADED opens TestAnalysisNew for this test with FLAG_ACTIVITY_CLEAR_TOP and finishes.
     * TEST_UPLOAD_ERROR shows the sent message in a dialog that closes the activity. A
     * connectivity change matches neither branch, and any exception shows a generic error dialog
     * instead.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null) {

                CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "TVFND received...." + "action=" + intent.getAction());

                try {
                    if (intent.getAction() != null && intent.getAction().equals("TEST_UPLOADED")) {

                        CommonUtilities._Log(CommonUtilities.logs.e, "General else ", "Analysis came_b2c=" + getActivity().getIntent().getExtras().getInt("came_from_sas"));

                        Intent intent1 = new Intent(getActivity(), TestAnalysisNew.class);
                        intent1.putExtra("test_id", testId);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtra("came_from_sas", getActivity().getIntent().getExtras().getInt("came_from_sas"));
                        intent1.putExtra("came_from_test", true);
                        startActivity(intent1);
                        CommonUtilities.hideLoading();
                        getActivity().finish();

                    } else if (intent.getAction().equalsIgnoreCase("TEST_UPLOAD_ERROR")) {
                        CommonUtilities.hideLoading();
                        CommonUtilities.showDialog(getActivity(), "Error", intent.getStringExtra("message"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtilities.hideDialog();
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }, 1, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    CommonUtilities.hideLoading();
                    CommonUtilities.showDialog(getActivity(), "Error", "Something went wrong.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.hideDialog();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }, 1, 1);
                }

            }
        }
    };
}
