/*
 * The Cocos2d-x activity for the Lua game. On creation it hands itself to ZenranexSDK and the four
 * ad bridges, giving AdMob its ad unit ids from manifest meta-data. It then forwards each later
 * lifecycle event to the bridges that take it: pause and resume to all four ad bridges, destroy to
 * AdMob and ZenranexSDK, and activity results to ZenranexSDK.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cylevan.libadmobwrapper.AdMobWrapperMgr;
import com.cylevan.libsupersonicwrapper.SupersonicWrapperMgr;
import com.cylevan.libunityadswrapper.UnityAdsWrapper;
import com.cylevan.libvunglewrapper.VungleWrapper;
import com.utils.Native2AsciiUtils;
import com.wellevo.game.prince.aos.BuildConfig;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands itself to the Lua bridges and forwards its lifecycle to them.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first so that the content view exists before findViewById hands it
        // to the AdMob bridge, which adds its banner there; an id missing from the manifest
        // arrives as an empty string.
        super.onCreate(savedInstanceState);
        ZenranexSDK.setCurrentActivity(this);
        AdMobWrapperMgr.initForJava(this, (FrameLayout) findViewById(android.R.id.content),
                Native2AsciiUtils.getMetaData(this, "admobInterstitialId"),
                Native2AsciiUtils.getMetaData(this, "admobBannerId"));
        UnityAdsWrapper.initJava(this, BuildConfig.DEBUG);
        VungleWrapper.setActivity(this);
        SupersonicWrapperMgr.initForJava(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdMobWrapperMgr.onPause();
        UnityAdsWrapper.onPause();
        VungleWrapper.onPause();
        SupersonicWrapperMgr.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobWrapperMgr.onResume();
        UnityAdsWrapper.onResume();
        VungleWrapper.onResume();
        SupersonicWrapperMgr.onResume();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy, the reverse of onCreate, where super runs first.
        AdMobWrapperMgr.onDestroy();
        ZenranexSDK.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, goes on to ZenranexSDK.
        ZenranexSDK.onActivityResult(requestCode, resultCode, data);
    }
}
