/*
 * Supplies a pager with six TutorialFragment pages, each built up front with its own index passed
 * in the "tutorial_screen" argument.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.TalviMex.android.TCY_K12.fragments.TutorialFragment;

import java.util.ArrayList;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<TutorialFragment> tutFrag = new ArrayList<>();
    /**
     * Sets the page count, because the constructor loop builds this many fragments.
     */
    int frag_length = 6;

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);

        for (int i = 0; i < frag_length; i++) {
            TutorialFragment fragment = new TutorialFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("tutorial_screen", i);
            fragment.setArguments(bundle);
            tutFrag.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance made in the constructor rather than creating a new one.
        return tutFrag.get(position);
    }

    @Override
    public int getCount() {
        return tutFrag.size();
    }
}
