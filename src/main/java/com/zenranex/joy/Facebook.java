/*
 * Wraps the Facebook SDK for one Activity: login, sharing of links and photos, app invites, and
 * Graph queries for the user and friends, with results passed to a FacebookListener. The
 * constructor registers the login, share and invite callbacks on a single CallbackManager, so the
 * host must forward onActivityResult before any of them can fire. When a share needs publish
 * permission, its content is kept in fields and a PendingAction is set, and a later successful
 * login replays it through handlePendingAction. Friend queries parse their responses with
 * readPaging, which stores the page URLs that next() and previous() then fetch with Volley.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	public static final String TAG = "classFacebook";
	private FacebookListener mListener;
	private Activity activity;
	// 页面的登录回调
	private CallbackManager mCallbackManager;
	private ShareDialog mShareDialog; 
	private AppInviteDialog mAppInviteDialog;

	/**
	 * Holds the value of link or img, set by the last share call and handed back in
	 * onFbSharedFinished so the listener can tell which kind of share finished.
	 */
	private String sourceStr;
	private String link = "link";
	private String img = "img";
	/**
	 * Page URLs taken from the last response parsed by readPaging; null means there is no page in
	 * that direction, and next() or previous() then does nothing.
	 */
	public String nextStr;
	public String previousStr;
	/**
	 * Set only when a login succeeds, so getUserId returns null until the first successful login
	 * through this object.
	 */
	private AccessToken mAccessToken;
	private String mUserId;
	// One queue serves next() and previous(), started on first use.
	private RequestQueue mQueue;
	
	
	public String getUserId() {
		return mUserId;
	}

	/**
	 * sdkInitialize runs before the CallbackManager and dialogs are created, so the SDK is ready
	 * for them; building this object is the only SDK setup this class does.
	 */
	public Facebook(Activity activity, FacebookListener listener) {
		mListener = listener;
		this.activity = activity;
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.d("TAG","login, " +AccessToken.getCurrentAccessToken().getUserId());
						mAccessToken = AccessToken.getCurrentAccessToken();
						mUserId = mAccessToken.getUserId();
						mListener.onFbLoginFinished(true);
                        // A share that was waiting for publish permission is replayed only after
                        // the listener has been told the login succeeded.
                        if (pendingAction != PendingAction.NONE) {
                        	handlePendingAction();
                        }
					}

					@Override
					public void onCancel() {
						Log.d("TAG", "login cancel ");
						mListener.onFbLoginFinished(false);
						// Cancelling drops the waiting share, so a later login will not replay it.
						if (pendingAction != PendingAction.NONE) {
							pendingAction = PendingAction.NONE;
						}

					}

					@Override
					public void onError(FacebookException exception) {
						Log.d("TAG", "login, " + exception.getMessage());
						// Only authorization failures drop the waiting share; other login errors
						// keep it for the next successful login.
						if (pendingAction != PendingAction.NONE
								&& exception instanceof FacebookAuthorizationException) {
							pendingAction = PendingAction.NONE;
						}
						mListener.onFbLoginFinished(false);
					}
				});
		// The share dialog reports through shareCallback, the same callback that ShareApi.share
		// uses, so both paths end in onFbSharedFinished.
		mShareDialog = new ShareDialog(activity);
		mShareDialog.registerCallback(mCallbackManager, shareCallback);
		
		mAppInviteDialog = new AppInviteDialog(activity);
		mAppInviteDialog.registerCallback(mCallbackManager,
			    new FacebookCallback<AppInviteDialog.Result>() {
			        @Override
			        public void onSuccess(AppInviteDialog.Result result) {
						Log.d("TAG", "inviteFriends, " + result);
						mListener.onFbInviteFinished(true);
			        }

			        @Override
			        public void onCancel() {
						Log.d("TAG", "inviteFriends, " + "onCancel");
						mListener.onFbInviteFinished(false);

			        }

			        @Override
			        public void onError(FacebookException exception) {
						Log.d("TAG", "inviteFriends, " + exception);
						mListener.onFbInviteFinished(false);
			        }

	

			    });
		
	}

	/**
	 * Does no setup of its own and always reports success; the SDK was already initialized in the
	 * constructor.
	 */
	public void init() {
		Log.d("TAG", "facebook inited");
		mListener.onFbInitFinished(true);
	}

	/**
	 * The parameter is cast to Activity, so passing any other kind of Context throws
	 * ClassCastException.
	 */
	public void login(Context activity) {
		LoginManager.getInstance().logInWithReadPermissions(
				(Activity) activity,
				Arrays.asList("public_profile", "user_friends"));
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * Must be called from the host Activity's onActivityResult; without it, no login, share or
	 * invite callback fires.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	//分享文本内容
	public void shareText(){
	    // Checks against the general ShareContent type and shows a link content built with no
	    // fields set.
	    if (ShareDialog.canShow(ShareContent.class)) {
	        ShareLinkContent content = new ShareLinkContent.Builder().build();
	        mShareDialog.show(content);
	    }
	}
	//添加单个图片
	public SharePhoto addPhoto(Bitmap image, String caption, boolean userGenerated){
		SharePhoto photo = new SharePhoto.Builder()
		    .setBitmap(image)
		    .setCaption(caption)
		    .setUserGenerated(userGenerated)
		    .build();
		return photo;	
	}
	//通过图片地址添加单个图片
	public SharePhoto addPhoto(Uri imageUri, String caption, boolean userGenerated){
		SharePhoto photo = new SharePhoto.Builder()
		    .setImageUrl(imageUri)
		    .setCaption(caption)
		    .setUserGenerated(userGenerated)
		    .build();
		return photo;	
	}
    //分享多个图片
	public void sharePhoto(List<SharePhoto> photos, List<String> peopleIds){
		// peopleIds ,用于在共享内容上标记的Facebook用户ID
		this.photos = photos;
		this.peopleIds = peopleIds;
		SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
		if (photos != null) {
			builder.addPhotos(photos);
		}
		if (peopleIds != null && peopleIds.size() > 0) {
			builder.setPeopleIds(peopleIds);
		}
		SharePhotoContent content = builder.build();
		// Tries three paths in turn: the share dialog, then a direct ShareApi post if the token
		// already has publish_actions, and otherwise a login that asks for publish_actions with
		// the share deferred as POST_PHOTO.
		if (ShareDialog.canShow(SharePhotoContent.class)) {
		    mShareDialog.show(content);
		} else if (hasPublishPermission()) {
		    AccessToken accessToken = AccessToken.getCurrentAccessToken();
		    if (accessToken != null &&accessToken.getPermissions().contains("publish_actions")) {
		        ShareApi.share(content, shareCallback);
		    }
		} else {
		    pendingAction = PendingAction.POST_PHOTO;
		    LoginManager.getInstance().logInWithPublishPermissions(
		    		activity,Arrays.asList("publish_actions"));
		}
		// sourceStr is set after the share has been started, on every path, including the deferred
		// one.
		sourceStr = img;
	}
	/**
	 * Kept by shareLink for replay. Each field is overwritten only when the matching argument is
	 * non-null, so a null argument leaves an earlier call's value in place for a later replay.
	 */
	private String url;
	private String title;
	private String contentDescription;
	private String imageUrl;
	private List<String> peopleIds;
	private List<SharePhoto> photos;
	//分享简单链接内容	
	public void shareLink(String url, String title,
			String contentDescription, String imageUrl, List<String> peopleIds) {
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		if (url != null) {
			this.url = url;
			builder.setContentUrl(Uri.parse(url));
		}
		if (title != null) {
			this.title = title;
			builder.setContentTitle(title);
		}
		if (imageUrl != null) {
			this.imageUrl = imageUrl;
			builder.setImageUrl(Uri.parse(imageUrl));
		}
		if (contentDescription != null) {
			this.contentDescription = contentDescription;
			builder.setContentDescription(contentDescription);
		}
		if (peopleIds != null) {
			this.peopleIds = peopleIds;
			builder.setPeopleIds(peopleIds);
		}
		ShareLinkContent content = builder.build();
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			mShareDialog.show(content);
			
		} else if (hasPublishPermission()) {
			ShareApi.share(content, shareCallback);
		} else {
			// Unlike sharePhoto, no login is started here; the link waits until a login succeeds
			// by some other call.
			pendingAction = PendingAction.POST_Link;
		}
		sourceStr = link;

	}
	
	/** 
	 * 传入参数  , 图片的高，宽，限制  查询好友的 id、名字和头像
	 * 
	 */
	public void graphRequest(String pictureHeight, String pictureWidth, String limit) {
		// A null or empty height or width returns without any listener call; limit alone may be
		// null.
		if (pictureHeight == null || "".equals(pictureHeight) || pictureWidth == null || "".equals(pictureWidth) ) {
			return;
		}
		
		// Without a current token nothing is sent and the listener is not called.
		if (AccessToken.getCurrentAccessToken() == null) {
			return;
		}
        // 请求可标记的好友 (me/taggable_friends)
		GraphRequest mGraphRequest = GraphRequest.newGraphPathRequest(
			    AccessToken.getCurrentAccessToken(),
			    "me/taggable_friends",
			    new GraphRequest.Callback() {
				    @Override
				    public void onCompleted(GraphResponse response) {
				    	Log.d("TAG","获取用户好友的信息------response:" + response.toString());
				    	// readPaging runs before the listener, so nextStr and previousStr already
				    	// describe this page when the listener sees it.
				    	if(response.getJSONObject() != null){
				    		readPaging(response.getJSONObject().toString());
				    		mListener.onFbGetFriendsMSGFinished(response.getJSONObject().toString());
				    	}

				    }
			});
		
		// With height "100" and width "50", the joined fields parameter becomes
		// "id,name,picture.height(100).width(50)".
		String[] field = new String[]{"id","name","picture.height(" + pictureHeight +").width(" +pictureWidth + ")"};
		// The parameters are read from the request and then extended, so values the SDK already
		// placed there are kept.
		Bundle parameter=mGraphRequest.getParameters();
		
		if (limit != null) {
			parameter.putString("limit", limit);
		}
		parameter.putString("fields", TextUtils.join(",", field));
		// 通过逗号分隔的 "fields" 指定需要返回的字段
		mGraphRequest.setParameters(parameter);
		// The response is parsed by readPaging, which sets nextStr and previousStr for next() and
		// previous().
		GraphRequest.executeBatchAsync(mGraphRequest);
		
	}
	
    
	/**
	 * 下一页  , 传入  Context 
	 */
	public void next(Context mContext) {
		// With a null nextStr no request is made and the listener is not called.
		if (nextStr != null) {
			// The queue is created with the Context from the first call and reused afterwards by
			// both next() and previous().
			if (mQueue == null)
				mQueue = Volley.newRequestQueue(mContext);
			// 实例化StringRequest对象
			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					nextStr, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Here the listener runs before readPaging, so while it runs nextStr
							// and previousStr still hold the previous page's links.
							mListener.onFbGetFriendsMSGFinished(response);
							readPaging(response);
							
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("TAG", error.toString());
							// Errors are sent through the same method as page data, as the error's
							// text.
							mListener.onFbGetFriendsMSGFinished(error.toString());

						}
					});
			// 将StringRequest对象添加到RequestQueue中
			mQueue.add(stringRequest);
		}
	}

	//上一页   传入   Context   
	public void previous(Context mContext) {
		if (previousStr != null) {
			if (mQueue == null)
				mQueue = Volley.newRequestQueue(mContext);
			// 实例化StringRequest对象
			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					previousStr, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							mListener.onFbGetFriendsMSGFinished(response);
							readPaging(response);
							
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("TAG", error.toString());
							mListener.onFbGetFriendsMSGFinished(error.toString());

						}
					});
			// 将StringRequest对象添加到RequestQueue中
			mQueue.add(stringRequest);

		}
	}

	//判断 json 是否为空  进行  previous ,  next 赋值
	public void readPaging(String response){
		Log.d("TAG","获取用户好友的信息------response:" + response.toString());
		try {
			JSONObject jsonObject = null;
			if (response != null && !"".equals(response)) {
				jsonObject = new JSONObject(response);	
			}else{
				jsonObject = new JSONObject(response);	
			}
			// getJSONArray throws if "data" is missing; the catch below then leaves nextStr and
			// previousStr unchanged.
			JSONArray jsonArrayData = jsonObject.getJSONArray("data");
			// A missing "paging" falls back to "{}", so both links become null.
			String paging = jsonObject.optString("paging", "{}");
			JSONObject jsonObjectPaging = new JSONObject(paging);
			// For {"data":[{"id":"1"}],"paging":{"next":"u"}} this sets nextStr to "u" and
			// previousStr to null; an empty data array clears both links whatever paging holds.
			if(jsonArrayData!= null && jsonArrayData.length()>0){
				nextStr = jsonObjectPaging.optString("next", null);
				previousStr = jsonObjectPaging.optString("previous", null);
			}else{
				nextStr =null;
				previousStr = null;
			}
			Log.d("TAG","nextStr------response:"+nextStr);
			Log.d("TAG","previous------response:"+previousStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//获取用户本人的信息
	public void getMyMsg() {
		// Without a current token the request is not sent and the listener is not called.
		if (AccessToken.getCurrentAccessToken() == null) {
			return;
		}
		
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						Log.d("TAG","获取用户的信息" +" :" + object);
						if (response.getJSONObject() != null) {
							// The listener receives the whole response JSON, not the parsed object
							// passed to this callback.
							mListener.onFbGetMyMSGFinished(response.getJSONObject().toString());
						}
				}
			});
		Bundle parameters = new Bundle();
		// 连续关键字filed方式获取数据
		//id 用户ID
		//name 名字
		//picture 头像
		//email 邮箱
		//first_name 名字
		//last_name 姓
		//middle_name 中间名
		//name_format
		//third_party_id	
		//gender	
		parameters.putString(
		    "fields",
		    "id,name,picture,email,first_name,last_name,middle_name,"
		    + "name_format,third_party_id,gender");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	/**
	 * The response goes through readPaging, so next() and previous() then page through this friend
	 * list, but the first page is reported through onFbGetMyMSGFinished while later pages go to
	 * onFbGetFriendsMSGFinished.
	 */
	public void getMyApplacationFriendsMsg(String limit) {
		if (AccessToken.getCurrentAccessToken() == null) {
			return;
		}
		
		GraphRequest request = GraphRequest.newMyFriendsRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONArrayCallback() {

					@Override
					public void onCompleted(JSONArray objects,GraphResponse response) {
						Log.d("TAG", "getMyApplacationFriendsMsg " + "获取用户的信息" +" :" + response.toString());
						if (response.getJSONObject() != null) {
							readPaging(response.getJSONObject().toString());
							mListener.onFbGetMyMSGFinished(response.getJSONObject().toString());
						}

					}
		});
		
		Bundle parameters = new Bundle();
		// 连续关键字filed方式获取数据
		//id 用户ID
		//name 名字
		//picture 头像
		//email 邮箱
		//first_name 名字
		//last_name 姓
		//middle_name 中间名
		//name_format
		//third_party_id	
		//gender	
		parameters.putString(
		    "fields",
		    "id,name,picture,email,first_name,last_name,middle_name,"
		    + "name_format,third_party_id,gender");
	    // limit  （数字）限制此结果中要返回的结果数
		if (limit != null) {
			parameters.putString("limit", limit);
		}
		
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	//相同应用程序的用户发送应用邀请通知。
	public void inviteFriends(String applinkUrl, String previewImageUrl){
	    // Shown through the invite dialog registered in the constructor, whose callback reports
	    // through onFbInviteFinished.
	    AppInviteContent appInviteContent = new AppInviteContent.Builder()
	            .setApplinkUrl(applinkUrl)
	            .setPreviewImageUrl(previewImageUrl)
	            .build();
	    mAppInviteDialog.show(appInviteContent);
	}
	//分享回调
    FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
	    @Override
	    public void onSuccess(Sharer.Result result) {
			Log.d("TAG","shareResult----onSuccess:" + result.getPostId());
			mListener.onFbSharedFinished(true, sourceStr);

	    }
	    @Override
	    public void onCancel() {
			Log.d("TAG","shareResult----onCancel:");	
			mListener.onFbSharedFinished(false, sourceStr);
	    }
	    @Override
	    public void onError(FacebookException error) {
			Log.d("TAG","shareResult----onError:" + error);
			mListener.onFbSharedFinished(false, sourceStr);
	    }
    };
	
	// 登录成功后执行之前挂起的分享
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		// The pending action is cleared before the replay, so that if permission is still missing,
		// the replayed share can set a new pending action itself.
		pendingAction = PendingAction.NONE;
		switch (previouslyPendingAction) {
		case POST_PHOTO:
			sharePhoto(photos, peopleIds);
			break;
		case POST_Link:
			shareLink(url, title, contentDescription, imageUrl,
					peopleIds);
			break;
		case NONE:
			break;
		}
	}
	
	// 查看应用是否具有发布权限
	private boolean hasPublishPermission() {
	    AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    return accessToken != null &&accessToken.getPermissions().contains("publish_actions");
	}
	
	/**
	 * Starts as NONE; share methods set it when permission is missing, and it is cleared by a
	 * login cancel, an authorization error, or a replay.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	private enum PendingAction {
	    NONE,
	    POST_PHOTO,
	    POST_Link,
	}
}
