/*
 * Draws BARS bars of rising height across the view's width, green for indices below signal and
 * grey otherwise; setSignal stores the level and asks for a redraw.
 */
package com.welralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Five rising bars, the first {@code signal} of them filled. */
public class SignalView extends View {
    private static final int BARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Not clamped: a value of 0 or less fills no bars, and a value of 5 or more fills all of them.
     */
    private int signal;

    public SignalView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSignal(final int signal) {
        this.signal = signal;
        invalidate();
    }

    public int getSignal() {
        return signal;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final float slot = getWidth() / (float) BARS;
        for (int i = 0; i < BARS; i++) {
            paint.setColor(i < signal ? Color.rgb(46, 125, 50) : Color.rgb(207, 216, 220));
            // Each slot is inset by a sixth on both sides, and bar i's top sits at (4 - i)/5 of
            // the height; in a 100x50 view bar 0 spans x 3.33 to 16.67 and y 40 to 50, and bar 4
            // is full height.
            canvas.drawRect(i * slot + slot / 6, getHeight() * (BARS - 1 - i) / (float) BARS, (i + 1) * slot - slot / 6, getHeight(), paint);
        }
    }
}
