/*
 * Connects the game's Lua layer to the JoySdk account, payment and sharing library. Most entry
 * points post their work to the activity's UI thread, so setCurrentActivity must run first, then
 * init, which reads the channel and registers mSdkListener. The listener turns SDK results into
 * Lua calls, each posted to the GL thread as a JSON string passed to a named global Lua function.
 * Google Play purchases are kept in the shared static inventory_list: a store query or a
 * successful payment adds them, RequestItem passes each to Lua, and a successful consume removes
 * it and then passes on the next one.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.SharePhoto;
import com.google.pay.Purchase;
import com.google.pay.SkuDetails;
import com.zenranex.joy.JoyAccountType;
import com.zenranex.joy.JoyCode;
import com.zenranex.joy.JoySdk;
import com.zenranex.joy.JoySdkListener;
import com.zenranex.joy.TransInf;
import com.utils.Native2AsciiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenranexSDK {

    public final static String TAG = "ZenranexSDK";
    /**
     * Shared by every method that posts to a thread; it stays null until setCurrentActivity runs.
     */
    private static AppActivity mCurrActivity = null;
    /**
     * Set by init from the activity metadata key "channel"; initCb and loginCb later run it
     * through Integer.parseInt, so a non-numeric value makes their GL-thread runnable throw.
     */
    private static String mChannel = "";

    public static void setCurrentActivity(AppActivity activity) {
        mCurrActivity = activity;
    }

    /**
     * The channel is read before the SDK starts, so it is already set when the INIT result reaches
     * the listener. mSdkListener is created during class initialization, so it is non-null here.
     */
    public static void init() {
        mChannel = Native2AsciiUtils.getMetaData(mCurrActivity, "channel");
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JoySdk.getInstance().init(mCurrActivity, 20, mSdkListener);
            }
        });
    }

    /**
     * For the Google account type, the first entry of the device's Google account list is passed
     * to setGoogleID before login; with an empty list the runnable returns and no result follows
     * from this call. Other account types go straight to JoySdk login, and LOGIN_SUCCESS in the
     * listener reports the outcome.
     */
    public static void login(final int accountType) {
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(accountType == JoyAccountType.GOOGLE){
                    List<String> list = JoySdk.getInstance().getGoogleUserInfoList(mCurrActivity);
                    if(list.isEmpty() || list.size() == 0){
                        return;
                    }
                    String name = list.get(0);
                    JoySdk.getInstance().setGoogleID(name);
                    JoySdk.getInstance().login(mCurrActivity, JoyAccountType.GOOGLE);
                }else {
                    JoySdk.getInstance().login(mCurrActivity, accountType);
                }
            }
        });
    }

    /**
     * The listener's WD_FB_LOGIN and WD_FB_FAIL cases pass the Facebook login outcome to Lua
     * through FBLoginCb.
     */
    public static void loginFB() {
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JoySdk.getInstance().login(mCurrActivity, JoyAccountType.FACEBOOK);
            }
        });
    }

    /**
     * BIND_SUCCESS and BIND_FAIL report the outcome through bindCb. The separate Facebook bind
     * codes go to FBBindLoginCb.
     */
    public static void bind(final int accountType) {
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JoySdk.getInstance().bind(mCurrActivity, accountType);
            }
        });
    }

    /**
     * The data comes back later as GET_USER_MSG, and getMyFBDataCb passes it to Lua unchanged.
     */
    public static void getMyFBData() {
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JoySdk.getInstance().getMyMsg();
            }
        });
    }

    /**
     * JoySdk.pay takes its arguments in a different order: sku, then cpinfo, then payType. The
     * PAY_SUCCESS and PAY_FAIL cases answer through payCb.
     */
    public static void pay(final int payType,final String sku,final String cpinfo) {
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JoySdk.getInstance().pay(sku, cpinfo, payType);
            }
        });
    }

    /**
     * skus is a single space-separated string; the trailing space built by the listener's
     * ONGOING_PURCHASE case is dropped by split, but doubled spaces give empty entries.
     */
    public static void checkOngoingPurchases(final String skus) {
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] skuArr = skus.split(" ");
                List<String> skuL = new ArrayList<String>();
                for(int i=0;i<skuArr.length;i++)
                {
                    skuL.add(skuArr[i]);
                }
                // The list keeps the input order. An empty skus string gives a list with one empty
                // entry, because splitting "" yields [""].
                JoySdk.getInstance().checkOngoingPurchases(skuL);
            }
        });
    }

    /**
     * Both strings go to the SDK unchanged. No listener case handles an invite result.
     */
    public static void inviteFriends(final String applinkUrl,final String previewImageUrl) {
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JoySdk.getInstance().inviteFriends(applinkUrl, previewImageUrl);
            }
        });
    }

    /**
     * localImage and userGenerated act only as flags: any non-empty string, null included, counts
     * as true, so "0" and "false" are also true. With a local image, imageUrl is decoded as a file
     * path; otherwise it is parsed as a URI. The share results SHARED_SUCCESE and SHARED_FAIL take
     * no action in the listener.
     */
    public static void sharedPhoto(final String imageUrl,final String caption,final String localImage,final String userGenerated) {
        Log.d(TAG,"sharedPhoto function!!!");
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isLocalImage = true;
                boolean isUserGenerated = true;
                if("".equals(localImage)){
                    isLocalImage = false;
                }
                if("".equals(userGenerated)){
                    isUserGenerated = false;
                }
                Log.d(TAG,"sharedPhoto begin!!!");
                List<SharePhoto> photos = new ArrayList<SharePhoto>();
                if(isLocalImage){
                    Bitmap image = BitmapFactory.decodeFile(imageUrl);
                    Log.d(TAG,"sharedPhoto 1111");
                    photos.add(JoySdk.getInstance().addPhotos(image,caption,isUserGenerated));
                    Log.d(TAG,"sharedPhoto 2222");
                }else {
                    Uri uri = Uri.parse(imageUrl);
                    Log.d(TAG,"sharedPhoto 3333");
                    photos.add(JoySdk.getInstance().addPhotos(uri,caption,isUserGenerated));
                    Log.d(TAG,"sharedPhoto 4444");
                }
                Log.d(TAG,"sharedPhoto 5555");
                JoySdk.getInstance().sharedPhoto(photos,null);
                Log.d(TAG,"sharedPhoto end!!!");
            }
        });
    }

    /**
     * An empty url is turned into null before it reaches the SDK; title, description and imageUrl
     * are passed as given.
     */
    public static void sharedLink(final String url,final String title,final String contentDescription,final String imageUrl) {
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String curUrl = null;
                if(!"".equals(url)){
                    curUrl = url;
                }
                JoySdk.getInstance().sharedLink(curUrl, title, contentDescription, imageUrl, null);
            }
        });
    }

    /**
     * PayAsyn uses its index as a position in this array, so valid indexes run from 0 to 5; for
     * example, index 2 selects the third entry. requestAllProduct queries all six.
     */
    public static String[] productID_Array = { "com.cylevan.game.prince.199",
            "com.cylevan.game.prince.499","com.cylevan.game.prince.999",
            "com.cylevan.game.prince.1999","com.cylevan.game.prince.4999",
            "com.cylevan.game.prince.9999" };
    /**
     * Holds the sku of the latest PayAsyn call. The posted UI-thread runnable reads this field
     * when it runs, not when it is posted.
     */
    public static String payProductID = "";
    /**
     * Purchases that have not yet been consumed. TransferStoreInfo and onPayCallback add to it,
     * and onConsumeOrderCallback removes from it. It is used on the caller's thread, the UI thread
     * and the GL thread; Vector synchronizes each single call.
     */
    public static Vector<Purchase> inventory_list = new Vector<Purchase>();
    public static Vector<SkuDetails> detail_list = new Vector<SkuDetails>();
    /**
     * Kept static so that the runnable posted by ConsumeOrder can read the index after the loop
     * has returned.
     */
    public static int purchaseIndex = 0;
    /**
     * Set to true only when TransferStoreInfo handles a store query with iResult 0; until then
     * PayAsyn sends resultCode 0 to Lua.
     */
    public static boolean googleplay_iap = false;

    /**
     * Results arrive in requestAllProductCallback, which passes them on through TransferStoreInfo.
     */
    public static void requestAllProduct() {
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> productList = new ArrayList<String>();
                for(int i=0;i<productID_Array.length;i++){
                    productList.add(productID_Array[i]);
                }
                JoySdk.getInstance().requestAllProduct(productList);
            }
        });
    }

    /**
     * Possible outcomes: resultCode 0 when the store has not been loaded yet; resultCode 1 with
     * the stored developer payload when inventory_list already holds that sku, so no new payment
     * starts; otherwise the payment launches and onPayCallback answers later. The owned-sku check
     * runs on the caller's thread, before anything is posted.
     */
    public static void PayAsyn(final int index, final String orderData) {
        if(googleplay_iap){
            payProductID = productID_Array[index];
            Log.d(TAG,"Launching purchase PayAsyn index:"+index);
            for(int i=0;i<inventory_list.size();i++)
            {
                if(payProductID.equals(inventory_list.elementAt(i).getSku()))
                {
                    Log.d(TAG,"PayAsyn Error :Unable to buy item, Item Already Owned");
                    luaResultCallBack(1, inventory_list.elementAt(i).getDeveloperPayload());
                    return;
                }
            }
            mCurrActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JoySdk.getInstance().PayAsyn(payProductID, orderData);
                }
            });
            Log.d(TAG,"Launching purchase PayAsyn: "+payProductID+"orderData:"+orderData);
        }else {
            Log.d(TAG,"PayAsyn Error! googleplay_iap = false");
            luaResultCallBack(0, "");
        }
    }

    /**
     * An empty sku does nothing. Only the first inventory entry with a matching sku is consumed;
     * with no match nothing is posted and Lua gets no callback. The result arrives in
     * onConsumeOrderCallback.
     */
    public static void ConsumeOrder(String consumeProductID) {
        if(!"".equals(consumeProductID))
        {
            for(purchaseIndex =0;purchaseIndex<inventory_list.size();purchaseIndex++)
            {
                if(consumeProductID.equals(inventory_list.elementAt(purchaseIndex).getSku()))
                {
                    mCurrActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JoySdk.getInstance().ConsumeOrder(inventory_list.elementAt(purchaseIndex));
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * Sends only the head of inventory_list to Lua and does nothing when the list is empty.
     * onConsumeOrderCallback repeats this step after each consume, so pending purchases are handed
     * over one at a time.
     */
    public static void repairConsumeOrder()
    {
        if(inventory_list.size()>0){
            String sku = inventory_list.elementAt(0).getSku();
            String original = inventory_list.elementAt(0).getOriginalJson();
            String signature = inventory_list.elementAt(0).getSignature();
            String orderData = inventory_list.elementAt(0).getDeveloperPayload();
            RequestItem(sku, original, signature, orderData);
            Log.d(TAG,"repairConsumeOrder:"+sku);
        }
    }

    /**
     * Unlike most entry points, this runs on the caller's thread and passes the arguments through
     * unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        JoySdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy(){
        JoySdk.getInstance().onDestroy(mCurrActivity);
    }

    /**
     * The listener's LOGOUT_SUCCESE case only logs, so Lua gets no logout callback.
     */
    public static void logout(){
        JoySdk.getInstance().logOut();
    }

    /**
     * Codes are JoyCode values; the comment on each case gives its meaning.
     */
    private static JoySdkListener mSdkListener = new JoySdkListener() {
        // Most cases turn data into a Lua callback that carries a flag, 1 for success and 0 for
        // failure. LOGIN_FAIL and LOGOUT_SUCCESE only log, the share cases do nothing, and unknown
        // codes fall into the empty default case.
        @Override
        public void onFinished(int code, String data) {
            switch (code){
                case JoyCode.INIT:{ // init finished
                    // Any INIT data other than the literal "success", null included, is reported
                    // as flag 0.
                    if("success".equals(data)){
                        initCb(1,mChannel);
                    }else{
                        initCb(0,mChannel);
                    }
                }
                    break;
                case JoyCode.LOGOUT_SUCCESE: // logout succeeded
                    Log.d("TAG","LOGOUT_SUCCESE:"+data);
                    break;
                case JoyCode.LOGIN_SUCCESS:{ // login succeeded
                    Log.d(TAG,"JoyCode.LOGIN_SUCCESS");
                    JSONObject json;
                    try {
                        // If session or userid is missing, getString throws and the exception is
                        // only printed, so Lua never hears of the login.
                        json = new JSONObject(data);
                        String session = json.getString("session");
                        String userId = json.getString("userid");
                        loginCb(1, mChannel, userId, session);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case JoyCode.LOGIN_FAIL:{ // login failed
                    Log.d(TAG,"JoyCode.LOGIN_FAIL");
                }
                    break;
                case JoyCode.WD_FB_LOGIN:{ // Facebook login succeeded
                    // The SDK's data string is passed on as the userId field.
                    FBLoginCb(1,data);
                }break;
                case JoyCode.WD_FB_FAIL:{ // Facebook login failed
                    FBLoginCb(0,"");
                }break;
                case JoyCode.PAY_SUCCESS:{ // pay succeeded
                    // Both pay cases need the keys sku and order in data; if parsing fails, payCb
                    // is not called.
                    try {
                        JSONObject json = new JSONObject(data);
                        String sku = json.getString("sku");
                        String order = json.getString("order");

                        payCb(1,order,sku);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }break;
                case JoyCode.PAY_FAIL:{ // pay failed
                    try {
                        JSONObject json = new JSONObject(data);
                        String sku = json.getString("sku");
                        String order = json.getString("order");

                        payCb(0,order,sku);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
                case JoyCode.WD_FB_BIND_LOGIN:{ // Facebook bind login succeeded
                    FBBindLoginCb(1,data);
                }break;
                case JoyCode.WD_FB_BIND_FAIL:{ // Facebook bind login failed
                    FBBindLoginCb(0,"");
                }break;
                case JoyCode.GET_USER_MSG:{ // own Facebook data received
                    getMyFBDataCb(data);
                }break;
                case JoyCode.SHARED_SUCCESE: // share link succeeded
                {
                    if("imgSuccess".equals(data)){

                    }else if("linkSuccess".equals(data)){

                    }
                }
                break;
                case JoyCode.SHARED_FAIL: // share link failed
                {
                    if("imgFail".equals(data)){

                    }else if("linkFail".equals(data)){

                    }
                }
                break;
                case JoyCode.ONGOING_PURCHASE:{ // ongoing transactions
                    // skuStr ends up space-separated with a trailing space, the format
                    // checkOngoingPurchases splits.
                    String skuStr = "";
                    try {
                        JSONObject json = new JSONObject(data);
                        JSONArray arr = json.getJSONArray("trans");
                        // For example, trans [{sku:a},{sku:b}] builds "a b ".
                        for(int i=0;i<arr.length();i++)
                        {
                            JSONObject sk = arr.getJSONObject(i);
                            skuStr = skuStr + sk.getString("sku") + " ";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs even after a JSON error, with whatever entries were read before
                    // it, which may be none.
                    onGoingCb(skuStr);
                }break;
                case JoyCode.BIND_SUCCESS: // bind succeeded
                    bindCb(1);
                    break;
                case JoyCode.BIND_FAIL: // bind failed
                    bindCb(0);
                    break;
                default:{

                }break;
            }
        }

        // A null sku list is reported as iResult 1 with no product data, and purchases is dropped
        // in that case.
        @Override
        public void requestAllProductCallback(ArrayList<TransInf> skuList,List<Purchase> purchases) {
            if(skuList == null){
                TransferStoreInfo(1,null,null);
            }else {
                TransferStoreInfo(0,skuList,purchases);
            }
        }

        // On success, the purchase is added to inventory_list before RequestItem passes its
        // details to Lua. It stays in the list until a consume succeeds, which is why a repeat
        // PayAsyn for the same sku answers with code 1 in the meantime. On failure, Lua gets
        // resultCode 0.
        @Override
        public void onPayCallback(boolean result, Purchase purchase) {
            Log.d(TAG,"public void  onPayCallback !!!");
            if (!result) {
                luaResultCallBack(0, "");
                Log.d(TAG,"ZenranexSDK: onPayCallback result = false");
            }else {
                String sku;
                String original;
                String signature;
                String orderData;
                Log.d(TAG,"ZenranexSDK: onPayCallback result = true");
                inventory_list.addElement(purchase);
                sku = purchase.getSku();
                original = purchase.getOriginalJson();
                signature = purchase.getSignature();
                orderData = purchase.getDeveloperPayload();
                RequestItem(sku, original, signature, orderData);
            }
        }

        // On success, the first inventory entry with the consumed sku is reported as resultCode 2
        // with its sku and orderData, then removed. The new head of the list, if any, then goes to
        // RequestItem, so consumes follow one another until the list is empty. If the sku is not
        // in the list, nothing is removed but the head is still sent again. On failure, Lua gets
        // resultCode 3.
        @Override
        public void onConsumeOrderCallback(boolean result,Purchase purchase) {
            if(result)
            {
                for(int i=0;i<inventory_list.size();i++)
                {
                    if(purchase.getSku().equals(inventory_list.elementAt(i).getSku()))
                    {
                        try {
                            String sku = inventory_list.elementAt(i).getSku();
                            String orderData = inventory_list.elementAt(i).getDeveloperPayload();
                            JSONObject json = new JSONObject();
                            json.put("sku", sku);
                            json.put("orderData", orderData);
                            luaResultCallBack(2, json.toString());
                            // The break right after this removal means the indexes shifted by
                            // remove are never visited.
                            inventory_list.remove(i);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        break;
                    }
                }
                if(inventory_list.size()>0){
                    String sku = inventory_list.elementAt(0).getSku();
                    String original = inventory_list.elementAt(0).getOriginalJson();
                    String signature = inventory_list.elementAt(0).getSignature();
                    String orderData = inventory_list.elementAt(0).getDeveloperPayload();
                    RequestItem(sku, original, signature, orderData);
                    Log.d(TAG,"onConsumeOrderCallback repairConsumeOrder:"+sku);
                }
            }else {
                luaResultCallBack(3, "");
            }
        }
    };

    /**
     * Native method; the pay cases call it directly instead of posting through runOnGLThread.
     */
    public static native void  payCb(int result,String order,String sku);

    /**
     * Native method; receives the space-separated sku string built in the ONGOING_PURCHASE case.
     */
    public static native void onGoingCb(String data);

    /**
     * Sends flags and the channel to JavaToLuaInitCb on the GL thread. The channel is turned into
     * a number, so "3" becomes 3; any failure is rethrown as a RuntimeException on that thread.
     */
    public static void initCb(final int flags,final String channel){
        mCurrActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("flags",flags);
                    json.put("channel",Integer.parseInt(channel));
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("JavaToLuaInitCb",json.toString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Same JSON as initCb with userId and session added. The listener calls it only with flags 1.
     */
    public static void loginCb(final int flags,final String channel,final String userId,final String session){
        mCurrActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("flags",flags);
                    json.put("channel",Integer.parseInt(channel));
                    json.put("userId",userId);
                    json.put("session",session);

                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("JavaToLualoginCb",json.toString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
    /**
     * On failure, userId is an empty string, so Lua has to go by flags.
     */
    public static void FBLoginCb(final int flags,final String userId){
        mCurrActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("flags",flags);
                    json.put("userId",userId);
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("JavaToLuaFBLoginCb",json.toString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
    /**
     * Same JSON as FBLoginCb, sent to a separate Lua function for bind logins.
     */
    public static void FBBindLoginCb(final int flags,final String userId){
        mCurrActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("flags",flags);
                    json.put("userId",userId);
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("JavaToLuaFBBindLoginCb",json.toString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
    /**
     * The data string is passed to Lua as it is, with no JSON wrapping.
     */
    public static void getMyFBDataCb(final String data){
        mCurrActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("JavaToLuaGetMyFBDataCb",data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Only flags is sent; the log line runs after the Lua call returns.
     */
    public static void bindCb(final int flags){
        mCurrActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("flags",flags);

                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("JavaToLuaZenranexFBBindCb",json.toString());
                    Log.d(TAG,"bindCb flags="+Integer.toString(flags));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    /**
     * For iResult 0, each product adds a key named by its sku that holds the price in micros, the
     * currency code, the title and the description. Owned purchases are appended to
     * inventory_list, and googleplay_iap turns on. All of this happens later on the GL thread, not
     * before this method returns.
     */
    public static void TransferStoreInfo(final int iResult,final ArrayList<TransInf> skuList,final List<Purchase> purchases){

        mCurrActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TransInf trans;
                    JSONObject json = new JSONObject();
                    json.put("iResult",iResult);
                    if(iResult == 0){
                        googleplay_iap = true;
                        for(int i = 0; i < skuList.size(); i++)
                        {
                            trans = skuList.get(i);
                            JSONObject info = new JSONObject();
                            info.put("price",trans.priceAmountMicros);
                            info.put("cType",trans.priceCurrencyCode);
                            info.put("title",trans.title);
                            info.put("description",trans.description);
                            json.put(trans.sku, info);
                        }
                        for(int i = 0; i < purchases.size(); i++)
                        {
                            inventory_list.addElement(purchases.get(i));
                        }
                    }

                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("JavaToLuaTransferStoreInfo",json.toString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Passes one purchase's sku, original JSON, signature and developer payload to
     * JavaToLuaRequestItem. onPayCallback, repairConsumeOrder and onConsumeOrderCallback all use
     * it.
     */
    public static void RequestItem(final String sku,final String original,final String signature,final String orderData){

        mCurrActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject json = new JSONObject();
                    json.put("sku", sku);
                    json.put("original", original);
                    json.put("signature", signature);
                    json.put("orderData", orderData);
                    Log.d(TAG,"JavaToLuaRequestItexm sku: "+sku);

                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("JavaToLuaRequestItem",json.toString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    /**
     * resultCode values used in this class: 0 means payment unavailable or failed; 1 means the sku
     * is already owned, with data as its payload; 2 means the consume succeeded, with data as JSON
     * holding sku and orderData; 3 means the consume failed.
     */
    public static void luaResultCallBack(final int resultCode,final String data){
        mCurrActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject json = new JSONObject();
                    json.put("resultCode", resultCode);
                    json.put("data", data);
                    Log.d(TAG,"luaResultCallBack resultCode: "+json.toString());

                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("JavaToLuaResultCallBack",json.toString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * The OK listener is empty, so pressing OK only closes the dialog through AlertDialog's
     * default dismissal.
     */
    public static void showDialog(final String title, final String content) {
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 创建对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(mCurrActivity);
                // 设置对话框标题
                builder.setTitle(title);
                // 设置对话框消息
                builder.setMessage(content);
                // 添加选择按钮并注册监听
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // 创建对话框并显示
                Dialog noticeDialog = builder.create();
                noticeDialog.show();

            }
        });
    }
}
