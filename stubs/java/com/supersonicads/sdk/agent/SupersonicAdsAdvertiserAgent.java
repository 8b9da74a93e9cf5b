/*
 * Stand-in for the Supersonic SDK's SupersonicAdsAdvertiserAgent: reports the app's start, here
 * to the log only.
 */
package com.supersonicads.sdk.agent;

import android.app.Activity;
import android.util.Log;

public class SupersonicAdsAdvertiserAgent {
    private static final SupersonicAdsAdvertiserAgent instance = new SupersonicAdsAdvertiserAgent();

    public static SupersonicAdsAdvertiserAgent getInstance() {
        return instance;
    }

    public void reportAppStarted(Activity activity) {
        Log.d("SupersonicAdsAdvertiserAgent", "app started: " + activity.getPackageName());
    }
}
