/*
 * Drives the login widget as a player would, inside SdkActivity. Fields are found by their hint
 * text and buttons by their label, and answers are read from toasts and from the action codes
 * collected in heard. Covered: account and password checks, the stored-account picker, one-step
 * registration, SMS code and ticket login, the captcha after repeated failures, a forced password
 * change, alpha and not-open pages, and native page jumps. Requests finish off the main thread, so
 * each step waits with await before reading the screen.
 */
package cn.uc.gamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.core.auth.PasswordUpdateConfig;
import cn.uc.gamesdk.core.base.model.RegisterData;
import cn.uc.gamesdk.core.control.LoginCtrl;
import cn.uc.gamesdk.core.data.DataManager;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.core.service.ServiceController;
import cn.uc.gamesdk.core.ui.window.login.PageManager;
import cn.uc.gamesdk.core.ui.window.login.widget.InputWidget;
import cn.uc.gamesdk.core.window.control.WidgetController;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.AccountServices;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest extends LoginTestBase {
	/**
	 * Hint texts that locate the account and password fields; PHONE is a number in valid format.
	 */
	private static final String USER = "UC号\\邮箱\\绑定手机号";
	private static final String PASSWORD = "请输入密码";
	private static final String PHONE = "13800138000";

	@Test
	public void accountLoginRightWrongAndBack() throws Exception {
		server.account.add("player1", "secret1");
		Activity activity = open(6).get();
		View page = widget(activity);
		type(page, USER, "no body");
		type(page, PASSWORD, "12345");
		click(page, "进入游戏");
		// A 5-character password is rejected with a length toast before anything else is checked.
		assertEquals("密码要求6~20位之间", toast());
		type(page, PASSWORD, "secret1");
		click(page, "进入游戏");
		assertEquals("用户名不能包含空格", toast());
		// A name with a space is rejected too, and neither attempt reached the server.
		assertTrue(server.calls("ucid.user.login").isEmpty());
		type(page, USER, "nobody");
		click(page, "进入游戏");
		await(() -> "账号不存在".equals(toast()));
		type(page, USER, "player1");
		type(page, PASSWORD, "wrong12");
		click(page, "进入游戏");
		await(() -> "密码错误，请重新输入".equals(toast()));
		assertEquals(page, widget(activity));
		// A wrong password keeps the same widget and empties the password field.
		assertEquals("", find(page, PASSWORD).getText().toString());
		type(page, PASSWORD, "secret1");
		click(page, "进入游戏");
		await(() -> heard.size() == 1);
		assertEquals(Arrays.asList(0), heard);
		assertNotNull(server.account.session(GlobalVars.currentSid));
		// A correct login reports action 0, gets a sid from the server and closes the widget.
		await(() -> widget(activity) == null);

		View again = widget(open(6).get());
		assertEquals("player1", find(again, USER).getText().toString());
		back(again);
		await(() -> heard.size() == 2);
		// The reopened widget is prefilled with the last account. Backing out reports -600.
		assertEquals(Arrays.asList(0, -600), heard);
	}

	@Test
	public void storedAccountsAndPicker() throws Exception {
		server.account.add("alice", "secret1");
		server.account.add("bob", "secret2");
		login("alice", "secret1");
		login("bob", "secret2");
		InputWidget page = (InputWidget) widget(open(6).get());
		assertEquals("bob", find(page, USER).getText().toString());
		// The password field shows the fixed text 1234567890, not the stored password.
		assertEquals("1234567890", find(page, PASSWORD).getText().toString());
		page.getDropdownButton().performClick();
		View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		click(list, "alice");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("alice", find(page, USER).getText().toString());
		page.getDropdownButton().performClick();
		click(list, "删除");
		// With one record deleted, only one account is left and the dropdown button is hidden.
		assertEquals(View.GONE, page.getDropdownButton().getVisibility());
		click(page, "进入游戏");
		await(() -> heard.size() == 1);
		// Entering with the picked account logs in with its stored credential.
		assertEquals("alice", server.account.session(GlobalVars.currentSid).name);

		page = (InputWidget) widget(open(6).get());
		page.getDropdownButton().performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", find(page, USER).getText().toString());
		// Deleting the last record empties the account field and the stored history.
		assertEquals(0, DataManager.getInstance().getUcidRecords().size());
	}

	@Test
	public void registerAndEnter() throws Exception {
		Activity activity = open(6).get();
		View login = widget(activity);
		click(login, "一键注册");
		back(widget(activity));
		// Back from the register page returns the same login view instance.
		assertEquals(login, widget(activity));
		click(login, "一键注册");
		View register = widget(activity);
		String password = find(register, "请输入密码（至少6位）").getText().toString();
		// The register page fills in a generated password of 8 characters.
		assertEquals(8, password.length());
		click(register, "注册");
		await(() -> find(widget(activity), "进入游戏") != null);
		String ucid = String.valueOf(GlobalVars.ucid);
		assertNotNull(find(widget(activity), "账号：" + ucid));
		// After registering, the page shows the new ucid, and the server holds the password that
		// was shown.
		assertEquals(password, server.account.find(ucid).password);
		click(widget(activity), "进入游戏");
		await(() -> heard.size() == 1 && widget(activity) == null);
		assertEquals(Arrays.asList(0), heard);
		assertEquals(server.account.find(ucid), server.account.session(GlobalVars.currentSid));
		// a dropped sid is renewed for the registered account
		server.account.dropSid(GlobalVars.currentSid);
		assertTrue(LoginCtrlTest.refreshLogin());
		assertEquals(server.account.find(ucid), server.account.session(GlobalVars.currentSid));
	}

	@Test
	public void smsCodeLogin() throws Exception {
		Activity activity = open(6).get();
		((ViewGroup) find(widget(activity), "其他登录方式：").getParent()).getChildAt(1).performClick();
		back(widget(activity));
		assertNotNull(find(widget(activity), "进入游戏"));
		// Back from the SMS page returns to the login page without finishing the activity.
		assertFalse(activity.isFinishing());
		((ViewGroup) find(widget(activity), "其他登录方式：").getParent()).getChildAt(1).performClick();
		View page = widget(activity);
		type(page, "手机号", "12345");
		click(page, "获取验证码");
		// A 5-digit number is rejected locally with a toast.
		await(() -> "请输入正确的手机号".equals(toast()));
		type(page, "手机号", PHONE);
		click(page, "获取验证码");
		await(() -> find(widget(activity), "验证码已发送至" + PHONE) != null);
		page = widget(activity);
		type(page, "请输入短信验证码", "000000");
		click(page, "登录");
		await(() -> "短信验证码错误".equals(toast()));
		// The server's real code for PHONE replaces the wrong one, and the login then succeeds.
		type(page, "请输入短信验证码", server.account.smsCode(PHONE));
		click(page, "登录");
		await(() -> heard.size() == 1 && widget(activity) == null);
		assertEquals(Arrays.asList(0), heard);
		assertEquals(PHONE, server.account.session(GlobalVars.currentSid).name);
		// The phone number is saved first in the account history.
		assertEquals(PHONE, DataManager.accountHistoryStore().getList().get(0).getAccount());
	}

	@Test
	public void ticketLogin() throws Exception {
		LoginCtrl.sendSmsCode(PHONE, null);
		LoginVo vo = new LoginVo();
		vo.setAccountType(3);
		vo.setAccount(PHONE);
		vo.setSmsCode(server.account.smsCode(PHONE));
		// An SMS login done beforehand leaves a stored ticket. The SMS page then lists PHONE, and
		// clicking it logs in.
		assertTrue(LoginCtrl.login(vo).isSuccess());
		Activity activity = open(6).get();
		((ViewGroup) find(widget(activity), "其他登录方式：").getParent()).getChildAt(1).performClick();
		click(widget(activity), PHONE);
		await(() -> heard.size() == 1 && widget(activity) == null);
		assertEquals(Arrays.asList(0), heard);
		assertEquals(PHONE, server.account.session(GlobalVars.currentSid).name);
	}

	@Test
	public void captchaAfterRepeatedFailures() throws Exception {
		server.account.add("carol", "secret1");
		for (int i = 0; i < AccountServices.CAPTCHA_AFTER; i++) {
			assertEquals(101, login("carol", "wrong11").getCode());
		}
		// After CAPTCHA_AFTER wrong passwords even the right one returns 12, the captcha case.
		assertEquals(12, login("carol", "secret1").getCode());
		View page = widget(open(6).get());
		type(page, USER, "carol");
		type(page, PASSWORD, "secret1");
		click(page, "进入游戏");
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		String first = server.account.captchaCode("carol");
		type(dialog, "验证码", "XXXX");
		click(dialog, "确定");
		// A wrong captcha shows a toast, and the server issues a code again.
		await(() -> "验证码输入错误！".equals(toast()) && server.account.captchaCode("carol") != null);
		type(dialog, "验证码", server.account.captchaCode("carol"));
		click(dialog, "确定");
		await(() -> heard.size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(first);
		// A correct captcha completes the login and clears the captcha need for that account.
		assertFalse(LoginCtrl.isNeedCaptcha("carol"));
	}

	@Test
	public void forcedPasswordChange() throws Exception {
		assertTrue(LoginCtrl.register(1, new RegisterData("", "rand0m1", true)).isSuccess());
		String ucid = String.valueOf(GlobalVars.ucid);
		// Marks the random password as used one time fewer than the force count. Entering the game
		// then opens the update page with no skip button.
		for (int i = 1; i < PasswordUpdateConfig.getForceCount(); i++) {
			LoginSettings.markRandomPasswordUsed();
		}
		Activity activity = open(6).get();
		View page = widget(activity);
		click(page, "进入游戏");
		await(() -> find(widget(activity), "确定") != null);
		View update = widget(activity);
		assertNull(find(update, "跳过"));
		back(update);
		// Back is refused on the forced update page with a toast.
		assertEquals("请先修改密码", toast());
		type(update, "请输入新密码（至少6位）", "newpass1");
		click(update, "确定");
		await(() -> widget(activity) == null);
		assertEquals("newpass1", server.account.find(ucid).password);
		assertEquals(server.account.find(ucid), server.account.session(GlobalVars.currentSid));
		assertEquals(Arrays.asList(0), heard);
		// The credential stored after the change logs in.
		assertTrue(LoginCtrl.loginWithAccount(ucid, LoginCtrl.getCredential(ucid, 0)).isSuccess());
	}

	@Test
	public void alphaAndNotOpenPages() throws Exception {
		server.account.add("dave", "secret1");
		server.account.alphaTest = true;
		View page = widget(open(6).get());
		type(page, USER, "dave");
		type(page, PASSWORD, "secret1");
		click(page, "进入游戏");
		// With alphaTest on, entering the game starts the alpha_code page, and isAlphaOrNotOpen is
		// set.
		await(() -> "alpha_code".equals(startedPage()));
		assertTrue(GlobalVars.isAlphaOrNotOpen);
		// The pending start intent is consumed so the next page read gets the later one.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		server.account.alphaTest = false;
		server.account.openStatus = "B";
		click(widget(open(6).get()), "进入游戏");
		await(() -> "game_not_open".equals(startedPage()));
		// Neither page reports a login result.
		assertTrue(heard.isEmpty());
	}

	@Test
	public void jumpToNativePageAndForgotPassword() throws Exception {
		ActivityController<SdkActivity> controller = open(6);
		View login = widget(controller.get());
		click(login, "忘记密码?");
		// The forgot-password link starts the native page forget_pwd.
		assertEquals("forget_pwd", startedPage());
		controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// the page is what the player sees; closing it brings the login back, still pending
		assertNull(widget(controller.get()));
		// The content frame holds only that page, with the login widget removed.
		assertEquals(1, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(() -> widget(controller.get()) == login);
		// Back brings the same login view back, and no result has been reported yet.
		assertTrue(heard.isEmpty());
		// The jump with pageId 1 opens the phone page, recognised by its get-code button.
		ServiceController.execute(null, null, "CommonService", "jumpToNativePage", "{pageId:1,uiBusiness:'home'}", "1");
		await(() -> find(widget(controller.get()), "获取验证码") != null);
		back(widget(controller.get()));
		back(widget(controller.get()));
		await(() -> heard.size() == 1);
		// Two backs, first off the phone page and then off the login, report -600 once.
		assertEquals(Arrays.asList(-600), heard);
		// the login widget restored under the phone page is closed with the cancel too
		assertNull(widget(controller.get()));
	}

	@Test
	public void widgetSwitchInOnePass() throws Exception {
		Activity activity = open(6).get();
		// Page id 4 opens the register widget, and selectWidget(5) switches to the login widget.
		WidgetController register = PageManager.getPage(4, activity);
		register.show();
		assertNotNull(find(widget(activity), "注册"));
		// hiding the shown widget and showing another before the main thread runs
		call(register, "hideCurrent");
		register.selectWidget(5).show();
		assertNotNull(find(widget(activity), "进入游戏"));
		call(register, "hideCurrent");
		// After hiding, restoreWidget brings the login widget back.
		call(register, "restoreWidget");
		assertNotNull(find(widget(activity), "进入游戏"));
	}

	/**
	 * Invokes a private no-argument WidgetController method by name on the given page.
	 */
	private static void call(WidgetController page, String method) throws Exception {
		Method m = WidgetController.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(page);
	}
}
