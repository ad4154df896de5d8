package com.TalviMex.android.TCY_K12.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pages of LoginSignupBase: 0 Login, 1 StudentSignup. Like the analysis pages, getItem returns the
 * list's own instances, so arguments set on getItem(0) reach the Login page.
 */
public class SignupPagerAdapter extends GeneralAnalysisAdapter {

    public SignupPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
