package com.free.datingapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Launch screen. It waits up to _splashTime ms in front, then opens SignActivity or MainActivity
 * depending on the stored access token.
 */
public class SplashActivity extends AppCompatActivity {

    protected boolean _active = true;
    /**
     * True while the splash is in front; only that time counts toward _splashTime.
     */
    protected boolean _shown = false;
    protected int _splashTime = 3 * 1000;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Logs the SHA digest of each signing certificate, Base64-encoded, under the tag "hash
        // key". Every failure is only logged, so the splash continues either way.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.free.datingapp",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("hash key", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        context = this;
        final SplashActivity splashScreen = this;

        // thread for displaying the SplashScreen
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Polls in 100 ms steps. With _splashTime at 3000 that is 30 sleeps in front; a
                    // splash put behind waits until it is back. Setting _active to false ends the
                    // wait at the next check.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active && _shown) {
                            waited += 100;
                        }
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // Navigation sits in finally, so an interrupted wait still leaves the splash.
                    // It is posted to the UI thread, and a splash closed meanwhile opens nothing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }
                            PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            MyApp myApp = MyApp.instance;
                            String token = myApp.getKey("access_token");
                            Intent intent;
                            // A null or empty token means no session, so the user goes to sign-in.
                            // Any other value goes to the main screen.
                            if(token == null || token.equals("")){
                                intent = new Intent(splashScreen, SignActivity.class);
                            } else {
                                intent = new Intent(splashScreen, MainActivity.class);
                            }

                            startActivity(intent);
                            // Finishing removes the splash, so Back from the next screen does not
                            // return here.
                            finish();
                        }
                    });
                }
            }
        };

        splashTread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _shown = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        _shown = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed splash ends its wait.
        _active = false;
    }
}
