/*
 * Holds the state every screen reaches through the static instance: the private SharedPreferences
 * with the session keys, one Retrofit service built on first use, and a single progress dialog.
 * onCreate has to run before any other method, because it sets both instance and preferences.
 * Server addresses come from GlobalKeys, unless the SERVER_PROPERTY system property is set, in
 * which case the API and photo links are both built from that property. Helpers for age, photo
 * links and URL-encoded message text sit alongside.
 */
package com.free.datingapp;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.free.datingapp.until.ApiInterface;
import com.free.datingapp.until.GlobalKeys;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: stored session keys, the Retrofit service and the dialogs every screen shares.
 */
public class MyApp extends Application {
    /**
     * System property that points the app at another server, such as "http://127.0.0.1:8080/".
     * The API is then under "api/" and the photos under "images/profile/" of that address.
     */
    public static final String SERVER_PROPERTY = "datingapp.server";

    /**
     * Set once in onCreate. Screens read it in their own onCreate, so it is null until the
     * application object has been created.
     */
    public static MyApp instance;

    SharedPreferences preferences;
    ApiInterface apiService;
    ProgressDialog progressDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences(GlobalKeys.SHARED_PREF, MODE_PRIVATE);
    }

    public String getKey(String key) {
        // A key that was never stored reads as the empty string.
        return preferences.getString(key, "");
    }

    public void setKey(String key, String value) {
        // apply writes to disk in the background, while getKey sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Forgets the stored session, so the next start opens the sign-in screen.
     */
    public void logOut() {
        // Removes every key in this preferences file, not only the session ones.
        preferences.edit().clear().apply();
    }

    /**
     * The service answers on the main thread, where the screens' callbacks touch their views.
     */
    public ApiInterface getRetrofitService() {
        // The server address is read only here, on the first call. Setting SERVER_PROPERTY after
        // that does not move the API.
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(serverUrl(GlobalKeys.BASE_URL, "api/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiInterface.class);
        }
        return apiService;
    }

    private String serverUrl(String fixedUrl, String path) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? fixedUrl : server + path;
    }

    /**
     * A stored photo name becomes a link under the photo folder; a full http link stays as it is.
     */
    public String confirmPhotoLink(String link) {
        if (link != null && link.startsWith("http")) {
            return link;
        }
        // A null link gives the bare folder address, and "a.jpg" becomes the folder address
        // followed by "a.jpg".
        return serverUrl(GlobalKeys.PHOTO_URL, "images/profile/") + (link == null ? "" : link);
    }

    /**
     * Whole years since the birth date, stored by the server as yyyy-MM-dd. 0 when it can't be read.
     */
    public int getAge(String birth) {
        Calendar born = Calendar.getInstance();
        try {
            // A null birth makes parse throw NullPointerException, and text that does not start
            // with a yyyy-MM-dd date throws ParseException; both give 0.
            born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birth));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // Month and day are packed as month*100+day, so one comparison tells whether this year's
        // birthday is still ahead. With birth month index 5, day 15, checked on month 5, day 14 of
        // a year 34 later: 514 < 515, so the age drops to 33.
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
                < born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /**
     * Messages travel URL-encoded, so that emoji survive a server that stores plain text.
     */
    public String encodeEmoji(String message) {
        try {
            // URLEncoder turns spaces into "+" and non-ASCII characters such as emoji into %XX
            // escapes of their UTF-8 bytes. decodeEmoji reverses this.
            return URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return message;
        }
    }

    public String decodeEmoji(String message) {
        try {
            // A lone or malformed percent sign makes decode throw IllegalArgumentException, and
            // the text is then returned as received.
            return URLDecoder.decode(message, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return message;
        }
    }

    public void showProgress(Context context) {
        // Dismissing first keeps only one progress dialog on screen, so an earlier one never
        // becomes unreachable.
        closeProgress();
        progressDialog = ProgressDialog.show(context, "", "Please wait...", true);
    }

    public void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so a second closeProgress does nothing.
        progressDialog = null;
    }

    public void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
