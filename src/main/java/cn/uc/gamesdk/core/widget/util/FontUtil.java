/*
 * Creates Typeface objects from font files in the app's assets: the fixed bundled font, a style
 * variant of it such as Typeface.BOLD, or any asset path a caller gives, with nothing cached here.
 */
package cn.uc.gamesdk.core.widget.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {
	public static final String TAG = "FontUtil";
	private static final String FONT_PATH = "ucgamesdk/loginwidget/font/FZYTK.TTF";
	public static Typeface loadDefaultTypeface(Context context) {
		return Typeface.createFromAsset(context.getAssets(),FONT_PATH);
	}
	
	public static Typeface createStyledTypeface(Context context,int style) {
		return Typeface.create(loadDefaultTypeface(context),style);
	}
	
	public static Typeface loadTypefaceFromAsset(Context context,String fontPath) {
		return Typeface.createFromAsset(context.getAssets(), fontPath);
	}
}
