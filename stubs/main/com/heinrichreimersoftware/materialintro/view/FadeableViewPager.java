// Stand-in for material-intro's FadeableViewPager: shows one child page at a time; the position after the last is the empty end page.
package com.heinrichreimersoftware.materialintro.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FadeableViewPager extends FrameLayout {
    /** ViewPager's page change listener. */
    public static class SimpleOnPageChangeListener {
        public void onPageSelected(int position) {
        }
    }

    private final List<SimpleOnPageChangeListener> listeners = new ArrayList<>();
    private int currentItem;

    public FadeableViewPager(Context context) {
        super(context);
    }

    public void addOnPageChangeListener(SimpleOnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Switches pages at once with no scroll animation, unlike ViewPager, which scrolls smoothly
     * and also lets the user swipe.
     */
    public void setCurrentItem(int item) {
        currentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == item ? VISIBLE : GONE);
        }
        for (SimpleOnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setVisibility(getChildCount() - 1 == currentItem ? VISIBLE : GONE);
    }
}
