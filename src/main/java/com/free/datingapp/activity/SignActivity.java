/*
 * Drives three API calls from one form: login, signup and resending the verification email. Each
 * call runs only when the fields it needs are filled. Every call shows the shared progress dialog,
 * runs asynchronously, and closes the dialog first in both onResponse and onFailure. An answer
 * succeeds when its success field is "1"; otherwise the server's message is shown in an alert.
 * Codes 401 and 404 show a connection alert, and other non-200 codes show nothing. Only a
 * successful login writes the session keys and moves on to MainActivity.
 */
package com.free.datingapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.free.datingapp.model.LoginModel;
import com.free.datingapp.model.ResponseModel;
import com.free.datingapp.model.UserInfoModel;
import com.free.datingapp.until.GPSTracker;
import com.free.datingapp.until.GlobalKeys;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in screen: log in with email and password, sign up with email, resend the verification
 * email, or open "forgot password". A successful log in stores the session and opens MainActivity.
 */
public class SignActivity extends AppCompatActivity implements View.OnClickListener {
    EditText txt_fullname, txt_email, txt_password, txt_birth;
    RadioButton rb_male;
    TextView txt_login, txt_signup, txt_resend, txt_forgot;
    MyApp myApp;
    /**
     * Read once, when the screen is created. Login and signup therefore send the last known
     * position from that moment, or 0 and 0 when none is known.
     */
    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        myApp = MyApp.instance;
        gps = new GPSTracker(this);

        txt_fullname = (EditText) findViewById(R.id.txt_fullname);
        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_password = (EditText) findViewById(R.id.txt_password);
        txt_birth = (EditText) findViewById(R.id.txt_birth);
        rb_male = (RadioButton) findViewById(R.id.rb_male);

