/*
 * Wraps Google Mobile Ads for a Cocos2d-x Lua game, keeping one banner view and one interstitial
 * ad in static fields that every call shares. initForJava must run first, because the show and
 * banner methods dereference the fields it sets. Banner show, banner hide and interstitial show
 * are posted to the Android UI thread. Interstitial events update a loaded flag and are forwarded
 * as strings to a registered Lua function on the GL thread. After a close or a failed load the
 * interstitial is requested again, so a fresh ad keeps loading.
 */
package com.cylevan.libadmobwrapper;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AdMobWrapperMgr
{
	// log
	static final String TAG = AdMobWrapperMgr.class.getSimpleName();
	
	/**
	 * Means no Lua listener is registered; callLuaListener skips forwarding while the id holds
	 * this value.
	 */
	private static final int INVALID_LUA_FUNC_ID	= -1;
	
	// main activity
	private static Cocos2dxActivity _mainActivity 	= null;
	private static FrameLayout		_frameLayout	= null;
	
	// banner ad
	private static AdView _adView = null;
	
	// interstitial ad
	private static InterstitialAd 	_interstitialAd 			= null;
	/**
	 * Set true only by onAdLoaded and cleared by a failed load or a close, so Lua can poll
	 * isInterstitialAdLoaded before calling showInterstitial.
	 */
	private static boolean        	_interstitialAdLoaded		= false;
	private static int            	_interstitialAdListenerFuncId   = INVALID_LUA_FUNC_ID;

	public static void initForJava(Cocos2dxActivity mainActivity, FrameLayout frameLayout, String interstitialAdUnitId, String bannerAdUnitId)
	{
		_mainActivity 	= mainActivity;
		_frameLayout	= frameLayout;
		
		// banner ad
		_adView = new AdView(_mainActivity);
		_adView.setAdSize(AdSize.LARGE_BANNER);
		_adView.setAdUnitId(bannerAdUnitId);
		
		// 请求广告
		AdRequest adBannerRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice(xiaomi1)
			.build();
			
		// Loading starts now, before the banner is attached, so it may already have content when
		// showBanner adds it; the request marks the emulator and one listed device as test
		// devices.
		_adView.loadAd(adBannerRequest);
		
		// interstitial ad
		_interstitialAd = new InterstitialAd(_mainActivity);
		_interstitialAd.setAdUnitId(interstitialAdUnitId);
		
		// set listener
		_interstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				_interstitialAdLoaded = true;
				
				callLuaListener(_interstitialAdListenerFuncId, "AdLoaded");
			}
	
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				// The failure is reported to Lua first, then a new load is requested straight
				// away.
				_interstitialAdLoaded = false;
				
				callLuaListener(_interstitialAdListenerFuncId, "AdFailedToLoad");
				
				// 加载失败
				requestInterstitialAd();
			}
	
			@Override
			public void onAdOpened()
			{
				callLuaListener(_interstitialAdListenerFuncId, "AdOpened");
			}
	
			@Override
			public void onAdClosed()
			{
				// The shown ad is used up, so the flag is cleared and a fresh ad is requested; Lua
				// receives AdClosed before the new load begins.
				_interstitialAdLoaded = false;
				
				callLuaListener(_interstitialAdListenerFuncId, "AdClosed");
				
				// 播放完了 重新读取
				requestInterstitialAd();
			}
	
			@Override
			public void onAdLeftApplication()
			{
				callLuaListener(_interstitialAdListenerFuncId, "AdLeftApplication");
			}
		});
		
		// 第一次读取
		requestInterstitialAd();
	}
	
	public static boolean isInterstitialAdLoaded()
	{
		return _interstitialAdLoaded;
	}
	
	/**
	 * Retains the Lua function so the bridge keeps it alive while events arrive. Registering again
	 * releases the previous one.
	 */
	public static void registerInterstitialAdListener(int interstitialAdListenerFuncId)
	{
		// The new function is retained before the old one is released, so registering the same id
		// again retains and then releases it, leaving it held once.
		int oldFuncId = _interstitialAdListenerFuncId;
		// new
		_interstitialAdListenerFuncId = interstitialAdListenerFuncId;
			
		// retain new
		Cocos2dxLuaJavaBridge.retainLuaFunction(_interstitialAdListenerFuncId);

		// release old
		if (oldFuncId != INVALID_LUA_FUNC_ID)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(oldFuncId);
	}
	
	public static void removeInterstitialAdListener()
	{
		// release old
		Cocos2dxLuaJavaBridge.releaseLuaFunction(_interstitialAdListenerFuncId);
		
		// With the sentinel restored, callLuaListener stops forwarding further events.
		_interstitialAdListenerFuncId = INVALID_LUA_FUNC_ID;
	}
	
	public static void showInterstitial()
	{
		_mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The ad SDK expects show on the main thread, which is why the call is posted
				// there.
				_interstitialAd.show();
			}
		});
	}
	
	public static void showBanner()
	{
		_mainActivity.runOnUiThread(new Runnable()
		{
		        @Override
		        public void run()
		        {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				    
				    // Adds the banner on the UI thread, centred in the frame layout, unless it is
				    // already shown.
				    if (_adView.getParent() == null)
				        _frameLayout.addView(_adView, lp);
		        }
		});
	}
	
	public static void hideBanner()
	{
		_mainActivity.runOnUiThread(new Runnable()
		{
		        @Override
		        public void run()
		        {
				    // Removing a view that is not a child has no effect, so hideBanner can be
				    // called repeatedly.
				    _frameLayout.removeView(_adView);
		        }
		});
	}
	
	public static void onPause()
	{
		// The null check lets these lifecycle hooks run safely even before initForJava has created
		// the banner.
		if(_adView != null)
		{
            _adView.pause();
        }
	}
	
	public static void onResume()
	{
		if(_adView != null)
		{
            _adView.resume();
        }
	}
	
	public static void onDestroy()
	{
		if(_adView != null)
        {
            _adView.destroy();
        }
	}
	
	private static void requestInterstitialAd()
	{
		// Each load builds a new request with the same test-device list as the banner request.
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice(xiaomi1)
			.build();
				
		_interstitialAd.loadAd(adRequest);
	}
	
	private static void callLuaListener(final int id, final String param)
	{
		// forward the event to the Lua listener on the GL thread
		if(id != INVALID_LUA_FUNC_ID)
		{
			_mainActivity.runOnGLThread(new Runnable()
			{
					@Override
					public void run()
					{
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(id, param);
					}
			});
		}
	}
	
	/**
	 * Test-device identifiers; of these, only xiaomi1 is passed to the request builders above.
	 */
	static final String xiaomi1			= "152BAA727535C4DCD221E202FBB2FDD0";
	static final String huawei			= "E4DF554108FF29D08314E5BD7C8D8DFC";
	static final String galaxy3			= "E66E2C2027CA4E91D68080FA7CEBA3C6";
	static final String note2			= "DB9E6A1EEA9FDE0D0A99D8151344D898";
	static final String chuizihei		= "397C42DEDC719F2CAD3C25229D51423A";
	static final String deviceId		= xiaomi1;
}
