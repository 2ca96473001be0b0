/*
 * Stand-in for cocos2d-x's Lua bridge: the game's Lua scripts are not part of this project.
 * Each call that would reach Lua is logged under the tag "lua" as "<function>(<argument>)" for a global
 * function and "#<id>(<argument>)" for a function id, so that a run shows what Lua received.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i("lua", luaFunctionName + "(" + value + ")");
		return 0;
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i("lua", "#" + luaFunctionId + "(" + value + ")");
		return 0;
	}
}
