/*
 * Tests how a user gets into the app: typed log-in for a student and a tutor, refused log-ins,
 * Google and Facebook sign-in, sign-up with taken fields refused, the forgotten-password flow, and
 * the settings screens ending in log-out. Each test starts through the local launch helper, which
 * waits for the permission prompt before answering it, then follows the started screens with
 * AppFlow.follow. It checks both the saved preferences and the server's stored user. Messages are
 * read from snackbar text views found in the screen's view tree, and dialogs are read through the
 * latest AlertDialog shown.
 */
package com.TalviMex.android.TCY_K12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.ForgetPassword;
import com.TalviMex.android.TCY_K12.LoginSignupBase;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.SplashScreen;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.ChangePassword;
import com.TalviMex.android.TCY_K12.classes.MyProfile;
import com.TalviMex.android.TCY_K12.classes.Settings;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Data;
import stubserver.StubServer;

/** Jobs 2 to 6: entering the app (log-in, social log-in, sign-up, forgot password, settings). */
@RunWith(AppTestRunner.class)
public class EntryJobTest {
    @Before
    public void server() {
        AppFlow.server();
    }

    /** Job 2: a student types the user name and password and lands on the student home. */
    @Test
    public void aStudentLogsInToTheHomepage() {
        LoginSignupBase login = loginScreen();
        type(login, R.id.user_name, "student1");
        type(login, R.id.pass_word, "pass1001");
        login.findViewById(R.id.login_btn).performClick();
        B2CHomepage home = AppFlow.follow(login, B2CHomepage.class);
        // A successful log-in saves the server's user id for student1 and the typed password in
        // the preferences.
        assertEquals("1001", SharedPrefManager.getPrefVal(home, "user_id"));
        assertEquals("pass1001", SharedPrefManager.getPrefVal(home, "password"));
    }

    @Test
    public void aTutorLogsInToTheTutorDashboard() {
        LoginSignupBase login = loginScreen();
        type(login, R.id.user_name, "tutor1");
        type(login, R.id.pass_word, "pass2001");
        login.findViewById(R.id.login_btn).performClick();
        TutorDashboardNew dashboard = AppFlow.follow(login, TutorDashboardNew.class);
        // The tutor is told apart by user_type 8 in the preferences, with the centre name taken
        // from the log-in answer.
        assertEquals(8, SharedPrefManager.getIntPrefVal(dashboard, "user_type"));
        assertEquals("Green Valley Centre", SharedPrefManager.getPrefVal(dashboard, "center_name"));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordKeepsTheLogInScreen() {
        LoginSignupBase login = loginScreen();
        type(login, R.id.user_name, "student1");
        // With the password field still empty, the screen shows its own empty-field message.
        login.findViewById(R.id.login_btn).performClick();
        AppFlow.waitUntil("the empty-field message", () -> snackbars(login).contains("Enter the Username/Password"));
        // The first snackbar must time out, or the second message would not show and the wait
        // below would run to its thirty-second limit.
        messageGoes();
        type(login, R.id.pass_word, "pass9999");
        login.findViewById(R.id.login_btn).performClick();
        AppFlow.waitUntil("the stand-in's message", () -> snackbars(login).contains("Invalid username or password."));
        // A refused log-in starts no screen and leaves user_id unset, which reads back as the
        // empty string.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPrefManager.getPrefVal(login, "user_id"));
    }

    /**
     * Job 3: the Google button hands over to the SDK's sign-in screen; the account it hands back
     * (in the Intent extra the SDK reads) logs in with social_login, which creates the student.
     */
    @Test
    public void aGoogleAccountHandedBackLogsInAsANewStudent() throws Exception {
        LoginSignupBase login = loginScreen();
        login.findViewById(R.id.button_sign_in).performClick();
        // The sign-in screen is recorded twice, once as started for a result and once as a plain
        // start. The plain entry is taken off so that AppFlow.follow later meets the home screen
        // first rather than failing its class check on this one.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());
        shadowOf(login).getNextStartedActivity(); // the same sign-in screen, started for its result

        // GoogleSignInAccount (17.0.0) has no public builder; zaa is the SDK's reader of the JSON
        // form it stores a signed-in account in.
        JSONObject account = new JSONObject().put("id", "104000000000000000061").put("email", "kiran.rao@k12-two.example")
                .put("displayName", "Kiran Rao").put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "kiran").put("grantedScopes", new JSONArray().put("email").put("profile"));
        Intent result = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
        // receiveResult delivers the account to the log-in screen as if the sign-in screen had
        // finished with RESULT_OK.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, result);

        B2CHomepage home = AppFlow.follow(login, B2CHomepage.class);
        assertEquals("Kiran Rao", SharedPrefManager.getPrefVal(home, "common_name"));
        // social_login 1 marks a social log-in. The server's new user carries the account's
        // e-mail, and its id as social_id.
        assertEquals(1, SharedPrefManager.getIntPrefVal(home, "social_login"));
        JsonObject stored = StubServer.data().user(SharedPrefManager.getPrefVal(home, "user_id"));
        assertEquals("kiran.rao@k12-two.example", Data.str(stored, "email"));
        assertEquals("104000000000000000061", Data.str(stored, "social_id"));
    }

