/*
 * Shows the signed-in user's own profile: name, age and about text from stored keys, and a pager
 * of photos fetched from the server. onCreateView binds the views. Every onResume reloads the
 * about text and asks the server for the user's info. The photos in that reply replace the list
 * and get a new pager adapter with a dot indicator. The edit button passes the current photo list
 * to EditProfileActivity as JSON, so it carries whatever the last successful fetch returned, or an
 * empty list before any fetch.
 */
package com.free.datingapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.free.datingapp.activity.EditProfileActivity;
import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.adapter.SuggestedPhotosAdapter;
import com.free.datingapp.model.GetUserModel;
import com.free.datingapp.model.PhotosModel;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import me.tangke.slidemenu.SlideMenu;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment implements View.OnClickListener{
    private MainActivity mParent;
    private SlideMenu mSlideMenu;

    private ImageView btnMenu;
    private ImageView btnEditProfile;
    private TextView txt_name_age;
    private TextView txt_distenance;
    private TextView txt_about_name;
    private TextView txt_about;

    ViewPager viewPager;
    CirclePageIndicator circlePageIndicator;
    SuggestedPhotosAdapter suggestedPhotosAdapter;
    MyApp myApp;
    /**
     * Starts empty, so opening the editor before the first successful fetch sends an empty JSON
     * array.
     */
    ArrayList<PhotosModel> photos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        mParent = (MainActivity) getActivity();
        myApp = MyApp.instance;

        // Taken from the activity so btnMenu can open it.
        mSlideMenu = mParent.getSlideMenu();

        setupUI(v);

        return v;
    }

    private void setupUI(View v) {
        btnMenu = (ImageView) v.findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(this);
        btnEditProfile = (ImageView) v.findViewById(R.id.btnEditProfile);
        btnEditProfile.setOnClickListener(this);

        txt_name_age = (TextView) v.findViewById(R.id.txt_name_age);
        txt_distenance = (TextView) v.findViewById(R.id.txt_distenance);
        txt_about_name = (TextView) v.findViewById(R.id.txt_about_name);
        txt_about = (TextView) v.findViewById(R.id.txt_about);

        // Name and age come from stored keys once, at view creation. onResume sets the about text.
        txt_name_age.setText(myApp.getKey("user_name") + ", " + myApp.getAge(myApp.getKey("user_birthday")));
        txt_about_name.setText("About " + myApp.getKey("user_name"));

        viewPager = (ViewPager) v.findViewById(R.id.pager);
        circlePageIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setting the about text and refetching on resume makes changes from EditProfileActivity
        // appear after returning.
        txt_about.setText(myApp.getKey("user_about"));
        CallGetUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMenu:
                mSlideMenu.open(false, true);
                break;
            case R.id.btnEditProfile:
                Gson gson = new Gson();
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                // Sends the photos under "photo" as a JSON array.
                intent.putExtra("photo", gson.toJson(photos));

                startActivity(intent);
                break;
        }
    }

    public void CallGetUserInfo(){
        // Fetches the signed-in user's own info by the stored user_id.
        Call<GetUserModel> call = MyApp.instance.getRetrofitService().getUserInfo(myApp.getKey("access_token"), myApp.getKey("device_id"), myApp.getKey("user_id"));
        call.enqueue(new Callback<GetUserModel>() {
            @Override
            public void onResponse(Call<GetUserModel> call, Response<GetUserModel> response) {
                // A page the user has left shows nothing more.
                if (!isAdded()) {
                    return;
                }
                if (response.code() == 200) {
                    if (response.body() != null) {
                        GetUserModel rm = response.body();
                        if (rm.getSuccess().equals("1")) {
                            // Replaces the list object, so later edit taps send these photos.
                            photos = rm.getInfo().getPhotos();

                            // Uses the child fragment manager because each page is a fragment
                            // inside this fragment. A new adapter is built for each fetch.
                            suggestedPhotosAdapter = new SuggestedPhotosAdapter(getChildFragmentManager(), photos);
                            viewPager.setAdapter(suggestedPhotosAdapter);
                            // Binds the dot indicator to the pager only after it has an adapter,
                            // so the dot count matches the photo count.
                            circlePageIndicator.setViewPager(viewPager);
                        }
                    }
                }
                else {
                    // Only 401 and 404 raise an alert. Other codes leave the pager as it was.
                    if (response.code() == 401 || response.code() == 404) {
                        myApp.showAlert(getActivity(), "Connection Error", "API connection fail");
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserModel> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
