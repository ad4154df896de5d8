/*
 * Checks where the launcher start leads: to the log-in screen with no saved user, to the student
 * or tutor home for a saved user of each kind, and to an update dialog when the server reports a
 * higher version code. Each test brings up the server first, and the version code is set back to 1
 * afterwards because the server's data outlives each test.
 */
package com.TalviMex.android.TCY_K12;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Job 1: the start, from the launcher. */
@RunWith(AppTestRunner.class)
public class SplashScreenTest {
    @Before
    public void server() {
        AppFlow.server();
    }

    @After
    public void versionBack() {
        StubServer.data().setVersionCode(1);
    }

    @Test
    public void withNoSavedUserTheLogInScreenOpens() {
        AppFlow.follow(AppFlow.launch(), LoginSignupBase.class);
    }

    @Test
    public void aSavedStudentLogsInToTheHomepage() {
        AppFlow.startAs("student1", "pass1001", B2CHomepage.class);
    }

    @Test
    public void aSavedTutorLogsInToTheTutorDashboard() {
        AppFlow.startAs("tutor1", "pass2001", TutorDashboardNew.class);
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() {
        // Version code 2 is above the 1 that the other tests expect, which is what brings up the
        // update dialog.
        StubServer.data().setVersionCode(2);
        SplashScreen splash = AppFlow.launch();
        AppFlow.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.update) != null);
    }
}
