/*
 * Robolectric tests of the reports list and the personal trainer, built on student41's test
 * attempt, which the setup posts to the stub server before each test. Helpers from PacksJobTest
 * sign in, buy a test pack and find rows or text inside views. The first test lists one report,
 * switches subject through the floating menu, opens the report's PDF and mails it. The second
 * marks a weak area revised in the trainer and finds it again through the reports filter. The
 * third shows that a student without a pack gets the same subscribe message on both screens.
 */
package com.TalviMex.android.TCY_K12.jobs;

import static com.TalviMex.android.TCY_K12.jobs.PacksJobTest.buyTestPack;
import static com.TalviMex.android.TCY_K12.jobs.PacksJobTest.home;
import static com.TalviMex.android.TCY_K12.jobs.PacksJobTest.row;
import static com.TalviMex.android.TCY_K12.jobs.PacksJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.MyReports;
import com.TalviMex.android.TCY_K12.classes.MyTrainerNew;
import com.TalviMex.android.TCY_K12.classes.PersonalTrainer;
import com.TalviMex.android.TCY_K12.classes.ReportsFilter;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.Request;
import stubserver.ReportsApi;
import stubserver.StubServer;

/** Jobs 15 and 16: my reports and the personal trainer, from the tests student41 took. */
@RunWith(AppTestRunner.class)
public class ReportsJobTest {
    /**
     * Label of the weak area from the attempt, matched as row text in the trainer, its revised
     * page and the personal trainer list.
     */
    private static final String WEAK_AREA = "Chemical Reactions and Equations: Reactions";

    @Before
    public void server() throws Exception {
        AppFlow.server();
        // student41's attempt of test 8201, uploaded as the app does: the first question wrong,
        // the second right, the third left (stored once; later uploads are refused), and rated on
        // the home's prompt.
        String xml = "<test user_id=\"5141\" test_id=\"8201\"><question question_id=\"820101\" answer_given=\"3\"/>"
                + "<question question_id=\"820102\" answer_given=\"1\"/><question question_id=\"820103\" answer_given=\"u\"/></test>";
        // Posts the attempt first, then the rating, each with a blocking execute(), so both are
        // stored before the test body runs. Each response is closed without being read.
        for (FormBody body : new FormBody[]{
                new FormBody.Builder().add("action", "submit_test_data").add("uid", "5141").add("testid", "8201").add("XML", xml).build(),
                new FormBody.Builder().add("action", "dashboard_rating").add("user_id", "5141").add("test_id", "8201").add("rating", "4").build()})
            CommonUtilities.getUnsafeOkHttpClient().newCall(new Request.Builder().post(body)
                    .url(StubServer.data().domains().get(0) + "/app/sas_wts_Services/k12_app_services_20.php").build()).execute().close();
    }

    /**
     * Clicks each FloatingActionButton in the menu whose label equals label exactly; a label with
     * no match clicks nothing.
     */
    private static void tapFab(MyReports reports, String label) {
        FloatingActionMenu menu = reports.findViewById(R.id.menu);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (menu.getChildAt(i) instanceof FloatingActionButton && label.equals(((FloatingActionButton) menu.getChildAt(i)).getLabelText()))
                menu.getChildAt(i).performClick();
    }

