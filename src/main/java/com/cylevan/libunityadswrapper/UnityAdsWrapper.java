/*
 * Connects the Unity Ads SDK to a Lua script in a Cocos2d-x game. The static methods pass init,
 * zone, availability and show calls straight to UnityAds, and one SDK listener turns each ad event
 * into a JSON string for a single retained Lua function. initJava must run before init or
 * onResume, because both read the stored activity. SDK setup runs on the UI thread, while events
 * are handed to Lua on the GL thread.
 */
package com.cylevan.libunityadswrapper;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdsWrapper {
	/**
	 * While the id holds -1, no Lua function is registered and callLuaFunc drops every event.
	 */
	public static final int INVALID_LUA_FUNC_ID = -1;

	private static Cocos2dxActivity _activity = null;
	private static int _luaListener = INVALID_LUA_FUNC_ID;

	private static boolean _debug = false;

	public static void initJava(Cocos2dxActivity activity, boolean debug) {
		_debug = debug;
		_activity = activity;
	}
	

	public static void onPause() {
	
	}
	
	public static void onResume() {
		 UnityAds.changeActivity(_activity);
	}

	public static void init(final String gameId) {
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// _listener is a static field, so it is already set by class initialization before
				// this runnable can run.
				UnityAds.init(_activity, gameId, _listener);
				UnityAds.setDebugMode(_debug);
				// Test mode is forced off whatever the debug flag says.
				UnityAds.setTestMode(false);
			}
		});
	}

	public static boolean setZone(String zone) {
		return UnityAds.setZone(zone);
	}

	public static boolean canShow() {
		return UnityAds.canShow();
	}

	public static boolean show() {
		return UnityAds.show();
	}	
	
	public static void registerLuaListener(int luaFuncId) {
		// The previous function is released before the new one is retained, so only one Lua
		// reference is held at a time.
		if(_luaListener != INVALID_LUA_FUNC_ID){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaListener);
		}
		Cocos2dxLuaJavaBridge.retainLuaFunction(luaFuncId);
		_luaListener = luaFuncId;
	}

	public static void removeLuaListener() {
		if (_luaListener != INVALID_LUA_FUNC_ID) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaListener);
			_luaListener = INVALID_LUA_FUNC_ID;
		}
	}

	private static IUnityAdsListener _listener = new IUnityAdsListener() {

		@Override
		public void onVideoStarted() {
			callLuaFunc("onVideoStarted", null);
		}

		@Override
		public void onVideoCompleted(String itemKey, boolean skipped) {
			JSONObject data = new JSONObject();
			try {
				data.put("skipped", skipped);
				data.put("itemKey", itemKey);
				callLuaFunc("onVideoCompleted", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onShow() {
			callLuaFunc("onShow", null);
		}

		@Override
		public void onHide() {
			callLuaFunc("onHide", null);
		}

		@Override
		public void onFetchFailed() {
			callLuaFunc("onFetchFailed", null);
		}

		@Override
		public void onFetchCompleted() {
			callLuaFunc("onFetchCompleted", null);
		}
		
		// Builds {"name": eventName, "data": data}, leaving out "data" when it is null. For
		// example, onVideoCompleted("k", true) sends
		// {"name":"onVideoCompleted","data":{"skipped":true,"itemKey":"k"}}, with key order not
		// fixed.
		private void callLuaFunc(final String eventName, final JSONObject data){
			_activity.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					// The listener id is read when the runnable runs on the GL thread, not when it
					// is posted, so an event queued just before removeLuaListener is dropped.
					if (_luaListener != INVALID_LUA_FUNC_ID) {
						JSONObject json = new JSONObject();
						try {
							json.put("name", eventName);
							if(data != null){
								json.put("data", data);
							}
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaListener, json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
								
					}							
				}
			});

		}
	};
}
