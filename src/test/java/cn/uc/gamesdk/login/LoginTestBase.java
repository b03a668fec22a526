/*
 * Gives each login test a fresh SdkServer from TestServer.start and stops it afterwards. It also
 * wipes DataManager's preferences and records every code the SDK sends to the login listener in
 * heard. Static helpers drive pages under Robolectric: open starts SdkActivity on a login page,
 * widget picks the top visible WidgetView in its window, find walks the view tree by text or hint,
 * and type, click and back act on what find returns. Work posted to the main looper runs only when
 * a helper idles it, so await, widget and toast idle before they look.
 */
package cn.uc.gamesdk.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestServer;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.EventReporter;
import cn.uc.gamesdk.core.control.LoginCtrl;
import cn.uc.gamesdk.core.data.DataManager;
import cn.uc.gamesdk.core.ui.window.view.WidgetView;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sdkserver.SdkServer;

/** Server, game listener and page helpers shared by the login tests. */
public abstract class LoginTestBase {
	protected SdkServer server;
	/**
	 * Codes from the login listener in arrival order; JUnit builds a new instance per test, so
	 * each test starts with an empty list.
	 */
	protected final List<Integer> heard = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		// Clears and commits synchronously before each test, so preferences saved by one test are
		// never read by the next.
		DataManager.prefs().edit().clear().commit();
		EventReporter.setLoginListener(new UCCallbackListener<String>() {
			public void callback(int code, String msg) {
				heard.add(code);
			}
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 500 rounds with a 10 ms sleep, about 5 seconds, and drains the main looper
		// each round so callbacks posted from background work can run. The last idle and assert
		// fail the test if the condition never held.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.call());
	}

	/** Opens a login page in the SDK activity the way UCGameSDK.login and WebViewController's type-5 show do. */
	protected static ActivityController<SdkActivity> open(int page) {
		GlobalVars.isLoginInteractionMode = true;
		Bundle data = new Bundle();
		data.putInt("activity_work_type", 5);
		data.putInt("login_view_type", page);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdkActivity.class).putExtra("data", data);
		ActivityController<SdkActivity> activity = Robolectric.buildActivity(SdkActivity.class, intent).setup();
		// setup runs create, start and resume; the extra idle lets views posted during those
		// callbacks attach before the caller inspects the window.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The topmost visible login widget in the activity's window, or null. */
	public static WidgetView widget(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		WidgetView top = null;
		// Later entries in the window manager's list overwrite earlier ones, so the last visible
		// WidgetView added counts as topmost; hidden ones are skipped.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (view instanceof WidgetView && view.getVisibility() == View.VISIBLE) {
				top = (WidgetView) view;
			}
		}
		return top;
	}

	/** The view showing text (or with that hint) under root. */
	@SuppressWarnings("unchecked")
	public static <T extends TextView> T find(View root, String text) {
		// Depth first with the parent tested before its children, and the first match in child
		// order wins; a hint counts only for an EditText. Returns null when nothing matches, so
		// type and click throw NullPointerException on a label that is not on screen.
		if (root instanceof TextView && (text.equals(((TextView) root).getText().toString())
				|| root instanceof EditText && text.equals(String.valueOf(((TextView) root).getHint())))) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The business of the SDK page started last (null if none). */
	public static String startedPage() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// peek leaves the intent queued, so a later getNextStartedActivity still receives it; the
		// intent must carry a data bundle.
		return intent == null ? null : intent.getBundleExtra("data").getString("uiBusiness");
	}

	/** Logs in through LoginCtrl as page 6 does with a typed password. */
	public static ApiResult login(String account, String password) {
		LoginVo vo = new LoginVo();
		vo.setAccount(account);
		vo.setPassword(password);
		vo.setRememberPwd(true);
		return LoginCtrl.login(vo);
	}

	public static void type(View root, String hint, String text) {
		EditText edit = find(root, hint);
		edit.setText(text);
	}

	public static void click(View root, String text) {
		find(root, text).performClick();
	}

	public static void back(View widget) {
		// Only a key-down is dispatched, with no matching key-up.
		widget.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	public static String toast() {
		// Idles first so a toast posted from a callback has been shown before the latest one is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
