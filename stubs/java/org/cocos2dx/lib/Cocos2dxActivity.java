/*
 * Stand-in for the cocos2d-x engine's activity: no GL view and no Lua state. Lua's thread is the
 * main looper here, so runOnGLThread posts to it. It loads the game's native library, whose
 * stand-in is stubs/native/cocos2dlua.c.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    static {
        System.loadLibrary("cocos2dlua");
    }

    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
