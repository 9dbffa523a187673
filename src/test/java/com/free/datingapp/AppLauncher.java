/*
 * Follows the app one screen at a time, by polling. The splash screen is set up and printed, then
 * the loop waits until it starts another activity. That activity is built from the captured intent
 * and printed, and then the server is stopped.
 */
package com.free.datingapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import apiserver.ApiServer;

import com.free.datingapp.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): Robolectric is the device. It starts the API replacement on loopback,
 * points the app at it, launches the app from its launcher intent and prints each screen that
 * opens with the texts it shows. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The property is set before any screen exists, so MyApp's service, built on first use,
        // points at this server.
        ApiServer server = new ApiServer(0);
        System.setProperty(MyApp.SERVER_PROPERTY, server.url());
        System.out.println("API replacement at " + server.url());

        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.free.datingapp");
        Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        print(screen);
        // The sleep gives the server thread time to answer, and idle then runs the callbacks
        // queued on the main looper. The loop has no time limit.
        while ((intent = shadowOf(screen).getNextStartedActivity()) == null) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The class is resolved by name from the intent's component, so whichever screen the
        // splash chose is the one printed.
        Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        print(Robolectric.buildActivity(next, intent).setup().get());
        server.stop();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // EditText is tested before TextView because it is a TextView. Edit fields print their
        // hint in brackets, which also covers empty fields.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Children are printed depth first in layout order. Empty TextViews and other leaf
            // views print nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
