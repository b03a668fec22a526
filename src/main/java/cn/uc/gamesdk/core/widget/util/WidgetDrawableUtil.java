/*
 * Loads view backgrounds from image files on disk. loadDrawable builds a path under
 * LoginWidgetConst.RESOURCE_PATH and opens it through FileStreamUtil or, once that has thrown
 * FileNotFoundException, from the app's files directory via openResourceStream. decodeDrawable
 * then turns the bytes into a plain or nine-patch drawable. setBackgroundImage and
 * setStateBackground put the result on a view, the latter as pressed and normal states. The static
 * useFileFallback flag is shared across all calls.
 */
package cn.uc.gamesdk.core.widget.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.uc.gamesdk.core.control.io.FileStreamUtil;
import cn.uc.gamesdk.core.consts.LoginWidgetConst;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WidgetDrawableUtil {

	private static final String TAG = "WidgetDrawableUtil";
	/**
	 * Set on the first FileNotFoundException and never reset here, so every later load goes
	 * straight to openResourceStream.
	 */
	private static Boolean useFileFallback = false;	
	

	/**
	 * The first matching state set wins and the empty set matches everything, so pressed must come
	 * first: a pressed view gets pressedColor, any other gets normalColor.
	 */
	public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
		int[][] states = new int[2][];
		states[0] = new int[] {android.R.attr.state_pressed};
		states[1] = new int[] {};
		int[] colors = new int[] {pressedColor, normalColor};
		return new ColorStateList(states, colors);
	}
	
	public static ColorStateList createColorStateListFromHex(String normal,String pressed) {
		int[][] states = new int[2][];
		states[0] = new int[] {android.R.attr.state_pressed};
		states[1] = new int[] {};
		int[] colors = new int[] {Color.parseColor(pressed), Color.parseColor(normal)};
		return new ColorStateList(states, colors);
	}

	private static Drawable decodeDrawable(Context context,InputStream imageStream) {
		Drawable backgroundDrawable = null;

		if (imageStream != null) {
			// 支持9PNG
			final Rect outPadding = new Rect();
			// outPadding receives the nine-patch padding used below; the stream can be closed
			// right after decoding because the Bitmap holds its own pixels.
			final Bitmap temp = BitmapFactory.decodeStream(imageStream, outPadding, null);
			try {
				imageStream.close();
			} catch (IOException e) {
			}
			final byte[] chunk = temp.getNinePatchChunk();
			// A chunk means the image carries stretch regions, which only NinePatchDrawable
			// honours.
			if (chunk == null) {
				backgroundDrawable = new BitmapDrawable(temp);
			} else {
				backgroundDrawable = new NinePatchDrawable(context.getResources(), temp, chunk, outPadding, null);
			}
		}
		return backgroundDrawable;
	}
	
	public static Drawable loadDrawable(Context context,String imageName){
		InputStream imageStream = null;
		String imagePath = LoginWidgetConst.RESOURCE_PATH + File.separator + imageName;
		
		if(useFileFallback){
			imageStream = openResourceStream(imagePath);
		}else{
			try {
				imageStream = FileStreamUtil.openFileStream(imagePath);
			} catch (FileNotFoundException e) {
				useFileFallback = true;
				imageStream = openResourceStream(imagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return decodeDrawable(context, imageStream);
	}
	
	
	private static Drawable createStateListDrawable(final Drawable normal,final Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		// Entries are tried in order, so a focused or pressed view shows the pressed image before
		// the enabled entry is reached.
		drawable.addState(new int[] {android.R.attr.state_focused}, pressed);
		drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
		drawable.addState(new int[] { android.R.attr.state_enabled }, normal);
		return drawable;
	}
	
	public static InputStream openResourceStream(String resourcePath) {
		// The path is filesDir/ucgamesdk/resourcePath.
		String p = GlobalVars.context.getFilesDir().getAbsolutePath() + File.separator + "ucgamesdk"
				+ File.separator + resourcePath;
		FileInputStream is = null;
		try {
			File file = new File(p);
			if (!file.exists()) {
				// A missing file ends the app instead of returning. A new thread with its own
				// Looper shows the toast, and this thread sleeps 3.5 seconds so the toast can be
				// seen. Then the home screen is launched and the process exits.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						Toast.makeText(GlobalVars.context, "资源更新完成，请重新进入游戏",
								Toast.LENGTH_LONG).show();
						Looper.loop();
					}
				}).start();
				try {
					Thread.sleep(3500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				GlobalVars.context.startActivity(home);
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				is = new FileInputStream(file);
			}
		} catch (Exception e) {
		}
		return is;
	}

	class ToastHandler extends Handler{
		
		public ToastHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(GlobalVars.context, "adfasdfasdf", Toast.LENGTH_LONG).show();
		}
	}
	
	public static void setBackgroundImage(View view,String imageName){
		// An empty name leaves the view's background untouched.
		if(StringUtil.isNotEmpty(imageName)){
			view.setBackgroundDrawable(loadDrawable(view.getContext(), imageName));
		}
	}
	
	public static void setStateBackground(View view,String normalImageName,String pressedImageName){
		// Both names must be non-empty, otherwise nothing changes.
		if(StringUtil.isNotEmpty(pressedImageName) && StringUtil.isNotEmpty(normalImageName)){
			Drawable normalDrawable = loadDrawable(view.getContext(), normalImageName);
			Drawable pressedDrawable = loadDrawable(view.getContext(), pressedImageName);
			view.setBackgroundDrawable(createStateListDrawable(normalDrawable, pressedDrawable));
		}
	}
}
