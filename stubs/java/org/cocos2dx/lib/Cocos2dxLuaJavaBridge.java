/*
 * Stand-in for the cocos2d-x engine's Lua bridge. No Lua runs here: every call that would reach
 * Lua is printed as one line and recorded in calls, where a run and a test can read it.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** Every call that reached Lua or the game's native library, oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** Also called by the native library stand-in for payCb and onGoingCb. */
    public static void record(String call) {
        System.out.println("[lua] " + call);
        calls.add(call);
    }

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        record("function " + luaFunctionId + " " + value);
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        record(luaFunctionName + " " + value);
    }

    public static void retainLuaFunction(int luaFunctionId) {
        record("retain " + luaFunctionId);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        record("release " + luaFunctionId);
    }
}
