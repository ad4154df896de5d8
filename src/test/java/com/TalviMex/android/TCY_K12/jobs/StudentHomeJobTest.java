/*
 * Exercises the student home screen B2CHomepage against the stub server. It covers the subjects
 * stored in the local database, the slider, each drawer row's screen or intent, the rating asked
 * for after a taken test with the banner that follows, and the class chosen on first run. The
 * static clickRow opens the right-hand drawer, drives its slide by drawing frames until it is
 * open, then taps a row; SchoolJobTest reuses it. Tests that change the stub server's user data
 * undo the change in a finally block.
 */
package com.TalviMex.android.TCY_K12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.BuyPacksNew;
import com.TalviMex.android.TCY_K12.classes.ClassSelectorNew;
import com.TalviMex.android.TCY_K12.classes.ContactUsNew;
import com.TalviMex.android.TCY_K12.classes.NotificationsActivity;
import com.TalviMex.android.TCY_K12.classes.Settings;
import com.TalviMex.android.TCY_K12.classes.TourGuide;
import com.TalviMex.android.TCY_K12.classes.UserRating;
import com.TalviMex.android.TCY_K12.classes.ViewPagerAdapter;
import com.TalviMex.android.TCY_K12.classes.WebLink;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.testplatform.TestAnalysisNew;
import com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

/** Job 7: the student's home screen. */
@RunWith(AppTestRunner.class)
public class StudentHomeJobTest {
    @Before
    public void server() {
        AppFlow.server();
    }

    /** Opens the drawer and taps one of its rows, as a user does. */
    static B2CHomepage clickRow(B2CHomepage home, int row) {
        // The icon is clicked only when the drawer is shut, so consecutive calls reuse an already
        // open drawer.
        if (!B2CHomepage.drawer.isDrawerOpen(Gravity.RIGHT))
            home.findViewById(R.id.rt_icon_new).performClick();
        AppFlow.waitUntil("the drawer to open", () -> {
            // The drawer slides in as frames are drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Drawing the decor view into a 480 by 800 bitmap at each 50 ms step gives the
            // drawer's slide frames to advance on, until isDrawerOpen reports it open.
            home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            return B2CHomepage.drawer.isDrawerOpen(Gravity.RIGHT);
        });
        // The row is looked up inside the navigation drawer, so the id can only match a view that
        // belongs to the drawer.
        home.findViewById(R.id.navigation_drawer).findViewById(row).performClick();
        // home is returned so a call can be passed straight to AppFlow.follow to read the screen
        // that the row started.
        return home;
    }

