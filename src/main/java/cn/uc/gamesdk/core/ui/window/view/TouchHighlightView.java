/*
 * A frame container that outlines itself with a two-pixel stroke; the colour comes from a colour
 * string and can be changed later.
 */
package cn.uc.gamesdk.core.ui.window.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * 带描边的容器，描边颜色可随触摸改变
 */
public class TouchHighlightView extends FrameLayout {
	private Paint paint = new Paint();

	public TouchHighlightView(Context context, String color) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.parseColor(color));
		// FrameLayout skips onDraw by default; without this the outline is never drawn.
		setWillNotDraw(false);
	}

	public void setHighlightColor(String color) {
		paint.setColor(Color.parseColor(color));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the rectangle edge, so insetting by one pixel keeps the full
		// two-pixel line, from 0 to 2, inside the bounds.
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
	}
}
