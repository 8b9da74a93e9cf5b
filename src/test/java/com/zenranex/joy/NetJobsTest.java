/*
 * Checks init, login, logout, bind, and Google Play order and receipt handling against the game
 * server. These are driven both as Lua drives them through ZenranexSDK and by calling NetHandler
 * and Verification directly with this test as their listener. The listener methods turn each
 * answer into a short string in results, and order answers also keep their TransInf in orders.
 * start sets google.accounts before building the activity, and the property is cleared after each
 * test. Server addresses and keys come from the app's meta-data, which one test rewrites to reach
 * a closed port and a reply that is not JSON.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;
import com.utils.FileUtils;
import com.utils.Native2AsciiUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ZenranexSDK;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** The server jobs (PROJECT.md jobs 1, 2, 3, 6, 8) and the rules NetHandler and Verification rest on. */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest implements NetHandlerListener, VerificationListener {
    private static final String SKU = "com.cylevan.game.prince.499";

    private AppActivity activity;
    /** What reached this test as a Java caller of NetHandler and Verification. */
    private final List<String> results = new ArrayList<String>();
    /**
     * Filled by onNetGooglePayOrderFinished, so a test can verify the very order the server
     * created.
     */
    private final List<TransInf> orders = new ArrayList<TransInf>();

    /**
     * A null list leaves the property unset; otherwise it is set before Host.start and
     * ZenranexSDK.init run.
     */
    private void start(String googleAccounts) {
        if (googleAccounts != null) {
            System.setProperty("google.accounts", googleAccounts);
        }
        activity = Host.start();
        ZenranexSDK.init();
        Host.settle();
    }

    @After
    public void clearAccounts() {
        System.clearProperty("google.accounts");
    }

    /** The last JavaToLualoginCb's JSON. */
    private static JSONObject loginCb() throws Exception {
        // Host.last returns the whole call with the name included, so the name and its space are
        // cut off before parsing.
        return new JSONObject(Host.last("JavaToLualoginCb ").substring("JavaToLualoginCb ".length()));
    }

    private String meta(String key) {
        return Native2AsciiUtils.getMetaData(activity, key);
    }

    @Test
    public void initAnswersLuaWithTheChannel() {
        start(null);
        assertEquals("JavaToLuaInitCb {\"flags\":1,\"channel\":3001}", Host.last("JavaToLuaInitCb"));
    }

    @Test
    public void login1LogsInTheDevicesAccountChecksItWithTheGameServerAndSavesIt() throws Exception {
        start(null);
        ZenranexSDK.login(1);
        Host.settle();
        JSONObject cb = loginCb();
        assertEquals(1, cb.getInt("flags"));
        assertEquals(3001, cb.getInt("channel"));
        String userId = cb.getString("userId");
        // The session is Base64 without line wrapping over UTF-8 JSON, and its platformid must
        // equal the userId handed to Lua.
        JSONObject session = new JSONObject(new String(Base64.decode(cb.getString("session"), Base64.NO_WRAP), "UTF-8"));
        assertEquals(userId, session.getString("platformid"));
        assertEquals("haiwai", session.getString("channel"));
        assertTrue(session.getString("sign").length() == 32 && !session.getString("logintime").isEmpty());
        // The account is saved to the user config with usertype 1, the login type that was used.
        JSONObject saved = new JSONObject(FileUtils.readUserConfig(activity));
        assertEquals(userId, saved.getString("accountid"));
        assertEquals(1, saved.getInt("usertype"));

        // A second login(1) must give the same userId, so the saved account is reused rather than
        // a new one being made.
        Host.lua().clear();
        ZenranexSDK.login(1);
        Host.settle();
        assertEquals(userId, loginCb().getString("userId"));
    }

    @Test
    public void login4LogsInTheFirstGoogleAccountAndNothingHappensWithoutOne() throws Exception {
        start(null);
        // Without a Google account, login(4) makes no Lua call at all, so the count of calls stays
        // the same.
        int calls = Host.lua().size();
        ZenranexSDK.login(4);
        Host.settle();
        assertEquals(calls, Host.lua().size());

        // nanoTime makes the email new on each run. The second address in the list goes unused,
        // because the saved email is the first.
        String google = "player" + System.nanoTime() + "@example.com";
        start(google + ",second@example.com");
        ZenranexSDK.login(4);
        Host.settle();
        assertEquals(1, loginCb().getInt("flags"));
        String userId = loginCb().getString("userId");
        JSONObject saved = new JSONObject(FileUtils.readUserConfig(activity));
        assertEquals(userId, saved.getString("accountid"));
        assertEquals(google, saved.getString("email"));
        assertEquals(4, saved.getInt("usertype"));
        ZenranexSDK.login(4);
        Host.settle();
        assertEquals(userId, loginCb().getString("userId"));

        // A name that is none of the device's accounts is asked for again; a result without the
        // account is a failed login.
        JoySdk.getInstance().setGoogleID("nobody@example.com");
        JoySdk.getInstance().login(activity, 4);
        assertEquals("请输入google账号", ShadowToast.getTextOfLatestToast());
        // An empty JSON object carries no account, so the last line logged under ZenranexSDK.TAG
        // is the login failure.
        JoySdk.getInstance().onGoogleAuthResult("{}");
        assertEquals("JoyCode.LOGIN_FAIL", ShadowLog.getLogsForTag(ZenranexSDK.TAG).get(
                ShadowLog.getLogsForTag(ZenranexSDK.TAG).size() - 1).msg);
    }

    @Test
    public void logoutEndsTheSavedUsersSessionAndDeletesIt() {
        start(null);
        ZenranexSDK.login(1);
        Host.settle();
        ZenranexSDK.logout();
        Host.settle();
        // The first logout adds one success line, and the user config becomes empty.
        assertEquals(1, logouts());
        assertEquals("", FileUtils.readUserConfig(activity));

        // With no saved user, a second logout logs no success, so the count stays at 1.
        ZenranexSDK.logout();
        Host.settle();
        assertEquals(1, logouts());
    }

    /**
     * Counts log lines under the literal tag TAG whose message is exactly LOGOUT_SUCCESE:success,
     * spelling included.
     */
    private static long logouts() {
        return ShadowLog.getLogsForTag("TAG").stream().filter(log -> log.msg.equals("LOGOUT_SUCCESE:success")).count();
    }

    @Test
    public void aWrongKeyIsRefused() throws Exception {
        start(null);
        // With the real appId and a wrong key, init and login both answer false.
        NetHandler net = new NetHandler(activity, meta("appId"), "wrong-key", this);
        net.init(activity);
        Host.settle();
        net.login(activity);
        Host.settle();
        // Verification answers false with channel 3001 and an empty message, and nothing is saved
        // to the user config.
        new Verification(activity).login("100001", Volley.newRequestQueue(activity), meta("appId"), meta("ldGameId"),
                meta("channel"), "wrong-key", meta("loginVerifyUrl"), this);
        Host.settle();
        assertEquals(Arrays.asList("init false", "login false", "verification false 3001 "), results);
        assertEquals("", FileUtils.readUserConfig(activity));
    }

    @Test
    public void aServerUnreachableOrAnsweringNoJsonIsAFailureAndKeepsPurchasesLeftInTheDatabase() throws Exception {
        start(null);
        String closed;
        // Binding port 0 picks a free port. The socket closes at the end of the block, leaving an
        // address where nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://localhost:" + socket.getLocalPort();
        }
        // A server that answers every call with an error page.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Status 200 with an HTML body, so the failure below comes from the reply not being JSON
        // rather than from an error status.
        page.createContext("/", exchange -> {
            byte[] body = "<html>Service Unavailable</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        // One unsent purchase is put in the database, and the size check of 1 shows that each
        // failed call leaves its row in place.
        TransInf left = new TransInf();
        left.order = "left" + System.nanoTime();
        left.sku = SKU;
        new TransDbHelper(activity).insert(left);
        for (String server : Arrays.asList(closed, "http://127.0.0.1:" + page.getAddress().getPort())) {
            // Cleared for each server, so both servers must produce the same expected list.
            results.clear();
            // SERVER_URL in the package meta-data is replaced before the NetHandler below is
            // built, pointing it at this server.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .applicationInfo.metaData.putString("SERVER_URL", server);
            NetHandler net = new NetHandler(activity, meta("appId"), meta("appKey"), this);
            net.init(activity);
            Host.settle();
            // With the server failing, the leak check answers an empty list and verifying the
            // stored order answers false.
            net.verifyLeakGooglePay(activity, null);
            Host.settle();
            net.verifyGooglePay(activity, left);
            Host.settle();
            new Verification(activity).login("100001", Volley.newRequestQueue(activity), meta("appId"), meta("ldGameId"),
                    meta("channel"), meta("ldGameKey"), server + "/game/login", this);
            Host.settle();
            assertEquals(Arrays.asList("init false", "leak []", "verify false " + left.order,
                    "verification false 3001 "), results);
            assertEquals(1, new TransDbHelper(activity).select().size());
        }
        page.stop(0);
    }

    @Test
    public void aGoogleAccountBindsToOnePlatformAccountOnly() {
        // A fresh Google account logs in and binds with flags 1. After login(1) switches to the
        // device's account, binding the same Google account is refused with flags 0.
        start("bound" + System.nanoTime() + "@example.com");
        ZenranexSDK.login(4);
        Host.settle();
        ZenranexSDK.bind(4);
        Host.settle();
        assertEquals("JavaToLuaZenranexFBBindCb {\"flags\":1}", Host.last("JavaToLuaZenranexFBBindCb"));

        ZenranexSDK.login(1);
        Host.settle();
        ZenranexSDK.bind(4);
        Host.settle();
        assertEquals("JavaToLuaZenranexFBBindCb {\"flags\":0}", Host.last("JavaToLuaZenranexFBBindCb"));
    }

    @Test
    public void aReceiptIsDeliveredOnlyForAnOrderMadeAndOnlyOnce() throws Exception {
        start(null);
        NetHandler net = new NetHandler(activity, meta("appId"), meta("appKey"), this);
        // The first three answers are the login, the refusal of an order the server never made,
        // and the new order for SKU.
        net.login(activity);
        Host.settle();
        TransInf unknown = new TransInf();
        unknown.order = "no-such-order";
        unknown.sku = SKU;
        net.verifyGooglePay(activity, unknown);
        Host.settle();
        TransInf wanted = new TransInf();
        wanted.sku = SKU;
        net.getGooglePayOrder(activity, wanted);
        Host.settle();
        assertEquals(Arrays.asList("login true", "verify false no-such-order", "order true " + SKU), results);
        // The receipt must hold the purchase that Google Play returned for this order.
        TransInf ordered = orders.get(0);
        // Without Google purchase data, the receipt is refused even for a real order.
        net.verifyGooglePay(activity, ordered);
        Host.settle();
        // The purchase data names SKU and carries the server's order as developerPayload.
        ordered.googlePurchaseData = new JSONObject().put("orderId", "GPA.1").put("productId", SKU)
                .put("developerPayload", ordered.order).put("purchaseToken", "t1").toString();
        ordered.googleSignature = "c2lnbmF0dXJl";
        net.verifyGooglePay(activity, ordered);
        Host.settle();
        // Sending the same receipt again is refused, so an order is delivered only once.
        net.verifyGooglePay(activity, ordered);
        Host.settle();
        // subList(3, ...) skips the three answers already checked above.
        assertEquals(Arrays.asList("verify false " + ordered.order, "verify true " + ordered.order,
                "verify false " + ordered.order), results.subList(3, results.size()));
    }

    @Test
    public void checkOngoingPurchasesSendsPurchasesLeftInTheDatabaseAndListsThoseDelivered() throws Exception {
        start(null);
        ZenranexSDK.login(1);
        Host.settle();
        ZenranexSDK.pay(0, SKU, "cp");
        Host.settle();
        TransInf left = new TransInf();
        // payCb has the form "payCb 0 <order> <sku>", so token 2 after splitting on spaces is the
        // platform order.
        left.order = Host.last("payCb").split(" ")[2];
        left.sku = SKU;
        left.googlePurchaseData = new JSONObject().put("productId", SKU).put("developerPayload", left.order).toString();
        left.googleSignature = "c2lnbmF0dXJl";
        new TransDbHelper(activity).insert(left);
        // A second row for another SKU without purchase data; only SKU is listed back as
        // delivered.
        TransInf refused = new TransInf();
        refused.order = "refused" + System.nanoTime();
        refused.sku = "com.cylevan.game.prince.999";
        new TransDbHelper(activity).insert(refused);
        ZenranexSDK.checkOngoingPurchases(SKU);
        Host.settle();
        assertEquals("onGoingCb " + SKU + " ", Host.last("onGoingCb"));
        // Both rows are gone from the database afterwards, the delivered one and the other.
        assertTrue(new TransDbHelper(activity).select().isEmpty());
    }

    /**
     * Each listener method adds one line to results; the order and verify lines also name the SKU
     * or the order id.
     */
    @Override
    public void onNetInitFinished(boolean success) {
        results.add("init " + success);
    }

    @Override
    public void onNetLoginFinished(boolean success) {
        results.add("login " + success);
    }

    @Override
    public void onNetBindFinished(boolean success, String bindType, int bindRet) {
        // Only success is recorded; bindType and bindRet are ignored.
        results.add("bind " + success);
    }

    @Override
    public void onNetLogOutFinished(boolean success) {
        results.add("logout " + success);
    }

    @Override
    public void onNetGooglePayOrderFinished(boolean success, TransInf info) {
        orders.add(info);
        results.add("order " + success + " " + info.sku);
    }

    @Override
    public void onNetVerifyGooglePayFinished(boolean success, TransInf info) {
        results.add("verify " + success + " " + info.order);
    }

    @Override
    public void onNetVerifyLeakGooglePayFinished(List<TransInf> infos) {
        results.add("leak " + infos);
    }

    @Override
    public void onVerificationFinished(Boolean result, String channel, String msg) {
        results.add("verification " + result + " " + channel + " " + msg);
    }
}
