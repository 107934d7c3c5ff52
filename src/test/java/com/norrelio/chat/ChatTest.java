/*
 * Tests ChatActivity for one pet event: before each test user s1 is logged in and a PetEvent owned
 * by OWNER is built with a new id. Messages are written straight into that event's Firestore
 * collection, and the activity, opened with the same bundle the event detail uses, shows them
 * through its Firestore adapter. The rows helper lays out every list row, and assertRow checks
 * each row's text, date card, owner avatar and name view.
 */
package com.norrelio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.norrelio.AppTest;
import com.norrelio.R;
import com.norrelio.Seed;
import com.norrelio.petevents.domain.model.PetEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The chat of one pet event, opened as the event detail's chat item opens it. */
public class ChatTest extends AppTest {

    /**
     * The event's owner, which is never the logged-in user, so owner rows can be told apart from
     * own rows.
     */
    private static final int OWNER = 900;
    /** Firestore's replacement keeps its data for the whole run, so each test has its own event. */
    private static int nextEvent = 7000;

    /**
     * The server id from Seed.login, used as the author of the user's own messages.
     */
    private int me;
    private PetEvent event;

    @Before
    public void logIn() throws Exception {
        me = Seed.login("s1").getIdUser();
        event = new PetEvent();
        // Post-increment gives each test an event id that no earlier test has used.
        event.setIdEvent(nextEvent++);
        event.setIdUser(OWNER);
        event.setNamePet("Rex");
    }

    @Test
    public void showsMessagesInTimeOrderWithDatesAndOthersNewMessages() {
        // Messages are added out of time order; the list sorts them by timestamp, so the owner's 1
        // March message comes first.
        messages().add(chat("I saw him", 55, "Bo", 1709380800));   // 2 Mar 12:00 UTC, another user
        messages().add(chat("Lost near the park", OWNER, "Owner", 1709294400));   // 1 Mar 12:00 UTC, the owner
        messages().add(chat("Where?", me, "Me", 1709382600));   // 2 Mar 12:30 UTC, own
        ChatActivity chat = open();
        waitFor(() -> list(chat).getAdapter().getItemCount() == 3);

        List<View> rows = rows(chat);
        // A date card shows on the first message of each day: rows 0 and 1 begin 1 and 2 March,
        // and row 2 is also 2 March, so it has none.
        assertRow(rows.get(0), "Lost near the park", true, "owner");
        assertRow(rows.get(1), "I saw him", true, "start");
        assertRow(rows.get(2), "Where?", false, "end");

        // A message that arrives while the chat is open is appended; it falls on the same day as
        // the last one, so no date card shows.
        messages().add(chat("Found him!", 56, "Cy", 1709384400));
        waitFor(() -> list(chat).getAdapter().getItemCount() == 4);
        assertRow(rows(chat).get(3), "Found him!", false, "start");
    }

    @Test
    public void sendsOnlyTextAndTheMessageComesBack() {
        ChatActivity chat = open();
        EditText text = chat.findViewById(R.id.etText);
        View send = chat.findViewById(R.id.btSent);
        waitFor(() -> chat.findViewById(R.id.noMessages).getVisibility() == View.VISIBLE);
        // Send stays disabled while the text is empty or only spaces.
        assertFalse(send.isEnabled());
        text.setText("  ");
        assertFalse(send.isEnabled());
        // The keyboard's send leaves a blank message unsent.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        text.setText("Is he still lost?");
        assertTrue(send.isEnabled());

        // Sending clears the field, and the message comes back through the Firestore listener as
        // the only row, so it shows a date card.
        send.performClick();
        assertEquals("", text.getText().toString());
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        assertRow(rows(chat).get(0), "Is he still lost?", true, "end");
        assertEquals(View.GONE, chat.findViewById(R.id.noMessages).getVisibility());
        // After sending, the test expects the topic operation queue in that preferences file to
        // gain an entry with S! followed by the event id.
        waitFor(() -> app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").contains("S!" + event.getIdEvent()));
    }

    @Test
    public void listenerErrorShowsTheSnackbar() {
        ChatActivity chat = open();
        ((FirestoreAdapter<?>) list(chat).getAdapter()).onEvent(null, new FirebaseFirestoreException());
        waitFor(() -> find(chat.getWindow().getDecorView(), "Error: check logs for info.") != null);
    }

    @Test
    public void offlineShowsRetryWhichOpensTheChatAgain() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the activity open in its offline state, with the error view in
        // place of the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        ChatActivity chat = open();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.errorPetEvents).getVisibility());
        assertEquals(View.GONE, list(chat).getVisibility());

        chat.findViewById(R.id.btnRetry).performClick();
        // Retry finishes this activity and starts a new ChatActivity with the same event in its
        // bundle.
        assertTrue(chat.isFinishing());
        Intent again = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(event.getIdEvent(), again.getBundleExtra("bundle").<PetEvent>getParcelable("petEvent").getIdEvent());
    }

    /** The intent PetEventDetail's chat item starts. */
    private ChatActivity open() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("petEvent", event);
        Intent intent = new Intent(app, ChatActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private CollectionReference messages() {
        // The path is chat/<idEvent>/messages, with the event id as the document name.
        return FirebaseFirestore.getInstance().collection("chat").document("" + event.getIdEvent()).collection("messages");
    }

    private static Chat chat(String message, int id, String name, long seconds) {
        Chat chat = new Chat(message, id, name, "thumb");
        // A whole-second timestamp with 0 nanoseconds, which sets the message's place in the
        // sorted list.
        chat.setTimestamp(new Timestamp(seconds, 0));
        return chat;
    }

    private static RecyclerView list(ChatActivity chat) {
        return chat.findViewById(R.id.rvChat);
    }

    /** The list's rows, laid out in full as the scroll view lays them out. */
    private static List<View> rows(ChatActivity chat) {
        RecyclerView rv = list(chat);
        // An exact width of 480 px and an unbounded height make the RecyclerView create and lay
        // out every row instead of only the visible ones.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    /** kind: "end" (own), "owner" (the event's owner, with avatar) or "start" (anyone else, named). */
    private static void assertRow(View row, String message, boolean dateShown, String kind) {
        assertEquals(message, ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(dateShown ? View.VISIBLE : View.GONE, row.findViewById(R.id.card_view_chat).getVisibility());
        // Only the owner's row layout has the avatar view, so its presence shows which layout a
        // row uses.
        assertEquals(kind.equals("owner"), row.findViewById(R.id.ownerImage) != null);
        if (kind.equals("end")) {
            // Own rows have no name view.
            assertNull(row.findViewById(R.id.nameChat));
        }
    }

    private static View find(View v, String text) {
        // Depth-first search that returns the first TextView whose text is exactly the given
        // string, or null.
        View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }
}
