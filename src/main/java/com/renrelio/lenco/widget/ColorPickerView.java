/*
 * Draws a colour wheel around a centre switch bitmap and turns touches into Bluetooth commands
 * written through SPPService.getInstance(). measureWidth runs during onMeasure and sets everything
 * the other methods read: the centre (dotx, doty), the ring radius r1, the switch radii r2 and r3,
 * and the sweep shader. onTouchEvent picks a mode on each ACTION_DOWN from the distance to the
 * centre, and later MOVE and UP events act on that stored mode. In colour mode, calculateColor
 * interpolates the same stops the SweepGradient paints, so the colour sent matches the ring under
 * the finger. Releasing after a switch press toggles isLightOn, sends an on/off command and calls
 * switchOnOffListener.
 */
package com.renrelio.lenco.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.CmdManager;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.util.Logg;

public class ColorPickerView extends View {

    private Paint bgPaint;
    /**
     * Assigned by calculateColor alongside its return value.
     */
    private int mColor;

    public interface ColorChangeListener {
        void onColorChange(int color);
    }

    public interface SwitchOnOffListener {
        void onOffListerner(boolean isLightOn);
    }

    Shader shader;
    private float mAngle;

    /**
     * Colour stops shared by the SweepGradient and calculateColor; the first and last entries are
     * equal, so the wheel has no seam where the sweep starts and ends.
     */
    private int[] mCircleColors = new int[]{0xFFFF0000,
            0xFFFF00FF,
            0xFF0000FF,
            0xFF00FFFF,
            0xFF00FF00,
            0xFFFFFF00,
            0xFFFF0000};

    /**
     * Both are set in measureWidth: colorPanelWidth is the ring's stroke width and, together with
     * outerCirleWidth, gives r1.
     */
    int colorPanelWidth;
    int outerCirleWidth;

    int innerColor;
    private Paint innerBlackPaint;
    private Paint innerWhitePaint;

    /**
     * Lets onDraw place the marker once, after measuring has given dotx and doty real values.
     */
    boolean first = true;
    boolean isInnerChange = false;
    boolean buttonChange = false;
    int dotx, doty;

    long last_brightness_time;
    long last_color_time;

    /**
     * innerPot sets r2 inside the switch bitmap's half-width; outterPot is the radius of the white
     * colour marker.
     */
    int innerPot = 16;
    int outterPot = 20;

    /**
     * Centre of the colour marker; replaced on each colour move and by colorToPoint.
     */
    float[] nowPosition = new float[2];
    float[] innerPosition = new float[2];

    int pointColor;
    public int buttonState;

    /**
     * Set in measureWidth: r1 is the ring's centre-line radius, r3 is half the switch bitmap's
     * width, and r2 is innerPot smaller than r3.
     */
    int r1;
    int r2;
    int r3;
    public static final int SELECT_MODE_SWITCH = 0;
    public static final int SELECT_MODE_BRIGHTNESS = 1;
    public static final int SELECT_MODE_COLOR = 2;

    int selectMode;

