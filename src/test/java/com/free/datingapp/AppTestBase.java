/*
 * Base for tests that drive the real screens in Robolectric against a fresh ApiServer for each
 * test, with the app pointed at it through SERVER_PROPERTY. Helpers act for the user (typing and
 * tapping), for the device host (foreground state, pushes and notifications) and for other
 * people's phones, which reach the same server through the app's own Retrofit service. Retrofit
 * answers on the main looper, so every wait idles that looper. signIn and register leave accounts
 * on the server and session keys in MyApp that later steps rely on.
 */
package com.free.datingapp;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import apiserver.ApiServer;

import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.activity.SignActivity;
import com.free.datingapp.model.LoginModel;
import com.free.datingapp.until.ApiInterface;
import com.free.datingapp.until.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh API replacement on loopback, with MyApp pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    protected MyApp app;
    /** The main screen signInAsMax opened last, for the host to pause, resume or end. */
    protected ActivityController<MainActivity> mainScreen;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0);
        System.setProperty(MyApp.SERVER_PROPERTY, server.url());
        // The property is set before the service is first asked for, so getRetrofitService builds
        // against this test's server.
        app = MyApp.instance;
        // The device's id, as the host would give it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopServer() {
        // Lets calls still in flight answer before the server goes away.
        settle();
        server.stop();
        System.clearProperty(MyApp.SERVER_PROPERTY);
    }

    /** Lets the calls in flight answer: the server answers on loopback within this time. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        // Waiting on a clock condition through waitFor keeps the main looper running callbacks for
        // the whole 300 ms, instead of only sleeping.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Idles the main looper until the condition holds, as Retrofit answers there. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the looper clock by 50 ms and runs what is due, delayed posts
            // included. The short real sleep then gives the server thread time to answer. The test
            // fails after 10 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The message of the alert shown last, progress dialogs aside; null when there is none. */
    protected static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is itself an AlertDialog, so the spinner is excluded here; otherwise a
        // wait for an error would end on it.
        return alert == null || alert instanceof ProgressDialog || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
    }

    /** Types the email and password into the sign-in screen and logs in; gives the next screen. */
    protected Intent signIn(String email, String password) {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        ((EditText) sign.findViewById(R.id.txt_email)).setText(email);
        ((EditText) sign.findViewById(R.id.txt_password)).setText(password);
        sign.findViewById(R.id.txt_login).performClick();
        // Login either finishes the sign-in screen after starting the next one, or shows an alert,
        // and the wait ends on whichever comes first. In the alert case the returned intent is
        // null.
        waitFor(() -> sign.isFinishing() || alertMessage() != null);
        return shadowOf(sign).getNextStartedActivity();
    }

    /** What the host tells of the app's process: in front of the user or in the background. */
    protected void inFront(boolean front) {
        // Only this process, with pid 1, is reported, so anything that reads the running processes
        // sees just this one.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.free.datingapp", 1, null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Taps these left-menu items in turn: each page is in place before the next tap, no answer taken in. */
    protected static void tapMenu(MainActivity main, int... items) {
        for (int item : items) {
            main.findViewById(item).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
        }
    }

    /** The push host delivers a push with this data. */
    protected void push(Map<String, String> data) {
        // A new service is created for each push, and onMessageReceived is called on it directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The intent of the only notification shown. */
    protected Intent notified() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Fails unless exactly one notification is shown, so a notification left from earlier in
        // the same test makes it fail.
        assertEquals(1, shown.size());
        // The content intent is a PendingIntent; its shadow gives back the Intent it wraps, extras
        // included.
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    static RequestBody part(String value) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    protected ApiInterface api() {
        return app.getRetrofitService();
    }

    /** Another person's phone (device id "phone"): signs up and logs in through the API. */
    protected LoginModel register(String name, String email, String gender, String birth) throws Exception {
        // Both calls use execute on the test thread, so the account exists before the method
        // returns. The password, coordinates and device id are fixed.
        api().signup(part(email), part(name), part("secret"), part(birth), part(""), part(gender),
                part("0"), part("0"), part(""), null).execute();
        return api().login(email, "secret", "phone", "android", "0", "0").execute().body();
    }

    protected static String id(LoginModel user) {
        return user.getUserInfo().getId();
    }

    /** Max (male, born 1990, interested in all) signs in on this device; gives his main screen. */
    protected MainActivity signInAsMax() {
        // Expects Max's account to exist already, registered for example by ChatTest's setup. The
        // intent used is the one the sign-in screen started.
        Intent next = signIn("max@example.com", "secret");
        // The controller is kept so that a test can drive the main screen's lifecycle later.
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainScreen.get();
        // The home page and the match list have asked the server; their answers are in.
        settle();
        return main;
    }
}