        txt_login = (TextView) findViewById(R.id.txt_login);
        txt_login.setOnClickListener(this);
        txt_signup = (TextView) findViewById(R.id.txt_signup);
        txt_signup.setOnClickListener(this);
        txt_resend = (TextView) findViewById(R.id.txt_resend);
        txt_resend.setOnClickListener(this);
        txt_forgot = (TextView) findViewById(R.id.txt_forgot);
        txt_forgot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_login:
                // Login checks only email and password; name and birth may stay empty.
                if (isConfirm(txt_email, txt_password))
                    CallLogin();
                break;
            case R.id.txt_signup:
                if (isConfirm(txt_fullname, txt_email, txt_password, txt_birth))
                    CallSignup();
                break;
            case R.id.txt_resend:
                if (isConfirm(txt_email))
                    CallResendVerification();
                break;
            case R.id.txt_forgot:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
        }
    }

    /**
     * Refuses the first empty field with a Toast that names it, and moves the focus there.
     */
    private boolean isConfirm(EditText... fields) {
        for (EditText field : fields) {
            if (field.length() == 0) {
                // The hint doubles as the field's name in the message: a field hinted "Email"
                // yields "Please enter Email".
                Toast.makeText(SignActivity.this, "Please enter " + field.getHint(), Toast.LENGTH_SHORT).show();
                field.requestFocus();
                return false;
            }
        }
        return true;
    }

    private RequestBody part(String value) {
        // Each plain value travels as its own multipart part with this media type, which is what
        // the multipart signup and resend calls take.
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    public void CallLogin() {
        myApp.showProgress(SignActivity.this);
        // Sent with the login and stored under DEVICE_ID only when the login succeeds.
        final String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Email and password are sent as typed. The coordinates go as strings, "0.0" when no
        // position is known.
        MyApp.instance.getRetrofitService().login(txt_email.getText().toString(), txt_password.getText().toString(), device_id, "android", String.valueOf(gps.getLatitude()), String.valueOf(gps.getLongitude())).enqueue(new Callback<LoginModel>() {
            @Override public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                myApp.closeProgress();

                // Codes other than 200, 401 and 404, such as 500, close the dialog and show
                // nothing.
                if (response.code() == 200 && response.body() != null) {
                    LoginModel item = response.body();

                    // Any value other than the string "1" is a refusal, and the server's message
                    // for it goes into an alert.
                    if (item.getSuccess().equals("1")) {
                        UserInfoModel user = item.getUserInfo();
                        // The token, device id and profile are stored together so other screens
                        // can read them through getKey. ACCOUNT_TYPE is set to "0" on this path.
                        myApp.setKey(GlobalKeys.ACCESS_TOEKN, item.getAccess_token());
                        myApp.setKey(GlobalKeys.DEVICE_ID, device_id);
                        myApp.setKey(GlobalKeys.ACCOUNT_TYPE, "0");
                        myApp.setKey(GlobalKeys.USER_ID, user.getId());
                        myApp.setKey(GlobalKeys.USER_NAME, user.getFullname());
                        myApp.setKey(GlobalKeys.USER_BIRTHDAY, user.getBirth());
                        myApp.setKey(GlobalKeys.USER_AVATAR, user.getAvatar());
                        myApp.setKey(GlobalKeys.USER_ABOUT, user.getAbout());
                        myApp.setKey(GlobalKeys.USER_GENDER, user.getGender());
                        // The search settings come from the top level of the answer, not from the
                        // user object.
                        myApp.setKey(GlobalKeys.USER_INTERESTED, item.getInterested());
                        myApp.setKey(GlobalKeys.USER_RADIUS, item.getRadius());
                        myApp.setKey(GlobalKeys.USER_MIN_AGE, item.getMin_age());
                        myApp.setKey(GlobalKeys.USER_MAX_AGE, item.getMax_age());

                        startActivity(new Intent(SignActivity.this, MainActivity.class));
                        // finish removes the sign-in screen, so Back from the main screen does not
                        // lead back to it.
                        finish();
                    } else {
                        myApp.showAlert(SignActivity.this, "Log in", item.getMessage());
                    }
                } else if (response.code() == 401 || response.code() == 404) {
                    myApp.showAlert(SignActivity.this, "Connection Error", "API connection fail");
                }
            }

            @Override public void onFailure(Call<LoginModel> call, Throwable t) {
                myApp.closeProgress();
                Toast.makeText(SignActivity.this, "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void CallSignup() {
        myApp.showProgress(SignActivity.this);

        // The ten parts follow the order of ApiInterface.signup. Gender is "0" when the male
        // button is checked and "1" otherwise; two parts are sent empty and the last one is null.
        MyApp.instance.getRetrofitService().signup(part(txt_email.getText().toString()), part(txt_fullname.getText().toString()), part(txt_password.getText().toString()), part(txt_birth.getText().toString()), part(""), part(rb_male.isChecked() ? "0" : "1"), part(String.valueOf(gps.getLatitude())), part(String.valueOf(gps.getLongitude())), part(""), null).enqueue(new Callback<ResponseBody>() {
            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                myApp.closeProgress();

                if (response.code() == 200 && response.body() != null) {
                    ResponseModel item;
                    try {
                        // The body is read as raw text and parsed here, so reading it can throw
                        // IOException. That case goes to onFailure, where closeProgress runs a
                        // second time and does nothing, because the dialog is already cleared.
                        item = new Gson().fromJson(response.body().string(), ResponseModel.class);
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    if (item.getSuccess().equals("1")) {
                        // On success the fixed text from GlobalKeys is shown, not the server's
                        // message.
                        myApp.showAlert(SignActivity.this, "Sign up", GlobalKeys.EMAIL_SIGNUP_SUCCESS);
                    } else {
                        myApp.showAlert(SignActivity.this, "Sign up", item.getMessage());
                    }
                } else if (response.code() == 401 || response.code() == 404) {
                    myApp.showAlert(SignActivity.this, "Connection Error", "API connection fail");
                }
            }

            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                myApp.closeProgress();
                Toast.makeText(SignActivity.this, "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void CallResendVerification() {
        myApp.showProgress(SignActivity.this);

        // Only the email is sent. The answer is parsed as LoginModel, and only its success and
        // message are read.
        MyApp.instance.getRetrofitService().requestEmailVerification(part(txt_email.getText().toString())).enqueue(new Callback<LoginModel>() {
            @Override public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                myApp.closeProgress();

                if (response.code() == 200 && response.body() != null) {
                    LoginModel item = response.body();

                    if (item.getSuccess().equals("1")) {
                        myApp.showAlert(SignActivity.this, "Email Verification", GlobalKeys.EMAIL_VERIFICATION_RESEND);
                    } else {
                        myApp.showAlert(SignActivity.this, "Email Verification", item.getMessage());
                    }
                } else if (response.code() == 401 || response.code() == 404) {
                    myApp.showAlert(SignActivity.this, "Connection Error", "API connection fail");
                }
            }

            @Override public void onFailure(Call<LoginModel> call, Throwable t) {
                myApp.closeProgress();
                Toast.makeText(SignActivity.this, "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
