/*
 * Stand-in for the Supersonic SDK's mediation agent: init with an app key and user id makes a
 * placeholder rewarded video, interstitial and offerwall available; showing one plays it through
 * to its reward or credits. Events reach the listeners later on the main thread.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

import java.util.ArrayList;
import java.util.List;

/**
 * Each show call in this stub plays its events through without checking init or availability,
 * whereas the real SDK answers a show it cannot serve with the matching ShowFail callback
 * (onRewardedVideoShowFail, onInterstitialShowFail or onOfferwallShowFail).
 */
public class Supersonic {
    /** Reward of every placement and credits of every offer, as a dashboard would set them. */
    private static final String REWARD_NAME = "Virtual Item";
    private static final int REWARD_AMOUNT = 1;
    private static final int CREDITS_PER_OFFER = 10;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> placements = new ArrayList<>(List.of("DefaultRewardedVideo"));
    private RewardedVideoListener rewardedVideoListener;
    private OfferwallListener offerwallListener;
    private InterstitialListener interstitialListener;
    private boolean rewardedVideoAvailable;
    private boolean offerwallAvailable;
    private boolean interstitialAvailable;
    private int totalCredits;

    Supersonic() {
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        main.post(() -> {
            SupersonicError error = checkInit(appKey, userId);
            if (error != null) {
                rewardedVideoListener.onRewardedVideoInitFail(error);
                return;
            }
            rewardedVideoListener.onRewardedVideoInitSuccess();
            rewardedVideoAvailable = true;
            rewardedVideoListener.onVideoAvailabilityChanged(true);
        });
    }

    public void initOfferwall(Activity activity, String appKey, String userId) {
        main.post(() -> {
            SupersonicError error = checkInit(appKey, userId);
            if (error != null) {
                offerwallListener.onOfferwallInitFail(error);
                return;
            }
            offerwallAvailable = true;
            offerwallListener.onOfferwallInitSuccess();
        });
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        main.post(() -> {
            SupersonicError error = checkInit(appKey, userId);
            if (error != null) {
                interstitialListener.onInterstitialInitFail(error);
                return;
            }
            interstitialListener.onInterstitialInitSuccess();
            interstitialAvailable = true;
            interstitialListener.onInterstitialAvailability(true);
        });
    }

    public boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public boolean isInterstitialAdAvailable() {
        return interstitialAvailable;
    }

    public boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    public void showRewardedVideo() {
        showRewardedVideo(placements.get(0));
    }

    public void showRewardedVideo(String placementName) {
        if (!placements.contains(placementName)) {
            placements.add(placementName);
        }
        Placement placement = new Placement(placements.indexOf(placementName), placementName, REWARD_NAME, REWARD_AMOUNT);
        main.post(() -> {
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onRewardedVideoAdRewarded(placement);
            rewardedVideoListener.onRewardedVideoAdClosed();
        });
    }

    public void showInterstitial() {
        main.post(() -> {
            interstitialListener.onInterstitialShowSuccess();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    /** The user completes one offer; its credits reach the app only with client side callbacks. */
    public void showOfferwall() {
        main.post(() -> {
            offerwallListener.onOfferwallOpened();
            totalCredits += CREDITS_PER_OFFER;
            if (SupersonicConfig.getConfigObj().getClientSideCallbacks()) {
                offerwallListener.onOfferwallAdCredited(CREDITS_PER_OFFER, totalCredits, false);
            }
            offerwallListener.onOfferwallClosed();
        });
    }

    /** The placeholder ads have nothing to pause or resume. */
    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    private static SupersonicError checkInit(String appKey, String userId) {
        if (appKey == null || appKey.isEmpty() || userId == null || userId.isEmpty()) {
            return new SupersonicError(SupersonicError.ERROR_CODE_GENERIC, "Init Fail - appKey or userId is missing");
        }
        return null;
    }
}
