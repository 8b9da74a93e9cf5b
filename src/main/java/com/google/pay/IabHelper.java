/*
 * Each public call follows the same path: service() fetches the bound service on the caller's
 * thread, a new thread makes the remote calls and packs the outcome into an IabResult, and mMain
 * posts the listener call back to the main thread. The purchase flow is split in two.
 * launchPurchaseFlow gets a buy intent in the background and starts its screen on the main thread,
 * storing the request code and listener. handleActivityResult later checks, verifies and parses
 * the returned data and clears that listener. mService is state shared by all calls: the service
 * connection sets it, and disconnect and dispose clear it.
 */
package com.google.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing, version 3, for products of type "inapp": binds Google Play's billing
 * service, queries product details and owned purchases, runs the purchase flow and consumes
 * purchases. Service calls run on a background thread, and listeners are answered on the main
 * thread after the call that started them has returned; before setup has connected, or after
 * dispose, every call throws IllegalStateException. A purchase counts only when its signature
 * verifies with the app's licence key (base64 X.509 RSA public key): owned purchases that fail are
 * left out of the inventory, and a purchase flow that returns one fails.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes count down from -1001, which keeps them apart from the service's
     * codes 0 to 8; HELPER_DESC lists them in that order.
     */
    private static final int REMOTE_EXCEPTION = -1001;
    private static final int BAD_RESPONSE = -1002;
    private static final int VERIFICATION_FAILED = -1003;
    private static final int SEND_INTENT_FAILED = -1004;
    private static final int USER_CANCELLED = -1005;
    private static final String[] BILLING_DESC = {"OK", "User canceled", "Unknown", "Billing unavailable",
            "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"};
    private static final String[] HELPER_DESC = {"Remote exception", "Bad response",
            "Signature verification failed", "Send intent failed", "User cancelled"};

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails);
    }

    public interface QueryInventoryFinishedListener {
        /** inventory is null when the query failed. */
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        /** purchase is null when the purchase failed. */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context mContext;
    private final String mPackage;
    private final String mBase64PublicKey;
    /**
     * Posts listener calls from the background threads onto the main thread.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mDebug = false;
    private ServiceConnection mConnection;
    /**
     * Set when the service connects and cleared on disconnect or dispose; service() throws while
     * it is null.
     */
    private IInAppBillingService mService;
    /**
     * mRequestCode and mPurchaseListener hold the one pending purchase flow. startPurchase sets
     * them and handleActivityResult clears the listener, so a second flow started before the first
     * returns replaces the first's listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept so the binding is not tied to an activity passed in; the
        // package name goes with every service call.
        mContext = context.getApplicationContext();
        mPackage = context.getPackageName();
        mBase64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebug = enable;
    }

    /** Binds Google Play's billing service; no service answers billing unavailable (3). */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup answers from onServiceConnected once the bind completes; a null binder makes
        // asInterface return null, which answers billing unavailable.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                debug("billing service: " + mService);
                listener.onIabSetupFinished(mService != null ? new IabResult(OK, "Setup successful.")
                        : new IabResult(BILLING_UNAVAILABLE, "No billing service."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, calls throw from service() until the system reconnects and
                // onServiceConnected sets mService again.
                mService = null;
            }
        };
        // The intent is restricted to the com.android.vending package, so only that package can
        // answer the bind.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When bindService returns false, no connection callback follows, so the failure is posted
        // instead and still reaches the listener only after startSetup returns.
        if (!mContext.bindService(bind, mConnection, Context.BIND_AUTO_CREATE)) {
            mConnection = null;
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "No billing service."));
                }
            });
        }
    }

    public void querySkuDetailsAsync(final List<String> skus, final String itemType,
            final QuerySkuDetailsFinishedListener listener) {
        // service() runs on the caller's thread, so a helper that is not set up throws here,
        // before any thread starts; the background thread keeps using this captured reference even
        // if dispose runs meanwhile.
        final IInAppBillingService service = service();
        background(new Runnable() {
            @Override
            public void run() {
                final List<SkuDetails> details = new ArrayList<SkuDetails>();
                // details stays empty when the query fails, and the listener gets it either way,
                // so the result must be checked.
                final IabResult result = querySkuDetails(service, itemType, skus, details);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQuerySkuDetailsFinished(result, details);
                    }
                });
            }
        });
    }

    /** The owned purchases, with the details of their products. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Details are fetched only for the SKUs of owned purchases, since no extra SKUs are given.
        queryInventoryAsync(true, null, listener);
    }

    /** The owned purchases, and if querySkuDetails the details of their products and of moreSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final IInAppBillingService service = service();
        background(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = queryInventory(service, querySkuDetails, moreSkus, inventory);
                debug("inventory: " + result);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike querySkuDetailsAsync, a failed query hands the listener null
                        // rather than a partly filled inventory.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        });
    }

    /**
     * Asks the service to buy sku and starts its purchase screen on act; the screen's result comes
     * back through handleActivityResult with the same requestCode.
     */
    @SuppressWarnings("deprecation")
    public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode,
            final OnIabPurchaseFinishedListener listener, final String extraData) {
        final IInAppBillingService service = service();
        background(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The buy request runs on the background thread; only starting the screen is
                    // posted to the main thread.
                    Bundle buy = service.getBuyIntent(API_VERSION, mPackage, sku, ITEM_TYPE_INAPP, extraData);
                    int response = buy.getInt(RESPONSE_CODE);
                    final PendingIntent screen = buy.getParcelable("BUY_INTENT");
                    if (response == OK && screen != null) {
                        mMain.post(new Runnable() {
                            @Override
                            public void run() {
                                startPurchase(act, screen, requestCode, listener);
                            }
                        });
                        // Returning here skips the failure report below; the listener will hear
                        // from handleActivityResult or from startPurchase.
                        return;
                    }
                    // A failing service code is passed on as it is, while an OK answer without a
                    // BUY_INTENT becomes BAD_RESPONSE (-1002), so a failure is never reported as
                    // code 0.
                    result = new IabResult(response == OK ? BAD_RESPONSE : response, "Unable to buy " + sku + ".");
                } catch (RemoteException e) {
                    result = new IabResult(REMOTE_EXCEPTION, e.toString());
                }
                final IabResult failed = result;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onIabPurchaseFinished(failed, null);
                    }
                });
            }
        });
    }

    /** Takes the purchase screen's result for the purchase flow started with requestCode. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results that arrive with no flow pending, are
        // ignored, so the activity can pass every result here.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (requestCode != mRequestCode || listener == null) {
            return;
        }
        // Clearing the listener before reporting means a repeated result for the same request code
        // is ignored.
        mPurchaseListener = null;
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // The response is chosen in order. A result other than RESULT_OK counts as USER_CANCELLED
        // (-1005), and missing data counts as BAD_RESPONSE. Otherwise the data's RESPONSE_CODE is
        // used, read as OK when absent.
        int response = resultCode != Activity.RESULT_OK ? USER_CANCELLED
                : data == null ? BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, OK);
        // An OK response still fails when either the JSON or the signature is missing
        // (BAD_RESPONSE), or when the signature does not verify (VERIFICATION_FAILED, -1003);
        // either way the listener gets a null purchase.
        if (response == OK && (json == null || signature == null)) {
            response = BAD_RESPONSE;
        } else if (response == OK && !verify(json, signature)) {
            response = VERIFICATION_FAILED;
        }
        Purchase purchase = null;
        if (response == OK) {
            try {
                // Parsing comes after verification, and JSON lacking productId or purchaseToken
                // turns the response into BAD_RESPONSE.
                purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
            } catch (JSONException e) {
                response = BAD_RESPONSE;
            }
        }
        debug("purchase: " + purchase);
        // This listener is called on the thread that called handleActivityResult, not posted.
        listener.onIabPurchaseFinished(new IabResult(response, response == OK ? "Purchase successful." : "Purchase failed."), purchase);
    }

    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
        // The single form wraps the purchase in a one-element list and unpacks the first purchase
        // and first result for its listener.
        consumeAsync(Collections.singletonList(purchase), new OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                listener.onConsumeFinished(purchases.get(0), results.get(0));
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final IInAppBillingService service = service();
        background(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                // Purchases are consumed one at a time in list order, so results line up with
                // purchases by index; a remote failure on one is recorded and the loop goes on.
                for (Purchase purchase : purchases) {
                    try {
                        // A non-OK code from the service becomes that purchase's result, with the
                        // SKU in the message, rather than being thrown.
                        int response = service.consumePurchase(API_VERSION, mPackage, purchase.getToken());
                        results.add(new IabResult(response, (response == OK ? "Consumed " : "Not consumed: ") + purchase.getSku()));
                    } catch (RemoteException e) {
                        results.add(new IabResult(REMOTE_EXCEPTION, e.toString()));
                    }
                }
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        });
    }

    /** Unbinds the billing service; the helper cannot be used afterwards. */
    public void dispose() {
        // Unbinding only when a connection exists lets dispose be called before setup, after a
        // failed bind, or twice.
        if (mConnection != null) {
            mContext.unbindService(mConnection);
        }
        mConnection = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Service codes 0 to 8 index BILLING_DESC directly, so 4 gives "4:Item unavailable". Helper
     * codes -1001 to -1005 index HELPER_DESC by -1001 minus the code, so -1003 gives index 2,
     * "-1003:Signature verification failed". Any other code, such as 9 or -1006, gives
     * "code:Unknown".
     */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < BILLING_DESC.length) {
            return code + ":" + BILLING_DESC[code];
        }
        if (code <= REMOTE_EXCEPTION && code > REMOTE_EXCEPTION - HELPER_DESC.length) {
            return code + ":" + HELPER_DESC[REMOTE_EXCEPTION - code];
        }
        return code + ":Unknown";
    }

    private IInAppBillingService service() {
        if (mService == null) {
            throw new IllegalStateException("Billing is not set up.");
        }
        return mService;
    }

    /**
     * Each call gets its own new thread, so two calls made together may finish in either order.
     */
    private void background(Runnable work) {
        new Thread(work, TAG).start();
    }

    private void startPurchase(Activity act, PendingIntent screen, int requestCode, OnIabPurchaseFinishedListener listener) {
        // The request code and listener are stored before the screen starts, so
        // handleActivityResult can match the result to this flow.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // If the screen can't be sent, the pending listener is dropped and told at once with
            // SEND_INTENT_FAILED (-1004).
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(SEND_INTENT_FAILED, e.toString()), null);
        }
    }

    private IabResult querySkuDetails(IInAppBillingService service, String itemType, List<String> skus, List<SkuDetails> out) {
        try {
            Bundle request = new Bundle();
            // The SKUs are copied into an ArrayList because putStringArrayList takes only that
            // type.
            request.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
            Bundle answer = service.getSkuDetails(API_VERSION, mPackage, itemType, request);
            int response = answer.getInt(RESPONSE_CODE);
            if (response != OK) {
                return new IabResult(response, "Error querying product details.");
            }
            // A missing DETAILS_LIST makes this loop throw a NullPointerException, which is caught
            // below and reported as BAD_RESPONSE; details added before a JSON error stay in out.
            for (String json : answer.getStringArrayList("DETAILS_LIST")) {
                out.add(new SkuDetails(json));
            }
            return new IabResult(OK, "Product details received.");
        } catch (RemoteException e) {
            return new IabResult(REMOTE_EXCEPTION, e.toString());
        } catch (JSONException | RuntimeException e) {
            return new IabResult(BAD_RESPONSE, e.toString());
        }
    }

    private IabResult queryInventory(IInAppBillingService service, boolean querySkuDetails, List<String> moreSkus, Inventory inventory) {
        try {
            Bundle owned = service.getPurchases(API_VERSION, mPackage, ITEM_TYPE_INAPP, null);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != OK) {
                return new IabResult(response, "Error querying owned items.");
            }
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            List<String> skus = new ArrayList<String>();
            // data and signatures are parallel lists matched by index; a purchase that fails
            // verify is left out, and the query still succeeds.
            for (int i = 0; i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
                    inventory.addPurchase(purchase);
                    skus.add(purchase.getSku());
                }
            }
            // moreSkus are appended after the owned SKUs, so details are requested for both; with
            // querySkuDetails false nothing is queried and the inventory holds purchases only.
            if (moreSkus != null) {
                skus.addAll(moreSkus);
            }
            if (querySkuDetails && !skus.isEmpty()) {
                List<SkuDetails> details = new ArrayList<SkuDetails>();
                IabResult result = querySkuDetails(service, ITEM_TYPE_INAPP, skus, details);
                // A failed details query fails the whole inventory, even though purchases were
                // already added.
                if (result.isFailure()) {
                    return result;
                }
                for (SkuDetails detail : details) {
                    inventory.addSkuDetails(detail);
                }
            }
            return new IabResult(OK, "Inventory received.");
        } catch (RemoteException e) {
            return new IabResult(REMOTE_EXCEPTION, e.toString());
        } catch (JSONException | RuntimeException e) {
            return new IabResult(BAD_RESPONSE, e.toString());
        }
    }

    /** Whether signature is the licence key's SHA1withRSA signature of json. */
    private boolean verify(String json, String signature) {
        // valid starts false, so a failure to build the key, decode the signature or verify ends
        // in false rather than an exception.
        boolean valid = false;
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT))));
            check.update(json.getBytes(StandardCharsets.UTF_8));
            valid = check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.d(TAG, "verification: " + e);
        }
        if (!valid) {
            Log.d(TAG, "Purchase signature verification failed.");
        }
        return valid;
    }

    private void debug(String message) {
        if (mDebug) {
            Log.d(TAG, message);
        }
    }
}
