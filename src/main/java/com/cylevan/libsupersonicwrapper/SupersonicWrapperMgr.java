package com.cylevan.libsupersonicwrapper;

import android.util.Log;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.supersonicads.sdk.agent.SupersonicAdsAdvertiserAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SupersonicWrapperMgr
{
	private static final String TAG = "SupersonicWrapperMgr";
	/**
	 * Sentinel meaning no Lua function is registered for an ad type. callListener checks against
	 * it.
	 */
	private static final int INVALID_LUA_FUNCTION_ID = -1;
	
	private static Cocos2dxActivity _mainActivity;
	private static Supersonic _mediationAgent;
	
	private static String _appKey;
	private static String _userId;
	
	/**
	 * Each ad type has at most one Lua listener id, and all events of that type go to it.
	 */
	private static int _rewardedVideoLuaListener   = INVALID_LUA_FUNCTION_ID;
	private static int _offerwallLuaListener       = INVALID_LUA_FUNCTION_ID;
	private static int _interstitialLuaListener    = INVALID_LUA_FUNCTION_ID;
	
	/**
	 * This must run before any other method, since _mainActivity is used to post to both the UI
	 * and GL threads. Also reports the app start to the advertiser agent.
	 */
	public static void initForJava(final Cocos2dxActivity mainActivity)
	{
		Log.d(TAG, "initForJava");
		_mainActivity = mainActivity;
		SupersonicAdsAdvertiserAgent.getInstance().reportAppStarted(_mainActivity);
	}
	
	public static void onPause()
	{
		// Lifecycle calls are forwarded only once the agent exists. Before init has finished on
		// the UI thread they are ignored.
		if (_mediationAgent != null)
			_mediationAgent.onPause(_mainActivity);
	}
	
	public static void onResume()
	{
		if (_mediationAgent != null)
			_mediationAgent.onResume(_mainActivity);
	}
	
	public static void init(String appKey, String userId, String configJsonStr)
	{
		Log.d(TAG, "init in gl thread");
		_appKey = appKey;
		_userId = userId;
		
		// init is called from the GL thread, but the SDK is set up on the UI thread. _appKey and
		// _userId are stored before posting so the runnable reads them.
		_mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "init in ui thread");
				// _mediationAgent is assigned only here, on the UI thread. Until this runs, the
				// availability checks return false and onPause/onResume do nothing.
				_mediationAgent = SupersonicFactory.getInstance();
				
				/* Interstitial */
				_mediationAgent.setInterstitialListener(mInterstitialListener);
				// Each listener is set before its matching init call, so the init success or fail
				// events for that ad type are routed through it.
				_mediationAgent.initInterstitial(_mainActivity, _appKey, _userId);
				/* Offerwall */ 
				_mediationAgent.setOfferwallListener(mOfferwallListener);
				
				// This ensures that all of the rewards will be handled from client side
		        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
		        
				// Client-side callbacks are switched on before initOfferwall, so offerwall credits
				// come back through onOfferwallAdCredited.
				_mediationAgent.initOfferwall(_mainActivity, _appKey, _userId);
				/* RewardedVideo */
				_mediationAgent.setRewardedVideoListener(mRewardedVideoListener);
				_mediationAgent.initRewardedVideo(_mainActivity, _appKey, _userId);
			}
		});
	}
	
    /** Rewarded video listener events */
	static RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoInitSuccess() {
            Log.d(TAG, "onRewardedVideoInitSuccess");
            callListener(_rewardedVideoLuaListener, "RewardedVideoInitSuccess", null);
        }

        @Override
        public void onRewardedVideoInitFail(SupersonicError supersonicError) {
            Log.d(TAG, "onRewardedVideoInitFail : " + supersonicError.toString());
            // you can check the type of the error by getting the error code.
            int errorCode = supersonicError.getErrorCode();
            
            // you can get the error description by getting the error message.
            String errorMessage = supersonicError.getErrorMessage();
            
            // The generic error code only adds an error log. The event is still forwarded to Lua
            // like any other failure.
            if (errorCode == SupersonicError.ERROR_CODE_GENERIC) {
                Log.e(TAG, "SupersonicError.ERROR_CODE_GENERIC");
            }
            
            // If a put fails, the stack trace is printed and the event is still sent with whatever
            // fields were added.
            JSONObject data = new JSONObject();
            try {
                data.put("errorCode", errorCode);
                data.put("errorMessage", errorMessage);
                
            } catch (JSONException e) {
				e.printStackTrace();
			}
            
            callListener(_rewardedVideoLuaListener, "RewardedVideoInitFail", data);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.d(TAG, "onRewardedVideoAdOpened");
            callListener(_rewardedVideoLuaListener, "RewardedVideoAdOpened", null);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.d(TAG, "onRewardedVideoAdClosed");
            callListener(_rewardedVideoLuaListener, "RewardedVideoAdClosed", null);
        }


        @Override
        public void onVideoAvailabilityChanged(boolean available) {
            Log.d(TAG, "onVideoAvailabilityChanged : " + available);
            
            // The availability flag is passed as a JSON boolean under "available".
            JSONObject data = new JSONObject();
            try {
                data.put("available", available);
            } catch (JSONException e) {
				e.printStackTrace();
			}
              
            callListener(_rewardedVideoLuaListener, "VideoAvailabilityChanged", data);
        }


        @Override
        public void onVideoStart() {
            Log.d(TAG, "onVideoStart");
            callListener(_rewardedVideoLuaListener, "VideoStart", null);
        }

        @Override
        public void onVideoEnd() {
            Log.d(TAG, "onVideoEnd");
            callListener(_rewardedVideoLuaListener, "VideoEnd", null);
        }
        
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // All placement fields are copied into the event, so Lua gets the id, the name and the
            // reward details.
            int placementId = placement.getId();
            String placementName = placement.getPlacementName();
            String rewardName = placement.getRewardName();
            int rewardAmount = placement.getRewardAmount();
        	Log.d(TAG, "onRewardedVideoAdRewarded: rewardName=" + rewardName + ", rewardAmount=" + rewardAmount);
        	
        	JSONObject data = new JSONObject();
            try {
            	data.put("placementId", placementId);
            	data.put("placementName", placementName);
            	data.put("rewardName", rewardName);
            	data.put("rewardAmount", rewardAmount);
            } catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	callListener(_rewardedVideoLuaListener, "RewardedVideoAdRewarded", data);
        }
        
        @Override
        public void onRewardedVideoShowFail(SupersonicError supersonicError) {
            Log.d(TAG, "onRewardedVideoShowFail" + supersonicError.toString());
            // you can check the type of the error by getting the error code.
            int errorCode = supersonicError.getErrorCode();
            
            // you can get the error description by getting the error message.
            String errorMessage = supersonicError.getErrorMessage();
            if (errorCode == SupersonicError.ERROR_CODE_GENERIC) {
                Log.e(TAG, "SupersonicError.ERROR_CODE_GENERIC");
            }
            
            JSONObject data = new JSONObject();
            try {
                data.put("errorCode", errorCode);
                data.put("errorMessage", errorMessage);
                
            } catch (JSONException e) {
				e.printStackTrace();
			}
            
            callListener(_rewardedVideoLuaListener, "RewardedVideoShowFail", data);
        }
    };
    
	/** Offerwall listener events */
	static OfferwallListener mOfferwallListener = new OfferwallListener() {
	    @Override
	    public void onOfferwallInitSuccess() {
	        Log.d(TAG, "onOfferwallInitSuccess");
	        callListener(_offerwallLuaListener, "OfferwallInitSuccess", null);
	    }
	    
	    @Override
	    public void onOfferwallInitFail(SupersonicError supersonicError) {
	        Log.d(TAG, "onOfferwallInitFail : " + supersonicError.toString());
	        // you can check the type of the error by getting the error code.
	        int errorCode = supersonicError.getErrorCode();
	        
	        // you can get the error description by getting the error message.
	        String errorMessage = supersonicError.getErrorMessage();
	        
	        if (errorCode == SupersonicError.ERROR_CODE_GENERIC) {
	            Log.e(TAG, "SupersonicError.ERROR_CODE_GENERIC");
	        }
	        
	        JSONObject data = new JSONObject();
	        try {
	            data.put("errorCode", errorCode);
	            data.put("errorMessage", errorMessage);
	            
	        } catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        callListener(_offerwallLuaListener, "OfferwallInitFail", data);
	    }

	    @Override
	    public void onOfferwallOpened() {
	        Log.d(TAG, "onOfferwallOpened");
	        callListener(_offerwallLuaListener, "OfferwallOpened", null);
	    }
	    
	    @Override
	    public void onOfferwallShowFail(SupersonicError supersonicError) {
	        Log.d(TAG, "onOfferwallShowFail : " + supersonicError.toString());
	        // you can check the type of the error by getting the error code.
	        int errorCode = supersonicError.getErrorCode();
	        
	        // you can get the error description by getting the error message.
	        String errorMessage = supersonicError.getErrorMessage();

	        if (errorCode == SupersonicError.ERROR_CODE_GENERIC) {
	            Log.e(TAG, "SupersonicError.ERROR_CODE_GENERIC");
	        }
	        
	        JSONObject data = new JSONObject();
	        try {
	            data.put("errorCode", errorCode);
	            data.put("errorMessage", errorMessage);
	            
	        } catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        callListener(_offerwallLuaListener, "OfferwallShowFail", data);
	    }
	    
	    /**
	     * Invoked each time the user completes an Offerwall offer.
	     * @param credits - the number of credits the user has earned.
	     * @param totalCredits - the total number of credits earned by the user.
	     * @param totalCreditsFlag - whether the credits value equals the total credits.
	     * @return true to acknowledge the credits.
	     */
	    @Override
	    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
	        Log.d(TAG, "onOfferwallAdCredited : " + credits + " ," + totalCredits + " ," + totalCreditsFlag);
	        // Lua receives credits, totalCredits and totalCreditsFlag unchanged. Any credit
	        // bookkeeping is left to the Lua side.
	        JSONObject data = new JSONObject();
	        try {
	            data.put("credits", credits);
	            data.put("totalCredits", totalCredits);
	            data.put("totalCreditsFlag", totalCreditsFlag);
	            
	        } catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        // The return value is sent to the SDK at once, before the Lua listener has run on the
	        // GL thread, so Lua cannot refuse the credits.
	        callListener(_offerwallLuaListener, "OfferwallAdCredited", data);
	        // Credits were received, so we return true.
	        return true;
	    }

	    @Override
	    public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
	        Log.d(TAG, "onGetOfferwallCreditsFail : " + supersonicError.toString());
	        // you can check the type of the error by getting the error code.
	        int errorCode = supersonicError.getErrorCode();
	        
	        // you can get the error description by getting the error message.
	        String errorMessage = supersonicError.getErrorMessage();

	        if (errorCode == SupersonicError.ERROR_CODE_GENERIC) {
	            Log.e(TAG, "SupersonicError.ERROR_CODE_GENERIC");
	        }
	        
	        JSONObject data = new JSONObject();
	        try {
	            data.put("errorCode", errorCode);
	            data.put("errorMessage", errorMessage);
	            
	        } catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        callListener(_offerwallLuaListener, "GetOfferwallCreditsFail", data);
	    }

	    @Override
	    public void onOfferwallClosed() {
	        Log.d(TAG, "onOfferwallClosed");
	        callListener(_offerwallLuaListener, "OfferwallClosed", null);
	    }
	};
	
	static InterstitialListener mInterstitialListener = new InterstitialListener() {
	    @Override
	    public void onInterstitialInitSuccess() {
	        Log.d(TAG, "onInterstitialInitSuccess");
	        callListener(_interstitialLuaListener, "InterstitialInitSuccess", null);
	    }
	    
	    @Override
	    public void onInterstitialInitFail(SupersonicError supersonicError) {
	        Log.d(TAG, "onInterstitialInitFail : " + supersonicError.toString());
	        // you can check the type of the error by getting the error code.
	        int errorCode = supersonicError.getErrorCode();
	        
	        // you can get the error description by getting the error message.
	        String errorMessage = supersonicError.getErrorMessage();
	        
	        if (errorCode == SupersonicError.ERROR_CODE_GENERIC) {
	            Log.e(TAG, "SupersonicError.ERROR_CODE_GENERIC");
	        }
	        
	        JSONObject data = new JSONObject();
	        try {
	            data.put("errorCode", errorCode);
	            data.put("errorMessage", errorMessage);
	            
	        } catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        callListener(_interstitialLuaListener, "InterstitialInitFail", data);
	    }
	    
	    /**
	     * Invoked when interstitial availability changes.
	     * @param available - true when Interstitial ads are available,
	     *					  false when Interstitial ads are unavailable.
	     */
	    @Override
	    public void onInterstitialAvailability(boolean available) {
	        Log.d(TAG, "onInterstitialAvailability : " + available);
	        

            // Same payload shape as the rewarded video availability event, so Lua can share its
            // handling.
            JSONObject data = new JSONObject();
            try {
                data.put("available", available);
            } catch (JSONException e) {
				e.printStackTrace();
			}
	        callListener(_interstitialLuaListener, "InterstitialAvailability", data);
	    }
	    
		@Override
	    public void onInterstitialShowSuccess() {
	        Log.d(TAG, "onInterstitialShowSuccess");
	        callListener(_interstitialLuaListener, "InterstitialShowSuccess", null);
	    }

	    @Override
	    public void onInterstitialShowFail(SupersonicError supersonicError) {
	        Log.d(TAG, "onInterstitialShowFail : " + supersonicError.toString());
	        // you can check the type of the error by getting the error code.
	        int errorCode = supersonicError.getErrorCode();
	        
	        // you can get the error description by getting the error message.
	        String errorMessage = supersonicError.getErrorMessage();
	        
	        if (errorCode == SupersonicError.ERROR_CODE_GENERIC) {
	            Log.e(TAG, "SupersonicError.ERROR_CODE_GENERIC");
	        }
	        
	        JSONObject data = new JSONObject();
	        try {
	            data.put("errorCode", errorCode);
	            data.put("errorMessage", errorMessage);
	            
	        } catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        callListener(_interstitialLuaListener, "InterstitialShowFail", data);
	    }
	    
	    @Override
	    public void onInterstitialAdClicked() { 
	        Log.d(TAG, "onInterstitialAdClicked");
	        callListener(_interstitialLuaListener, "InterstitialAdClicked", null);
	    }
	    
	    @Override
	    public void onInterstitialAdClosed() {
	        Log.d(TAG, "onInterstitialAdClosed");
	        callListener(_interstitialLuaListener, "InterstitialAdClosed", null);
	    }   
	};
	
	public static void registerRewardedVideoListener(int listener)
	{
		// The Lua function is retained so the bridge keeps it alive while Java holds its id. It is
		// released in removeRewardedVideoListener, or here when another listener replaces it.
		Cocos2dxLuaJavaBridge.retainLuaFunction(listener);
		if (_rewardedVideoLuaListener != INVALID_LUA_FUNCTION_ID)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(_rewardedVideoLuaListener);
		_rewardedVideoLuaListener = listener;
	}
	
	public static void removeRewardedVideoListener()
	{
		// Releases the retained function and resets to the sentinel, so later rewarded video
		// events are dropped.
		Cocos2dxLuaJavaBridge.releaseLuaFunction(_rewardedVideoLuaListener);
		_rewardedVideoLuaListener = INVALID_LUA_FUNCTION_ID;
	}
	
	public static void registerOfferwallListener(int listener)
	{
		// Retained for as long as the id is stored. It is released in removeOfferwallListener, or
		// here when another listener replaces it.
		Cocos2dxLuaJavaBridge.retainLuaFunction(listener);
		if (_offerwallLuaListener != INVALID_LUA_FUNCTION_ID)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(_offerwallLuaListener);
		_offerwallLuaListener = listener;
	}
	
	public static void removeOfferwallListener()
	{
		// After this, offerwall events are dropped until a listener is registered again.
		Cocos2dxLuaJavaBridge.releaseLuaFunction(_offerwallLuaListener);
		_offerwallLuaListener = INVALID_LUA_FUNCTION_ID;
	}
	
	public static void registerIntertitialListener(int listener)
	{
		// Retained for as long as the id is stored. It is released in removeIntertitialListener, or
		// here when another listener replaces it.
		Cocos2dxLuaJavaBridge.retainLuaFunction(listener);
		if (_interstitialLuaListener != INVALID_LUA_FUNCTION_ID)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(_interstitialLuaListener);
		_interstitialLuaListener = listener;
	}
	
	public static void removeIntertitialListener()
	{
		// After this, interstitial events are dropped until a listener is registered again.
		Cocos2dxLuaJavaBridge.releaseLuaFunction(_interstitialLuaListener);
		_interstitialLuaListener = INVALID_LUA_FUNCTION_ID;
	}
	
	public static boolean isRewardedVideoAvailable()
	{
		// This is false before init's UI runnable has created the agent, so it can be called at
		// any time.
		return _mediationAgent != null && _mediationAgent.isRewardedVideoAvailable();
	}
	
	public static boolean isInterstitialAdAvailable()
	{
		return _mediationAgent != null && _mediationAgent.isInterstitialAdAvailable();
	}
	
	public static boolean isOfferwallAvailable()
	{
		return _mediationAgent!= null && _mediationAgent.isOfferwallAvailable();
	}
	
	public static void showRewardedVideo()
	{
		_mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Availability is checked again on the UI thread because it can change between the
				// caller's check and this runnable running.
				if (isRewardedVideoAvailable())
				{
					_mediationAgent.showRewardedVideo();
				}
				else
				{
					// Nothing is shown; callers should check isRewardedVideoAvailable first.
					Log.e(TAG, "rewarded video is not available");
				}
			}
			
		});
	}
	
	public static void showRewardedVideoWithPlacement(final String placement_name)
	{
		_mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isRewardedVideoAvailable())
				{
					_mediationAgent.showRewardedVideo(placement_name);
				}
				else
				{
					Log.e(TAG, "rewarded video is not available");
				}
			}
			
		});
	}
	
	public static void showInterstitial()
	{
		_mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isInterstitialAdAvailable())
				{
					_mediationAgent.showInterstitial();
				}
				else
				{
					// Nothing is shown; callers should check isInterstitialAdAvailable first.
					Log.e(TAG, "interstitial is not available");
				}
			}
			
		});
	}
	
	public static void showOfferwall()
	{
		_mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isOfferwallAvailable())
				{
					_mediationAgent.showOfferwall();
				}
				else
				{
					// Nothing is shown; callers should check isOfferwallAvailable first.
					Log.e(TAG, "offerwall is not available");
				}
			}
			
		});
	}
	
	private static void callListener(final int luaListenerId, final String eventName, final JSONObject data)
	{
		// SDK callbacks may arrive on any thread, but Lua must only be called on the GL thread, so
		// every event is posted there. The listener id is the value captured when the event fired,
		// not when the runnable runs.
		_mainActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// With no Lua listener registered, the event is dropped and nothing is queued for
				// later.
				if (luaListenerId != INVALID_LUA_FUNCTION_ID)
				{
					JSONObject event = new JSONObject();
					try {
						event.put("eventName", eventName);
						if (data != null)
							event.put("data", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Lua gets one JSON string per event, for example
					// {"eventName":"VideoAvailabilityChanged","data":{"available":true}}. The
					// "data" key is left out when data is null.
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaListenerId, event.toString());
				}
			}
		});
	}
}
