/*
 * Stand-in for the Unity Ads SDK's UnityAds: init fetches a placeholder video for the game id,
 * show plays it to the end in the current zone, whose reward item key is "<zone>.item". Events
 * reach the listener later on the main thread.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener listener;
    private static boolean fetched;
    private static String zone = "defaultZone";

    public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        main.post(() -> {
            fetched = gameId != null && !gameId.isEmpty();
            if (fetched) {
                listener.onFetchCompleted();
            } else {
                listener.onFetchFailed();
            }
        });
    }

    /** The placeholder video needs no activity of the game's to play over. */
    public static void changeActivity(Activity activity) {
    }

    /** Debug and test mode change only what the real SDK logs and serves; nothing here. */
    public static void setDebugMode(boolean debugMode) {
    }

    public static void setTestMode(boolean testMode) {
    }

    public static boolean setZone(String zoneId) {
        if (zoneId == null || zoneId.isEmpty()) {
            return false;
        }
        zone = zoneId;
        return true;
    }

    public static boolean canShow() {
        return fetched;
    }

    public static boolean show() {
        if (!canShow()) {
            return false;
        }
        String itemKey = zone + ".item";
        main.post(() -> {
            listener.onShow();
            listener.onVideoStarted();
            listener.onVideoCompleted(itemKey, false);
            listener.onHide();
        });
        return true;
    }
}
