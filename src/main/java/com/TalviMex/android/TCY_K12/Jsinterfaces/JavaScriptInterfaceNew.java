/*
 * Lets the inherited bridge methods write answers into TestViewFragmentNew rather than
 * TestViewFragment.
 */
package com.TalviMex.android.TCY_K12.Jsinterfaces;

import android.app.Activity;

import com.TalviMex.android.TCY_K12.testplatform.TestViewFragmentNew;

/**
 * The "Android_Normal_Test" bridge for TestViewFragmentNew; it keeps answers as
 * JavaScriptInterface does.
 */
public class JavaScriptInterfaceNew extends JavaScriptInterface {
    private TestViewFragmentNew fragment;

    public JavaScriptInterfaceNew(Activity activity, TestViewFragmentNew fragment) {
        // The one-argument parent constructor leaves the parent's fragment unset. The
        // answer-keeping calls reach this class's fragment only through the answers and current
        // overrides below.
        super(activity);
        this.fragment = fragment;
    }

    @Override
    String[] answers() {
        return fragment.selectedOption;
    }

    @Override
    int current() {
        return fragment.ansCounter;
    }
}
