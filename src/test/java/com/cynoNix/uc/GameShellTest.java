/*
 * Checks noxGameAct through what it reports to NativeEngine.calls and what Robolectric's shadows
 * record. Each test inherits a freshly built activity from EngineTestBase and covers one area:
 * startup and lifecycle, input, the text-entry, message and install dialogs, device and network
 * facts, SMS intents, sensors and vibration, drawing helpers, the timer, activity results and
 * configuration changes. Calls that block are run on their own thread, and posted work is reached
 * by idling the main looper.
 */
package com.cynoNix.uc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest extends EngineTestBase {
	@Test
	public void startTicksStopsAndLifecycleReachesTheEngine() throws Exception {
		// The first two recorded calls fix the start order: MainC with the files dir, the code
		// path and null, then OnInitC, both before any lifecycle call.
		assertEquals("MainC(" + act.getFilesDir().getAbsolutePath() + "," + act.getPackageCodePath() + ",null)",
				NativeEngine.calls.get(0));
		assertEquals("OnInitC()", NativeEngine.calls.get(1));
		assertTrue(heard("OnResumeC()"));
		assertNotEquals(0, act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertSame(NativeEngine.view, ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0));
		// 100 ms of looper time must yield more than 10 ticks.
		idle(100);
		assertTrue(NativeEngine.ticks > 10);
		showFloat(act, true);
		// Destroying the activity must also remove the float button shown just before.
		game.pause().stop().destroy();
		assertTrue(heard("OnPauseC()") && heard("OnStopC()") && heard("OnShutC()"));
		assertNull(floatButton(act));

		noxGameAct second = Robolectric.buildActivity(noxGameAct.class).setup().get();
		// Once the engine is marked as not running, the second activity finishes itself and the
		// tick count stays the same over the next 100 ms.
		NativeEngine.running = false;
		int ticks = NativeEngine.ticks;
		idle(100);
		assertTrue(second.isFinishing());
		assertEquals(ticks, NativeEngine.ticks);
	}

	@Test
	public void inputGoesToTheEngineFirst() {
		View view = NativeEngine.view;
		assertTrue(view.hasFocus());
		final List<Integer> touched = new ArrayList<>();
		view.setOnTouchListener((v, e) -> touched.add(e.getAction()));
		// The touch goes to the engine as action, x and y (0,10,20) and still reaches the view's
		// own listener.
		act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertTrue(heard("DispatchTouchEventC(0,10,20)"));
		assertEquals(List.of(MotionEvent.ACTION_DOWN), touched);
		// The engine hears the key-up as action 1 with keycode 4, KEYCODE_BACK, and the back press
		// finishes the activity.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(heard("DispatchKeyEventC(1,4)"));
		assertTrue(act.isFinishing());

		InputConnection input = view.onCreateInputConnection(new EditorInfo());
		// beginBatchEdit answers false and is not forwarded, while commit, composing and end-batch
		// calls are.
		assertFalse(input.beginBatchEdit());
		input.commitText("你好", 1);
		input.setComposingText("ni", 1);
		input.endBatchEdit();
		assertTrue(heard("CommitTextC(你好,1)") && heard("SetComposingTextC(ni,1)") && heard("EndBatchEditC()"));
		assertFalse(heard("BeginBatchEditC()"));
		act.ShowSoftKey(view);
		assertTrue(shadowOf((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE))
				.isSoftInputVisible());
	}

	private AlertDialog textEntry(String text) {
		act.ShowTextEntryDialog(text, InputType.TYPE_CLASS_TEXT, 5);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void textEntryDialog() {
		AlertDialog dialog = textEntry("abc");
		EditText edit = dialog.findViewById(R.id.nameEditText);
		assertEquals("abc", edit.getText().toString());
		// Eight characters against the limit of 5 given to ShowTextEntryDialog: submit sends only
		// the first five, abcde.
		edit.setText("abcdefgh");
		// Asking again while the dialog shows returns the same dialog instead of opening a second
		// one.
		assertSame(dialog, textEntry("other"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(heard("OnTextEntryDialogSubmitC(abcde)"));
		assertFalse(dialog.isShowing());

		dialog = textEntry("x");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		dialog = textEntry("y");
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		dialog = textEntry("z");
		act.HideTextEntryDialog();
		assertFalse(dialog.isShowing());
		// Only the positive button reports to the engine; cancel, back and HideTextEntryDialog
		// close the dialog without a call, so there is one OnTextEntry call in all.
		assertEquals(1, NativeEngine.calls.stream().filter(c -> c.startsWith("OnTextEntry")).count());
	}

	/**
	 * Written on the dialog thread and read after join, which makes the write visible to the test
	 * thread.
	 */
	private boolean showingAfterBack;

	/** ShowMsgDlg blocks in its own message loop, so it runs on a looper thread that presses a button. */
	private boolean msgDlg(String negative, int press) throws Exception {
		final boolean[] result = new boolean[1];
		// The runnable is posted before ShowMsgDlg is called, so it runs inside the dialog's own
		// loop once the dialog shows. It checks the dialog, presses back, then presses the chosen
		// button.
		Thread thread = new Thread(() -> {
			Looper.prepare();
			new Handler(Looper.myLooper()).post(() -> {
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				assertEquals("标题", shadowOf(dialog).getTitle());
				assertEquals("内容", shadowOf(dialog).getMessage());
				assertEquals(negative.isEmpty() ? View.GONE : View.VISIBLE,
						dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
				dialog.onBackPressed();
				showingAfterBack = dialog.isShowing();
				dialog.getButton(press).performClick();
			});
			result[0] = act.ShowMsgDlg("内容", "标题", "确定", negative);
		});
		thread.start();
		// Waits at most 10 seconds; if no button ends the loop, result stays false.
		thread.join(10000);
		return result[0];
	}

	@Test
	public void messageBoxAnswersWhichButton() throws Exception {
		assertFalse(msgDlg("取消", DialogInterface.BUTTON_NEGATIVE));
		assertTrue(msgDlg("", DialogInterface.BUTTON_POSITIVE));
		// Back must not dismiss the message box: only a button ends it, answering true for
		// positive and false for negative.
		assertTrue(showingAfterBack);
	}

	@Test
	public void installDialogAndMarks() {
		act.ShowInstallDlg();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		act.HideInstallDlg();
		assertFalse(dialog.isShowing());
		// Marks start at 0 and are kept separately for true and false.
		assertEquals(0, act.GetInstallMark(true));
		act.SetInstallMark(true, 42);
		act.SetInstallMark(false, 7);
		assertEquals(42, act.GetInstallMark(true));
		assertEquals(7, act.GetInstallMark(false));
	}

	/** The carriers' APN table: the preferred APN's proxy, or refused. */
	public static class Apn extends ContentProvider {
		/**
		 * Static, so the test can make the provider instance Robolectric created throw.
		 */
		static boolean refuse;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			if (refuse) {
				throw new SecurityException();
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { "proxy", "port" });
			// The single row holds the preferred APN's proxy and port, which GetProxyInfo joins as
			// host:port.
			cursor.addRow(new Object[] { "wap.example", "80" });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void deviceFacts() {
		TelephonyManager phone = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000001");
		assertEquals("860000000000001", act.GetIMEI());
		shadowOf(phone).setDeviceId(null);
		assertEquals("02:00:00:00:00:00", act.GetIMEI());
		assertEquals(Build.MODEL + " " + Build.FINGERPRINT, act.GetUserAgent());

		ConnectivityManager net = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(act.isNetworkAvailable());
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
		// Wi-Fi gives an empty proxy and mobile reads the APN provider. When the provider throws
		// SecurityException, the http.proxyHost and http.proxyPort system properties are used.
		assertEquals("", act.GetProxyInfo());
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, true));
		Robolectric.setupContentProvider(Apn.class, "telephony");
		assertEquals("wap.example:80", act.GetProxyInfo());
		Apn.refuse = true;
		System.setProperty("http.proxyHost", "gw.example");
		System.setProperty("http.proxyPort", "8080");
		assertEquals("gw.example:8080", act.GetProxyInfo());
		// Restores the static flag and the host property so later tests don't see them.
		System.clearProperty("http.proxyHost");
		Apn.refuse = false;
		shadowOf(net).setActiveNetworkInfo(null);
		assertFalse(act.isNetworkAvailable());
	}

	@Test
	public void sendSmsOpensTheMessagingApp() {
		// With a number, SendSms sends SENDTO to smsto:number with the body; with an empty number
		// it opens VIEW with type vnd.android-dir/mms-sms.
		act.SendSms("你好", "5550100", "短信");
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("smsto:5550100", intent.getDataString());
		assertEquals("你好", intent.getStringExtra("sms_body"));
		act.SendSms("你好", "", "短信");
		intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("vnd.android-dir/mms-sms", intent.getType());
	}

	@Test
	public void sensorsAndVibration() {
		SensorManager sensors = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
		// SensorOpen answers false until an accelerometer exists.
		assertFalse(act.SensorOpen());
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		assertTrue(act.SensorOpen());
		// Values are divided by GRAVITY_EARTH before reaching the engine, so 0, g/2 and g become
		// 0.0, 0.5 and 1.0.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, SensorManager.GRAVITY_EARTH / 2, SensorManager.GRAVITY_EARTH }).build());
		assertTrue(heard("OnSensorChangedC(0.0,0.5,1.0)"));
		act.SensorClose();
		assertFalse(shadowOf(sensors).hasListener(act));

		assertTrue(act.VibratorOpen());
		act.VibratorStart(40);
		Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(40, shadowOf(vibrator).getMilliseconds());
		act.VibratorStop();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void drawingHelpers() {
		// The third argument picks the config: 4 and 5 give a bitmap, and 6 gives null.
		assertEquals(Bitmap.Config.RGB_565, act.createBitmap(2, 3, 4).getConfig());
		assertEquals(Bitmap.Config.ARGB_8888, act.createBitmap(2, 3, 5).getConfig());
		assertNull(act.createBitmap(2, 3, 6));
		final List<String> clips = new ArrayList<>();
		// The Canvas subclass records each clipRect call so the rectangle and the REPLACE op can
		// be checked.
		act.setClipRegion(new Canvas() {
			@Override
			public boolean clipRect(Rect rect, Region.Op op) {
				return clips.add(rect + " " + op);
			}
		}, 1, 2, 3, 4);
		assertEquals(List.of(new Rect(1, 2, 3, 4) + " REPLACE"), clips);
		Paint paint = new Paint();
		act.setPaintStrokeStyle(paint);
		assertEquals(Paint.Style.STROKE, paint.getStyle());
		act.setPaintFillStyle(paint);
		assertEquals(Paint.Style.FILL, paint.getStyle());
		act.setKeepScreenOn(true);
		int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(on, act.getWindow().getAttributes().flags & on);
		act.setKeepScreenOn(false);
		assertEquals(0, act.getWindow().getAttributes().flags & on);
	}

	@Test
	public void timerTellsTheEngineWhenItEnds() {
		// shadowOf exposes the timer's start, finish and cancel; invokeFinish runs its finish at
		// once, which must report onFinish() to the engine.
		noxTimerTask timer = new noxTimerTask(1000, 100);
		timer.SetData(3);
		assertEquals(3, timer.GetData());
		timer.Start();
		assertTrue(shadowOf(timer).hasStarted());
		shadowOf(timer).invokeFinish();
		assertTrue(heard("onFinish()"));
		timer.Stop();
		assertTrue(shadowOf(timer).isCancelled());
	}

	@Test
	public void activityResultsReachTheObserver() {
		final List<String> first = new ArrayList<>();
		final List<String> second = new ArrayList<>();
		noxGameAct.SetResultObserver((request, result, data) -> first.add(request + " " + result));
		// A second observer replaces the first, so only it hears the result, with request 9 and
		// the returned intent's action.
		noxGameAct.SetResultObserver((request, result, data) -> second.add(request + " " + data.getAction()));
		Intent request = new Intent("pick");
		act.startActivityForResult(request, 9);
		shadowOf(act).receiveResult(request, Activity.RESULT_OK, new Intent("picked"));
		assertEquals(List.of(), first);
		assertEquals(List.of("9 picked"), second);
		// The observer is static, so clearing it keeps it out of later tests.
		noxGameAct.SetResultObserver(null);
	}

	@Test
	public void screenChangeShowsTheFloatButtonAndTellsTheEngine() throws Exception {
		Configuration landscape = new Configuration(act.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		game.configurationChange(landscape);
		assertTrue(heard("OnScreenChangedC()"));
		// Clears the recorded calls so the second change's report is counted on its own.
		NativeEngine.calls.clear();
		showFloat(act, false);
		assertEquals(View.GONE, floatButton(act).getVisibility());
		game.configurationChange(landscape);
		// The same instance remains after the change, so it is handled in place without
		// recreation, and the hidden float button becomes visible.
		assertSame(act, game.get());
		assertEquals(View.VISIBLE, floatButton(act).getVisibility());
		assertTrue(heard("OnScreenChangedC()"));
	}
}
