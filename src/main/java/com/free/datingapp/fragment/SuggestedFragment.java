package com.free.datingapp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.free.datingapp.model.PhotosModel;
import com.squareup.picasso.Picasso;

/**
 * The banner comes through the constructor, so the lint check on fragment constructors is
 * suppressed. Its link is also kept in the arguments Bundle, so a page that the system recreates
 * through the no-argument constructor still shows its photo.
 */
@SuppressLint("ValidFragment")
public class SuggestedFragment extends Fragment {
    private View view;
    public SuggestedFragment() {
    }
    @SuppressLint("ValidFragment")
    public SuggestedFragment(PhotosModel banner) {
        Bundle args = new Bundle();
        args.putString("link", banner.getLink());
        setArguments(args);
    }
    private RelativeLayout rl_parent;
    private ImageView bannerImageView;
    int index = 0;
    MyApp myApp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggested_photos, container, false);
        myApp = MyApp.instance;
        bannerImageView = (ImageView)view.findViewById(R.id.img_background);
        // The link is passed through confirmPhotoLink first. The photo is cropped to fill the
        // view, and the placeholder shows both while loading and on error.
        Picasso.with(getContext()).load(myApp.confirmPhotoLink(getArguments().getString("link"))).fit().centerCrop().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user).into(bannerImageView);
        return view;
    }
}
