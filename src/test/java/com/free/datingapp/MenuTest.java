/*
 * Checks the left menu of the main screen and the matches list it reveals, signed in as Max. Menu
 * rows are tapped with performClick. page() reports which fragment fills R.id.fragment_layout and
 * color() reads a label's text color, so each step checks both the page switch and the highlighted
 * label. The second test first sets up mutual likes and one message through the server api. It
 * then builds list rows straight from the adapter and filters them through the search field.
 */
package com.free.datingapp;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.free.datingapp.activity.ChatActivity;
import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.fragment.HomeFragment;
import com.free.datingapp.fragment.ProfileFragment;
import com.free.datingapp.fragment.SettingsFragment;
import com.free.datingapp.model.LoginModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {
    private MainActivity main;

    private Fragment page() {
        waitFor(() -> true);
        // Returns whichever fragment the last committed transaction put in the container; the wait
        // before it gives a pending transaction its turn.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private int color(int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void leftMenuMovesBetweenPagesAndHighlightsTheChoice() throws Exception {
        register("Max", "max@example.com", "0", "1990-01-01");
        main = signInAsMax();
        View matches = main.findViewById(R.id.match_listView);
        // The chosen label must have exactly this color, and a label no longer chosen goes back to
        // opaque white 0xFFFFFFFF.
        int find = main.getResources().getColor(R.color.find);

        main.findViewById(R.id.ll_profile).performClick();
        assertTrue(page() instanceof ProfileFragment);
        assertEquals(find, color(R.id.txt_profile));
        main.findViewById(R.id.ll_settings).performClick();
        assertTrue(page() instanceof SettingsFragment);
        assertEquals(find, color(R.id.txt_settings));
        assertEquals(0xFFFFFFFF, color(R.id.txt_profile));
        main.findViewById(R.id.ll_home).performClick();
        assertTrue(page() instanceof HomeFragment);
        assertEquals(find, color(R.id.txt_home));

        // The matches list is not visible on the Home page; the message row is what shows it.
        assertTrue(!matches.isShown());
        main.findViewById(R.id.ll_message).performClick();
        assertTrue(matches.isShown());
        assertEquals(find, color(R.id.txt_message));

        main.findViewById(R.id.ll_invite).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.sample-site.example", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private View row(ListView list, int position) {
        // Builds a fresh row with no convertView, so each call shows the current bindings even
        // though the list was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void matchesListLastMessagesAndUnreadCountsAndFilterByName() throws Exception {
        LoginModel max = register("Max", "max@example.com", "0", "1990-01-01");
        LoginModel cara = register("Cara", "cara@example.com", "1", "1992-03-04");
        LoginModel dina = register("Dina", "dina@example.com", "1", "1993-05-06");
        // Likes in both directions make Cara and Dina both matches of Max.
        for (LoginModel other : new LoginModel[]{cara, dina}) {
            api().postLike(other.getAccess_token(), "phone", id(max)).execute();
            api().postLike(max.getAccess_token(), "phone", id(other)).execute();
        }
        // The message is sent through encodeEmoji, and the row must show it decoded, with the
        // emoji and the ampersand intact.
        api().sendMessage(cara.getAccess_token(), "phone", "text", id(max), app.encodeEmoji("Hi \uD83D\uDE00 & bye")).execute();
        main = signInAsMax();
        ListView list = main.findViewById(R.id.match_listView);
        EditText search = main.findViewById(R.id.txt_search);
        waitFor(() -> list.getAdapter() != null);

        // The hint counts all matches: 2.
        assertEquals("Search 2 matches", search.getHint().toString());
        View caraRow = row(list, 0);
        assertEquals("Cara", text(caraRow, R.id.txt_username));
        assertEquals("Hi \uD83D\uDE00 & bye", text(caraRow, R.id.txt_message));
        // Cara's row shows 1 unread and its ll_missing badge; Dina has nothing unread, so her
        // badge is GONE.
        assertEquals("1", text(caraRow, R.id.txt_cnt));
        assertEquals(View.VISIBLE, caraRow.findViewById(R.id.ll_missing).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_missing).getVisibility());

        main.findViewById(R.id.img_search).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        // Typing "Din" narrows the adapter at once to one row. Position 0 of the filtered list is
        // therefore Dina, and clicking it opens her chat, not Cara's.
        search.setText("Din");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id(dina), chat.getStringExtra("receiver_id"));
        assertEquals("Dina", chat.getStringExtra("receiver_name"));
    }
}