    /**
     * Field initialisers run right after the View super constructor, so getResources() works here,
     * and they run in declaration order, so buttonBmp exists before the size fields below read it.
     */
    Bitmap buttonBmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.light_switch_on2x)).getBitmap();
    Bitmap buttonBmpDown = ((BitmapDrawable) getResources().getDrawable(R.drawable.light_switch_on2xdown)).getBitmap();
    Bitmap buttonBmpChange = ((BitmapDrawable) getResources().getDrawable(R.drawable.light_switch3xchage)).getBitmap();

    int lightBmpWidth = buttonBmp.getWidth();
    int lightBmpHeight = buttonBmp.getHeight();

    /**
     * All three switch bitmaps are drawn centred using buttonBmp's size.
     */
    int buttonBmpWidth = buttonBmp.getWidth();
    int buttonBmpHeight = buttonBmp.getHeight();

    /**
     * Values 3 to 5 stay apart from the select modes (0 to 2) and the brightness-circle states (6
     * to 8).
     */
    public static final int SWITCH_STATE_OFF = 3;
    public static final int SWITCH_STATE_ON = 4;
    public static final int SWITCH_STATE_PRESS = 5;

    public static final float PI = 3.1415927F;


    static final float deltaAngle = 15.0F;
    static final float finalAngle = -1.5707965F;
    static final float maxAngle = -1.5882497F;
    static final float minAngle = -1.5533428F;

    static final float startAngle = -1.8325958F;
    static final float endAngle = -1.3089967F;

    static final float stopDeltaAngle = 5.0F;
    static final float stopLeftAngle = -1.6580629F;
    static final float stopRightAngle = -1.48353F;

    /**
     * Smallest change in colour angle, in radians, that a throttled colour move must reach before
     * a new colour command is sent.
     */
    public static final float MIN_ANGLE_DELTA_DARK_LIGHT = 0.08726647F;

    public static final int BRIGHTNESS_CIRCLE_LEFT = 6;
    public static final int BRIGHTNESS_CIRCLE_RIGHT = 7;
    public static final int BRIGHTNESS_CIRCLE_NORMAL = 8;


    public static final String TAG = "octopus.ColorPickerView";
    /**
     * 上一次的颜色
     */
    float outter_historyAngle;
    /**
     * 当前的颜色
     */
    float outter_currentAngle_color;


    /**
     * 开始的亮度
     */
    float inner_historyAngle_brightness;
    /**
     * 当前的亮度
     */
    float inner_currentAngle_brightness;

    /**
     * Filled on an ACTION_DOWN in the brightness band: the touch angle and point, and the angle
     * and point of innerPosition at that moment.
     */
    private float brightness_down_touch_angle;
    private float brightness_down_circle_angle;
    private float[] brightness_down_touch_point = new float[2];
    private float[] brightness_down_circle_point = new float[2];

    public SwitchOnOffListener switchOnOffListener;
    private int brightness_circle_state;
    private boolean isPressButton = false;
    private boolean isLightOn;
    private float brightness_touch_final_angle;
    private Paint outterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // shaderPaint is declared further down, but all field initialisers run before this body,
        // so it already exists.
        shaderPaint.setAntiAlias(true);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, 700f, 700f, 0xff888888, 0xff909090, Shader.TileMode.CLAMP));

        innerWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerWhitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        innerWhitePaint.setStrokeWidth(4);
        innerWhitePaint.setColor(0xffffffff);

        outterPaint.setColor(0xffffffff);
        bgPaint.setColor(0xff888888);
        inner_currentAngle_brightness = -(PI / 2);
        inner_historyAngle_brightness = -(PI / 2);
        isLightOn = true;
        buttonState = SWITCH_STATE_ON;
        // dotx, doty and r2 are still zero here, so this gives the origin; onDraw's first pass
        // replaces innerPosition.
        innerPosition = computeXY(dotx, doty, r2, stopRightAngle);
        brightness_circle_state = BRIGHTNESS_CIRCLE_RIGHT;
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background disc has radius dotx and fills the square view; the ring is a stroke of
        // width colorPanelWidth centred on radius r1.
        canvas.drawCircle(dotx, doty, dotx, bgPaint);
        canvas.drawCircle(dotx, doty, r1, shaderPaint);
        //当前按钮状态为按下
        if (buttonState == SWITCH_STATE_PRESS) {
            canvas.drawBitmap(buttonBmpDown, dotx - buttonBmpWidth / 2,
                    doty - buttonBmpHeight / 2, null);
        } else if (buttonState == SWITCH_STATE_OFF) {
            //当前灯的状态为 关
            canvas.drawBitmap(buttonBmp, dotx - buttonBmpWidth / 2,
                    doty - buttonBmpHeight / 2, null);
        } else if (buttonState == SWITCH_STATE_ON) {
            //当前灯的状态为 开
            canvas.drawBitmap(buttonBmpChange, dotx - buttonBmpWidth / 2,
                    doty - buttonBmpHeight / 2, null);

        }

        if (first) {
            // dotx - (colorPanelWidth + outerCirleWidth) / 2 equals r1, so the marker starts on
            // the ring at angle 0; with a 500 px view it lands at (451, 250).
            nowPosition[0] = dotx + (dotx - (colorPanelWidth + outerCirleWidth) / 2);
            nowPosition[1] = doty;
            innerPosition[0] = dotx;
            innerPosition[1] = doty - lightBmpWidth / 2 + innerPot;
            first = false;
        }
        canvas.drawCircle(nowPosition[0], nowPosition[1], outterPot, outterPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float currentX = event.getX();
        float currentY = event.getY();

        // Truncated to int before being compared with the int radii.
        int distance = caculaterLength(currentX, currentY);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                buttonChange = true;
                // Because r2 is smaller than r3, any touch not on the switch falls to the colour
                // branch, including the corners of the view, since colour uses only the angle.
                if (distance < r3) {
                    buttonState = SWITCH_STATE_PRESS;
                    invalidate();
                    isPressButton = true;
                    selectMode = SELECT_MODE_SWITCH;

                } else if (distance >= r3 && distance < r2) {
                    //触摸圆角度
                    brightness_down_touch_point[0] = currentX;
                    brightness_down_touch_point[1] = currentY;
                    brightness_down_touch_angle = getAngle(currentX, currentY);
                    //圆亮点角度
                    brightness_down_circle_point[0] = innerPosition[0];
                    brightness_down_circle_point[1] = innerPosition[1];
                    brightness_down_circle_angle = getAngle(innerPosition[0], innerPosition[1]);
                    selectMode = SELECT_MODE_BRIGHTNESS;
                } else if (distance >= r2) {
                    selectMode = SELECT_MODE_COLOR;
                    // Setting pointColor here lets a tap with no moves still send the tapped
                    // colour on release.
                    pointColor = calculateColor(getAngle(currentX, currentY));
                }
                break;

            case MotionEvent.ACTION_UP:
                // isPressButton is set only by a DOWN on the switch, so lifting the finger
                // anywhere after such a press toggles the light.
                if (isPressButton) {
                    // The same one-byte payload is sent whether the light is turning on or off.
                    byte[] temp = {0};
                    byte[] cmds = CmdManager.getOnAndOffCmd(temp);
                    SPPService.getInstance().write(cmds);

                    if (isLightOn) {
                        isLightOn = false;
                        buttonState = SWITCH_STATE_OFF;
                        invalidate();
                        // The listener receives the new state, after buttonState and the redraw
                        // request.
                        switchOnOffListener.onOffListerner(isLightOn);

                    } else {
                        isLightOn = true;
                        buttonState = SWITCH_STATE_ON;
                        invalidate();
                        switchOnOffListener.onOffListerner(isLightOn);
                    }
                    // Cleared so that a later UP from another mode does not toggle.
                    isPressButton = false;
                }

                // Resends the last colour picked on DOWN or MOVE, so a drag ending inside the
                // throttle window still delivers its final colour, and a tap sends the tapped hue.
                if (selectMode == SELECT_MODE_COLOR) {
                    // Three bytes, red then green then blue; alpha is dropped, and the cast keeps
                    // the low 8 bits, so 200 becomes the byte -56 with the same bit pattern.
                    byte[] data = new byte[]{(byte) Color.red(pointColor), (byte) Color.green(pointColor), (byte) Color.blue(pointColor),};
                    byte[] cmds = CmdManager.getSetColorCmd(data);
                    SPPService.getInstance().write(cmds);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (selectMode == SELECT_MODE_COLOR) {
                    // Projects the touch onto the ring along its direction from the centre;
                    // selectMode was fixed at DOWN, so the drag keeps steering the colour even
                    // when the finger moves inward.
                    nowPosition = computeXY(dotx, doty, r1, currentX, currentY);
                    // atan2 with screen y pointing down gives -PI to PI, clockwise from the
                    // positive x axis, which is the direction SweepGradient paints.
                    mAngle = (float) Math.atan2(currentY - doty, currentX - dotx);
                    //改变的颜色
                    pointColor = calculateColor(mAngle);
                    outter_currentAngle_color = mAngle;
                    // Sends at most one command per 200 ms, and only when the angle has moved at
                    // least MIN_ANGLE_DELTA_DARK_LIGHT since the last send; a drag across the ±PI
                    // seam gives a difference near 2PI and sends.
                    if (System.currentTimeMillis() - last_color_time >= 200) {
                        if (Math.abs(outter_currentAngle_color - outter_historyAngle) >= MIN_ANGLE_DELTA_DARK_LIGHT) {
                            Logg.i(TAG, "发送蓝牙消息:颜色");

                            // 发送蓝牙信息
                            byte[] data = new byte[]{(byte) Color.red(pointColor), (byte) Color.green(pointColor), (byte) Color.blue(pointColor),};
                            byte[] cmds = CmdManager.getSetColorCmd(data);
                            SPPService.getInstance().write(cmds);
                            // Both history values are updated only when a command goes out, so
                            // small drifts add up until they pass the threshold.
                            outter_historyAngle = outter_currentAngle_color;
                            last_color_time = System.currentTimeMillis();

                        }

                    }

                    // Redraws on every colour move, even when nothing is sent.
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }


    private int caculaterLength(float currentX, float currentY) {
        return (int) Math.sqrt((currentX - dotx) * (currentX - dotx) + (currentY - doty) * (currentY - doty));
    }


    /**
     * Turns an atan2 angle into a fraction of a turn in [0, 1), scales it across the six segments
     * and blends the two stops on either side. Example: -PI/2 becomes 0.75, p = 4.5, i = 4, and
     * each channel lies halfway between stops 4 and 5.
     */
    private int calculateColor(float mAngle) {
        float angle;
        angle = (float) (mAngle / (2 * Math.PI));
        if (angle < 0) {
            angle += 1f;
        }
        // These guards also keep i + 1 inside the array; atan2 input never reaches 1, but other
        // angles could.
        if (angle <= 0) {
            mColor = mCircleColors[0];
            return mColor = mCircleColors[0];
        } else if (angle >= 1) {
            mColor = mCircleColors[mCircleColors.length - 1];
            return mColor = mCircleColors[mCircleColors.length - 1];
        }
        float p = angle * (mCircleColors.length - 1);
        int i = (int) p;
        p -= i;


        int c0 = mCircleColors[i];
        int c1 = mCircleColors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        mColor = Color.argb(a, r, g, b);
        return mColor = Color.argb(a, r, g, b);
    }

    /**
     * Linear blend rounded to an int: p = 0 gives s, p = 0.5 between 0 and 255 gives 128.
     */
    private int ave(int s, int d, float p) {

        return s + Math.round(p * (d - s));

    }

    /**
     * The parameters shadow the fields of the same names. Example: centre (250, 250), press (350,
     * 250) and r1 = 201 give (451, 250).
     */
    public float[] computeXY(float dotx, float doty, float r1, float pressX, float pressY) {
        float[] xy = new float[2];
        float rPressAndPress = (float) Math.sqrt((pressX - dotx) * (pressX - dotx) + (pressY - doty) * (pressY - doty));
        xy[0] = dotx + (pressX - dotx) / (rPressAndPress) * r1;
        xy[1] = doty + (pressY - doty) / (rPressAndPress) * r1;
        Logg.i(TAG, "xy[0]==" + xy[0] + " : xy[1] =" + xy[1] + " r1=" + rPressAndPress + " pressX:" + pressX + " pressY=" + pressY + " radius=" + r1 + " centerX=" + dotx);

        return xy;
    }

    /**
     * Polar to screen coordinates, with the angle in radians and positive angles going clockwise
     * because y grows downward.
     */
    public float[] computeXY(float dotx, float doty, float radius, float angle) {
        float[] xy = new float[2];
        xy[0] = (float) (dotx + radius * Math.cos(angle));
        xy[1] = (float) (doty + radius * Math.sin(angle));
        return xy;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        // The height spec is ignored, so the view is always square, sized from the width.
        int height = width;
        setMeasuredDimension(width, height);
    }

    /**
     * UNSPECIFIED gives 500 px. All geometry and the shader are set here as side effects, so
     * drawing and touch handling rely on measuring having run first.
     */
    private int measureWidth(int measureSpec) {
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        dotx = result / 2;
        doty = dotx;

        colorPanelWidth = dotx * 4 / 10;
        outerCirleWidth = -2;

        // With a width of 500: dotx = 250, colorPanelWidth = 100, and r1 = 250 - 98 / 2 = 201.
        r1 = dotx - (colorPanelWidth + outerCirleWidth) / 2;
        // r2 and r3 follow the bitmap's pixel width, not the view size.
        r2 = buttonBmp.getWidth() / 2 - innerPot;
        r3 = buttonBmp.getWidth() / 2;

        // A null positions array spaces the stops evenly; the shader is rebuilt on each measure so
        // it follows the new centre.
        shader = new SweepGradient(dotx, doty, mCircleColors, null);

        shaderPaint.setShader(shader);
        shaderPaint.setStyle(Paint.Style.STROKE);
        shaderPaint.setStrokeWidth(colorPanelWidth);

        return result;
    }

    /**
     * Uses only the hue, negated and converted to radians, so hue increases counter-clockwise on
     * screen; saturation and value are ignored, and nothing is sent.
     */
    public void colorToPoint(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float angle = (float) Math.toRadians(-hsv[0]);
        nowPosition[0] = (float) (dotx + r1 * Math.cos(angle));
        nowPosition[1] = (float) (doty + r1 * Math.sin(angle));
        invalidate();
    }

    private float colorToAngle(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return (float) Math.toRadians(-hsv[0]);

    }


    /**
     * 计算点的角度
     */
    public float getAngle(float x, float y) {
        return (float) Math.atan2(y - doty, x - dotx);
    }

    private Paint shaderPaint = new Paint();

    /**
     * 计算角度
     */
    public static float angleToRadian(float degree) {

        float radian = degree * PI / 180;
        if (radian > PI) {
            radian -= PI * 2;
        }
        return radian;
    }

    /**
     * 根据角度计算亮度
     */
    private int getBrightnessByAngle(float angle) {

        float tempAngle = (angle < 0) ? (float) ((2 * PI) + angle) : angle;
        tempAngle = tempAngle - (float) (3 * PI / 2);

        tempAngle = (tempAngle < 0) ? (float) ((2 * PI) + tempAngle) : tempAngle;
        int brightness = (int) (210.0f * (tempAngle / (2 * PI)));
        return brightness;
    }


    /**
     * 计算两个角度之间的夹角
     */
    public static float getInclnedAngle(float from, float to) {

        float tempfrom = (from < 0) ? (float) ((2 * PI) + from) : from;
        float tempTo = (to < 0) ? (float) ((2 * PI) + to) : to;
        float degree = tempfrom - tempTo;
        if (degree > PI) {
            degree -= PI * 2;
        }
        return degree;
    }

    public boolean isInEndArea(float angle) {
        // Inclusive range check between startAngle and endAngle.
        if (angle >= startAngle && angle <= endAngle) {
            return true;
        } else {
            return false;
        }

    }


}
