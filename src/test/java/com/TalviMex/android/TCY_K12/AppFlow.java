package com.TalviMex.android.TCY_K12;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;

import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Drives the app as Android would under Robolectric: the launcher intent, the screens each one
 * starts, and the main looper while requests to the stand-in server run on their own threads.
 */
public final class AppFlow {
    private AppFlow() {
    }

    /**
     * Starts the stand-in server (once a JVM) and makes the test a new process of the app:
     * FileProvider's storage roots and JobIntentService's job schedulers, which library statics
     * keep from the first test's application, start empty.
     */
    public static void server() {
        StubServer.start();
        try {
            for (Field f : new Field[]{FileProvider.class.getDeclaredField("sCache"), JobIntentService.class.getDeclaredField("sClassWorkEnqueuer")}) {
                f.setAccessible(true);
                ((Map<?, ?>) f.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app from the launcher and answers its permission prompt as a user would: allow. */
    public static SplashScreen launch() {
        device();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // The splash asks for permissions once the domains have come back, unless it has them.
        waitUntil("the start to ask, go on or show a dialog", () -> shadowOf(splash).getLastRequestedPermission() != null
                || shadowOf(splash).peekNextStartedActivity() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        allowPermissions(splash);
        return splash;
    }

    /**
     * What Android does when the app's process starts and Robolectric leaves undone: every device
     * has an ANDROID_ID, and the content providers in the manifest (the Facebook SDK's initialiser)
     * are created before any screen.
     */
    public static void device() {
        try {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers)
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null)
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
    }

    /**
     * Starts the app as a user who logged in before: the start finds the saved user, logs in with
     * the saved name and password and opens that user's home screen.
     */
    public static <T extends Activity> T startAs(String userName, String password, Class<T> home) {
        SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "user_id", "saved");
        SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "username", userName);
        SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "password", password);
        return follow(launch(), home);
    }

    /** Answers the activity's last permission request, if any, with "allow". */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null)
            return;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Waits for the screen that {@code from} starts, then creates it with that intent, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        // Implicit intents (the permission prompt, a share or a viewer) are passed over.
        waitUntil(expected.getSimpleName() + " to be started", () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            while (next[0] != null && next[0].getComponent() == null)
                next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        assertTrue("started " + next[0].getComponent().getClassName() + ", not " + expected.getName(),
                expected.getName().equals(next[0].getComponent().getClassName()));
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }
}
