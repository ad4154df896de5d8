/*
 * Drives the tutor side of the app against the stub server, starting with the dashboard's tiles,
 * drawer and saved notifications. It then takes assigned and remedial tests through to the
 * analysis screens and filters the test history down to a downloaded report. Further tests cover
 * the analysis tabs unlocking on an upload broadcast, the history's extra tab when a flag is set
 * on the tutor, and a web-based remedial test and its JavaScript bridge. Screens are reached with
 * AppFlow's tap, click and follow, views are located by their text with find, and frames runs
 * pending UI work between steps. The private helpers take a test from a tab, answer it question by
 * question with next, pick dates in the filter and walk up from a view to its RecyclerView row.
 */
package com.TalviMex.android.TCY_K12.jobs;

import static com.TalviMex.android.TCY_K12.AppFlow.click;
import static com.TalviMex.android.TCY_K12.AppFlow.find;
import static com.TalviMex.android.TCY_K12.AppFlow.first;
import static com.TalviMex.android.TCY_K12.AppFlow.frames;
import static com.TalviMex.android.TCY_K12.AppFlow.started;
import static com.TalviMex.android.TCY_K12.AppFlow.tap;
import static com.TalviMex.android.TCY_K12.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import com.TalviMex.android.TCY_K12.Jsinterfaces.JavaScriptInterfaceNew;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.analytics.ComparativeAnalysisFragment;
import com.TalviMex.android.TCY_K12.analytics.GeneralAnalysis;
import com.TalviMex.android.TCY_K12.analytics.TimeAnalysisFragment;
import com.TalviMex.android.TCY_K12.barcode.BarcodeBook;
import com.TalviMex.android.TCY_K12.classes.ChangePassword;
import com.TalviMex.android.TCY_K12.classes.MoreActivity;
import com.TalviMex.android.TCY_K12.classes.NotificationsActivity;
import com.TalviMex.android.TCY_K12.classes.TestHistoryActivity;
import com.TalviMex.android.TCY_K12.classes.TestHistoryFilter;
import com.TalviMex.android.TCY_K12.classes.TestPlatformWebView;
import com.TalviMex.android.TCY_K12.classes.TutorAssignedPPTs;
import com.TalviMex.android.TCY_K12.classes.TutorAssignedTests;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.classes.TutorFeedback;
import com.TalviMex.android.TCY_K12.classes.TutorRemedialScreen;
import com.TalviMex.android.TCY_K12.classes.TutorScheduleNew;
import com.TalviMex.android.TCY_K12.classes.WebViewAutoLogin;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.fcm.MyFcmListenerService;
import com.TalviMex.android.TCY_K12.fragments.OPTEFragment;
import com.TalviMex.android.TCY_K12.fragments.TutorMissedFragment;
import com.TalviMex.android.TCY_K12.fragments.TutorRemedialFragment;
import com.TalviMex.android.TCY_K12.fragments.TutorUpcomingFragment;
import com.TalviMex.android.TCY_K12.testplatform.ScoreCard;
import com.TalviMex.android.TCY_K12.testplatform_new.TestInfo;
import com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform;
import com.TalviMex.android.TCY_K12.userprofile.MyProfileTutor;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;
import stubserver.TutorApi;

/** Jobs 20 to 23: the tutor's home, assigned tests and their analysis, test history, remedial tests. */
@RunWith(AppTestRunner.class)
public class TutorJobTest {
    @Before
    public void server() {
        AppFlow.server();
    }

    /**
     * Registers a push token before log-in and checks that it reaches the stub under the tutor's
     * id. It checks that each tile and three drawer items start their screen class, and that a
     * saved push is listed and opens the remedial tab.
     */
    @Test
    public void theHomeTilesAndDrawerOpenTheirScreensAndASavedNotificationOpensByType() {
        // The token arrives through the messaging service's onNewToken before anyone logs in; the
        // wait below checks that it reaches the stub under the tutor's id once the tutor has
        // logged in.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("tutor-token-20");
        TutorDashboardNew home = AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class);
        AppFlow.waitUntil("the push token to be registered", () -> "tutor-token-20".equals(StubServer.data().regId("2001")));
        assertEquals("Green Valley Centre", text(home.findViewById(R.id.tv_centre_name)));

