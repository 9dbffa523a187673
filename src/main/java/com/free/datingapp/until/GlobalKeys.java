/*
 * Gathers the app's shared constants in one interface. These are the broadcast action names used
 * by the messaging service, server URLs, user-facing message text, default search limits, and the
 * key names for user and session values.
 */
package com.free.datingapp.until;

public interface GlobalKeys {
    /**
     * MyFirebaseMessagingService uses MESSAGE_RECEIVED and MATCH as Intent action names for its
     * local broadcasts, so a receiver must register with exactly these strings to get them.
     */
    String MESSAGE_RECEIVED = "GotMessage";
    String MATCH = "GotMatch";
    String PUSH_RECEIVED = "GotPush";
    String REGISTRATION_COMPLETE = "registrationComplete";
    String TOPIC_GLOBAL = "global";
    String SHARED_PREF = "ah_firebase";
    String BASE_URL = "http://203.0.113.10/tinder/api/";
    String PHOTO_URL = "http://203.0.113.10/tinder/images/profile/";
    String PRIVACY_POLICY = "https://www.google.com";
    /**
     * MyApp.getKey reads the value stored under CURRENT_ACTIVE, and the messaging service compares
     * it with a chat push's sender_id to choose between a broadcast and a notification.
     */
    String CURRENT_ACTIVE = "current_user";
    String SHARE_TEXT = "Email message goes here";
    String SHARE_SUBJECT = "This subject";
    String NO_SEARCH_USER = "There's no one new around you.";
    String EMAIL_SIGNUP_SUCCESS = "Thanks for your register! We\u2019ve just sent verification link into your email. Please check your mail";
    String FACEBOOK_SIGNUP_SUCCESS = "Thanks for your register!";

    /**
     * Fields in an interface are implicitly public static final, so these ints are compile-time
     * constants: ages 18 to 60 and a distance of 100.
     */
    int MIN_AGE = 18;
    int MAX_AGE = 60;
    int DISTANCE = 100;
    String USER_NAME = "user_name";
    String USER_EMAIL = "user_email";
    String USER_ID = "user_id";
    String USER_PHOTOS = "user_photo";
    String USER_GENDER = "user_gender";
    String USER_ABOUT = "user_about";
    String IS_VERIFIED = "is_verified";
    String USER_AGE = "user_age";
    String USER_BIRTHDAY = "user_birthday";
    String USER_MIN_AGE = "user_min_age";
    String USER_MAX_AGE = "user_max_age";
    String USER_AVATAR = "user_avatar";
    String USER_RADIUS = "user_radius";
    String USER_INTERESTED = "user_interested";
    String EMAIL_VERIFICATION_RESEND = "We've just sent email verification again. Please check your mailbox!";
    String ACCESS_TOEKN = "access_token";
    String DEVICE_ID = "device_id";
    String ACCOUNT_TYPE = "account_type";
}
