/*
 * Builds three tab fragments into one ViewPagerAdapter and links it to the pager and to the
 * TabLayout, which takes its tab titles from the adapter. With an offscreen limit of 2, all three
 * pages stay attached, so switching tabs does not rebuild them; instead onPageSelected asks the
 * page being shown to updateLayout. An action_screen extra of "Remedial", in any letter case,
 * selects the third tab once setup is done.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.fragments.TutorMissedFragment;
import com.TalviMex.android.TCY_K12.fragments.TutorRemedialFragment;
import com.TalviMex.android.TCY_K12.fragments.TutorUpcomingFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The tutor's assigned tests in three tabs: upcoming, missed and remedial. Each tab loads its own
 * list (KPC combine_data, types 0, 1 and 3). The extra action_screen "Remedial" opens on the
 * remedial tab.
 */
public class TutorAssignedTests extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    ViewPager pager;
    TutorUpcomingFragment upcomingFragment;
    TutorMissedFragment missedFragment;
    TutorRemedialFragment remedialFragment;
    ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutor_tabs_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Assigned Tests");

        upcomingFragment = new TutorUpcomingFragment();
        missedFragment = new TutorMissedFragment();
        remedialFragment = new TutorRemedialFragment();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(upcomingFragment, "UPCOMING");
        adapter.addFragment(missedFragment, "MISSED");
        // This order fixes the positions 0, 1 and 2 that the switch in onPageSelected and
        // setCurrentItem(2) rely on.
        adapter.addFragment(remedialFragment, "REMEDIAL");

        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(adapter);
        // A limit of 2 keeps two pages on each side of the current one alive, which with three
        // tabs covers all of them.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(this);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(pager);

        // Calling equalsIgnoreCase on the literal handles a missing extra, because a null argument
        // simply gives false.
        if ("Remedial".equalsIgnoreCase(getIntent().getStringExtra("action_screen"))) {
            // This runs after the listener is added, so the move to page 2 also reaches
            // onPageSelected and the remedial tab updates.
            pager.setCurrentItem(2);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A tab that has nothing loaded yet fetches its list when it is shown. The page is taken
        // from the adapter, which holds the fragment restored after a recreation.
        switch (position) {
            case 0:
                ((TutorUpcomingFragment) adapter.getItem(0)).updateLayout();
                break;
            case 1:
                ((TutorMissedFragment) adapter.getItem(1)).updateLayout();
                break;
            case 2:
                ((TutorRemedialFragment) adapter.getItem(2)).updateLayout();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
