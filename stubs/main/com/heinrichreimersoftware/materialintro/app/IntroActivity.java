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
    /** the pager */
    protected FadeableViewPager l;
    /** the back button */
    protected View m;
    private Button buttonCta;
    private Button buttonNext;
    /** fullscreen: draw behind the status and navigation bars; set before onCreate */
    protected boolean o;
    private boolean buttonCtaVisible;
    /** CTA tint mode (1 background, 2 text), label and label string resource; i() applies them */
    protected int p = 1;
    protected CharSequence q;
    protected int r_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (o) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        l = new FadeableViewPager(this);
        l.a(new FadeableViewPager.d_2() {
            @Override
            public void a(int position) {
                update();
            }
        });
        m = button("Back", v -> previous());
        buttonCta = button(null, this::onCtaClick);
        buttonNext = button("Next", v -> next());
        LinearLayout bar = new LinearLayout(this);
        bar.addView(m);
        bar.addView(buttonCta, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(buttonNext);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(o);
        root.addView(l, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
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

    /** setButtonCtaVisible */
    public void a(boolean visible) {
        buttonCtaVisible = visible;
        update();
    }

    /** refresh the CTA button from p, q and r_2 */
    public void i() {
        update();
    }

    /** addSlide */
    public void a(Slide slide) {
        slides.add(slide);
        l.addView(slide.createView(this));
        update();
    }

    private Slide currentSlide() {
        int position = l.getCurrentItem();
        return position < slides.size() ? slides.get(position) : null;
    }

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
        buttonNext.setText(l.getCurrentItem() == slides.size() - 1 ? "Done" : "Next");
        CharSequence label = slide instanceof SimpleSlide ? ((SimpleSlide) slide).getButtonCtaLabel(this) : null;
        buttonCta.setText(label != null ? label : r_2 != 0 ? getText(r_2) : q);
        buttonCta.setVisibility(buttonCtaVisible ? View.VISIBLE : View.INVISIBLE);
        boolean tintText = p == 2;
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
        if (l.getCurrentItem() > 0) {
            l.setCurrentItem(l.getCurrentItem() - 1);
        }
    }

    /** Moving past the last slide selects the end page and finishes the intro. */
    private void next() {
        int position = l.getCurrentItem() + 1;
        if (position <= slides.size()) {
            l.setCurrentItem(position);
            if (position == slides.size()) {
                finish();
            }
        }
    }
}
