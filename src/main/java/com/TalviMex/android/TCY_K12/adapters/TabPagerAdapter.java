/*
 * Serves fragments to a view pager from two parallel lists filled by addFragment, and also acts as
 * the pager's page change listener. Each selection records the page in the static page_pos and
 * tells the fragment at index 0 or 1 to update its layout. This requires a TestHistoryFragment at
 * index 0 and an OPTEFragment at index 1, or the casts throw. These callbacks run only while the
 * adapter is registered as the pager's listener.
 */
package com.TalviMex.android.TCY_K12.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.fragments.OPTEFragment;
import com.TalviMex.android.TCY_K12.fragments.TestHistoryFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    public static int page_pos;
    /**
     * Cleared after the first scroll callback at rest, so the extra selection of page 0 happens
     * only once.
     */
    Boolean first = true;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        tabTitles.add(title);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        if (first) {
            if (positionOffset == 0
                    && positionOffsetPixels == 0) {
                onPageSelected(0);
                first=false;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Static, so the value is shared by every instance of this adapter.
        page_pos=position;


         if (position == 0) {
            TestHistoryFragment fragment = (TestHistoryFragment) fragments.get(position);
            fragment.updateLayout(position);
        }
        else if (position == 1) {
            OPTEFragment fragment = (OPTEFragment) fragments.get(position);
            fragment.updateLayout(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
