/*
 * Makes a SlideMenu the whole content view in onCreate, and lets subclasses add inflated layouts
 * to it in call order through setSlideRole.
 */
package com.free.datingapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import me.tangke.slidemenu.SlideMenu;

/**
 * An activity whose content view is a SlideMenu. The first layout given to setSlideRole becomes
 * the content, the second the left menu and the third the right menu.
 */
public class BaseSlideMenuActivity extends AppCompatActivity {
    private SlideMenu mSlideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlideMenu = new SlideMenu(this);
        setContentView(mSlideMenu);
    }

    public void setSlideRole(int layout) {
        // Inflating with the menu as parent but without attaching gives the view the menu's layout
        // params. Only valid once onCreate here has run, since mSlideMenu is null before that.
        mSlideMenu.addView(LayoutInflater.from(this).inflate(layout, mSlideMenu, false));
    }

    public SlideMenu getSlideMenu() {
        return mSlideMenu;
    }
}
