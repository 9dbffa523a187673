/*
 * Every view is filled once in onCreate from a user parsed with Gson. onClick then maps the three
 * buttons to finishing the activity, with or without a result.
 */
package com.free.datingapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.free.datingapp.adapter.SuggestedPhotosAdapter;
import com.free.datingapp.model.UserInfoModel;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Shows one user passed as JSON in the "user_infor" extra. Like or dislike is returned to the
 * caller in the "like" result extra; Back returns none.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "ProfileActivity";

    MyApp myApp;

    ImageView
        img_back, img_dislike, img_like;

    ViewPager viewPager;

    private TextView txt_name, txt_name_age, txt_distance, txt_about_name, txt_about;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        myApp = MyApp.instance;

        Intent intent = getIntent();
        Gson gson = new Gson();
        // The whole profile comes from this one extra, and nothing is fetched over the network
        // here.
        UserInfoModel user = gson.fromJson(intent.getStringExtra("user_infor"), UserInfoModel.class);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_like = (ImageView) findViewById(R.id.img_like);
        img_like.setOnClickListener(this);
        img_dislike = (ImageView) findViewById(R.id.img_dislike);
        img_dislike.setOnClickListener(this);

        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name_age = (TextView) findViewById(R.id.txt_name_age);
        txt_distance = (TextView) findViewById(R.id.txt_distance);
        txt_about_name = (TextView) findViewById(R.id.txt_about_name);
        txt_about = (TextView) findViewById(R.id.txt_about);

        txt_name.setText(user.getFullname());
        // MyApp.getAge computes the age from the birth value, and it is appended after the name,
        // for example "Anna, 27".
        txt_name_age.setText(user.getFullname() + ", " + myApp.getAge(user.getBirth()));
        // Distance arrives as a string, is parsed to a float and shown with two decimals, so
        // "3.14159" becomes "3.14 km away". The default locale's decimal separator is used, and a
        // non-numeric value makes Float.valueOf throw.
        txt_distance.setText(String.format("%.2f km away", Float.valueOf(user.getDistance())));
        txt_about_name.setText("About " + user.getFullname());
        txt_about.setText(user.getAbout());

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager gets one page per photo in the user's list. The indicator is attached after
        // the adapter is set so it can count the pages.
        SuggestedPhotosAdapter pagerAdapter = new SuggestedPhotosAdapter(getSupportFragmentManager(), user.getPhotos());
        viewPager.setAdapter(pagerAdapter);

        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        // Created before the switch for the two cases that return a result.
        Intent returnIntent = new Intent();
        switch (view.getId()){
            case R.id.img_back:
                // Back returns no result, so the caller leaves the card as it was.
                finish();
                return;
            case R.id.img_like:
                returnIntent.putExtra("like",true);
                break;
            case R.id.img_dislike:
                returnIntent.putExtra("like",false);
                break;
        }
        // Only like and dislike reach this line, each carrying a boolean "like" extra.
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
