/*
 * Drives noxUCGameSdk against the running noxGameAct and checks what reaches the engine as
 * NativeEngine call strings, such as onLoginSucceededC(7,...). Each test constructs it with 7 and
 * initializes it first. SDK pages are only recorded as started intents, so started builds the
 * SdkActivity from the next one, and the LoginTestBase helpers type into and click its widgets.
 * The tests cover login, sid refresh, the pay bridge, the float button, the user-centre page,
 * logout, the exit dialog and the facade's argument checks.
 */
package com.cynoNix.uc;

import static cn.uc.gamesdk.login.LoginTestBase.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.core.control.LoginCtrl;
import cn.uc.gamesdk.core.ui.NativeUiHost;
import cn.uc.gamesdk.core.webview.WebViewController;
import cn.uc.gamesdk.global.GlobalVars;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest extends EngineTestBase {
	private noxUCGameSdk sdk;

	@Before
	public void createSdk() throws Exception {
		// getInstance returns a shared controller, so destroying it here keeps state from the
		// previous test out of this one.
		WebViewController.getInstance().destroy();
		sdk = new noxUCGameSdk(7);
		sdk.init(act, 11, 22, 33, 44, true);
		// init answers asynchronously; waiting for the success call means every test starts
		// initialized, with the 7 given to the constructor echoed back.
		await(() -> heard("onInitSucceededC(7,初始化成功)"));
	}

	private static long count(String prefix) {
		return NativeEngine.calls.stream().filter(c -> c.startsWith(prefix)).count();
	}

	/** The SDK activity the last request started, built as the system would. */
	private static Activity started(String business) {
		// getNextStartedActivity removes the intent, so each request is consumed once. A null
		// business matches login pages, whose intent puts no uiBusiness, as open in LoginTestBase
		// shows.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(business, intent.getBundleExtra("data").getString("uiBusiness"));
		return Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
	}

	private static WebView webView(View v) {
		// Searches children depth first before the view itself and returns the first WebView
		// found, or null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return v instanceof WebView ? (WebView) v : null;
	}

	@Test
	public void initTellsTheEngine() throws Exception {
		assertEquals(22, GlobalVars.gameParam.getGameId());
		assertEquals(11, GlobalVars.gameParam.getCpId());
		assertTrue(GlobalVars.debugMode && GlobalVars.isUsingLoginWidget);
		// Making the public-key request throw turns a second init, this time with false, into the
		// init failure the engine must hear.
		server.handle("ucid.security.publicKey", call -> {
			throw new IllegalStateException();
		});
		sdk.init(act, 11, 22, 33, 44, false);
		await(() -> heard("onInitFailedC(7,-1,初始化失败，网络没有响应，请稍后再试)"));
	}

	@Test
	public void loginThroughPage6() throws Exception {
		server.account.add("player1", "secret1");
		sdk.login(act);
		// peek leaves the intent queued for started to consume on the next line.
		assertEquals(6, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
				.getBundleExtra("data").getInt("login_view_type"));
		Activity page6 = started(null);
		View page = widget(page6);
		type(page, "UC号\\邮箱\\绑定手机号", "player1");
		type(page, "请输入密码", "wrong12");
		click(page, "进入游戏");
		// A wrong password only shows the toast; assertSame checks that no new widget replaced the
		// page.
		await(() -> "密码错误，请重新输入".equals(toast()));
		assertSame(page, widget(page6));
		type(page, "请输入密码", "secret1");
		click(page, "进入游戏");
		await(() -> count("onLoginSucceededC(7,") == 1);
		assertEquals("player1", server.account.session(sdk.getSid()).name);

		sdk.login(act);
		back(widget(started(null)));
		await(() -> heard("onLoginCanceledC(7,-600,取消登录)"));
		// Idling 100 ms more shows that the cancel is reported once and not again by a later
		// callback.
		idle(100);
		assertEquals(1, count("onLoginCanceledC"));
	}

	@Test
	public void sidRefreshAndBackgroundLoginRenewTheSid() throws Exception {
		server.account.add("erin", "secret1");
		login("erin", "secret1");
		String sid = sdk.getSid();
		// refreshLogin is private and static, hence reflection and the null receiver. The first
		// call must issue a new sid; once the server drops that sid, the second call must log in
		// again for the same account.
		Method refresh = LoginCtrl.class.getDeclaredMethod("refreshLogin");
		refresh.setAccessible(true);
		refresh.invoke(null);
		assertNotEquals(sid, sdk.getSid());
		server.account.dropSid(sdk.getSid());
		refresh.invoke(null);
		assertEquals("erin", server.account.session(sdk.getSid()).name);
	}

	@Test
	public void payPageNoticeReachesTheEngine() throws Exception {
		sdk.pay(act, "paycode-6", 33, "r1", "勇者", "10");
		NativeUiHost bridge = (NativeUiHost) shadowOf(webView(started("pay").getWindow().getDecorView()))
				.getJavascriptInterface(NativeUiHost.JS_INTERFACE);
		assertTrue(bridge.exec("PayService", "getPaymentInfo", "", "cb1").contains("paycode-6"));
		// This notice carries no code field and reaches the engine as a success with amount 12.5
		// and pay way 3.
		bridge.exec("PayService", "payNotifyCp", "{orderId:'o-1',orderAmount:12.5,payWay:3,payWayName:'充值卡'}",
				"cb2");
		await(() -> heard("onPaySucceededC(7,o-1,12.5,3,充值卡)"));
	}

	@Test
	public void floatButtonBadgeAndTap() throws Exception {
		GlobalVars.currentSid = "sid-5";
		// Registers a count of 2 for this sid before the button exists, so the badge filled in
		// after showFloat reads "2".
		server.foundation.notice("sid-5", "ucid.menu.message", 2);
		sdk.creatFloat(act);
		sdk.showFloat(act, 100, 50, true);
		ViewGroup button = floatButton(act);
		assertEquals(View.VISIBLE, button.getVisibility());
		// The badge is the button's second child.
		TextView badge = (TextView) button.getChildAt(1);
		await(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		// A broadcast with number 0 hides the badge; idle(0) delivers it.
		act.sendBroadcast(new Intent("uc.bubble.update.action").putExtra("number", 0));
		idle(0);
		assertEquals(View.GONE, badge.getVisibility());
		button.performClick();
		assertEquals("user_center", startedPage());
		sdk.destoryFloat(act);
		assertNull(floatButton(act));
	}

	@Test
	public void userCentrePageFollowsTheGameOrientation() {
		UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
		sdk.enterUserCenter(act);
		Activity page = started("user_center");
		// Switching to portrait after the page is built shows that the page keeps the orientation
		// it opened with.
		UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT);
		assertEquals(server.url() + "page/user_center",
				shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
	}

	@Test
	public void sidIsEmptyUntilLoginAndAfterLogout() throws Exception {
		assertEquals("", sdk.getSid());
		server.account.add("gus", "secret1");
		login("gus", "secret1");
		assertEquals(GlobalVars.currentSid, sdk.getSid());
		assertEquals("gus", server.account.session(sdk.getSid()).name);
		LoginCtrl.logout(false);
		assertEquals("", sdk.getSid());
	}

	private Dialog exitDialog() {
		sdk.exitUCSdk(act);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void exitDialogContinueBackAndLeave() {
		Dialog dialog = exitDialog();
		click(dialog.getWindow().getDecorView(), "继续游戏");
		assertFalse(dialog.isShowing());
		// Continue and back each count one cancel, making 2; leaving then adds one success and no
		// further cancel.
		exitDialog().onBackPressed();
		idle(0);
		assertEquals(2, count("onExitCanceledC(7)"));
		click(exitDialog().getWindow().getDecorView(), "退出游戏");
		idle(0);
		assertEquals(1, count("onExitSucceededC(7)"));
		assertEquals(2, count("onExitCanceledC(7)"));
	}

	@Test
	public void facadeRefusesNullListenersAndAFloatButtonBeforeInitOrCreate() throws Exception {
		UCGameSDK facade = UCGameSDK.defaultSDK();
		// Each facade call with a null listener must throw UCCallbackListenerNullException. A call
		// that returns normally reaches fail(), whose AssertionError is not caught here.
		for (ThrowingCall call : new ThrowingCall[] { () -> facade.initSDK(act, null, false, null, null),
				() -> facade.login(act, null), () -> facade.pay(act, null, null),
				() -> facade.enterUserCenter(act, null), () -> facade.createFloatButton(act, null) }) {
			try {
				call.run();
				fail();
			} catch (UCCallbackListenerNullException e) {
			}
		}
		// With the global context cleared, createFloatButton must throw
		// UCFloatButtonCreateException even when given a listener.
		GlobalVars.context = null;
		try {
			facade.createFloatButton(act, (code, data) -> {});
			fail();
		} catch (UCFloatButtonCreateException e) {
		}
	}

	interface ThrowingCall {
		void run() throws Exception;
	}
}
