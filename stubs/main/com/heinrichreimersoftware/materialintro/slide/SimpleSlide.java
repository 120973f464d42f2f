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
        if (builder.imageRes != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(builder.imageRes);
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
        return builder.background;
    }

    @Override
    public int getBackgroundDark() {
        return builder.backgroundDark;
    }

    public CharSequence getButtonCtaLabel(Context context) {
        return builder.buttonCtaLabelRes != 0 ? context.getText(builder.buttonCtaLabelRes) : builder.buttonCtaLabel;
    }

    public View.OnClickListener getButtonCtaClickListener() {
        return builder.buttonCtaClickListener;
    }

    /**
     * Image, colors and CTA are set by assigning these public fields; material-intro's
     * SimpleSlide.Builder sets them through methods such as image(), background() and
     * buttonCtaLabel() instead.
     */
    public static class Builder {
        private CharSequence title;
        private CharSequence description;
        /** drawable resource */
        public int imageRes;
        /** color resources */
        public int background;
        public int backgroundDark;
        /** CTA label, or its string resource */
        public CharSequence buttonCtaLabel;
        public int buttonCtaLabelRes;
        public View.OnClickListener buttonCtaClickListener;

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder description(CharSequence description) {
            this.description = description;
            return this;
        }

        /** an option without an argument; nothing to set */
        public Builder a() {
            return this;
        }

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
