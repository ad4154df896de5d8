/*
 * Drives the app through Robolectric as a student would, from buying a pack to taking TEST,
 * reading its score card, report, certificate and rating, and sending an attempt made offline once
 * the home screen starts again. The helpers chain in order: openList buys the pack and opens the
 * chapter, start opens TEST in the engine, and answer then submits one question at a time and
 * checks the verdict that shown reads from the page. Attempts live in the phone's test_info table,
 * and attempt reads that table for test_id 8101. clearJobs empties JobScheduler before the action
 * that should enqueue the upload, so runUploadJob sees only the job that action queued.
 */
package com.TalviMex.android.TCY_K12.jobs;

import static com.TalviMex.android.TCY_K12.AppFlow.click;
import static com.TalviMex.android.TCY_K12.AppFlow.find;
import static com.TalviMex.android.TCY_K12.AppFlow.frames;
import static com.TalviMex.android.TCY_K12.AppFlow.online;
import static com.TalviMex.android.TCY_K12.AppFlow.started;
import static com.TalviMex.android.TCY_K12.AppFlow.text;
import static com.TalviMex.android.TCY_K12.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import com.TalviMex.android.TCY_K12.Jsinterfaces.JavaScriptInterfaceNew;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.MyPacks;
import com.TalviMex.android.TCY_K12.classes.TestList;
import com.TalviMex.android.TCY_K12.classes.UserRating;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.testplatform.TestAnalysisNew;
import com.TalviMex.android.TCY_K12.testplatform_new.TestInfo;
import com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Job 10, the online objective test, from the home screen to the score card; and job 33's
 * attempt part, an attempt made offline and uploaded when a dashboard starts the upload job again.
 */
@RunWith(AppTestRunner.class)
public class OnlineTestJobTest {
    /**
     * The row text looked up in the test list, and the name the score card and the rating screen
     * must show.
     */
    private static final String TEST = "Real Numbers: Chapter Test 1";

    /**
     * Runs before every test method, ahead of any screen the test starts.
     */
    @Before
    public void server() {
        AppFlow.server();
    }

    @Test
    public void aStudentTakesAChapterTestAndSeesTheScoreCardReportCertificateAndRating() throws Exception {
        TestPlatform platform = start(openList("student81", "pass1081", "Real Numbers"), TEST);
        // The picture sits under the paper's id folder, so it only exists if start fetched and
        // unpacked the paper's pictures before the engine opened.
        assertTrue("the test's picture is unzipped", new File(CommonUtilities.externalPath(platform)
                + "onlinetest/images/8101/circle.png").exists());
        JavaScriptInterfaceNew page = page(platform);
        // The counter reads "current of total", so the engine opened on the first of six
        // questions.
        assertEquals("1 of 6", text(platform, R.id.Question));

        // The bridge's setters record an answer as the page's script would; the submit inside
        // answer then scores it.
        page.setSelectedOption("2");
        answer(platform, "Correct");
        page.setCheckedOption("13");
        answer(platform, "Correct");
        // Flagging only toasts and stays on the question, so the scribble pad opens over the third
        // question.
        platform.findViewById(R.id.mark_question).performClick();
        assertEquals("Question Flagged", ShadowToast.getTextOfLatestToast());
        platform.findViewById(R.id.scribble_pad).performClick();
        DrawerLayout drawer = platform.findViewById(R.id.test_platform_drawer_layout);
        // Each poll draws the window through drawn, which moves the drawer's slide on; without
        // drawing it would never reach open.
        waitFor("the scribble pad to open", () -> drawn(platform) && drawer.isDrawerOpen(Gravity.LEFT));
        // With the drawer open, back must close the drawer and leave the test running, which the
        // next wait and the answer after it both need.
        platform.onBackPressed();
        waitFor("back to close the scribble pad first", () -> drawn(platform) && !drawer.isDrawerVisible(Gravity.LEFT));
        answer(platform, "Unattempted");
        // A typed answer for the fourth question, in the string form the bridge takes.
        page.insertAns("2^1");
        answer(platform, "Correct");
        page.setSelectedOption("2");
        answer(platform, "Correct");
        // On the sixth question the next button reads Finish, so answer does not press it and the
        // finish below does.
        answer(platform, "Unattempted");

        // Cleared now so that runUploadJob can only find a job queued by finishing this test.
        clearJobs();
        platform.findViewById(R.id.next).performClick();
        // button checks the confirm dialog's message before handing back its positive button.
        button(R.id.positive, "Want to see your Score?").performClick();
        runUploadJob();
        TestAnalysisNew card = AppFlow.follow(platform, TestAnalysisNew.class);
        // The score arrives after the upload, so the wait polls until the card reads 12/18, the
        // total of the four right answers.
        waitFor("the score card", () -> text(card, R.id.score_value).equals("12/18"));
        assertEquals(TEST, text(card, R.id.txt_testname));
        assertEquals("4", text(card, R.id.correct_val));
        assertEquals("0", text(card, R.id.incorrect_val));
        assertEquals("2", text(card, R.id.attempted_val));

        card.findViewById(R.id.share_content_holder).performClick();
        waitFor("the certificate", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.touch_image_view) != null);

