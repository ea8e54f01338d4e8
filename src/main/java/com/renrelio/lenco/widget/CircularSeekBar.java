/*
 * Draws a grey full ring with an amber arc whose sweep is the level's share of 360 degrees. Only
 * drag moves change the level, each one reporting it to the listener as fromUser. A down or an up
 * only marks the start and end of tracking. Every touch event is consumed.
 */
package com.renrelio.lenco.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring the user drags round, clockwise from 12 o'clock, to set a level from 0 to 210.
 */
public class CircularSeekBar extends View {
	/**
	 * This is the upper bound of the level; drag moves produce 0 to 209, because the angle stays
	 * below 360.
	 */
	private static final int MAX_PROGRESS = 210;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringRect = new RectF();
	private int progress;
	private OnCircularSeekBarChangeListener listener;

	public interface OnCircularSeekBarChangeListener {
		void onProgressChanged(CircularSeekBar seekbar, int progress, boolean fromUser);

		void onStartTrackingTouch(CircularSeekBar seekbar);

		void onStopTrackingTouch(CircularSeekBar seekbar);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0xFFCCCCCC);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(0xFFFFC107);
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side and the oval is inset by one stroke, so a 200
		// by 200 view draws a 20-wide ring on the rectangle from 20,20 to 180,180.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		ringPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeWidth(stroke);
		ringRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		canvas.drawOval(ringRect, ringPaint);
		// Canvas angle 270 is 12 o'clock and the arc sweeps clockwise, so a level of 105 sweeps
		// 180 degrees.
		canvas.drawArc(ringRect, 270, 360f * progress / MAX_PROGRESS, false, progressPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null)
				listener.onStartTrackingTouch(this);
			break;
		case MotionEvent.ACTION_MOVE:
			// Degrees clockwise from 12 o'clock, 0 to 360, scaled to the level.
			double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
					getHeight() / 2f - event.getY()));
			// atan2 is negative on the left half, and adding 360 before the modulo maps that half
			// to 180..360. A touch straight below the centre gives 180 degrees and a level of 105,
			// and one straight left gives 270 degrees and 157.
			progress = (int) (((degrees + 360) % 360) / 360 * MAX_PROGRESS);
			invalidate();
			if (listener != null)
				listener.onProgressChanged(this, progress, true);
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null)
				listener.onStopTrackingTouch(this);
			break;
		}
		// Returning true for every action makes sure this view keeps getting the move and up
		// events after the down.
		return true;
	}
}
