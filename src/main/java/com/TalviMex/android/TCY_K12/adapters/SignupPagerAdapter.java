package com.TalviMex.android.TCY_K12.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of LoginSignupBase: 0 Login, 1 StudentSignup. getItem returns the list's own instances, so
 * arguments set on getItem(0) reach the Login page.
 */
public class SignupPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public SignupPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
