/*
 * Stand-in for the Vungle Publisher SDK's VunglePub: init with an app id makes a placeholder video
 * playable, playAd plays it to the end. Events reach the listeners later on the main thread.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private static final int VIDEO_MILLIS = 15000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private EventListener[] listeners = {};
    private boolean playable;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        main.post(() -> {
            playable = appId != null && !appId.isEmpty();
            for (EventListener listener : listeners) {
                listener.onAdPlayableChanged(playable);
            }
        });
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners = eventListeners;
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd() {
        main.post(() -> {
            for (EventListener listener : listeners) {
                if (!playable) {
                    listener.onAdUnavailable("No cached or streaming ad available");
                    continue;
                }
                listener.onAdStart();
                listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
                listener.onAdEnd(true);
            }
        });
    }

    /** The placeholder video has nothing to pause or resume. */
    public void onPause() {
    }

    public void onResume() {
    }
}
