package org.cocos2dx.lua;

import org.junit.Test;

/**
 * The start example: plays the Lua scripts' part against the server stand-in and prints what Lua received.
 * Run: mvn -B -q test -Dtest=GameStartExample
 */
public class GameStartExample extends GameTest {

	@Test
	public void start() {
		System.out.println("server stand-in at " + server.url());
		AppActivity.InitSdk("1008", "safa");
		heard("onSDKInitSuccess(");
		AppActivity.GuestLogin();
		heard("OnLoginCallBack(");
		// Prints every call Lua received so far, not only the two waited for.
		for (String call : lua()) {
			System.out.println("Lua <- " + call);
		}
	}
}
