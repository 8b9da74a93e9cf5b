/*
 * Drives Google Play billing through ZenranexSDK's static calls and through JoySdk, reading each
 * answer as JSON from the last matching Lua call. start puts the test's billing binder into
 * Host.billing before the activity is built. That binder is null in most tests, a bare Binder that
 * is no billing service, or PaidBilling, whose buyers pay and whose purchases are signed with
 * KEYS. An IabHelper made with publicKey() therefore accepts PaidBilling's purchases, while the
 * game's own key refuses them, and the last test uses this to reach both outcomes.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;

import com.google.pay.IabHelper;
import com.google.pay.IabResult;
import com.google.pay.Inventory;
import com.google.pay.Purchase;
import com.zenranex.joy.JoySdk;
import com.zenranex.joy.JoySdkListener;
import com.zenranex.joy.TransInf;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;

import standin.Host;
import standin.billing.BillingService;

/** Google Play billing's jobs, driven as Lua (or a Java caller) drives them, then its rules. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    private static final String SKU_199 = "com.cylevan.game.prince.199";
    private static final String SKU_499 = "com.cylevan.game.prince.499";
    private static final String SKU_999 = "com.cylevan.game.prince.999";
    /** The test's own licence key pair. */
    private static final KeyPair KEYS = keys();

    /** Google Play billing whose buyers pay; it signs with the test's key. */
    static class PaidBilling extends BillingService {
        /**
         * Only pays and keys are overridden. KEYS is made once when the class loads, so the
         * purchases signed here and publicKey always belong to the same pair.
         */
        @Override
        protected boolean pays() {
            return true;
        }

        @Override
        protected KeyPair keys() {
            return KEYS;
        }
    }

    private AppActivity activity;

    @Test
    public void requestAllProductSendsTheSixProducts() throws Exception {
        start(null);
        ZenranexSDK.requestAllProduct();
        Host.settle();
        JSONObject store = lua("JavaToLuaTransferStoreInfo");
        assertEquals(0, store.getInt("iResult"));
        // Every SKU in productID_Array must be priced in USD.
        for (String sku : ZenranexSDK.productID_Array) {
            assertEquals("USD", store.getJSONObject(sku).getString("cType"));
        }
        JSONObject bag = store.getJSONObject(SKU_499);
        assertEquals("4.99", bag.getString("price"));
        assertEquals("Bag of Crowns", bag.getString("title"));
        assertEquals("160 crowns for the prince's treasury.", bag.getString("description"));
        // Nothing is owned yet, so no purchase is held for consumption.
        assertTrue(ZenranexSDK.inventory_list.isEmpty());
    }

    @Test
    public void payAsynAnswersUnpaidBeforeAndAfterRequestAllProduct() throws Exception {
        start(null);
        ZenranexSDK.PayAsyn(0, "x");
        Host.settle();
        assertEquals(0, lua("JavaToLuaResultCallBack").getInt("resultCode"));

        ZenranexSDK.requestAllProduct();
        Host.settle();
        // requestAllProduct sets googleplay_iap, yet with this billing PayAsyn still answers 0 and
        // asks Lua for no item.
        assertTrue(ZenranexSDK.googleplay_iap);
        // Clearing means lua() must find a second answer; otherwise the earlier resultCode 0 would
        // pass the check on its own.
        Host.lua().clear();
        ZenranexSDK.PayAsyn(0, "x");
        Host.settle();
        assertEquals(0, lua("JavaToLuaResultCallBack").getInt("resultCode"));
        assertNull(Host.last("JavaToLuaRequestItem"));
    }

    @Test
    public void payAnswersUnpaidWithThePlatformOrder() {
        start(null);
        ZenranexSDK.login(1);
        Host.settle();
        ZenranexSDK.pay(0, SKU_499, "cp");
        Host.settle();
        String paid = Host.last("payCb");
        // The answer is payCb, code 0, a non-blank platform order and the SKU, with the dots
        // escaped for the regular expression.
        assertTrue(paid, paid.matches("payCb 0 \\S+ " + SKU_499.replace(".", "\\.")));
    }

    @Test
    public void checkOngoingPurchasesAnswersOnGoingCb() {
        start(null);
        // Two SKUs go in one space-separated string; with nothing stored, the answer lists none.
        ZenranexSDK.checkOngoingPurchases(SKU_199 + " " + SKU_999);
        Host.settle();
        assertEquals("onGoingCb ", Host.last("onGoingCb"));
    }

    @Test
    public void consumeOrderAndRepairConsumeOrderWithNothingHeldChangeNothing() {
        start(null);
        ZenranexSDK.requestAllProduct();
        Host.settle();
        // A copy of the Lua calls so far; the calls below must add nothing to it.
        List<String> before = new ArrayList<String>(Host.lua());
        ZenranexSDK.ConsumeOrder(SKU_199);
        ZenranexSDK.repairConsumeOrder();
        Host.settle();
        assertEquals(before, Host.lua());
        assertTrue(ZenranexSDK.inventory_list.isEmpty());
    }

    @Test
    public void querySkuDetailsAnswersCode11WithTheKnownSkus() throws Exception {
        // JoySdk is set up here as a Java caller sets it up, without ZenranexSDK.init.
        activity = Host.start();
        final List<String> answers = new ArrayList<String>();
        JoySdk.getInstance().init(activity, 20, new JoySdkListener() {
            public void onFinished(int code, String message) {
                answers.add(code + " " + message);
            }

            public void requestAllProductCallback(ArrayList<TransInf> skuList, List<Purchase> inventory) {
            }

            public void onPayCallback(boolean result, Purchase purchase) {
            }

            public void onConsumeOrderCallback(boolean result, Purchase purchase) {
            }
        });
        Host.settle();
        JoySdk.getInstance().querySkuDetails(new ArrayList<String>(Arrays.asList(SKU_199, SKU_499, SKU_999)));
        Host.settle();
        // Details come back in the order they were asked for, with the 199 SKU first and the 999
        // SKU last.
        JSONArray skus = skus(answers);
        assertEquals(3, skus.length());
        JSONObject pouch = skus.getJSONObject(0);
        assertEquals(SKU_199, pouch.getString("sku"));
        assertEquals("$1.99", pouch.getString("price"));
        // priceAmountMicros is expected as the string 1.99, not as a count of micros.
        assertEquals("1.99", pouch.getString("priceAmountMicros"));
        assertEquals("Pouch of Crowns", pouch.getString("title"));
        assertEquals(SKU_999, skus.getJSONObject(2).getString("sku"));

        // An unknown SKU gets no details; any kind of list is taken.
        JoySdk.getInstance().querySkuDetails(Arrays.asList("com.cylevan.game.prince.1", SKU_499));
        Host.settle();
        skus = skus(answers);
        assertEquals(1, skus.length());
        assertEquals(SKU_499, skus.getJSONObject(0).getString("sku"));
    }

    @Test
    public void withoutBillingServiceSetupFailsUnavailableAndPayFails() throws Exception {
        start(new Binder());
        assertEquals(1, lua("JavaToLuaInitCb").getInt("flags"));
        // A one-element array lets the lambda store its result, because locals used in a lambda
        // must be effectively final.
        final IabResult[] setup = new IabResult[1];
        new IabHelper(activity, publicKey()).startSetup(result -> setup[0] = result);
        Host.settle();
        // Setup answers response 3, billing unavailable, even though init still answered flags 1.
        assertEquals(3, setup[0].getResponse());

        ZenranexSDK.pay(0, SKU_499, "cp");
        Host.settle();
        // Pay fails without an order, leaving two spaces where the order would be.
        assertEquals("payCb 0  " + SKU_499, Host.last("payCb"));
    }

    @Test
    public void paidPurchasesPassOnlyTheKeyTheyAreSignedWith() throws Exception {
        start(new PaidBilling());
        ZenranexSDK.requestAllProduct();
        Host.settle();
        // The game's key is the placeholder: its paid purchase fails verification...
        ZenranexSDK.PayAsyn(1, "order-1");
        Host.settle();
        // The purchase screen's paid answer is handed to the activity under request code 10001.
        activity.onActivityResult(10001, Activity.RESULT_OK, purchaseScreen());
        Host.settle();
        assertEquals(0, lua("JavaToLuaResultCallBack").getInt("resultCode"));
        assertNull(Host.last("JavaToLuaRequestItem"));
        // ...and so does the owned purchase that billing now holds.
        ZenranexSDK.requestAllProduct();
        Host.settle();
        // The SKU_499 purchase stays owned in billing, but it fails the game key's check as well,
        // so nothing is held.
        assertTrue(ZenranexSDK.inventory_list.isEmpty());

        // With the test's key, a purchase and the owned ones pass.
        IabHelper helper = new IabHelper(activity, publicKey());
        helper.startSetup(result -> { });
        Host.settle();
        final Purchase[] bought = new Purchase[1];
        helper.launchPurchaseFlow(activity, SKU_199, 10001, (result, purchase) -> bought[0] = purchase, "order-2");
        Host.settle();
        helper.handleActivityResult(10001, Activity.RESULT_OK, purchaseScreen());
        assertEquals("order-2", bought[0].getDeveloperPayload());
        final Inventory[] owned = new Inventory[1];
        helper.queryInventoryAsync((result, inventory) -> owned[0] = inventory);
        Host.settle();
        // The owned SKU_499 purchase still carries order-1, the payload of the PayAsyn purchase
        // above, because it was never consumed.
        assertEquals("order-1", owned[0].getPurchase(SKU_499).getDeveloperPayload());
        assertEquals("Pouch of Crowns", owned[0].getSkuDetails(SKU_199).getTitle());

        // Held in inventory_list: resent for delivery, then consumed.
        ZenranexSDK.inventory_list.add(bought[0]);
        // The held purchase is sent to Lua again as JavaToLuaRequestItem, with its JSON, its
        // signature and its payload as orderData.
        ZenranexSDK.repairConsumeOrder();
        Host.settle();
        JSONObject item = lua("JavaToLuaRequestItem");
        assertEquals(SKU_199, item.getString("sku"));
        assertEquals(bought[0].getOriginalJson(), item.getString("original"));
        assertEquals(bought[0].getSignature(), item.getString("signature"));
        assertEquals("order-2", item.getString("orderData"));
        // Consuming answers resultCode 2 with the purchase as JSON in data, and removes the
        // purchase from inventory_list.
        ZenranexSDK.ConsumeOrder(SKU_199);
        Host.settle();
        JSONObject consumed = lua("JavaToLuaResultCallBack");
        assertEquals(2, consumed.getInt("resultCode"));
        assertEquals(SKU_199, new JSONObject(consumed.getString("data")).getString("sku"));
        assertTrue(ZenranexSDK.inventory_list.isEmpty());

        // Billing no longer holds it: consuming it again fails.
        ZenranexSDK.inventory_list.add(bought[0]);
        ZenranexSDK.ConsumeOrder(SKU_199);
        Host.settle();
        assertEquals(3, lua("JavaToLuaResultCallBack").getInt("resultCode"));
    }

    /**
     * The binder is stored before the activity starts and the SDK is initialised.
     */
    private void start(IBinder billing) {
        Host.billing = billing;
        activity = Host.start();
        ZenranexSDK.init();
        Host.settle();
    }

    /** The JSON that Lua's global function got last. */
    private static JSONObject lua(String function) throws JSONException {
        // Host.last is asked with the name plus a space. If nothing matches, the assertion message
        // lists every recorded Lua call. The JSON after the name and its space is returned.
        String call = Host.last(function + " ");
        assertNotNull(function + " not called: " + Host.lua(), call);
        return new JSONObject(call.substring(function.length() + 1));
    }

    /** The SKUs of the last answer, which is code 11. */
    private static JSONArray skus(List<String> answers) throws JSONException {
        // The newest answer must be code 11; substring(3) drops "11 ", and the rest holds the skus
        // array.
        String last = answers.get(answers.size() - 1);
        assertTrue(last, last.startsWith("11 "));
        return new JSONObject(last.substring(3)).getJSONArray("skus");
    }

    /** The purchase screen that the last purchase flow started, as it answers when the buyer paid. */
    private Intent purchaseScreen() {
        // Works only after a purchase flow has started, because it reads the last IntentSender
        // request.
        RoboIntentSender screen = (RoboIntentSender) shadowOf(activity).getLastIntentSenderRequest().intentSender;
        return shadowOf(screen.getPendingIntent()).getSavedIntent();
    }

    private static String publicKey() {
        // getEncoded gives the X.509 form of the public key, which is Base64-encoded without line
        // wrapping.
        return Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static KeyPair keys() {
        try {
            // A 2048-bit RSA pair; NoSuchAlgorithmException is rethrown unchecked so that keys()
            // can initialise a static field.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
