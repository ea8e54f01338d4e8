/*
 * A plain View that draws nothing beyond View.onDraw and holds a private byte array field.
 */
package com.renrelio.lenco.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class DesignIcon extends View {
  private byte[] data;



    public DesignIcon(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
