/*
 * Drives the app's school-side screens end to end under Robolectric, against the stub server that
 * AppFlow starts before each test. The tests cover linking, switching and unlinking school
 * accounts, and taking an assigned test until it moves to the attempted tab. They also walk a
 * school student's material, tests, messages and reports, then the fee screen's failed payment and
 * the offline retry of messages. Each test logs in with AppFlow.startAs, reaches screens by
 * clicking views and reading them with AppFlow.follow, and polls with AppFlow.waitUntil for data
 * that arrives later. The private helpers make list rows exist before they are read: count gives
 * data rows without header or footer rows, row lays a ListView out before indexing it, and tab
 * finds the list inside a pager fragment.
 */
package com.TalviMex.android.TCY_K12.jobs;

import static com.TalviMex.android.TCY_K12.AppFlow.okDialog;
import static com.TalviMex.android.TCY_K12.AppFlow.started;
import static com.TalviMex.android.TCY_K12.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.Jsinterfaces.JavaScriptInterfaceNew;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.AccountListingSAS;
import com.TalviMex.android.TCY_K12.classes.AssignedTestsActivity;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.FeeActivity;
import com.TalviMex.android.TCY_K12.classes.Messages;
import com.TalviMex.android.TCY_K12.classes.Reports;
import com.TalviMex.android.TCY_K12.classes.SASHomepage;
import com.TalviMex.android.TCY_K12.classes.StudyMaterial;
import com.TalviMex.android.TCY_K12.classes.TADashboard;
import com.TalviMex.android.TCY_K12.classes.TestHistorySAS;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.classes.ViewMessage;
import com.TalviMex.android.TCY_K12.classes.WebLink;
import com.TalviMex.android.TCY_K12.fragments.Assigned;
import com.TalviMex.android.TCY_K12.fragments.MissedTests;
import com.TalviMex.android.TCY_K12.fragments.UpcomingTests;
import com.TalviMex.android.TCY_K12.testplatform.TestAnalysisNew;
import com.TalviMex.android.TCY_K12.testplatform_new.TestInfo;
import com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Jobs 17 and 18: the school-linked account of student2; job 19: the school home of student19, a school student. */
@RunWith(AppTestRunner.class)
public class SchoolJobTest {
    /**
     * Starts the stub server through AppFlow before every test, so the log-in at the top of each
     * test has a backend to answer it.
     */
    @Before
    public void server() {
        AppFlow.server();
    }

