package com.welralix.android.util;

import android.content.Context;

public final class PrefsHelper {
    private final Context context;

    public PrefsHelper(final Context context) {
        this.context = context;
    }
}
