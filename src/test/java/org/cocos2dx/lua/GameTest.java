package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewRootImpl;

import com.ixnonex.tvpay.IxnoNexCommon;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewRootImpl;

import standin.SdkServer;

/**
 * The game as the Lua scripts drive it: AppActivity started, the server stand-in's address set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * One server serves every test in the run, so accounts, orders and refusals carry over between
	 * tests; a test that refuses a path allows it again in finally.
	 */
	protected static SdkServer server;
	protected AppActivity activity;

	@Before
	public void launch() throws IOException {
		if (server == null) {
			server = SdkServer.start();
		}
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		AppActivity.setUrl(server.url());
		idle();
	}

	@After
	public void quit() {
		// the requests that the test set off, and the retries and reports that follow them, end while their SDK still runs
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
		IxnoNexCommon.getInstance().exit(activity);
		IxnoNexCommon.getInstance(); // a fresh SDK made here, on the main thread, not by a request still running
	}

	/** Lets the main looper and the requests' worker threads run until cond holds. */
	protected void waitFor(BooleanSupplier cond) {
		// The test fails after 20 seconds and lists what Lua heard.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; Lua heard " + lua());
			}
			try {
				// A real sleep lets the request threads run.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Moves the paused main looper's clock 50 ms ahead, so that delayed posts such as
			// retries come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the Lua side has received so far. */
	protected List<String> lua() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lua")) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** Waits for a Lua call that starts with prefix and returns it. */
	protected String heard(String prefix) {
		// An array, because the lambda can't assign a local.
		String[] found = new String[1];
		waitFor(() -> {
			for (String call : lua()) {
				// Returns the earliest match, so a second wait for the same prefix in one test
				// returns at once with the first call.
				if (call.startsWith(prefix)) {
					found[0] = call;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	protected void initSdk() {
		AppActivity.InitSdk("1008", "safa");
		heard("onSDKInitSuccess(");
	}

	/** The SDK initialised and a phone account holding that much gold logged in through Lua; gives its user id. */
	protected String logIn(String phone, int gold) {
		server.addAccount(phone, "123456", gold);
		initSdk();
		AppActivity.AccountLogin(phone, "123456");
		// The user id is the text before the first '|': "OnLoginCallBack(10001|1.0|…" gives
		// "10001".
		return heard("OnLoginCallBack(").substring("OnLoginCallBack(".length()).split("\\|")[0];
	}

	/** Waits until the program starts a screen of that class, then opens it as Android would. */
	protected <T extends Activity> T opened(Class<T> screen) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent intent;
			// Every started intent is taken off the queue; those of other classes are logged and
			// are gone for later assertions.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
					found[0] = intent;
					return true;
				}
				Log.i("test", "started " + intent);
			}
			return false;
		});
		// Built with the intent it was started with, so its extras reach the screen.
		return Robolectric.buildActivity(screen, found[0]).setup().get();
	}

	/** Presses keys on the remote: each a key down and a key up. */
	protected void press(Activity screen, int... keyCodes) {
		for (int code : keyCodes) {
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			// Lets what one key posted run before the next key.
			idle();
		}
	}

	/** Keys as Android delivers them to the focused window, so that the D-pad also moves the focus between views. */
	protected void remote(Activity screen, int... keyCodes) {
		ViewRootImpl root = screen.getWindow().getDecorView().getViewRootImpl();
		((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
		for (int code : keyCodes) {
			root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			idle();
		}
	}
}
