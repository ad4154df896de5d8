/*
 * Keeps two parallel lists that addFragment grows together, so index i of the fragments matches
 * index i of the titles; getItem, getCount and getPageTitle all read by that shared position.
 * addFragment calls no notify method, so pages added after the adapter is attached to a pager are
 * not announced to it.
 */
package com.TalviMex.android.TCY_K12.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per remedial category of TutorRemedialScreen. The titles feed the TabLayout through
 * getPageTitle.
 */
public class RemedialTabListAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public RemedialTabListAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
