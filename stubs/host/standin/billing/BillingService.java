/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, version 3), as the Play
 * Store app serves it: product details from the catalog in stubs/data/catalog.json, the purchases
 * it holds, consuming a held purchase by its token. It answers every buy request unpaid (response
 * 1, the buyer left); only a test, by overriding pays(), makes it hold the purchase and answer a
 * purchase screen that carries the purchase data and its signature. It signs purchase data with
 * an RSA key of its own (SHA1withRSA), which keys() gives.
 */
package standin.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public class BillingService extends IInAppBillingService.Stub {
    private static final KeyPair OWN_KEYS = generateKeys();

    /** Product details by SKU. */
    private final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    /** Held purchases by token: SKU, purchase data, signature. */
    private final Map<String, String[]> held = new LinkedHashMap<>();
    private int orders;

    public BillingService() {
        try {
            JSONArray items = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/catalog.json")), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i).put("type", "inapp");
                catalog.put(item.getString("productId"), item);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing catalog: " + e, e);
        }
    }

    /** Whether a buyer pays; the plain stand-in's buyers never do. */
    protected boolean pays() {
        return false;
    }

    /** The key pair that signs purchase data. */
    protected KeyPair keys() {
        return OWN_KEYS;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalog.containsKey(sku)) {
                details.add(catalog.get(sku).toString());
            }
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!catalog.containsKey(sku)) {
            return answer(4); // item unavailable
        }
        for (String[] purchase : held.values()) {
            if (purchase[0].equals(sku)) {
                return answer(7); // item already owned
            }
        }
        if (!pays()) {
            return answer(1); // the buyer left without paying
        }
        try {
            String token = UUID.randomUUID().toString();
            String data = new JSONObject().put("orderId", "GPA.3374-" + (++orders)).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys().getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.getEncoder().encodeToString(signer.sign());
            held.put(token, new String[] {sku, data, signature});
            Intent screen = new Intent("standin.billing.PURCHASE").putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
            Bundle answer = answer(0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), orders, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : held.values()) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return held.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
    }

    private static KeyPair generateKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
