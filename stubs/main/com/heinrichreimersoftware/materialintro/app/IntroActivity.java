// Stand-in for material-intro's IntroActivity: a pager of slides with back, next and call-to-action buttons, built in code.
package com.heinrichreimersoftware.materialintro.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.heinrichreimersoftware.materialintro.slide.Slide;
import com.heinrichreimersoftware.materialintro.view.FadeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    private final List<Slide> slides = new ArrayList<>();
    private LinearLayout root;
    protected FadeableViewPager pager;
    protected View buttonBack;
    private Button buttonCta;
    private Button buttonNext;
    /** Draw behind the status and navigation bars; set before onCreate. */
    protected boolean fullscreen;
    private boolean buttonCtaVisible;
    public static final int BUTTON_CTA_TINT_MODE_BACKGROUND = 1;
    public static final int BUTTON_CTA_TINT_MODE_TEXT = 2;
    /** CTA tint mode, label and label string resource; updateButtonCta() applies them */
    protected int buttonCtaTintMode = BUTTON_CTA_TINT_MODE_BACKGROUND;
    protected CharSequence buttonCtaLabel;
    protected int buttonCtaLabelRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullscreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        // Slides here are plain views inside a frame; material-intro pages through slide fragments
        // supplied by an adapter.
        pager = new FadeableViewPager(this);
        pager.addOnPageChangeListener(new FadeableViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                update();
            }
        });
        buttonBack = button("Back", v -> previous());
        buttonCta = button(null, this::onCtaClick);
        buttonNext = button("Next", v -> next());
        LinearLayout bar = new LinearLayout(this);
        bar.addView(buttonBack);
        bar.addView(buttonCta, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(buttonNext);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(fullscreen);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
        update();
    }

    private Button button(CharSequence text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    public void setButtonCtaVisible(boolean visible) {
        buttonCtaVisible = visible;
        update();
    }

    /** Refreshes the CTA button from buttonCtaTintMode, buttonCtaLabel and buttonCtaLabelRes. */
    public void updateButtonCta() {
        update();
    }

    public void addSlide(Slide slide) {
        slides.add(slide);
        pager.addView(slide.createView(this));
        update();
    }

    private Slide currentSlide() {
        int position = pager.getCurrentItem();
        return position < slides.size() ? slides.get(position) : null;
    }

    /**
     * Colors switch only when a page is selected; material-intro blends the background and status
     * bar colors as the user scrolls between slides.
     */
    private void update() {
        Slide slide = currentSlide();
        if (root == null || slide == null) {
            return;
        }
        int background = slide.getBackground() != 0 ? getColor(slide.getBackground()) : Color.BLACK;
        root.setBackgroundColor(background);
        if (slide.getBackgroundDark() != 0) {
            getWindow().setStatusBarColor(getColor(slide.getBackgroundDark()));
        }
        buttonNext.setText(pager.getCurrentItem() == slides.size() - 1 ? "Done" : "Next");
        CharSequence label = slide instanceof SimpleSlide ? ((SimpleSlide) slide).getButtonCtaLabel(this) : null;
        buttonCta.setText(label != null ? label : buttonCtaLabelRes != 0 ? getText(buttonCtaLabelRes) : buttonCtaLabel);
        buttonCta.setVisibility(buttonCtaVisible ? View.VISIBLE : View.INVISIBLE);
        boolean tintText = buttonCtaTintMode == BUTTON_CTA_TINT_MODE_TEXT;
        buttonCta.setBackgroundColor(tintText ? Color.TRANSPARENT : Color.WHITE);
        buttonCta.setTextColor(tintText ? Color.WHITE : background);
    }

    private void onCtaClick(View view) {
        Slide slide = currentSlide();
        View.OnClickListener listener = slide instanceof SimpleSlide ? ((SimpleSlide) slide).getButtonCtaClickListener() : null;
        if (listener != null) {
            listener.onClick(view);
        } else {
            next();
        }
    }

    private void previous() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    /** Moving past the last slide selects the end page and finishes the intro. */
    private void next() {
        int position = pager.getCurrentItem() + 1;
        if (position <= slides.size()) {
            pager.setCurrentItem(position);
            if (position == slides.size()) {
                finish();
            }
        }
    }
}
