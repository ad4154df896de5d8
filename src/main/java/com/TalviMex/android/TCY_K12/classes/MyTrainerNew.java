/*
 * Hosts a two-tab pager, Pending and Completed, each tab a MyTrainerFragmentNew, plus a floating
 * action menu of subject buttons that filters the topic lists. The Pending fragment calls back
 * through CommunicationManager to change the title and to show or hide the check action, and that
 * action opens the Pending fragment's dialog. Tab changes and subject picks both call executeQuery
 * with the current subject_id, and shouldUpdate is handed to the Completed tab's next query and
 * then cleared. Back presses go through a confirmation step while the check action is visible.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.fragments.MyTrainerFragmentNew;
import com.TalviMex.android.TCY_K12.model.SubjectHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyTrainerNew extends AppCompatActivity implements MyTrainerFragmentNew.CommunicationManager {

    /**
     * Static, so the reference is held at class level and reassigned each time onCreate runs.
     */
    public static FloatingActionMenu fabMenu;
    /**
     * Passed as the third executeQuery argument when the Completed tab is selected, then reset to
     * false after that one use.
     */
    public boolean shouldUpdate = false;
    View dull_shadow;
    DBHelper dbHelper;
    View error_layout;
    ViewPager viewPager;
    Toolbar toolbar;
    TextView sub_title;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private MyTrainerFragmentNew pending;
    private MyTrainerFragmentNew done;
    private MenuItem action_check;
    private List<SubjectHandler> subjects;
    private List<SubjectHandler> tempList;
    int subject_id = -1;
    /**
     * True once leaving is confirmed or needed no confirmation; only then does onBackPressed close
     * the menu or finish.
     */
    private boolean leaveDialogCheck = false;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Selecting Completed always reruns its query with the current subject filter, resets
            // the title and hides the check action, which onOptionsItemSelected acts on only for
            // tab 0.
            if (position == 1) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Execute", "Called1");
                ((MyTrainerFragmentNew) (adapter.getItem(position))).executeQuery(0, 1, shouldUpdate, subject_id);
                if (shouldUpdate) {
                    shouldUpdate = false;
                }
                updateTitle("Personal Trainer");
                toogleMenuItemVisiblity(false);
            }
            // Returning to Pending restores the selection title and check action only if at least
            // one item is selected; with none, the title set while on Completed stays.
            if (position == 0) {
                int selected_items = ((MyTrainerFragmentNew) (adapter.getItem(position))).countSelectedItems();
                if (selected_items > 0) {
                    updateTitle(selected_items + " topic(s) selected");
                    toogleMenuItemVisiblity(true);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trainer_new);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fabMenu = (FloatingActionMenu) findViewById(R.id.menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        sub_title = (TextView) findViewById(R.id.sub_title);
        // The pager gets its adapter before setupWithViewPager, so the tabs can take their titles
        // from getPageTitle.
        setupViewPager(viewPager);
        dull_shadow = findViewById(R.id.dull_shadow);
        tabLayout.setupWithViewPager(viewPager);
        setTitle("Personal Trainer");
        setupFab();
        dull_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.close(false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.personal_trainer_menu, menu);
        // The check action starts hidden and is shown only through toogleMenuItemVisiblity.
        action_check = menu.findItem(R.id.action_check);
        action_check.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                onBackPressed();
                break;
            case R.id.action_check:
                // The check action opens the dialog only on the Pending tab; on Completed it is
                // left unhandled and reaches super.
                if (viewPager.getCurrentItem() == 0) {
                    pending.showDialog();
                }
                break;

        }

        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Order matters: confirm leaving first, then close an open menu, and only then finish. A
        // press that just closes the menu clears the flag, so the next back press asks again.
        if (!leaveDialogCheck) {
            isLeaving();
        } else if (fabMenu.isOpened()) {
            fabMenu.close(false);
            leaveDialogCheck = false;
        } else {
            super.onBackPressed();
        }
    }

    // Asks for confirmation before leaving while topics are selected
    public void isLeaving() {
        // Cleared first, so a dialog dismissed with "No" leaves the next back press asking again.
        leaveDialogCheck = false;

        // The check action is visible while topics are selected, as set in onPageSelected, and
        // only then is confirmation asked.
        if (action_check.isVisible()) {
            CommonUtilities.showCustomDefaultDialog(this, "All the selection will be lost. Are you sure?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the positive button is handled: it sets the flag and re-enters
                    // onBackPressed, which now closes an open menu or finishes.
                    switch (v.getId()) {
                        case R.id.positive:
                            CommonUtilities.hideDialog();
                            leaveDialogCheck = true;
                            onBackPressed();
                            break;
                    }
                }
            }, "Yes", "No", false);
        } else {
            // With nothing selected there is nothing to lose, so the flag is set and onBackPressed
            // re-entered straight away.
            leaveDialogCheck = true;
            onBackPressed();
        }


    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Both tabs use the same fragment class; in this activity they differ by the second
        // executeQuery argument, which matches the tab index.
        pending = new MyTrainerFragmentNew();
        done = new MyTrainerFragmentNew();

        adapter.addFragment(pending, "Pending");
        adapter.addFragment(done, "Completed");

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Only the Pending fragment gets the callback link, so title and check-action updates come
        // from that tab alone.
        pending.setCommunicationManager(this);
        if (adapter.getItem(0) != null) {
            // The first query is posted 100 ms later on a handler for the current thread, so it
            // runs after onCreate returns and uses subject_id's initial -1.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MyTrainerFragmentNew) (adapter.getItem(0))).executeQuery(0, 0, false, subject_id);
                }
            }, 100);
            CommonUtilities._Log(CommonUtilities.logs.e, "Execute", "Called");
        }
    }

    /**
     * Keeps two parallel lists. Each addFragment call appends to both, so index i gives tab i's
     * fragment and title, and the call order fixes tabs 0 Pending and 1 Completed.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than creating one, so the casts in this activity
            // reach the same pending and done objects.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void toogleMenuItemVisiblity(boolean show) {
        // setVisible is called only when the visibility actually changes.
        if (show) {
            if (!action_check.isVisible()) {
                action_check.setVisible(true);
            }
        } else {
            if (action_check.isVisible()) {
                action_check.setVisible(false);
            }
        }
    }


    @Override
    public void updateTitle(String title) {
        setTitle(title);
    }

    @Override
    public void toggleBravo(boolean show, String message) {
    }

    private void setupFab() {
        if (dbHelper == null) {
            dbHelper = CommonUtilities.getDBObject(this);
        }
        // Every subject becomes a button; with an empty list the menu stays visible but holds no
        // buttons.
        subjects = dbHelper.getSubjects();


        for (final SubjectHandler handler : subjects) {
            final FloatingActionButton fab = new FloatingActionButton(this);
            fab.setButtonSize(FloatingActionButton.SIZE_MINI);
            fab.setLabelText(handler.getSubject_name());

            // Icons load asynchronously at a 30x30 size and are set on the button once ready.
            Glide.with(this).load(handler.getImage_path()).override(30, 30).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    fab.setImageDrawable(resource);
                }
            });

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterList(fab.getLabelText());
                    // After filtering, the title returns to the default and the check action is
                    // hidden, since the list behind any selection was requeried.
                    updateTitle("Personal Trainer");
                    // A subject named "all", in any case, restores the default subtitle; any other
                    // shows its own name.
                    if (fab.getLabelText().equalsIgnoreCase("all")) {
                        sub_title.setText("Master Your Weak Topics");
                    } else {
                        sub_title.setText(fab.getLabelText());
                    }
                    toogleMenuItemVisiblity(false);
                    fabMenu.close(false);
                }
            });
            fabMenu.addMenuButton(fab);
        }
        // Taps outside close the menu as well, alongside the overlay's own click listener.
        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.setIconAnimated(false);
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    dull_shadow.setVisibility(View.VISIBLE);
                } else {
                    dull_shadow.setVisibility(View.GONE);
                }
            }
        });
    }

    private void filterList(String labelText) {
        // Empty means no match, and the guard below skips parsing and requerying in that case.
        String subject_id_ = "";
        for (SubjectHandler handler : subjects
                ) {
            if (handler.getSubject_name().equalsIgnoreCase(labelText)) {
                // The loop has no break, so the last subject with a matching name wins.
                subject_id_ = handler.getSubject_id();
            }
        }
        if (!subject_id_.isEmpty()) {
            // Example: subject_id -1 and a pick of "Physics" with id "2": the ids differ,
            // subject_id becomes 2, and on the Pending tab executeQuery(0, 0, true, 2) runs;
            // picking Physics again returns here. A non-numeric id throws NumberFormatException.
            if (subject_id == Integer.parseInt(subject_id_)) {
                return;
            } else {
                subject_id = Integer.parseInt(subject_id_);
                CommonUtilities._Log(CommonUtilities.logs.e,"Current Item",viewPager.getCurrentItem()+" ");
                // Only the tab on screen is requeried; the Completed tab reads subject_id again
                // when it is next selected.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Execute", "Called2");
                        ((MyTrainerFragmentNew) (adapter.getItem(viewPager.getCurrentItem()))).executeQuery(0, 0, true, Integer.parseInt(subject_id_));
                        break;
                    case 1:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Execute", "Called3");
                        ((MyTrainerFragmentNew) (adapter.getItem(viewPager.getCurrentItem()))).executeQuery(0, 1, true, Integer.parseInt(subject_id_));
                        break;
                }

            }
        }
    }
}
