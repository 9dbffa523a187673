/*
 * Starts the app as a launcher would, with the package's launch intent into SplashActivity, and
 * checks where the splash sends the user. startFromLauncher waits until the splash has started its
 * next activity, checks that the splash is finishing and returns that intent. That intent is
 * SignActivity with no stored access token, and MainActivity with HomeFragment after a sign-in.
 * Another test shows that a stopped splash starts nothing until it is resumed.
 */
package com.free.datingapp;

import android.content.Intent;

import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.activity.SignActivity;
import com.free.datingapp.activity.SplashActivity;
import com.free.datingapp.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    private Intent startFromLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.free.datingapp");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // peekNextStartedActivity leaves the intent queued, so the wait can poll with it and the
        // return can still take the intent with getNextStartedActivity.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadow.getNextStartedActivity();
    }

    @Test
    public void withoutTokenSplashOpensSignIn() {
        assertEquals(SignActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void aSplashLeftWhileWaitingOpensNothingUntilItIsBack() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.free.datingapp");
        // One splash is put behind by the Home key, another closed by Back.
        ActivityController<SplashActivity> behind = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        behind.pause().stop();
        ActivityController<SplashActivity> closed = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        // The stopped splash is given four seconds of wall-clock time in which to start something
        // before the null check.
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(behind.get()).peekNextStartedActivity());

        behind.restart().start().resume();
        waitFor(() -> shadowOf(behind.get()).peekNextStartedActivity() != null);
        assertEquals(SignActivity.class.getName(), shadowOf(behind.get()).getNextStartedActivity().getComponent().getClassName());
        // The start was already taken by getNextStartedActivity, so a second peek after settle
        // shows the resume started one activity, not two.
        settle();
        assertNull(shadowOf(behind.get()).peekNextStartedActivity());
    }

    @Test
    public void withTokenSplashOpensMainAndItsHomePage() throws Exception {
        register("Ann", "ann@example.com", "1", "1990-01-01");
        signIn("ann@example.com", "secret");
        Intent next = startFromLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Right after setup the fragment_layout container holds HomeFragment, so Home is the first
        // page without any menu tap.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof HomeFragment);
    }
}
