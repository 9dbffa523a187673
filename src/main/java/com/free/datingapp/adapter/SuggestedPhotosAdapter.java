/*
 * Pages through a list of photos, showing one SuggestedFragment per photo, with the page count
 * equal to the list size. The list is stored as given, not copied, so later changes to it show in
 * getCount and getItem.
 */
package com.free.datingapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.free.datingapp.fragment.SuggestedFragment;
import com.free.datingapp.model.PhotosModel;

import java.util.ArrayList;

public class SuggestedPhotosAdapter extends FragmentStatePagerAdapter {

    private ArrayList<PhotosModel> banners;

    public SuggestedPhotosAdapter(FragmentManager fm, ArrayList<PhotosModel> banners) {
        super(fm);
        this.banners = banners;
    }

    @Override
    public Fragment getItem(int position) {
        return new SuggestedFragment(banners.get(position));
    }

    @Override
    public int getCount() {
        return banners.size();
    }

}
