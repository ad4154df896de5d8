/*
 * Robolectric tests that feed push messages straight into the app's messaging service and check
 * what the user then sees. The cases are a saved message in the notifications list, a posted
 * notification whose tap leads to Messages, a notification still posted after a silent message on
 * the same service, and a silent saved message on the home slider. deliver builds a RemoteMessage
 * from key/value pairs and calls onMessageReceived directly. The one-argument form creates a fresh
 * service on each call, and the two-argument form reuses the given one. AppFlow.server() runs
 * before each test.
 */
package com.TalviMex.android.TCY_K12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.Messages;
import com.TalviMex.android.TCY_K12.classes.Notifications;
import com.TalviMex.android.TCY_K12.classes.NotificationsActivity;
import com.TalviMex.android.TCY_K12.classes.TestPhasesTabs;
import com.TalviMex.android.TCY_K12.fcm.MyFcmListenerService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** Job 31: push messages, as Firebase delivers them to the app's messaging service. */
@RunWith(AppTestRunner.class)
public class PushJobTest {
    @Before
    public void server() {
        AppFlow.server();
    }

    /** Android starts the service and Firebase hands it the message's data. */
    private static void deliver(String... keyValues) {
        // Each call builds and creates a new service through Robolectric, the way Android starts
        // it for a message.
        deliver(Robolectric.buildService(MyFcmListenerService.class).create().get(), keyValues);
    }

    /** One running service handles each message in turn. */
    private static void deliver(MyFcmListenerService service, String... keyValues) {
        // keyValues alternate key, value: ("title", "A", "type", "10") adds title=A at i=0 and
        // type=10 at i=2. An odd count throws on keyValues[i + 1].
        RemoteMessage.Builder message = new RemoteMessage.Builder("1093@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2)
            message.addData(keyValues[i], keyValues[i + 1]);
        // Called directly and synchronously, so anything the service posts or saves exists when
        // this returns.
        service.onMessageReceived(message.build());
    }

    @Test
    public void theNewTokenIsSentAndASavedMessageIsListedInNotifications() {
        // The token is handed to the service before sign-in; the server must hold it as user
        // 1002's regId once student2 has signed in.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("w12-token-7f3a");
        B2CHomepage home = AppFlow.startAs("student2", "pass1002", B2CHomepage.class);
        assertEquals("w12-token-7f3a", StubServer.data().regId("1002"));

        deliver("title", "New assignment", "message", "The Real Numbers worksheet is in your assignments.",
                "type", "10", "user_id", "1002", "save", "1");
        home.findViewById(R.id.rt_icon_new).performClick();
        // Each poll idles the main looper 50 ms and draws the decor view into a 480x800 bitmap so
        // the drawer can advance its opening, until the right-side drawer reports open.
        AppFlow.waitUntil("the drawer to open", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            return B2CHomepage.drawer.isDrawerOpen(Gravity.RIGHT);
        });
        home.findViewById(R.id.notifications).performClick();
        NotificationsActivity list = AppFlow.follow(home, NotificationsActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler);
        // Only the message delivered with save=1 is listed.
        assertEquals(1, rows.getAdapter().getItemCount());
        // RecyclerView creates its child views only after measure and layout, so getChildAt(0)
        // needs these two calls.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("New assignment", ((TextView) rows.getChildAt(0).findViewById(R.id.notificationTitle)).getText().toString());
    }

    @Test
    public void aMessagesNotificationOpensTheMessages() {
        AppFlow.startAs("student2", "pass1002", B2CHomepage.class);
        deliver("title", "Green Valley School", "message", "You have a new message from your class teacher.",
                "type", "11", "user_id", "1002");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        // Keeps the last notification with that title; if none is posted, posted stays null and
        // the next line fails the test.
        for (Notification n : shadowOf(manager).getAllNotifications())
            if ("Green Valley School".equals(n.extras.getString(Notification.EXTRA_TITLE)))
                posted = n;
        assertEquals("You have a new message from your class teacher.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap starts the notification's intent: the home shows the message, and View opens its screen.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // Starts the home from the notification's saved intent, as a tap would.
        B2CHomepage home = Robolectric.buildActivity(B2CHomepage.class, tap).setup().get();
        // A one-element array lets the polling lambda hand the found dialog back out.
        Dialog[] shown = new Dialog[1];
        AppFlow.waitUntil("the message's dialog", () -> {
            // Scans all shown dialogs for one that is still showing and whose text view holds the
            // message body.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.text) != null
                        && ((TextView) d.findViewById(R.id.text)).getText().toString().equals("You have a new message from your class teacher."))
                    shown[0] = d;
            return shown[0] != null;
        });
        shown[0].findViewById(R.id.positive).performClick();
        Messages messages = AppFlow.follow(home, Messages.class);
        ListView inbox = messages.findViewById(R.id.common_list);
        // The inbox counts as loaded once it has at least five rows.
        AppFlow.waitUntil("the messages", () -> inbox.getAdapter().getCount() >= 5);
    }

    @Test
    public void aMessageAfterASilentOneOnTheSameServiceIsStillShown() {
        AppFlow.startAs("student2", "pass1002", B2CHomepage.class);
        // A single service instance receives both messages, in order.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        deliver(service, "title", "Your written paper is ready", "message", "Upload the answer sheets of your paper.", "type", "6",
                "user_id", "1002", "silent", "1", "save", "1", "button_text", "Upload Sheets");
        deliver(service, "title", "Green Valley School", "message", "You have a new message from your class teacher.",
                "type", "11", "user_id", "1002");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean posted = false;
        for (Notification n : shadowOf(manager).getAllNotifications())
            posted |= "Green Valley School".equals(n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(posted);
    }

    @Test
    public void aSavedSilentMessageIsOnTheHomeSliderAndItsButtonOpensItsScreen() {
        // Delivered before sign-in, with the test's ids in the data, which the slider's button
        // later uses to open that test's screen.
        deliver("title", "Your written paper is ready", "message", "Upload the answer sheets of your paper.", "type", "6",
                "user_id", "1002", "silent", "1", "save", "1", "button_text", "Upload Sheets", "phase", "uploaded",
                "test_name", "Real Numbers: Written Paper 1", "test_id", "8501", "que_count", "3", "lot_id", "0",
                "topic_name", "Real Numbers", "topic_id", "301");
        B2CHomepage home = AppFlow.startAs("student2", "pass1002", B2CHomepage.class);
        AppFlow.waitUntil("the slider", () -> home.findViewById(R.id.slider).getVisibility() == View.VISIBLE);
        // The left scroll button moves the slider to the saved message's item.
        AppFlow.tap(home, R.id.left_scroll_btn);
        AppFlow.waitFor("the message's item", () -> AppFlow.text(home, R.id.slider_description).equals("Your written paper is ready"));
        assertEquals("Upload Sheets", AppFlow.text(home, R.id.slider_btn));
        AppFlow.tap(home, R.id.slider_btn);
        Notifications message = AppFlow.follow(home, Notifications.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Confirming the Notifications dialog must open TestPhasesTabs with the message's test_id,
        // 8501.
        assertEquals(8501, AppFlow.follow(message, TestPhasesTabs.class).getIntent().getIntExtra("test_id", 0));
    }
}
