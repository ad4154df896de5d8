package com.TalviMex.android.TCY_K12;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * Drives the app as Android would under Robolectric: the launcher intent, the screens each one
 * starts, and the main looper while requests to the stand-in server run on their own threads.
 */
public final class AppFlow {
    private AppFlow() {
    }

    /**
     * Starts the stand-in server (once a JVM) and makes the test a new process of the app on a
     * device: its shared storage is mounted, and FileProvider's storage roots and
     * JobIntentService's job schedulers, which library statics keep from the first test's
     * application, start empty.
     */
    public static void server() {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

    /** Runs the main looper while the clock moves on a little, so screens are laid out. */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits as waitUntil does, with the clock moving on a little each round (frames). */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            frames();
            return condition.getAsBoolean();
        });
    }

    /** Taps the view with that id a second after the last tap (the screens ignore taps closer together). */
    public static void tap(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    /** Taps the view as a user does (it, or the nearest parent that takes clicks), then lets the screen answer. */
    public static void click(View v) {
        assertNotNull(v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        frames();
    }

    /** The shown view with exactly this text on the activity's screen (or under a view), or null. */
    public static View find(Object where, String text) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown())
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The first view of that type under root (or root itself), or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = first(((ViewGroup) root).getChildAt(i), type);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** The text of the TextView with that id on the activity's screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with that id under the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row on screen at that position, once the list is laid out. */
    public static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Waits for the screen to start an activity that is wanted (an implicit intent too); those before it are passed over. */
    public static Intent started(Activity from, Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor("an activity to be started", () -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity())
                if (wanted.test(i))
                    found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the app's message dialog (CommonUtilities.dialog) with this text and taps its OK. */
    public static void okDialog(String message) {
        waitUntil("the message " + message, () -> CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing()
                && message.equals(((TextView) CommonUtilities.dialog.findViewById(R.id.text)).getText().toString()));
        CommonUtilities.dialog.findViewById(R.id.positive).performClick();
    }

    /** Puts the device on Wi-Fi, or takes it off any network. */
    public static void online(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Android runs the work the app enqueued for BackgroundUploading: its intent reaches onHandleWork. */
    public static void runUploads() {
        try {
            BackgroundUploading service = Robolectric.buildService(BackgroundUploading.class).create().get();
            Method work = BackgroundUploading.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            work.invoke(service, new Intent(RuntimeEnvironment.getApplication(), BackgroundUploading.class));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        frames();
    }
}
