/*
 * Stand-in for the publisher's platform API (SERVER_URL + /api/v1/*.ashx), served by StandInServer:
 * checks each request's appid and sign as NetHandler.GetUrl makes them and answers from in-memory
 * accounts, tokens, third-party bindings and Google orders; a receipt is delivered once, for an
 * order made, with the purchase made for it. Code 1 is success; a failure has another code and a
 * message.
 */
package standin.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class PlatformApi {
    /** The account owning each login key: "device:<deviceid>" or "<type>:<other>". */
    private static final Map<String, String> owners = new HashMap<>();
    /** Token to account. */
    private static final Map<String, String> tokens = new HashMap<>();
    /** Order to {account, product}. */
    private static final Map<String, String[]> orders = new HashMap<>();
    private static final Set<String> delivered = new HashSet<>();
    private static int lastAccount = 100000;
    private static int lastOrder;

    /** A refusal, answered with its code and message. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static synchronized JSONObject answer(String call, Map<String, String> q) throws Exception {
        try {
            String data = q.getOrDefault("data", "");
            if (!StandInServer.appId.equals(StandInServer.decode(q.get("appid")))) {
                throw new Refused(2, "unknown appid");
            }
            // The sign covers data as the client URL-encoded it, so it is checked before decoding.
            if (!StandInServer.md5(StandInServer.appKey + StandInServer.appId + data).equals(StandInServer.decode(q.get("sign")))) {
                throw new Refused(3, "wrong sign");
            }
            return answer(call, new JSONObject(StandInServer.decode(data)));
        } catch (Refused e) {
            return new JSONObject().put("code", e.code).put("message", e.getMessage());
        }
    }

    private static JSONObject answer(String call, JSONObject in) throws Exception {
        switch (call) {
            case "Initialize.ashx":
                return success();
            case "QuickLogin.ashx":
                return user(owner("device:" + required(in, "deviceid")), 1);
            case "ThirdVerify.ashx": {
                String type = required(in, "type");
                int userType = userType(type);
                String key = type + ":" + required(in, "other");
                if (in.optString("action").equals("1")) {
                    return user(owner(key), userType);
                }
                String account = required(in, "platformid");
                if (!in.optString("action").equals("2") || !owners.containsValue(account)) {
                    throw new Refused(5, "unknown action or platformid");
                }
                if (!owners.getOrDefault(key, account).equals(account)) {
                    throw new Refused(6, "account already bound to another");
                }
                owners.put(key, account);
                return user(account, userType);
            }
            case "GoogleCreateOrder.ashx": {
                String order = "GP" + (++lastOrder);
                orders.put(order, new String[] {account(in), required(in, "productid")});
                return success().put("order", order);
            }
            case "GoogleVerifyReceipt.ashx": {
                String order = in.optString("order");
                String[] made = orders.get(order);
                JSONObject purchase = receipt(in);
                if (made == null || !made[0].equals(account(in)) || !made[1].equals(in.optString("productid"))
                        || !purchase.optString("productId").equals(made[1])
                        || !purchase.optString("developerPayload").equals(order)
                        || in.optString("datasignature").isEmpty()) {
                    throw new Refused(7, "unknown order");
                }
                if (!delivered.add(order)) {
                    throw new Refused(8, "order already delivered");
                }
                return success().put("order", order);
            }
            case "Logout.ashx":
                if (tokens.remove(in.optString("token")) == null) {
                    throw new Refused(4, "invalid token");
                }
                return success();
            default:
                throw new Refused(9, "unknown call " + call);
        }
    }

    /** The purchase that Google Play returned, as the receipt carries it; none if it isn't JSON. */
    private static JSONObject receipt(JSONObject in) {
        try {
            return new JSONObject(in.optString("purchasedata"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("code", 1).put("message", "success");
    }

    private static String required(JSONObject in, String key) throws Refused {
        String value = in.optString(key);
        if (value.isEmpty()) {
            throw new Refused(5, "missing " + key);
        }
        return value;
    }

    /** The account of a login key, created on first use. */
    private static String owner(String key) {
        return owners.computeIfAbsent(key, k -> String.valueOf(++lastAccount));
    }

    private static String account(JSONObject in) throws Refused {
        String account = tokens.get(in.optString("token"));
        if (account == null) {
            throw new Refused(4, "invalid token");
        }
        return account;
    }

    /** The platform's user type: the login type, except Facebook (3), which NetHandler knows as 6. */
    private static int userType(String type) throws Refused {
        try {
            return type.equals("3") ? 6 : Integer.parseInt(type);
        } catch (NumberFormatException e) {
            throw new Refused(5, "unknown type " + type);
        }
    }

    /** A login answer with a new token and every field NetHandler.onUserInfo reads. */
    private static JSONObject user(String account, int userType) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        String email = "";
        int bound = 0;
        for (Map.Entry<String, String> owner : owners.entrySet()) {
            if (owner.getValue().equals(account) && !owner.getKey().startsWith("device:")) {
                bound = 1;
                email = owner.getKey().startsWith("4:") ? owner.getKey().substring(2) : email;
            }
        }
        return success().put("accountid", account).put("token", token).put("usertype", userType)
                .put("email", email).put("isbind", bound).put("isbindemail", email.isEmpty() ? 0 : 1)
                .put("mobile", "").put("nickname", "player" + account).put("realaccountname", "zx" + account);
    }
}
