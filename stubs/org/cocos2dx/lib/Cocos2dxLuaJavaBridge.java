/*
 * Stand-in for the cocos2d-x engine's Lua bridge. There is no Lua VM here: it keeps what each Lua
 * function id and each global function received, and each function's retain count, so that a run
 * can read what the game would have got.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    public static final Map<Integer, List<String>> functionCalls = new HashMap<>();
    public static final Map<String, List<String>> globalCalls = new HashMap<>();
    public static final Map<Integer, Integer> retainCounts = new HashMap<>();

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        functionCalls.computeIfAbsent(luaFunctionId, k -> new ArrayList<>()).add(value);
        return 0;
    }

    public static synchronized int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        globalCalls.computeIfAbsent(luaFunctionName, k -> new ArrayList<>()).add(value);
        return 0;
    }

    public static synchronized int retainLuaFunction(int luaFunctionId) {
        return retainCounts.merge(luaFunctionId, 1, Integer::sum);
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        return retainCounts.merge(luaFunctionId, -1, Integer::sum);
    }

    public static synchronized void clear() {
        functionCalls.clear();
        globalCalls.clear();
        retainCounts.clear();
    }
}
