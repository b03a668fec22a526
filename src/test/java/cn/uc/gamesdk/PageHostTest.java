/*
 * Checks how SdkActivity hosts a business page in a WebView. A page request starts the activity,
 * and later requests, links and the login widget arrive as new intents to the same instance. That
 * instance reuses one WebView, forwards pause and resume to it, lets the back key walk history and
 * then close the page, and stays open while another user such as the login widget holds it.
 * started() and webView() are shared with other tests, and idle() runs queued main-thread work.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.uc.gamesdk.core.control.CommonController;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.core.ui.ExternalLinkHandler;
import cn.uc.gamesdk.core.webview.WebViewController;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.login.LoginTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PageHostTest {
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		WebViewController.getInstance().destroy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The SDK activity that the last code-0 request started. */
	static ActivityController<SdkActivity> started() {
		// getNextStartedActivity removes the intent it returns, so each start can be read once
		// only.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SdkActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SdkActivity.class, intent).setup();
	}

	/**
	 * Same depth-first search as for text: the first WebView found at or below v, or null.
	 */
	static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void businessPageOpensIsReusedFollowsLifecycleAndCloses() throws Exception {
		// The long-press debug menu used below is exercised with debugMode on.
		GlobalVars.debugMode = true;
		CommonController.showUiBusiness("bbs", "");
		ActivityController<SdkActivity> page = started();
		WebView web = webView(page.get().getWindow().getDecorView());
		assertEquals(server.url() + "page/bbs", shadowOf(web).getLastLoadedUrl());

		// the debug menu (long press on the page) turns the cache off from the next load on
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		// Item 0 stores cache mode 1 in LoginSettings. The WebView's settings only show
		// LOAD_NO_CACHE after the next load.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, LoginSettings.getCacheMode());
		ExternalLinkHandler.open("codecenter", "top", "a=1");
		// The link's start intent is handed to the running activity as a new intent. The same
		// WebView then loads page/codecenter with the query after "?" and the anchor after "#".
		page.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertSame(web, webView(page.get().getWindow().getDecorView()));
		assertEquals(server.url() + "page/codecenter?a=1#top", shadowOf(web).getLastLoadedUrl());
		assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		// Item 2 of the debug menu clears the WebView cache.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(shadowOf(web).wasClearCacheCalled());

		// the game's login opens the login widget over the page, which keeps its address
		UCGameSDK.defaultSDK().login(page.get(), (code, msg) -> {});
		// The login request reaches the same activity; the widget is added on top and the WebView
		// keeps its last URL.
		page.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNotNull(LoginTestBase.widget(page.get()));
		assertEquals(server.url() + "page/codecenter?a=1#top", shadowOf(web).getLastLoadedUrl());

		page.pause().stop();
		assertTrue(shadowOf(web).wasOnPauseCalled());
		page.restart().resume();
		assertTrue(shadowOf(web).wasOnResumeCalled());

		shadowOf(web).setCanGoBack(true);
		// With history available, back goes back in the WebView and reports the key as handled.
		assertTrue(page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// the login widget, a second user of the activity, keeps it open after the page closes
		shadowOf(web).setCanGoBack(false);
		page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		// Idling lets the page close: the WebView is removed and destroyed.
		idle();
		assertNull(webView(page.get().getWindow().getDecorView()));
		assertTrue(shadowOf(web).wasDestroyCalled());
		// The login widget still holds the activity, so it only finishes once the controller's
		// release is called.
		assertFalse(page.get().isFinishing());
		WebViewController.getInstance().release();
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void recreatedActivityShowsThePageAgainAndAfterProcessDeathStateIsRestored() {
		CommonController.showUiBusiness("bbs", "");
		ActivityController<SdkActivity> page = started();
		// After recreate the same page must be shown again rather than the activity finishing.
		page.recreate();
		assertFalse(page.get().isFinishing());
		assertEquals(server.url() + "page/bbs",
				shadowOf(webView(page.get().getWindow().getDecorView())).getLastLoadedUrl());

		GlobalVars.currentSid = "sid-1";
		GlobalVars.ucid = 42;
		Bundle saved = new Bundle();
		saved.putBundle("state", GlobalVars.save());
		GlobalVars.currentSid = "";
		GlobalVars.ucid = 0;
		// Clearing the globals and the context before create(saved) mimics a new process. Only the
		// bundle stored under "state" can bring sid and ucid back.
		GlobalVars.context = null;
		SdkActivity restored = Robolectric.buildActivity(SdkActivity.class, new Intent()).create(saved).get();
		assertEquals("sid-1", GlobalVars.currentSid);
		assertEquals(42, GlobalVars.ucid);
		// Launched with an empty intent, the restored activity finishes itself after restoring the
		// globals.
		assertTrue(restored.isFinishing());
	}
}
