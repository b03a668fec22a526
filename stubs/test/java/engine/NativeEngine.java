/*
 * Stand-in for the game's native engine (libcynoNix_*, a whole engine that is not here): Robolectric
 * shadows of the `native` methods of the com.cynoNix.uc classes, listed in robolectric.properties.
 * MainC puts a noxView on screen as the engine does and marks the engine running, IsRunningC answers
 * that flag and OnShutC clears it. Every other native records what reached it in `calls`, one
 * "Name(arg,arg)" line each (ticks are only counted; drawing and making the input connection are not
 * recorded), so a run can read what the engine got.
 * Key and touch dispatch answer false (the engine declines them); the input connection's natives
 * answer true (the engine took the text). The engine's own calls into Java (JNI, by method name)
 * are made with call(..) and create(..).
 */
package engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.cynoNix.uc.noxInputConnection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowView;

public class NativeEngine {
	public static volatile boolean running;
	public static int ticks;
	public static View view;
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** A new run: the engine not started, nothing received. */
	public static void reset() {
		running = false;
		ticks = 0;
		view = null;
		calls.clear();
	}

	static void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i > 0 ? "," : "").append(args[i]);
		}
		calls.add(sb.append(')').toString());
	}

	/** The engine's call of a Java method by name, as JNI makes it. */
	public static Object call(Object target, String method, Object... args) throws Exception {
		// Takes the first declared method with that name and argument count, so overloads with the
		// same number of parameters are not told apart, and inherited methods are not searched.
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** The engine's `new com.cynoNix.uc.<name>(args)`; the classes are package-private. */
	public static Object create(String name, Object... args) throws Exception {
		// The first constructor with a matching parameter count is used, whatever its parameter
		// types are.
		for (Constructor<?> ctor : Class.forName("com.cynoNix.uc." + name).getDeclaredConstructors()) {
			if (ctor.getParameterTypes().length == args.length) {
				ctor.setAccessible(true);
				return ctor.newInstance(args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Implements(className = "com.cynoNix.uc.noxGameAct")
	public static class GameAct extends ShadowActivity {
		@RealObject
		private Activity act;

		@Implementation
		protected void MainC(String rootPath, String zfn, Object menu) throws Exception {
			record("MainC", rootPath, zfn, menu);
			// view stays null until MainC runs, so reading NativeEngine.view before the activity
			// has called MainC gives null.
			view = (View) create("noxView", act);
			act.setContentView(view);
			view.requestFocus();
			running = true;
		}

		@Implementation
		protected void OnInitC() {
			record("OnInitC");
		}

		@Implementation
		protected boolean IsRunningC() {
			return running;
		}

		@Implementation
		protected void OnTickC() {
			ticks++;
		}

		@Implementation
		protected void OnSensorChangedC(float dx, float dy, float dz) {
			record("OnSensorChangedC", dx, dy, dz);
		}

		@Implementation
		protected void OnPauseC() {
			record("OnPauseC");
		}

		@Implementation
		protected void OnResumeC() {
			record("OnResumeC");
		}

		@Implementation
		protected void OnStopC() {
			record("OnStopC");
		}

		@Implementation
		protected void OnShutC() {
			record("OnShutC");
			running = false;
		}

		@Implementation
		protected boolean DispatchKeyEventC(KeyEvent event) {
			record("DispatchKeyEventC", event.getAction(), event.getKeyCode());
			return false;
		}

		@Implementation
		protected boolean DispatchTouchEventC(MotionEvent event) {
			record("DispatchTouchEventC", event.getAction(), (int) event.getX(), (int) event.getY());
			return false;
		}

		@Implementation
		protected void OnTextEntryDialogSubmitC(String text) {
			record("OnTextEntryDialogSubmitC", text);
		}

		@Implementation
		protected void OnScreenChangedC() {
			record("OnScreenChangedC");
		}
	}

	@Implements(className = "com.cynoNix.uc.noxView")
	public static class EngineView extends ShadowView {
		@RealObject
		private View real;

		@Implementation
		protected void onDraw(Canvas canvas) {
			// Paints the whole view black instead of an engine frame, so a screenshot shows the
			// noxView as a black area.
			canvas.drawColor(Color.BLACK);
		}

		@Implementation
		protected InputConnection onCreateInputConnection(EditorInfo outAttrs) {
			return new noxInputConnection(real);
		}
	}

	@Implements(noxInputConnection.class)
	public static class Input {
		@Implementation
		protected boolean BeginBatchEditC() {
			record("BeginBatchEditC");
			return true;
		}

		@Implementation
		protected boolean EndBatchEditC() {
			record("EndBatchEditC");
			return true;
		}

		@Implementation
		protected boolean CommitTextC(String text, int newCursorPosition) {
			record("CommitTextC", text, newCursorPosition);
			return true;
		}

		@Implementation
		protected boolean SetComposingTextC(String text, int newCursorPosition) {
			record("SetComposingTextC", text, newCursorPosition);
			return true;
		}
	}

	@Implements(className = "com.cynoNix.uc.noxTimerTask")
	public static class EngineTimer extends ShadowCountDownTimer {
		@Implementation
		protected void onFinish() {
			record("onFinish");
		}
	}

	@Implements(className = "com.cynoNix.uc.noxUCGameSdk")
	public static class Sdk {
		@Implementation
		protected void onInitSucceededC(int window, String msg) {
			record("onInitSucceededC", window, msg);
		}

		@Implementation
		protected void onInitFailedC(int window, int code, String msg) {
			record("onInitFailedC", window, code, msg);
		}

		@Implementation
		protected void onLoginSucceededC(int window, String msg) {
			record("onLoginSucceededC", window, msg);
		}

		@Implementation
		protected void onLoginCanceledC(int window, int code, String msg) {
			record("onLoginCanceledC", window, code, msg);
		}

		@Implementation
		protected void onPaySucceededC(int window, String orderId, float orderAmount, int payType,
				String payTypeName) {
			record("onPaySucceededC", window, orderId, orderAmount, payType, payTypeName);
		}

		@Implementation
		protected void onExitSucceededC(int window) {
			record("onExitSucceededC", window);
		}

		@Implementation
		protected void onExitCanceledC(int window) {
			record("onExitCanceledC", window);
		}
	}
}
