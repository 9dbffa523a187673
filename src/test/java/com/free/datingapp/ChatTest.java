/*
 * Exercises ChatActivity against the server with two matched accounts, Max and Cara, where Cara
 * has already sent twelve messages, m1 to m12. Setup registers both from the other phone, makes
 * them like each other and sends the messages. It then signs Max in on this device, so the chat
 * opens with his session. The tests cover paged history and pulling older pages, and messages sent
 * or pushed while the screen is in front or gone. They also cover ordering when the history
 * answers late, and reporting and blocking from the context menu.
 */
package com.free.datingapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.free.datingapp.activity.ChatActivity;
import com.free.datingapp.model.LoginModel;
import com.free.datingapp.model.MessageModel;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {
    private LoginModel max, cara;
    private ActivityController<ChatActivity> screen;
    private ChatActivity chat;
    private ListView list;

    @Before
    public void match() throws Exception {
        max = register("Max", "max@example.com", "0", "1990-01-01");
        cara = register("Cara", "cara@example.com", "1", "1992-03-04");
        // Each likes the other, so both accounts hold a match, which reportAndCancelMatch later
        // expects to be gone after blocking.
        api().postLike(cara.getAccess_token(), "phone", id(max)).execute();
        api().postLike(max.getAccess_token(), "phone", id(cara)).execute();
        for (int i = 1; i <= 12; i++) {
            // Sent one at a time with execute, so the server stores them in order, m1 through m12.
            api().sendMessage(cara.getAccess_token(), "phone", "text", id(max), "m" + i).execute();
        }
        // Only the session stored in MyApp matters here; the returned intent is not used.
        signIn("max@example.com", "secret");
        Intent intent = new Intent().putExtra("receiver_id", id(cara)).putExtra("receiver_name", "Cara");
        screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = screen.get();
        list = chat.findViewById(R.id.listmessage);
    }

    private String message(int position) {
        // Reads the adapter's data rather than row views, so the checks do not depend on layout.
        return ((MessageModel) list.getAdapter().getItem(position)).getMessage();
    }

    private List<MessageModel> history(LoginModel user, String partner) throws Exception {
        // Always fetches page "0" as the given user's session. The sending test expects its first
        // entry to be the newest message.
        return api().getChatHistory(user.getAccess_token(), "phone", "0", partner).execute().body().getHistory();
    }

    @Test
    public void historyLoadsInPagesAndPullingLoadsOlderOnes() throws Exception {
        // A page holds ten messages. With twelve sent, the first page is m3 to m12, oldest at the
        // top.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("m3", message(0));
        assertEquals("m12", message(9));

        // Pulling from the top fetches the next page, which holds the two left over, m1 and m2.
        // They go above the rest.
        chat.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("m1", message(0));
        assertEquals("m12", message(11));

        // Cara writes while the Home key has put the chat behind; coming back shows each message
        // once, the new one last.
        screen.pause().stop();
        api().sendMessage(cara.getAccess_token(), "phone", "text", id(max), "m13").execute();
        screen.restart().start().resume();
        // Coming back reloads only the first page: thirteen messages less ten leaves m4 to m13.
        // The wait is on the count moving away from 12, since 10 was already seen earlier.
        waitFor(() -> list.getAdapter().getCount() != 12);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("m4", message(0));
        assertEquals("m13", message(9));
    }

    @Test
    public void sentMessageReachesThePartnerAndAPushedOneShowsAndIsRead() throws Exception {
        waitFor(() -> list.getAdapter().getCount() == 10);
        ((EditText) chat.findViewById(R.id.txt_message)).setText("Hello \uD83D\uDC4B");
        // The sent text appears at once at position 10, after the ten loaded messages, before the
        // server has answered.
        chat.findViewById(R.id.imgSend).performClick();
        View row = list.getAdapter().getView(10, null, list);
        assertEquals("Hello \uD83D\uDC4B", ((TextView) row.findViewById(R.id.txt_sender_message)).getText().toString());
        // One pass idles the looper once, which lets the send call answer before the server is
        // asked for the history.
        waitFor(() -> true);
        // The server stores the URL-encoded text, and decoding it gives the emoji back. It is the
        // newest entry on Cara's first page.
        assertEquals("Hello \uD83D\uDC4B", app.decodeEmoji(history(cara, id(max)).get(0).getMessage()));

        // Cara answers; the push host hands her push to the app, which is in front.
        String chatId = api().sendMessage(cara.getAccess_token(), "phone", "text", id(max), "Hey").execute().body().string()
                .replaceAll(".*\"chat_id\":\"([^\"]*)\".*", "$1");
        inFront(true);
        Map<String, String> answer = Map.of("type", "chat", "alert", "Hey", "body", "Cara: Hey", "sender_id", id(cara),
                "chat_id", chatId, "photo_url", "", "fullname", "Cara");
        // The app is in front with this chat open, so the push adds its alert to the list. Ten
        // loaded messages, Max's own and now "Hey" make 12.
        push(answer);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("Hey", message(11));
        // Showing the pushed message in the open chat should bring the server's new-chat count for
        // Max back to "0".
        waitFor(() -> {
            try {
                return api().getCurrentNewNotifications(max.getAccess_token(), "phone", "0").execute().body().getNew_chats().equals("0");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // Once the Back key has left the chat, her next push is a notification.
        chat.onBackPressed();
        // After Back and destroy no chat is open, so the same push becomes a notification whose
        // intent names Cara as receiver.
        screen.pause().stop().destroy();
        push(answer);
        assertEquals(id(cara), notified().getStringExtra("receiver_id"));
    }

    @Test
    public void messagesSentOrPushedBeforeTheHistoryAnswersStayAndARefusedOneLeaves() throws Exception {
        // The first chat screen is ended, so only the new one gets the push.
        screen.pause().stop().destroy();
        // Inside this block the history request stays unanswered, so "First" and the pushed
        // "Quick" both reach the list before the history does.
        synchronized (server) {
            // The chat opens anew; its history is asked for and not yet answered.
            screen = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup();
            chat = screen.get();
            list = chat.findViewById(R.id.listmessage);
            ((EditText) chat.findViewById(R.id.txt_message)).setText("First");
            chat.findViewById(R.id.imgSend).performClick();
            inFront(true);
            push(Map.of("type", "chat", "alert", "Quick", "body", "Cara: Quick", "sender_id", id(cara),
                    "chat_id", "0", "photo_url", "", "fullname", "Cara"));
        }
        // Sent to the server only after the block. The list must end as ten loaded messages, then
        // First, then Quick, with each shown once.
        api().sendMessage(cara.getAccess_token(), "phone", "text", id(max), "Quick").execute();
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("First", message(10));
        assertEquals("Quick", message(11));

        // Pulling older messages keeps those two last.
        chat.onRefresh(SwipyRefreshLayoutDirection.TOP);
        // Older messages arrive above. The two checked at the end show the merge neither moved nor
        // dropped them.
        waitFor(() -> list.getAdapter().getCount() > 12);
        int shown = list.getAdapter().getCount();
        assertEquals("First", message(shown - 2));
        assertEquals("Quick", message(shown - 1));

        // Max's account is deleted on his other phone: what he sends now is refused and leaves.
        api().deleteAccount(max.getAccess_token(), "phone", "0").execute();
        ((EditText) chat.findViewById(R.id.txt_message)).setText("Lost");
        chat.findViewById(R.id.imgSend).performClick();
        // The wait is for the alert, not a count: the row added on the tap and removed on refusal
        // leaves the count where it was.
        waitFor(() -> alertMessage() != null);
        assertEquals(shown, list.getAdapter().getCount());
    }

    @Test
    public void reportAndCancelMatch() throws Exception {
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Item id 2 leads to the report toast checked next, and id 1 below leads to the block
        // confirmation.
        chat.onContextItemSelected(new RoboMenuItem(2));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for your report."));

        chat.onContextItemSelected(new RoboMenuItem(1));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to block this user?", ((TextView) confirm.findViewById(android.R.id.message)).getText());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming blocks the user and closes the chat.
        waitFor(chat::isFinishing);
        // Empty filters ask for all matches. Both lists being empty shows that blocking removed
        // the match on both sides.
        assertTrue(api().getMatches(max.getAccess_token(), "phone", "", "").execute().body().getUserInfo().isEmpty());
        assertTrue(api().getMatches(cara.getAccess_token(), "phone", "", "").execute().body().getUserInfo().isEmpty());
    }
}
