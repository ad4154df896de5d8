package com.TalviMex.android.TCY_K12;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as Android does, for a reader (not one of the tests: `mvn -B test -Dtest=StartApp`).
 * The stand-in server comes up, the launcher intent starts SplashScreen, its permission prompt is
 * allowed, and each screen the app starts is followed until none is started for a while. Each
 * screen's shown texts are printed and its picture saved as target/start/NN-Screen.png.
 * -Dstart.user=student1 -Dstart.password=pass1001 starts as that saved user.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    /** A screen that starts no other within this time, with no request's loader open, is where the app settles. */
    private static final long SETTLE_MS = 5_000, MAX_WAIT_MS = 60_000;

    @Test
    public void start() throws IOException {
        File dir = new File(System.getProperty("basedir", "."), "target/start");
        File[] old = dir.listFiles();
        if (old != null)
            for (File f : old)
                f.delete();
        dir.mkdirs();

        AppFlow.server();
        String user = System.getProperty("start.user");
        if (user != null) {
            SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "user_id", "saved");
            SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "username", user);
            SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "password", System.getProperty("start.password", ""));
        }
        Activity screen = AppFlow.launch();
        for (int n = 1; ; n++) {
            Intent next = run(screen);
            show(screen, dir, String.format("%02d-%s", n, screen.getClass().getSimpleName()));
            if (next == null)
                return;
            Class<? extends Activity> type;
            try {
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            screen = Robolectric.buildActivity(type, next).setup().get();
            AppFlow.allowPermissions(screen);
        }
    }

    /**
     * Runs the main looper, its clock moving with real time, until the screen starts another
     * (returned) or SETTLE_MS pass without one while no loader (ProgressDialog) is open (null).
     * Implicit intents (a viewer, settings) are passed over.
     */
    private static Intent run(Activity screen) {
        long last = System.currentTimeMillis(), end = last + SETTLE_MS, cap = last + MAX_WAIT_MS;
        while (System.currentTimeMillis() < Math.min(end, cap)) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog instanceof ProgressDialog && dialog.isShowing() && dialog.getOwnerActivity() == screen)
                    end = now + SETTLE_MS;
            Intent next;
            while ((next = shadowOf(screen).getNextStartedActivity()) != null)
                if (next.getComponent() != null)
                    return next;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** Prints the screen's shown texts and saves its picture, then those of each dialog open over it. */
    private static void show(Activity screen, File dir, String name) throws IOException {
        System.out.println("== " + screen.getClass().getName());
        save(screen.getWindow().getDecorView(), new File(dir, name + ".png"), "  ");
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.getOwnerActivity() == screen) {
                System.out.println("  dialog over it:");
                save(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog" + ++n + ".png"), "    ");
            }
    }

    private static void save(View decor, File png, String indent) throws IOException {
        texts(decor, indent);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(indent + "picture: " + png);
    }

    /** Texts (an empty field's hint in brackets) of the views on screen: not those scrolled or paged off it. */
    private static void texts(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            if (shown.length() == 0 && view instanceof EditText && text.getHint() != null)
                shown = "[" + text.getHint() + "]";
            if (shown.length() > 0)
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), indent);
    }
}
