/*
 * Exercises the SDK's foundation calls against a fresh server per test: sid injection into server
 * calls, game data submission, menu counts with their broadcast and refresh timer, widget drawable
 * and input helpers, ApiResult codes and the crypto key round trip. MenuController keeps state in
 * statics, so resetMenu runs both before and after each test. Work that finishes off the test
 * thread is waited for with await, which polls a condition instead of sleeping a fixed time.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.api.request.MenuItemRequest;
import cn.uc.gamesdk.core.control.CommonController;
import cn.uc.gamesdk.core.control.ExternalDataController;
import cn.uc.gamesdk.core.control.MenuController;
import cn.uc.gamesdk.core.util.crypto.CryptoUtil;
import cn.uc.gamesdk.core.widget.util.FontUtil;
import cn.uc.gamesdk.core.widget.util.InputMethodUtil;
import cn.uc.gamesdk.core.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.global.GlobalVars;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		resetMenu();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		resetMenu();
	}

	/**
	 * Opens a private static MenuController field by name. Callers pass null as the target to get
	 * and set because the fields are static.
	 */
	private static Field menu(String name) throws Exception {
		Field field = MenuController.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** MenuController keeps its config, refresh timer and update flag in statics: drop them, stop the timer. */
	private static void resetMenu() throws Exception {
		Timer timer = (Timer) menu("refreshTimer").get(null);
		if (timer != null) {
			// The timer is cancelled before its reference is dropped, so it can't go on refreshing
			// the menu during later tests.
			timer.cancel();
		}
		menu("refreshTimer").set(null, null);
		menu("menuCache").set(null, null);
		menu("updating").set(null, false);
	}

	/**
	 * Polls up to 500 times at 10 ms each, about five seconds. The final assertTrue makes a
	 * timeout fail the test rather than return quietly.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	@Test
	public void callSdkServerSendsCurrentSid() throws Exception {
		GlobalVars.currentSid = "sid-1";
		ApiResult result = CommonController.callSdkServer(
				new JSONObject("{service:'ucid.game.gameData',data:{category:'c',sid:'old'}}"));
		assertTrue(result.isSuccess());
		assertEquals(1, result.getData().getInt("stored"));
		CommonController.callSdkServer(new JSONObject("{service:'ucid.game.gameData'}"));
		List<SdkServer.Call> calls = server.calls("ucid.game.gameData");
		assertEquals("sid-1", calls.get(0).data.getString("sid"));
		// A request with no data still sends a data object, holding only the sid.
		assertEquals("{\"sid\":\"sid-1\"}", calls.get(1).data.toString());
	}

	@Test
	public void gameDataArrivesAndFailureIsOnlyLogged() throws Exception {
		GlobalVars.currentSid = "sid-2";
		ExternalDataController.submitExternalData("role", new JSONObject("{level:3}"));
		// Submission completes off the calling thread, so the test waits for the server to hold
		// exactly one entry.
		await(() -> server.foundation.gameData.size() == 1);
		JSONObject stored = server.foundation.gameData.get(0);
		assertEquals("sid-2", stored.getString("sid"));
		assertEquals(3, stored.getJSONObject("content").getInt("level"));

		// A null category makes the submission fail. The test waits for the log line with error
		// code 10, then checks that nothing new was stored.
		ExternalDataController.submitExternalData(null, new JSONObject());
		await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("出错代码:10")));
		assertEquals(1, server.foundation.gameData.size());
	}

	@Test
	public void updateMenuFillsCountsBroadcastsAndStartsTimer() throws Exception {
		Application app = (Application) GlobalVars.context;
		GlobalVars.currentSid = "sid-3";
		server.foundation.notice("sid-3", "ucid.menu.message", 2);
		server.foundation.notice("sid-3", "ucid.menu.gift", 3);
		// The notice for another sid must not count: 2 messages plus 3 gifts give 5 for sid-3,
		// while the 9 is ignored.
		server.foundation.notice("other", "ucid.menu.gift", 9);
		MenuController.updateMenu("menu", true);
		await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		Intent intent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("uc.bubble.update.action", intent.getAction());
		assertEquals(5, intent.getIntExtra("number", -1));
		assertEquals(5, MenuController.getNotificationCount("menu"));
		assertEquals(3, MenuController.getCount("menu", "ucid.menu.gift"));
		assertEquals(0, MenuController.getCount("menu", "none"));
		// the config's 10 minutes start the refresh timer
		assertNotNull(menu("refreshTimer").get(null));

		// without a sid nothing is asked and the count stays
		int asked = server.calls("ucid.menu.gift").size();
		// With an empty sid the refresh sends no request, so the call count and the cached count
		// of 3 stay as they were.
		GlobalVars.currentSid = "";
		MenuController.refreshMenuItem("menu", "ucid.menu.gift");
		assertEquals(asked, server.calls("ucid.menu.gift").size());
		assertEquals(3, MenuController.getCount("menu", "ucid.menu.gift"));

		// a config of 0 minutes starts no timer
		resetMenu();
		// The server's menu config becomes 0 minutes with the gift item only, so the update below
		// must leave refreshTimer null.
		server.foundation.menu(0, "ucid.menu.gift");
		MenuController.updateMenu("menu", false);
		assertNull(menu("refreshTimer").get(null));
	}

	@Test
	public void widgetUtilities() {
		Context ctx = GlobalVars.context;
		assertTrue(WidgetDrawableUtil.loadDrawable(ctx, "logo.png") instanceof BitmapDrawable);
		View view = new View(ctx);
		WidgetDrawableUtil.setStateBackground(view, "btn_orange.9.png", "btn_orange_press.9.png");
		assertTrue(view.getBackground() instanceof StateListDrawable);
		// For the pressed state the list yields the second colour at full alpha, "#00ff00"
		// becoming 0xff00ff00.
		assertEquals(0xff00ff00, WidgetDrawableUtil.createColorStateListFromHex("#ff0000", "#00ff00")
				.getColorForState(new int[] {android.R.attr.state_pressed}, 0));
		assertNotNull(FontUtil.loadDefaultTypeface(ctx));

		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		InputMethodUtil.toggleSoftInput();
		// The main looper is idled before the check, so work the toggle queued on the main thread
		// has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		InputMethodUtil.hideSoftInput(view);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void apiResultCodes() throws Exception {
		// With no sid set, the call fails with a result that reports an invalid sid.
		ApiResult noSid = ApiClient.call(null, "ucid.menu.gift", "{}", "v");
		assertFalse(noSid.isSuccess());
		assertTrue(noSid.isSidInvalid());
		// A handler that throws leaves the call without a usable reply, which ApiClient reports as
		// NO_RESPONSE.
		server.handle("broken", call -> {
			throw new IllegalStateException();
		});
		assertEquals(ApiResult.NO_RESPONSE, ApiClient.call(null, "broken", "{}", "v").getCode());
		ApiClient cancelled = new ApiClient();
		// Cancelling before execute makes execute return CANCELLED.
		cancelled.cancel();
		assertEquals(ApiResult.CANCELLED, cancelled.execute("page.save", new MenuItemRequest(), "v").getCode());
		// An empty success payload gives empty data, and toJson reports code 1.
		ApiResult empty = ApiResult.success("");
		assertTrue(empty.isSuccess());
		assertEquals(0, empty.getData().length());
		assertEquals(1, empty.toJson().getInt("code"));
		// With the server stopped, the call fails as NETWORK_ERROR.
		server.stop();
		assertEquals(ApiResult.NETWORK_ERROR, ApiClient.call(null, "page.save", "{}", "v").getCode());
	}

	@Test
	public void cryptoRoundTripThroughServer() throws Exception {
		// Both modes 1 and 2 must round-trip through the server, including non-ASCII text.
		assertEquals("pass 1", server.decrypt(1, CryptoUtil.encrypt(1, "pass 1")));
		assertEquals("新密码", server.decrypt(2, CryptoUtil.encrypt(2, "新密码")));
		server.rotateKey();
		// After the server rotates its key, refreshKey fetches the new one and mode 1 decrypts
		// again. Once the server is stopped the refresh returns false.
		assertTrue(CryptoUtil.refreshKey());
		assertEquals("x", server.decrypt(1, CryptoUtil.encrypt(1, "x")));
		server.stop();
		assertFalse(CryptoUtil.refreshKey());
	}
}
