/*
 * Robolectric tests that drive the tutor app from its launch screen into the PPT, schedule,
 * challenge and barcode screens, talking to a stub server set up before each test. Each test calls
 * home() to seed saved sign-in prefs, launch the splash screen, answer the permission prompt and
 * reach the dashboard. From there AppFlow.follow reaches each next screen from the one that
 * started it. AppFlow.waitUntil polls a condition wherever data arrives from the server. The
 * rating test pins the stub's date and clears it again in a finally block. The fragment and pick
 * helpers find a tab's view and choose spinner items the way a user would.
 */
package com.TalviMex.android.TCY_K12.jobs;

import static com.TalviMex.android.TCY_K12.AppFlow.okDialog;
import static com.TalviMex.android.TCY_K12.AppFlow.row;
import static com.TalviMex.android.TCY_K12.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.Customviews.VideoPlayer;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.SplashScreen;
import com.TalviMex.android.TCY_K12.barcode.BarcodeBook;
import com.TalviMex.android.TCY_K12.barcode.SimpleScannerActivity;
import com.TalviMex.android.TCY_K12.classes.AssignedPPT;
import com.TalviMex.android.TCY_K12.classes.BarcodeAudio;
import com.TalviMex.android.TCY_K12.classes.BarcodeDetails;
import com.TalviMex.android.TCY_K12.classes.BookSolution;
import com.TalviMex.android.TCY_K12.classes.MissedPPTStatus;
import com.TalviMex.android.TCY_K12.classes.PPTWebView;
import com.TalviMex.android.TCY_K12.classes.SubjectiveReport;
import com.TalviMex.android.TCY_K12.classes.TutorAssignedPPTs;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.classes.TutorScheduleNew;
import com.TalviMex.android.TCY_K12.classes.TutorSubjectiveRemedialScreen;
import com.TalviMex.android.TCY_K12.classes.TutorUpcomingChallenge;
import com.TalviMex.android.TCY_K12.classes.WebViewAutoLogin;
import com.TalviMex.android.TCY_K12.fragments.TutorMissedPPTFragment;
import com.TalviMex.android.TCY_K12.testplatform_new.TestInfo;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.time.LocalDate;

import stubserver.TutorPptApi;

/** Jobs 24 to 27 of tutor1: class PPTs, the schedule, challenges and the barcode book. */
@RunWith(AppTestRunner.class)
public class TutorPptJobTest {
    @Before
    public void server() {
        // Runs before every test, so the stub server is ready before home() launches the app.
        AppFlow.server();
    }

