package cn.uc.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.uc.gamesdk.core.control.CommonController;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.core.ui.ExternalLinkHandler;
import cn.uc.gamesdk.core.webview.WebViewController;
import cn.uc.gamesdk.global.GlobalVars;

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
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SdkActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SdkActivity.class, intent).setup();
	}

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
	public void businessPageOpensIsReusedFollowsLifecycleAndCloses() {
		CommonController.showUiBusiness("bbs", "");
		ActivityController<SdkActivity> page = started();
		WebView web = webView(page.get().getWindow().getDecorView());
		assertEquals(server.url() + "page/bbs", shadowOf(web).getLastLoadedUrl());

		ExternalLinkHandler.open("codecenter", "top", "a=1");
		page.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertSame(web, webView(page.get().getWindow().getDecorView()));
		assertEquals(server.url() + "page/codecenter?a=1#top", shadowOf(web).getLastLoadedUrl());

		page.pause().stop();
		assertTrue(shadowOf(web).wasOnPauseCalled());
		page.restart().resume();
		assertTrue(shadowOf(web).wasOnResumeCalled());

		shadowOf(web).setCanGoBack(true);
		assertTrue(page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		GlobalVars.debugMode = true;
		WebViewController.getInstance().showDebugDialog(web);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, LoginSettings.getCacheMode());
		WebViewController.getInstance().showDebugDialog(web);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(shadowOf(web).wasClearCacheCalled());

		// a second user of the activity (a widget) keeps it open after the page closes
		WebViewController.getInstance().retain();
		shadowOf(web).setCanGoBack(false);
		page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		idle();
		assertNull(webView(page.get().getWindow().getDecorView()));
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertFalse(page.get().isFinishing());
		WebViewController.getInstance().release();
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void savedStateIsRestoredAndUnknownWidgetPageShowsNothing() {
		GlobalVars.currentSid = "sid-1";
		GlobalVars.ucid = 42;
		Bundle saved = new Bundle();
		saved.putBundle("state", GlobalVars.save());
		GlobalVars.currentSid = "";
		GlobalVars.ucid = 0;
		SdkActivity restored = Robolectric.buildActivity(SdkActivity.class, new Intent()).create(saved).get();
		assertEquals("sid-1", GlobalVars.currentSid);
		assertEquals(42, GlobalVars.ucid);
		assertTrue(restored.isFinishing());

		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putInt("activity_work_type", 5);
		data.putInt("login_view_type", 99);
		intent.putExtra("data", data);
		SdkActivity widget = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
		assertFalse(widget.isFinishing());
		assertNull(webView(widget.getWindow().getDecorView()));
	}
}