    /** Job 3: the Facebook row hands over to the SDK's log-in screen. */
    @Test
    public void theFacebookRowOpensTheFacebookLogIn() {
        LoginSignupBase login = loginScreen();
        login.findViewById(R.id.fb_btn_layer).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Gives a clear failure if the row started nothing, instead of a null pointer on the next
        // line.
        assertNotNull("no sign-in started", signIn);
        assertEquals("com.facebook.FacebookActivity", signIn.intent.getComponent().getClassName());
    }

    /** Job 4: a new student signs up, lands on the home, and the stand-in lets him log in. */
    @Test
    public void aNewStudentSignsUpAndCanLogIn() {
        LoginSignupBase base = loginScreen();
        base.findViewById(R.id.create_accnt).performClick();
        // The create-account link turns the pager to index 1, the sign-up form.
        assertEquals(1, LoginSignupBase.login_signup_pager.getCurrentItem());
        type(base, R.id.code, "Sana Mirza");
        type(base, R.id.email, "sana.mirza@k12-two.example");
        type(base, R.id.mobile, "9000000404");
        type(base, R.id.password, "sana404");
        base.findViewById(R.id.signup).performClick();
        B2CHomepage home = AppFlow.follow(base, B2CHomepage.class);
        assertEquals("Sana Mirza", SharedPrefManager.getPrefVal(home, "common_name"));
        // The e-mail is saved as the username.
        assertEquals("sana.mirza@k12-two.example", SharedPrefManager.getPrefVal(home, "username"));
        // Logging in on the server with the new e-mail and password returns the same user_id,
        // which shows the account was stored.
        JsonObject stored = StubServer.data().login("sana.mirza@k12-two.example", "sana404");
        assertEquals(SharedPrefManager.getPrefVal(home, "user_id"), Data.str(stored, "user_id"));
    }

    @Test
    public void aTakenMobileOrEmailIsRefusedAtItsField() {
        LoginSignupBase base = loginScreen();
        base.findViewById(R.id.create_accnt).performClick();
        type(base, R.id.code, "Tara Sen");
        type(base, R.id.email, "tara.sen@k12-two.example");
        // This mobile number belongs to a user already on the server, so sign-up is refused with
        // the focus on the mobile field.
        type(base, R.id.mobile, "9000000001");
        type(base, R.id.password, "tara123");
        base.findViewById(R.id.signup).performClick();
        AppFlow.waitUntil("the taken-mobile message", () -> snackbars(base).contains("This mobile number is already registered."));
        assertTrue(base.findViewById(R.id.mobile).isFocused());
        messageGoes();
        // A fresh mobile with a taken e-mail, so only the e-mail check can fail.
        type(base, R.id.email, "student1@k12-one.example");
        type(base, R.id.mobile, "9000000405");
        base.findViewById(R.id.signup).performClick();
        AppFlow.waitUntil("the taken-e-mail message", () -> snackbars(base).contains("This e-mail address is already registered."));
        assertTrue(base.findViewById(R.id.email).isFocused());
        // No account was made for the fresh number, since a server log-in with it finds no user.
        assertNull(StubServer.data().login("9000000405", "tara123"));
    }

    /** Job 5: the registered phone gets the password; the screen shows its last four digits. */
    @Test
    public void forgotPasswordShowsTheLastDigitsOfThePhone() {
        ForgetPassword forgot = forgotScreen();
        type(forgot, R.id.enter_email, "9000000002");
        forgot.findViewById(R.id.send_info).performClick();
        AppFlow.waitUntil("the password dialog", () -> dialogWith(R.id.sent_passwrd_txt) != null);
        AlertDialog dialog = dialogWith(R.id.sent_passwrd_txt);
        // The dialog masks all but the last four digits, so 9000000002 shows as seven asterisks
        // then 0002.
        assertEquals("Password sent on *******0002", ((TextView) dialog.findViewById(R.id.sent_passwrd_txt)).getText().toString());
        dialog.findViewById(R.id.submit_email).performClick();
        // The dialog's button takes the user back to the log-in screen.
        AppFlow.follow(forgot, LoginSignupBase.class);
    }

    @Test
    public void anUnknownOrShortNumberGetsAnError() {
        ForgetPassword forgot = forgotScreen();
        TextView error = forgot.findViewById(R.id.error_msg);
        type(forgot, R.id.enter_email, "90000");
        forgot.findViewById(R.id.send_info).performClick();
        // The short number's error is read at once with no wait, so the screen must set it during
        // the click itself.
        assertEquals("Enter the valid mobile number", error.getText().toString());
        type(forgot, R.id.enter_email, "9876500000");
        forgot.findViewById(R.id.send_info).performClick();
        // A ten-digit number unknown to the server gets the server's message in the same error
        // view.
        AppFlow.waitUntil("the stand-in's message", () -> error.getText().toString().equals("This mobile number is not registered with us."));
        // No password dialog appears.
        assertNull(dialogWith(R.id.sent_passwrd_txt));
    }

