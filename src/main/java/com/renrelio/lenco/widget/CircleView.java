/*
 * A round control, always drawn from the middle of the view: a gradient background disk, an outer
 * hue ring with a white pot, an inner white track whose yellow arc follows a draggable pointer,
 * and a switch bitmap in the center. onMeasure makes the view square, and initAttributes(size)
 * derives every radius, stroke width, scaled bitmap and arc path from half of that size. onDraw
 * moves the canvas origin to the center, so all stored coordinates are relative to it.
 * onTouchEvent picks an area by the distance of ACTION_DOWN from the center, then lets MOVE, UP
 * and CANCEL act only on that area and call its listener. currentAngle, mProgressDegrees,
 * innerCirclePotXY and the paths are shared by touch handling and setProgress, so they are always
 * updated together.
 */
package com.renrelio.lenco.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renrelio.lenco.R;
import com.renrelio.lenco.util.BitmapUtil;

public class CircleView extends View
{
    // attr
    private static final int DEFAULT_COVER_COLOR = Color.argb(100, 100, 100, 100);
    /**
     * Progress units per full turn used by setProgress: setProgress(105) sets currentAngle to π -
     * π/2, which computemProgressDegrees turns into 180 degrees, so getProgress returns degrees
     * and not this unit.
     */
    private static final int DEFAULT_MAX_PROGRESS = 210;
    private static final int DEFAULT_LIGHT_PROGRESS_COLOR = 0xFFFFFF00;
    private static final int DEFAULT_LIGHT_POT_COLOR = 0xFFFFFFFF;
    // constant
    private final double minAngle = - Math.PI / 2;
    private final double maxAngle = Math.PI * 3 / 2;

    // common
    Bitmap btBmpOff = BitmapFactory.decodeResource(getResources(), R.drawable.light_switch_on2x); // switch button bitmap
    Bitmap btBmpDown = BitmapFactory.decodeResource(getResources(), R.drawable.light_switch_on2xdown); // switch button bitmap
    Bitmap btBmpOn = BitmapFactory.decodeResource(getResources(), R.drawable.light_switch3xchage); // switch button bitmap
    private float bt_WidAndHei;
    /**
     * Also the hit radius of the switch in onTouchEvent.
     */
    private float r_bt_WidAndHei; //radius of switch button
    private float r_bgPaint; //radius of background
    private int pointerColor; //current light color
    private double currentAngle; //current light angle

    // shader
    private Shader shader;
    private float shaderPaint_width;
    private float r_shaderPaint; //radius of shaderPaint
    private float r_shaderPaintPot; //radius of StaderPot
    private float r_innerCirclePot; //radius of mCirclePot
    /**
     * The first and last entries are equal, so both the sweep gradient and calculateColor end a
     * turn on the color they began with.
     */
    private int[] mCircleColors = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
    private Paint bgPaint; //background
    private Paint shaderPaint;
    private Paint coverColorPaint;
    private Paint shaderPaintPot;
    /**
     * When true, a gray overlay hides the ring and ACTION_DOWN on the ring starts no color drag.
     */
    private boolean isCoverColor; // whether cover input on shaderPaint

    // light
    private Paint mCirclePaint; //the long circle to drag
    private Paint mCircleProgressPaint; //progress part of mCircle
    private Paint mPointerPaint;
    private Paint mPointerHaloPaint;
    private Paint mPointerHaloBorderPaint;
    private Paint coverLightPaint;
    private Path mCirclePath;
    private Path mCircleProgressPath;
    /**
     * Centered on the origin of the translated canvas and filled by initRects; it stays empty
     * until the first measure.
     */
    private RectF mCircleRectF = new RectF();
    private float mPointerHaloBorderWidth = 4f;
    /**
     * Both coordinate pairs are offsets from the view center, not view coordinates.
     */
    private float[] innerCirclePotXY = new float[2]; //coordinate of lightPoint
    private float[] colorPotXY = new float[2]; //coordinate of colorPot
    private int mColor;
    private float mTotalCircleDegrees = 360f;
    /**
     * Canvas arc degrees run clockwise from 3 o'clock, so 270 starts the arcs at the top, the same
     * point as minAngle. The default 90 degrees matches the default currentAngle of 0, since
     * computemProgressDegrees(0) gives -90 + 180.
     */
    private float mStartAngle = 270f;
    private float mProgressDegrees = 90f;
    private float mAngle;
    private float centerX;
    private float centerY;
    private float r_innerCircle; //radius of inner small circle
    private float r_mCircle; // radius of light circule
    private double lastAngle; // the last touch position's angle
    private boolean isPressInnerPot; //whether press area is inner
    private boolean isCoverLight; // whether cover input on mCircle

