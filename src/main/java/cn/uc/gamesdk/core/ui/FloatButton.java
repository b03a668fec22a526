/*
 * A small overlay view placed on the game's window: a logo image with a count badge in its
 * top-right corner. The badge starts from the count MenuController holds and is refreshed by
 * broadcasts that carry a "number" extra; tapping the view opens the user center. The constructor
 * registers the broadcast receiver and starts a menu refresh. show attaches and positions the
 * view, and destroy unregisters the receiver and detaches the view.
 */
package cn.uc.gamesdk.core.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.core.control.MenuController;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.DimenUtil;
import cn.uc.gamesdk.core.widget.util.WidgetDrawableUtil;

/**
 * <b>悬浮按钮</b><br>
 * 浮在游戏界面上，点击进入用户中心；角标显示菜单的通知数量，随MenuController的广播更新
 */
public class FloatButton extends FrameLayout {
	private static final String TAG = "FloatButton";
	private static final String BUBBLE_ACTION = "uc.bubble.update.action";
	private static final int SIZE = 80;

	private Activity activity;
	private TextView badge;

	private BroadcastReceiver bubbleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra counts as 0, which hides the badge.
			setCount(intent.getIntExtra("number", 0));
		}
	};

	public FloatButton(Activity act, final UCCallbackListener<String> listener) {
		super(act);
		activity = act;
		ImageView icon = new ImageView(act);
		icon.setImageDrawable(WidgetDrawableUtil.loadDrawable(act, "logo.png"));
		addView(icon, new LayoutParams(DimenUtil.scale(SIZE), DimenUtil.scale(SIZE)));
		badge = new TextView(act);
		badge.setTextColor(Color.WHITE);
		badge.setBackgroundColor(Color.parseColor("#e60012"));
		badge.setGravity(Gravity.CENTER);
		addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		setCount(MenuController.getNotificationCount("menu"));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.log(TAG, "onClick", "进入用户中心");
				try {
					UCGameSDK.defaultSDK().enterUserCenter(activity, listener);
				} catch (UCCallbackListenerNullException e) {
				}
			}
		});
		// Paired with the unregisterReceiver call in destroy.
		act.registerReceiver(bubbleReceiver, new IntentFilter(BUBBLE_ACTION));
		// 读取菜单配置要访问网络，不在UI线程进行
		new Thread(new Runnable() {
			@Override
			public void run() {
				MenuController.updateMenu("menu", true);
			}
		}).start();
	}

	private void setCount(int count) {
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? VISIBLE : GONE);
	}

	/**
	 * x、y为屏幕宽高的百分比，例如(100, 50)为右边中间
	 */
	public void show(int x, int y, boolean visible) {
		// The view is added to the decor view only the first time; later calls just move it.
		if (getParent() == null) {
			((ViewGroup) activity.getWindow().getDecorView()).addView(this,
					new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
							Gravity.LEFT | Gravity.TOP));
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int size = DimenUtil.scale(SIZE);
		LayoutParams lp = (LayoutParams) getLayoutParams();
		// Margins are computed from the screen size minus the button size, so the button stays
		// fully on screen. For example, a 1000 px wide screen and a 100 px button give a left
		// margin of 900 for x=100 and 450 for x=50. Multiplying before dividing keeps integer
		// precision.
		lp.leftMargin = (dm.widthPixels - size) * x / 100;
		lp.topMargin = (dm.heightPixels - size) * y / 100;
		setLayoutParams(lp);
		setVisibility(visible ? VISIBLE : GONE);
	}

	public void destroy() {
		activity.unregisterReceiver(bubbleReceiver);
		// Detaching is skipped when show was never called.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
