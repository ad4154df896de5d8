/*
 * Runs a test screen: it loads the layout, picks one of two test fragments based on the launching
 * intent's extras and places it in the test container, and keeps a left drawer holding the
 * scribble pad. When came_from_sas is 1, it first looks up a ttakenId in ttaken_table for the
 * given test_id and the stored sas_linked_id, then adds it to the extras handed to that fragment.
 * Each new touch on the container or the drawer layout opens or shuts the pad. The back key closes
 * the pad or goes to the chosen fragment, unless the screen was opened from the tutor scorecard.
 */
package com.TalviMex.android.TCY_K12.testplatform_new;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.testplatform.ScribblePad;
import com.TalviMex.android.TCY_K12.testplatform.TestViewFragmentNew;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

public class TestPlatform extends AppCompatActivity {
    Toolbar actionbar;
    FrameLayout frame;
    ScribblePad roughPad;
    TestViewFragmentNew testFrag;
    /**
     * Used in place of testFrag when came_from_sas is 1. Both fragments are created in onCreate
     * but only one is attached, and onBackPressed checks the same extra to pick which one gets the
     * back key.
     */
    TestViewFragmentNewDesign testFragSAS;
    DrawerLayout mDrawerLayout;
    /**
     * Set from the came_from_tutor extra only when that key is present, so it stays false
     * otherwise. When true, back skips the pad and fragment handling.
     */
    boolean CAME_FROM_TUTOR_SCORECARD;
    int testMode = 1;
    private DBHelper dbhelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_platform);
        dbhelper = CommonUtilities.getDBObject(this);
        actionbar = findViewById(R.id.test_actionbar);
        setSupportActionBar(actionbar);
        actionbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));

        mDrawerLayout = findViewById(R.id.test_platform_drawer_layout);
        roughPad = (ScribblePad) getSupportFragmentManager().findFragmentById(R.id.scribble_pad_drawer);

        testFrag = new TestViewFragmentNew();
        testFragSAS = new TestViewFragmentNewDesign();

        // A missing came_from_sas key reads as 0, so only an explicit 1 selects the design
        // fragment.
        if (getIntent().getExtras().getInt("came_from_sas") == 1) {
            // Both values pass through escapeSql before being joined into the WHERE clause; for
            // example, test_id 12 and linked id 7 give test_id = '12' AND user_id = '7'.
            String ttaken = dbhelper.getValue("ttaken_table", "ttakenId", "test_id = '" + escapeSql(getIntent().getExtras().getString("test_id")) + "' AND user_id = '" + escapeSql(SharedPrefManager.getPrefVal(getApplicationContext(), "sas_linked_id")) + "'");

            CommonUtilities._Log(CommonUtilities.logs.e, "Get platform ", "DB ttaken=" + ttaken);

            // Concatenating with "" turns a null lookup result into the text "null". The extra
            // must be added before setArguments, because the fragment's arguments are read from
            // the intent's extras at that point.
            getIntent().putExtra("ttakenId", ttaken + "");

            testFragSAS.setArguments(getIntent().getExtras());

            CommonUtilities._Log(CommonUtilities.logs.e, "Get platform ", "ttaken=" + getIntent().getExtras().toString());

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.test_container, testFragSAS, "TestView").commit();
        } else {
            testFrag.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.test_container, testFrag, "TestView").commit();
        }


        if (getIntent().getExtras().containsKey("came_from_tutor"))
            CAME_FROM_TUTOR_SCORECARD = getIntent().getExtras().getBoolean("came_from_tutor");
        frame = findViewById(R.id.test_container);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Locking it open stops a swipe from dismissing the pad while it is showing;
                // onDrawerClosed restores normal swiping.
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


        // Each new touch on the container toggles the pad. Returning false leaves the event unconsumed.
        frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    public void toggleScribblePad() {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }

    }

    @Override
    public void onBackPressed() {
        // Returns early so the default back handling runs and the pad and fragment are bypassed.
        if (CAME_FROM_TUTOR_SCORECARD) {
            super.onBackPressed();
            return;
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // Unlocks first, undoing the LOCKED_OPEN lock set in onDrawerOpened.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else if (testMode == 1) {
            // Picks the fragment by the same extra onCreate used, so back reaches the fragment
            // that was actually attached.
            if (getIntent().getExtras().getInt("came_from_sas") == 1) {
                testFragSAS.backButtonPressed();
            } else {
                testFrag.backButtonPressed();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
