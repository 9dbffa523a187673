/*
 * Sends a password reset request for the typed email and closes the screen once the server reports
 * success. A send tap first passes isConfirm, then CallForgotPassword posts the email with a
 * progress dialog shown until the reply. A reply whose success value is not "1" shows the server's
 * message, and other statuses or a failed call show an error.
 */
package com.free.datingapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.free.datingapp.model.ResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    ImageView btnBack;
    EditText txt_email;
    TextView txt_send;
    MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        myApp = MyApp.instance;

        btnBack = (ImageView) findViewById(R.id.img_back);
        btnBack.setOnClickListener(this);

        txt_email = (EditText) findViewById(R.id.txt_email);

        txt_send = (TextView) findViewById(R.id.txt_send);
        txt_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_send:
                if(isConfirm())
                    CallForgotPassword();
                break;
        }
    }

    public void CallForgotPassword(){
        myApp.showProgress(ForgotPasswordActivity.this);

        // Only the email text is sent, with no access token or device id.
        MyApp.instance.getRetrofitService().forgotPassword(txt_email.getText().toString()).enqueue(new Callback<ResponseModel>() {
            @Override public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                myApp.closeProgress();

                if (response.code() == 200 && response.body() != null) {
                    ResponseModel item = response.body();

                    // Success is compared as a string: "1" closes the screen, and any other value
                    // keeps the user here with the server's message.
                    if(item.getSuccess().equals("1")) {
                        finish();
                    } else {
                        myApp.showAlert(ForgotPasswordActivity.this, "Forgot Password", item.getMessage());
                    }
                } else {
                    // Any other code, 401 and 404 included, tells the user the request failed.
                    myApp.showAlert(ForgotPasswordActivity.this, "Connection Error", "API connection fail");
                }
            }

            @Override public void onFailure(Call<ResponseModel> call, Throwable t) {
                myApp.closeProgress();

                Toast.makeText(ForgotPasswordActivity.this, "Can't find the service info." , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty field shows a prompt and moves focus to it; any non-empty text passes, with no
     * check of its format.
     */
    private boolean isConfirm() {
        if(txt_email.length() == 0) {
            Toast.makeText(ForgotPasswordActivity.this, "Please enter email", Toast.LENGTH_SHORT).show();
            txt_email.requestFocus();
            return false;
        }


        return true;
    }

    // The hardware back button is ignored on this screen
    @Override

    public void onBackPressed() {

    }
}
