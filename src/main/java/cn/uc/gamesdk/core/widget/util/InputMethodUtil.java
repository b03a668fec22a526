/*
 * Shows or hides the soft keyboard through the system InputMethodManager, always using
 * GlobalVars.context rather than a caller's context.
 */
package cn.uc.gamesdk.core.widget.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.uc.gamesdk.global.GlobalVars;

public class InputMethodUtil {

	public static void toggleSoftInput(){
		// Posting to the main looper lets callers on any thread use this, since the toggle then
		// runs on the UI thread.
		Handler  mHandler = new Handler(GlobalVars.context.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager im = (InputMethodManager)GlobalVars.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
	} 
	
	public static void hideSoftInput(View v){
		InputMethodManager im = (InputMethodManager)GlobalVars.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
