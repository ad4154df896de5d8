/*
 * Robolectric tests of students' written papers: getting a paper, e-mailing it, uploading answer
 * sheets, the results, My Downloads, My Uploads, images shared into the app, and sheet uploads
 * retried when the home screen starts. Tests log in with AppFlow, reach a paper's TestPhasesTabs
 * through chapter(), papers() and paper(), and check screen text, the app's DBHelper tables and
 * what PaperApi recorded. Sheets are added through the camera or gallery, confirmed in the preview
 * by submitWithoutUpload(), and only then sent by runSheetUploads(), which calls each queued
 * BackgroundSheetUploading intent's onHandleIntent directly. Tests share StubServer data, the
 * app's database and TestPhasesTabs' static tabLayout.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import com.TalviMex.android.TCY_K12.LoginSignupBase;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundSheetUploading;
import com.TalviMex.android.TCY_K12.barcode.SimpleScannerActivity;
import com.TalviMex.android.TCY_K12.broadcastreceiver.ShareActivity;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.CustomPhotoPagerActivity;
import com.TalviMex.android.TCY_K12.classes.DirectUploadSheetActivity;
import com.TalviMex.android.TCY_K12.classes.MyDownloadedTests;
import com.TalviMex.android.TCY_K12.classes.MyPacks;
import com.TalviMex.android.TCY_K12.classes.MyUploadsActivity;
import com.TalviMex.android.TCY_K12.classes.SubjectiveTestDirectUploadStartScreen;
import com.TalviMex.android.TCY_K12.classes.TestList;
import com.TalviMex.android.TCY_K12.classes.TestPhasesTabs;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.model.UploadSheetBean;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.PaperApi;
import stubserver.StubServer;

/**
 * Written papers: job 11 (TestPhasesTabs: download, e-mail, upload, solutions, report), 12 (the
 * direct upload by code and My Uploads), 13 (My Downloads), 32 (images shared into the app) and
 * 33's sheets (a sheet that failed to upload is sent again when the home screen starts).
 */
@RunWith(AppTestRunner.class)
public class WrittenPaperJobTest {
    /**
     * Titles as the test lists show them; paper 8501 is PAPER_1 and paper 8601 is CHEMISTRY.
     */
    private static final String PAPER_1 = "Real Numbers: Written Paper 1", CHEMISTRY = "Chemical Reactions: Written Paper 1";

    @Before
    public void server() {
        AppFlow.server();
    }