    @Test
    public void reportsListBySubjectAndTheirPdfIsOpenedAndMailed() throws Exception {
        // A pack is bought first; without one, both screens show only the subscribe message, as
        // the last test checks.
        B2CHomepage home = buyTestPack(home("student41", "pass1141"));
        home.findViewById(R.id.about_k12).performClick();
        MyReports reports = AppFlow.follow(home, MyReports.class);
        ListView list = reports.findViewById(R.id.report_list);
        AppFlow.waitUntil("the report", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Chemical Reactions: Chapter Test 1", ((TextView) row.findViewById(R.id.testname)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.score_date)).getText().toString().startsWith("Score 3/12  |  "));
        // The report must also be stored once in the local my_reports_record table for user 5141.
        assertEquals(1, CommonUtilities.getDBObject(reports).getFullCount("my_reports_record", "user_id LIKE '5141'"));

        // Math has no report, so the list gives way to the empty message; Science brings the
        // one-row list back.
        tapFab(reports, "Math");
        TextView message = reports.findViewById(R.id.error_message);
        AppFlow.waitUntil("no Math report", () -> message.isShown());
        assertEquals("No reports yet. Take a test to see its report here.", message.getText().toString());
        tapFab(reports, "Science");
        AppFlow.waitUntil("the Science report", () -> list.getAdapter().getCount() == 1 && list.isShown());

        // Tapping the row opens its options dialog: layer3 opens the PDF and layer4 mails it.
        list.performItemClick(row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.layer3).performClick();
        Intent[] view = new Intent[1];
        // The assignment inside the lambda keeps the first started activity, polling until there
        // is one.
        AppFlow.waitUntil("the PDF viewer", () -> (view[0] = shadowOf(reports).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // The PDF is saved under a path built from 1141 and 5141, and its first file must begin
        // with the %PDF header.
        File[] pdf = new File(CommonUtilities.getPath(reports, "1141/5141/My_Reports/Reports/", "")).listFiles();
        assertTrue(new String(Files.readAllBytes(pdf[0].toPath())).startsWith("%PDF"));

        list.performItemClick(row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.layer4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // ReportsApi.mailed("1141") lists the mail requests; the part after the last "|" is the
        // recipient address.
        AppFlow.waitUntil("the e-mail answer", () -> !ReportsApi.mailed("1141").isEmpty());
        assertTrue(ReportsApi.mailed("1141").get(0).endsWith("|student41@k12-one.example"));
    }

    @Test
    public void weakAreasArePendingUntilRevisedAndTheFilterShowsThemInThePersonalTrainer() throws Exception {
        B2CHomepage home = buyTestPack(home("student41", "pass1141"));
        home.findViewById(R.id.join_tseries).performClick();
        MyTrainerNew trainer = AppFlow.follow(home, MyTrainerNew.class);
        // Idling 100 ms lets the pager and its first page's recycler fill before rows are
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pager = trainer.findViewById(R.id.viewPager);
        row(trainer, R.id.recycler, WEAK_AREA).findViewById(R.id.tick).performClick();
        // Ticking the area and choosing check, then confirming, marks it revised. Page 0, pending,
        // then shows its empty message, and page 1, revised, lists the area.
        shadowOf(trainer).clickMenuItem(R.id.action_check);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        TextView pending = pager.getChildAt(0).findViewById(R.id.error_message);
        AppFlow.waitUntil("nothing pending", () -> pending.isShown());
        pager.setCurrentItem(1);
        AppFlow.waitUntil("the revised area", () -> text(pager.getChildAt(1), WEAK_AREA) != null);

        home.findViewById(R.id.about_k12).performClick();
        MyReports reports = AppFlow.follow(home, MyReports.class);
        reports.findViewById(R.id.filter).performClick();
        ReportsFilter filter = AppFlow.follow(reports, ReportsFilter.class);
        filter.findViewById(R.id.done).performClick();
        // The subject label is matched exactly, including its trailing spaces.
        text(filter.findViewById(R.id.subjects), "Science   ").performClick();
        row(filter, R.id.chapternames, "Chemical Reactions and Equations").findViewById(R.id.chap_selected).performClick();
        filter.findViewById(R.id.apply_btn).performClick();
        PersonalTrainer personal = AppFlow.follow(filter, PersonalTrainer.class);
        ListView areas = personal.findViewById(R.id.common_list);
        // The personal trainer must list two areas, one of them the area revised above.
        AppFlow.waitUntil("the revised area", () -> areas.getAdapter().getCount() == 2 && text(areas, WEAK_AREA) != null);
    }

    @Test
    public void withoutAPackReportsAndTrainerAnswerSubscribe() throws Exception {
        B2CHomepage home = home("student2", "pass1002");
        home.findViewById(R.id.about_k12).performClick();
        MyReports reports = AppFlow.follow(home, MyReports.class);
        TextView message = reports.findViewById(R.id.error_message);
        AppFlow.waitUntil("the subscribe answer", () -> message.isShown());
        assertTrue(message.getText().toString().startsWith("Reports and the Personal Trainer come with a K12 test pack."));
        // The button text keeps its leading space.
        assertEquals(" Know More", ((TextView) reports.findViewById(R.id.btn_action)).getText().toString());

        home.findViewById(R.id.join_tseries).performClick();
        MyTrainerNew trainer = AppFlow.follow(home, MyTrainerNew.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView bravo = trainer.findViewById(R.id.bravo_message);
        AppFlow.waitUntil("the subscribe banner", () -> bravo.isShown());
        // The trainer's banner must show the same text as the reports screen's message.
        assertEquals(message.getText().toString(), bravo.getText().toString());
    }
}
