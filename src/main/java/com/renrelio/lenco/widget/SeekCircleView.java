/*
 * A circular dial that fills a pie sector to show a level, with a centre switch labelled off or
 * on, and sends the level over Bluetooth as a shape command. currentAngle, kept in [-PI, PI], is
 * the only level state: onDraw turns it into a sweep fraction, sendData scales it to 0 to 210, and
 * setProgress and setCurrentAngle set it from outside without sending. On DOWN, the distance from
 * the centre chooses switch (inside r1), progress band (r1 to r0) or none. Moves in the progress
 * band add the angular change since the previous event, clamp it and send at a throttled rate;
 * releases send the final value.
 */
package com.renrelio.lenco.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.CmdManager;
import com.renrelio.lenco.bluetooth.SPPService;

public class SeekCircleView extends View {
    /**
     * centerX0 and centerY0 are the centre, set in measureWidth; centerX1 and centerY1 are the
     * point on the outer circle at currentAngle, recomputed on each draw.
     */
    private float centerX0;
    private float centerY0;
    private float centerX1;
    private float centerY1;
    /**
     * 用户点击的地方是否大圆圈内
     */
    private int touchDownState;
    public static final int TOUCH_DOWN_STATE_SWITCH = 1;
    public static final int TOUCH_DOWN_STATE_PROGRESS = 2;
    public static final int TOUCH_DOWN_STATE_NONE = 3;

    public interface OnProgressChangedListener {
        void onProgressChanged(double progress);
    }

    /**
     * r1 is set only inside onDraw, so it is 0 until the first draw.
     */
    private float r1;
    private float r0;
    private final String TAG = "octopus.SeekCircleView";
    boolean bFirst = true;
    /**
     * Bounds of currentAngle; -PI is a level of 0 and PI is the full level.
     */
    private final double minAngle = -Math.PI;
    private final double maxAngle = Math.PI;
    private OnProgressChangedListener onProgressChangedListener;

