package com.TalviMex.android.TCY_K12.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of GeneralAnalysis and GeneralAnalysisRemedial. getItem returns the very instances of the
 * list, so the screens can call into the page fragments they built.
 */
public class GeneralAnalysisAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public GeneralAnalysisAdapter(FragmentManager fm, List<Fragment> fragments) {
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