    /**
     * Links one account by its code after a code whose student has no school account is refused.
     * It then switches to the linked account, checks that both linked-id preferences change, and
     * deletes the link with a long press. The list count goes from 1 to 2 and back to 1 across
     * these steps.
     */
    @Test
    public void linkedAccountsAreLinkedListedSwitchedAndDeleted() {
        B2CHomepage home = AppFlow.startAs("student2", "pass1002", B2CHomepage.class);
        home.findViewById(R.id.sas_account).performClick();
        // The school-account tile on the home opens TADashboard, whose header names the linked
        // school and student.
        TADashboard ta = AppFlow.follow(home, TADashboard.class);
        assertEquals("Green Valley School", text(ta, R.id.school_name));
        assertEquals("Ravi Kumar", text(ta, R.id.person_name));

        home.findViewById(R.id.switch_icon).performClick();
        AccountListingSAS accounts = AppFlow.follow(home, AccountListingSAS.class);
        ListView list = accounts.findViewById(R.id.common_list);
        // The listing is loaded over the network, so its row count is polled; before any link,
        // only the user's own account is listed.
        AppFlow.waitUntil("the own account", () -> count(list) == 1);
        // A student with no school account is refused, and the refusal is shown.
        accounts.findViewById(R.id.add_k12_accnt).performClick();
        // The add button opens a dialog, and ShadowDialog.getLatestDialog returns it so that its
        // code field and add button can be reached.
        Dialog refused = ShadowDialog.getLatestDialog();
        ((EditText) refused.findViewById(R.id.student_code)).setText("K12S1003");
        refused.findViewById(R.id.add_acnt).performClick();
        okDialog("Neha Singh has no school account to link.");
        // The add dialog is opened again for the second code, and the new dialog is read from
        // ShadowDialog in the same way.
        accounts.findViewById(R.id.add_k12_accnt).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.student_code)).setText("K12S1012");
        add.findViewById(R.id.add_acnt).performClick();
        okDialog("Tara Menon has been linked to your account.");
        // A successful link reloads the list, which then holds the own account plus the linked
        // one.
        AppFlow.waitUntil("the linked account", () -> count(list) == 2);

        // Tap Tara's row and switch: the school account's preferences follow hers.
        list.performItemClick(row(list, 1), 1, 1);
        // Tapping row 1, the linked account, asks for confirmation; the positive button confirms
        // the switch, after which the listing starts B2CHomepage.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        B2CHomepage switched = AppFlow.follow(accounts, B2CHomepage.class);
        // After the switch, both linked-id preferences hold the linked student's ids, and the
        // dashboard opened next shows the linked student's name.
        assertEquals("5012", pref("k12_linked_id"));
        assertEquals("7012", pref("sas_linked_id"));
        switched.findViewById(R.id.sas_account).performClick();
        assertEquals("Tara Menon", text(AppFlow.follow(switched, TADashboard.class), R.id.person_name));

        // A long press deletes the link again.
        switched.findViewById(R.id.switch_icon).performClick();
        AccountListingSAS again = AppFlow.follow(switched, AccountListingSAS.class);
        ListView list2 = again.findViewById(R.id.common_list);
        AppFlow.waitUntil("both accounts", () -> count(list2) == 2);
        // The long-press listener is called directly with the laid-out row at position 1, using
        // the same arguments that ListView passes on a real long press.
        list2.getOnItemLongClickListener().onItemLongClick(list2, row(list2, 1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        okDialog("Tara Menon has been removed from your linked accounts.");
        // Once the removal is confirmed, the list drops back to the own account alone.
        AppFlow.waitUntil("the own account alone", () -> count(list2) == 1);
    }

    /**
     * Takes the first upcoming assigned test with one right answer and checks that it then appears
     * under the attempted tab labelled Check Result. The upcoming tab shrinks from two tests to
     * one.
     */
    @Test
    public void anAssignedTestIsTakenAndMovesFromUpcomingToAttempted() {
        B2CHomepage home = AppFlow.startAs("student2", "pass1002", B2CHomepage.class);
        home.findViewById(R.id.sas_account).performClick();
        TADashboard ta = AppFlow.follow(home, TADashboard.class);
        ta.findViewById(R.id.assigned_test).performClick();
        AssignedTestsActivity assigned = AppFlow.follow(ta, AssignedTestsActivity.class);
        // tab waits until each fragment has a view and returns that view's list; the row counts
        // are polled separately because the rows arrive after the view.
        ListView upcoming = tab(assigned, UpcomingTests.class), missed = tab(assigned, MissedTests.class);
        AppFlow.waitUntil("the upcoming tests", () -> count(upcoming) == 2);
        AppFlow.waitUntil("the missed test", () -> count(missed) == 1);
        assertEquals("Chemical Reactions: Chapter Test 1", text(row(missed, 0), R.id.test_name));
        assertEquals("Real Numbers: Chapter Test 1", text(row(upcoming, 0), R.id.test_name));
        // Only the first upcoming test can be taken now and shows Take Test; the second shows the
        // plain upcoming label, so only the first row is tapped.
        assertEquals("Take Test", text(row(upcoming, 0), R.id.upcoming));
        assertEquals("upcoming", text(row(upcoming, 1), R.id.upcoming));

        // A tap within a second of the device's start counts as a double tap: the user reads first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(upcoming, 0).findViewById(R.id.rel_row).performClick();
        TestInfo info = AppFlow.follow(assigned, TestInfo.class);
        // TestInfo fetches the test's sections before showing its info panel, and Start is pressed
        // only once that panel is visible.
        AppFlow.waitUntil("the test's sections", () -> info.findViewById(R.id.testInfo).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.startbtn).performClick();
        TestPlatform platform = AppFlow.follow(info, TestPlatform.class);
        // The first question's right answer (4 marks); the others are left unanswered.
        WebView page = platform.findViewById(R.id.passWeb);
        ((JavaScriptInterfaceNew) shadowOf(page).getJavascriptInterface("Android_Normal_Test")).setSelectedOption("2");
        // The bridge registered on the question WebView as Android_Normal_Test receives the answer
        // as the page would send it. Evaluate from the menu then asks for confirmation.
        shadowOf(platform).clickMenuItem(R.id.evaluate_test);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // The submitted attempt is uploaded through AppFlow.runUploads before the analysis screen
        // is read.
        AppFlow.runUploads();
        TestAnalysisNew analysis = AppFlow.follow(platform, TestAnalysisNew.class);
        AppFlow.waitUntil("the score card", () -> text(analysis, R.id.txt_testname).equals("Real Numbers: Chapter Test 1"));
        // 4/18 is the four marks of the one right answer out of the test's eighteen.
        assertEquals("4/18", text(analysis, R.id.score_value));

        // The analysis's home button returns to TADashboard, and the assigned tests are opened
        // afresh from there to read the updated lists.
        analysis.findViewById(R.id.home).performClick();
        TADashboard back = AppFlow.follow(analysis, TADashboard.class);
        back.findViewById(R.id.assigned_test).performClick();
        AssignedTestsActivity after = AppFlow.follow(back, AssignedTestsActivity.class);
        ListView attempted = tab(after, Assigned.class), upcomingAfter = tab(after, UpcomingTests.class);
        AppFlow.waitUntil("the attempted test", () -> count(attempted) == 1);
        assertEquals("Real Numbers: Chapter Test 1", text(row(attempted, 0), R.id.test_name));
        assertEquals("Check Result", text(row(attempted, 0), R.id.upcoming));
        // There were two upcoming tests before and one after, so the taken test has left the
        // upcoming tab.
        AppFlow.waitUntil("the upcoming test left", () -> count(upcomingAfter) == 1);
    }

    /**
     * Logs in a school student and reaches the school home through the Help page's home button. It
     * then walks the home's tiles: one study file downloaded and handed to a PDF viewer, one
     * upcoming test, two pages of messages, and the reports with a downloaded score report.
     */
    @Test
    public void aSchoolStudentsHomeOpensTheMaterialTestsMessagesAndReports() throws IOException {
        B2CHomepage home = AppFlow.startAs("student19", "pass1019", B2CHomepage.class);
        // The log-in opens B2CHomepage; the home button of the drawer's Help page takes a school
        // student (user_type 1) to the school home.
        WebLink help = AppFlow.follow(StudentHomeJobTest.clickRow(home, R.id.help), WebLink.class);
        help.getSupportActionBar().getCustomView().findViewById(R.id.home).performClick();
        SASHomepage sas = AppFlow.follow(help, SASHomepage.class);
        assertEquals("Sunrise Public School", text(sas, R.id.dp_name));
        assertEquals("Kavya Pillai", text(sas, R.id.st_name));

        sas.findViewById(R.id.study_material).performClick();
        StudyMaterial material = AppFlow.follow(sas, StudyMaterial.class);
        ListView files = material.findViewById(R.id.common_list);
        // A single file is listed; its download icon downloads it and starts a viewer, found by
        // viewer, whose file must begin with the PDF signature.
        AppFlow.waitUntil("the study material", () -> count(files) == 1);
        assertEquals("Polynomials Worksheet", text(row(files, 0), R.id.test_name));
        row(files, 0).findViewById(R.id.download_icon).performClick();
        assertTrue(read(viewer(material, "application/pdf")).startsWith("%PDF"));

        sas.findViewById(R.id.assigned_tests).performClick();
        ListView upcoming = tab(AppFlow.follow(sas, AssignedTestsActivity.class), UpcomingTests.class);
        // The school student's assigned tests show one upcoming test, found through the same tab
        // helper as for the linked account.
        AppFlow.waitUntil("the upcoming test", () -> count(upcoming) == 1);
        assertEquals("Real Numbers: Chapter Test 1", text(row(upcoming, 0), R.id.test_name));

        sas.findViewById(R.id.messages).performClick();
        Messages messages = AppFlow.follow(sas, Messages.class);
        ListView inbox = messages.findViewById(R.id.common_list);
        // Five messages a page: once the list is shown to its end, the second page follows.
        AppFlow.waitUntil("both pages of messages", () -> row(inbox, 0) != null && count(inbox) == 6);
        // Position 5 is the sixth message, the first of the second page at five per page, so
        // opening it proves that the second page was loaded and can be tapped.
        inbox.performItemClick(row(inbox, 5), 5, 5);
        ViewMessage message = AppFlow.follow(messages, ViewMessage.class);
        assertEquals("Class Teacher", text(message, R.id.msg_title));
        assertEquals("Welcome to class 9. The timetable is on the notice board.", text(message, R.id.msg_text));

        // Reports lists a page of each school test taken and opens the test history.
        sas.findViewById(R.id.reports).performClick();
        // Reports is opened from the same school home as the other tiles, and its list of links is
        // polled like the others.
        Reports reports = AppFlow.follow(sas, Reports.class);
        ListView links = reports.findViewById(R.id.action);
        // One report link is listed per school test taken; the only one here is the first unit
        // test.
        AppFlow.waitUntil("the reports", () -> count(links) == 1);
        assertEquals("Unit Test 1: Polynomials", text(row(links, 0), R.id.action_btn));
        reports.findViewById(R.id.test_history).performClick();
        TestHistorySAS history = AppFlow.follow(reports, TestHistorySAS.class);
        ListView tests = history.findViewById(R.id.common_list);
        AppFlow.waitUntil("the test history", () -> count(tests) == 1);
        assertEquals("Unit Test 1: Polynomials", text(row(tests, 0), R.id.testname));
        // The history row shows 17 out of 25, the same figures that the downloaded PDF must
        // contain.
        assertEquals("Score 17/25", text(row(tests, 0), R.id.score_txt));
        row(tests, 0).findViewById(R.id.download).performClick();
        // The download asks for confirmation before it writes the report and starts the viewer.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(read(viewer(history, "application/pdf")).contains("Score: 17 / 25"));
    }

    /**
     * Opens the fee screen directly and checks the total, paid and balance figures and the two
     * instalments. It then pays the due instalment and checks the failure dialog produced by the
     * payment's answer.
     */
    @Test
    public void theFeesAreShownAndAPaymentOfTheDueInstalmentAnswersUnpaid() {
        // The tutor logs in first so that the fee screen opens with a logged-in session.
        AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class);
        // The tutor dashboard hides its Fee item, so the fee screen is started as that item would.
        FeeActivity fees = Robolectric.buildActivity(FeeActivity.class).setup().get();
        // A total of 24000 with 12000 paid leaves the 12000 balance checked below; the total is
        // polled because the summary is filled in after the fee request answers.
        AppFlow.waitUntil("the fee summary", () -> text(fees, R.id.total_val).equals("24000"));
        assertEquals("12000", text(fees, R.id.paid_val));
        assertEquals("12000", text(fees, R.id.balance_val));
        RecyclerView instalments = fees.findViewById(R.id.recycler);
        assertEquals(2, instalments.getAdapter().getItemCount());
        // The RecyclerView has child views only after measure and layout; 480 by 2000 pixels holds
        // both instalments, so child 1 is the second one, the due instalment.
        instalments.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        instalments.layout(0, 0, 480, 2000);
        View due = instalments.getChildAt(1);
        assertEquals("Due", text(due, R.id.Status));
        due.findViewById(R.id.pay_now).performClick();
        // The answer dialog is kept in the static CommonUtilities.dialog, so it is read from there
        // rather than from ShadowDialog.
        AppFlow.waitUntil("the payment's answer", () -> CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing());
        assertEquals("Payment failed", ((TextView) CommonUtilities.dialog.findViewById(R.id.title)).getText().toString());
        // The order number ends in digits that the test does not fix, so the message is matched
        // against a pattern with \d+ instead of compared exactly.
        assertTrue(((TextView) CommonUtilities.dialog.findViewById(R.id.text)).getText().toString()
                .matches("The payment of 12000 for order K12FEE2001-\\d+ was not completed. Nothing was charged."));
    }

    /**
     * With the network off, Messages must show its error layout and no loading dialog; once back
     * online, the retry button loads the messages.
     */
    @Test
    public void messagesOpenedOfflineOfferARetryInsteadOfALoader() {
        AppFlow.startAs("student19", "pass1019", B2CHomepage.class);
        // Connectivity is switched off only after the log-in, so only the Messages screen meets
        // the offline state.
        AppFlow.online(false);
        Messages messages = Robolectric.buildActivity(Messages.class).setup().get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.error_layout).getVisibility());
        AppFlow.online(true);
        messages.findViewById(R.id.btn_action).performClick();
        ListView inbox = messages.findViewById(R.id.common_list);
        // At least five rows means one full page of five messages has loaded; the second page may
        // already have followed.
        AppFlow.waitUntil("the messages", () -> count(inbox) >= 5);
    }

    // ------------------------------------------------------------------ helpers

    /** The file viewer the screen starts (ACTION_VIEW of that type), once the download is done. */
    private static Uri viewer(Activity screen, String type) {
        // started picks, among the intents that screen started, an ACTION_VIEW of the given MIME
        // type; its data is the URI of the downloaded file.
        return started(screen, next -> Intent.ACTION_VIEW.equals(next.getAction()) && type.equals(next.getType())).getData();
    }

    /** The file behind the URI the viewer was given (the provider's root "external" is the shared storage). */
    private static String read(Uri uri) throws IOException {
        // The URI must come from the app's own provider authority. Its path begins with the root
        // name external, which stands for shared external storage, so stripping that prefix gives
        // the path under that directory: /external/a/b.pdf becomes a/b.pdf.
        assertEquals("com.TalviMex.android.TCY_K12.provider", uri.getAuthority());
        File file = new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
        // ISO-8859-1 maps every byte to exactly one character, so binary PDF bytes decode without
        // loss and text such as %PDF can be searched.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** The list of one of the assigned tests' tabs (UpcomingTests, Assigned, MissedTests). */
    private static ListView tab(AssignedTestsActivity activity, Class<? extends Fragment> type) {
        // A one-element array lets the lambda store the fragment it finds, because captured locals
        // must be effectively final. The loop keeps the last matching fragment that has a view; a
        // fragment without a view is skipped because its list does not exist yet.
        Fragment[] page = new Fragment[1];
        AppFlow.waitUntil("the tab " + type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null)
                    page[0] = f;
            return page[0] != null;
        });
        return page[0].getView().findViewById(R.id.common_list);
    }

    private static int count(ListView list) {
        // HeaderViewListAdapter counts header and footer views as items, so subtracting them
        // leaves only data rows, and a null adapter counts as 0. For example, six messages plus
        // one loading footer give an adapter count of 7 and a result of 6.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** The row on screen at that position, once the list is laid out. */
    private static View row(ListView list, int position) {
        // Pending main-thread work runs first, so the adapter's latest data is in place before the
        // list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring exactly 480 by 2000 and laying the list out makes it create child views for
        // the rows that fit in that area.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // getChildAt indexes only the rows on screen, so the adapter position is offset by the
        // first visible position; a position that is not on screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String pref(String key) {
        // The preference is read through SharedPrefManager with the application context, not the
        // context of any particular screen.
        return SharedPrefManager.getPrefVal(RuntimeEnvironment.getApplication(), key);
    }
}
