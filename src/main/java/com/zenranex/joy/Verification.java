/*
 * Builds signed GET requests to a game server for login and for creating a payment order, sends
 * them through a Volley queue and handles the JSON replies. login stores the user id that pay
 * later sends as platformid; until login has run, pay sends it empty. A successful order reply
 * keeps the server's order number and, for the Google Play pay type, starts the store purchase
 * flow. Replies arrive asynchronously, so results reach callers through a listener or through
 * later changes to an object that was already returned.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.util.Log;

import com.android.third.SysUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.utils.JOYToastUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Verification {
	public static final String CHANNEL_NAME = "haiwai";

	// 计费事务信息
	public TransInf mTransInf;

	// 计费信息实例
	private static Verification sInstance;

	// log标记
	private String TAG = "TAG";

	// 游戏发起Activity
	private Activity mActivity;

	// 游戏服务器下发的订单号
	private String mOrder = "";

	/**
	 * Set by login and sent by pay as platformid and as part of its sign.
	 */
	private String mUserId = "";

	/**
	 * Each new instance replaces the static sInstance, so the most recently created object is the
	 * one held there.
	 */
	public Verification(Activity activity) {
		sInstance = this;
		mActivity = activity;
	}

	public TransInf pay(RequestQueue mQueue, String mAppId, String mGameId,
			String sku, String cpinfo, String mGamekey, String mOrderUrl,
			Boolean isGooglePay,
			int payType,
			GooglePay mGooglePay
	) {
		// Returned at once, before the network reply arrives; its sku and ext are only filled in
		// later by the response callback, and they stay empty if the request or the parsing fails.
		TransInf tmpTrans = new TransInf();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("channel", CHANNEL_NAME);
		params.put("appid", mAppId);
		params.put("gameid", mGameId);
		params.put("platformid", mUserId);

		params.put("productid", sku);
		params.put("productcount", "1");
		params.put("originalmoney", "0");
		params.put("money", "0");
		// cpinfo is Base64-encoded here and then URL-encoded again when the query string is built
		// below.
		params.put("cpinfo", SysUtils.getBase64Encode(cpinfo));

		// Channel, app id, game id, user id, sku and game key are joined in this fixed order with
		// no separators before hashing; cpinfo and the money fields are not signed.
		String sign = CHANNEL_NAME + mAppId + mGameId + mUserId + sku
				+ mGamekey;
		params.put("sign", SysUtils.getMD5(sign));

		StringBuilder urlOrder = new StringBuilder(mOrderUrl);
		urlOrder.append("?");

		// HashMap iteration order is unspecified, so the order of query parameters can vary; each
		// value is URL-encoded and followed by '&'.
		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> next = iter.next();
			String key = next.getKey();
			String value = next.getValue();
			urlOrder.append(key).append("=")
					.append(SysUtils.getURLEncode(value)).append("&");
		}
		// Removes the trailing '&'; params is filled above, so the last character is always that
		// separator.
		urlOrder.delete(urlOrder.length() - 1, urlOrder.length());
		Log.d(TAG, "req: " + urlOrder.toString());

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				urlOrder.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "rsp: " + response);
				try {
					JSONObject json = new JSONObject(response);

					// getString throws when the reply has no order key, which skips the Google Pay
					// step and leaves tmpTrans empty.
					mOrder = json.getString("order");
					googlePay(mGooglePay, isGooglePay, payType, sku);

					tmpTrans.sku = sku;
					tmpTrans.ext = SysUtils.getBase64Encode(mOrder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "rsp: " + error.getMessage());
			}
		});
		// 30 second timeout, with Volley's default retry count and backoff multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);
		return tmpTrans;
	}

	private void googlePay(GooglePay mGooglePay, Boolean isGooglePay, int payType, String sku) {

		// Only GOOGLE_PLAY triggers any action; every other pay type does nothing after the order
		// is created.
		switch (payType) {
			case JoyPayType.GOOGLE_PLAY:
				// When isGooglePay is false, the user is sent to the Play Store and shown a toast
				// instead of starting the product query.
				if (isGooglePay)
					mGooglePay.querySkuDetailsAsync(sku);
				else {
					mGooglePay.moveToGooglePlay(mActivity);
					JOYToastUtils.showToast(mActivity, "GooglePay初始化失败");
				}
				break;
			default:
				break;
		}
	}


	public void login(
			final String uid, RequestQueue mQueue, String mAppId, String mGameId, final String mChannel, String mGamekey, String mLoginUrl,
			final VerificationListener listener
	) {

		// Stored before the request is sent, so later pay calls use this uid even if login fails.
		mUserId = uid;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("channel", CHANNEL_NAME);
		params.put("appid", mAppId);
		params.put("gameid", mGameId);
		params.put("uid", uid);
		params.put("sessionid", "");
		// Unlike in pay, neither the uid nor the empty sessionid is part of the signed string.
		String sign = CHANNEL_NAME + mAppId + mGameId + mGamekey;
		params.put("sign", SysUtils.getMD5(sign));

		StringBuilder loginOrderUrl = new StringBuilder(mLoginUrl);
		loginOrderUrl.append("?");

		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> next = iter.next();
			String key = next.getKey();
			String value = next.getValue();
			loginOrderUrl.append(key).append("=")
					.append(SysUtils.getURLEncode(value)).append("&");
		}
		loginOrderUrl.delete(loginOrderUrl.length() - 1,
				loginOrderUrl.length());
		Log.d(TAG, "req: " + loginOrderUrl.toString());

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				loginOrderUrl.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "rsp: " + response);
				try {
					JSONObject json = new JSONObject(response);

					// Only a code equal to "1" counts as success; a missing key makes getString
					// throw, and the catch turns that into a failure callback.
					if (json.getString("code").equals("1")) {
						JSONObject tmpObj = new JSONObject();
						tmpObj.put("channel", CHANNEL_NAME);
						tmpObj.put("appid", mAppId);
						tmpObj.put("platformid", uid);
						tmpObj.put("name", "");
						tmpObj.put("avatar", "");
						tmpObj.put("sex", "");
						tmpObj.put("area", "");
						tmpObj.put("nick", "");
						tmpObj.put("logintime", json.getString("logintime"));
						tmpObj.put("cpinfo", "");
						tmpObj.put("sign", json.getString("sign"));

						// The session handed back is this JSON object encoded in Base64, carrying
						// the server's logintime and sign with the profile fields left empty.
						String session = tmpObj.toString();
						session = SysUtils.getBase64Encode(session);

						listener.onVerificationFinished(true, CHANNEL_NAME,
								session);
					} else {
						// Failure reports the caller's mChannel, while success reports
						// CHANNEL_NAME.
						listener.onVerificationFinished(false,
								mChannel, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onVerificationFinished(false, mChannel, "");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "rsp: " + error.getMessage());
				listener.onVerificationFinished(false, mChannel,
						"");
			}
		});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);

	}
}