        // Each pair holds a view id and the activity class that its click must start; the class
        // name of each started intent is compared.
        Object[][] tiles = {{R.id.lin_test, TutorAssignedTests.class}, {R.id.lin_scan, BarcodeBook.class},
                {R.id.lin_challangeZone, WebViewAutoLogin.class}, {R.id.lin_more, MoreActivity.class},
                {R.id.tv_schedule, TutorScheduleNew.class}, {R.id.tv_remedial, TutorRemedialScreen.class},
                {R.id.tv_reports, TestHistoryActivity.class}, {R.id.tv_ppt, TutorAssignedPPTs.class}};
        for (Object[] tile : tiles) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps a second apart
            home.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        NavigationView drawer = home.findViewById(R.id.nav_view);
        Object[][] items = {{R.id.my_profile, MyProfileTutor.class}, {R.id.feedback, TutorFeedback.class},
                {R.id.change_password, ChangePassword.class}};
        for (Object[] item : items) {
            // performIdentifierAction runs the menu item's action the way a tap in the drawer
            // would, without opening the drawer.
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // A push saved on the device (save 1) is listed and, tapped, opens the screen of its type.
        RemoteMessage push = new RemoteMessage.Builder("tutor@push").addData("title", "Remedial test").addData("type", "26")
                .addData("message", "A remedial test has been assigned to you.").addData("user_id", "2001").addData("save", "1").build();
        // The message is fed straight to onMessageReceived; with type 26 it must be listed, and
        // when tapped it must open TutorAssignedTests on the pager's index 2.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(push);
        drawer.getMenu().performIdentifierAction(R.id.notification_activity, 0);
        NotificationsActivity notifications = AppFlow.follow(home, NotificationsActivity.class);
        View row = find(notifications, "Remedial test");
        assertNotNull("the saved notification is listed", row);
        click(row);
        TutorAssignedTests tests = AppFlow.follow(notifications, TutorAssignedTests.class);
        assertEquals("type 26 opens the remedial tab", 2, ((ViewPager) tests.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /**
     * Takes an upcoming test of six questions, answering four of them with about 20.5 s spent on
     * each question. It checks every analysis page: the summary, the question review, sections,
     * time, the comparison and a reply of success 2. Finally it checks the score card reached from
     * the taken test's row.
     */
    @Test
    public void anUpcomingTestIsTakenAndItsAnalysisIsShownPageByPage() throws Exception {
        TutorDashboardNew home = AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class);
        tap(home, R.id.lin_test);
        TutorAssignedTests assigned = AppFlow.follow(home, TutorAssignedTests.class);
        View upcoming = tab(assigned, TutorUpcomingFragment.class).getView();
        TestPlatform platform = take(assigned, upcoming, "Real Numbers: Chapter Test 1");

        JavaScriptInterfaceNew page = (JavaScriptInterfaceNew) shadowOf((WebView) platform.findViewById(R.id.passWeb))
                .getJavascriptInterface("Android_Normal_Test");
        // Android tells the views of a shown window that it is visible; Robolectric leaves it gone,
        // which would keep the question timer from ticking.
        platform.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Questions 1 to 5 are answered through the page's bridge with each question type's own
        // call: a selected option, a checked option, or a typed answer.
        page.setSelectedOption("3");      // wrong
        next(platform);
        page.setCheckedOption("13");      // right
        next(platform);
        next(platform);                   // left out
        page.insertAns("2^1");            // right
        next(platform);
        page.setSelectedOption("2");      // right
        next(platform);
        // The sixth question is submitted without an answer; its next button then asks whether to
        // finish, and the positive button confirms.
        platform.findViewById(R.id.submit).performClick();
        frames();
        platform.findViewById(R.id.next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        AppFlow.runUploads();

        // After the upload, the tutor's analysis opens as GeneralAnalysis, with its summary filled
        // in once the results load.
        GeneralAnalysis analysis = AppFlow.follow(platform, GeneralAnalysis.class);
        waitFor("the brief analysis", () -> text(analysis.findViewById(R.id.score_value)).equals("7/18"));
        // Questions 1, 2, 4 and 5 are attempted and 2, 4 and 5 are right, so attempt_count is 4,
        // correct_val is 3 and accuracy is 3/4 = 75.0%. The one wrong answer appears again as
        // incorrect 1 on the score card.
        assertEquals("3", text(analysis.findViewById(R.id.correct_val)));
        assertEquals("4", text(analysis.findViewById(R.id.attempt_count)));
        assertEquals("75.0%", text(analysis.findViewById(R.id.accuracy_value)));
        // The rating prompt is dismissed if it shows, so it does not cover the rest of the
        // analysis.
        skipRating();
        waitFor("the remedial test of the weak topic", () -> find(analysis, "Math Remedial Test") != null);

        analysis.findViewById(R.id.que_wise).performClick();
        waitFor("the first question's review", () -> text(analysis.findViewById(R.id.Question)).equals("1 of 6"));

        analysis.findViewById(R.id.section_wise).performClick();
        waitFor("the sections", () -> find(analysis, "Applications") != null);
        // row walks up from the section's label to its RecyclerView row, so that the row's own
        // attempt and score views are read.
        View concepts = row(find(analysis, "Concepts"));
        assertEquals("2/3", text(concepts.findViewById(R.id.attempt_total)));
        assertEquals("3", text(concepts.findViewById(R.id.score)));

        analysis.findViewById(R.id.time_wise).performClick();
        View time = page(analysis, TimeAnalysisFragment.class);
        waitFor("the time saved", () -> text(time.findViewById(R.id.time_txt)).equals("5 min 20 sec"));
        View first = row(find(time, "Concepts"));
        assertEquals("1", text(first.findViewById(R.id.ques_no)));
        // next idles 20.5 s on each question, and the first question's time is shown as 20 sec.
        assertEquals("20 sec", text(first.findViewById(R.id.result)));

        analysis.findViewById(R.id.comparative_btn).performClick();
        waitFor("the comparison with the topper", () -> find(analysis, "Percentile") != null);
        assertNotNull(find(analysis, "7/18"));
        // A reply of success 2 shows the server's message in place of the comparison.
        ((ComparativeAnalysisFragment) tab(analysis, ComparativeAnalysisFragment.class)).getWebResponse(
                "{\"success\":2,\"user_subscribed\":1,\"message\":\"No friend has taken this test yet.\"}",
                CommonUtilities.SERVICE_TYPE.FRIENDS_COMPARISON);
        // getWebResponse is called directly with a reply of success 2 for the friends comparison
        // service, and the server's message must then appear on screen.
        assertNotNull(find(analysis, "No friend has taken this test yet."));

        // The taken test's row now opens the attempt's score card.
        tap(home, R.id.lin_test);
        // The assigned tests are opened again from the dashboard, and the taken test's row now
        // leads to ScoreCard instead of TestInfo.
        TutorAssignedTests again = AppFlow.follow(home, TutorAssignedTests.class);
        View taken = tab(again, TutorUpcomingFragment.class).getView();
        waitFor("the taken test", () -> find(taken, "Real Numbers: Chapter Test 1") != null);
        click(find(taken, "Take Test"));
        ScoreCard card = AppFlow.follow(again, ScoreCard.class);
        waitFor("the score card", () -> text(card.findViewById(R.id.score_value)).equals("7/18"));
        assertEquals("Real Numbers: Chapter Test 1", text(card.findViewById(R.id.txt_testname)));
        assertEquals("1", text(card.findViewById(R.id.incorrect_val)));
    }

    /**
     * Requests a missed test again and checks the answer dialog, the row's Requested label and the
     * request stored by the stub. It then checks that tutor1's remedial tab is empty while tutor2
     * takes a remedial test from that tab through to a 4/18 analysis.
     */
    @Test
    public void aMissedTestIsRequestedAgainAndTheRemedialTabListsTheRemedialTests() {
        TutorDashboardNew home = AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class);
        tap(home, R.id.lin_test);
        TutorAssignedTests assigned = AppFlow.follow(home, TutorAssignedTests.class);
        View missed = tab(assigned, TutorMissedFragment.class).getView();
        waitFor("the missed test", () -> find(missed, "Real Numbers: Practice Test") != null);
        click(find(missed, "Request Test"));
        waitFor("the answer", () -> shown("Your request for Real Numbers: Practice Test has been sent to your centre."));
        waitFor("the request's state", () -> find(missed, "Requested") != null);
        // TutorApi.requested lists the test ids that the stub received from this tutor, and the
        // missed test's id must be among them.
        assertTrue(TutorApi.requested("2001").contains("8102"));

        // tutor1's remedial test is a web paper, opened from the remedial screen alone: the tab lists tests.
        View remedial = tab(assigned, TutorRemedialFragment.class).getView();
        ((ViewPager) assigned.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Index 2 is the remedial page, the same page that a type 26 notification opens.
        waitFor("the empty remedial tab", () -> find(remedial, "No remedial tests have been assigned to you yet.") != null);

        // tutor2's remedial test of Math is a test: taken from the tab to its analysis.
        TutorDashboardNew home2 = AppFlow.startAs("tutor2", "pass2002", TutorDashboardNew.class);
        tap(home2, R.id.lin_test);
        TutorAssignedTests assigned2 = AppFlow.follow(home2, TutorAssignedTests.class);
        View remedial2 = tab(assigned2, TutorRemedialFragment.class).getView();
        ((ViewPager) assigned2.findViewById(R.id.view_pager)).setCurrentItem(2);
        TestPlatform platform = take(assigned2, remedial2, "Real Numbers: Chapter Test 1");
        ((JavaScriptInterfaceNew) shadowOf((WebView) platform.findViewById(R.id.passWeb)).getJavascriptInterface("Android_Normal_Test"))
                .setSelectedOption("2");  // right
        shadowOf(platform).clickMenuItem(R.id.evaluate_test);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        AppFlow.runUploads();
        GeneralAnalysis analysis = AppFlow.follow(platform, GeneralAnalysis.class);
        // 4/18 comes from the one right answer, with the other questions left unanswered.
        waitFor("the brief analysis", () -> text(analysis.findViewById(R.id.score_value)).equals("4/18"));
    }

    /**
     * Filters the history to normal tests within a date range and expects a single matching row.
     * It opens that row's report PDF and checks that the stub recorded the download.
     */
    @Test
    public void theHistoryIsFilteredByTypeAndDatesAndAReportIsDownloaded() throws Exception {
        TutorDashboardNew home = AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class);
        tap(home, R.id.tv_reports);
        TestHistoryActivity history = AppFlow.follow(home, TestHistoryActivity.class);
        waitFor("the history", () -> find(history, "Weekly Challenge 12") != null
                && find(history, "Chemical Reactions: Chapter Test 1") != null);

        shadowOf(history).clickMenuItem(R.id.action_filter);
        // The filter is started for a result, and Robolectric records the intent without running
        // the screen. TestHistoryFilter is therefore built from that intent, and its result is
        // handed back with receiveResult.
        Intent asked = shadowOf(history).getNextStartedActivityForResult().intent;
        TestHistoryFilter filter = Robolectric.buildActivity(TestHistoryFilter.class, asked).setup().get();
        filter.findViewById(R.id.normal).performClick();
        // DatePicker months start at 0, so month 1 is the second month, and the range runs from
        // the 1st to the 15th of it.
        pickDate(filter, R.id.from_date, 2024, 1, 1);
        pickDate(filter, R.id.to_date, 2024, 1, 15);
        filter.findViewById(R.id.apply).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(history).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        RecyclerView list = history.findViewById(R.id.test_history);
        // Only one history entry passes the type and date filter, so the list holds one row.
        waitFor("the filtered history", () -> list.getChildCount() == 1 && find(list, "Chemical Reactions: Chapter Test 1") != null);
        View row = list.getChildAt(0);
        assertEquals("2024-02-10 | 3/12 | Normal", text(row.findViewById(R.id.test_date)));

        // Clicking the row reveals its actions; Report downloads the PDF and starts a viewer for
        // it.
        click(row.findViewById(R.id.main_layer));
        click(find(history, "Report"));
        Intent viewer = started(history, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/pdf", viewer.getType());
        // The file behind the provider's address (provider_paths: external storage as "external").
        File file = new File(Environment.getExternalStorageDirectory(), viewer.getData().getPath().substring("/external/".length()));
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("Test report: Chemical Reactions: Chapter Test 1"));
        waitFor("the download to be tracked", () -> !TutorApi.downloads("2001").isEmpty());
        // The stub records each tracked download as one pipe-separated string, and only its
        // leading fields and report address are compared.
        assertTrue(TutorApi.downloads("2001").get(0).startsWith("1|8201|7001|http://examprep.example/app/classroom_b2b_services/analyse_report.php?action=report"));
    }

    /**
     * Prepares an analysis whose upload is still pending and checks that the time tab is disabled,
     * then pauses and resumes the screen. It then marks the upload done and sends TEST_UPLOADED,
     * expecting the tab to become enabled.
     */
    @Test
    public void theAnalysisTabsUnlockWhenTheUploadEndsAfterTheScreenWasPausedAndResumed() throws Exception {
        TutorDashboardNew home = AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class);
        DBHelper db = CommonUtilities.getDBObject(home);
        String user = SharedPrefManager.getPrefVal(home, "sas_linked_id");
        // The test's JSON is fetched from the stub with a plain OkHttp call and stored in the
        // local database under the linked user, so GeneralAnalysis has the test's data without the
        // test being taken.
        Request testJson = new Request.Builder().url(CommonUtilities.getDomainTwoUrl(home) + "/app/utils/mobapp_services.php")
                .post(new FormBody.Builder().add("action", "test_json").add("testid", "8101").build()).build();
        try (Response response = new OkHttpClient().newCall(testJson).execute()) {
            db.insertTestJson("8101", response.body().string(), user);
        }
        ContentValues row = new ContentValues();
        row.put("test_id", "8101");
        row.put("user_id", user);
        row.put("DTflag", "N");
        // A test_info row with DTflag N marks the attempt as not yet uploaded, and the time tab is
        // asserted disabled under that state.
        db.insertContentVals("test_info", row);
        Intent open = new Intent(home, GeneralAnalysis.class).putExtra("test_id", "8101").putExtra("ttakenId", "7001")
                .putExtra("test_name", "Real Numbers: Chapter Test 1").putExtra("main_cat_id", "11")
                .putExtra("came_from_sas", 1).putExtra("testattempted", "");
        ActivityController<GeneralAnalysis> screen = Robolectric.buildActivity(GeneralAnalysis.class, open).setup();
        GeneralAnalysis analysis = screen.get();
        assertFalse(analysis.findViewById(R.id.time_wise).isEnabled());

        // Pausing and resuming before the broadcast checks that the screen still reacts to
        // TEST_UPLOADED after a pause and resume.
        screen.pause().resume();  // e.g. a dialog-style screen shown over it
        ContentValues uploaded = new ContentValues();
        uploaded.put("DTflag", "Y");
        // The flag is set to Y before the broadcast is sent, so the database already shows the
        // upload as done when the screen handles the broadcast.
        db.updateRecords("test_info", uploaded, "test_id = '8101'", null);
        analysis.sendBroadcast(new Intent("TEST_UPLOADED"));
        frames();
        assertTrue(analysis.findViewById(R.id.time_wise).isEnabled());
    }

    @Test
    public void withNtseTheHistoryHasTheOpteTab() {
        // Setting the stub tutor's ntse flag to 1 gives the history pager a second page, whose web
        // view loads the OPTE result page from the second configured domain with a stuid query.
        JsonObject tutor = StubServer.data().user("2001").getAsJsonObject("tutor");
        tutor.addProperty("ntse", 1);
        try {
            TutorDashboardNew home = AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class);
            tap(home, R.id.tv_reports);
            TestHistoryActivity history = AppFlow.follow(home, TestHistoryActivity.class);
            ViewPager pager = history.findViewById(R.id.view_pager);
            assertEquals(2, pager.getAdapter().getCount());
            pager.setCurrentItem(1);
            frames();
            assertEquals(StubServer.data().domains().get(1) + "/steps/OPTE/opteresult.php?stuid=301",
                    shadowOf(OPTEFragment.web).getLastLoadedUrl());
        } finally {
            // The flag is put back to 0 even when an assertion fails, so the stub tutor keeps its
            // default.
            tutor.addProperty("ntse", 0);
        }
    }

