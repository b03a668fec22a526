/*
 * Before each test, starts a fresh SdkServer, calls NativeEngine.reset, then builds and resumes
 * noxGameAct, keeping its controller in game and the instance in act. After each test it removes
 * the float button and stops the server. Helpers advance the main looper (idle), poll a condition
 * (await), look up NativeEngine.calls (heard), and find, create or show the float button on an
 * activity's decor view.
 */
package com.cynoNix.uc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import cn.uc.gamesdk.TestServer;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.core.ui.FloatButton;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import engine.NativeEngine;
import sdkserver.SdkServer;

/** The running game (noxGameAct with the engine stand-in) and the SDK server stand-in. */
public abstract class EngineTestBase {
	protected SdkServer server;
	protected ActivityController<noxGameAct> game;
	protected noxGameAct act;

	@Before
	public void startGame() throws Exception {
		server = TestServer.start();
		NativeEngine.reset();
		game = Robolectric.buildActivity(noxGameAct.class).setup();
		act = game.get();
	}

	@After
	public void stopServer() {
		UCGameSDK.defaultSDK().destoryFloatButton(act);
		server.stop();
	}

	static void idle(long ms) {
		// idleFor moves the paused main looper's clock ahead by ms and runs everything due by
		// then, so delayed posts fire; idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Polls 500 rounds of 10 ms like LoginTestBase.await, but skips the final idle before
		// asserting.
		for (int i = 0; i < 500 && !done.call(); i++) {
			idle(0);
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	static boolean heard(String call) {
		return NativeEngine.calls.contains(call);
	}

	static FloatButton floatButton(Activity a) {
		ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof FloatButton) {
				return (FloatButton) decor.getChildAt(i);
			}
		}
		return null;
	}

	static void showFloat(Activity a, boolean visible) throws Exception {
		UCGameSDK.defaultSDK().createFloatButton(a, (code, data) -> {});
		UCGameSDK.defaultSDK().showFloatButton(a, 100, 50, visible);
	}

}
