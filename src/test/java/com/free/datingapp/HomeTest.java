/*
 * Drives the home page of the main screen under Robolectric, signed in as Max, against the server
 * reached through api(). The @Before method registers four users. Each test calls openHome, which
 * fills the shared fields main and cards and waits for a top card; helpers topName, waitForCards
 * and swipe read those fields, so openHome must run first. Votes are cast by button, by a
 * simulated swipe or through the result of the profile screen. Checks read the card count and the
 * top card's views, the visibility of the empty panel, and the intents started, seen through
 * ShadowActivity.
 */
package com.free.datingapp;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.free.datingapp.activity.ChatActivity;
import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.activity.MatchActivity;
import com.free.datingapp.activity.ProfileActivity;
import com.free.datingapp.model.LoginModel;
import com.free.datingapp.model.UserInfoModel;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
    /**
     * Each test uses these users' tokens and ids to place likes and messages on the server before
     * the screen opens.
     */
    private LoginModel max, cara, dina;
    private MainActivity main;
    /**
     * The card stack from R.id.frame; its adapter count is the number of candidates still waiting
     * for a vote.
     */
    private SwipeFlingAdapterView cards;

    @Before
    public void people() throws Exception {
        max = register("Max", "max@example.com", "0", "1990-01-01");
        cara = register("Cara", "cara@example.com", "1", "1992-03-04");
        dina = register("Dina", "dina@example.com", "1", "1993-05-06");
        // Born in 1940, which the first test expects to fall outside Max's age range; no test acts
        // as Olga, so her login is not kept.
        register("Old Olga", "olga@example.com", "1", "1940-01-01");
    }

    private void openHome() {
        main = signInAsMax();
        cards = main.findViewById(R.id.frame);
        // Both conditions are needed because topName and swipe dereference getSelectedView without
        // a null check.
        waitFor(() -> cards.getAdapter() != null && cards.getSelectedView() != null);
    }

    private String topName() {
        return ((TextView) cards.getSelectedView().findViewById(R.id.txt_name)).getText().toString();
    }

    private void waitForCards(int count) {
        // count is captured by the lambda, so each vote can wait for its own step, for example
        // from 2 to 1 after one vote.
        waitFor(() -> cards.getAdapter().getCount() == count);
    }

    /**
     * Fakes a fling with three touch events that share downTime t: down at (100,100), then move
     * and up at x = 100 + dx, 10 ms apart. The tests treat dx = 300 as a Like (it completes a
     * match) and dx = -300 as a Nope.
     */
    private void swipe(float dx) {
        View card = cards.getSelectedView();
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
    }

    @Test
    public void candidatesShowAsCardsUntilNoneAreLeft() {
        openHome();
        // Olga is outside Max's age range.
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals("Cara", topName());
        assertEquals("1", ((TextView) cards.getSelectedView().findViewById(R.id.txt_photo_count)).getText().toString());
        // rl_content, the empty-state panel, stays hidden while cards remain.
        assertEquals(View.GONE, main.findViewById(R.id.rl_content).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view).getVisibility());

        // One vote by button and one by swipe cover both paths. Each waits for the stack to
        // shrink, because swipe needs the next card to be the selected view.
        main.findViewById(R.id.btnDisLike).performClick();
        waitForCards(1);
        swipe(-300);
        waitForCards(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_content).getVisibility());
        assertEquals("There's no one new around you.", ((TextView) main.findViewById(R.id.txt_alert_message)).getText());

        // Both choices reached the server: nobody new is found again.
        main = signInAsMax();
        // A fresh MainActivity is created here. If either vote had been lost, Cara or Dina would
        // come back as a card and the panel would stay hidden.
        waitFor(() -> true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_content).getVisibility());
    }

    @Test
    public void aMutualLikeOpensTheMatchScreenAndItsChat() throws Exception {
        // Cara likes Max before the screen opens, so Max's Like on Cara, the top card, is mutual
        // and starts MatchActivity.
        api().postLike(cara.getAccess_token(), "phone", id(max)).execute();
        openHome();
        ShadowActivity shadow = shadowOf(main);

        swipe(300);
        waitForCards(1);
        Intent match = shadow.getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("Cara", match.getStringExtra("sender_name"));

        // Dina has not liked Max, so this Like must start nothing; assertNull shows that no second
        // intent is queued.
        main.findViewById(R.id.btnLike).performClick();
        waitForCards(0);
        assertNull(shadow.getNextStartedActivity());

        // The captured intent is fed to a real MatchActivity to check its text and that Send
        // Message opens a chat carrying Cara's id and name.
        MatchActivity matchScreen = Robolectric.buildActivity(MatchActivity.class, match).setup().get();
        assertEquals("You and Cara like each other.", ((TextView) matchScreen.findViewById(R.id.txt_name)).getText());
        matchScreen.findViewById(R.id.txt_send_message).performClick();
        Intent chat = shadowOf(matchScreen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id(cara), chat.getStringExtra("receiver_id"));
        assertEquals("Cara", chat.getStringExtra("receiver_name"));
    }

    @Test
    public void quickVotesGoWithTheirCardsAndAnswersToALeftPageAreHarmless() throws Exception {
        // Dina likes Max first, and Eve is added so that three cards show; waitForCards(2) and
        // then (1) follow the two votes.
        api().postLike(dina.getAccess_token(), "phone", id(max)).execute();
        register("Eve", "eve@example.com", "1", "1995-06-07");
        openHome();
        // Holding the server's monitor keeps its answers back for the whole block, so both votes
        // and the three page switches are queued before any response arrives; settle() then lets
        // them finish.
        synchronized (server) {
            // Nope on Cara, Like on Dina, then Settings, Home and Settings again, all before any answer.
            main.findViewById(R.id.btnDisLike).performClick();
            waitForCards(2);
            main.findViewById(R.id.btnLike).performClick();
            waitForCards(1);
            tapMenu(main, R.id.ll_settings, R.id.ll_home, R.id.ll_settings);
        }
        settle();
        List<UserInfoModel> matches = api().getMatches(max.getAccess_token(), "phone", "", "").execute().body().getUserInfo();
        // Only Dina is a match. Each vote went with the card it was cast on, even though the cards
        // moved before any answer.
        assertEquals(1, matches.size());
        assertEquals("Dina", matches.get(0).getFullname());

        // The server is gone: Home asks for candidates and is left before the failure comes back.
        server.stop();
        // Home is left before its failed candidate request returns. The test has no assertion
        // here: it passes as long as settle() raises nothing.
        tapMenu(main, R.id.ll_home, R.id.ll_settings);
        settle();
    }

    @Test
    public void detailsShowTheTopCardAndItsChoiceComesBackAsASwipe() {
        openHome();
        ShadowActivity shadow = shadowOf(main);

        // Looking and going back leaves the card.
        main.findViewById(R.id.btnDetails).performClick();
        // btnDetails starts ProfileActivity for a result. The test plays the round trip by
        // building that activity from the intent and handing its result back with receiveResult.
        Intent details = shadow.getNextStartedActivityForResult().intent;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, details).setup().get();
        assertEquals("Cara", ((TextView) profile.findViewById(R.id.txt_name)).getText());
        assertEquals("Cara, " + app.getAge("1992-03-04"), ((TextView) profile.findViewById(R.id.txt_name_age)).getText());
        // The expected text uses String.format on 0 with the default locale, so it reads "0.00 km
        // away" where the decimal mark is a dot.
        assertEquals(String.format("%.2f km away", 0f), ((TextView) profile.findViewById(R.id.txt_distance)).getText());
        assertEquals("About Cara", ((TextView) profile.findViewById(R.id.txt_about_name)).getText());
        profile.findViewById(R.id.img_back).performClick();
        shadow.receiveResult(details, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        waitFor(() -> true);
        // Going back is not a vote: both cards remain.
        assertEquals(2, cards.getAdapter().getCount());

        main.findViewById(R.id.btnDetails).performClick();
        details = shadow.getNextStartedActivityForResult().intent;
        profile = Robolectric.buildActivity(ProfileActivity.class, details).setup().get();
        // img_dislike finishes with RESULT_OK. Once that result is delivered, the home page drops
        // Cara as if she were swiped left, which leaves Dina on top.
        profile.findViewById(R.id.img_dislike).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        shadow.receiveResult(details, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        waitForCards(1);
        assertEquals("Dina", topName());
    }

    @Test
    public void theBadgeCountsUnreadChats() throws Exception {
        // One unread message from Cara before the home page opens, so the badge starts at 1.
        api().sendMessage(cara.getAccess_token(), "phone", "text", id(max), "hi").execute();
        openHome();
        TextView badge = main.findViewById(R.id.txt_new_badge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // The chat history is fetched with the token and device id the app stored at sign-in,
        // which the test expects to mark Cara's message as read. Tapping btnMatch then lets the
        // badge hide.
        api().getChatHistory(app.getKey("access_token"), app.getKey("device_id"), "0", id(cara)).execute();
        main.findViewById(R.id.btnMatch).performClick();
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void inviteSharesTheLink() {
        openHome();
        main.findViewById(R.id.ll_invite_view).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The invite button on the home page shares this link; the left menu shares a different
        // one, as MenuTest shows.
        assertEquals("http://www.invite-link.example", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
