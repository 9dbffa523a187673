package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's start. It starts nothing.
 */
public class MobileAds {

    /**
     * Empty; the real call starts the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
