/*
 * Serves as the one entry point an app calls for login, account binding, Google Play purchases and
 * Facebook sharing, and it also receives the callbacks of the Facebook, GooglePay, NetHandler and
 * Google auth helpers it builds. init must run first: it reads manifest meta-data into static
 * fields, creates every helper, then starts a chain of initializations whose last step reports
 * JoyCode.INIT. Login and bind share the same provider flows, told apart by the isBind flag set
 * just before a provider is launched, so each provider callback goes on to either a server login
 * or a server bind. Each outcome reaches the app as a JoyCode plus a message, usually a JSON
 * string.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crash.CrashHandler;
import com.facebook.share.model.SharePhoto;
import com.google.authorize.GoogleAuthApp;
import com.google.authorize.HttpRequestResultListener;
import com.google.pay.Purchase;
import com.utils.Native2AsciiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JoySDK的主要类，所有功能接口均有这个类提供
 *
 */
public class JoySdk implements FacebookListener, GooglePayListener, NetHandlerListener,
        HttpRequestResultListener {

    /**
     * Public log tag; the log calls in this class pass the literal string "TAG" instead of this
     * constant.
     */
    public static final String TAG = "ZenranexSDK";
    /**
     * Set by init; nearly every callback below reports through it, so init must have run before
     * any helper calls back.
     */
    private JoySdkListener mListener;
    /**
     * volley队列
     */
    private static RequestQueue mQueue = null;
    /**
     * Set to false by login and to true by bind; the Facebook and Google auth callbacks read it to
     * choose between a server bind and a third-party login, so only one login or bind should be in
     * flight at a time.
     */
    private boolean isBind = false;

    private static JoySdk mJoySdk = null;

    private GoogleAuthApp mGoogleAuthApp;
    /**
     * Lazily creates the single shared instance; synchronized so two threads calling first at the
     * same time cannot each create one.
     */
    public static synchronized JoySdk getInstance() {
        if (mJoySdk == null) {
            mJoySdk = new JoySdk();
        }
        return mJoySdk;
    }

    /**
     * 接口初始化
     *
     * @param activity 上下文
     * @param initType 初始化类型（0 WEB 1GooglePlay）
     * @param listener JoySDK的回调
     */
    public void init(Activity activity, int initType, JoySdkListener listener) {
        mListener=listener;
        // Must be set before getMetaData, which reads the meta-data through mActivity.
        mActivity = activity;
        // Must come before the NetHandler line below, which takes the mAppId and mAppKey loaded
        // here.
        getMetaData();
        this.initType = initType;
        mGoogleAuthApp = new GoogleAuthApp(activity);
        mNetHandler = new NetHandler(activity, mAppId, mAppKey, this);
        mFacebook = new Facebook(activity, this);
        // Passing this as the listener makes the Google Play results arrive at the onGoogle... and
        // product callbacks in this class.
        mGooglePay = new GooglePay(activity, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        CrashHandler.getInstance().setCustomCrashHandler(activity);
        mVerification = new Verification(activity);
        // One Volley queue, shared by the Verification login and pay requests.
        mQueue = Volley.newRequestQueue(activity);
        // Runs last, after every helper exists, because the init callbacks it triggers call into
        // mNetHandler and mGooglePay.
        initType();
    }

    /**
     * The host activity must forward its results here so the Facebook and Google Play flows can
     * complete; each result is offered to both helpers, and the null checks let this run before
     * init.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFacebook != null) {
            mFacebook.onActivityResult(requestCode, resultCode, data);
        }
        if (mGooglePay != null) {
            mGooglePay.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 各可以初始化的回调
     *
     * @param isSuccess 是否初始化成功
     */
    @Override
    public void onFbInitFinished(boolean isSuccess) {
        // A failed Facebook init ends the chain at once with an INIT failure message, so
        // NetHandler is never initialized.
        if(!isSuccess){
            mListener.onFinished(JoyCode.INIT, "onFbInitFinished fail");
            return;
        }
        // Traced chains: initType 0 goes Facebook init, NetHandler init, then INIT "success"; 20
        // goes Facebook init, GooglePay init, then onGoogleInitFinished starts NetHandler init; 1
        // skips Facebook and starts with GooglePay init.
        switch (initType) {
            case 0:
                mNetHandler.init(mActivity);
                break;
            case 20:
                mGooglePay.init();
                break;
            default:
                break;
        }
    }

    /**
     * 各可以初始化的回调
     *
     * @param isSuccess 是否初始化成功
     */
    @Override
    public void onGoogleInitFinished(boolean isSuccess) {
        if(isSuccess){
            mNetHandler.init(mActivity);
        }else{
            // Cleared here and later passed to Verification.pay, so a failed Google init changes
            // how pay() is handled.
            isGooglePay = false;
            mListener.onFinished(JoyCode.INIT, "onGoogleInitFinished fail");
        }
    }

    private NetHandler mNetHandler;

    /**
     * 各可以初始化的回调
     *
     * @param isSuccess 是否初始化成功
     */
    @Override
    public void onNetInitFinished(boolean isSuccess) {
        // Final step of every init chain; this is the INIT code the app sees on success.
        if(isSuccess){
            mListener.onFinished(JoyCode.INIT, "success");
        }else{
            mListener.onFinished(JoyCode.INIT, "onNetInitFinished fail");
        }
    }

    /**
     * 初始化类型（默认20）
     */
    private int initType = 20;

    /**
     * 根据初始化类型进行初始化
     */
    private void initType() {
        // Starts the first helper of the chain; types 0 and 20 both begin with Facebook, and the
        // difference shows up in onFbInitFinished.
        switch (initType) {
            case 0:
                //联网SDK
                mFacebook.init();
                break;
            case 1:
                //googleSDK 初始化
                mGooglePay.init();
                break;
            case 20:
                //全部的初始化
                mFacebook.init();
                break;
            default:
                break;
        }
    }

    /**
     * 游戏开发的石Id
     */
    private static String mGameId = "";
    /**
     * 游戏开发的石gameKey
     */
    private static String mGamekey = "";
    /**
     * 游戏的appId
     */
    private static String mAppId = "";
    /**
     * 游戏的App Key
     */
    private static String mAppKey = "";
    /**
     * 重验证登录的URL
     */
    private static String mLoginUrl = "";
    /**
     * 上下文
     */
    private Activity mActivity;

    /**
     * 通过xml获取的渠道代号
     */
    private static String mChannel = "";
    /**
     * 订单请求Url
     */
    private static String mOrderUrl = "";

    /**
     * 获取配置信息
     */
    private void getMetaData() {

        // All seven values come from manifest meta-data under the given keys and are static, so a
        // later init call overwrites them for every user of the class.
        mGameId = Native2AsciiUtils.getMetaData(mActivity, "ldGameId");
        mGamekey = Native2AsciiUtils.getMetaData(mActivity, "ldGameKey");
        mAppId = Native2AsciiUtils.getMetaData(mActivity, "appId");
        mAppKey = Native2AsciiUtils.getMetaData(mActivity, "appKey");
        mChannel = Native2AsciiUtils.getMetaData(mActivity, "channel");
        mLoginUrl = Native2AsciiUtils.getMetaData(mActivity, "loginVerifyUrl");
        mOrderUrl = Native2AsciiUtils.getMetaData(mActivity, "payRequestUrl");
    }

    /**
     * Facebook类
     */
    private Facebook mFacebook;

    /**
     * 登录
     *
     * @param activity    上下文
     * @param accountType （1 联网、3 Facebook、4 Google）
     */
    public void login(Activity activity, int accountType) {
        // Cleared before the switch so a bind that came earlier does not turn this login into a
        // bind in the callbacks.
        isBind = false;
        switch (accountType) {
            case JoyAccountType.EXPRESS:
                mNetHandler.login(activity);
                break;
            case JoyAccountType.FACEBOOK:
                // Ends any current Facebook session first so the following login starts from a
                // logged-out state.
                mFacebook.logout();
                mFacebook.login(activity);
                break;
            case JoyAccountType.GOOGLE:
                // The Google result arrives in onGoogleAuthResult; unknown account types fall to
                // default and nothing is reported.
                mGoogleAuthApp.Login(this);
                break;
            default:
                break;
        }
    }

    public void logOut(){
        // Calls NetHandler's getUserInfo with the stored activity, then ends the Facebook session.
        mNetHandler.getUserInfo(mActivity);
        mFacebook.logout();
    }

    /**
     * 绑定帐号
     *
     * @param activity    上下文
     * @param accountType （3 Facebook、4 Google）
     */
    public void bind(Context activity, int accountType) {
        // Unlike login, bind has no EXPRESS case and does not log Facebook out before logging in.
        isBind = true;
        switch (accountType) {
            case JoyAccountType.FACEBOOK:
                mFacebook.login(activity);
                break;
            case JoyAccountType.GOOGLE:
                mGoogleAuthApp.Login(this);
                break;
            default:
                break;
        }
    }

    /**
     * 释放所有资源（游戏关闭）
     *
     * @param activity 上下文
     */
    public void onDestroy(Context activity) {
        // Only GooglePay is released; the activity argument is not used.
        if (mGooglePay != null) {
            mGooglePay.onDestroy();
        }
    }

    /**
     * Facebook回调
     *
     * @param isSuccess 是否登录成功
     */
    @Override
    public void onFbLoginFinished(boolean isSuccess) {
        // Each branch sends two codes: first a Facebook-specific one with the user id (or empty),
        // then the server step or generic failure, whose result becomes the final login or bind
        // code.
        Log.d("TAG"," mFacebook.getUserId():"+mFacebook.getUserId());
        if(isSuccess){
            if(isBind){
                mListener.onFinished(JoyCode.WD_FB_BIND_LOGIN, mFacebook.getUserId());
                mNetHandler.bind(mActivity, JoyAccountType.FACEBOOK, mFacebook.getUserId());
            }else{
                mListener.onFinished(JoyCode.WD_FB_LOGIN,mFacebook.getUserId());
                mNetHandler.loginThird(mActivity, JoyAccountType.FACEBOOK,mFacebook.getUserId());
            }
        }else{
            if(isBind){
                mListener.onFinished(JoyCode.WD_FB_BIND_FAIL, "");
                // A bind failure reports both WD_FB_BIND_FAIL and BIND_FAIL, while a login failure
                // goes through doLoginResponse to send LOGIN_FAIL JSON.
                mListener.onFinished(JoyCode.BIND_FAIL, "fail");
            }else{
                mListener.onFinished(JoyCode.WD_FB_FAIL,"");
                doLoginResponse(false);
            }
        }
    }

    public void checkOngoingPurchases(List<String> productIdSet) {
        // The inventory result lands in onGoogleQueryInventoryFinished, goes to the server via
        // verifyLeakGooglePay, and comes back as ONGOING_PURCHASE from
        // onNetVerifyLeakGooglePayFinished.
        mGooglePay.queryInventoryAsync(productIdSet);
    }

    public void requestAllProduct(List<String> productIdSet) {
        // The product list comes back through requestAllProductCallback, which is forwarded
        // unchanged to the app's listener.
        mGooglePay.requestAllProduct(productIdSet);
    }
    public void PayAsyn(String payProductID,String orderData) {
        // Uses the activity stored by init rather than taking one from the caller.
        mGooglePay.PayAsyn(mActivity,payProductID,orderData);
    }
    public void ConsumeOrder(Purchase purchase) {
        mGooglePay.ConsumeOrder(purchase);
    }

    /**
     * 查询商品价格等产品信息
     *
     * @param skuList
     */
    public void querySkuDetails(List<String> skuList) {
        // Passes a new ArrayList holding the same elements, so GooglePay works on its own list;
        // the result returns as QUERY_SKUS JSON.
        mGooglePay.queryAllSkuDetailsAsync(new ArrayList<String>(skuList));
    }

    /**
     * 下单
     *
     * @param sku     产品号
     * @param cpinfo  cp自定义数据
     * @param payType 支付类型
     */
    public void pay(String sku, String cpinfo, int payType) {
        // Keeps the returned TransInf so its ext can be copied into the SKU details result later;
        // mGooglePay and the isGooglePay flag are handed to Verification for the Google Play path.
        mTransInf = mVerification.pay(mQueue, mAppId, mGameId, sku, cpinfo, mGamekey, mOrderUrl,isGooglePay, payType,mGooglePay);
    }

    private TransInf mTransInf;

    /**
     * google play SKU 回调
     *
     * @param isSuccess 是否请求成功
     * @param transInf  SKU里面的产品信息
     */
    @Override
    public void onGoogleQuerySkuDetailsFinished(boolean isSuccess, TransInf transInf) {
        // Pay chain from here: SKU details, then a server order (onNetGooglePayOrderFinished),
        // then the Google Play purchase (onGooglePayFinished), then server verification
        // (onNetVerifyGooglePayFinished), and finally PAY_SUCCESS or PAY_FAIL.
        if (isSuccess) {
            // Carries the caller's custom data from pay() into the server order request; this
            // relies on pay() having set mTransInf first.
            transInf.ext = mTransInf.ext;
            mNetHandler.getGooglePayOrder(mActivity, transInf);
        } else {
            doPayResponse(false, transInf.sku, transInf.order);
        }
    }

    /**
     * Google Pay回调
     *
     * @param isSuccess 是否完成支付
     * @param transInf  返回购买成功的信息
     */
    @Override
    public void onGooglePayFinished(boolean isSuccess, TransInf transInf) {
        System.out.println("onGooglePayFinished:"+transInf.toString());
        if (isSuccess) {
            // A completed Google Play purchase still counts only after the server check, whose
            // answer arrives in onNetVerifyGooglePayFinished.
            mNetHandler.verifyGooglePay(mActivity, transInf);
        } else {
            doPayResponse(false, transInf.sku, transInf.order);
        }
    }

    @Override
    public void onGoogleQueryInventoryFinished(boolean isSuccess, List<TransInf> inf) {
        // The list goes to the server whatever isSuccess is.
        mNetHandler.verifyLeakGooglePay(mActivity, inf);
    }

    @Override
    public void onGoogleQueryAllSkuDetailsFinished(boolean isSuccess, List<TransInf> listinf) {
        // On failure the array stays empty and QUERY_SKUS is still sent, e.g. {"skus":[]}; on
        // success there is one object per product with its seven fields.
        try {
            JSONObject json = new JSONObject();
            JSONArray arr = new JSONArray();
            json.put("skus", arr);
            if (isSuccess) {
                for (TransInf trans : listinf) {
                    JSONObject skuobj = new JSONObject();
                    skuobj.put("description", trans.description);
                    skuobj.put("price", trans.price);
                    skuobj.put("sku", trans.sku);
                    skuobj.put("title", trans.title);
                    skuobj.put("type", trans.type);
                    skuobj.put("priceAmountMicros", trans.priceAmountMicros);
                    skuobj.put("priceCurrencyCode", trans.priceCurrencyCode);
                    arr.put(skuobj);
                }
            }
            Log.d("TAG"," json.toString():"+json.toString());
            mListener.onFinished(JoyCode.QUERY_SKUS, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Web登录回调
     *
     * @param isSuccess 是否登录成功
     */
    @Override
    public void onNetLoginFinished(boolean isSuccess) {
        // A successful server login still needs the second verification step in doLoginResponse
        // before LOGIN_SUCCESS is sent.
        doLoginResponse(isSuccess);
    }

    /**
     * Web绑定回调
     *
     * @param isSuccess 是否绑定成功
     */
    @Override
    public void onNetBindFinished(boolean isSuccess, String response, int accountType) {
        Log.d("TAG","onNetBindFinished："+response);
        try {
            // response must be a JSON object string. Otherwise JSONException is caught and no
            // result code is sent.
            JSONObject json = new JSONObject(response);
            // The server's fields are kept and msg and accountType are added, e.g. a Facebook bind
            // success gives {...,"msg":"success","accountType":3} with BIND_SUCCESS.
            if (isSuccess) {
                json.put("msg", "success");
                json.put("accountType", accountType);
                mListener.onFinished(JoyCode.BIND_SUCCESS, json.toString());
            } else {
                json.put("msg", "fail");
                json.put("accountType", accountType);
                mListener.onFinished(JoyCode.BIND_FAIL, json.toString());
            }
            Log.d("TAG"," json.toString():"+json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Google Pay Web请求订单回调
     *
     * @param isSuccess 是否完成请求
     * @param inf       订单信息
     */
    @Override
    public void onNetGooglePayOrderFinished(boolean isSuccess, TransInf inf) {
        // The server order succeeded, so the Google Play purchase UI is launched with the order
        // info.
        if (isSuccess) {
            mGooglePay.pay(mActivity, inf);
        } else {
            doPayResponse(false, inf.sku, inf.order);
        }
    }

    /**
     * GooglePay WEB发货回调
     *
     * @param isSuccess 是否发送成功
     * @param inf       订单信息
     */
    @Override
    public void onNetVerifyGooglePayFinished(boolean isSuccess, TransInf inf) {
        // Last step of the pay chain; the server verification result decides between PAY_SUCCESS
        // and PAY_FAIL.
        doPayResponse(isSuccess, inf.sku, inf.order);
    }

    @Override
    public void requestAllProductCallback(ArrayList<TransInf> skuList, List<Purchase> inventory) {
        // Forwarded unchanged to the app; the same holds for the pay and consume callbacks below.
        mListener.requestAllProductCallback( skuList,  inventory);
    }
    @Override
    public void onPayCallback( boolean result,Purchase purchase) {
        mListener.onPayCallback(result,purchase);
    }
    @Override
    public void onConsumeOrderCallback( boolean result,Purchase purchase) {
        mListener.onConsumeOrderCallback(result, purchase);
    }
    @Override
    public void onNetVerifyLeakGooglePayFinished(List<TransInf> infos) {
        // msg is always "success" and only each sku is kept, e.g. two pending purchases give
        // {"msg":"success","trans":[{"sku":"a"},{"sku":"b"}]}.
        try {
            JSONObject result = new JSONObject();
            result.put("msg", "success");
            JSONArray arr = new JSONArray();
            for (int i = 0; i < infos.size(); i++) {
                JSONObject sk = new JSONObject();
                sk.put("sku", infos.get(i).sku);
                arr.put(sk);
            }
            result.put("trans", arr);
            mListener.onFinished(JoyCode.ONGOING_PURCHASE, result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 登录相应
     *
     * @param isSuccess 是否登录成功
     */
    private void doLoginResponse(boolean isSuccess) {
        // Final so the anonymous VerificationListener can fill it in when the verification request
        // completes later.
        final JSONObject json = new JSONObject();
        if (isSuccess) { // 登录验证
            // A login that succeeded is verified a second time against mLoginUrl using
            // NetHandler's user id; only that answer decides LOGIN_SUCCESS or LOGIN_FAIL.
            mVerification.login(mNetHandler.getUserId(), mQueue, mAppId, mGameId, mChannel, mGamekey, mLoginUrl,
                    new VerificationListener() {
                        @Override
                        public void onVerificationFinished(Boolean isSuccess, String channel, String session) {
                            try {
                                if (isSuccess) {
                                    json.put("msg", "success");
                                    json.put("userid", mNetHandler.getUserId());
                                    json.put("channel", channel);
                                    json.put("session", session);
                                    // The app receives e.g.
                                    // {"msg":"success","userid":...,"channel":...,"session":...};
                                    // channel and session come from the verification answer, not
                                    // from the manifest value.
                                    mListener.onFinished(JoyCode.LOGIN_SUCCESS, json.toString());
                                } else {
                                    json.put("msg", "fail");
                                    json.put("userid", "");
                                    json.put("channel", channel);
                                    json.put("session", session);

                                    mListener.onFinished(JoyCode.LOGIN_FAIL, json.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } else {
            try {
                // Without verification the failure JSON holds only msg and an empty userid, with
                // no channel or session.
                json.put("msg", "fail");
                json.put("userid", "");
                mListener.onFinished(JoyCode.LOGIN_FAIL, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 购买回调
     *
     * @param isSuccess 是否购买成功
     * @param sku       产品
     * @param order
     */
    private void doPayResponse(boolean isSuccess, String sku, String order) {
        // Both branches build the same {"sku":...,"order":...} JSON; only the code differs,
        // PAY_SUCCESS or PAY_FAIL.
        try {
            JSONObject json = new JSONObject();
            if (isSuccess) {
                json.put("sku",sku);
                json.put("order", order);
                mListener.onFinished(JoyCode.PAY_SUCCESS, json.toString());
            } else {
                json.put("sku",sku);
                json.put("order", order);
                mListener.onFinished(JoyCode.PAY_FAIL, json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Google Play渠道
     */
    private boolean isGooglePay = true;
    /**
     * Google Play内购对象
     */
    private GooglePay mGooglePay;
    /**
     * 校验对象
     */
    private Verification mVerification;

    public List<String> getGoogleUserInfoList(Context ct) {
        return mGoogleAuthApp.getGoogleUserList(ct);
    }

    public void setGoogleID(String id) {
        Log.d("TAG","setGoogleID :"+id);
        // The name set here is what onGoogleAuthResult later sends to the server as the Google
        // account id.
        mGoogleAuthApp.setName(id);
    }

    @Override
    public void onGoogleAuthResult(Object result) {
        Log.d("TAG","token："+result);
        try {
            Boolean hasAuthAccount= false;
            // A null or empty result goes to the else branch, which reports a plain "fail" instead
            // of the JSON built by doLoginResponse.
            if(!"".equals(result)&&null!=result){
                // Throws JSONException when result is not a JSON object, and getString throws when
                // authAccount is missing; the catch below then reports the failure.
                JSONObject obj =new JSONObject(result.toString());
                 hasAuthAccount = !((result==null||obj.getString("authAccount")==null
                        ||"".equals(obj.getString("authAccount"))));
                Log.d("TAG","hasAuthAccount:"+hasAuthAccount);
                // This repeats the check above, so hasAuthAccount is true exactly when authAccount
                // is a non-empty string.
                if(result!=null&&obj.getString("authAccount")!=null&&!"".equals(obj.getString("authAccount"))){
                    hasAuthAccount = true;
                }
                if (hasAuthAccount) {
                    if (isBind) {
                        // The account id sent is mGoogleAuthApp.getName(), not the authAccount
                        // value checked above.
                        mNetHandler.bind(mActivity, JoyAccountType.GOOGLE, mGoogleAuthApp.getName());
                    } else {
                        mNetHandler.loginThird(mActivity, JoyAccountType.GOOGLE, mGoogleAuthApp.getName());
                    }
                } else {
                    if (isBind) {
                        // A Google auth result with an empty authAccount counts as a failure:
                        // BIND_FAIL while binding, LOGIN_FAIL JSON otherwise.
                        mListener.onFinished(JoyCode.BIND_FAIL, "fail");
                    } else {
                        doLoginResponse(false);
                    }
                }
            }
            else {
                Log.d("TAG","result 返回为空");
                if (isBind) {
                    mListener.onFinished(JoyCode.BIND_FAIL, "fail");
                } else {
                    mListener.onFinished(JoyCode.LOGIN_FAIL, "fail");
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
            // Parsing errors end the same way as an empty authAccount, so the app always receives
            // a failure code.
            if (isBind) {
                mListener.onFinished(JoyCode.BIND_FAIL, "fail");
            } else {
                doLoginResponse(false);
            }
        }

    }
    /**
     * 注销回调
     *
     * @param isSuccess 是否注销成功
     */
    @Override
    public void onNetLogOutFinished(boolean isSuccess) {
        // Maps the server logout outcome to LOGOUT_SUCCESE with "success" or LOGOUT_FAIL with
        // "fail".
        if(isSuccess){
            mListener.onFinished(JoyCode.LOGOUT_SUCCESE, "success");
        }else if (!isSuccess){
            mListener.onFinished(JoyCode.LOGOUT_FAIL, "fail");
        }
    }

    /**
     * Facebook分享
     */
    public void sharedText() {
        mFacebook.shareText();
    }


    /**
     * 添加分享照片路径
     *
     * @param imageUrl               照片路径
     * @param caption                照片标题（只限Buurl图片）
     * @param userGeneratedContent   true:用户； false:应用
     * @return SharePhoto
     */
    public SharePhoto addPhotos(Uri imageUrl, String caption, boolean userGeneratedContent) {

        // Both addPhotos overloads only build a SharePhoto; nothing is shared until the returned
        // objects are passed to sharedPhoto.
        return mFacebook.addPhoto(imageUrl, caption, userGeneratedContent);
    }
    /**
     * 添加分享照片路径
     *
     * @param image                图片 bitmap
     * @param caption              照片标题（只限Buurl图片）
     * @param userGeneratedContent true:用户； false:应用
     * @return SharePhoto
     */
    public SharePhoto addPhotos(Bitmap image, String caption, boolean userGeneratedContent) {
        return mFacebook.addPhoto(image, caption, userGeneratedContent);
    }

    /**
     * 分享照片
     *
     * @param sharePhotos 想要分享的照片的集合
     * @param peopleIds   标记的用户Id
     */
    public void sharedPhoto(List<SharePhoto> sharePhotos,List<String> peopleIds) {
        // The share result comes back through onFbSharedFinished.
        mFacebook.sharePhoto(sharePhotos,peopleIds);
    }

    public void sharedLink(String contentUrl,String contentTitle,String contentDescription,String imageUrl,List<String> peopleIds) {
        mFacebook.shareLink(contentUrl,contentTitle,contentDescription,imageUrl,peopleIds);
    }

    public void inviteFriends(String applinkUrl,String previewImageUrl) {
        mFacebook.inviteFriends(applinkUrl,previewImageUrl);
    }

    public void getFriendsMsg(String  pictureHeight,String  pictureWidth,String limit) {
        // The friends data arrives in onFbGetFriendsMSGFinished and is passed on as
        // GET_FRIENDS_MSG.
        mFacebook.graphRequest(pictureHeight,pictureWidth,limit);
    }

    public void getMyMsg(){
        mFacebook.getMyMsg();
    }

    public void getMyAppLacationFriendsMsg(String limit) {
        mFacebook.getMyApplacationFriendsMsg(limit);
    }


    public void next(){
        // Loads the next page of Facebook results; isNext tells whether one exists.
        mFacebook.next(mActivity);
    }

    public void previous(){
        mFacebook.previous(mActivity);
    }

    public boolean isNext(){
        // True only when Facebook holds a non-null, non-empty next-page value, so callers can
        // check before calling next().
        if(null!=mFacebook.nextStr&&!"".equals(mFacebook.nextStr)){
            return  true;
        }
        return  false;
    }
    public boolean isPrevious(){
        // Same check for the previous page, used before previous().
        if(null!=mFacebook.previousStr&&!"".equals(mFacebook.previousStr)){
            return  true;
        }
        return  false;
    }

    /**
     *
     * @param isSuccess 是否分享成功
     */
    @Override
    public void onFbSharedFinished(boolean isSuccess,String type) {
        if(isSuccess){
            // The message is the share type plus a suffix, e.g. a type of "link" gives
            // "linkSuccess" or "linkFail".
            mListener.onFinished(JoyCode.SHARED_SUCCESE, type+"Success");
        }else{
            mListener.onFinished(JoyCode.SHARED_FAIL, type+"Fail");
        }
    }
    /**
     *
     * @param isSuccess 是否邀请成功
     */
    @Override
    public void onFbInviteFinished(boolean isSuccess) {
        if(isSuccess){
            mListener.onFinished(JoyCode.INVITE_SUCCESE, "success");
        }else{
            mListener.onFinished(JoyCode.INVITE_FAIL, "fail");
        }
    }

    @Override
    public void onFbGetFriendsMSGFinished(String response) {
            // The Graph response string is passed to the app unchanged as GET_FRIENDS_MSG.
            mListener.onFinished(JoyCode.GET_FRIENDS_MSG, response.toString());
    }

    @Override
    public void onFbGetMyMSGFinished(String response) {
            // The user's own profile response goes to the app as GET_USER_MSG.
            mListener.onFinished(JoyCode.GET_USER_MSG, response.toString());
    }

}
