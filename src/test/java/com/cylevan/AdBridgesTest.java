/*
 * Robolectric tests that drive the AdMob, Unity Ads, Vungle and Supersonic bridges through the
 * static calls Lua makes. They check the log Host.lua() keeps of what reached Lua: retain and
 * release of listener ids, and function calls that carry event names or JSON. Each test starts the
 * activity with Host.start(), notes the log's size as a mark, acts, calls Host.settle() and
 * compares the entries after the mark. The last test checks that replacing a listener releases the
 * old id and that removing one stops its events.
 */
package com.cylevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.cylevan.libadmobwrapper.AdMobWrapperMgr;
import com.cylevan.libsupersonicwrapper.SupersonicWrapperMgr;
import com.cylevan.libunityadswrapper.UnityAdsWrapper;
import com.cylevan.libvunglewrapper.VungleWrapper;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

/** The four ad bridges driven by their static calls as Lua makes them. */
@RunWith(RobolectricTestRunner.class)
public class AdBridgesTest {

    /** What reached Lua from index mark on. */
    private static List<String> since(int mark) {
        // Copies the tail from mark to the end, so later entries don't change a list already
        // taken; mark 3 on a log of 5 gives entries 3 and 4.
        return new ArrayList<>(Host.lua().subList(mark, Host.lua().size()));
    }

    @Test
    public void admobLoadsAndShowsInterstitialAndBanner() {
        AppActivity activity = Host.start();
        int mark = Host.lua().size();
        // Registering id 7 retains it first, and the interstitial then reports AdLoaded to
        // function 7.
        AdMobWrapperMgr.registerInterstitialAdListener(7);
        Host.settle();
        assertEquals(List.of("retain 7", "function 7 AdLoaded"), since(mark));
        assertTrue(AdMobWrapperMgr.isInterstitialAdLoaded());
        mark = Host.lua().size();
        AdMobWrapperMgr.showInterstitial();
        Host.settle();
        // After closing, the interstitial loads again, which is why AdLoaded follows AdClosed and
        // isInterstitialAdLoaded stays true.
        assertEquals(List.of("function 7 AdOpened", "function 7 AdClosed", "function 7 AdLoaded"), since(mark));
        assertTrue(AdMobWrapperMgr.isInterstitialAdLoaded());

        FrameLayout content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        // Two showBanner calls must add a single AdView at the end of the content view, so the
        // child count rises by one, not two.
        AdMobWrapperMgr.showBanner();
        AdMobWrapperMgr.showBanner();
        Host.settle();
        assertTrue(content.getChildAt(children) instanceof AdView);
        assertEquals(children + 1, content.getChildCount());
        AdMobWrapperMgr.hideBanner();
        Host.settle();
        // hideBanner takes the AdView out again, back to the count before showing.
        assertEquals(children, content.getChildCount());
        AdMobWrapperMgr.removeInterstitialAdListener();
    }

    @Test
    public void unityAdsFetchesAndShowsTheZonesVideo() {
        Host.start();
        UnityAdsWrapper.registerLuaListener(21);
        // The mark follows registration, so the retain 21 entry lies outside the compared tail and
        // only init's event is expected.
        int mark = Host.lua().size();
        UnityAdsWrapper.init("1001");
        Host.settle();
        assertEquals(List.of("function 21 {\"name\":\"onFetchCompleted\"}"), since(mark));
        assertTrue(UnityAdsWrapper.canShow());
        // show plays the zone chosen here, and its completion event carries skipped false and the
        // item key rewardedVideo.item.
        assertTrue(UnityAdsWrapper.setZone("rewardedVideo"));
        mark = Host.lua().size();
        assertTrue(UnityAdsWrapper.show());
        Host.settle();
        assertEquals(List.of("function 21 {\"name\":\"onShow\"}", "function 21 {\"name\":\"onVideoStarted\"}",
                "function 21 {\"name\":\"onVideoCompleted\",\"data\":{\"skipped\":false,\"itemKey\":\"rewardedVideo.item\"}}",
                "function 21 {\"name\":\"onHide\"}"), since(mark));
    }

    @Test
    public void vunglePlaysAnAd() {
        Host.start();
        VungleWrapper.registerLuaListener(31);
        VungleWrapper.init("vungle-app");
        Host.settle();
        assertTrue(VungleWrapper.canShow());
        // Registration and init come before the mark, so only show's three playback events are
        // compared.
        int mark = Host.lua().size();
        VungleWrapper.show();
        Host.settle();
        assertEquals(List.of("function 31 {\"name\":\"onAdStart\"}", "function 31 {\"name\":\"onVideoView\"}",
                "function 31 {\"name\":\"onAdEnd\"}"), since(mark));
    }