    @Test
    public void aPaperIsDownloadedMailedAnsweredOnSheetsAndItsSolutionsReportAndCertificateShown() throws Exception {
        // A student whose bought pack holds the chapter.
        MyPacks packs = PacksJobTest.boughtPack(AppFlow.startAs("student91", "pass1091", B2CHomepage.class));
        TestPhasesTabs tabs = paper(chapter(packs, "Real Numbers"), PAPER_1);
        // The test pack holds the chapter: neither the paper nor its evaluation costs credits.
        assertEquals("Free Download/Email", text(tabs, R.id.credits_text));
        download(tabs);
        // Drawn text appears in the raw PDF as a parenthesised string followed by Tj, with inner
        // parentheses escaped by a backslash.
        assertTrue(pdf(tabs).contains("(Q1. Prove that the square root of 2 is irrational. \\(4 marks\\)) Tj"));

        tabs.findViewById(R.id.email_test).performClick();
        dialogButton("Question paper will be sent to student91@k12-one.example", R.id.positive).performClick();
        waitFor("the e-mail's answer", () -> dialogText().equals("The question paper has been sent to student91@k12-one.example."));
        // The stub records one address per mailing.
        assertEquals(List.of("student91@k12-one.example"), PaperApi.mailedTo("1091", "8501"));

        // The phone's camera app, which photographs the first sheet.
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(tabs.getPackageManager()).addActivityIfNotPresent(cameraApp);
        // Registering the camera with a default-category filter for the capture action lets the
        // app's capture intent resolve to it.
        shadowOf(tabs.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        // Tab 1 is the upload tab, reached through the static tabLayout.
        TestPhasesTabs.tabLayout.getTabAt(1).select();
        tabs.findViewById(R.id.btn_add_sheet).performClick();
        // The add-sheet dialog's item 0 is the camera and item 1 the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = started(tabs, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        // A blank 600x800 JPEG is written to the file behind EXTRA_OUTPUT, where a camera puts its
        // photo.
        ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "jpg", file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The camera's result carries no data; the photo is already in the output file.
        shadowOf(tabs).receiveResult(camera, Activity.RESULT_OK, null);
        addFromGallery(tabs, "sheet2.jpg");
        submit(tabs);
        waitFor("the sheets to be submitted", () -> text(tabs, R.id.status_text).equals("Your 2 answer sheet(s) have been submitted for evaluation."));
        // The camera's sheet and the gallery's sheet, both received by the stub.
        assertEquals(2, PaperApi.sheets("1091", "8501"));

        TestPhasesTabs.tabLayout.getTabAt(2).select();
        WebView solutions = tabs.findViewById(R.id.web);
        // String.valueOf turns a not-yet-loaded null address into "null", so the wait keeps
        // polling instead of throwing.
        waitFor("the solutions", () -> String.valueOf(shadowOf(solutions).getLastLoadedUrl()).endsWith("/solutions_8501.pdf"));

        // The teacher marks the sheets; the chapter's list then opens the paper on its result.
        PaperApi.mark("1091", "8501", 4, 2, 3);
        TestList chapter = chapter(packs, "Real Numbers");
        // The chapter list shows Reports once the marks are in, and only then is the paper
        // reopened.
        waitFor("the result", () -> find(chapter, "Reports") != null);
        TestPhasesTabs result = paper(chapter, PAPER_1);
        waitFor("the score", () -> text(result, R.id.score_no).equals("9/10"));
        waitFor("the result status", () -> text(result, R.id.status_text).equals("Evaluated\nSee your report in the Reports tab.\nTotal Uploaded Sheets 2"));
        result.findViewById(R.id.report).performClick();
        assertTrue(pdf(result).contains("(Marks: 9/10)"));
        result.findViewById(R.id.share_certificate).performClick();
        waitFor("the certificate", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.touch_image_view) != null);

        // The answer sheet still opens when the screen is closed while it downloads.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            // The answer sheet's download task is queued in held rather than run.
            result.findViewById(R.id.answersheet).performClick();
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        result.finish();
        // performDestroy runs the destroy callbacks that finish() alone would leave to the
        // framework.
        ReflectionHelpers.callInstanceMethod(Activity.class, result, "performDestroy");
        // The held download now completes after the screen is gone.
        held.forEach(Runnable::run);
        // The answer sheet PDF lists the second uploaded sheet.
        assertTrue(pdf(result).contains("(Sheet 2: 2.jpg, "));
    }

