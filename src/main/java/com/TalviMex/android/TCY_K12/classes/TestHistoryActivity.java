/*
 * Shows test history in a tab pager whose tabs depend on the "ntse" int preference: with value 1
 * there are two tabs (tests and the OPTE web page), otherwise a single tests page with the tab
 * strip hidden. onCreate reads the "action_screen" extra, fills a TabPagerAdapter through
 * addFragments and attaches it to the pager and tabs. Back handling reads the static
 * OPTEFragment.web and TabPagerAdapter.page_pos, so on the second tab the web view's history is
 * walked back before the screen closes.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.Customviews.NonSwipeableViewPager;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.TabPagerAdapter;
import com.TalviMex.android.TCY_K12.fragments.OPTEFragment;
import com.TalviMex.android.TCY_K12.fragments.TestHistoryFragment;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

public class TestHistoryActivity extends AppCompatActivity
{

    TabLayout tabLayout;
    NonSwipeableViewPager pager;
    TabPagerAdapter adapter;
    /**
     * Titles are used by index, in the same order as the fragments added in addFragments.
     */
    String[] tabTitle = {"TESTS","TCY-K12 MBT"};
    private Toolbar toolbar;
    String screenAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.history_activity_tab);
        screenAction = getIntent().getStringExtra("action_screen");

        pager = (NonSwipeableViewPager)findViewById(R.id.view_pager);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Test History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The adapter is filled before it is attached, so the pager and the tab strip are built
        // from the complete fragment list.
        addFragments();
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(adapter);

        // The jump to index 1 is allowed only when ntse is 1, because only then does a second page
        // exist; the action match ignores case.
        if(screenAction != null) {
            if (screenAction.equalsIgnoreCase("OPTE")) {
                if (SharedPrefManager.getIntPrefVal(this, "ntse") == 1) {
                    pager.setCurrentItem(1);
                }
            }
        }
    }

    private void addFragments() {
        if (SharedPrefManager.getIntPrefVal(this, "ntse") == 1) {
            adapter.addFragment(new TestHistoryFragment(), tabTitle[0]);
            adapter.addFragment(new OPTEFragment(), tabTitle[1]);
        } else {
            // With just one fragment, the tab strip serves no purpose and is hidden.
            tabLayout.setVisibility(View.GONE);
            adapter.addFragment(new TestHistoryFragment(), tabTitle[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow goes through onBackPressed so it gets the same web-view handling as the
        // hardware back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only when the web view exists, page_pos is 1 and the page has history does back step the
        // page instead of closing; the keyboard is hidden only on the non-web paths.
        if (OPTEFragment.web != null) {
            if (TabPagerAdapter.page_pos == 1) {
                if (OPTEFragment.web.canGoBack()) {
                    OPTEFragment.web.goBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                CommonUtilities.hideKeyboard(this);
                super.onBackPressed();
            }
        } else {
            CommonUtilities.hideKeyboard(this);
            super.onBackPressed();
        }
    }

}
