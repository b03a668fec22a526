/*
 * Robolectric tests that drive the JavaScript bridge a page uses. setUp starts a local test
 * server, resets the WebView and service controllers, opens the usercenter page and takes the
 * NativeUiHost registered on its WebView. Pages call host.exec with a service, an action, loose
 * JSON arguments and a callback name. call returns the synchronous answer, while callBack waits
 * for the answer evaluated as JavaScript. The tests check replies, side effects on dialogs,
 * toasts, logs, clipboard and started activities, and the error messages.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.service.ServiceController;
import cn.uc.gamesdk.core.ui.NativeUiHost;
import cn.uc.gamesdk.core.webview.WebViewController;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.core.util.crypto.CryptoUtil;
import cn.uc.gamesdk.info.GameParamInfo;

import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private SdkServer server;
	private WebView web;
	private NativeUiHost host;

	@Before
	public void setUp() throws Exception {
		// The local server that API calls and page URLs go to; tearDown stops it.
		server = TestServer.start();
		// Dropping WebView and service state left by an earlier test ensures each test starts from
		// a freshly built page.
		WebViewController.getInstance().destroy();
		ServiceController.release();
		// Opening the usercenter business starts the page activity whose decor view is then
		// searched for the WebView.
		cn.uc.gamesdk.core.control.CommonController.showUiBusiness("usercenter", "");
		web = PageHostTest.webView(PageHostTest.started().get().getWindow().getDecorView());
		// The host is taken from the WebView shadow's registered interfaces, so it is the same
		// object page scripts reach under JS_INTERFACE.
		host = (NativeUiHost) shadowOf(web).getJavascriptInterface(NativeUiHost.JS_INTERFACE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A page's synchronous call, made as a WebView makes it: on another thread, the main looper running. */
	private JSONObject call(String service, String action, String args) throws Exception {
		// exec returns its answer directly, but it runs on a worker thread while this thread keeps
		// idling the main looper, so any main-thread work it waits on can finish.
		FutureTask<String> js = new FutureTask<String>(() -> host.exec(service, action, args, "cb"));
		new Thread(js).start();
		while (!js.isDone()) {
			PageHostTest.idle();
		}
		return new JSONObject(js.get());
	}

	/** A page's asynchronous call: its answer arrives through the page's callback. */
	private JSONObject callBack(String service, String action, String args) throws Exception {
		// The previous script is remembered so the loop can tell a new callback apart from earlier
		// ones.
		String before = shadowOf(web).getLastEvaluatedJavascript();
		host.exec(service, action, args, "cb7");
		// Polls up to 400 times with 10 ms sleeps, roughly four seconds plus idling, before
		// failing.
		for (int i = 0; i < 400; i++) {
			PageHostTest.idle();
			String js = shadowOf(web).getLastEvaluatedJavascript();
			if (js != null && !js.equals(before)) {
				assertTrue(js.startsWith("ucSdkCallback(\"cb7\","));
				// Given ucSdkCallback("cb7",{"a":1,"b":2},x), the text between the first and the
				// last comma is {"a":1,"b":2}, even though the JSON holds commas itself.
				return new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(',')));
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no callback for " + action);
	}

	@Test
	public void commonServiceAnswersThePage() throws Exception {
		// Game id 7 and sid s1 are what getGameInfo and getCurrUser must report later.
		GlobalVars.gameParam = new GameParamInfo();
		GlobalVars.gameParam.setGameId(7);
		GlobalVars.currentSid = "s1";
		// These actions only have to report success; their contents are not checked.
		for (String action : new String[] { "getSdkInfo", "getPhoneInfo", "getFeatureSwitch", "isGuest",
				"getNativeSourcePageInfo" }) {
			assertTrue(action, call("CommonService", action, "{}").getBoolean("success"));
		}
		// The indicator is a dialog owned by the page activity; idling lets queued main-thread
		// work show or dismiss it before the asserts.
		call("CommonService", "showloadingIndicator", "");
		PageHostTest.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertSame(host.getContext(), ShadowDialog.getLatestDialog().getOwnerActivity());
		call("CommonService", "hideLoadingIndicator", "");
		PageHostTest.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the start's default network first, then Wi-Fi
		assertEquals("mobile", call("CommonService", "getNetworkInfo", "").getJSONObject("data").getString("apnType"));
		// Replacing the active network with a connected Wi-Fi one moves getApnType to its wifi
		// branch.
		shadowOf((ConnectivityManager) GlobalVars.context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("wifi", call("CommonService", "getNetworkInfo", "").getJSONObject("data").getString("apnType"));
		assertEquals(7, call("CommonService", "getGameInfo", "").getJSONObject("data").getInt("gameId"));
		assertEquals("s1", call("CommonService", "getCurrUser", "").getJSONObject("data").getString("sid"));
		// The client config must point at this test server.
		assertEquals(server.url(), call("CommonService", "getClientConfig", "").getJSONObject("data").getString("serverUrl"));

		// Arguments are loose JSON with unquoted keys and single quotes; the value 5 is stored and
		// read back as an int.
		call("CommonService", "setPageParams", "{key:'k',value:5}");
		assertEquals(5, call("CommonService", "getPageParams", "{key:'k'}").getInt("data"));
		call("CommonService", "clearPageParams", "");
		// After clearPageParams the reply has no data field at all.
		assertFalse(call("CommonService", "getPageParams", "{key:'k'}").has("data"));

		// These calls only cause side effects, which are all checked after one idle.
		call("CommonService", "toast", "{msg:'你好'}");
		call("CommonService", "stat", "{business:'pay',step:'open',instant:true}");
		call("CommonService", "setWebView", "{ua:'UA/1'}");
		call("CommonService", "setClipText", "{content:'abc'}");
		call("CommonService", "setNativeUIStyle", "{title:'充值'}");
		PageHostTest.idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// stat with instant true must log a send line on the ucgamesdk.stat tag at once, with
		// count x1.
		assertEquals("send pay.open x1", ShadowLog.getLogsForTag("ucgamesdk.stat").get(0).msg);
		assertEquals("UA/1", web.getSettings().getUserAgentString());
		ClipboardManager clip = (ClipboardManager) GlobalVars.context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("abc", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// setNativeUIStyle must show its title in the view that contains the WebView.
		assertNotNull(ExitDialogTest.text(((android.view.View) web.getParent()), "充值"));

		// SEND_SMS starts denied under Robolectric, so the first check is false until
		// grantPermissions flips it.
		String perm = "{permission:'" + Manifest.permission.SEND_SMS + "'}";
		assertFalse(call("CommonService", "hasPermission", perm).getJSONObject("data").getBoolean("hasPermisson"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		assertTrue(call("CommonService", "hasPermission", perm).getJSONObject("data").getBoolean("hasPermisson"));

		// The URL is server URL + page/ + uiBusiness, then getParams form-encoded as a query, then
		// the hash; the space in b c becomes +, giving page/gift?a=b+c#h.
		call("CommonService", "jumpToSdkPageWithHashAndParams", "{uiBusiness:'gift',hash:'h',getParams:[{key:'a',value:'b c'}]}");
		assertEquals(server.url() + "page/gift?a=b+c#h", shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getBundleExtra("data").getString("url"));
		// Without hash or params the URL is just page/bbs.
		call("CommonService", "jumpToSdkPage", "{uiBusiness:'bbs'}");
		assertEquals(server.url() + "page/bbs", shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getBundleExtra("data").getString("url"));

		// Both answer through the callback; the signature returned for d1 must verify against the
		// same data.
		String sign = callBack("CommonService", "sign", "{data:'d1'}").getJSONObject("data").getString("sign");
		assertTrue(callBack("CommonService", "verifySign", "{data:'d1',sign:'" + sign + "'}").getJSONObject("data").getBoolean("valid"));

		// Missing arguments and unknown actions answer with their message in msg instead of
		// throwing.
		assertEquals("key值不能为空", call("CommonService", "getPageParams", "{}").getString("msg"));
		assertEquals("business step 参数不能为空", call("CommonService", "stat", "{business:'pay'}").getString("msg"));
		assertTrue(call("CommonService", "nope", "{}").getString("msg").contains("Action=nope not found"));
	}

	@Test
	public void phoneServiceSendsSmsOnlyWithSimAndPermission() throws Exception {
		String sms = "{dstAddr:'10086',text:'cx'}";
		TelephonyManager phone = (TelephonyManager) GlobalVars.context.getSystemService(Context.TELEPHONY_SERVICE);
		// Checks run in order: first the SIM state, then the SEND_SMS permission, and only then is
		// the text sent through SmsManager.
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("SIM卡不可用", call("PhoneService", "smsSendMessage", sms).getString("msg"));
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("应用程序没有发送短信的权限", call("PhoneService", "smsSendMessage", sms).getString("msg"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		assertTrue(call("PhoneService", "smsSendMessage", sms).getBoolean("success"));
		// The shadow SmsManager records the last text, proving the message went out with body cx.
		assertEquals("cx", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void callsThatFailOrFindNothingAnswerErrors() throws Exception {
		// An unknown service and an unknown action on a known service both give a not-found
		// message that names them.
		assertTrue(call("NoService", "x", "{}").getString("msg").contains("Service=NoService,Action=x not found"));
		assertTrue(call("PhoneService", "x", "{}").getString("msg").contains("Service=PhoneService,Action=x not found"));
		// Malformed arguments fail inside the action, so the message names the method instead of
		// reporting not found.
		assertTrue(call("CommonService", "getSdkInfo", "{bad").getString("msg").startsWith("Method=getSdkInfo,Error="));
		assertTrue(call("CommonService", "getGameInfo", "{}").getString("msg").startsWith("Method=getGameInfo,Error="));
	}

	@Test
	public void sdkServerServiceSendsPasswordsEncryptedRetriesAfterKeyChangeAndTakesUpNewSid() throws Exception {
		// Logs u1 in directly with a password encrypted under the current key and uses the
		// returned sid as the session.
		server.account.add("u1", "old123");
		String sid = ApiClient.call(null, "ucid.user.login", new JSONObject().put("account", "u1")
				.put("password", CryptoUtil.encrypt(1, "old123")).toString(), "v").getData().getString("sid");
		GlobalVars.currentSid = sid;
		// Rotating the key makes the cached public key stale, so the first changePassword attempt
		// must fail and the bridge must refresh the key and resend.
		server.rotateKey();
		String args = "{service:'ucid.user.changePassword',data:{oldPassword:'old123',newPassword:'new123'}}";
		assertEquals(1, callBack("SdkServerService", "callSdkServer", args).getInt("code"));
		// Exactly two recorded calls means exactly one retry.
		assertEquals(2, server.calls("ucid.user.changePassword").size());
		JSONObject sent = server.calls("ucid.user.changePassword").get(1).data;
		assertEquals(sid, sent.getString("sid"));
		// The retried request still carries the first sid, and the password went out transformed,
		// not as old123.
		assertNotEquals("old123", sent.getString("oldPassword"));
		assertEquals("new123", server.account.find("u1").password);
		// The bridge took up the sid from the reply: currentSid now names u1's new session and
		// differs from the first.
		assertSame(server.account.find("u1"), server.account.session(GlobalVars.currentSid));
		assertNotEquals(sid, GlobalVars.currentSid);
		// A failure with code 134 from any service must reach the page as a fixed prompt in msg.
		server.handle("page.check", c -> SdkServer.fail(134, "x"));
		assertEquals("验证失败，请重新输入密码！",
				callBack("SdkServerService", "callSdkServer", "{service:'page.check'}").getString("msg"));
	}
}
