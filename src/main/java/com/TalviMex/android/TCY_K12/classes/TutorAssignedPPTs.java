package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.fragments.TutorMissedPPTFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The tutor's class presentations: the assigned PPTs (AssignedPPT) and the request of a missed
 * topic's PPT (TutorMissedPPTFragment). Opened from a barcode (extras ppt_data, barcode), it shows
 * only that code's PPT list.
 */
public class TutorAssignedPPTs extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    AssignedPPT assignedPPT;
    TutorMissedPPTFragment missedPPTFragment;
    ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutor_tabs_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Class PPTs");

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        assignedPPT = new AssignedPPT();
        adapter.addFragment(assignedPPT, "ASSIGNED");
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (getIntent().hasExtra("ppt_data")) {
            tabLayout.setVisibility(View.GONE);
        } else {
            missedPPTFragment = new TutorMissedPPTFragment();
            adapter.addFragment(missedPPTFragment, "MISSED");
        }

        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onPageSelected(int position) {
        // The missed tab loads its batches only when it is first shown. The page is taken from the
        // adapter, which holds the fragment restored after a recreation.
        if (position == 0) {
            ((AssignedPPT) adapter.getItem(0)).updateLayout();
        } else {
            ((TutorMissedPPTFragment) adapter.getItem(1)).updateLayout();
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
