// Stand-in for material-intro's SimpleSlide: image, title and description on a colored page, with an optional CTA.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleSlide implements Slide {
    private final Builder builder;

    private SimpleSlide(Builder builder) {
        this.builder = builder;
    }

    @Override
    public View createView(Context context) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        page.setPadding(pad, pad, pad, pad);
        if (builder.h != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(builder.h);
            page.addView(image);
        }
        page.addView(text(context, builder.title, 24));
        page.addView(text(context, builder.description, 16));
        return page;
    }

    private static TextView text(Context context, CharSequence value, int sp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, sp, 0, 0);
        return view;
    }

    @Override
    public int getBackground() {
        return builder.a;
    }

    @Override
    public int getBackgroundDark() {
        return builder.c;
    }

    public CharSequence getButtonCtaLabel(Context context) {
        return builder.n != 0 ? context.getText(builder.n) : builder.m;
    }

    public View.OnClickListener getButtonCtaClickListener() {
        return builder.o;
    }

    public static class Builder {
        private CharSequence title;
        private CharSequence description;
        /** image drawable resource */
        public int h;
        /** background color resource */
        public int a;
        /** backgroundDark color resource */
        public int c;
        /** CTA label, or its string resource n */
        public CharSequence m;
        public int n;
        /** CTA click listener */
        public View.OnClickListener o;

        /** title */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** description */
        public Builder b(CharSequence description) {
            this.description = description;
            return this;
        }

        /** an option whose argument the shrinker folded away; nothing to set */
        public Builder a() {
            return this;
        }

        /** build */
        public SimpleSlide b() {
            return new SimpleSlide(this);
        }
    }
}
