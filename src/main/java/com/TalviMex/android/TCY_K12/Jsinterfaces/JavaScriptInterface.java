package com.TalviMex.android.TCY_K12.Jsinterfaces;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.TalviMex.android.TCY_K12.testplatform.TestViewFragment;

/**
 * The "Android_Normal_Test" bridge of the question pages. Each call answers the question the
 * fragment shows (its ansCounter) in the fragment's selectedOption, where "u" means unanswered:
 * <ul>
 * <li>setSelectedOption: a single choice or a matched item, as given ("u" when deselected);</li>
 * <li>setCheckedOption: the ticked options of a multiple choice, given as their numbers run
 * together ("13"), kept joined by '^' ("1^3") as in the answer key, or "u" when none is
 * ticked;</li>
 * <li>insertAns: a grid answer, already '^'-joined or "u";</li>
 * <li>getSelectedOption: the answer kept for the question;</li>
 * <li>showToast: shows a short message.</li>
 * </ul>
 * The page calls these on the WebView's bridge thread.
 */
public class JavaScriptInterface {
    Activity activity;
    private TestViewFragment fragment;

    public JavaScriptInterface(Activity activity, TestViewFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    JavaScriptInterface(Activity activity) {
        this.activity = activity;
    }

    /**
     * The fragment's answers, one per question.
     */
    String[] answers() {
        return fragment.selectedOption;
    }

    /**
     * The index of the question on screen.
     */
    int current() {
        return fragment.ansCounter;
    }

    @JavascriptInterface
    public void showToast(final String toast) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public void setSelectedOption(String option) {
        answers()[current()] = option;
    }

    @JavascriptInterface
    public String getSelectedOption(String option) {
        return answers()[current()];
    }

    @JavascriptInterface
    public void setCheckedOption(String options) {
        if (options == null || options.isEmpty()) {
            answers()[current()] = "u";
            return;
        }
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < options.length(); i++) {
            if (i > 0)
                joined.append('^');
            joined.append(options.charAt(i));
        }
        answers()[current()] = joined.toString();
    }

    @JavascriptInterface
    public void insertAns(String answer) {
        answers()[current()] = answer;
    }
}
