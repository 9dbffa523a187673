/*
 * Feeds push payloads, built as maps like CHAT and MATCH, to the app through push() and checks
 * what each becomes. inFront sets whether the app counts as being in front, and notified() gives
 * the intent of the notification that results. A match received in front instead starts
 * MatchActivity directly from the open main screen. setKey("current_user", ...) marks whose chat
 * is open.
 */
package com.free.datingapp;

import android.content.Intent;

import com.free.datingapp.activity.ChatActivity;
import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.activity.MatchActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    /**
     * Both maps name sender 7 as Cara, so the receiver and sender extras can be checked against
     * them.
     */
    private static final Map<String, String> CHAT = Map.of("type", "chat", "alert", "Hey", "body", "Cara: Hey",
            "sender_id", "7", "chat_id", "9", "photo_url", "", "fullname", "Cara");
    private static final Map<String, String> MATCH = Map.of("type", "match", "alert", "New match",
            "match_user_id", "7", "match_user_avatar", "", "match_user_fullname", "Cara");

    @Test
    public void chatPushForAChatNotOpenOrWithTheAppBehindIsANotification() {
        // In front but with no chat open, a chat push still becomes a notification that opens
        // Cara's chat.
        inFront(true);
        push(CHAT);
        Intent chat = notified();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("7", chat.getStringExtra("receiver_id"));
        assertEquals("Cara", chat.getStringExtra("receiver_name"));

        // Cara's chat is marked open, but with the app behind the push is still a notification.
        app.setKey("current_user", "7");
        inFront(false);
        push(CHAT);
        notified();

        // Another person's push, while Cara's notification is unread, opens that person's chat.
        push(Map.of("type", "chat", "alert", "Hi", "body", "Dina: Hi", "sender_id", "8", "chat_id", "10",
                "photo_url", "", "fullname", "Dina"));
        assertEquals("8", notified().getStringExtra("receiver_id"));
    }

    @Test
    public void matchPushOpensTheMatchScreenInFrontAndIsANotificationBehind() throws Exception {
        register("Max", "max@example.com", "0", "1990-01-01");
        signInAsMax();
        // Logged out and in again: the host has ended the first main screen, a new one is open.
        mainScreen.pause().stop().destroy();
        MainActivity main = signInAsMax();
        inFront(true);
        push(MATCH);
        waitFor(() -> true);
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("7", match.getStringExtra("sender_id"));
        assertEquals("Cara", match.getStringExtra("sender_name"));
        // Exactly one screen start, with no duplicate.
        assertNull(shadowOf(main).getNextStartedActivity());

        inFront(false);
        push(MATCH);
        // Behind, nothing starts; the notification opens MainActivity instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), notified().getComponent().getClassName());
    }

    @Test
    public void likePushIsANotification() {
        inFront(true);
        // A like push carries only a type and an alert, and in front it still becomes a
        // notification.
        push(Map.of("type", "like", "alert", "Someone likes you"));
        assertEquals(MainActivity.class.getName(), notified().getComponent().getClassName());
    }
}
