/*
 * One shared instance installs itself as the default uncaught-exception handler and keeps the
 * handler it displaced, so each crash is logged first and then passed on.
 */
package com.crash;

import android.content.Context;
import android.util.Log;

/**
 * Becomes the default uncaught-exception handler: logs the crash, then hands it on to the handler
 * it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void setCustomCrashHandler(Context context) {
        // Without this check, a second call would store this handler as the previous one, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash in " + thread.getName(), ex);
        // When no handler was installed before, the crash is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
