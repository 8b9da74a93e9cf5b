/*
 * Drives Facebook sign-in, bind, profile, share, invite and friends calls as Lua does through
 * ZenranexSDK and as a Java caller does through JoySdk. The facebook.user system property picks
 * who signs in: when it is set, that id signs in, and when it is cleared, sign-in fails. Answers
 * to Lua are read with Host.last and Host.lua. Answers to a Java caller land in results through
 * the listener that listen installs. Each call is followed by Host.settle before its answer is
 * checked.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.pay.Purchase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ZenranexSDK;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

/** Facebook jobs (PROJECT.md jobs 4, 5, 12, 13 and JoySdk's Facebook calls) and Facebook's rules. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
    /**
     * The Facebook id signed in by default; assertions expect it back as the userId of login
     * callbacks, as the profile id and in the 101 answer.
     */
    private static final String USER = "100001";

    private AppActivity activity;
    /** "code message" of every result that reached the listener of a Java caller of JoySdk. */
    private final List<String> results = new ArrayList<String>();

    /**
     * The property is set before Host.start and ZenranexSDK.init, so each test begins signed in as
     * USER unless it clears the property itself.
     */
    @Before
    public void start() {
        System.setProperty("facebook.user", USER);
        activity = Host.start();
        ZenranexSDK.init();
        Host.settle();
    }

    /**
     * System properties are shared by the whole JVM, so clearing it keeps this sign-in out of
     * tests that run later.
     */
    @After
    public void signOut() {
        System.clearProperty("facebook.user");
    }

    @Test
    public void loginFBSignsInTheNamedUserThenLogsInOnThePlatform() {
        ZenranexSDK.loginFB();
        Host.settle();
        assertEquals("JavaToLuaFBLoginCb {\"flags\":1,\"userId\":\"" + USER + "\"}", Host.last("JavaToLuaFBLoginCb"));
        // Host.lua keeps calls in the order they arrived, so the Facebook login answer must come
        // before the platform login answer.
        assertTrue(Host.lua().indexOf(Host.last("JavaToLuaFBLoginCb")) < Host.lua().indexOf(Host.last("JavaToLualoginCb")));
        assertTrue(Host.last("JavaToLualoginCb").contains("\"flags\":1"));

        System.clearProperty("facebook.user");
        ZenranexSDK.loginFB();
        Host.settle();
        assertEquals("JavaToLuaFBLoginCb {\"flags\":0,\"userId\":\"\"}", Host.last("JavaToLuaFBLoginCb"));
    }

    @Test
    public void bindFacebookAfterALoginUnlessThePlatformOrTheUserRefuses() {
        ZenranexSDK.loginFB();
        Host.settle();
        ZenranexSDK.login(1);
        Host.settle();
        // A second Facebook user, not the one who signed in through loginFB, is bound to the
        // platform account opened by login(1).
        System.setProperty("facebook.user", "100002");
        ZenranexSDK.bind(3);
        Host.settle();
        assertEquals("JavaToLuaFBBindLoginCb {\"flags\":1,\"userId\":\"100002\"}", Host.last("JavaToLuaFBBindLoginCb"));
        assertEquals("JavaToLuaZenranexFBBindCb {\"flags\":1}", Host.last("JavaToLuaZenranexFBBindCb"));

        // USER already has an account of their own (the loginFB above): the platform refuses.
        System.setProperty("facebook.user", USER);
        // Clearing the recorded calls means the assertions below can only pass on answers from
        // this bind, not the previous one.
        Host.lua().clear();
        ZenranexSDK.bind(3);
        Host.settle();
        assertEquals("JavaToLuaFBBindLoginCb {\"flags\":1,\"userId\":\"" + USER + "\"}", Host.last("JavaToLuaFBBindLoginCb"));
        assertEquals("JavaToLuaZenranexFBBindCb {\"flags\":0}", Host.last("JavaToLuaZenranexFBBindCb"));

        // When signed out, the Facebook step itself fails, and the platform bind then also answers
        // flags 0.
        System.clearProperty("facebook.user");
        Host.lua().clear();
        ZenranexSDK.bind(3);
        Host.settle();
        assertEquals("JavaToLuaFBBindLoginCb {\"flags\":0,\"userId\":\"\"}", Host.last("JavaToLuaFBBindLoginCb"));
        assertEquals("JavaToLuaZenranexFBBindCb {\"flags\":0}", Host.last("JavaToLuaZenranexFBBindCb"));
    }

    @Test
    public void getMyFBDataAnswersTheProfileOnlyWhenSignedIn() throws Exception {
        ZenranexSDK.getMyFBData();
        Host.settle();
        // When signed out, nothing is sent to Lua, so no callback is found.
        assertNull(Host.last("JavaToLuaGetMyFBDataCb"));

        ZenranexSDK.loginFB();
        Host.settle();
        ZenranexSDK.getMyFBData();
        Host.settle();
        // The prefix JavaToLuaGetMyFBDataCb plus its space is 23 characters, so substring(23)
        // leaves just the profile JSON.
        JSONObject me = new JSONObject(Host.last("JavaToLuaGetMyFBDataCb ").substring(23));
        assertEquals(USER, me.getString("id"));
        assertEquals("Ann Lee", me.getString("name"));
        assertEquals("ann.lee@example.com", me.getString("email"));
        assertEquals(50, me.getJSONObject("picture").getJSONObject("data").getInt("width"));
    }

    @Test
    public void sharesAndInvitesAnswerJoySdksListener() throws Exception {
        // Only codes 12 to 15 are compared below, so other answers the listener gets in between do
        // not disturb the expected order.
        listen();
        // A real 8 by 8 PNG gives the file photo share a picture to post; none.png is never
        // written.
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ZenranexSDK.sharedLink("https://game.example/prince", "Prince", "Play with me", "https://game.example/p.png");
        Host.settle();
        ZenranexSDK.sharedLink("", "Prince", "Play with me", "");
        Host.settle();
        // No Facebook app on the device: the photo share asks for publish_actions first, then posts.
        ZenranexSDK.sharedPhoto("https://game.example/p.png", "Prince", "", "1");
        Host.settle();
        ZenranexSDK.sharedPhoto(image.getPath(), "Prince", "1", "1");
        Host.settle();
        ZenranexSDK.sharedPhoto(new File(activity.getCacheDir(), "none.png").getPath(), "Prince", "1", "1");
        Host.settle();
        ZenranexSDK.inviteFriends("https://fb.me/prince", "https://game.example/p.png");
        Host.settle();
        ZenranexSDK.inviteFriends("", "https://game.example/p.png");
        Host.settle();
        // The answers arrive in call order: both link shares succeed, the URL and file photo
        // shares succeed, the missing file answers 13, the invite with a link answers 14 and the
        // one without a link answers 15.
        assertEquals(Arrays.asList("12 linkSuccess", "12 linkSuccess", "12 imgSuccess", "12 imgSuccess",
                "13 imgFail", "14 success", "15 fail"), results(12, 15));
    }

    @Test
    public void friendsPagesAndAppFriendsForAJavaCaller() throws Exception {
        JoySdk joy = listen();
        joy.login(activity, 3);
        Host.settle();
        // The first argument comes back as the picture height of 100, and two friends come per
        // page, so paging gives 100002 and 100003, then 100004 and 100005.
        joy.getFriendsMsg("100", "50", "2");
        Host.settle();
        assertEquals("100002 100003", ids(last(16)));
        JSONObject picture = new JSONObject(last(16)).getJSONArray("data").getJSONObject(0).getJSONObject("picture");
        assertEquals(100, picture.getJSONObject("data").getInt("height"));
        assertTrue(joy.isNext());
        joy.next();
        Host.settle();
        assertEquals("100004 100005", ids(last(16)));
        joy.previous();
        Host.settle();
        assertEquals("100002 100003", ids(last(16)));

        // Code 18 lists only 100002 and 100004, a subset of the paged friends.
        joy.getMyAppLacationFriendsMsg("2");
        Host.settle();
        assertEquals("100002 100004", ids(last(18)));

        // Counting from the current size checks that sharedText adds exactly one answer, and that
        // this answer is a code 12 share result.
        int before = results.size();
        joy.sharedText();
        Host.settle();
        assertEquals(1, results.size() - before);
        assertTrue(results.get(before).startsWith("12 "));
    }

    @Test
    public void aCancelledLoginDropsThePendingPhotoShare() {
        listen();
        // When signed out, the photo share first needs a login, which fails. The later successful
        // loginFB answers 101 and gives no share result for the dropped request.
        System.clearProperty("facebook.user");
        ZenranexSDK.sharedPhoto("https://game.example/p.png", "Prince", "", "");
        Host.settle();
        System.setProperty("facebook.user", USER);
        ZenranexSDK.loginFB();
        Host.settle();
        assertTrue(results.contains("101 " + USER));
        assertEquals(0, results(12, 13).size());
    }

    @Test
    public void readPagingKeepsPagingOnlyForAPageWithData() {
        Facebook facebook = new Facebook(activity, JoySdk.getInstance());
        facebook.readPaging("{\"data\":[{\"id\":\"1\"}],\"paging\":{\"next\":\"n\",\"previous\":\"p\"}}");
        assertEquals("n", facebook.nextStr);
        assertEquals("p", facebook.previousStr);
        // The last page has no next link; an empty page may have no paging at all.
        facebook.readPaging("{\"data\":[{\"id\":\"2\"}],\"paging\":{\"previous\":\"p\"}}");
        assertNull(facebook.nextStr);
        assertEquals("p", facebook.previousStr);
        // An empty page clears previousStr, even though the page before it set one.
        facebook.readPaging("{\"data\":[]}");
        assertNull(facebook.previousStr);
    }

    @Test
    public void getFriendsMsgAnswersNothingWithoutAPictureSizeOrASignedInUser() {
        JoySdk joy = listen();
        joy.getFriendsMsg("100", "50", "2");
        Host.settle();
        joy.login(activity, 3);
        Host.settle();
        // An empty first size or a null second size also answers nothing, so code 16 never
        // appears.
        joy.getFriendsMsg("", "50", "2");
        joy.getFriendsMsg("100", null, "2");
        Host.settle();
        assertEquals(0, results(16, 16).size());
    }

    /** Re-initialises JoySdk as a Java caller does, with a listener that records every result. */
    private JoySdk listen() {
        // Only onFinished records anything; the three billing callbacks do nothing, and the
        // singleton is returned for direct calls.
        JoySdk.getInstance().init(activity, 20, new JoySdkListener() {
            @Override
            public void onFinished(int code, String message) {
                results.add(code + " " + message);
            }

            @Override
            public void requestAllProductCallback(ArrayList<TransInf> skuList, List<Purchase> inventory) {
            }

            @Override
            public void onPayCallback(boolean inf, Purchase inventory) {
            }

            @Override
            public void onConsumeOrderCallback(boolean inf, Purchase inventory) {
            }
        });
        Host.settle();
        return JoySdk.getInstance();
    }

    /**
     * Filters results to the codes in the inclusive range, keeping arrival order. The code is the
     * number before the first space, so "12 linkSuccess" yields 12. Every entry has a space,
     * because onFinished always adds one.
     */
    private List<String> results(int from, int to) {
        List<String> found = new ArrayList<String>();
        for (String result : results) {
            int code = Integer.parseInt(result.substring(0, result.indexOf(' ')));
            if (code >= from && code <= to) {
                found.add(result);
            }
        }
        return found;
    }

    /**
     * Returns the newest message with this code, without its prefix: for code 16 it strips three
     * characters, the "16" and the space. If there is no such answer, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private String last(int code) {
        List<String> found = results(code, code);
        return found.get(found.size() - 1).substring(String.valueOf(code).length() + 1);
    }

    /**
     * Joins the ids of the page's data array with single spaces, for example "100002 100003", so a
     * whole page compares as one string.
     */
    private static String ids(String page) throws Exception {
        JSONArray data = new JSONObject(page).getJSONArray("data");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            ids.append(i == 0 ? "" : " ").append(data.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }
}
