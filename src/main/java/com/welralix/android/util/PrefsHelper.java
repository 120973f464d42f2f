/*
 * Carries no state: its constructor takes a Context and ignores it.
 */
package com.welralix.android.util;

import android.content.Context;

public final class PrefsHelper {
    public PrefsHelper(final Context context) {
    }
}
