/*
 * Robolectric tests that walk tutor1 through the profile, the leave records and form, the centre's
 * feedback, the month-wise reports and the certificate upload. Each test starts a session as
 * tutor1 with AppFlow, opens a screen through the drawer or a tab, follows taps from activity to
 * activity, and checks on-screen text and what TutorProfileApi recorded on the stub server.
 * StubServer data is shared between tests, so anything a test changes is reset afterwards: in the
 * finally blocks, or in undo() for user 2001's records and username. photo() writes the picture
 * that the camera, the gallery and the upload all use, and assertPhoto() checks that the app sent
 * that picture.
 */
package com.TalviMex.android.TCY_K12.jobs;

import static com.TalviMex.android.TCY_K12.AppFlow.first;
import static com.TalviMex.android.TCY_K12.AppFlow.row;
import static com.TalviMex.android.TCY_K12.AppFlow.tap;
import static com.TalviMex.android.TCY_K12.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.LeaveStatus;
import com.TalviMex.android.TCY_K12.classes.MonthWiseReports;
import com.TalviMex.android.TCY_K12.classes.MoreActivity;
import com.TalviMex.android.TCY_K12.classes.PaymentWebView;
import com.TalviMex.android.TCY_K12.classes.TutorApplyLeave;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.classes.TutorFeedback;
import com.TalviMex.android.TCY_K12.classes.UploadCertificate;
import com.TalviMex.android.TCY_K12.userprofile.MyProfileTutor;
import com.TalviMex.android.TCY_K12.userprofile.ProfileAllAttendance;
import com.TalviMex.android.TCY_K12.userprofile.adapters.ProfileAttendanceAdapter;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileAttendanceHandler;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;
import stubserver.TutorProfileApi;

/** Jobs 28 to 30 of tutor1: the profile, leave, the centre's feedback, month-wise reports and the certificate. */
@RunWith(AppTestRunner.class)
public class TutorProfileJobTest {
    /**
     * Screen dates: two-digit day, short English month name and four-digit year, as the profile
     * and leave rows print them.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    /**
     * Runs before each test, so the stub server is set up and the spinner property holds before
     * any screen starts.
     */
    @Before
    public void server() {
        AppFlow.server();
        // As on a device: a spinner tells its listener of a change of selection only.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void undo() {
        // Cleared so that test classes run after this one get Robolectric's usual spinner
        // behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // Drops what tutor 2001 sent during the test (feedback, the pending photo, certificates),
        // which later assertions count from empty.
        TutorProfileApi.forget("2001");
        // The username test renames tutor1 on the stub server; restoring it keeps the next test's
        // log-in working.
        StubServer.data().user("2001").addProperty("username", "tutor1");
    }

    @Test
    public void theProfileShowsCourseFeesAttendanceAndOpensThePayLinkAndTheDayWiseAttendance() {
        MyProfileTutor profile = profile(AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class));
        RecyclerView courses = profile.findViewById(R.id.course_view).findViewById(R.id.recycler);
        // The adapter is set only once the profile's reply has arrived, so rows can't be read
        // before this wait ends.
        AppFlow.waitUntil("the profile", () -> courses.getAdapter() != null);
        profile.findViewById(R.id.course_view).performClick();
        // The course section is clicked first, as a user opens it, and then its first row is read.
        assertEquals("Class X Foundation (2 years)", text(row(courses, 0), R.id.course_name));
        assertEquals("Class X Foundation, Batch A", text(row(courses, 0), R.id.batch_name));

        profile.findViewById(R.id.fee_view).performClick();
        RecyclerView fees = profile.findViewById(R.id.fee_view).findViewById(R.id.recycler);
        assertEquals(3, fees.getAdapter().getItemCount());
        assertEquals("Paid", text(row(fees, 0), R.id.status));
        // Row 2 is the third fee, the one still due; clicking its status opens the payment page.
        assertEquals("Due Date: 10 Jan 2027", text(row(fees, 2), R.id.date));
        row(fees, 2).findViewById(R.id.status).performClick();
        PaymentWebView payment = AppFlow.follow(profile, PaymentWebView.class);
        WebView web = payment.findViewById(R.id.webview);
        // Built from the stub server's second domain, so the expectation follows the stub data if
        // its domain list changes.
        assertEquals(StubServer.data().domains().get(1) + "/k12/ccpayment/payment_processor.php?beta_id=301&fee_id=3",
                shadowOf(web).getLastLoadedUrl());
        // The page hands its outcome to the app's HTMLOUT interface.
        assertNotNull(shadowOf(web).getJavascriptInterface("HTMLOUT"));