    @Test
    public void withoutCreditsThePaperIsNotGivenAndCreditsAreOffered() {
        // student97 has no credits, so this paper costs one.
        TestPhasesTabs tabs = paper(papers(PacksJobTest.chapter(AppFlow.startAs("student97", "pass1097", B2CHomepage.class), 301, "Real Numbers")), PAPER_1);
        assertEquals("Download/Email @ 1 Credit", text(tabs, R.id.credits_text));
        waitFor("the answer", () -> tabs.findViewById(R.id.no_download).getVisibility() == View.VISIBLE);
        assertEquals("You need 1 credit(s) to download or e-mail this paper. Buy credits to continue.", text(tabs, R.id.no_download));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.btn_buy_packs).getVisibility());
        // The download link stays hidden, so the paper is not given without a credit.
        assertEquals(View.GONE, tabs.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void myDownloadsListsThePapersDownloadedAndFiltersThemBySubject() throws Exception {
        B2CHomepage home = AppFlow.startAs("student92", "pass1092", B2CHomepage.class);
        // Both subjects must be in the local database before the downloads, since the subject
        // filter lists them.
        waitFor("the subjects", () -> CommonUtilities.getDBObject(home).getSubjects().size() == 2);
        MyPacks packs = PacksJobTest.boughtPack(home);
        download(paper(chapter(packs, "Real Numbers"), PAPER_1));
        // A Science paper besides the maths one, so the filter has something to remove.
        download(paper(chapter(packs, "Chemical Reactions and Equations"), CHEMISTRY));

        home.findViewById(R.id.download_test).performClick();
        MyDownloadedTests downloads = AppFlow.follow(home, MyDownloadedTests.class);
        ListView list = downloads.findViewById(R.id.report_list);
        // Rows read as chapter, then paper title in parentheses, then a trailing space.
        waitFor("the list", () -> find(downloads, "Real Numbers (" + PAPER_1 + ") ") != null);
        assertEquals(2, list.getAdapter().getCount());
        FloatingActionMenu subjects = downloads.findViewById(R.id.menu);
        // The filter menu holds other children too; only the FloatingActionButton labelled Science
        // is clicked.
        for (int i = 0; i < subjects.getChildCount(); i++)
            if (subjects.getChildAt(i) instanceof FloatingActionButton && "Science".equals(((FloatingActionButton) subjects.getChildAt(i)).getLabelText()))
                subjects.getChildAt(i).performClick();
        // Lets the filter's list update reach the adapter before it is counted.
        frames();
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(find(downloads, "Chemical Reactions and Equations (" + CHEMISTRY + ") "));
    }

    @Test
    public void aPaperIsUploadedByItsTypedCodeAndListedInMyUploads() throws Exception {
        // One credit now; the paper needs two to be evaluated.
        StubServer.data().grantCredits("1093", 1);
        B2CHomepage home = AppFlow.startAs("student93", "pass1093", B2CHomepage.class);
        SubjectiveTestDirectUploadStartScreen start = directUpload(home);
        waitFor("the balance", () -> text(start, R.id.my_credits).equals(" Balance: 1"));
        // Typed with a leading space; the title check below shows paper 8502 was still found.
        DirectUploadSheetActivity upload = code(start, " 8502");
        assertEquals("Real Numbers: Written Paper 2", upload.getTitle().toString());
        addFromGallery(upload, "sheet.jpg");
        submit(upload);
        waitFor("the refusal", () -> text(upload, R.id.status_text).equals("You need 2 credits to have this paper evaluated. Buy credits to continue."));
        // A second credit makes 1 + 1 = 2, enough for the retried submit.
        StubServer.data().grantCredits("1093", 1);
        submit(upload);
        waitFor("the sheet to be submitted", () -> text(upload, R.id.status_text).equals("Your 1 answer sheet(s) have been submitted for evaluation."));

        home.findViewById(R.id.my_uploads).performClick();
        MyUploadsActivity uploads = AppFlow.follow(home, MyUploadsActivity.class);
        waitFor("my uploads", () -> find(uploads, "Real Numbers") != null);
        assertNotNull(find(uploads, "Pending"));
        // Each upload row's description ends with the count of sheets sent.
        assertTrue(((TextView) ((View) find(uploads, "Real Numbers").getParent()).findViewById(R.id.description)).getText().toString()
                .endsWith(" | Sheets Uploaded: 1"));
    }

    @Test
    public void aScannedCodeOpensItsPapersUpload() {
        SubjectiveTestDirectUploadStartScreen start = directUpload(AppFlow.startAs("student94", "pass1094", B2CHomepage.class));
        start.findViewById(R.id.layout_barcodescan).performClick();
        // The scanner starts only once the permission it asks for is granted.
        AppFlow.allowPermissions(start);
        Intent scanner = started(start, i -> i.getComponent() != null && i.getComponent().getClassName().equals(SimpleScannerActivity.class.getName()));
        // The scanner hands back the code in its "code" extra, which fills the field and opens the
        // paper.
        shadowOf(start).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("code", "8601"));
        assertEquals("8601", text(start, R.id.ed_test_id));
        assertEquals(CHEMISTRY, AppFlow.follow(start, DirectUploadSheetActivity.class).getTitle().toString());
    }

    @Test
    public void imagesSharedIntoTheAppGoToTheDirectUpload() throws Exception {
        AppFlow.startAs("student94", "pass1094", B2CHomepage.class);
        // The second comes from a files app's provider, with no file path behind its address.
        Uri document = Uri.parse("content://com.example.files.documents/document/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(document, Files.newInputStream(photo("shared2.jpg").toPath()));
        ShareActivity share = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(List.of(Uri.fromFile(photo("shared1.jpg")), document))));
        shadowOf(share).clickMenuItem(R.id.action_done);
        DirectUploadSheetActivity upload = code(AppFlow.follow(share, SubjectiveTestDirectUploadStartScreen.class), "8501");
        // Both shared images become sheets of paper 8501.
        assertEquals(2, ((GridView) upload.findViewById(R.id.sheet_grid)).getAdapter().getCount());
        submit(upload);
        // The local database counts both sheets for paper 8501 and user 5094 once they are sent.
        waitFor("the shared sheets to be uploaded", () -> CommonUtilities.getDBObject(upload).getTotalUploadedSheets("8501", "5094") == 2);
    }

    @Test
    public void anImageSharedBeforeLogInGoesThroughTheLogIn() throws Exception {
        // Logged out: the app shows its log-in screen first.
        AppFlow.follow(AppFlow.launch(), LoginSignupBase.class);
        ShareActivity share = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo("shared.jpg"))));
        shadowOf(share).clickMenuItem(R.id.action_done);
        LoginSignupBase login = AppFlow.follow(share, LoginSignupBase.class);
        ((EditText) login.findViewById(R.id.user_name)).setText("student95");
        ((EditText) login.findViewById(R.id.pass_word)).setText("pass1095");
        login.findViewById(R.id.login_btn).performClick();
        B2CHomepage home = AppFlow.follow(login, B2CHomepage.class);
        DirectUploadSheetActivity upload = code(AppFlow.follow(home, SubjectiveTestDirectUploadStartScreen.class), "8502");
        // The image shared before log-in survives the log-in and becomes the one sheet.
        assertEquals(1, ((GridView) upload.findViewById(R.id.sheet_grid)).getAdapter().getCount());
    }

    @Test
    public void aSheetThatFailedToUploadIsSentAgainWhenTheHomeStarts() throws Exception {
        B2CHomepage home = AppFlow.startAs("student96", "pass1096", B2CHomepage.class);
        DirectUploadSheetActivity upload = code(directUpload(home), "8601");
        addFromGallery(upload, "sheet.jpg");
        // The upload service is queued but not run, so this sheet stays unsent.
        submitWithoutUpload(upload);
        // Two sheets of another paper, confirmed offline, are kept to be sent too.
        DirectUploadSheetActivity offline = code(directUpload(home), "8502");
        addFromGallery(offline, "sheet1.jpg");
        addFromGallery(offline, "sheet2.jpg");
        online(false);
        // The queued upload for 8601 now runs offline and fails, which the stub's count of 0
        // confirms.
        runSheetUploads();
        assertEquals(0, PaperApi.sheets("1096", "8601"));
        submitWithoutUpload(offline);
        // Confirming while offline ends in this dialog, and the sheets stay in the database.
        AppFlow.okDialog("Please check your internet connection.");

        online(true);
        // A new home start, back online, starts uploads for the unsent sheets of both papers.
        AppFlow.startAs("student96", "pass1096", B2CHomepage.class);
        runSheetUploads();
        waitFor("the sheet to be uploaded", () -> CommonUtilities.getDBObject(RuntimeEnvironment.getApplication()).getTotalUploadedSheets("8601", "5096") == 1);
        assertEquals(1, PaperApi.sheets("1096", "8601"));
        // One sheet of 8601 and two of 8502, sent after the restart.
        waitFor("the offline sheets to be uploaded", () -> CommonUtilities.getDBObject(RuntimeEnvironment.getApplication()).getTotalUploadedSheets("8502", "5096") == 2);
        assertEquals(2, PaperApi.sheets("1096", "8502"));

        // The next start offers both papers on the slider; the last item's upload tab proceeds 8502.
        B2CHomepage later = AppFlow.startAs("student96", "pass1096", B2CHomepage.class);
        waitFor("the slider", () -> later.findViewById(R.id.slider).getVisibility() == View.VISIBLE);
        // Scrolling left reaches the last slider item, the one for paper 8502.
        AppFlow.tap(later, R.id.left_scroll_btn);
        waitFor("the paper's item", () -> text(later, R.id.slider_description).equals("Its time to proceed your paper"));
        AppFlow.tap(later, R.id.slider_btn);
        TestPhasesTabs tabs = AppFlow.follow(later, TestPhasesTabs.class);
        AppFlow.allowPermissions(tabs);
        TestPhasesTabs.tabLayout.getTabAt(1).select();
        // The upload tab lists the two sheets already sent offline and then retried.
        assertEquals(2, ((GridView) tabs.findViewById(R.id.sheet_grid)).getAdapter().getCount());
        // Credits only now: the upload screens this test left open could not proceed a paper.
        StubServer.data().grantCredits("1096", 2);
        submit(tabs);
        waitFor("the paper to be proceeded", () -> text(tabs, R.id.status_text).equals("Your 2 answer sheet(s) have been submitted for evaluation."));
    }

    @Test
    public void aPaperWithASheetStillToUploadIsNotYetOfferedToProceed() {
        DBHelper db = CommonUtilities.getDBObject(RuntimeEnvironment.getApplication());
        for (String number : List.of("1", "2")) {
            UploadSheetBean sheet = new UploadSheetBean();
            sheet.setTestId("8502");
            sheet.setUser_id("5096");
            sheet.setSheetNumber(number);
            // Sheet 1 is marked uploaded ("1") and sheet 2 not ("0").
            sheet.setUpload_status(number.equals("1") ? "1" : "0");
            sheet.setPaper_proceed("0");
            db.createEntryBeforeSheetUpload(sheet);
        }
        // One unsent sheet is enough for the paper not to count as fully uploaded.
        assertFalse(db.checkAllSheetsUploaded("8502", "5096"));
    }

    // ------------------------------------------------------------------ helpers

    /** The chapter's test list on its written papers' tab. */
    private static TestList chapter(MyPacks packs, String chapter) {
        // The chapter list arrives from the server, so the test waits for it before clicking.
        waitFor("the chapters", () -> find(packs, chapter) != null);
        click(find(packs, chapter));
        return papers(AppFlow.follow(packs, TestList.class));
    }

    /** The test list on its written papers' tab. */
    private static TestList papers(TestList list) {
        // Permissions are granted first so the list's screen isn't held up by a permission
        // request.
        AppFlow.allowPermissions(list);
        waitFor("the written papers", () -> find(list, "Written Papers") != null);
        click(find(list, "Written Papers"));
        return list;
    }

    private static TestPhasesTabs paper(TestList list, String paper) {
        // The paper's name is also the wait's description in a failure message.
        waitFor(paper, () -> find(list, paper) != null);
        click(find(list, paper));
        TestPhasesTabs tabs = AppFlow.follow(list, TestPhasesTabs.class);
        // The paper screen asks for permissions too; they are granted before the caller taps
        // anything.
        AppFlow.allowPermissions(tabs);
        return tabs;
    }

    /** Downloads the paper and waits until the phone has recorded it in its list of downloads. */
    private static void download(TestPhasesTabs tabs) {
        DBHelper db = CommonUtilities.getDBObject(tabs);
        // Counting before and waiting for one more works even when earlier papers were downloaded,
        // as in the My Downloads test.
        int before = db.getFullCount("my_downloaded_tests", "");
        waitFor("the paper's link", () -> tabs.findViewById(R.id.download).getVisibility() == View.VISIBLE);
        tabs.findViewById(R.id.download).performClick();
        // The download starts only after this warning is confirmed.
        dialogButton("Download only when you are ready for a test", R.id.positive).performClick();
        waitFor("the download to be recorded", () -> db.getFullCount("my_downloaded_tests", "") == before + 1);
        // Once downloaded, the same button opens the paper instead of fetching it again.
        assertEquals("View Question Paper", text(tabs, R.id.download));
    }

    private static SubjectiveTestDirectUploadStartScreen directUpload(B2CHomepage home) {
        home.findViewById(R.id.upload_test).performClick();
        return AppFlow.follow(home, SubjectiveTestDirectUploadStartScreen.class);
    }

    private static DirectUploadSheetActivity code(SubjectiveTestDirectUploadStartScreen start, String code) {
        ((EditText) start.findViewById(R.id.ed_test_id)).setText(code);
        // The search opens the upload screen for the paper with that code.
        start.findViewById(R.id.btn_search).performClick();
        return AppFlow.follow(start, DirectUploadSheetActivity.class);
    }

    /** Sent into the app as Android does: to the activity that the manifest names for the intent. */
    private static ShareActivity share(Intent intent) {
        // Resolved through the package manager, so the test fails if the manifest stops routing
        // the share to ShareActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ShareActivity.class.getName(), target.activityInfo.name);
        intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        // The resolved component is set on the intent, and the activity is built with it, as
        // Android would launch it.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** A photo of a sheet in the phone's pictures. */
    private static File photo(String name) throws IOException {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        f.getParentFile().mkdirs();
        // A blank 600x800 JPEG, portrait like a photographed sheet.
        ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** Adds a sheet picked in the gallery, which answers with the picture's address. */
    private static void addFromGallery(Activity host, String name) throws IOException {
        host.findViewById(R.id.btn_add_sheet).performClick();
        // Item 1 of the add-sheet dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The gallery is reached through a chooser, whose result carries the picture's file
        // address.
        Intent chooser = started(host, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(name))));
    }

    /** Confirms the sheets in the preview, then runs the uploads the app starts. */
    private static void submit(Activity host) throws Exception {
        submitWithoutUpload(host);
        runSheetUploads();
    }

    private static void submitWithoutUpload(Activity host) {
        host.findViewById(R.id.btn_submit_sheets).performClick();
        // The preview is started for a result; the intent is taken from the started activities and
        // the preview built from it by hand.
        Intent request = started(host, i -> i.getComponent() != null && i.getComponent().getClassName().equals(CustomPhotoPagerActivity.class.getName()));
        CustomPhotoPagerActivity preview = Robolectric.buildActivity(CustomPhotoPagerActivity.class, request).setup().get();
        shadowOf(preview).clickMenuItem(R.id.action_ok);
        // Confirming the preview's OK dialog is what finishes it with the sheets.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames();
        assertTrue(preview.isFinishing());
        // The preview's result goes back to the host, which then starts the upload service.
        shadowOf(host).receiveResult(request, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    /** Runs each BackgroundSheetUploading the app started, as Android runs an IntentService. */
    private static void runSheetUploads() throws Exception {
        // onHandleIntent is protected, so it is reached by reflection and made accessible.
        Method handle = BackgroundSheetUploading.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Intent intent;
        // Drains the queue of started services; services of other classes are taken off it and not
        // run.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(BackgroundSheetUploading.class.getName()))
                handle.invoke(Robolectric.buildService(BackgroundSheetUploading.class, intent).create().get(), intent);
        }
        // Lets the UI updates posted by the uploads run before the caller checks the screen.
        frames();
    }

    /** The PDF a viewer is asked to open, as text. */
    private static String pdf(Activity from) throws IOException {
        Intent viewer = started(from, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/pdf", viewer.getType());
        // ISO-8859-1 maps each byte to one character, so binary parts of the PDF can't break the
        // decoding.
        String pdf = new String(Files.readAllBytes(file(viewer.getData()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        return pdf;
    }

    /** The file behind the app's FileProvider address, which its paths (external-path ".") map to external storage. */
    private static File file(Uri uri) {
        assertEquals("com.TalviMex.android.TCY_K12.provider", uri.getAuthority());
        // An address whose path is /external/Download/a.pdf maps to Download/a.pdf under external
        // storage.
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
    }

    private static View dialogButton(String message, int button) {
        // The message is checked first, so a click never lands on a different dialog's button.
        assertEquals(message, dialogText());
        return ShadowDialog.getLatestDialog().findViewById(button);
    }

    private static String dialogText() {
        // No dialog, or one without the text view, gives "", so waits can compare the text before
        // a dialog exists.
        TextView text = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.text);
        return text == null ? "" : text.getText().toString();
    }
}