    public SeekCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bFirst) {
            // Runs on the first draw only, and not at all once setProgress or setCurrentAngle has
            // set a value.
            currentAngle = minAngle;
            bFirst = false;
        }
        computeX1Y1(currentAngle);

        // 搬一个圆 用于区分
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.rgb(208,207 , 207));


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);


        // 总圆
        canvas.drawCircle(centerX0, centerY0, r0, paint1);

        // 用于存放矩形的位置
        RectF r2 = new RectF();
        r2.left = 0f;
        r2.top = 0f;
        r2.right = r0 * 2;
        r2.bottom = r0 * 2;

        paint.setColor(Color.rgb(171, 199,52));
        // Fraction of the range: currentAngle 0 gives 0.5.
        double  current = (currentAngle-minAngle)/(maxAngle-minAngle);

         // Starts at 180° (the left edge) and sweeps clockwise on screen; 0.5 fills the upper half
         // as a wedge, since useCenter is true.
         canvas.drawArc(r2, 180, (float) (360 * current), true, paint);
        if (current <0.1){
            // Below 10 % the sector is thin or empty, so a thick line from the left edge to the
            // centre is drawn as well.
            paint.setStrokeWidth(10f);
            canvas.drawLine(0,centerY0,centerX0,centerY0,paint);
        }

        // 外圈圆
        paint1.setColor(Color.rgb(243,243,243));
        canvas.drawCircle(centerX0, centerY0, r0/3, paint1);
        // 内圈小圆.
        paint1.setColor(Color.rgb(171, 199,52));
        // With r0 = 250, the light disc has radius 83.3 and the switch disc r1 = 75.
        r1 =  (float) (r0/3*0.9);
        canvas.drawCircle(centerX0, centerY0, r1, paint1);

        // 绘制开关文字
        float textSize = r0/3/3;
        paint1.setColor(Color.rgb(255,255,255));
        paint1.setTextSize(textSize);
        // The label changes at 10 %, where a tap on the switch also tells off from on.
        if (current < 0.1){
            String str = getResources().getString(R.string.LightFragment_Off);
            canvas.drawText(str, centerX0 - textSize/2 , centerY0 + textSize/2, paint1);
        }else{
            String str = getResources().getString(R.string.LightFragment_On);
            canvas.drawText(str, centerX0 - textSize/2 , centerY0 + textSize/2, paint1);
        }
    }

    /**
     * p is a fraction from 0 to 1 and is not clamped: 0.25 gives -PI/2. No command is sent.
     */
    public void setProgress(double p) {
        currentAngle = convertPercent2Radians(p);
        bFirst = false;
        invalidate();
    }

    /**
     * @param x 当前手指触屏的坐标点
     * @param y 当前手指触屏的坐标点
     * @return 计算出坐标到中心点的距离，判定触发点是否在圆内
     */
    private float getDistanceToCenter(float x, float y) {
        float dx = Math.abs(x - centerX0);
        float dy = Math.abs(y - centerY0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        // The height spec is ignored, so the view is always square.
        setMeasuredDimension(width, width);
    }

    public void computeX1Y1(double angle) {
        centerX1 = (float) (centerX0 + r0* Math.cos(angle));
        centerY1 = (float) (centerY0 + r0 * Math.sin(angle));
    }

    long last_color_time;
    private double lastAngle;

    public double computeAngle(float x, float y) {
        return Math.atan2(y - centerY0, x - centerX0);
    }

    /**
     * Level restored when the switch turns back on; it starts at 0.0, the middle of the range, so
     * a first switch-on from a low level jumps to 50 %.
     */
    private double beforeCloseAngle;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        float distance = getDistanceToCenter(currentX, currentY);
        double angle = computeAngle(currentX, currentY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Because r1 is 0 before the first draw, earlier touches never hit the switch.
                if (distance < r1) {
                    touchDownState = TOUCH_DOWN_STATE_SWITCH;
                } else if (distance >= r1 && distance <= r0) {
                    touchDownState = TOUCH_DOWN_STATE_PROGRESS;
                    // Saving the angle here makes the first move measure from the touch-down
                    // point.
                    lastAngle = angle;

                } else {
                    touchDownState = TOUCH_DOWN_STATE_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                //按钮按下
                if (distance < r1 && touchDownState == TOUCH_DOWN_STATE_SWITCH) {
                    // A level below 10 % counts as off: switching on restores beforeCloseAngle,
                    // and switching off saves the level and drops it to minAngle.
                    if (convertRadians2Percent(currentAngle) < 10.0 / 100.0) {
                        currentAngle = beforeCloseAngle;
                    } else {
                        beforeCloseAngle = currentAngle;
                        currentAngle = minAngle;
                    }
                    sendData();
                    invalidate();
                }

                //进度条
                if (touchDownState == TOUCH_DOWN_STATE_PROGRESS) {
                    sendData();
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchDownState == TOUCH_DOWN_STATE_PROGRESS) {

                    // The throttled send runs before currentAngle is updated below, so it sends
                    // the level from the previous event.
                    if (System.currentTimeMillis() - last_color_time >= 200) {
                        sendData();
                        last_color_time = System.currentTimeMillis();
                    }

                    double tempCurrentAngle = currentAngle;

                    // Adds the angular change between events, so the dial follows the finger's
                    // rotation, not its absolute angle. Example: lastAngle 3.0 and angle -3.0 add
                    // +0.283 across the left-edge seam.
                    tempCurrentAngle += getInclnedAngle(angle, lastAngle);

                    if (tempCurrentAngle < minAngle) {
                        currentAngle = minAngle;
                    } else if (tempCurrentAngle > maxAngle) {
                        currentAngle = maxAngle;
                    } else {
                        currentAngle = tempCurrentAngle;
                    }
                    lastAngle = angle;
                    invalidate();
                    // Returns right away, skipping the common return.
                    return true;
                }
                break;
        }


        return true;
    }

    private double currentAngle;
    private boolean isLightOn = false;

    private int measureWidth(int measureSpec) {
        // UNSPECIFIED gives 500 px; the centre and r0 are both half the side.
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        centerX0 = result / 2;
        centerY0 = centerX0;
        r0 = centerX0;
        return result;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    private void sendData() {
        // Fraction times 210, truncated: currentAngle 0 gives 105 and maxAngle gives 210, which
        // still fits in one unsigned byte.
        int light = (int) (210.0 * ((currentAngle - minAngle) / (maxAngle - minAngle))) & 0xff;
        byte[] shape = new byte[]{(byte) (light)};
        byte[] cmds = CmdManager.getSetShapeCmd(shape);
        SPPService.getInstance().write(cmds);
    }

    /**
     * The inverse of sendData's scale: 105 gives 0.5, so 0.0 rad. Nothing is sent.
     */
    public void setCurrentAngle(int angle) {
        currentAngle = convertPercent2Radians(angle * 1.0 / 210.0);
        bFirst = false;
        invalidate();
    }

    private double convertPercent2Radians(double angle) {
        return angle * (maxAngle - minAngle) + minAngle;
    }

    private double convertRadians2Percent(double currentAngle) {
        return (currentAngle - minAngle) / (maxAngle - minAngle);
    }

    public static double getInclnedAngle(double from, double to) {
        // Handles from in [0, PI/2) with to in (-PI/2, 0) directly: from 0.1 and to -0.1 give 0.2,
        // while the general path would give 0.1 - 6.183 = -6.083, because only results above PI
        // are folded.
        if (from >= 0 && from < Math.PI / 2 && to < 0 && to > -Math.PI / 2) {
            return from - to;
        }
        // Maps both angles into [0, 2PI) and subtracts; results above PI are folded down by a full
        // turn.
        double tempfrom = (from < 0) ? ((2 * Math.PI) + from) : from;
        double tempTo = (to < 0) ? ((2 * Math.PI) + to) : to;
        double degree = tempfrom - tempTo;
        if (degree > Math.PI) {
            degree -= Math.PI * 2;
        }
        return degree;
    }

}