    /**
     * Job 6: from the drawer's settings a student edits the profile, changes the password (the
     * stand-in keeps both) and logs out to the log-in screen with the saved user gone.
     */
    @Test
    public void settingsEditTheProfileChangeThePasswordAndLogOut() {
        // A saved user id, name and password make the start log in as student61, whom the server
        // keeps as user 1061.
        SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "user_id", "saved");
        SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "username", "student61");
        SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "password", "pass1061");
        B2CHomepage home = AppFlow.follow(launch(), B2CHomepage.class);
        home.findViewById(R.id.settings).performClick();
        Settings settings = AppFlow.follow(home, Settings.class);
        // The record is fetched once, before the edits. The checks below read it again after each
        // edit.
        JsonObject stored = StubServer.data().user("1061");

        settings.findViewById(R.id.profile).performClick();
        MyProfile profile = AppFlow.follow(settings, MyProfile.class);
        type(profile, R.id.name_edit, "Arjun Kumar Das");
        type(profile, R.id.phone_edit, "9100000061");
        profile.findViewById(R.id.submit_btn).performClick();
        AppFlow.waitUntil("the profile dialog", () -> dialogWith(R.id.text) != null);
        assertEquals("Your profile has been updated.", ((TextView) dialogWith(R.id.text).findViewById(R.id.text)).getText().toString());
        assertEquals("Arjun Kumar Das", Data.str(stored, "name"));
        assertEquals("9100000061", Data.str(stored, "mobile"));

        settings.findViewById(R.id.password).performClick();
        ChangePassword change = AppFlow.follow(settings, ChangePassword.class);
        type(change, R.id.current_pwd, "pass1061");
        type(change, R.id.new_pwd, "secret1061");
        type(change, R.id.cnfrm_pwd, "secret1061");
        change.findViewById(R.id.chnge_pwd_btn).performClick();
        AppFlow.waitUntil("the stand-in's answer", () -> snackbars(change).contains("Your password has been changed."));
        // The new password is both stored on the server and saved in the preferences, so a later
        // start would log in with it.
        assertEquals("secret1061", Data.str(stored, "password"));
        assertEquals("secret1061", SharedPrefManager.getPrefVal(change, "password"));

        settings.findViewById(R.id.logout_layer).performClick();
        // Log-out asks for confirmation in CommonUtilities.dialog, and its positive button
        // confirms.
        CommonUtilities.dialog.findViewById(R.id.positive).performClick();
        LoginSignupBase login = AppFlow.follow(settings, LoginSignupBase.class);
        // After log-out, user_id and password read back as empty strings.
        assertEquals("", SharedPrefManager.getPrefVal(login, "user_id"));
        assertEquals("", SharedPrefManager.getPrefVal(login, "password"));
    }

    /**
     * The log-in screen, as the start leaves it for a user with no saved log-in.
     */
    private static LoginSignupBase loginScreen() {
        return AppFlow.follow(launch(), LoginSignupBase.class);
    }

    /**
     * AppFlow.launch, which answers the permission prompt only if the start asked before launch
     * returned; the start asks once common_url has answered, which can come later.
     */
    private static SplashScreen launch() {
        SplashScreen splash = AppFlow.launch();
        // Waits until a permission request is recorded, which may come after AppFlow.launch has
        // returned.
        AppFlow.waitUntil("the permission prompt", () -> shadowOf(splash).getLastRequestedPermission() != null);
        // The prompt is answered only if CAMERA is still not granted, so one already allowed by
        // AppFlow.launch is not answered twice.
        if (splash.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            AppFlow.allowPermissions(splash);
        return splash;
    }

    private static ForgetPassword forgotScreen() {
        LoginSignupBase base = loginScreen();
        base.findViewById(R.id.forgot_pwd).performClick();
        return AppFlow.follow(base, ForgetPassword.class);
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the snackbar on screen time out, so that the next one shows. */
    private static void messageGoes() {
        // Moves the main looper's clock on five seconds, taken to be past the snackbar's display
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The dialog on screen if it holds the view id (not the loading dialog), else null. */
    private static AlertDialog dialogWith(int id) {
        // Only the latest AlertDialog is checked. A closed dialog, or one without the id such as
        // the loading dialog, gives null.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    /** The texts of the snackbars the screen shows. */
    private static List<String> snackbars(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Walks the window's whole view tree depth-first and keeps the text of each TextView with
        // the Material library's snackbar_text id, so two snackbars shown at once give two
        // entries.
        if (view.getId() == com.google.android.material.R.id.snackbar_text && view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), out);
        }
    }
}
