/*
 * The start (README "Start"): launches the game's launcher activity noxGameAct under Robolectric with the
 * native engine stand-in (NativeEngine) and the SDK server stand-in (sdkserver.SdkServer), then does
 * what the engine does first: creates its noxUCGameSdk, inits the SDK and puts up the float button.
 * It prints the screen's view tree and what reached the engine, and saves a screenshot to
 * target/start-screen.png. Run by `mvn -B -q test -Dtest=AppStart` (not part of the test run).
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.uc.gamesdk.core.api.ApiClient;

import com.cynoNix.uc.noxGameAct;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		SdkServer server = new SdkServer();
		System.setProperty(ApiClient.SERVER_PROPERTY, server.url());
		NativeEngine.reset();
		Activity game = Robolectric.buildActivity(noxGameAct.class).setup().get();

		Object sdk = NativeEngine.create("noxUCGameSdk", 1);
		NativeEngine.call(sdk, "init", game, 1, 1, 1, 0, true);
		// Waits up to 500 rounds of idling plus 10 ms, about 5 s, until a recorded name contains
		// onInit, which onInitSucceededC and onInitFailedC match and OnInitC does not; after that
		// it goes on either way.
		for (int i = 0; i < 500 && !NativeEngine.calls.toString().contains("onInit"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		NativeEngine.call(sdk, "creatFloat", game);
		NativeEngine.call(sdk, "showFloat", game, 100, 50, true);
		shadowOf(Looper.getMainLooper()).idle();

		View screen = game.getWindow().getDecorView();
		System.out.println("== noxGameAct is up, engine running: " + NativeEngine.running);
		print(screen, "");
		System.out.println("== what reached the engine:");
		for (String call : NativeEngine.calls) {
			System.out.println("  " + call);
		}
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + file.getAbsolutePath());
		server.stop();
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName()
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
				+ " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]"
				+ (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
