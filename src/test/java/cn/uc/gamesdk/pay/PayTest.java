/*
 * Exercises the pay flows under Robolectric against a fresh SdkServer. One test drives the pay
 * page's JavaScript bridge method by method; the other calls CmccPayController directly and checks
 * its result codes and the lock kept in LoginSettings' pay-thread time. setUp clears that lock
 * with -1 and calls KulManager.reset(1) before every test, and cmccPayLockAndAnswers changes the
 * reset argument to pick each case. call turns the bridge's immediate or callback answer into one
 * string, and awaitPayThread waits for the background pay thread to release the lock.
 */
package cn.uc.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestServer;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.EventReporter;
import cn.uc.gamesdk.core.control.CmccPayController;
import cn.uc.gamesdk.core.control.cmcc.KulManager;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.core.ui.NativeUiHost;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private SdkServer server;
	private WebView webView;
	/**
	 * Numbers each callback id within a test, so script evaluated for an earlier call is never
	 * taken as the answer to the current one.
	 */
	private int calls = 0;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		LoginSettings.setPayThreadTime(-1);
		KulManager.reset(1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The page's call through its JavaScript interface; an async answer is awaited as the page's callback. */
	private String call(String action, String args) throws Exception {
		// Reads the object registered on webView under NativeUiHost.JS_INTERFACE; webView must be
		// set first, as payPageCallsPayService does.
		NativeUiHost bridge = (NativeUiHost) shadowOf(webView).getJavascriptInterface(NativeUiHost.JS_INTERFACE);
		String callbackId = "cb" + ++calls;
		String answer = bridge.exec("PayService", action, args, callbackId);
		// An answer of "{}" means the result arrives later as JavaScript evaluated in the page.
		// Each round idles the looper and takes the last evaluated script once it contains ("cbN",
		// for example ("cb3" on the third call). After 500 rounds of 10 ms it gives up and returns
		// "{}".
		for (int i = 0; i < 500 && answer.equals("{}"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String js = shadowOf(webView).getLastEvaluatedJavascript();
			if (js != null && js.contains("(\"" + callbackId + "\"")) {
				answer = js;
			}
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	@Test
	public void payPageCallsPayService() throws Exception {
		PaymentInfo info = new PaymentInfo();
		info.setCustomInfo("paycode-6");
		info.setRoleName("勇者");
		info.setAllowContinuousPay(true);
		GlobalVars.paymentInfo = info;
		final List<OrderInfo> orders = new ArrayList<>();
		final List<Integer> codes = new ArrayList<>();
		EventReporter.setPayListener((code, order) -> {
			codes.add(code);
			orders.add(order);
		});
		Bundle data = new Bundle();
		data.putInt("activity_work_type", 2);
		data.putString("uiBusiness", "pay");
		Intent intent = new Intent(GlobalVars.context, SdkActivity.class).putExtra("data", data);
		Activity activity = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
		webView = findWebView(activity.getWindow().getDecorView());

		// the amount reads the same where the decimal separator is a comma
		Locale locale = Locale.getDefault();
		// Only getPaymentInfo runs under the German default locale, and the old locale is restored
		// straight after so the asserts below and later tests use the usual one.
		Locale.setDefault(Locale.GERMANY);
		JSONObject order = new JSONObject(call("getPaymentInfo", "")).getJSONObject("data");
		Locale.setDefault(locale);
		// info never had an amount set, so the page must receive 0.
		assertEquals(0, order.getDouble("amount"), 0);
		assertEquals("paycode-6", order.getString("callbackInfo"));
		assertEquals("勇者", order.getString("roleName"));
		assertTrue(order.getBoolean("allowContinuousPay"));

		// the page's code 0 (unpaid) reaches the game as -1; GameSdkTest checks the paid case
		call("payNotifyCp", "{code:0,orderId:'o-1',orderAmount:12.5,payWay:3,payWayName:'充值卡'}");
		assertEquals(-1, (int) codes.get(0));
		assertEquals("o-1", orders.get(0).getOrderId());

		assertTrue(call("cmccPay", "{payAmount:10}").contains("充值失败,请稍候再次尝试"));

		// carrier game billing logs in once per SIM, then reuses the saved login name and pay key
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) GlobalVars.context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId("460001234567890");
		// Points both the login URL and the pay URL at the server's carrier endpoint, so the
		// logins it receives can be counted.
		String url = server.carrier.url();
		String args = "{token:'t1',tradeId:'T9',orderAmount:10,loginUrl:'" + url + "login',payUrl:'" + url + "pay'}";
		assertTrue(call("cmccGamePay", args).contains("订单T9未支付"));
		assertTrue(call("cmccGamePay", args.replace("T9", "T10")).contains("订单T10未支付"));
		// Two orders, T9 and T10, paid with the same subscriber id produce a single carrier login.
		assertEquals(1, server.carrier.logins.size());

		assertTrue(call("alixPay", "{payInfo:'trade=T11'}").contains("支付宝插件需要安装"));

		call("exitSdk", "");
		// exitSdk must finish the SdkActivity that hosts the page.
		assertTrue(activity.isFinishing());
	}

	/** Waits until the pay thread has freed the lock and the player has seen that many messages. */
	private static void awaitPayThread(int messages) throws Exception {
		// Keeps polling while the stamp is still set or fewer toasts than expected have shown, for
		// up to 500 rounds of 10 ms. The asserts then require both conditions exactly, so an extra
		// toast also fails.
		for (int i = 0; i < 500 && (LoginSettings.getPayThreadTime() != -1 || ShadowToast.shownToastCount() < messages); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(-1, LoginSettings.getPayThreadTime());
		assertEquals(messages, ShadowToast.shownToastCount());
	}

	@Test
	public void cmccPayLockAndAnswers() throws Exception {
		// the carrier query fails
		ApiResult result = new CmccPayController(GlobalVars.context, 6, null, "魔法").pay();
		// With setUp's KulManager.reset(1) the answer is -8. The amount 6 and the name 魔法 reappear
		// later in the failure toast.
		assertEquals(-8, result.getCode());

		// a kul to download runs the pay thread; a thread stamped within 15 minutes refuses a second one
		KulManager.reset(0);
		// One minute ago is inside the 15-minute window, so the pay is refused with -8; sixteen
		// minutes ago is outside it, so a thread starts and pay answers -7.
		LoginSettings.setPayThreadTime(System.currentTimeMillis() - 60 * 1000);
		result = new CmccPayController(GlobalVars.context, 6, null, "魔法").pay();
		assertEquals(-8, result.getCode());
		assertTrue(result.getMessage().contains("请不要重复提交"));
		LoginSettings.setPayThreadTime(System.currentTimeMillis() - 16 * 60 * 1000);
		result = new CmccPayController(GlobalVars.context, 6, null, "魔法").pay();
		assertEquals(-7, result.getCode());
		// the thread's failed download frees the lock and tells the player
		awaitPayThread(1);
		assertEquals("非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称：魔法,充值6元）", ShadowToast.getTextOfLatestToast());
		// the stamp is set before the thread starts, so a second submission at once is refused
		synchronized (LoginSettings.class) {
			assertEquals(-7, new CmccPayController(GlobalVars.context, 6, null, "魔法").pay().getCode());
			assertEquals(-8, new CmccPayController(GlobalVars.context, 6, null, "魔法").pay().getCode());
		}
		awaitPayThread(2);

		// a kul issued now is saved, but the carrier refuses the login: -8, then again with the saved kul
		KulManager.reset(-1);
		assertEquals(-8, new CmccPayController(GlobalVars.context, 6, null, "魔法").pay().getCode());
		assertEquals(-8, new CmccPayController(GlobalVars.context, 6, null, "魔法").pay().getCode());
	}
}
