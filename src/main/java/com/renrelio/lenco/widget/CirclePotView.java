/*
 * setColor stores the colour for getColor, sets it on the paint and requests a redraw, and onDraw
 * fills the largest circle centred in the view. Before any setColor, getColor returns 0 and the
 * paint keeps its default colour.
 */
package com.renrelio.lenco.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A filled circle of one colour across the view's bounds.
 */
public class CirclePotView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color;

	public CirclePotView(Context context) {
		super(context);
	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
		invalidate();
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is half the shorter side, so a 200 by 100 view gets a circle of radius 50
		// centred at 100, 50.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
	}
}
