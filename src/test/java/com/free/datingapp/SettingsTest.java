/*
 * Robolectric tests of MainActivity's settings screen. openSettings registers three accounts,
 * signs in as Max, opens settings and waits until the age text exists and the seek bar has a
 * width, so every test starts there in Max's session. The first test edits settings by clicks and
 * synthetic drags, then follows them through a refused save, an accepted one and the next search.
 * The others cover contact, logout and account deletion.
 */
package com.free.datingapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.activity.SignActivity;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void openSettings() throws Exception {
        // Gender "0" is the one shown as Male below. Cara (1992, "1") and Bob (1980, "0") exist
        // only for the search count at the end of the first test.
        register("Max", "max@example.com", "0", "1990-01-01");
        register("Cara", "cara@example.com", "1", "1992-03-04");
        register("Bob", "bob@example.com", "0", "1980-03-04");
        main = signInAsMax();
        main.findViewById(R.id.ll_settings).performClick();
        // The width check matters because the drag helper takes its touch points from getWidth();
        // on a bar not yet laid out, the press would land at x = -24.
        waitFor(() -> main.findViewById(R.id.txt_ages) != null && main.findViewById(R.id.multi_seekbar).getWidth() > 0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Drags a seek bar's upper thumb from its right end to the middle. */
    private void dragUpperThumbToTheMiddle(int id) {
        View bar = main.findViewById(id);
        // For a bar 600 px wide and 40 px high, the press is at x = 576, and the move and release
        // are at x = 300, all at y = 20.
        float from = bar.getWidth() - 24, to = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Answers the confirm dialog with Yes. */
    private void confirm(int id) {
        main.findViewById(id).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout and account deletion both end by finishing main, so this wait lasts until the
        // confirmed action has run to its end.
        waitFor(main::isFinishing);
    }

    @Test
    public void changesAreSentWhenTheMenuMovesAndStoredOnceAccepted() {
        assertEquals("Male", text(R.id.txt_gender));
        assertEquals("Men, Women", text(R.id.txt_selected_gender));
        assertEquals("100km", text(R.id.txt_miles));
        assertEquals("18 - 60", text(R.id.txt_ages));

        main.findViewById(R.id.txt_female).performClick();
        main.findViewById(R.id.img_men).performClick();
        dragUpperThumbToTheMiddle(R.id.distenance);
        dragUpperThumbToTheMiddle(R.id.multi_seekbar);
        assertEquals("Women", text(R.id.txt_selected_gender));
        String miles = text(R.id.txt_miles), ages = text(R.id.txt_ages);
        assertTrue(miles, !miles.equals("100km"));
        assertTrue(ages, ages.startsWith("18 - ") && !ages.equals("18 - 60"));
        // The key still holds Max's old gender, so nothing is stored while the settings screen is
        // being edited.
        assertEquals("0", app.getKey("user_gender"));

        // A refused update stores nothing.
        String token = app.getKey("access_token");
        app.setKey("access_token", "expired");
        // Opening the menu sends the settings, and the alert is how the test knows the refusal has
        // come back before it rechecks the key.
        main.findViewById(R.id.btnMenu).performClick();
        waitFor(() -> "API connection fail".equals(alertMessage()));
        assertEquals("0", app.getKey("user_gender"));

        app.setKey("access_token", token);
        // With the real token back, closing the slide menu sends the same settings again, and the
        // keys change once the server accepts them.
        main.getSlideMenu().close(true);
        waitFor(() -> app.getKey("user_gender").equals("1"));
        assertEquals("1", app.getKey("user_interested"));
        // Radius and maximum age are stored as bare numbers. The minimum stays 18 because only the
        // upper thumbs were dragged.
        assertEquals(miles, app.getKey("user_radius") + "km");
        assertEquals(ages, "18 - " + app.getKey("user_max_age"));

        // The next search follows them: Bob is a man and too old now, Cara stays.
        main.findViewById(R.id.ll_home).performClick();
        waitFor(() -> main.findViewById(R.id.frame) != null && ((SwipeFlingAdapterView) main.findViewById(R.id.frame)).getAdapter() != null);
        assertEquals(1, ((SwipeFlingAdapterView) main.findViewById(R.id.frame)).getAdapter().getCount());
    }

    @Test
    public void settingsLeftBeforeARefusalOrAFailureComesBack() {
        // The session has ended, then the server is gone: each time the menu opens and Home is
        // chosen before the answer comes.
        app.setKey("access_token", "expired");
        // No assertion follows: the test passes if answers arriving after settings was left throw
        // nothing. Round 0's answer is a refusal of the expired token, and the server stopped at
        // the end of that round makes round 1 fail to connect.
        for (int round = 0; round < 2; round++) {
            main.findViewById(R.id.btnMenu).performClick();
            tapMenu(main, R.id.ll_home);
            settle();
            server.stop();
            tapMenu(main, R.id.ll_settings);
        }
    }

    @Test
    public void contactUsOpensTheMailChooser() {
        main.findViewById(R.id.txt_contactus).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("This subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void logoutClearsTheSessionAndOpensSignIn() {
        confirm(R.id.txt_logout);
        assertEquals("", app.getKey("access_token"));
        assertTrue(main.isFinishing());
        assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountDeletesItThenLogsOut() {
        confirm(R.id.txt_delete_account);
        assertEquals("", app.getKey("access_token"));
        assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ShadowAlertDialog.reset();
        signIn("max@example.com", "secret");
        // StartTest signs in with "secret" right after register, so that is the registered
        // password, and this refusal means the account itself is gone.
        assertEquals("Wrong email or password.", alertMessage());
    }
}
