/*
 * Lets the user view and edit their match preferences (own gender, which genders they want to see,
 * search distance and age range), and offers contact, logout and account deletion. setupUI wires
 * the widgets and listeners and then calls setValue, which loads the stored keys from MyApp into
 * the fields and widgets. Clicks and seek bar drags change only the fields and visuals. Each slide
 * menu state change runs CallUpdateSetting, which sends the fields to the server and, on a 200
 * reply with a body, writes them back to the stored keys. Logout and deletion each go through a
 * Yes/No dialog, and a successful deletion ends in the same logout path.
 */
package com.free.datingapp.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.activity.SignActivity;
import com.free.datingapp.until.GlobalKeys;

import me.tangke.slidemenu.SlideMenu;

import okhttp3.ResponseBody;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields below mirror the screen and are what CallUpdateSetting sends, so any new control must
 * update a field here to be saved.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    private ImageView btnMatch, btnMenu;
    RangeSeekBar distenance_seekbar, multi_seekbar;
    TextView txt_miles, txt_ages, txt_gender, txt_male, txt_female, txt_selected_gender, txt_contactus, txt_logout, txt_delete_account;
    ImageView img_men, img_women;

    int gender =0;  // male = 0, female = 1
    int interested = 0; // male = 0, female = 1, all = 2
    int distance = 0; // 0km ~ 100km
    /**
     * minAge and maxAge are filled from the stored keys by setValue and then changed only by the
     * age seek bar listener.
     */
    int minAge = 0;
    int maxAge = 0;
    /**
     * Nothing in this class sets this to false, so every slide state change sends an update.
     */
    boolean bChangeProfile = true;

    private MainActivity mParent;
    private SlideMenu mSlideMenu;

    boolean bMen = false; // false = don't like Men, true = Like men
    boolean bWomen = false; // false = don't like Women, true = Like Women
    /**
     * Holds the interest code last built by CallUpdateSetting ("0" men, "1" women, "2" both); the
     * value is only replaced when one of the flags is set.
     */
    String strInteresting = "";

    MyApp myApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The cast means this fragment can only be hosted by MainActivity; any other host throws
        // ClassCastException here.
        mParent = (MainActivity) getActivity();
        myApp = MyApp.instance;
        // The slide menu belongs to the parent activity; this fragment opens it from its buttons
        // and listens to its state to trigger saving.
        mSlideMenu = mParent.getSlideMenu();

        setupUI(view);
        return view;
    }

    private void setupUI(View view) {
        btnMenu = (ImageView)view.findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(this);

        btnMatch = (ImageView)view.findViewById(R.id.btnMatch);
        btnMatch.setOnClickListener(this);

        txt_gender = (TextView)view.findViewById(R.id.txt_gender);
        txt_male = (TextView)view.findViewById(R.id.txt_male);
        txt_male.setOnClickListener(this);
        txt_female = (TextView)view.findViewById(R.id.txt_female);
        txt_female.setOnClickListener(this);

        txt_selected_gender = (TextView)view.findViewById(R.id.txt_selected_gender);
        txt_contactus = (TextView)view.findViewById(R.id.txt_contactus);
        txt_contactus.setOnClickListener(this);
        txt_logout = (TextView)view.findViewById(R.id.txt_logout);
        txt_logout.setOnClickListener(this);
        txt_delete_account = (TextView)view.findViewById(R.id.txt_delete_account);
        txt_delete_account.setOnClickListener(this);

        txt_miles = (TextView)view.findViewById(R.id.txt_miles);
        // These texts are only shown until setValue, run at the end of setupUI, replaces them with
        // the stored values.
        txt_miles.setText("100km");
        txt_ages = (TextView)view.findViewById(R.id.txt_ages);
        txt_ages.setText("18 - 60");

        img_men = (ImageView)view.findViewById(R.id.img_men);
        img_men.setOnClickListener(this);
        img_women = (ImageView)view.findViewById(R.id.img_women);
        img_women.setOnClickListener(this);

        // set default profile
        img_men.setBackgroundResource(R.drawable.btn_checkbox_normal);
        img_women.setBackgroundResource(R.drawable.btn_checkbox_normal);

        // seekbar - distance
        distenance_seekbar = (RangeSeekBar)view.findViewById(R.id.distenance);
        distenance_seekbar.setTextAboveThumbsColor(Color.BLACK);
        // Only the upper thumb is used as the distance; the lower thumb is never read.
        distenance_seekbar.setRangeValues(0, GlobalKeys.DISTANCE);

        distenance_seekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener(){//监听
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue){
                // Dragging the upper thumb to 50 gives distance 50 and the label "50km".
                distance = bar.getSelectedMaxValue().intValue();
                txt_miles.setText(distance+"km");
            }
        });

        // seekbar - age
        multi_seekbar = (RangeSeekBar)view.findViewById(R.id.multi_seekbar);
        multi_seekbar.setTextAboveThumbsColor(Color.BLACK);

        // Both thumbs are read here, so dragging them to 25 and 40 gives minAge 25, maxAge 40 and
        // the label "25 - 40".
        multi_seekbar.setRangeValues(GlobalKeys.MIN_AGE, GlobalKeys.MAX_AGE);

        multi_seekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener(){//监听
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue){
                minAge = bar.getSelectedMinValue().intValue();
                maxAge = bar.getSelectedMaxValue().intValue();
                txt_ages.setText(minAge + " - " + maxAge);
            }
        });

        // There is no save button: opening or closing the menu is what sends the settings, so
        // edits made here are kept only once the menu changes state.
        mSlideMenu.setOnSlideStateChangeListener(new SlideMenu.OnSlideStateChangeListener() {
            @Override
            public void onSlideStateChange(int state) {
                if(bChangeProfile)
                    CallUpdateSetting();
            }

            @Override
            public void onSlideOffsetChange(float percent) {
            }
        });

        // Runs last because it writes to the widgets and seek bars found above.
        setValue();
    }

    private void setValue() {
        // Any stored value other than "0" is treated as female.
        if(myApp.getKey("user_gender").equals("0"))
        {
            setGender(0);
        }
        else {
            setGender(1);
        }

        // set interested
        if(myApp.getKey("user_interested").equals("0"))
        {
            // setValue only turns flags on, so it depends on both flags starting false and both
            // checkboxes having been reset to normal in setupUI.
            bMen = true;
            img_men.setBackgroundResource(R.drawable.btn_checkbox_pressed);
            txt_selected_gender.setText("Men");
        }
        else if(myApp.getKey("user_interested").equals("1"))
        {
            bWomen = true;
            img_women.setBackgroundResource(R.drawable.btn_checkbox_pressed);
            txt_selected_gender.setText("Women");
        }
        else
        {
            bMen = true;
            bWomen = true;

            img_men.setBackgroundResource(R.drawable.btn_checkbox_pressed);
            img_women.setBackgroundResource(R.drawable.btn_checkbox_pressed);
            txt_selected_gender.setText("Men, Women");
        }

        // set distance
        distance = Integer.parseInt(myApp.getKey("user_radius"));
        distenance_seekbar.setSelectedMaxValue(Integer.parseInt(myApp.getKey("user_radius")));
        txt_miles.setText(distance+"km");

        // set age
        maxAge = Integer.parseInt(myApp.getKey("user_max_age"));
        minAge = Integer.parseInt(myApp.getKey("user_min_age"));
        multi_seekbar.setSelectedMaxValue(Integer.parseInt(myApp.getKey("user_max_age")));
        multi_seekbar.setSelectedMinValue(Integer.parseInt(myApp.getKey("user_min_age")));
        txt_ages.setText(minAge + " - "+maxAge);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMatch:
                mSlideMenu.open(true, true);
                break;
            case R.id.btnMenu:
                mSlideMenu.open(false, true);
                break;

            case R.id.txt_male:
                // Tapping a gender only changes the field and the highlight; the server hears of
                // it on the next slide state change.
                setGender(0);
                break;
            case R.id.txt_female:
                setGender(1);
                break;

            case R.id.img_men:
                setInterested(0);
                break;
            case R.id.img_women:
                setInterested(1);
                break;

            case R.id.txt_contactus:
                sendEmail();
                break;
            case R.id.txt_logout:
                // The index picks the action in the dialog: 0 logs out, any other value deletes
                // the account.
                showConfirmAlert("Logout", "Do you want to logout?", 0);
                break;
            case R.id.txt_delete_account:
                showConfirmAlert("Delete Account", "Do you want to delete this account?", 1);
                break;
        }
    }

    /**
     * Any value other than 0 selects female, mirroring how setValue reads the stored key.
     */
    private void setGender(int value) {
        if(value == 0)
        {
            txt_male.setBackgroundResource(R.drawable.button_round2);
            txt_female.setBackgroundResource(R.drawable.button_round3);
            gender = 0;

            txt_male.setTextColor(getResources().getColor(R.color.white_color));
            txt_female.setTextColor(getResources().getColor(R.color.description_color));
            txt_gender.setText("Male");

        }
        else {
            txt_male.setBackgroundResource(R.drawable.button_round3);
            txt_female.setBackgroundResource(R.drawable.button_round2);
            gender = 1;

            txt_male.setTextColor(getResources().getColor(R.color.description_color));
            txt_female.setTextColor(getResources().getColor(R.color.white_color));
            txt_gender.setText("Female");

        }
    }

    /**
     * Toggles one interest checkbox but never leaves both cleared: clearing the last ticked one
     * ticks the other instead. For example, with only Men ticked, tapping men clears it, ticks
     * women and shows "Women".
     */
    private void setInterested(int which) {
        if(which == 0) {
            /***** like men filter ******/
            if(bMen == false)
            {
                bMen = true;
                img_men.setBackgroundResource(R.drawable.btn_checkbox_pressed);

                if(bWomen)
                    txt_selected_gender.setText("Men, Women");
                else
                    txt_selected_gender.setText("Men");
            }
            else
            {
                bMen = false;
                img_men.setBackgroundResource(R.drawable.btn_checkbox_normal);

                if(bWomen)
                    txt_selected_gender.setText("Women");
                else {
                    // must set women
                    bWomen = true;
                    img_women.setBackgroundResource(R.drawable.btn_checkbox_pressed);
                    txt_selected_gender.setText("Women");
                }
            }
        }
        else {
            /******** like women filter *****/
            if(bWomen == false)
            {
                bWomen = true;
                img_women.setBackgroundResource(R.drawable.btn_checkbox_pressed);

                // The label lists the genders in the order they were ticked, so adding women after
                // men shows "Women, Men".
                if(bMen)
                    txt_selected_gender.setText("Women, Men");
                else
                    txt_selected_gender.setText("Women");
            }
            else
            {
                bWomen = false;
                img_women.setBackgroundResource(R.drawable.btn_checkbox_normal);

                if(bMen)
                    txt_selected_gender.setText("Men");
                else {
                    // must set men
                    bMen = true;
                    img_men.setBackgroundResource(R.drawable.btn_checkbox_pressed);
                    txt_selected_gender.setText("Men");
                }
            }
        }
    }

    /**
     * Public so it can be called from outside; index 0 leads to CallLogout and any other value to
     * CallDeleteAccount.
     */
    public void showConfirmAlert(String _title, String body, final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext() );
        builder.setTitle(_title);
        builder.setMessage(body);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(index == 0)
                    CallLogout();
                else
                    CallDeleteAccount();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Choosing No only closes the dialog and nothing is sent.
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void sendEmail() {
        Log.i("Send email", "");
        String[] emailTo = {""};
        String[] emailCc = {""};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailTo);
        emailIntent.putExtra(Intent.EXTRA_CC, emailCc);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "This subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here");

        try {
            // The chooser lets the user pick a mail app; if no app can handle the intent, the
            // catch shows a short toast instead of crashing.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),"There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void CallDeleteAccount() {
        // The account is deleted on the server first; the local session is cleared only after a
        // 200 reply with a body.
        MyApp.instance.getRetrofitService().deleteAccount(myApp.getKey("access_token"), myApp.getKey("device_id"), "0").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        CallLogout();
                    }
                } else if (response.code() == 401 || response.code() == 404) {
                    myApp.showAlert(getActivity(), "Connection Error", "API connection fail");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(getActivity(), "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the session both for deletion and for a plain logout; accounts whose stored type is
     * "1" are also logged out of Facebook's LoginManager before MyApp clears its own state.
     */
    private void CallLogout() {
        if(myApp.getKey("account_type").equals("1")) {  // facebook
            LoginManager.getInstance().logOut();
        }
        myApp.logOut();
        // The parent activity is finished and the sign-in screen started, so back navigation does
        // not return to the settings.
        mParent.finish();
        startActivity(new Intent(mParent, SignActivity.class));
    }

    /**
     * Builds the interest code from the two flags, for example men only gives "0", women only "1"
     * and both "2", and then sends every field as a string in one request.
     */
    public void CallUpdateSetting()
    {
        // gender, interested(0=men, 1=women, 2=all)
        if(bMen && bWomen)
            strInteresting = "2";
        else if(bMen)
            strInteresting = "0";
        else if(bWomen)
            strInteresting = "1";

        // The keys are written from the values sent, even if the user edits again before the
        // response arrives.
        final String sent_gender = String.valueOf(gender), sent_distance = String.valueOf(distance),
                sent_min_age = String.valueOf(minAge), sent_max_age = String.valueOf(maxAge), sent_interested = strInteresting;
        // Arguments go in the order access token, device id, gender, distance, min age, max age,
        // interest; the service interface must take them in the same order.
        MyApp.instance.getRetrofitService().updateSetting(myApp.getKey("access_token"), myApp.getKey("device_id"), sent_gender,  sent_distance, sent_min_age,sent_max_age, sent_interested).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The menu's close that leaves this page sends an update too: its keys are still
                // stored, but a page the user has left shows nothing more.
                if (response.code() == 200) {
                    // Stored keys change only when the server accepts the update, so setValue on
                    // the next visit shows the last saved values, not unsaved edits.
                    if (response.body() != null) {
                        myApp.setKey("user_radius", sent_distance);
                        myApp.setKey("user_interested", sent_interested);
                        myApp.setKey("user_min_age", sent_min_age);
                        myApp.setKey("user_max_age",  sent_max_age);
                        myApp.setKey("user_gender", sent_gender);
                    }
                } else if ((response.code() == 401 || response.code() == 404) && isAdded()) {
                    myApp.showAlert(getActivity(), "Connection Error", "API connection fail");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A toast needs an attached activity, so a failure that arrives after the page has
                // been left is dropped without a message.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
