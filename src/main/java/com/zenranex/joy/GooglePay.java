/*
 * Wraps an in-app billing helper so that setup, price lookups, purchases, consumption and recovery
 * of unconsumed purchases are all reported to a GooglePayListener, each result arriving later
 * through a callback. init must run before any query or purchase. The hosting activity must
 * forward results to onActivityResult so that a launched purchase can finish, and onDestroy
 * releases the helper. pay keeps its transaction in mCurTrans; the purchase callback fills it with
 * order data, stores it through TransDbHelper and then consumes the purchase. queryInventoryAsync
 * and requestAllProduct share mCurQuerySkus and mCurQueryTransInf, so overlapping calls overwrite
 * each other's SKU list and results.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.pay.IabHelper;
import com.google.pay.IabResult;
import com.google.pay.Inventory;
import com.google.pay.Purchase;
import com.google.pay.SkuDetails;
import com.utils.JOYToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GooglePay {
    public static final String TAG = "GooglePay";
    /**
     * Context given at construction, used only to show the purchase toast.
     */
    private Context mActivity;
    private GooglePayListener mListener;
    /**
     * Transaction of the latest pay call, read and filled by the purchase and consume callbacks. A
     * second pay before the first finishes replaces it.
     */
    private TransInf mCurTrans = null;
    private TransDbHelper mDbHelper = null;

    private IabHelper mHelper;
    private String mbase64PublicKey;
    /**
     * SKUs of the current inventory query; both inventory listeners iterate this list after the
     * async query returns.
     */
    private ArrayList<String> mCurQuerySkus = new ArrayList<String>();
    /**
     * Results of the current inventory query; this same list instance is handed to the listener
     * rather than a copy.
     */
    private ArrayList<TransInf> mCurQueryTransInf =  new ArrayList<TransInf>();

    /**
     * Only builds the billing helper and the database helper; nothing talks to the billing service
     * until init.
     */
    public GooglePay(Context activity, String base64PublicKey, GooglePayListener listener) {
        mListener = listener;
        mActivity = activity;
        mbase64PublicKey = base64PublicKey;
        mHelper = new IabHelper(activity, mbase64PublicKey);
        mDbHelper = new TransDbHelper(activity);
    }

    /**
     * Starts helper setup and reports through onGoogleInitFinished. Every reported outcome passes
     * true, including failures; the log line is the only thing that distinguishes them.
     */
    public void init() {
        mHelper.enableDebugLogging(false);
        try {

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        Log.d("JoySdk", "googlepay inited");
                        mListener.onGoogleInitFinished(true);
                    } else if (result.getResponse() == 3 || result.getResponse() == -1001) {
                        Log.d("JoySdk", "googlepay init fail");
                        mListener.onGoogleInitFinished(true);
                    } else {
                        // Response 9 produces no callback, so in that case the listener never
                        // hears that init ended.
                        if (result.getResponse() == 9) {
                            // 响应码9时不回调
                        } else {
                            Log.d("JoySdk", "googlepay init fail");


                            mListener.onGoogleInitFinished(true);


                        }

                    }
                }

            });

        } catch (Exception e) {
            // A synchronous exception from startSetup is also reported as true.
            Log.d("JoySdk", "googlepay init fail");
            mListener.onGoogleInitFinished(true);
            e.printStackTrace();
        }
    }

    /**
     * Looks up a single SKU as an "inapp" product and maps only the first returned detail into a
     * TransInf.
     */
    public void querySkuDetailsAsync(final String sku) {
        System.out.println("querySkuDetailsAsync(Activity activity, final String sku)");
        ArrayList<String> skulist = new ArrayList<String> ();
        skulist.add(sku);
        Log.d("JoySdk", "mHelper:" + mHelper + "----skulist:" + skulist);
        try {
            mHelper.querySkuDetailsAsync(skulist, "inapp", new IabHelper.QuerySkuDetailsFinishedListener() {
                public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails) {
                    System.out.println("querySkuDetailsAsync, " + skuDetails);
                    // Micros are converted to whole currency units, e.g. 990000 micros gives 0.99.
                    final BigDecimal amount = new BigDecimal(skuDetails.get(0).getPriceAmountMicros()).divide(new BigDecimal(1000000));
                    TransInf transInf  =new TransInf();
                    transInf.sku = sku;
                    // On failure the TransInf carries only the requested sku.
                    if (result.isFailure()) {
                        // handle error
                        mListener.onGoogleQuerySkuDetailsFinished(false, transInf);
                    }

                    else{

                        Log.d("JoySdk", "querySkuDetailsAsync, " + skuDetails.get(0).toString());
                        transInf.description  = skuDetails.get(0).getDescription();
                        transInf.price = skuDetails.get(0).getPrice();
                        // Overwrites the requested sku with the one the store returned.
                        transInf.sku = skuDetails.get(0).getSku();
                        transInf.title = skuDetails.get(0).getTitle();
                        transInf.type = skuDetails.get(0).getType();
                        transInf.priceAmountMicros = amount.toString();
                        transInf.priceCurrencyCode =  skuDetails.get(0).getPriceCurrencyCode();
                        mListener.onGoogleQuerySkuDetailsFinished(true, transInf);
                        System.out.println("querySkuDetailsAsync(Activity activity, final String sku):" + amount.toString());
                    }

                }
            });
        } catch (Exception e) {
            // An exception from starting the query is reported as a failure, with a TransInf that
            // holds only the sku.
            TransInf transInf  =new TransInf();
            transInf.sku = sku;
            mListener.onGoogleQuerySkuDetailsFinished(false, transInf);
           }
    }

    /**
     * Sends one request for the whole list and builds one TransInf per returned detail, in the
     * order the details come back. A failure is reported with an empty list.
     */
    public void queryAllSkuDetailsAsync(ArrayList<String> skulist) {
        System.out.println("queryAllSkuDetailsAsync(Activity activity, final String sku)");

        Log.d("JoySdk", "mHelper:" + mHelper + "----skulist:" + skulist);
        try {
            mHelper.querySkuDetailsAsync(skulist, "inapp", new IabHelper.QuerySkuDetailsFinishedListener() {
                public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails) {
                    System.out.println("querySkuDetailsAsync, " + result.getMessage());
                    if (result.isFailure()) {
                        // handle error
                        ArrayList<TransInf> transInfs = new ArrayList<>();
                        mListener.onGoogleQueryAllSkuDetailsFinished(false, transInfs);
                    } else{
                        ArrayList<TransInf> transInfs = new ArrayList<>();
                        for (SkuDetails skudetail : skuDetails) {
                            // Exact decimal division: 1990000 gives "1.99", and 5000000 gives "5".
                            BigDecimal amount = new BigDecimal(skudetail.getPriceAmountMicros()).divide(new BigDecimal(1000000));
                            Log.d("JoySdk", "queryAllSkuDetailsAsync, " + skudetail.toString());
                            TransInf transInf = new TransInf();
                            transInf.description = skudetail.getDescription();
                            transInf.price = skudetail.getPrice();
                            transInf.sku = skudetail.getSku();
                            transInf.title = skudetail.getTitle();
                            transInf.type = skudetail.getType();
                            transInf.priceAmountMicros = amount.toString();
                            transInf.priceCurrencyCode = skudetail.getPriceCurrencyCode();
                            transInfs.add(transInf);
                            System.out.println("querySkuDetailsAsync(Activity activity, final String sku):" + amount.toString());
                        }
                        mListener.onGoogleQueryAllSkuDetailsFinished(true, transInfs);
                    }
                }
            });
        } catch (Exception e) {
            // An exception from starting the query reports false with an empty list.
            ArrayList<TransInf> transInfs = new ArrayList<>();
            mListener.onGoogleQueryAllSkuDetailsFinished(false, transInfs);
        }
    }

    /*
     * 查询未消耗的购买（补单）
     */
    public  void queryInventoryAsync(List<String> skuList){
        // Copies skuList into the shared SKU list and empties the previous results before
        // querying. mReceivedInventoryListener handles the result, consuming any purchases it
        // finds.
        try{
            mCurQuerySkus.clear();
            mCurQueryTransInf.clear();
            for(String sku : skuList)
            {
                mCurQuerySkus.add(sku);
            }
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        }
        catch (Exception e){
            Log.d("TAG","queryInventoryAsync" + e.getMessage());
            // On exception the listener receives false and the list that was just cleared, which
            // is therefore empty.
            mListener.onGoogleQueryInventoryFinished(false, mCurQueryTransInf);
        }
    }

    /**
     * Uses the same shared state, but queries details for skuList, and mGotInventoryListener
     * handles the result. That listener neither stores nor consumes anything. Exceptions are only
     * logged; the listener is not called.
     */
    public  void requestAllProduct(List<String> skuList){
        try{
            mCurQuerySkus.clear();
            mCurQueryTransInf.clear();
            for(String sku : skuList)
            {
                mCurQuerySkus.add(sku);
            }
            mHelper.queryInventoryAsync(true,skuList,mGotInventoryListener);
        }
        catch (Exception e){
            Log.d("TAG","queryInventoryAsync" + e.getMessage());
        }
    }



    /**
     * Launches a purchase with orderData as the developer payload; the result goes to
     * mPurchaseFinishListener, which does not consume. activity must be an Activity. Any
     * exception, including a failed cast, is swallowed with no callback.
     */
    public void PayAsyn(Context activity, String payProductID, String orderData){
        try{
            mHelper.launchPurchaseFlow((Activity)activity, payProductID, 10001, mPurchaseFinishListener, orderData);
           }
        catch (Exception e){

        }
    }

    /**
     * Consumes a purchase obtained through PayAsyn or requestAllProduct; the outcome goes to
     * onConsumeOrderCallback.
     */
    public void ConsumeOrder(Purchase purchase){
        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    }



    public void pay(Context activity, TransInf transInf) {
        try{
            // Stored before launching so that mPurchaseFinishedListener can match and fill this
            // transaction.
            mCurTrans = transInf;
            // transInf.order is sent as the payload, and it comes back later through
            // getDeveloperPayload.
            mHelper.launchPurchaseFlow((Activity)activity, mCurTrans.sku, 10001, mPurchaseFinishedListener, mCurTrans.order); // custom info
        }
        catch (Exception e){
            // Launch errors are reported as a failure for the stored transaction.
            mListener.onGooglePayFinished(false,mCurTrans);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10001, the code both purchase launches use, is passed to the helper;
        // other codes are ignored.
        if (requestCode == 10001)
          mHelper.handleActivityResult(requestCode, resultCode, data);


    }

    public void onDestroy() {

        // The null check makes a repeated onDestroy harmless.
        if (mHelper != null)
        {
            mHelper.dispose();
            mHelper = null;
        }
    }


    /*
     * 支付回调
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        // Passes the Purchase unchanged to onPayCallback, with the flag reflecting the result;
        // nothing is stored or consumed here.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result);
            if (result.isFailure())
            {
                mListener.onPayCallback(false,purchase);
                Log.d(TAG, "Error purchasing: " + result);
                return;
            }
            else{
                Log.d(TAG, "OnIabPurchaseFinishedListener mPurchaseFinishListener Sku:" + purchase.getSku());
                mListener.onPayCallback(true,purchase);
            }


        }
    };

    /*
      *消耗品商品
      */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        // Relays the consumption result of ConsumeOrder to onConsumeOrderCallback.
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {

            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isFailure())
            {
                mListener.onConsumeOrderCallback(false,purchase);
            } else
            {
                mListener.onConsumeOrderCallback(true, purchase);
            }
        }
    };


    /**
     * Completes a pay call: on success it records the purchase data in mCurTrans, stores it,
     * consumes the purchase, and only then reports.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            System.out.println("purchase, " + result.getMessage());
            JOYToastUtils.showToast(mActivity,"purchase, " + result.getMessage());

            if (result.isFailure())
            {
                mListener.onGooglePayFinished(false,mCurTrans);

            }
            else
            {
                // The callback is acted on only when the returned SKU matches mCurTrans.sku; on a
                // mismatch the listener is not called at all.
                if (purchase.getSku().equals(mCurTrans.sku))
                {

                    System.out.println("purchase, " + purchase.getOriginalJson() + ", " + purchase.getItemType());

                    mCurTrans.googleOrder = purchase.getOrderId();
                    mCurTrans.googleSignature = purchase.getSignature();
                    mCurTrans.googlePurchaseData = purchase.getOriginalJson();
                    // The developer payload sent at launch replaces order.
                    mCurTrans.order = purchase.getDeveloperPayload();
                    // A select result whose sku is empty means no stored record. Otherwise the old
                    // record is removed, so the insert leaves exactly the updated one.
                    TransInf transInf = mDbHelper.select(mCurTrans);
                    if (!transInf.sku.isEmpty())
                        mDbHelper.remove(mCurTrans);
                    mDbHelper.insert(mCurTrans);

                    // The record is stored before consuming, so it remains even if consumption
                    // fails. The reported flag reflects consumption, not purchase.
                    mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
                    {
                        public void onConsumeFinished(Purchase purchase, IabResult result)
                        {
                            System.out.println("consume, " + result.getMessage());

                            if (result.isSuccess())
                                mListener.onGooglePayFinished(true,mCurTrans);
                            else
                                mListener.onGooglePayFinished(false,mCurTrans);
                        }
                    });
                }
            }
           }
    };


    /*
    *查询库存回调
     */
    public IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // For each queried SKU, adds details to mCurQueryTransInf when present and collects any
        // owned purchase. On failure both arguments are null.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Log.d(TAG, "Query inventory was fail.");
                mListener.requestAllProductCallback(null,null);
            }else{
                Log.d(TAG, "Query inventory was successful.");
                List<Purchase> purchases = new ArrayList<Purchase>();
                for (String sku : mCurQuerySkus) {
                    TransInf trans = new TransInf();
                    if (inventory.hasDetails(sku)) {

                        SkuDetails detail = inventory.getSkuDetails(sku);
                        Log.d(TAG, detail.toString());
                        trans.description = detail.getDescription();
                        trans.price = detail.getPrice();
                        trans.sku = detail.getSku();
                        trans.title = detail.getTitle();
                        trans.type = detail.getType();
                        // Same micros conversion, e.g. 990000 gives "0.99".
                        trans.priceAmountMicros = new BigDecimal(detail.getPriceAmountMicros()).divide(new BigDecimal(1000000)).toString();
                        trans.priceCurrencyCode = detail.getPriceCurrencyCode();
                        mCurQueryTransInf.add(trans);
                    }
                    if (inventory.hasPurchase(sku)) {
                        Purchase purchase = inventory.getPurchase(sku);
                        purchases.add(purchase);
                    }


                }
                mListener.requestAllProductCallback(mCurQueryTransInf, purchases);
            }


           }
    };



    private IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        // Recovers unconsumed purchases. A SKU enters the result list only when it has a purchase,
        // with its details filled in when available. Each such purchase is stored and then
        // consumed.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.d("JoySdk", "query inventory: " +result.getMessage());
            if (result.isFailure())
            {
                // Failure reports the list as cleared at query start.
                mListener.onGoogleQueryInventoryFinished(false, mCurQueryTransInf);
                return;
            }
            else{
                List<Purchase> purchases = new ArrayList<Purchase>();
                for (String sku : mCurQuerySkus) {
                    TransInf trans = new TransInf();
                    if (inventory.hasDetails(sku)) {

                        SkuDetails detail = inventory.getSkuDetails(sku);
                        Log.d("JoySdk", detail.toString());
                        trans.description = detail.getDescription();
                        trans.price = detail.getPrice();
                        trans.sku = detail.getSku();
                        trans.title = detail.getTitle();
                        trans.type = detail.getType();
                        trans.priceAmountMicros = new BigDecimal(detail.getPriceAmountMicros()).divide(new BigDecimal(1000000)).toString();
                        trans.priceCurrencyCode = detail.getPriceCurrencyCode();
                    }
                    if (inventory.hasPurchase(sku)) {
                        Purchase purchase = inventory.getPurchase(sku);

                        Log.d("JoySdk", purchase.getOriginalJson());

                        trans.googleOrder = purchase.getOrderId();
                        trans.googleSignature = purchase.getSignature();
                        trans.googlePurchaseData = purchase.getOriginalJson();
                        trans.order = purchase.getDeveloperPayload();
                        // Added together with the purchase, so the result list and the purchases
                        // list always have the same size.
                        mCurQueryTransInf.add(trans);
                        purchases.add(purchase);

                        // Same replace-then-insert as in the purchase callback, so recovering an
                        // already stored order does not duplicate it.
                        TransInf transInf = mDbHelper.select(trans);
                        if (!transInf.sku.isEmpty())
                            mDbHelper.remove(trans);
                        mDbHelper.insert(trans);

                        Log.d("TAG", "漏单数据：" + mDbHelper.select(trans));
                    }


                }
                // With nothing to recover the listener is told at once. Otherwise every purchase
                // is consumed in one batch, and success is reported whatever the individual
                // consume results are.
                if(mCurQueryTransInf.size()==0)
                {
                    mListener.onGoogleQueryInventoryFinished(true, mCurQueryTransInf);
                }else{
                mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener(){
                    @Override
                    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                        mListener.onGoogleQueryInventoryFinished(true,mCurQueryTransInf);
                    }

                });
                }
            }

        }
    };

    /**
     * Checks for the Play Store package; NameNotFoundException means it is absent.
     */
    private boolean isGooglePlayInstalled(Context mContext)
    {
        // Stays false when the package lookup throws NameNotFoundException.
        boolean installed = false;
        try
        {
            mContext.getPackageManager().getApplicationInfo("com.android.vending", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e){

        }

        return installed;
    }


    public void moveToGooglePlay(Context activity)
    {
        try
        {

            // When the store package exists, an intent targeting its downloads activity is built;
            // otherwise a toast asks the user to install Google Play.
            if (isGooglePlayInstalled(activity))
            {
                Intent i = new Intent("com.google.android.finsky.VIEW_MY_DOWNLOADS");

                i.setComponent(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            else
            {
                JOYToastUtils.showToast(activity,"请安装google play");
            }
        } catch (Exception e){
            // Also shown on an unexpected exception.
            JOYToastUtils.showToast(activity,"请安装google play");
        }
    }

}
