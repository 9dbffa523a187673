/*
 * Checks SignActivity and ForgotPasswordActivity against the test base's server. signUp builds a
 * fresh SignActivity and only fills its four fields; press clicks a button and returns the alert
 * raised by the server's answer, so the tests chain signUp, type and press on the latest activity.
 * Server answers show as alert dialogs and checks made before any request show as toasts, so each
 * check reads the matching shadow.
 */
package com.free.datingapp;

import android.content.Intent;
import android.widget.EditText;

import com.free.datingapp.activity.ForgotPasswordActivity;
import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.activity.SignActivity;
import com.free.datingapp.until.GlobalKeys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    private SignActivity sign;

    private void type(int id, String text) {
        ((EditText) sign.findViewById(id)).setText(text);
    }

    /** Presses a button and gives the message of the alert that answers it. */
    private String press(int id) {
        // Without the reset, a dialog left from an earlier press would end the wait at once; the
        // second sign-up press in the first test would then return the first press's success
        // message.
        ShadowAlertDialog.reset();
        sign.findViewById(id).performClick();
        waitFor(() -> alertMessage() != null);
        return alertMessage();
    }

    private void signUp(String email) {
        sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        type(R.id.txt_fullname, "Bea Smith");
        type(R.id.txt_email, email);
        type(R.id.txt_password, "pass1");
        type(R.id.txt_birth, "1995-06-30");
    }

    @Test
    public void signUpThenSignInOpensMainWithTheSession() {
        signUp("bea@example.com");
        assertEquals(GlobalKeys.EMAIL_SIGNUP_SUCCESS, press(R.id.txt_signup));
        assertEquals("This email is already registered.", press(R.id.txt_signup));

        Intent next = signIn("bea@example.com", "pass1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app.getKey("access_token").length() > 0);
        assertEquals("device-1", app.getKey("device_id"));
        assertEquals("Bea Smith", app.getKey("user_name"));
        assertEquals("0", app.getKey("user_gender"));
        // These are the search settings a new account starts with, which SettingsTest shows as
        // "Men, Women", "100km" and "18 - 60".
        assertEquals("2", app.getKey("user_interested"));
        assertEquals("100", app.getKey("user_radius"));
        assertEquals("18", app.getKey("user_min_age"));
        assertEquals("60", app.getKey("user_max_age"));
        assertEquals("0", app.getKey("account_type"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        signUp("bea@example.com");
        press(R.id.txt_signup);
        // The account exists after the sign-up press, so only the password is wrong, and the
        // message must come from the server's refusal of the login.
        type(R.id.txt_password, "wrong");
        assertEquals("Wrong email or password.", press(R.id.txt_login));
        assertEquals("", app.getKey("access_token"));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyCall() {
        signUp("bea@example.com");
        type(R.id.txt_birth, "");
        sign.findViewById(R.id.txt_signup).performClick();
        assertEquals("Please enter birth date (yyyy-mm-dd)", ShadowToast.getTextOfLatestToast());
        type(R.id.txt_password, "");
        sign.findViewById(R.id.txt_login).performClick();
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        // The always-true wait still passes through waitFor once, so an alert from any request
        // sent despite the toasts would have had its chance to appear.
        waitFor(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUnreachableServerIsToldInAToast() {
        // The server is stopped before the activity is built, so the login press fails to connect,
        // and the app reports this in a toast rather than an alert.
        server.stop();
        signUp("bea@example.com");
        sign.findViewById(R.id.txt_login).performClick();
        waitFor(() -> "Can't find the service info.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resendVerificationAnswersKnownAndUnknownEmails() {
        signUp("bea@example.com");
        // Before the sign-up press the email is unknown; after it, the same resend press succeeds,
        // so one form covers both answers.
        assertEquals("This email is not registered.", press(R.id.txt_resend));
        press(R.id.txt_signup);
        assertEquals(GlobalKeys.EMAIL_VERIFICATION_RESEND, press(R.id.txt_resend));
    }

    @Test
    public void forgotPasswordClosesOnAKnownEmailAndShowsTheRefusal() {
        signUp("bea@example.com");
        press(R.id.txt_signup);
        sign.findViewById(R.id.txt_forgot).performClick();
        Intent intent = shadowOf(sign).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        forgot.findViewById(R.id.txt_send).performClick();
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());

        EditText email = forgot.findViewById(R.id.txt_email);
        email.setText("nobody@example.com");
        ShadowAlertDialog.reset();
        forgot.findViewById(R.id.txt_send).performClick();
        waitFor(() -> alertMessage() != null);
        assertEquals("This email is not registered.", alertMessage());

        email.setText("bea@example.com");
        forgot.findViewById(R.id.txt_send).performClick();
        // A known email gives no alert here, so success is seen only as the activity finishing.
        waitFor(forgot::isFinishing);
    }
}
