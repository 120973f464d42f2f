/*
 * Holds an icon, label and package name for a list, together with a mutable sort position and a
 * selected flag that starts true; the label is its display name.
 */
package com.welralix.android.vpn;

import android.graphics.drawable.Drawable;

import androidx.databinding.BaseObservable;

import com.welralix.util.Displayable;

public final class AppItem extends BaseObservable implements Displayable {
    public final Drawable icon;
    public final String label;
    public final String packageName;
    public int sortOrder;
    public boolean selected = true;

    public AppItem(final Drawable icon, final String label, final String packageName, final int sortOrder) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.sortOrder = sortOrder;
    }

    @Override
    public final Object getDisplayName() {
        return label;
    }

}