        // tutor_ppt.json's past classes: two attended, two days inside the approved leave, three missed.
        profile.findViewById(R.id.attendance_view).performClick();
        RecyclerView batches = profile.findViewById(R.id.attendance_view).findViewById(R.id.recycler);
        // Two attended out of seven past classes (2 present, 2 leave, 3 missed): 2 / 7 = 0.2857,
        // shown as 28.57%.
        assertEquals("28.57%", text(row(batches, 0), R.id.attendance_percentage));
        row(batches, 0).performClick();
        ProfileAllAttendance days = AppFlow.follow(profile, ProfileAllAttendance.class);
        RecyclerView list = days.findViewById(R.id.recycler);
        AppFlow.waitUntil("the day-wise attendance", () -> list.getAdapter() != null);
        // One row per past class, so the seven classes counted in the percentage above.
        assertEquals(7, list.getAdapter().getItemCount());
        // The first row is the class two days ago, the one marked Present.
        assertEquals(LocalDate.now().minusDays(2).format(SHOWN), text(row(list, 0), R.id.date));
        assertEquals("Present", text(row(list, 0), R.id.status));
        // The seventh and last row is a leave day.
        assertEquals("Leave", text(row(list, 6), R.id.status));
    }

    @Test
    public void batchesOfOneBandKeepTheirOwnBarsAndTheDayWiseAttendanceOffersARetryWhenTheNetworkDropsBeforeItsReply() {
        MyProfileTutor profile = profile(AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class));
        RecyclerView batches = profile.findViewById(R.id.attendance_view).findViewById(R.id.recycler);
        AppFlow.waitUntil("the profile", () -> batches.getAdapter() != null);
        profile.findViewById(R.id.attendance_view).performClick();
        // A second batch in the red band of the first one's 28.57%.
        ProfileAttendanceHandler second = new ProfileAttendanceHandler();
        // Its 10% is, like the first batch's 28.57%, in the lowest colour band, so both rows use
        // the same band's bar.
        second.setBatch_name("Class X Foundation, Batch B");
        second.setPercentage("10");
        ((ProfileAttendanceAdapter) batches.getAdapter()).list.add(second);
        batches.getAdapter().notifyDataSetChanged();
        // Progress 28 (the fraction dropped) becomes 2800 out of 10000, and 10 becomes 1000;
        // distinct levels show that each row keeps its own bar level rather than the one set last.
        assertEquals(2800, barLevel(row(batches, 0)));
        assertEquals(1000, barLevel(row(batches, 1)));

        // The reply is held back until the network is gone.
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks started by the click go into held instead of running, so their requests can
        // be sent after the network is turned off.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ProfileAllAttendance days;
        try {
            row(batches, 0).performClick();
            days = AppFlow.follow(profile, ProfileAllAttendance.class);
        } finally {
            // Reset in finally so that, even if follow() fails, later AsyncTasks run normally.
            ShadowPausedAsyncTask.reset();
        }
        AppFlow.online(false);
        // The held tasks now make their requests offline, which is the failure the screen must
        // answer with a retry.
        held.forEach(Runnable::run);
        View retry = days.findViewById(R.id.no_network);
        AppFlow.waitUntil("the retry", () -> retry.getVisibility() == View.VISIBLE);
        // While the retry shows, the list is hidden.
        assertEquals(View.GONE, days.findViewById(R.id.content_layer).getVisibility());
        AppFlow.online(true);
        retry.performClick();
        RecyclerView list = days.findViewById(R.id.recycler);
        // Back online, the retry loads the same seven days as the first test.
        AppFlow.waitUntil("the day-wise attendance", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTakenUsernameIsRefusedAFreeOneIsKeptAndANewPhotoWaitsForApproval() throws IOException {
        // Native graphics make JPEG decoding, cropping and getPixel real, which the photo checks
        // below depend on.
        TutorDashboardNew home = AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class);
        MyProfileTutor profile = profile(home);
        View change = profile.findViewById(R.id.change_username);
        AppFlow.waitUntil("the profile", () -> change.getVisibility() == View.VISIBLE);
        change.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's only text field is found by type.
        EditText name = first(dialog.getWindow().getDecorView(), EditText.class);
        name.setText("student1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.waitUntil("the refusal", () -> "This username is already taken.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused name leaves the dialog open, so the second name is typed into the same dialog.
        assertTrue(dialog.isShowing());
        name.setText("meera.iyer");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The change link is hidden once the server has accepted a name.
        AppFlow.waitUntil("the change", () -> change.getVisibility() == View.GONE);
        assertEquals("meera.iyer", StubServer.data().user("2001").get("username").getAsString());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Without an activity for ACTION_IMAGE_CAPTURE the take-photo option has no camera app to
        // start.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        profile.findViewById(R.id.pencil_icon).performClick();
        TextView take = ShadowDialog.getLatestDialog().findViewById(R.id.take_image_text);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time, at most 100 tasks, so a dialog that keeps
        // posting layout work fails the assertion below instead of hanging idle().
        for (int task = 0; task < 100 && !looper.isIdle(); task++)
            looper.runOneTask();
        assertTrue("the photo dialog keeps laying out", looper.isIdle());
        // Index 1 of the compound drawables is the top one, so the option's icon has been set
        // above its text.
        assertNotNull(take.getCompoundDrawables()[1]);
        take.performClick();
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The app asked the camera to write to EXTRA_OUTPUT; the JPEG is written to that path
        // before the result arrives, as a camera app would.
        photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent());
        CropImageActivity crop = AppFlow.follow(profile, CropImageActivity.class);
        // The crop screen's loading dialog closes once the picture is loaded; done is clicked only
        // after that.
        AppFlow.waitUntil("the photo in the crop screen", () -> !ShadowDialog.getLatestDialog().isShowing());
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        AppFlow.waitUntil("the crop", crop::isFinishing);
        // The crop screen is not the profile's own activity, so its result is handed back by hand.
        shadowOf(profile).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        TextView pending = profile.findViewById(R.id.request_photo_change);
        AppFlow.waitUntil("the photo to wait for approval", () -> pending.getVisibility() == View.VISIBLE);
        assertEquals("Updated image is pending for approval", pending.getText().toString());
        Bitmap sent = BitmapFactory.decodeStream(new ByteArrayInputStream(TutorProfileApi.pendingPhoto("2001")));
        // The crop makes the 640x480 photo square, so the stored upload must have equal sides.
        assertEquals(sent.getWidth(), sent.getHeight());
        assertPhoto(sent);
    }

    @Test
    public void aLeaveAppliedFromTheLeaveRecordsIsListedPending() {
        MyProfileTutor profile = profile(AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class));
        View records = profile.findViewById(R.id.leave_record_view);
        AppFlow.waitUntil("the leave records", () -> records.getVisibility() == View.VISIBLE);
        records.performClick();
        records.findViewById(R.id.view_more).performClick();
        LeaveStatus status = AppFlow.follow(profile, LeaveStatus.class);
        RecyclerView list = status.findViewById(R.id.recycler);
        // The stub data holds three leave records for this tutor.
        AppFlow.waitUntil("the records", () -> list.getAdapter().getItemCount() == 3);

        status.findViewById(R.id.applyLeave).performClick();
        TutorApplyLeave apply = AppFlow.follow(status, TutorApplyLeave.class);
        // The batch check boxes are added at run time; the one for Batch A gets id 11, so the test
        // waits until it exists.
        AppFlow.waitUntil("the batches", () -> apply.findViewById(11) != null);
        ((CheckBox) apply.findViewById(11)).setChecked(true);
        // Five days ahead, so the leave lies in the future, and two days long.
        LocalDate from = LocalDate.now().plusDays(5), to = from.plusDays(1);
        pickDate(apply, R.id.from_date, from);
        pickDate(apply, R.id.to_date, to);
        ((EditText) apply.findViewById(R.id.reason)).setText("Sister's wedding");
        ViewGroup form = (ViewGroup) apply.findViewById(R.id.reason).getParent();
        // The submit button has no id used here; it is the view right after the reason field in
        // the same parent.
        form.getChildAt(form.indexOfChild(apply.findViewById(R.id.reason)) + 1).performClick();

        LeaveStatus after = AppFlow.follow(apply, LeaveStatus.class);
        RecyclerView applied = after.findViewById(R.id.recycler);
        // Three records plus the new one, which the list shows first.
        AppFlow.waitUntil("the new record", () -> applied.getAdapter().getItemCount() == 4);
        View first = row(applied, 0);
        assertEquals(from.format(SHOWN) + " - " + to.format(SHOWN), text(first, R.id.date));
        assertEquals("Pending", text(first, R.id.status));
        assertEquals("Class X Foundation, Batch A", text(first, R.id.batch_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCentreIsRatedAMonthsReportOpensAndACertificateIsUploaded() throws IOException {
        JsonObject tutor = StubServer.data().user("2001").getAsJsonObject("tutor");
        // The flag is 1 only while the log-in reply is built; the finally block sets it back so
        // the shared stub data is unchanged for other tests.
        tutor.addProperty("ntse", 1);
        TutorDashboardNew home;
        try {
            home = AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class);
        } finally {
            tutor.addProperty("ntse", 0);
        }
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.feedback, 0);
        TutorFeedback feedback = AppFlow.follow(home, TutorFeedback.class);
        ((RatingBar) feedback.findViewById(R.id.customRatingBar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.message)).setText("Doubt sessions help a lot.");
        feedback.findViewById(R.id.btn_submit).performClick();
        AppFlow.waitUntil("the feedback", () -> !TutorProfileApi.feedback("2001").isEmpty());
        JsonObject sent = TutorProfileApi.feedback("2001").get(0);
        assertEquals(4.0, sent.get("rating").getAsDouble(), 0);
        // The rating goes to the tutor's centre, id 21 in the stub data.
        assertEquals("21", sent.get("center_id").getAsString());

        tap(home, R.id.lin_more);
        MoreActivity more = AppFlow.follow(home, MoreActivity.class);
        tap(more, R.id.lin_ntseReport);
        MonthWiseReports reports = AppFlow.follow(more, MonthWiseReports.class);
        RecyclerView months = reports.findViewById(R.id.HistoryFragmentRecycler);
        AppFlow.waitUntil("the reports", () -> months.getAdapter() != null);
        // Reports are titled by full month name and year, here those of the date two days back.
        String month = LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
        assertEquals(month, text(row(months, 0), R.id.title));
        row(months, 0).performClick();
        // Screens started before (the feedback's, the dashboard's) are passed over.
        Intent viewer = AppFlow.started(reports, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/pdf", viewer.getType());
        // Read as a viewer would (closing Robolectric's file descriptor fails on Java 17's modules).
        InputStream pdf = reports.getContentResolver().openInputStream(viewer.getData());
        assertTrue(new String(pdf.readAllBytes(), StandardCharsets.ISO_8859_1).contains("Monthly report: " + month));

        tap(more, R.id.lin_tpiCertificates);
        UploadCertificate upload = AppFlow.follow(more, UploadCertificate.class);
        // ProfilePhotoJobTest.Media is given the certificate file and registered under
        // MediaStore's authority, so the gallery address below is answered by it.
        ProfilePhotoJobTest.Media.picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "certificate.jpg");
        ProfilePhotoJobTest.Media.picture.getParentFile().mkdirs();
        photo(ProfilePhotoJobTest.Media.picture);
        Robolectric.buildContentProvider(ProfilePhotoJobTest.Media.class).create(MediaStore.AUTHORITY);
        upload.findViewById(R.id.btn_choose).performClick();
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9)));
        upload.findViewById(R.id.btn_upload).performClick();
        TextView status = upload.findViewById(R.id.status_text);
        AppFlow.waitUntil("the upload", () -> status.getText().toString().startsWith("Your certificate has been uploaded."));
        // Exactly one certificate is stored, and it decodes to photo()'s picture.
        assertEquals(1, TutorProfileApi.certificates("2001").size());
        assertPhoto(BitmapFactory.decodeStream(new ByteArrayInputStream(TutorProfileApi.certificates("2001").get(0))));
    }

    /** The level of a row's attendance bar: its progress out of 10000. */
    private static int barLevel(View row) {
        ProgressBar bar = row.findViewById(R.id.attendance_progress);
        // The progress layer's drawable level is progress scaled to 0 to 10000 against the bar's
        // maximum.
        return ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getLevel();
    }

    private static MyProfileTutor profile(TutorDashboardNew home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.my_profile, 0);
        return AppFlow.follow(home, MyProfileTutor.class);
    }

    private static void pickDate(Activity screen, int field, LocalDate date) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so the month is one less than LocalDate's.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date set by the dialog reach the field before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picture sent is photo()'s, decoded (under native graphics a non-picture decodes to null, not black). */
    private static void assertPhoto(Bitmap sent) {
        assertNotNull("the sent file is no picture", sent);
        // The centre pixel is read, away from edges where cropping and JPEG loss blur the colour.
        int pixel = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2);
        // A tolerance of 12 per channel absorbs JPEG re-encoding, so 200 passes anywhere from 188
        // to 212.
        assertEquals(200, Color.red(pixel), 12);
        assertEquals(120, Color.green(pixel), 12);
        assertEquals(30, Color.blue(pixel), 12);
    }

    /** A 640x480 JPEG, as a camera writes it. */
    private static void photo(File file) throws IOException {
        // Landscape, not square, so the crop's output being square proves that the crop happened.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 30));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