    /**
     * Checks that the home stores two subjects and shows the slider, whose button opens a web
     * page. It also checks that each drawer row starts its screen: buy pack gets the class name,
     * Help gets the user's id, the tour guide pages through six pages, share goes through a
     * chooser and rate opens the store listing for this package.
     */
    @Test
    public void theHomeShowsTheSliderStoresTheSubjectsAndTheDrawerOpensItsScreens() {
        B2CHomepage home = AppFlow.startAs("student1", "pass1001", B2CHomepage.class);
        DBHelper db = CommonUtilities.getDBObject(home);
        AppFlow.waitUntil("the subjects", () -> db.getSubjects().size() == 2);
        TextView slider = home.findViewById(R.id.slider_description);
        AppFlow.waitUntil("the slider", () -> home.findViewById(R.id.slider).getVisibility() == View.VISIBLE);
        assertEquals("Practise a chapter test every day", slider.getText().toString());
        AppFlow.tap(home, R.id.slider_btn);
        assertEquals("https://k12-two.example/app/sas_wts_Services/faq.php", AppFlow.follow(home, WebLink.class).getIntent().getStringExtra("link"));

        AppFlow.follow(clickRow(home, R.id.notifications), NotificationsActivity.class);
        AppFlow.follow(clickRow(home, R.id.contact), ContactUsNew.class);
        AppFlow.follow(clickRow(home, R.id.settings), Settings.class);
        BuyPacksNew buy = AppFlow.follow(clickRow(home, R.id.buy_pack), BuyPacksNew.class);
        assertEquals("Class X", buy.getIntent().getStringExtra("Class_name"));
        WebLink faq = AppFlow.follow(clickRow(home, R.id.help), WebLink.class);
        // Help's link carries the user's id as a query parameter, so only its beginning is
        // compared.
        assertTrue(faq.getIntent().getStringExtra("link").startsWith("https://k12-two.example/app/sas_wts_Services/faq.php?user_id=1001"));
        TourGuide tour = AppFlow.follow(clickRow(home, R.id.tour_guide), TourGuide.class);
        ViewPager pager = tour.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        tour.findViewById(R.id.right_arrow).performClick();
        // The right arrow moves the pager from page 0 to page 1, whose image is then loaded after
        // a delay and polled for.
        assertEquals(1, pager.getCurrentItem());
        ImageView coachMark = ((ViewPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.imageview);
        AppFlow.waitUntil("the coach mark", () -> coachMark.getDrawable() != null);

        // Share and rate start outside activities rather than app screens, so their intents are
        // read with getNextStartedActivity.
        Intent share = shadowOf(clickRow(home, R.id.share)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // ACTION_CHOOSER wraps the real share intent in EXTRA_INTENT, and the shared text must end
        // with the share address.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://k12-two.example/app/share"));
        Intent rate = shadowOf(clickRow(home, R.id.rate_us)).getNextStartedActivity();
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
    }

    /**
     * Takes and submits a test as student3, logs in again and rates that test on the rating screen
     * that the home opens. It checks the rating stored by the stub server, then checks that the
     * banner shown on return opens its web page.
     */
    @Test
    public void aTakenTestIsRatedThenTheBannerOpensItsScreen() {
        // student3 takes a test and submits it at once; the home then asks for its rating.
        TestPlatform platform = OnlineTestJobTest.start(OnlineTestJobTest.openList("student3", "pass1003", "Real Numbers"), "Real Numbers: Chapter Test 1");
        shadowOf(platform).clickMenuItem(R.id.evaluate_test);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        AppFlow.runUploads();
        AppFlow.follow(platform, TestAnalysisNew.class);
        B2CHomepage home = AppFlow.startAs("student3", "pass1003", B2CHomepage.class);
        // The stub's record of this user is held so that the ratings it receives can be read, then
        // removed afterwards.
        JsonObject student = StubServer.data().user("1003");
        try {
            UserRating rating = AppFlow.follow(home, UserRating.class);
            assertEquals("Real Numbers: Chapter Test 1", ((TextView) rating.findViewById(R.id.user_rating_heading)).getText().toString());
            ((RatingBar) rating.findViewById(R.id.user_rating_bar)).setRating(2);
            rating.findViewById(R.id.content_quality).performClick();
            ((EditText) rating.findViewById(R.id.message)).setText("The solutions came late");
            rating.findViewById(R.id.submit_rating).performClick();
            // Submitting sends the rating and finishes the screen, so isFinishing marks that the
            // send has gone through.
            AppFlow.waitUntil("the rating to be sent", rating::isFinishing);
            JsonObject stored = student.getAsJsonArray("ratings").get(0).getAsJsonObject();
            assertEquals("8101", stored.get("test_id").getAsString());
            // The rating bar's value of 2 is stored as a number, and the tapped reason is stored
            // as its label.
            assertEquals(2.0, stored.get("rating").getAsDouble(), 0);
            assertEquals("Content Quality", stored.get("reasons").getAsString());

            // Back on the home screen the dashboard asks again: no feedback is due, so the banner shows.
            comeBack(home);
            AppFlow.waitUntil("the banner", () -> home.getSupportFragmentManager().findFragmentByTag("Sample Fragment") != null);
            DialogFragment banner = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
            ImageView image = banner.getDialog().findViewById(R.id.image_view);
            AppFlow.waitUntil("the banner's picture", () -> image.getDrawable() != null);
            image.performClick();
            WebLink page = AppFlow.follow(home, WebLink.class);
            assertEquals("https://k12-two.example/app/sas_wts_Services/faq.php", page.getIntent().getStringExtra("link"));
        } finally {
            // Removing the stored ratings in finally leaves the user's record without them even
            // when an assertion fails.
            student.remove("ratings");
        }
    }

    /**
     * The home opens the class selector for this student; choosing the fifth row, Class X, and
     * confirming must store the value 2 both in the k12_std preference and in the stub user's
     * class_id.
     */
    @Test
    public void onTheFirstRunTheChosenClassIsStored() {
        B2CHomepage home = AppFlow.startAs("student4", "pass1004", B2CHomepage.class);
        JsonObject k12 = StubServer.data().user("1004").getAsJsonObject("k12");
        try {
            ClassSelectorNew selector = AppFlow.follow(home, ClassSelectorNew.class);
            RecyclerView classes = selector.findViewById(R.id.recycler);
            // Position 4 is the fifth row of the class list, and its label is checked to read
            // Class X before it is tapped.
            TextView classX = classes.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.radio);
            assertEquals("Class X", classX.getText().toString());
            classX.performClick();
            selector.findViewById(R.id.confirm_btn).performClick();
            assertTrue(selector.isFinishing());
            // Robolectric does not hand a finished activity's result back to its caller, so the
            // selector's result code and intent are delivered to home here.
            shadowOf(home).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
            AppFlow.waitUntil("the class to be saved", () -> SharedPrefManager.getIntPrefVal(home, "k12_std") == 2);
            assertEquals(2, k12.get("class_id").getAsInt());
        } finally {
            // class_id is reset to 0 whether or not the test passed, so the stub user does not
            // keep the chosen class.
            k12.addProperty("class_id", 0);
        }
    }

    /** The user comes back from the screen home opened: home pauses and resumes, as Android does. */
    private static void comeBack(Activity home) {
        // performPause and performResume are Activity's internal lifecycle entry points, called by
        // reflection so that onPause and onResume run in order. performResume takes a false flag
        // and a reason string.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
    }
}