    // button
    private enum PressArea { buttonArea, lightArea, otherArea };
    public enum ButtonState { isPress, isOn, isOff };
    private PressArea pressArea;
    private ButtonState buttonState = ButtonState.isOn;
    /**
     * Records whether the switch was on before the current press, so UP can toggle it and CANCEL
     * can restore it.
     */
    private boolean isPressFromOn = true;

    private OnSwitchOnOffListener mOnSwitchOnOffListener;
    private OnColorChangeListener mOnColorChangeListener;
    private OnLightChangeListener mOnLightChangeListener;

    public CircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The listener removes itself on the first pre-draw and returns true so that frame is
        // still drawn.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                getMeasuredWidth();
                return true;
            }
        });
        // This overload has an empty body; sizes come only from initAttributes(size) in onMeasure.
        initAttributes();
        // Paints must exist before the first measure, because initAttributes(size) sets stroke
        // widths on them.
        initPaints();
    }

    private void initPaints()
    {
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Centered at (0, 0) because onDraw translates the canvas to the view center.
        shader = new SweepGradient(0, 0, mCircleColors, null);
        shaderPaint.setShader(shader);
        shaderPaint.setStyle(Paint.Style.STROKE);

        coverColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverColorPaint.setStyle(Paint.Style.STROKE);
        coverColorPaint.setColor(DEFAULT_COVER_COLOR);

        // background
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Shader shader2 = new LinearGradient(0, 0, 700, 700, 0xFF222222, 0xFF909090, Shader.TileMode.CLAMP);
        bgPaint.setShader(shader2);

        // colorPot
        shaderPaintPot = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaintPot.setColor(DEFAULT_LIGHT_POT_COLOR);
        mCirclePath = new Path();
        // The rect is still empty here; initPaths rebuilds both paths once initAttributes has
        // sized it.
        mCirclePath.addArc(mCircleRectF, mStartAngle, mTotalCircleDegrees);
        mCircleProgressPath = new Path();
        mCircleProgressPath.addArc(mCircleRectF, mStartAngle, mProgressDegrees);
        coverLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverLightPaint.setStyle(Paint.Style.STROKE);
        coverLightPaint.setColor(DEFAULT_COVER_COLOR);

        // circle
        mCirclePaint = new Paint();
        mCirclePaint.setColor(0xFFFFFFFF);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setDither(true);
        mCirclePaint.setStrokeWidth(10);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeJoin(Paint.Join.ROUND);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);

        // progressPaint
        mCircleProgressPaint = new Paint();
        mCircleProgressPaint.setColor(DEFAULT_LIGHT_PROGRESS_COLOR);
        mCircleProgressPaint.setAntiAlias(true);
        mCircleProgressPaint.setDither(true);
        mCircleProgressPaint.setStrokeWidth(10);
        mCircleProgressPaint.setStyle(Paint.Style.STROKE);
        mCircleProgressPaint.setStrokeJoin(Paint.Join.ROUND);
        mCircleProgressPaint.setStrokeCap(Paint.Cap.ROUND);

        // pointer
        mPointerPaint = new Paint();
        mPointerPaint.setAntiAlias(true);
        mPointerPaint.setDither(true);
        mPointerPaint.setStyle(Paint.Style.FILL);
        mPointerPaint.setColor(0xFFFFFFFF);
        // setColor also replaces alpha, so alpha must be set after the color.
        mPointerPaint.setAlpha(230);
        mPointerHaloPaint = new Paint();
        mPointerHaloPaint.setAntiAlias(true);
        // set copies every attribute of the pointer paint, including its fill style, before the
        // color and alpha are changed.
        mPointerHaloPaint.set(mPointerPaint);
        mPointerHaloPaint.setColor(0xFFFFFFFF);
        mPointerHaloPaint.setAlpha(150);
        mPointerHaloBorderPaint = new Paint();
        mPointerHaloBorderPaint.setAntiAlias(true);
        mPointerHaloBorderPaint.set(mPointerPaint);
        mPointerHaloBorderPaint.setColor(0xFFFFFFFF);
        mPointerHaloBorderPaint.setStrokeWidth(mPointerHaloBorderWidth);
        mPointerHaloBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Must run after any change to mCircleRectF or mProgressDegrees, since the paths are drawn as
     * stored.
     */
    private void initPaths()
    {
        mCirclePath = new Path();
        mCirclePath.addArc(mCircleRectF, mStartAngle, mTotalCircleDegrees);
        mCircleProgressPath = new Path();
        mCircleProgressPath.addArc(mCircleRectF, mStartAngle, mProgressDegrees);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        int size;
        // Uses the smaller side; for width 1080 and height 800 the view becomes 800 by 800 with
        // centerX 400.
        size = width > height ? height : width;
        Log.e("CircleView", "onMeasure_-->" + size);
        // initAttributes(size) sets centerX to size / 2 and every radius from it, so it runs on the
        // first measure and again only when the size changes.
        if (centerX != size / 2) {
            initAttributes(size);
        }
        setMeasuredDimension(size, size);
    }

    private int measureHeight(int measureSpec)
    {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Used only for UNSPECIFIED mode; AT_MOST and EXACTLY both take the full spec size.
        int mHeightSize = 500;
        if (specMode == MeasureSpec.AT_MOST) {
            mHeightSize = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            mHeightSize = specSize;
        }
        return mHeightSize;
    }

    private int measureWidth(int measureSpec)
    {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Same rule as measureHeight: 500 only when the mode is UNSPECIFIED.
        int mWidthSize = 500;
        if (specMode == MeasureSpec.AT_MOST) {
            mWidthSize = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            mWidthSize = specSize;
        }
        return mWidthSize;
    }

    private void initAttributes()
    {
    }

    private void initRects()
    {
        mCircleRectF.set(-r_mCircle, -r_mCircle, r_mCircle, r_mCircle);
    }

    /**
     * For size 600: ring width 125, ring radius 237.5, pot radius 25, button side 200, track
     * radius 137.5 and r_innerCircle 175. The ring stroke then spans radii 175 to 300, so
     * r_innerCircle is its inner edge and the touch areas are below 100 for the button, 100 to 175
     * for the track and 175 or more for the ring.
     */
    private void initAttributes(int size)
    {
        centerX = size / 2;
        centerY = centerX;

        r_bgPaint = centerY;
        shaderPaint_width = r_bgPaint / 12 * 5;
        r_shaderPaintPot = shaderPaint_width / 5;
        r_shaderPaint = r_bgPaint - shaderPaint_width / 2;
        r_innerCirclePot = r_shaderPaintPot - 2;
        bt_WidAndHei = r_bgPaint / 12 * 8;
        r_bt_WidAndHei = bt_WidAndHei / 2;
        r_mCircle = (float)(r_bgPaint / 12 * 5.5);
        r_innerCircle = (float)(r_bgPaint / 12 * 7);

        shaderPaint.setStrokeWidth(shaderPaint_width);
        coverColorPaint.setStrokeWidth(shaderPaint_width);
        // centerX equals r_bgPaint, so this is r_shaderPaint at angle 0, which puts the pot on the
        // right of the ring.
        colorPotXY[0] = centerX - shaderPaint_width / 2;
        colorPotXY[1] = 0;

        // Each run scales the bitmaps from the resources, not from an earlier scaled copy.
        btBmpOff = BitmapUtil.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.light_switch_on2x), (int)bt_WidAndHei, (int)bt_WidAndHei);
        btBmpDown = BitmapUtil.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.light_switch_on2xdown), (int)bt_WidAndHei, (int)bt_WidAndHei);
        btBmpOn = BitmapUtil.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.light_switch3xchage), (int)bt_WidAndHei, (int)bt_WidAndHei);
        // Width 75 at radius 137.5 for size 600 covers radii 100 to 175, the same band that
        // ACTION_DOWN treats as the light area.
        coverLightPaint.setStrokeWidth(r_bgPaint / 12 * 3);
        // Places the pointer for the stored angle at the new radius, so a size change keeps the
        // drag position.
        innerCirclePotXY = computeXY(currentAngle, r_mCircle);
        initRects();
        initPaths();
    }

    /**
     * Also stores the result in mProgressDegrees. Because minAngle is -π/2, currentAngle +
     * minAngle runs from -π to π, so the result runs from 0 to 360.
     */
    private float computemProgressDegrees(double currentAngle)
    {
        mProgressDegrees = (float)(180.0 / Math.PI * (currentAngle + minAngle)) + 180;
        return mProgressDegrees;
    }

    private float computeAngle(float position_x, float position_y)
    {
        // atan2 gives (-π, π] with y down, so positive angles lie below the center and grow
        // clockwise, the same way SweepGradient lays out its colors.
        return (float)Math.atan2(position_y - centerY, position_x - centerX);
    }

    private int caculaterLength(float position_x, float position_y)
    {
        // Truncated to int, so comparisons with the radii use whole pixels.
        return (int)Math.sqrt((position_x - centerX) * (position_x - centerX) + (position_y - centerY)
                * (position_y - centerY));
    }

    /**
     * Returns an offset from the center, matching the translated canvas.
     */
    private float[] computeXY(double angle, float r)
    {
        float x = (float)(r * Math.cos(angle));
        float y = (float)(r * Math.sin(angle));
        return new float[] {
                x, y
        };
    }

    /**
     * Maps the angle to a fraction of a turn and blends the two neighboring colors of
     * mCircleColors. For angle π/2, unit is 0.25, p is 1.5, so entries 1 and 2 are mixed half and
     * half. Also stores the result in mColor.
     */
    private int calculateColor(float angle)
    {
        float unit = (float)(angle / (2 * Math.PI));
        // atan2 angles in (-π, 0) become fractions in (0.5, 1), so the turn runs 0 to 1 clockwise
        // from 3 o'clock.
        if (unit < 0) {
            unit += 1;
        }

        // These bounds keep i + 1 inside the array when the index is computed below.
        if (unit <= 0) {
            mColor = mCircleColors[0];
            return mCircleColors[0];
        }
        if (unit >= 1) {
            mColor = mCircleColors[mCircleColors.length - 1];
            return mCircleColors[mCircleColors.length - 1];
        }

        float p = unit * (mCircleColors.length - 1);
        int i = (int)p;
        p -= i;

        int c0 = mCircleColors[i];
        int c1 = mCircleColors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        mColor = Color.argb(a, r, g, b);
        return Color.argb(a, r, g, b);
    }

    private int ave(int s, int d, float p)
    {
        // Linear blend of one channel, rounded; s = 0, d = 255 and p = 0.5 give 128.
        return s + Math.round(p * (d - s));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Every drawing below uses the center as origin.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        canvas.drawCircle(0, 0, r_bgPaint, bgPaint);
        canvas.drawCircle(0, 0, r_shaderPaint, shaderPaint);
        canvas.drawPath(mCirclePath, mCirclePaint);
        canvas.drawPath(mCircleProgressPath, mCircleProgressPaint);
        canvas.drawCircle(colorPotXY[0], colorPotXY[1], r_shaderPaintPot, shaderPaintPot);
        // The halo border shows only while the pointer is being dragged.
        if (isPressInnerPot)
            canvas.drawCircle(innerCirclePotXY[0], innerCirclePotXY[1], r_innerCirclePot, mPointerHaloBorderPaint);
        canvas.drawCircle(innerCirclePotXY[0], innerCirclePotXY[1], r_innerCirclePot - 1, mPointerHaloPaint);
        canvas.drawCircle(innerCirclePotXY[0], innerCirclePotXY[1], r_innerCirclePot - 8, mPointerPaint);
        // The overlays are drawn after the pots, so they gray those out too; the switch bitmap is
        // drawn last and stays on top.
        if (isCoverColor)
            canvas.drawCircle(0, 0, r_shaderPaint, coverColorPaint);
        if (isCoverLight)
            canvas.drawCircle(0, 0, r_mCircle, coverLightPaint);

        if (buttonState == ButtonState.isOn) {
            canvas.drawBitmap(btBmpOn, 0 - bt_WidAndHei / 2, 0 - bt_WidAndHei / 2, null);
        } else if (buttonState == ButtonState.isPress) {
            canvas.drawBitmap(btBmpDown, 0 - bt_WidAndHei / 2, 0 - bt_WidAndHei / 2, null);
        } else if (buttonState == ButtonState.isOff) {
            canvas.drawBitmap(btBmpOff, 0 - bt_WidAndHei / 2, 0 - bt_WidAndHei / 2, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // View coordinates; computeAngle and caculaterLength make them relative to the center.
        float x = event.getX();
        float y = event.getY();
        float angle = computeAngle(x, y);
        int r;
        double newAngle;
        double deltAngle;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            r = caculaterLength(x, y);
            // A distance exactly equal to r_bt_WidAndHei, or a track press while isCoverLight is
            // set, matches no branch and leaves pressArea null, so MOVE and UP then do nothing.
            if (r < r_bt_WidAndHei) {
                if (buttonState == ButtonState.isOn) {
                    isPressFromOn = true;
                    buttonState = ButtonState.isPress;
                } else {
                    isPressFromOn = false;
                    buttonState = ButtonState.isPress;
                }
                pressArea = PressArea.buttonArea;
                invalidate();
            } else if (r > r_bt_WidAndHei && r < r_innerCircle && !isCoverLight) {
                pressArea = PressArea.lightArea;
                // The drag works in angle differences, so the first MOVE measures from here.
                lastAngle = angle;
                isPressInnerPot = true;
                if (mOnLightChangeListener != null) {
                    mOnLightChangeListener.onStartTrackingTouch(this);
                }
            } else if (r >= r_innerCircle && !isCoverColor) {
                pressArea = PressArea.otherArea;
                if (mOnColorChangeListener != null)
                    mOnColorChangeListener.onStartTouch(this);
            } else {
                pressArea = null;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (pressArea == PressArea.lightArea) {
                newAngle = angle;
                // The step from the last touch angle is added and clamped to [minAngle, maxAngle],
                // so the pointer stops at the top instead of wrapping. lastAngle moves on even
                // when clamped, so reversing the drag responds at once.
                deltAngle = getInclnedAngle(newAngle, lastAngle);
                if ((currentAngle + deltAngle) < minAngle)
                    currentAngle = minAngle;
                else if ((currentAngle + deltAngle) > maxAngle)
                    currentAngle = maxAngle;
                else
                    currentAngle += deltAngle;

                computemProgressDegrees(currentAngle);
                initPaths();
                lastAngle = newAngle;
                innerCirclePotXY = computeXY(currentAngle, r_mCircle);
                if (mOnLightChangeListener != null)
                    mOnLightChangeListener.onProgressChanged(this, (int)mProgressDegrees, true);
            } else if (pressArea == PressArea.otherArea) {
                // The pot follows only the finger's angle and stays on the ring radius however far
                // the finger is from the center.
                colorPotXY = computeXY(angle, r_shaderPaint);
                mAngle = (float)Math.atan2(y - centerY, x - centerX);
                pointerColor = calculateColor(angle);
                if (mOnColorChangeListener != null) {
                    mOnColorChangeListener.onColorChange(this, pointerColor);
                }
            }
            invalidate();
            break;
        // There is no break, so CANCEL continues into the UP case; clearing pressArea here keeps
        // UP from toggling the switch.
        case MotionEvent.ACTION_CANCEL:
            // A cancelled press leaves the switch as it was; a cancelled drag ends like a lift.
            if (pressArea == PressArea.buttonArea) {
                buttonState = isPressFromOn ? ButtonState.isOn : ButtonState.isOff;
                pressArea = null;
            }
        case MotionEvent.ACTION_UP:
            if (pressArea == PressArea.buttonArea) {
                // A press that began on turns the switch off; any other press turns it on, and the
                // listener gets the new state.
                if (buttonState == ButtonState.isPress && isPressFromOn) {
                    buttonState = ButtonState.isOff;
                    if (mOnSwitchOnOffListener != null)
                        mOnSwitchOnOffListener.onOffListerner(buttonState);
                } else {
                    buttonState = ButtonState.isOn;
                    if (mOnSwitchOnOffListener != null)
                        mOnSwitchOnOffListener.onOffListerner(buttonState);
                }
            } else if (pressArea == PressArea.lightArea) {
                isPressInnerPot = false;
                if (mOnLightChangeListener != null) {
                    mOnLightChangeListener.onStopTrackingTouch(this);
                }
            } else if (pressArea == PressArea.otherArea) {
                if (mOnColorChangeListener != null) {
                    mOnColorChangeListener.onStopTouch(this);
                }
            }
            invalidate();
            break;
        }
        // Returning true for every event keeps MOVE and UP coming to this view after DOWN.
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("PARENT", superState);
        // Only pointerColor is saved with the parent state; the angle, progress and pot positions
        // are not.
        bundle.putInt("pointerColor", pointerColor);
        Log.i("Tagg", "onSaveInstanceState==");
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // The state must be the Bundle built by onSaveInstanceState, or this cast fails.
        Bundle bundle = (Bundle)state;
        Parcelable superState = bundle.getParcelable("PARENT");
        super.onRestoreInstanceState(superState);
        pointerColor = bundle.getInt("pointerColor");
        // Rebuilds every paint and both paths; the stroke widths from initAttributes(size) come
        // back only when onMeasure runs it again.
        initPaints();
    }

    public void setCoverColor(boolean b)
    {
        isCoverColor = b;
        invalidate();
    }

    public void setCoverLight(boolean b)
    {
        isCoverLight = b;
        invalidate();
    }

    public void setColorToPoint(int targetColor)
    {
        float[] targetColorHSV = new float[3];
        Color.colorToHSV(targetColor, targetColorHSV);
        // The hue is negated and turned into radians, so hue 90 gives -π/2 and puts the pot at the
        // top of the ring. pointerColor is not changed here.
        float angle = (float)Math.toRadians(-targetColorHSV[0]);
        colorPotXY[0] = (float)(r_shaderPaint * Math.cos(angle));
        colorPotXY[1] = (float)(r_shaderPaint * Math.sin(angle));
        invalidate();
    }

    public int getColor()
    {
        return pointerColor;
    }

    public float getProgress()
    {
        return mProgressDegrees;
    }

    public void setProgress(float mProgressDegrees)
    {
        // Scales progress by DEFAULT_MAX_PROGRESS per turn from the top; 210 gives maxAngle. No
        // listener is called.
        currentAngle = (float)(mProgressDegrees / (float)DEFAULT_MAX_PROGRESS * Math.PI * 2 + minAngle);
        innerCirclePotXY = computeXY(currentAngle, r_mCircle);
        computemProgressDegrees(currentAngle);
        initPaths();
        invalidate();
    }

    public void setOnOffBtState(ButtonState buttonState)
    {
        // Changes the drawing only; the switch listener is not notified.
        this.buttonState = buttonState;
        invalidate();
    }

    public ButtonState getOnOffBtState()
    {
        return buttonState;
    }

    /**
     * get current progress inclined value
     *
     * @param current current radian
     * @param original original radian
     * @return rotated radian between original and current
     */
    private static double getInclnedAngle(double current, double original)
    {
        // A move clockwise across angle 0, for example from -0.1 to 0.1, returns 0.2 here. The
        // general path below would give -6.08, because it only wraps values above π.
        if (current >= 0 && current < Math.PI / 2 && original < 0 && original > -Math.PI / 2)
            // 4 quadrant to 1 quadrant
            return current - original;
        // Both angles move into [0, 2π). From 3π/4 to -3π/4 the values are 2.36 and 3.93, a step
        // of π/2 clockwise. From 0.1 to -0.1 the step of 6.08 is reduced by 2π to -0.2.
        double current_1 = current >= 0 ? current : (Math.PI * 2 + current);
        double original_1 = original >= 0 ? original : (Math.PI * 2 + original);
        double deltaAngle = current_1 - original_1;
        if (deltaAngle > Math.PI)
            deltaAngle -= 2 * Math.PI;
        return deltaAngle;
    }

    public void setOnLightChangeListener(OnLightChangeListener mOnLightChangeListener)
    {
        this.mOnLightChangeListener = mOnLightChangeListener;
    }

    public void setOnSwitchOnOffListener(OnSwitchOnOffListener mOnButtonListener)
    {
        this.mOnSwitchOnOffListener = mOnButtonListener;
    }

    public interface OnSwitchOnOffListener
    {
        /**
         * Called on UP after a switch press with isOn or isOff, never isPress.
         */
        void onOffListerner(ButtonState newButtonState);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.mOnColorChangeListener = onColorChangeListener;
    }

    public interface OnColorChangeListener {
        // 1.当touch事件触发时，该监听器的方法将会被调用
        void onStartTouch(CircleView colorWheel);
        // 2.当用户手指抬起时，该方法被调用
        void onStopTouch(CircleView colorWheel);
        // 3.当拖动改变颜色时，该方法被调用
        void onColorChange(CircleView colorWheel, int currentColor);
    }

    public interface OnLightChangeListener {
        // 1.当值改变时方法被调用
        void onProgressChanged(CircleView seekBar, int progress, boolean fromUser);
        // 2.当点击拖动时调用
        void onStartTrackingTouch(CircleView seekBar);
        // 3.当停止拖动是，调用该方法。
        void onStopTrackingTouch(CircleView seekBar);
    }

}
