// Stand-in for material-intro's Slide: one page of an intro.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.view.View;

public interface Slide {
    /** the page the pager shows */
    View createView(Context context);

    /** background color resource */
    int getBackground();

    /** status bar color resource */
    int getBackgroundDark();
}
