package com.facebook.login;

/**
 * Stand-in for the Facebook sign-in manager. It signs nobody in, so logging out does nothing.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Empty, whereas Facebook's logOut clears the session.
     */
    public void logOut() {
    }
}
