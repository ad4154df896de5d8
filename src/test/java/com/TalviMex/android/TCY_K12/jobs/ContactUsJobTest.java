/*
 * Tests the contact-us conversation of a saved student: opening it from the home drawer, checking
 * the two messages already there, sending one, and finding it kept when the screen is opened
 * again. The bubble helper lays out the chat list at a fixed size so that a row's view holder
 * exists to read. The test removes the student's conversation from the server data at the end, so
 * later tests start from the same two messages.
 */
package com.TalviMex.android.TCY_K12.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.ContactUsNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

/** Job 9: contact us, the student's conversation with the support desk. */
@RunWith(AppTestRunner.class)
public class ContactUsJobTest {
    @Before
    public void server() {
        AppFlow.server();
    }

    /** The text of one bubble of the conversation's row at position. */
    private static String bubble(ContactUsNew screen, int position, int bubble) {
        RecyclerView chat = screen.findViewById(R.id.recycler);
        // Scrolling to the row, then measuring and laying the list out by hand at 480 by 800,
        // binds the row at that position. Without a layout pass, findViewHolderForAdapterPosition
        // gives null and the cast below fails.
        chat.scrollToPosition(position);
        chat.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 480, 800);
        return ((TextView) chat.findViewHolderForAdapterPosition(position).itemView.findViewById(bubble)).getText().toString();
    }

    /** Opens ContactUsNew from the drawer and waits for the conversation. */
    private static ContactUsNew open(B2CHomepage home) {
        home.findViewById(R.id.navigation_drawer).findViewById(R.id.contact).performClick();
        ContactUsNew contact = AppFlow.follow(home, ContactUsNew.class);
        RecyclerView chat = contact.findViewById(R.id.recycler);
        // A non-null adapter is taken as the sign that the conversation has loaded. Item counts
        // read before that would fail on a null adapter.
        AppFlow.waitUntil("the conversation", () -> chat.getAdapter() != null);
        return contact;
    }

    @Test
    public void aMessageSentToSupportIsShownAndKeptForTheNextVisit() {
        B2CHomepage home = AppFlow.startAs("student1", "pass1001", B2CHomepage.class);
        try {
            ContactUsNew contact = open(home);
            RecyclerView chat = contact.findViewById(R.id.recycler);
            // The conversation starts with two messages, and the server's answer is at position 1.
            assertEquals(2, chat.getAdapter().getItemCount());
            assertEquals("Open Upload Test on the home screen and enter the test code.", bubble(contact, 1, R.id.from_server_bubble_text_view));
            EditText message = contact.findViewById(R.id.user_message);
            message.setText("My report for test 8101 is missing");
            contact.findViewById(R.id.send).performClick();
            // The test takes an emptied input field as the sign that sending has finished.
            AppFlow.waitUntil("the message to be sent", () -> message.length() == 0);
            assertEquals(3, chat.getAdapter().getItemCount());
            assertEquals("My report for test 8101 is missing", bubble(contact, 2, R.id.from_user_bubble_text_view));

            // Opening the screen a second time loads the conversation afresh, so the third message
            // must have been kept by the server.
            ContactUsNew again = open(home);
            assertEquals(3, ((RecyclerView) again.findViewById(R.id.recycler)).getAdapter().getItemCount());
            assertEquals("My report for test 8101 is missing", bubble(again, 2, R.id.from_user_bubble_text_view));
        } finally {
            // Runs even when an assertion fails, so the extra message never leaks into another
            // test.
            StubServer.data().user("1001").remove("conversation");
        }
    }
}