    /**
     * Opens a remedial test from the remedial screen and checks the page loaded in
     * TestPlatformWebView. It then calls the bridge's STOPLOADING from a background thread and
     * expects no exception and a hidden progress bar.
     */
    @Test
    public void aRemedialTestOfAWeakSubjectOpensOnTheWebTestPlatform() throws InterruptedException {
        TutorDashboardNew home = AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class);
        tap(home, R.id.tv_remedial);
        TutorRemedialScreen remedial = AppFlow.follow(home, TutorRemedialScreen.class);
        waitFor("the remedial tests", () -> find(remedial, "Science Remedial Test") != null);
        View row = row(find(remedial, "Science Remedial Test"));
        click(row.findViewById(R.id.weak_topics));
        // Expanding the weak topics lists them numbered, and the first is Reactions.
        assertNotNull("the weak topic", find(row, "1) Reactions"));
        click(row.findViewById(R.id.take_test));
        TestPlatformWebView web = AppFlow.follow(remedial, TestPlatformWebView.class);
        frames();
        Uri loaded = Uri.parse(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("/app/test_platform/remedial_7101.html", loaded.getPath());
        // The loaded address carries the attempt id both in the page name and in the t_taken_id
        // parameter.
        assertEquals("7101", loaded.getQueryParameter("t_taken_id"));

        // The loaded page calls the bridge on the WebView's own thread; the spinner still hides.
        TestPlatformWebView.JavaScriptInterface bridge = (TestPlatformWebView.JavaScriptInterface)
                shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("ANDROID_FUNCTION");
        // A one-element array carries any exception out of the thread; without it, an exception
        // would end only that thread and the test would not see it.
        Throwable[] failed = new Throwable[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge.STOPLOADING();
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        bridgeThread.start();
        // join waits for the bridge call to finish, and frames then runs anything it posted to the
        // main thread before the spinner is checked.
        bridgeThread.join();
        frames();
        assertEquals(null, failed[0]);
        assertEquals(View.GONE, web.findViewById(R.id.progressBar).getVisibility());
    }

    // ------------------------------------------------------------------ helpers
    private static View page(GeneralAnalysis activity, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that type without waiting; if no such fragment
        // exists, the AssertionError names the missing page.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static Fragment tab(FragmentActivity activity, Class<? extends Fragment> type) {
        // Like page, but returns the fragment itself, so its methods can be called or its view
        // read; a missing type fails the test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f;
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Submits the question on screen and goes to the next one. */
    private static void next(TestPlatform platform) {
        // Idling 20.5 s of main-looper time lets the question timer count the time spent; frames
        // runs the pending UI work after each of the submit and next clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20_500)); // the time spent on it
        platform.findViewById(R.id.submit).performClick();
        frames();
        platform.findViewById(R.id.next).performClick();
        frames();
    }

    /** The rating asked for after the first analysis is skipped. */
    private static void skipRating() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog that has a skip_rating button is treated as the rating prompt, and
        // any other dialog is left alone.
        if (d != null && d.isShowing() && d.findViewById(R.id.skip_rating) != null)
            d.findViewById(R.id.skip_rating).performClick();
    }

    private static void pickDate(Activity filter, int field, int year, int month, int day) {
        filter.findViewById(field).performClick();
        // The date field opens an AlertDialog that holds a DatePicker, found as the first one
        // under its decor view; the positive button applies the date.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = first(d.getWindow().getDecorView(), DatePicker.class);
        picker.updateDate(year, month, day);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames();
    }

    /** Takes the named test listed on a tab of the assigned tests: its Take Test, then TestInfo's Start. */
    private static TestPlatform take(TutorAssignedTests assigned, View tab, String test) {
        // Waits for the named test on the tab, then clicks a view showing Take Test; with several
        // Take Test rows on the tab, find decides which one is clicked.
        waitFor("the test " + test, () -> find(tab, test) != null);
        click(find(tab, "Take Test"));
        TestInfo info = AppFlow.follow(assigned, TestInfo.class);
        // Start is clicked only when the info panel is visible and no loader dialog is showing.
        waitFor("the test's sections", () -> info.findViewById(R.id.testInfo).getVisibility() == View.VISIBLE && !loading());
        click(find(info, "Start"));
        return AppFlow.follow(info, TestPlatform.class);
    }

    private static boolean loading() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog counts as loading whenever it is showing, whatever it contains.
        return d != null && d.isShowing();
    }

    /** Whether a dialog on screen shows this text. */
    private static boolean shown(String text) {
        // Unlike loading, every dialog shown so far is checked, and only those still showing
        // count.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null)
                return true;
        return false;
    }

    private static String text(View v) {
        // The view must be a TextView; any other kind fails with a ClassCastException.
        return ((TextView) v).getText().toString();
    }

    /** The list row (a child of a RecyclerView) holding the view. */
    private static View row(View v) {
        assertNotNull(v);
        // Walks up through the parents until the parent is the RecyclerView, so the result is the
        // row item itself; a null view fails the assertion first.
        while (!(v.getParent() instanceof RecyclerView))
            v = (View) v.getParent();
        return v;
    }
}
