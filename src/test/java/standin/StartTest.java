/*
 * Runs the app under Robolectric: starts the host, checks that AppActivity is resumed, plays Lua
 * call lines through Start.play, then checks the latest alert dialog and the recorded Lua calls.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsTheActivityAndPlaysLuaCalls() {
        AppActivity activity = Host.start();
        assertTrue(activity.isResumed());

        // Start.play skips the "--" line, passes the quoted "" as an empty string, and passes 7 as
        // the listener argument.
        Start.play(Arrays.asList(
                "-- Lua's calls",
                "org/cocos2dx/lua/ZenranexSDK showDialog \"Hello there\" \"\"",
                "com.cylevan.libunityadswrapper.UnityAdsWrapper registerLuaListener 7"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello there", shadowOf(dialog).getTitle().toString());
        assertEquals("", shadowOf(dialog).getMessage().toString());
        assertEquals("retain 7", Host.last("retain"));
    }
}
