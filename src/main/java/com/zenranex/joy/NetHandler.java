/*
 * Talks to the game server over HTTP GET through a Volley queue: startup, device-based and
 * third-party login, account binding, creating and verifying Google Play purchase orders,
 * re-checking stored purchases that were never verified, and logout. Each public call builds a
 * JSON body, turns it into a signed URL with GetUrl, queues a StringRequest, and reports the
 * outcome only through the NetHandlerListener given to the constructor. A successful login or bind
 * keeps the server's token and account id in fields that later order, verify and bind calls send,
 * so a login has to finish first. getUserInfo reads the saved login reply on a worker thread and
 * hands it to mHandler, which logs that stored session out.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.third.DeviceInfo;
import com.android.third.SysUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.entity.UserInfo;
import com.facebook.login.LoginManager;
import com.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetHandler {
	  /**
	   * Sent as "version" in every request body.
	   */
	  private String APP_VER = "1000";
	/**
	 * Replaced in the constructor by the SERVER_URL manifest meta-data; each endpoint path is
	 * appended to it.
	 */
	private String BASE_URL = "http://sdk.example";
	private TransDbHelper mDbHelper = null;
	/**
	 * Account id from the last successful login or bind; bind sends it as "platformid", and a null
	 * value makes JSONObject.put drop that key.
	 */
	private String mUserId = null;
	private RequestQueue mQueue = null;
	private Context activity;
	/**
	 * Pending unverified purchases; the one-argument verifyLeakGooglePay consumes this list from
	 * index 0, one request at a time.
	 */
	private List<TransInf> mLeakTrans = new ArrayList<TransInf>();
	/**
	 * Purchases the server accepted during the current leak pass, handed to the listener once the
	 * pending list is empty.
	 */
	private List<TransInf> mVerifiedLeakTrans = new ArrayList<TransInf>();
	/**
	 * Session token set by login, loginThird or bind; while it is null, JSONObject.put removes the
	 * key, so order and verify requests carry no "token".
	 */
	private String mToken = null;
	private String mAppId;
	private String mAppKey;
	private NetHandlerListener mListener;

	/**
	 * 
	 * @param context
	 * @param appId 游戏ID
	 * @param appKey 密钥
	 * @param netHandlerListener 回调
	 */
	public NetHandler(Context context, String appId, String appKey,
			NetHandlerListener netHandlerListener) {
		activity = context;
		mListener = netHandlerListener;
		mAppId = appId;
		mAppKey = appKey;
		mDbHelper = new TransDbHelper(activity);
		// One queue serves all requests of this object, and Volley delivers their listener
		// callbacks on the main thread, so the fields changed in callbacks are touched from that
		// thread.
		mQueue = Volley.newRequestQueue(activity);
		// 从清单配置里面读取服务器地址
		String name = activity.getPackageName();
		try {
			ApplicationInfo info = activity.getPackageManager()
					.getApplicationInfo(name, PackageManager.GET_META_DATA);
			// Only NameNotFoundException is caught here; in that case BASE_URL keeps its default.
			BASE_URL = info.metaData.getString("SERVER_URL");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public String getUserId()
	{
		return mUserId;
	}

	/**
	 * Sends device details under "app" and reports only success or failure; nothing from the reply
	 * is stored.
	 */
	public void init(Activity activity) {
		try {
			JSONObject request = new JSONObject();
			request.put("version", APP_VER);
			request.put("method", "1");
			request.put("app", getPhoneInfo(activity));
			request.put("ip", DeviceInfo.getIP());
			request.put("mac", DeviceInfo.getWlanMac(activity));
			String url = GetUrl(BASE_URL + "/api/v1/Initialize.ashx",
					request.toString());
			Log.d("TAG", "InitURL:" + request.toString());
			StringRequest sr = new StringRequest(Method.GET, url,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("JoySdk", response);
							try {
								JSONObject jo = new JSONObject(response);
								// Only a code of 1 counts as success; a reply that is not JSON or
								// lacks "code" lands in the catch and also reports failure.
								if (jo.getInt("code") == 1) {
									mListener.onNetInitFinished(true);
								} else {
									mListener.onNetInitFinished(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mListener.onNetInitFinished(false);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("JoySdk", error.toString());
							mListener.onNetInitFinished(false);
						}
					});
			sr.setTag("init");
			// 30 s timeout with one retry; Volley grows the timeout by timeout × multiplier, so
			// the retry waits 30 + 30 × 1.0 = 60 s. Every request in this class uses the same
			// policy.
			sr.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
			mQueue.add(sr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs in by device id; on success keeps the token and account id and saves the whole reply so
	 * getUserInfo can find the session later.
	 */
	public void login(final Activity activity) {
		try {
			JSONObject request = new JSONObject();
			request.put("version", APP_VER);
			request.put("method", "30");
			request.put("deviceid", getDeviceId(activity));
			request.put("mobile", getPhoneInfo(activity));
			request.put("ip", DeviceInfo.getIP());
			request.put("mac", DeviceInfo.getWlanMac(activity));
			String url = GetUrl(BASE_URL + "/api/v1/QuickLogin.ashx",
					request.toString());
			Log.d("TAG", "login url:" + url);
			StringRequest sr = new StringRequest(Method.GET, url,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("JoySdk", response);
							try {
								JSONObject jo = new JSONObject(response);
								if (jo.getInt("code") == 1) {
									mToken = jo.getString("token");
									// The full response is written, not just these two fields;
									// onUserInfo later reads keys such as usertype and email from
									// it.
									mUserId = jo.getString("accountid");
									// 将用户数据存储到本地
									FileUtils.writeUserConfig(activity,
											response);
									mListener.onNetLoginFinished(true);
								} else {
									mListener.onNetLoginFinished(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mListener.onNetLoginFinished(false);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("JoySdk", error.toString());
							mListener.onNetLoginFinished(false);

						}
					});
			sr.setTag("login");
			sr.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
			mQueue.add(sr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Uses the same endpoint and method as bind but with action "1" and an empty "platformid"; the
	 * reply is handled exactly like login, including saving it locally.
	 */
	public void loginThird(final Activity activity, final int accountType, String openid) {
		try {
			JSONObject request = new JSONObject();
			request.put("version", APP_VER);
			request.put("method", "29");
			request.put("type", "" + accountType);
			request.put("code", "1");
			request.put("other", openid);
			request.put("action", "1");
			request.put("platformid", "");
			request.put("mobile", getPhoneInfo(activity));
			request.put("ip", DeviceInfo.getIP());
			request.put("mac", DeviceInfo.getWlanMac(activity));
			Log.d("TAG", "请求参数：" + "" + request.toString());
			String url = GetUrl(BASE_URL + "/api/v1/ThirdVerify.ashx",
					request.toString());
			Log.d("JoySdk", "URL:" + url);
			StringRequest sr = new StringRequest(Method.GET, url,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("JoySdk", "response:" + response);
							try {
								JSONObject jo = new JSONObject(response);
								if (jo.getInt("code") == 1) {
									mToken = jo.getString("token");
									mUserId = jo.getString("accountid");
									// 将用户数据存储到本地
									FileUtils.writeUserConfig(activity,
											response);
									mListener.onNetLoginFinished(true);
								} else {
									mListener.onNetLoginFinished(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mListener.onNetLoginFinished(false);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("JoySdk", "error URL:" + error.toString());
							mListener.onNetLoginFinished(false);

						}
					});
			sr.setTag("login");
			sr.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
			mQueue.add(sr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a prior login, since "platformid" comes from mUserId. The raw reply and the account
	 * type go back to the listener; unlike login, nothing is written to local storage, though the
	 * token and account id are still replaced.
	 */
	public void bind(final Activity activity, final int accountType, String openid) {
		try {
			JSONObject request = new JSONObject();
			request.put("version", APP_VER);
			request.put("method", "29");
			request.put("type", "" + accountType);
			request.put("code", "1");
			request.put("other", openid);
			request.put("action", "2");
			request.put("platformid", mUserId);
			request.put("mobile", getPhoneInfo(activity));
			request.put("ip", DeviceInfo.getIP());
			request.put("mac", DeviceInfo.getWlanMac(activity));
			String url = GetUrl(BASE_URL + "/api/v1/ThirdVerify.ashx",
					request.toString());
			System.out
					.println("bind(Activity activity, final int accountType, String openid) :"
							+ url);
			StringRequest sr = new StringRequest(Method.GET, url,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("JoySdk", response);
							try {
								JSONObject jo = new JSONObject(response);
								if (jo.getInt("code") == 1) {
									mToken = jo.getString("token");
									mUserId = jo.getString("accountid");
									mListener.onNetBindFinished(true, response, accountType);
								} else {
									mListener.onNetBindFinished(false, response, accountType);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mListener.onNetBindFinished(false, "", accountType);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("JoySdk", error.toString());
							mListener.onNetBindFinished(false, "", accountType);
						}
					});
			sr.setTag("login");
			sr.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
			mQueue.add(sr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for an order id for a purchase; "money" is priceAmountMicros sent unchanged.
	 */
	public void getGooglePayOrder(Activity activity,
			final TransInf transInf) {
		try {
			JSONObject request = new JSONObject();
			request.put("version", APP_VER);
			request.put("method", "46");
			request.put("token", mToken);
			request.put("productid", transInf.sku);
			request.put("self", transInf.ext);
			request.put("mobile", getPhoneInfo(activity));
			request.put("ip", DeviceInfo.getIP());
			request.put("money", transInf.priceAmountMicros);
			request.put("currency", transInf.priceCurrencyCode);
			request.put("mac", DeviceInfo.getWlanMac(activity));
			String url = GetUrl(BASE_URL + "/api/v1/GoogleCreateOrder.ashx",
					request.toString());
			Log.d("TAG", "getGooglePayOrder url:" + url);
			StringRequest sr = new StringRequest(Method.GET, url,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("JoySdk", "getGooglePayOrder:" + response);
							// The listener gets a fresh copy, so the caller's transInf is not
							// changed; order is not copied and is set only from a successful
							// reply, so on failure the copy never gets an order.
							TransInf tmpInf = new TransInf();
							tmpInf.description = transInf.description;
							tmpInf.ext = transInf.ext;
							tmpInf.googleOrder = transInf.googleOrder;
							tmpInf.googlePurchaseData = transInf.googlePurchaseData;
							tmpInf.googleSignature = transInf.googleSignature;
							tmpInf.price = transInf.price;
							tmpInf.priceAmountMicros = transInf.priceAmountMicros;
							tmpInf.priceCurrencyCode = transInf.priceCurrencyCode;
							tmpInf.sku = transInf.sku;
							tmpInf.title = transInf.title;
							tmpInf.type = transInf.type;
							try {
								JSONObject jo = new JSONObject(response);
								if (jo.getInt("code") == 1) {
									tmpInf.order = jo.getString("order");
									mListener.onNetGooglePayOrderFinished(true,
											tmpInf);
								} else {
									mListener.onNetGooglePayOrderFinished(
											false, tmpInf);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mListener.onNetGooglePayOrderFinished(false,
										tmpInf);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("JoySdk", error.toString());
							TransInf tmpInf = new TransInf();
							tmpInf.description = transInf.description;
							tmpInf.ext = transInf.ext;
							tmpInf.googleOrder = transInf.googleOrder;
							tmpInf.googlePurchaseData = transInf.googlePurchaseData;
							tmpInf.googleSignature = transInf.googleSignature;
							tmpInf.price = transInf.price;
							tmpInf.priceAmountMicros = transInf.priceAmountMicros;
							tmpInf.priceCurrencyCode = transInf.priceCurrencyCode;
							tmpInf.sku = transInf.sku;
							tmpInf.title = transInf.title;
							tmpInf.type = transInf.type;
							mListener.onNetGooglePayOrderFinished(false, tmpInf);

						}
					});
			sr.setTag("order");
			sr.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
			mQueue.add(sr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the server order id together with the store receipt and its signature for checking.
	 */
	public void verifyGooglePay(Activity activity,
			final TransInf transInf) {
		try {
			JSONObject ro = new JSONObject();
			ro.put("version", APP_VER);
			ro.put("method", "47");
			ro.put("token", mToken);
			ro.put("order", transInf.order);
			ro.put("productid", transInf.sku);
			ro.put("money", transInf.priceAmountMicros);
			ro.put("currency", transInf.priceCurrencyCode);
			ro.put("datasignature", transInf.googleSignature);
			ro.put("purchasedata", transInf.googlePurchaseData);
			ro.put("mobile", getPhoneInfo(activity));
			ro.put("ip", DeviceInfo.getIP());
			ro.put("mac", DeviceInfo.getWlanMac(activity));
			String url = GetUrl(BASE_URL + "/api/v1/GoogleVerifyReceipt.ashx",
					ro.toString());
			Log.d("TAG", "verifyGooglePay url:" + url);
			StringRequest sr = new StringRequest(Method.GET, url,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("JoySdk", response);
							try {
								JSONObject jo = new JSONObject(response);
								// Removal runs once the reply parses as JSON and before "code" is
								// read, so the stored row goes away whether or not the server
								// accepted it; after a network error or a non-JSON reply it stays
								// for verifyLeakGooglePay.
								mDbHelper.remove(transInf);
								if (jo.getInt("code") == 1) {
									mListener.onNetVerifyGooglePayFinished(
											true, transInf);
								} else {
									mListener.onNetVerifyGooglePayFinished(
											false, transInf);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mListener.onNetVerifyGooglePayFinished(false,
										transInf);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("JoySdk", error.toString());
							mListener.onNetVerifyGooglePayFinished(false,
									transInf);
						}
					});
			sr.setTag("order");
			sr.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
			mQueue.add(sr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a new leak pass: clears earlier results and reloads pending purchases from the
	 * database; with an empty table the listener is called at once with an empty list.
	 */
	public void verifyLeakGooglePay(Activity activity,
			List<TransInf> transInfs) {
		mVerifiedLeakTrans.clear();
		// The select result replaces the list, so entries left from an unfinished earlier pass are
		// dropped.
		mLeakTrans = mDbHelper.select();
		if (mLeakTrans.size() == 0) {
			mListener.onNetVerifyLeakGooglePayFinished(mVerifiedLeakTrans);
		} else {
			verifyLeakGooglePay(activity);
		}
	}

	/**
	 * Verifies the head of mLeakTrans; each callback removes the head and calls this method again,
	 * so requests run one after another until the list is empty, then the listener fires once.
	 * Example: three stored purchases give three sequential requests and a single final callback.
	 * Unlike verifyGooglePay, it also sends googleOrder as "channelorderid".
	 */
	public void verifyLeakGooglePay(final Activity activity) {
		try {
			if (mLeakTrans.size() == 0) {
				mListener.onNetVerifyLeakGooglePayFinished(mVerifiedLeakTrans);
			} else {
				JSONObject ro = new JSONObject();
				ro.put("version", APP_VER);
				ro.put("method", "47");
				ro.put("token", mToken);
				ro.put("order", mLeakTrans.get(0).order);
				ro.put("productid", mLeakTrans.get(0).sku);
				ro.put("money", mLeakTrans.get(0).priceAmountMicros);
				ro.put("currency", mLeakTrans.get(0).priceCurrencyCode);
				ro.put("channelorderid", mLeakTrans.get(0).googleOrder);
				ro.put("datasignature", mLeakTrans.get(0).googleSignature);
				ro.put("purchasedata", mLeakTrans.get(0).googlePurchaseData);
				ro.put("mobile", getPhoneInfo(activity));
				ro.put("ip", DeviceInfo.getIP());
				ro.put("mac", DeviceInfo.getWlanMac(activity));
				String url = GetUrl(BASE_URL
						+ "/api/v1/GoogleVerifyReceipt.ashx", ro.toString());
				Log.d("TAG", "verifyLeakGooglePay url:" + url);
				StringRequest sr = new StringRequest(Method.GET, url,
						new Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.d("JoySdk", response);
								try {
									// Reading "code" before the removal means a reply without it
									// skips the database delete; the head is still dropped from
									// the list, so that row stays stored for the next pass.
									boolean verified = new JSONObject(response).getInt("code") == 1;
									mDbHelper.remove(mLeakTrans.get(0));
									if (verified) {
										mVerifiedLeakTrans.add(mLeakTrans.get(0));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mLeakTrans.remove(0);
								verifyLeakGooglePay(activity);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("JoySdk", error.toString());
								// A network failure also moves the chain on but leaves the row in
								// the database.
								mLeakTrans.remove(0);
								verifyLeakGooglePay(activity);
							}
						});
				sr.setTag("order");
				sr.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
				mQueue.add(sr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拼装获得手机相关信息的方法
	 *
	 * @param activity
	 * @return
	 */
	public String getPhoneInfo(Activity activity) {
		// Builds "key:value" pairs joined by ";", beginning "packagename:...;versionCode:...", and
		// including getDeviceId's result and several Build fields.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 用StringBuilder来存放系统信息
		StringBuilder sb = new StringBuilder();
		// 拼装系统信息
		try {
			// If the package lookup throws, appending stops and only the packagename pair is kept.
			sb.append("packagename:" + activity.getPackageName());
			sb.append(";versionCode:"
					+ activity.getPackageManager().getPackageInfo(
							activity.getPackageName(), 0).versionCode);
			sb.append(";versionName:"
					+ activity.getPackageManager().getPackageInfo(
							activity.getPackageName(), 0).versionName);
			sb.append(";widthPixels:" + dm.widthPixels);
			sb.append(";heightPixels:" + dm.heightPixels);
			sb.append(";brand:" + Build.BRAND);
			sb.append(";device:" + getDeviceId(activity));
			sb.append(";time:" + Build.TIME);
			sb.append(";version.release:" + Build.VERSION.RELEASE);
			sb.append(";version.sdk:" + Build.VERSION.SDK);
			sb.append(";version.sdk_int:" + Build.VERSION.SDK_INT);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String tmpstr = sb.toString();
		// Longer strings keep their first 299 characters: a 350-character string returns
		// characters 0 to 298.
		if (tmpstr.length() > 300) {
			tmpstr = tmpstr.substring(0, 299);
		}
		return tmpstr;
	}

	/**
	 * 拼装URL
	 *
	 * @param baseUrl
	 * @param data
	 * @return
	 */
	public String GetUrl(String baseUrl, String data) {
		// Any exception during building leaves this empty string as the result.
		String retUrl = "";
		try {
			// Gives baseUrl?appid=<id>&data=<encoded>&sign=<md5>, where the signed text is appKey,
			// appId and the already URL-encoded data joined in that order; with appId "42" and key
			// "k" it is "k42" followed by the encoded JSON.
			retUrl = baseUrl + "?appid=" + mAppId + "&data="
					+ SysUtils.getURLEncode(data) + "&sign="
					+ SysUtils.getMD5(mAppKey + mAppId + SysUtils.getURLEncode(data));
			Log.d("JoySdk", retUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retUrl;
	}

	/**
	 * 获取设备code，默认为手机IMEI CODE，非法则 SUBSCRIBER_ID
	 *
	 * @param activity
	 * @return
	 */
	public String getDeviceId(Context activity) {
		System.out.println("到这里了");
		String DEVICE_ID = "";
		String SUBSCRIBER_ID = "";
		TelephonyManager tm;
		try {
			tm = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Tries the IMEI, then the subscriber id, then the SIM serial, each only when the
			// previous value is "" or the text "null"; a null IMEI passes both checks unchanged
			// and is left for the finally block.
			DEVICE_ID = tm.getDeviceId();// 手机机器码
			if ("".equals(DEVICE_ID) || "null".equalsIgnoreCase(DEVICE_ID)) {
				SUBSCRIBER_ID = tm.getSubscriberId();// 手机SIM卡
				DEVICE_ID = SUBSCRIBER_ID;
			}
			if ("".equals(DEVICE_ID) || "null".equalsIgnoreCase(DEVICE_ID)) {
				DEVICE_ID = tm.getSimSerialNumber();
			}

		} catch (Exception e) {

		} finally {
			// Runs even after a swallowed exception, such as a missing permission, and falls back
			// to the WLAN MAC and then the Android ID while the value is still null, empty or
			// "null".
			if (DEVICE_ID == null || "".equals(DEVICE_ID)
					|| "null".equalsIgnoreCase(DEVICE_ID)) {
				DEVICE_ID = DeviceInfo.getWlanMac(activity);
			}

			if (DEVICE_ID == null || "".equals(DEVICE_ID)
					|| "null".equalsIgnoreCase(DEVICE_ID)) {
				DEVICE_ID = DeviceInfo.getAndroidID(activity);
			}

		}
		System.out.println("deviceid-------------------------" + DEVICE_ID);
		return DEVICE_ID;
	}

	/**
	 * 登录退出
	 *
	 * @param token
	 */
	private void loginOut(String token, final int userType) {
		// Ends the server session for a token taken from local storage; the stored file is deleted
		// only after the server answers code 1, so a failed logout leaves it for the next
		// getUserInfo call.
		try {
			JSONObject jo = new JSONObject();
			jo.put("version", APP_VER);
			jo.put("method", "8");
			jo.put("token", token);
			String url = GetUrl(BASE_URL + "/api/v1/Logout.ashx",
					jo.toString());
			Log.d("TAG", "loginOut(String token):" + jo);
			StringRequest sr = new StringRequest(Method.GET, url,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("JoySdk", response);
							try {
								JSONObject jo = new JSONObject(response);
								// On success the listener is told before the Facebook logout and
								// the file deletion; deleteFile uses the constructor's Context
								// field, since this method has no Context parameter.
								if (jo.getInt("code") == 1) {
									Log.d("TAG", "账号注销成功");
									mListener.onNetLogOutFinished(true);
									//退出facebook的登录
									if (userType==6) {
										LoginManager.getInstance().logOut();
									}
									//删除本地存储的数据
									FileUtils.deleteFile(activity);
								} else {
									mListener.onNetLogOutFinished(false);
									Log.d("TAG", "" + jo.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mListener.onNetLogOutFinished(false);

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("JoySdk", error.toString());
							mListener.onNetLogOutFinished(false);

						}
					});
			sr.setTag("logout");
			sr.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
			mQueue.add(sr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this NetHandler; getUserInfo's worker thread posts the stored session text here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the saved login reply; it is parsed twice, once for the token and
				// once for the user type.
				if (msg.obj!=null&&!"".equals(msg.obj)) {
					Log.d("TAG", "用户信息已读取");
					String token = onUserInfo((String)msg.obj).getToken();
					// With no token, for example when onUserInfo stopped before reaching "token",
					// no logout request is sent.
					if (token!=null&&!"".equals(token)) {
						loginOut(token,onUserInfo((String)msg.obj).getUsertype());
					}
				} 
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 获取本地存储的用户信息
	 */
	public void getUserInfo(final Context activity){
		// Reads the file off the calling thread and, when it holds text, sends it as message 1 to
		// mHandler, which logs that session out; an empty or missing file does nothing and the
		// listener is not called.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String userStr = FileUtils.readUserConfig(activity);
				if (userStr!=null&&!"".equals(userStr)) {
					Message msg = new Message();
					msg.obj = userStr;
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	} 
	
	/**
	 * 用户信息json  转换为 UserInfo 对象
	 */
	public UserInfo onUserInfo(String userInfoStr){
		// Reads keys in the order below and stops at the first missing or mistyped one, returning
		// a partly filled object: JSON without "email" yields only code set and token never set,
		// so the logout path needs all these keys in the saved login reply.
		UserInfo mUserInfo = new UserInfo();
		try {
			JSONObject json = new JSONObject(userInfoStr);
			mUserInfo.setCode(json.getInt("code"));
			mUserInfo.setEmail(json.getString("email"));
			mUserInfo.setIsbind(json.getInt("isbind"));
			mUserInfo.setIsbindemail(json.getInt("isbindemail"));
			mUserInfo.setMessage(json.getString("message"));
			mUserInfo.setMobile(json.getString("mobile"));
			mUserInfo.setNickname(json.getString("nickname"));
			mUserInfo.setRealaccountname(json.getString("realaccountname"));
			mUserInfo.setAccountid(json.getString("accountid"));
			mUserInfo.setToken(json.getString("token"));
			mUserInfo.setUsertype(json.getInt("usertype"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mUserInfo; 
	}
	
	
}
