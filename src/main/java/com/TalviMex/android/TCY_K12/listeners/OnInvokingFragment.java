package com.TalviMex.android.TCY_K12.listeners;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Implemented by an activity that shows a fragment on request (with bundle as its arguments when
 * not null) and hides it again.
 */
public interface OnInvokingFragment {
    void invokeFragment(Fragment fragment, Bundle bundle);

    void hideFragment();
}
