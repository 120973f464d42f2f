/*
 * Custom view that fills its bounds with a rounded rectangle and centres the country code on it in
 * white. setCountry normalises the code and asks for a redraw. onDraw picks one colour for "SMART"
 * and another for every other code, and sizes the text from both the view's height and the code's
 * length.
 */
package com.welralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/** A country badge: a rounded shape with the ISO-2 code (or "SMART") written on it. */
public class FlagView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String country = "";

    public FlagView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountry(final String country) {
        // Null becomes an empty string, and Locale.ROOT upper-casing means "smart" matches the
        // check in onDraw on any device locale.
        this.country = country == null ? "" : country.toUpperCase(Locale.ROOT);
        invalidate();
    }

    public String getCountry() {
        return country;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        paint.setColor(country.equals("SMART") ? Color.rgb(0, 121, 107) : Color.rgb(21, 101, 192));
        canvas.drawRoundRect(bounds, getHeight() / 4f, getHeight() / 4f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is the smaller of 45% of the height and width*1.6/length, with the length
        // floored at 2; a 100x60 view showing "SMART" gets min(27, 32) = 27.
        paint.setTextSize(Math.min(getHeight() * 0.45f, getWidth() * 1.6f / Math.max(country.length(), 2)));
        // ascent is negative, so (height - ascent - descent)/2 puts the middle of the glyphs at
        // the view's vertical centre.
        canvas.drawText(country, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