    @Test
    public void supersonicInitsAndShowsRewardedVideoAndOfferwall() throws Exception {
        Host.start();
        // Before init nothing is available: showing is a no-op.
        Field agent = SupersonicWrapperMgr.class.getDeclaredField("_mediationAgent");
        agent.setAccessible(true);
        agent.set(null, null);
        int mark = Host.lua().size();
        SupersonicWrapperMgr.showRewardedVideo();
        SupersonicWrapperMgr.showInterstitial();
        SupersonicWrapperMgr.showOfferwall();
        Host.settle();
        assertTrue(since(mark).isEmpty());
        SupersonicWrapperMgr.registerRewardedVideoListener(41);
        SupersonicWrapperMgr.registerOfferwallListener(42);
        SupersonicWrapperMgr.registerIntertitialListener(43);
        mark = Host.lua().size();
        // init reports to each registered id in a fixed order: interstitial (43), then offerwall
        // (42), then rewarded video (41), with availability following success for interstitial and
        // rewarded video.
        SupersonicWrapperMgr.init("key", "user", "{}");
        Host.settle();
        assertEquals(List.of("function 43 {\"eventName\":\"InterstitialInitSuccess\"}",
                "function 43 {\"eventName\":\"InterstitialAvailability\",\"data\":{\"available\":true}}",
                "function 42 {\"eventName\":\"OfferwallInitSuccess\"}",
                "function 41 {\"eventName\":\"RewardedVideoInitSuccess\"}",
                "function 41 {\"eventName\":\"VideoAvailabilityChanged\",\"data\":{\"available\":true}}"), since(mark));

        mark = Host.lua().size();
        // The reward event echoes the placement name p with placementId 1 and one Virtual Item,
        // between the opened and closed events.
        SupersonicWrapperMgr.showRewardedVideoWithPlacement("p");
        Host.settle();
        assertEquals(List.of("function 41 {\"eventName\":\"RewardedVideoAdOpened\"}",
                "function 41 {\"eventName\":\"RewardedVideoAdRewarded\",\"data\":{\"placementId\":1,"
                        + "\"placementName\":\"p\",\"rewardName\":\"Virtual Item\",\"rewardAmount\":1}}",
                "function 41 {\"eventName\":\"RewardedVideoAdClosed\"}"), since(mark));

        mark = Host.lua().size();
        SupersonicWrapperMgr.showOfferwall();
        Host.settle();
        List<String> offerwall = since(mark);
        assertEquals(3, offerwall.size());
        assertEquals("function 42 {\"eventName\":\"OfferwallOpened\"}", offerwall.get(0));
        // Only the credited event's prefix up to credits 10 is pinned, so the rest of its data
        // does not affect the test.
        assertTrue(offerwall.get(1), offerwall.get(1).startsWith(
                "function 42 {\"eventName\":\"OfferwallAdCredited\",\"data\":{\"credits\":10,"));
        assertEquals("function 42 {\"eventName\":\"OfferwallClosed\"}", offerwall.get(2));
    }

    @Test
    public void listenersReleaseTheOldIdAndDropEventsAfterRemove() {
        Host.start();
        UnityAdsWrapper.registerLuaListener(51);
        UnityAdsWrapper.registerLuaListener(52);
        VungleWrapper.registerLuaListener(61);
        VungleWrapper.registerLuaListener(62);
        // Registering a second id releases the first: 51 and 61 are released, while the current 52
        // and 62 are not.
        assertTrue(Host.lua().containsAll(List.of("release 51", "release 61")));
        assertFalse(Host.lua().contains("release 52") || Host.lua().contains("release 62"));

        UnityAdsWrapper.init("1001");
        VungleWrapper.init("vungle-app");
        Host.settle();
        UnityAdsWrapper.removeLuaListener();
        VungleWrapper.removeLuaListener();
        AdMobWrapperMgr.registerInterstitialAdListener(70);
        AdMobWrapperMgr.registerInterstitialAdListener(71);
        AdMobWrapperMgr.removeInterstitialAdListener();
        SupersonicWrapperMgr.registerRewardedVideoListener(80);
        SupersonicWrapperMgr.registerRewardedVideoListener(81);
        SupersonicWrapperMgr.registerOfferwallListener(82);
        SupersonicWrapperMgr.registerOfferwallListener(83);
        SupersonicWrapperMgr.registerIntertitialListener(84);
        SupersonicWrapperMgr.registerIntertitialListener(85);
        // The same holds for AdMob and all three Supersonic listener kinds: the replaced ids 70,
        // 80, 82 and 84 are released, and 83 and 85, still registered, are not.
        assertTrue(Host.lua().containsAll(List.of("release 70", "release 80", "release 82", "release 84")));
        assertFalse(Host.lua().contains("release 83") || Host.lua().contains("release 85"));
        SupersonicWrapperMgr.removeRewardedVideoListener();
        SupersonicWrapperMgr.removeOfferwallListener();
        SupersonicWrapperMgr.removeIntertitialListener();
        int mark = Host.lua().size();
        // show still returns true with no listener; the check is only that no function call
        // reaches Lua from any bridge after the removals.
        assertTrue(UnityAdsWrapper.show());
        VungleWrapper.show();
        AdMobWrapperMgr.showInterstitial();
        SupersonicWrapperMgr.init("key", "user", "{}");
        Host.settle();
        assertFalse(since(mark).stream().anyMatch(call -> call.startsWith("function")));
    }
}
