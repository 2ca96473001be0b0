package com.ixnonex.luaj;

/**
 * Calls into Lua with a numeric function id and a single string argument.
 */
public interface LuaJInterface {
	void callLuaFunctionWithString(int funcId, String args);
}
