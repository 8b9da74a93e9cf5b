/*
 * Stand-in for the device and the Android host around the game: it starts the stand-in server,
 * binds the billing stand-in as Google Play would, mounts external storage as a device has it,
 * decodes no image from a file that isn't one, adds the device's Google accounts named by the
 * setting google.accounts, and creates AppActivity as Android does. Under Robolectric.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.utils.Native2AsciiUtils;

import java.net.URI;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ZenranexSDK;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.billing.BillingService;
import standin.server.StandInServer;

public final class Host {
    /** The billing service that the next start binds; null binds the plain stand-in. */
    public static IBinder billing;

    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.email";
    private static final long QUIET_MILLIS = 400;
    private static final long MAX_SETTLE_MILLIS = 15000;

    /** Starts the host as a fresh device and app process would, and creates AppActivity. */
    public static AppActivity start() {
        Cocos2dxLuaJavaBridge.calls.clear();
        ZenranexSDK.inventory_list.clear();
        ZenranexSDK.detail_list.clear();
        ZenranexSDK.googleplay_iap = false;
        LoginManager.getInstance().logOut();

        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String serverUrl = Native2AsciiUtils.getMetaData(app, "SERVER_URL");
        StandInServer.start(URI.create(serverUrl).getPort(),
                Native2AsciiUtils.getMetaData(app, "appId"), Native2AsciiUtils.getMetaData(app, "appKey"),
                Native2AsciiUtils.getMetaData(app, "ldGameId"), Native2AsciiUtils.getMetaData(app, "ldGameKey"));
        if (System.getProperty("graph.url") == null) {
            System.setProperty("graph.url", serverUrl + "/graph");
        }

        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"),
                billing != null ? billing : new BillingService());
        billing = null;

        AccountManager accounts = AccountManager.get(app);
        for (String name : System.getProperty("google.accounts", "").split(",")) {
            if (!name.trim().isEmpty()) {
                Account account = new Account(name.trim(), "com.google");
                shadowOf(accounts).addAccount(account);
                accounts.setAuthToken(account, SCOPE, "token-" + account.name);
            }
        }
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Runs the main looper, delayed tasks included, and waits for network answers until the app has
     * been quiet a while.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quietSince = start;
        int seen = -1;
        while (System.currentTimeMillis() - start < MAX_SETTLE_MILLIS) {
            boolean busy = !main.isIdle();
            main.idle();
            if (!busy && !main.getNextScheduledTaskTime().isZero()) {
                // The main looper's clock is the host's own: a delayed task is due once all else is done.
                main.runToNextTask();
                busy = true;
            }
            if (busy || seen != lua().size()) {
                seen = lua().size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MILLIS) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static List<String> lua() {
        return Cocos2dxLuaJavaBridge.calls;
    }

    /** The last call recorded that starts with prefix, or null. */
    public static String last(String prefix) {
        synchronized (lua()) {
            for (int i = lua().size() - 1; i >= 0; i--) {
                if (lua().get(i).startsWith(prefix)) {
                    return lua().get(i);
                }
            }
        }
        return null;
    }
}
