/*
 * Checks the exit dialog's content view inside a Robolectric activity. Clicking an item must open
 * the matching business page in SdkActivity's WebView and log a statistic for it. The continue
 * button's state-list background must rest on the bundled normal image. Before each test a fresh
 * server is started, the shared WebViewController is destroyed so no earlier page is reused, and
 * ShadowLog is cleared so the first stat entry read belongs to this test.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.uc.gamesdk.core.webview.WebViewController;
import cn.uc.gamesdk.core.window.dialog.ExContentLayoutFactory;
import cn.uc.gamesdk.core.window.dialog.ExDialog;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitDialogTest {
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		WebViewController.getInstance().destroy();
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first TextView
	 * whose text equals the string, or null if none does. contentEquals compares against any
	 * CharSequence, so styled text also matches.
	 */
	static TextView text(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = text(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void exitDialogItemsOpenTheirPagesAndButtonsShowTheirImages() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExDialog.Builder builder = new ExDialog.Builder(activity)
				.setContentView(ExContentLayoutFactory.createExContentView(activity));
		builder.show();
		ExDialog dialog = builder.create();
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();

		((View) text(root, "参加活动").getParent()).performClick();
		WebView web = PageHostTest.webView(PageHostTest.started().get().getWindow().getDecorView());
		assertEquals(server.url() + "page/bbs", shadowOf(web).getLastLoadedUrl());
		assertTrue(ShadowLog.getLogsForTag("ucgamesdk.stat").get(0).msg.contains("lw.exitdialog.bbs.b"));

		// the continue button rests on its normal image and shows the pressed one when pressed
		StateListDrawable states = (StateListDrawable) text(root, "继续游戏").getBackground();
		Bitmap normal = BitmapFactory.decodeStream(GlobalVars.context.getAssets().open(
				"ucgamesdk/loginwidget/image/btn_black.9.png"));
		// StateListDrawable indexes follow the order in which the states were added. Index 2 must
		// be the decoded normal asset and index 1 must be a different bitmap.
		assertTrue(((BitmapDrawable) states.getStateDrawable(2)).getBitmap().sameAs(normal));
		assertFalse(((BitmapDrawable) states.getStateDrawable(1)).getBitmap().sameAs(normal));
	}
}