        card.findViewById(R.id.report).performClick();
        // started picks, from the activities the card launched, the one that views the report.
        Intent viewer = started(card, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        Uri report = viewer.getData();
        assertEquals("com.TalviMex.android.TCY_K12.provider", report.getAuthority());
        assertEquals("application/pdf", viewer.getType());
        // The file behind the provider's address (provider_paths: external storage as "external").
        File file = new File(Environment.getExternalStorageDirectory(), report.getPath().substring("/external/".length()));
        // Mapping the file back through FileProvider must give the same address, which proves the
        // path taken from the address is the report's real file.
        assertEquals(report, FileProvider.getUriForFile(card, report.getAuthority(), file));
        // ISO-8859-1 turns each byte into one character, so the binary PDF survives as a string
        // and its header and text can be searched.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("Score: 12 / 18"));

        // Back from the PDF viewer, the score card asks once for a rating of the test.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(card);
        // Pausing and resuming the card plays a return from the PDF viewer; that resume is what
        // starts the rating screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(card);
        UserRating rating = AppFlow.follow(card, UserRating.class);
        ((RatingBar) rating.findViewById(R.id.user_rating_bar)).setRating(5);
        rating.findViewById(R.id.submit_rating).performClick();
        // The rating screen finishes once its rating has been sent, so finishing marks the send.
        waitFor("the rating to be sent", rating::isFinishing);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.analysis).performClick();
        // The review opens the other TestPlatform class, named in full because the imported engine
        // takes the short name.
        Activity review = AppFlow.follow(card, com.TalviMex.android.TCY_K12.testplatform.TestPlatform.class);
        assertTrue(shown(review).contains("<b>Correct") && shown(review).contains("Solution:"));
    }

    @Test
    public void anAttemptMadeOfflineIsScoredWithNegativeMarksAndUploadedWhenTheHomeStartsAgain() throws Exception {
        // A separate account, so this attempt's rows and uploads stay apart from the other tests'.
        TestPlatform platform = start(openList("student82", "pass1082", "Real Numbers"), TEST);
        JavaScriptInterfaceNew page = page(platform);
        // Answers, traced: first wrong, second right, third blank, fourth wrong, fifth right,
        // sixth blank, giving two right and two wrong.
        page.setSelectedOption("1");
        answer(platform, "Incorrect");
        page.setCheckedOption("13");
        answer(platform, "Correct");
        answer(platform, "Unattempted");
        page.insertAns("1^1");
        answer(platform, "Incorrect");
        page.setSelectedOption("2");
        answer(platform, "Correct");
        answer(platform, "Unattempted");

        // Offline, the finish cannot reach the server: the engine shows the connection dialog, and
        // after its OK it leaves with the attempt kept on the phone.
        online(false);
        platform.findViewById(R.id.next).performClick();
        button(R.id.positive, "Want to see your Score?").performClick();
        // Lets the failed request's dialog come up before it is read.
        frames();
        button(R.id.positive, "Please check your internet connection.").performClick();
        assertTrue(platform.isFinishing());
        // 4 + 2 for the right answers, less 1 and 0.5 for the wrong ones, each its section's.
        assertEquals("4.5", attempt("score"));
        // N marks an attempt still waiting to be sent; the upload below turns it to Y.
        assertEquals("N", attempt("DTflag"));
        // Another account's attempt of the same test, still waiting on this device.
        DBHelper db = CommonUtilities.getDBObject(RuntimeEnvironment.getApplication());
        ContentValues other = new ContentValues();
        other.put("user_id", "5099");
        other.put("test_id", 8101);
        // The counts below expect this row to stay waiting with DTflag N through both uploads.
        db.insertContentVals("test_info", other);

        online(true);
        clearJobs();
        // Starting the home screen as the same user must queue the upload job, which runUploadJob
        // checks before running it.
        B2CHomepage home = AppFlow.startAs("student82", "pass1082", B2CHomepage.class);
        runUploadJob();
        assertEquals("Y", attempt("DTflag"));
        // The other account's waiting row is neither sent nor removed.
        assertEquals(1, db.getFullCount("test_info", "user_id = '5099' AND DTflag = 'N'"));
        // Reads back what the server stored for the attempt: the offline score and the two wrong
        // answers.
        JSONObject card = new JSONObject(post("scorecard", "userid", "5082", "testid", "8101")).getJSONObject("Score_Card");
        assertEquals(4.5, card.getDouble("score"), 0);
        assertEquals(2, card.getInt("wrong"));

        // Back on the home, the dashboard asks for a rating of the finished test, once rated no more.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        Intent asked = started(home, i -> i.getComponent() != null && i.getComponent().getClassName().equals(UserRating.class.getName()));
        // Builds the rating screen from the recorded intent, since the home only asked for it to
        // start.
        UserRating rating = Robolectric.buildActivity(UserRating.class, asked).setup().get();
        assertEquals(TEST, text(rating, R.id.user_rating_heading));
        ((RatingBar) rating.findViewById(R.id.user_rating_bar)).setRating(5);
        rating.findViewById(R.id.submit_rating).performClick();
        waitFor("the rating to be sent", rating::isFinishing);
        // Once the test is rated, the dashboard's feedback list no longer offers it.
        assertEquals(0, new JSONObject(post("dashboard_services", "user_id", "5082")).getJSONArray("feedback").length());

        // Sent again, the server has it already: this account's rows go, the other's stay.
        ContentValues pending = new ContentValues();
        pending.put("DTflag", "N");
        // Puts this account's rows back to waiting to force a second send.
        db.updateDTFlag("test_info", pending, "user_id = '5082'", null);
        // Runs the uploads directly: nothing queued a job this time.
        AppFlow.runUploads();
        // The server already has this attempt, so the send removes this account's rows instead of
        // flagging them.
        assertEquals(0, db.getFullCount("test_info", "user_id = '5082'"));
        assertEquals(1, db.getFullCount("test_info", "user_id = '5099' AND DTflag = 'N'"));
    }

    @Test
    public void aTestLeftHalfwayResumesWithItsSubmittedAnswers() {
        TestList list = openList("student83", "pass1083", "Real Numbers");
        TestPlatform platform = start(list, TEST);
        page(platform).setSelectedOption("2");
        answer(platform, "Correct");
        assertEquals("2 of 6", text(platform, R.id.Question));
        platform.findViewById(R.id.optionmenu).performClick();
        // The option menu's dialog offers Close, which leaves the test with its first answer
        // submitted.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_cancel).performClick();
        assertTrue("Close leaves the test", platform.isFinishing());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        // Resuming the list makes it reload, so TEST's row now offers Resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitFor("the test to read Resume", () -> find(list, "Resume") != null);
        click(find(list, "Resume"));
        TestPlatform again = AppFlow.follow(list, TestPlatform.class);
        assertEquals("1 of 6", text(again, R.id.Question));
        // The reopened page keeps option 2 and its verdict, and opens on the first question again.
        assertEquals("2", page(again).getSelectedOption(""));
        assertTrue("the answer stays submitted", shown(again).contains("<b>Correct"));
        again.findViewById(R.id.next).performClick();
        assertEquals("2 of 6", text(again, R.id.Question));
        // The second question was never answered, so its submit button reads SKIP.
        assertEquals("SKIP", text(again, R.id.submit));
    }

    @Test
    public void aTypedFractionIsScoredWhenItsQuestionIsSubmitted() {
        TestPlatform platform = start(openList("student83", "pass1083", "Real Numbers"), TEST);
        // The first two questions are left blank to reach the third, which takes a fraction.
        answer(platform, "Unattempted");
        answer(platform, "Unattempted");
        ((EditText) platform.findViewById(R.id.numerator)).setText("3");
        ((EditText) platform.findViewById(R.id.denominator)).setText("4");
        platform.findViewById(R.id.submit).performClick();
        // Lets the scored page load before it is read.
        frames();
        assertTrue("the typed 3/4 is scored right", shown(platform).contains("<b>Correct</b>"));
    }

    @Test
    public void aChapterTheServerHasNoTestsForShowsItsMessage() {
        // Opens topic 399 directly, since the server holds no tests for it.
        TestList list = PacksJobTest.chapter(AppFlow.startAs("student83", "pass1083", B2CHomepage.class), 399, "Probability");
        waitFor("the refusal", () -> list.findViewById(R.id.error).isShown());
        assertEquals("No tests found for this chapter.", text(list, R.id.error));
    }

    @Test
    public void theCombinedReportIsOfferedOnceTheListHasLoaded() {
        TestList list = openList("student83", "pass1083", "Real Numbers");
        // The combined report button is only checked after the test rows appear, once the list has
        // loaded.
        waitFor("the tests", () -> find(list, TEST) != null);
        View combined = list.findViewById(R.id.combine_report);
        assertTrue("the combined report button", combined.isShown());
        click(combined);
        assertTrue("its dialog", ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** From the launcher as a saved student who buys a pack: Test Packs, the pack, the chapter. */
    static TestList openList(String user, String password, String chapter) {
        // buyTestPack and then the wallet: the chapters of the pack just paid for.
        MyPacks packs = PacksJobTest.boughtPack(AppFlow.startAs(user, password, B2CHomepage.class));
        waitFor("the chapters", () -> find(packs, chapter) != null);
        click(find(packs, chapter));
        return AppFlow.follow(packs, TestList.class);
    }

    /** The test's row, its details (the paper and its pictures fetched), Start. */
    static TestPlatform start(TestList list, String test) {
        waitFor("the tests", () -> find(list, test) != null);
        click(find(list, test));
        TestInfo info = AppFlow.follow(list, TestInfo.class);
        // Waits for both Start and the end of the fetch's progress dialog, so the paper and its
        // pictures are on disk before Start.
        waitFor("the test's details", () -> find(info, "Start") != null && !ShadowDialog.getLatestDialog().isShowing());
        click(find(info, "Start"));
        return AppFlow.follow(info, TestPlatform.class);
    }

    /** The question page's bridge, as the page's script calls it. */
    private static JavaScriptInterfaceNew page(TestPlatform platform) {
        WebView web = platform.findViewById(R.id.passWeb);
        // The engine registers its bridge under this name; the cast gives the test the same calls
        // the page's script makes.
        return (JavaScriptInterfaceNew) shadowOf(web).getJavascriptInterface("Android_Normal_Test");
    }

    /** The question page the engine shows. */
    private static String shown(Activity platform) {
        // The engine loads its page as an HTML string; data is the string last loaded.
        return shadowOf((WebView) platform.findViewById(R.id.passWeb)).getLastLoadDataWithBaseURL().data;
    }

    /** Submits the question on screen, checks the verdict the page then shows, and goes on. */
    private static void answer(TestPlatform platform, String verdict) {
        platform.findViewById(R.id.submit).performClick();
        frames();
        // Verdicts show in bold, so the check looks for the bold tag before the verdict word.
        assertTrue("the page shows " + verdict, shown(platform).contains("<b>" + verdict));
        // Goes on only when next is enabled and is not Finish, leaving the last question's finish
        // to the caller.
        if (platform.findViewById(R.id.next).isEnabled() && !((TextView) platform.findViewById(R.id.next)).getText().toString().equals("Finish"))
            platform.findViewById(R.id.next).performClick();
    }

    /** A column of the attempt of the test the engine stored on the phone. */
    private static String attempt(String column) {
        // 8101 is the paper's id, as in its picture folder.
        return CommonUtilities.getDBObject(RuntimeEnvironment.getApplication()).getValue("test_info", column, "test_id = '8101'");
    }

    /** What the stand-in answers to a request of the app's services (fields as name, value pairs). */
    private static String post(String action, String... fields) throws Exception {
        FormBody.Builder body = new FormBody.Builder().add("action", action);
        // Fields come in name, value pairs; an odd count would read past the end on the last name.
        for (int i = 0; i < fields.length; i += 2)
            body.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url("https://k12-one.example/app/sas_wts_Services/k12_app_services_20.php")
                .post(body.build()).build();
        // Try-with-resources closes the response after its body is read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static void clearJobs() {
        // Removes every pending job of the app, whatever its service.
        RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).cancelAll();
    }

    /** Checks the app enqueued the upload job, then runs it as Android would run a JobIntentService's work. */
    private static void runUploadJob() {
        boolean enqueued = false;
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs())
            enqueued |= job.getService().getClassName().equals(BackgroundUploading.class.getName());
        assertTrue("the upload job is enqueued", enqueued);
        // Cleared before the run, so a later runUploadJob cannot count this job again.
        clearJobs();
        AppFlow.runUploads();
    }

    private static View button(int id, String dialogText) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // The dialog's message view must match exactly, so a wrong dialog fails here instead of
        // being tapped.
        assertEquals(dialogText, ((TextView) d.findViewById(R.id.text)).getText().toString());
        return d.findViewById(id);
    }

    /** Draws the screen, as Android does each frame: a sliding drawer moves on when drawn. */
    private static boolean drawn(Activity a) {
        // A 1x1 bitmap is enough to make the window run a full draw pass.
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Always true, so it can lead an && in a waitFor condition and run on every poll.
        return true;
    }
}
