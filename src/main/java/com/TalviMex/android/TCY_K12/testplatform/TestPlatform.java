/*
 * Hosts a running test: one of two test fragments in the test_container frame, plus a scribble-pad
 * fragment in a left drawer. A came_from_sas extra equal to 1 picks TestViewFragment, and any
 * other value picks TestViewFragmentNew; both receive the launching intent's extras as arguments.
 * A touch down on the frame or the drawer layout toggles the pad, the drawer listener locks it
 * open while shown, and onBackPressed closes the pad before passing back presses to the active
 * fragment.
 */
package com.TalviMex.android.TCY_K12.testplatform;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

public class TestPlatform extends AppCompatActivity {

    /**
     * Only one of these two is attached, chosen by came_from_sas.
     */
    TestViewFragmentNew testFrag;
    TestViewFragment testFragSAS;
    ScribblePad roughPad;
    DrawerLayout mDrawerLayout;
    /**
     * Read in onBackPressed, where 1 routes back presses to the test fragment.
     */
    int testMode = 1;
    Toolbar actionbar;
    FrameLayout frame;
    boolean CAME_FROM_TUTOR_SCORECARD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_platform);

        CommonUtilities.changeStatusbar(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.test_platform_drawer_layout);

        actionbar = (Toolbar) findViewById(R.id.test_actionbar);
        setSupportActionBar(actionbar);

        // get scribble pad fragment from the layout
        roughPad = (ScribblePad) getSupportFragmentManager().findFragmentById(R.id.scribble_pad_drawer);

        // init test view object
        testFrag = new TestViewFragmentNew();
        testFrag.setArguments(getIntent().getExtras());

        testFragSAS = new TestViewFragment();
        testFragSAS.setArguments(getIntent().getExtras());

        // After recreation, the fragment restored under tag "TestView" is reused and not replaced,
        // so its state survives; the new instances created above are dropped.
        if(savedInstanceState != null) {
            // the fragment manager has already restored the test fragment, keep using it
            if(getIntent().getExtras().getInt("came_from_sas") == 1) testFragSAS = (TestViewFragment) getSupportFragmentManager().findFragmentByTag("TestView");
            else testFrag = (TestViewFragmentNew) getSupportFragmentManager().findFragmentByTag("TestView");
        }
        else if(getIntent().getExtras().getInt("came_from_sas") == 1) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Get platform ", "ttaken=" + getIntent().getExtras().toString());
            getSupportFragmentManager().beginTransaction().replace(R.id.test_container, testFragSAS, "TestView").commit();
        }
        else   getSupportFragmentManager().beginTransaction().replace(R.id.test_container, testFrag, "TestView").commit();

        // Stays false unless the came_from_tutor extra is present.
        if(getIntent().getExtras().containsKey("came_from_tutor"))
            CAME_FROM_TUTOR_SCORECARD = getIntent().getExtras().getBoolean("came_from_tutor");

        frame = (FrameLayout) findViewById(R.id.test_container);

        // set pad as shaded for scribble pad
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // lock the drawer open while it is shown, unlock it once closed
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Locked open so a swipe cannot close it; it closes through toggleScribblePad or a
                // back press.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN toggles, so one tap toggles once; returning false leaves the
                // event unconsumed for the views below.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    toggleScribblePad();
                return false;
            }
        });

        mDrawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    toggleScribblePad();
                return false;
            }
        });
    }

    public void toggleScribblePad() {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.openDrawer(Gravity.LEFT);
        else
            mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void onBackPressed() {
        // From the tutor scorecard, back presses use the default behaviour, skipping the pad and
        // fragment handling.
        if (CAME_FROM_TUTOR_SCORECARD) {
            super.onBackPressed();
            return;
        }

        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // Unlocks first, undoing the lock set when the drawer opened.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            if (testMode == 1) {
                if(getIntent().getExtras().getInt("came_from_sas") == 1) testFragSAS.backButtonPressed();
                else testFrag.backButtonPressed();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

}
