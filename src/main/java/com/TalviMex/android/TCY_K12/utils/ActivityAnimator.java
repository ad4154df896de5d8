package com.TalviMex.android.TCY_K12.utils;

import android.app.Activity;

import com.TalviMex.android.TCY_K12.R;

/**
 * Screen transitions, looked up by name. Call one right after startActivity; it sets how the new
 * screen comes in and the current one goes.
 */
public class ActivityAnimator {

    /**
     * The new screen fades in while the current one shrinks into its top left corner.
     */
    public void disappearTopLeftAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, R.anim.disappear_top_left);
    }
}
