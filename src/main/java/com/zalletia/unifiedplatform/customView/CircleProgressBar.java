/*
 * Draws an unfilled ring arc whose length follows an integer percentage. setProgress stores the
 * value and requests a redraw, and onDraw turns it into a sweep from the top of the view.
 */
package com.zalletia.unifiedplatform.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条
 */
public class CircleProgressBar extends View {

	private int progress = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the oval's edge, so the 4-pixel inset in onDraw is half of this
		// width and keeps the ring inside the view bounds.
		paint.setStrokeWidth(8);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF oval = new RectF(4, 4, getWidth() - 4, getHeight() - 4);
		// The sweep is progress times 3.6 degrees. For 25, 9000 / 100f = 90, drawn clockwise from
		// -90 (twelve o'clock) to three o'clock.
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
	}
}
