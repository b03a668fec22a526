/*
 * Drives LoginCtrl's sid refresh, logout, registration, password change, history sync, credential
 * lookup, alpha check and key rotation against the test server. The private refreshLogin and
 * needRefreshLogin are reached by reflection. The accounts, login helper, await and server come
 * from LoginTestBase, and each test adds the accounts it needs.
 */
package cn.uc.gamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.model.RegisterData;
import cn.uc.gamesdk.core.control.LoginCtrl;
import cn.uc.gamesdk.core.data.DataManager;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.core.record.UcidRecord;
import cn.uc.gamesdk.core.ui.login.page.LoginCallback;
import cn.uc.gamesdk.core.ui.login.page.LoginRequester;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.global.UniversalCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginCtrlTest extends LoginTestBase {

	/** What the sid refresh timer runs each minute once the sid nears its timeout. */
	static boolean refreshLogin() throws Exception {
		// The method is private and static, so it is opened by reflection and invoked with a null
		// target.
		Method method = LoginCtrl.class.getDeclaredMethod("refreshLogin");
		method.setAccessible(true);
		return (Boolean) method.invoke(null);
	}

	/** Whether the timer's next run refreshes a sid with that timeout (seconds). */
	private static boolean needRefreshLogin(int timeout) throws Exception {
		Method method = LoginCtrl.class.getDeclaredMethod("needRefreshLogin", int.class);
		method.setAccessible(true);
		return (Boolean) method.invoke(null, timeout);
	}

	@Test
	public void sidRefreshAndBackgroundLogin() throws Exception {
		server.account.add("erin", "secret1");
		assertTrue(login("erin", "secret1").isSuccess());
		// refreshed only within the last 15 minutes before the timeout
		assertFalse(needRefreshLogin(3600));
		// Right after login a 3600 s sid has far more than 15 minutes left. The 2 ms wait makes
		// some time pass, so a 900 s sid has less than 900 s left and needs refreshing.
		Thread.sleep(2);
		assertTrue(needRefreshLogin(900));
		String sid = GlobalVars.currentSid;
		assertTrue(refreshLogin());
		// A refresh hands out a new sid, and the server no longer knows the old one.
		assertNotEquals(sid, GlobalVars.currentSid);
		assertNull(server.account.session(sid));
		server.account.dropSid(GlobalVars.currentSid);
		assertTrue(refreshLogin());
		assertEquals("erin", server.account.session(GlobalVars.currentSid).name);
		List<sdkserver.SdkServer.Call> logins = server.calls("ucid.user.login");
		// When the server has dropped the sid, refresh falls back to a background login. The last
		// login call carries loginFrom 2.
		assertEquals(2, logins.get(logins.size() - 1).data.getInt("loginFrom"));
		GlobalVars.curLoginVo = null;
		server.account.dropSid(GlobalVars.currentSid);
		// With no stored login data and a dropped sid, refresh has nothing to fall back on and
		// fails.
		assertFalse(refreshLogin());
	}

	@Test
	public void logout() throws Exception {
		server.account.add("fay", "secret1");
		final List<Integer> actions = new ArrayList<>();
		LoginCtrl.loginCallback = new UniversalCallback<Object>() {
			public void callback(Integer action, Object result) {
				actions.add(action);
			}
		};
		login("fay", "secret1");
		// logout(false) clears sid and ucid, marks the login as retried and reports action -2 to
		// loginCallback.
		LoginCtrl.logout(false);
		assertEquals("", GlobalVars.currentSid);
		assertEquals(0, GlobalVars.ucid);
		assertTrue(LoginSettings.isRetried());
		assertEquals(List.of(-2), actions);
		login("fay", "secret1");
		GlobalVars.isAlphaOrNotOpen = true;
		LoginCtrl.logout(true);
		// With isAlphaOrNotOpen set, logout(true) leaves a current sid that the server maps to the
		// same account.
		assertEquals("fay", server.account.session(GlobalVars.currentSid).name);
		LoginCtrl.loginCallback = null;
	}

	@Test
	public void loginCtrlCalls() throws Exception {
		// The first account is registered with a random password, the second with a typed one.
		assertTrue(LoginCtrl.register(1, new RegisterData("", "rand0m1", true)).isSuccess());
		String first = String.valueOf(GlobalVars.ucid);
		assertTrue(LoginCtrl.register(1, new RegisterData("", "typed12", false)).isSuccess());
		String second = String.valueOf(GlobalVars.ucid);
		assertTrue(LoginCtrl.changePassword(1, "typed34", "typed12").isSuccess());
		// Local prefs are wiped so the history that follows can only come from the server.
		DataManager.prefs().edit().clear().commit();
		assertTrue(LoginCtrl.syncUcidHistoryRemote(GlobalVars.context));
		ArrayList<UcidRecord> records = DataManager.getInstance().getUcidRecords();
		assertEquals(first, records.get(0).getAccount());
		// The first record is the random-password account, and it carries its random password
		// back.
		assertEquals("rand0m1", records.get(0).getRandomPassword());
		assertEquals("", LoginCtrl.getCredential(second, 0));
		// No credential is returned for the typed-password account, nor for a phone number with
		// type 3.
		assertEquals("", LoginCtrl.getCredential("13800000000", 3));

		assertFalse(LoginCtrl.verifyAlpha(second));
		server.account.allowAlpha(second);
		assertTrue(LoginCtrl.verifyAlpha(second));
		// A 101 failure makes LoginCtrl get a new sid for the last account.
		LoginCtrl.restoreSidFromResult(ApiResult.failure(101, ""));
		assertEquals(second, String.valueOf(server.account.session(GlobalVars.currentSid).ucid));
		// A successful result's sid is taken as the current sid.
		LoginCtrl.restoreSidFromResult(ApiResult.success("{sid:'s2',timeout:600}"));
		assertEquals("s2", GlobalVars.currentSid);
	}

	@Test
	public void keyRotationAndRequesterErrors() throws Exception {
		server.account.add("gus", "secret1");
		login("gus", "secret1");
		// The credential is read before the key rotations, so it was encrypted under the old key.
		String stored = LoginCtrl.getCredential("gus", 0);
		server.rotateKey();
		assertTrue(login("gus", "secret1").isSuccess());
		// Three login calls in total: the first login, then two for the login after rotation.
		assertEquals(3, server.calls("ucid.user.login").size());
		server.rotateKey();
		// After a second rotation the credential stored before is rejected with code 101.
		ApiResult old = LoginCtrl.loginWithAccount("gus", stored);
		assertEquals(101, old.getCode());

		final List<String> errors = new ArrayList<>();
		LoginCallback callback = new LoginCallback() {
			public void onSuccess(ApiResult response, LoginVo vo) {
			}

			public void onError(ApiResult result, LoginVo vo) {
				errors.add(result.getMessage());
			}
		};
		shadowOf((ConnectivityManager) GlobalVars.context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		LoginRequester.request(new LoginVo(), callback);
		await(() -> errors.size() == 1);
		assertEquals(List.of("网络错误，请稍后再试"), errors);
	}
}
