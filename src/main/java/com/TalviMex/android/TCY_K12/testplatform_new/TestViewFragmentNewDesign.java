/*
 * Replaces the inherited broadcast receiver so that a TEST_UPLOADED broadcast for a user_type 8
 * user opens GeneralAnalysis and closes the test screen. During an attempt it also builds the
 * question palette from answers, review marks and the questions already shown. questionView fills
 * the visited set that questionAdapter reads, so a question counts as not answered only once it
 * has been on screen.
 */
package com.TalviMex.android.TCY_K12.testplatform_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.TalviMex.android.TCY_K12.analytics.GeneralAnalysis;
import com.TalviMex.android.TCY_K12.testplatform.SaveCurrentState;
import com.TalviMex.android.TCY_K12.testplatform.TestViewFragmentNew;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The test engine of school-linked and tutor users (TestPlatform with came_from_sas 1). It is
 * TestViewFragmentNew with the coloured question palette (TrackingAdapterDeisgn, rowdialog_design)
 * and, for tutors, the GeneralAnalysis screen once the attempt is uploaded.
 */
public class TestViewFragmentNewDesign extends TestViewFragmentNew {

    // Questions (overall index) that have been shown at least once.
    private final Set<Integer> visited = new HashSet<>();

    {
        // Instance initializers run after the superclass constructor, so base is the receiver the
        // superclass set up, and every intent the wrapper does not handle goes on to it.
        final BroadcastReceiver base = receiver;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && "TEST_UPLOADED".equals(intent.getAction())
                        && 8 == SharedPrefManager.getIntPrefVal(context, "user_type") && getActivity() != null) {
                    CommonUtilities.hideLoading();
                    startActivity(generalAnalysisIntent());
                    // finish follows startActivity, so the analysis takes the test screen's place
                    // and back does not return to it.
                    getActivity().finish();
                } else {
                    base.onReceive(context, intent);
                }
            }
        };
    }

    @Override
    public void questionView(int sectionCounter, int inSectionCounter) {
        super.questionView(sectionCounter, inSectionCounter);
        // ansCounter is read after super.questionView, so the set gets the index that call leaves
        // in it.
        visited.add(ansCounter);
    }

    @Override
    protected BaseAdapter questionAdapter(int sectionCounter) {
        if (!attempting) {
            return super.questionAdapter(sectionCounter);
        }
        ArrayList<SaveCurrentState> palette = new ArrayList<>();
        questionInSection(sectionCounter);
        // Rows cover overall indices first to first + totalQuestionsInSection - 1. With first 10
        // and 5 questions they are labelled Question 11 to Question 15. The loop bound is read
        // after questionInSection has run.
        int first = snofinder(sectionCounter);
        for (int i = first; i < first + totalQuestionsInSection; i++) {
            boolean answered = !selectedOption[i].equalsIgnoreCase("u");
            SaveCurrentState state = new SaveCurrentState();
            state.setSectionNumber("Question " + (i + 1));
            state.setAttempt(answered ? "attempted" : "unattempted");
            // At most one of the three flags is 1. Answered and marked gives mark_ans_review,
            // unanswered and marked gives mark_as_review, and unanswered, unmarked and already
            // visited gives not_answered. An unanswered question that has not been seen has all
            // three at 0. A selectedOption of "u" in any case means unanswered.
            state.setNot_answered(!answered && !markQues[i] && visited.contains(i) ? 1 : 0);
            state.setMark_as_review(!answered && markQues[i] ? 1 : 0);
            state.setMark_ans_review(answered && markQues[i] ? 1 : 0);
            palette.add(state);
        }
        return new TrackingAdapterDeisgn(getActivity(), palette);
    }

    // The tutor's analysis of the attempt just uploaded, with the extras GeneralAnalysis reads.
    private Intent generalAnalysisIntent() {
        Bundle extras = getActivity().getIntent().getExtras();
        String mainCatId = extras.getString("main_cat_id", "");
        // An empty or absent main_cat_id extra falls back to the saved preference.
        if ("".equals(mainCatId)) {
            mainCatId = SharedPrefManager.getPrefVal(getActivity(), "main_cat_id");
        }
        Intent intent = new Intent(getActivity(), GeneralAnalysis.class);
        intent.putExtra("test_id", getArguments().getString("test_id"));
        intent.putExtra("ttakenId", getArguments().getString("ttakenId"));
        intent.putExtra("handle", extras.getInt("handle", 1));
        intent.putExtra("main_cat_id", mainCatId);
        intent.putExtra("main_cat_name", extras.getString("main_cat_name", ""));
        intent.putExtra("test_name", testname);
        // Today's date in English, as a three-letter month, a two-digit day and a four-digit year.
        intent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date()));
        intent.putExtra("lang", extras.getInt("lang"));
        intent.putExtra("languageFlag", extras.getBoolean("languageFlag"));
        intent.putExtra("came_from_sas", 1);
        intent.putExtra("boolFlag", false);
        intent.putExtra("testattempted", "");
        intent.putExtra("no_entry_in_database", false);
        // Sectional analysis is asked for only when the test has more than one section.
        intent.putExtra("show_sectional_analysis", totalSections > 1);
        return intent;
    }
}
