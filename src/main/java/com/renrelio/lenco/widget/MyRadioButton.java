/*
 * A radio button that hides the platform button graphic and draws its own drawable instead,
 * centred horizontally. The constructor reads that drawable from the CompoundButton styleable,
 * then sets a transparent button drawable so the platform draws nothing there. onDraw copies the
 * current drawable state each frame, so state-dependent images follow checked and pressed changes,
 * and places the image vertically according to the view's gravity.
 */
package com.renrelio.lenco.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.renrelio.lenco.R;

public class MyRadioButton extends RadioButton {
    Drawable buttonDrawable;

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CompoundButton, 0, 0);

        buttonDrawable = typedArray.getDrawable(1);
        typedArray.recycle();

        setButtonDrawable(android.R.color.transparent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (buttonDrawable != null) {
            // Copying the state each draw makes a state-list drawable show its checked or pressed
            // variant.
            buttonDrawable.setState(getDrawableState());
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int height = buttonDrawable.getIntrinsicHeight();
            // Top gravity, or no vertical gravity, leaves the image at the top edge.
            int y = 0;

            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - height) / 2;
                    break;
            }

            int buttonWidth = buttonDrawable.getIntrinsicWidth();
            // Horizontal gravity is ignored; the image is drawn after super.onDraw, so it sits on
            // top of the text.
            int x = (getWidth() - buttonWidth )/2;
            buttonDrawable.setBounds(x, y, x + buttonWidth, y + height);
            buttonDrawable.draw(canvas);
        }
   }
}