    @Test
    public void assignedPptsOpenAndAMissedClassesPptIsRequested() {
        TutorDashboardNew home = home();
        // The PPT tile on the dashboard opens the screen with the assigned and missed tabs.
        home.findViewById(R.id.tv_ppt).performClick();
        TutorAssignedPPTs ppts = AppFlow.follow(home, TutorAssignedPPTs.class);
        // The fragment helper waits until the assigned tab's fragment has a view, since its list
        // only exists after that.
        RecyclerView assigned = fragment(ppts, AssignedPPT.class).findViewById(R.id.recycler_view);
        // The classes attended, the upcoming ones and the missed one whose PPT request was accepted.
        AppFlow.waitUntil("the assigned PPTs", () -> assigned.getAdapter().getItemCount() == 6);
        View first = row(assigned, 0);
        assertEquals("Real Numbers: Irrational Numbers", text(first, R.id.text2));
        // The row's "ss" control opens the PPT viewer, which loads a page URL carrying that PPT's
        // id.
        first.findViewById(R.id.ss).performClick();
        PPTWebView viewer = AppFlow.follow(ppts, PPTWebView.class);
        assertEquals("https://k12-one.example/app/ppt/ppt_view.php?ppt_id=5104",
                shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());

        ((TabLayout) ppts.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The tab select just above replaces the shown fragment, so the missed fragment's view is
        // looked up only after it.
        View missed = fragment(ppts, TutorMissedPPTFragment.class);
        // Waiting for two batch entries makes sure position 1 exists before pick is called on it.
        AppFlow.waitUntil("the batches", () -> ((Spinner) missed.findViewById(R.id.spinner_batch)).getCount() == 2);
        // Batch, product and topic are picked in that order, and each pick idles the main looper
        // so any work posted by that choice runs before the next spinner is read.
        pick(missed.findViewById(R.id.spinner_batch), 1);
        pick(missed.findViewById(R.id.spinner_product), 1);
        pick(missed.findViewById(R.id.spinner_topic), 1);
        missed.findViewById(R.id.search_btn).performClick();
        RecyclerView topics = missed.findViewById(R.id.leave_list);
        // Three missed classes match the chosen batch, product and topic, and the view-more link
        // shows because there are more.
        AppFlow.waitUntil("the missed classes", () -> topics.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, missed.findViewById(R.id.view_more).getVisibility());
        assertEquals("Euclid's Division Lemma", text(row(topics, 0), R.id.tv_title));
        // Requesting the first row's PPT brings a dialog, which okDialog checks by its message and
        // dismisses.
        row(topics, 0).findViewById(R.id.take_test_btn).performClick();
        okDialog("Your request for the PPT of Euclid's Division Lemma has been sent to your centre.");
        // The row count stays at three while the first row's label changes to Requested, so the
        // list is updated rather than shrunk.
        AppFlow.waitUntil("the request shown", () -> topics.getAdapter().getItemCount() == 3
                && "Requested".equals(text(row(topics, 0), R.id.take_test_text)));

        missed.findViewById(R.id.view_more).performClick();
        // View more opens a screen listing all four missed classes, including one already
        // accepted.
        MissedPPTStatus status = AppFlow.follow(ppts, MissedPPTStatus.class);
        RecyclerView all = status.findViewById(R.id.recycler);
        AppFlow.waitUntil("all missed classes", () -> all.getAdapter().getItemCount() == 4);
        assertEquals("Requested", text(row(all, 0), R.id.take_test_text));
        // A class not yet requested still shows its request button.
        assertEquals(View.VISIBLE, row(all, 1).findViewById(R.id.take_test_btn).getVisibility());
        assertEquals("Accepted", text(row(all, 3), R.id.take_test_text));
    }

    @Test
    public void aClassIsRatedAndTheNextLoadShowsItRated() {
        // The schedule's fortnight runs from 23 Dec to 6 Jan: its days are in two months.
        TutorPptApi.today(LocalDate.of(2026, 12, 30));
        // The finally block clears the pinned date even when an assertion fails, so later tests
        // get the stub's normal today.
        try {
            rateAClass();
        } finally {
            TutorPptApi.today(null);
        }
    }

    private void rateAClass() {
        TutorDashboardNew home = home();
        home.findViewById(R.id.tv_schedule).performClick();
        TutorScheduleNew schedule = AppFlow.follow(home, TutorScheduleNew.class);
        RecyclerView classes = schedule.findViewById(R.id.recycler_view);
        // The first date of the fortnight has two classes the user attended, neither rated yet.
        AppFlow.waitUntil("the first day's classes", () -> classes.getAdapter() != null && classes.getAdapter().getItemCount() == 2);
        // The day circles form a strip, and each label holds the day and the month on two lines.
        ViewGroup days = schedule.findViewById(R.id.schedule_cir_con);
        assertEquals("24\nDec", text(days.getChildAt(0), R.id.schedule_cir_text));
        assertEquals("Real Numbers: Decimal Expansions", text(row(classes, 0), R.id.text2));
        // AppFlow.find locates a circle by its label, and clicking it shows that date's classes in
        // the same list.
        AppFlow.click(AppFlow.find(days, "01\nJan"));
        assertEquals("Real Numbers: Revision: Real Numbers", text(row(classes, 0), R.id.text2));
        // Going back to 24 Dec before rating makes row 0 the Decimal Expansions class again.
        AppFlow.click(AppFlow.find(days, "24\nDec"));
        row(classes, 0).findViewById(R.id.rate_it).performClick();
        View panel = schedule.findViewById(R.id.rating_view_container);
        ((RatingBar) panel.findViewById(R.id.rating_bar)).setRating(4);
        panel.findViewById(R.id.submit).performClick();

        // The wait ends only when the stub has stored a rating for user 2001 and class 3105 and
        // the reloaded row has hidden its rate button. Either check alone could pass before the
        // reload.
        AppFlow.waitUntil("the schedule reloaded", () -> TutorPptApi.rating("2001", "3105") != null && classes.getAdapter().getItemCount() == 2
                && row(classes, 0).findViewById(R.id.rate_it).getVisibility() == View.GONE);
        // A zero delta works because 4 passes through exactly as a double.
        assertEquals(4.0, TutorPptApi.rating("2001", "3105"), 0);
        // Only the rated class loses its button, so the second class on the same day keeps it.
        assertEquals(View.VISIBLE, row(classes, 1).findViewById(R.id.rate_it).getVisibility());
    }

    @Test
    public void anOpenChallengeOpensSignedInThroughTheLogInLink() {
        TutorDashboardNew home = home();
        // The challenge-zone tile opens the list of upcoming challenges.
        home.findViewById(R.id.tv_Dashboard_ChallengeZone_Text).performClick();
        TutorUpcomingChallenge challenges = AppFlow.follow(home, TutorUpcomingChallenge.class);
        RecyclerView list = challenges.findViewById(R.id.rv_tutor_upcoming_challenge);
        AppFlow.waitUntil("the challenges", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View round = row(list, 0);
        assertEquals("Quick-Fire Maths Round", text(round, R.id.tv_upcomingChallenge_Title));
        // A new round starts every five minutes, so the next one is always within its last six.
        assertTrue(round.findViewById(R.id.btn_PlayChallenge).isEnabled());
        round.findViewById(R.id.btn_PlayChallenge).performClick();

        // Playing opens a web screen that signs the user in before loading the challenge page.
        WebViewAutoLogin page = AppFlow.follow(challenges, WebViewAutoLogin.class);
        WebView web = page.findViewById(R.id.webview);
        // The URL is polled for because the page is not loaded the moment the screen opens.
        AppFlow.waitUntil("the signed-in link", () -> shadowOf(web).getLastLoadedUrl() != null);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Clearing the query compares only the page address, and the parameters are checked one by
        // one below.
        assertEquals("https://k12-one.example/app/challenge/play_challenge.php", loaded.buildUpon().clearQuery().build().toString());
        assertEquals("9101", loaded.getQueryParameter("test_id"));
        // The stub maps the token back to the user it was issued for, and 2001 confirms it belongs
        // to the signed-in tutor.
        assertEquals("2001", TutorPptApi.loggedIn(loaded.getQueryParameter("token")));
        // The page can call back into the app through the interface registered under this name.
        assertNotNull(shadowOf(web).getJavascriptInterface("ANDROID_FUNCTION"));
    }

    @Test
    public void aChallengesCountdownGoesOnWhenItsRowIsBoundAgain() {
        TutorDashboardNew home = home();
        home.findViewById(R.id.tv_Dashboard_ChallengeZone_Text).performClick();
        TutorUpcomingChallenge challenges = AppFlow.follow(home, TutorUpcomingChallenge.class);
        RecyclerView list = challenges.findViewById(R.id.rv_tutor_upcoming_challenge);
        AppFlow.waitUntil("the challenges", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Advancing the main looper by a minute lets the countdown tick before it is first read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        long before = secondsLeft(row(list, 1));
        // Scrolled away and back, the weekly round's row is bound again and counts on from there.
        list.getAdapter().notifyItemChanged(1);
        long after = secondsLeft(row(list, 1));
        // The value after rebinding must still be above zero and no higher than before, so
        // rebinding neither resets the timer upward nor stops it. The message shows both numbers
        // on failure.
        assertTrue(before + " then " + after, after > 0 && after <= before);
    }

    /** A challenge row's time left, shown as "1 hours : 2 mins : 5 secs". */
    private static long secondsLeft(View row) {
        // Runs of non-digits become single spaces, so "1 hours : 2 mins : 5 secs" turns into "1 2
        // 5" and splits into three parts. A label with fewer than three numbers would fail on the
        // index.
        String[] hms = text(row, R.id.tv_Time_Left_UpcomingChallenge).replaceAll("[^0-9]+", " ").trim().split(" ");
        // Continuing that example gives 1*3600 + 2*60 + 5 = 3725 seconds.
        return Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
    }

    @Test
    public void aScannedBookShowsItsSolutionsWithVideoAndItsAudioLessons() throws Exception {
        TutorDashboardNew home = home();
        home.findViewById(R.id.lin_scan).performClick();
        BarcodeBook book = AppFlow.follow(home, BarcodeBook.class);
        // The scan button starts the scanner for a result, and the next line captures that request
        // instead of running the scanner.
        book.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(SimpleScannerActivity.class.getName(), scan.getComponent().getClassName());
        // Feeding RESULT_OK back with the code under "code" acts as a successful scan of that
        // book's barcode.
        shadowOf(book).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "K12BK1001"));
        BarcodeDetails details = AppFlow.follow(book, BarcodeDetails.class);
        // content_layer becomes visible once the book's tiles have loaded.
        AppFlow.waitUntil("the book's tiles", () -> details.findViewById(R.id.content_layer).getVisibility() == View.VISIBLE);
        assertEquals("Class X Math Workbook: Real Numbers", details.getTitle().toString());

        details.findViewById(R.id.book_sol_layer).performClick();
        BookSolution solution = AppFlow.follow(details, BookSolution.class);
        RecyclerView numbers = solution.findViewById(R.id.ques_recycler);
        // The book has three question numbers, shown as circles.
        assertEquals(3, numbers.getAdapter().getItemCount());
        row(numbers, 0).findViewById(R.id.ques_circle).performClick();
        AppFlow.waitUntil("the first solution", () -> solution.findViewById(R.id.content_view).getVisibility() == View.VISIBLE);
        // The solution is loaded as HTML data, not as a URL, so the loaded data is read and
        // searched.
        String html = shadowOf((WebView) solution.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Question 1") && html.contains("HCF = 2^2 = 4"));
        solution.findViewById(R.id.video_fab).performClick();
        VideoPlayer video = AppFlow.follow(solution, VideoPlayer.class);
        assertEquals("https://k12-one.example/app/barcode/solution_701.mp4",
                shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());

        // The details screen is still alive behind the solution screen, so its audio tile can be
        // clicked directly.
        details.findViewById(R.id.audio_layer).performClick();
        BarcodeAudio audio = AppFlow.follow(details, BarcodeAudio.class);
        RecyclerView lessons = audio.findViewById(R.id.audio_recycler);
        assertEquals(2, lessons.getAdapter().getItemCount());
        // The device plays what the link serves: here a three-second recording.
        String link = new JSONObject(audio.getIntent().getStringExtra("audio_data")).getJSONArray("data").getJSONObject(0).getString("audio_link");
        // This gives the shadow media player a 3000 ms length and no preparation delay for that
        // source, so playback can start and finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row(lessons, 0).performClick();
        assertEquals("Lesson 1: Prime factorisation", text(audio, R.id.ques_title));
        // Played to the end, the lesson's transcript opens from its row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The row's menu icon shows the transcript inside the same screen.
        row(lessons, 0).findViewById(R.id.menu_ic).performClick();
        WebView transcript = audio.findViewById(R.id.transcript_web);
        assertEquals(View.VISIBLE, transcript.getVisibility());
        assertTrue(shadowOf(transcript).getLastLoadDataWithBaseURL().data.contains("96 is 2 to the power 5 times 3"));
    }

    @Test
    public void aTypedAnswerSheetCodeShowsTheReportAndOpensARemedialTest() {
        TutorDashboardNew home = home();
        home.findViewById(R.id.lin_scan).performClick();
        BarcodeBook book = AppFlow.follow(home, BarcodeBook.class);
        ((EditText) book.findViewById(R.id.barcode_text)).setText("K12WT2001");
        // Submitting a typed code follows the same path as a scan, without the scanner screen.
        book.findViewById(R.id.btn_submit).performClick();
        BarcodeDetails details = AppFlow.follow(book, BarcodeDetails.class);
        // An answer-sheet code fills content_layer2, while a book code fills content_layer.
        AppFlow.waitUntil("the checked sheet's tiles", () -> details.findViewById(R.id.content_layer2).getVisibility() == View.VISIBLE);

        details.findViewById(R.id.report_layer).performClick();
        SubjectiveReport report = AppFlow.follow(details, SubjectiveReport.class);
        // The report shows the total marks as score over maximum.
        assertEquals("25 / 40", text(report, R.id.score_no));

        // The details screen is still open behind the report, so its remedial tile is clicked from
        // there.
        details.findViewById(R.id.take_test_layer2).performClick();
        TutorSubjectiveRemedialScreen remedial = AppFlow.follow(details, TutorSubjectiveRemedialScreen.class);
        RecyclerView tests = remedial.findViewById(R.id.recycler_view);
        // Science, scored 9 of 20, is the weak section.
        AppFlow.waitUntil("the remedial test", () -> tests.getAdapter() != null && tests.getAdapter().getItemCount() == 1);
        assertEquals("Remedial Science: Chemical Reactions: Chapter Test 1", text(row(tests, 0), R.id.test_name));
        row(tests, 0).findViewById(R.id.take_test).performClick();
        TestInfo info = AppFlow.follow(remedial, TestInfo.class);
        // The chosen remedial test's id reaches the test info screen as the test_id extra.
        assertEquals("8201", info.getIntent().getStringExtra("test_id"));
        AppFlow.waitUntil("the test's sections", () -> info.findViewById(R.id.testInfo).getVisibility() == View.VISIBLE);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * tutor1's dashboard as AppFlow.startAs opens it, read for two seconds: a tap within a second
     * of the start counts as a double tap. The start asks for permissions once the domains have
     * come; when they come after the launch, the prompt is answered here.
     */
    private static TutorDashboardNew home() {
        // The saved user id and credentials let the launch go straight to the tutor's dashboard.
        for (String[] pref : new String[][]{{"user_id", "saved"}, {"username", "tutor1"}, {"password", "pass2001"}})
            SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), pref[0], pref[1]);
        SplashScreen splash = AppFlow.launch();
        // If no permission has been asked for yet, the test waits for the prompt and allows it.
        // Otherwise the launch has already moved on without help.
        if (shadowOf(splash).getLastRequestedPermission() == null) {
            AppFlow.waitUntil("the permission prompt", () -> shadowOf(splash).getLastRequestedPermission() != null);
            AppFlow.allowPermissions(splash);
        }
        TutorDashboardNew home = AppFlow.follow(splash, TutorDashboardNew.class);
        // Idling two seconds moves past the double-tap window, so a test's first click counts as a
        // single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home;
    }

    /** The view of the tab's fragment of that type, once shown. */
    private static View fragment(TutorAssignedPPTs activity, Class<? extends Fragment> type) {
        // The lambda cannot assign a local variable, so a one-element array carries the found view
        // out of it.
        View[] view = new View[1];
        AppFlow.waitUntil("the tab " + type.getSimpleName(), () -> {
            // Every fragment of the manager is checked, and the last one of the type that has a
            // view is kept.
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null)
                    view[0] = f.getView();
            return view[0] != null;
        });
        return view[0];
    }

    /** The user picks the spinner's item at that position. */
    private static void pick(Spinner spinner, int position) {
        // Waiting for the spinner to be visible and to have more than position items makes
        // setSelection land on a real item.
        AppFlow.waitUntil("the spinner's items", () -> spinner.getVisibility() == View.VISIBLE && spinner.getCount() > position);
        spinner.setSelection(position);
        // The listener is called directly, with the position also given as the id, so the screen
        // reacts to the choice at once.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
        // Idling runs whatever the selection posted, such as loading the next spinner, before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
