/*
 * Clips the image's drawing to a rounded rectangle covering the whole view, with a 10 dp corner
 * radius converted to pixels once at construction.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose corners are drawn rounded.
 */
public class RoundAngleImageView extends ImageView {

	private Path path = new Path();
	private RectF rect = new RectF();
	private float radius;

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// density converts dp to pixels: 10 dp at density 3.0 gives a 30 px radius.
		radius = 10 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw from the current width and height, so size changes are
		// picked up. reset drops the previous rectangle.
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Saving and restoring confines the clip to the image drawing.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
