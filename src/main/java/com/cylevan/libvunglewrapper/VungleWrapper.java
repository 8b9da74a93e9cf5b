/*
 * Connects the Vungle publisher SDK to Lua in the same way as the Unity Ads wrapper. setActivity
 * must come first, because init and event delivery both use the stored activity. Each SDK event
 * reaches one retained Lua function as a JSON string carrying only the event name.
 */
package com.cylevan.libvunglewrapper;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class VungleWrapper {

	public static final int INVALID_LUA_FUNC_ID = -1;
	private static Cocos2dxActivity _activity = null;
	private static int _luaListener = INVALID_LUA_FUNC_ID;

	/**
	 * This flag is set before the SDK call, so after the first init every later call does nothing,
	 * even one with a different app id or after the SDK call throws.
	 */
	private static boolean inited = false;

	public static void setActivity(Cocos2dxActivity activity) {
		_activity = activity;
	}

	public static void onPause() {
		VunglePub.getInstance().onPause();
	}

	public static void onResume() {
		VunglePub.getInstance().onResume();
	}

	public static void init(String vungleAppId) {
		if (!inited) {
			inited = true;
			VunglePub.getInstance().init(_activity, vungleAppId);
			VunglePub.getInstance().setEventListeners(_listener);
		}
	}

	public static boolean canShow() {
		return VunglePub.getInstance().isAdPlayable();
	}

	public static void show() {
		VunglePub.getInstance().playAd();
	}

	public static void registerLuaListener(int luaFuncId) {
		// Releasing first keeps at most one retained Lua reference.
		removeLuaListener();
		_luaListener = luaFuncId;
		Cocos2dxLuaJavaBridge.retainLuaFunction(luaFuncId);
	}

	public static void removeLuaListener() {
		if (_luaListener != INVALID_LUA_FUNC_ID) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaListener);
			_luaListener = INVALID_LUA_FUNC_ID;
		}
	}

	private static EventListener _listener = new EventListener() {

		@Override
		public void onAdEnd(boolean wasSuccessful) {
			// The SDK arguments, such as the success flag, the reason and the view timings, are
			// dropped here and in the other callbacks, so Lua sees only the event name.
			callLuaFunc("onAdEnd", null);
		}

		@Override
		public void onAdPlayableChanged(boolean isPlayable) {
			callLuaFunc("onAdPlayableChanged", null);
		}

		@Override
		public void onAdStart() {
			callLuaFunc("onAdStart", null);
		}

		@Override
		public void onAdUnavailable(String reason) {
			callLuaFunc("onAdUnavailable", null);
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
			callLuaFunc("onVideoView", null);
		}

		private void callLuaFunc(final String eventName, final JSONObject data) {
			// This posts to the GL thread, and _luaListener is checked only when the runnable runs
			// there.
			_activity.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					if (_luaListener != INVALID_LUA_FUNC_ID) {
						JSONObject json = new JSONObject();
						try {
							json.put("name", eventName);
							if (data != null) {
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
