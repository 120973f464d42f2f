// Stand-in for material-intro's FadeableViewPager: shows one child page at a time; the position after the last is the empty end page.
package com.heinrichreimersoftware.materialintro.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FadeableViewPager extends FrameLayout {
    /** ViewPager.SimpleOnPageChangeListener; a(int) is onPageSelected. */
    public static class d_2 {
        public void a(int position) {
        }
    }

    private final List<d_2> listeners = new ArrayList<>();
    private int currentItem;

    public FadeableViewPager(Context context) {
        super(context);
    }

    /** addOnPageChangeListener */
    public void a(d_2 listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == item ? VISIBLE : GONE);
        }
        for (d_2 listener : new ArrayList<>(listeners)) {
            listener.a(item);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setVisibility(getChildCount() - 1 == currentItem ? VISIBLE : GONE);
    }
}
