/*
 * Gson fills each field from the JSON key of the same name, so renaming a field stops it being
 * read. All values, numbers included, stay strings, and getUserInfo returns the object under the
 * user key.
 */
package com.free.datingapp.model;

/**
 * Answer of login and updateProfile: the session token, the user's profile and search settings.
 */
public class LoginModel {
    /**
     * The string "1" means success; otherwise message holds the reason shown to the user.
     */
    String success;
    String message;
    String access_token;
    UserInfoModel user;
    String interested;
    String radius;
    String min_age;
    String max_age;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getAccess_token() {
        return access_token;
    }

    public UserInfoModel getUserInfo() {
        return user;
    }

    public String getInterested() {
        return interested;
    }

    public String getRadius() {
        return radius;
    }

    public String getMin_age() {
        return min_age;
    }

    public String getMax_age() {
        return max_age;
    }
}
