/*
 * Checks an overlay screen that lets touches pass through it, reveals five stars one after another
 * and then finishes by itself. Back is ignored while the stars are still appearing.
 */
package com.welralix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.welralix.R;
import com.welralix.android.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest {
    @Test
    public void starsPopInThenOverlayClosesItself() {
        // Only create() runs here. The first star is already visible and the fifth still hidden
        // before the screen is started and the animation runs.
        ActivityController<TransparentActivity> controller = Robolectric.buildActivity(TransparentActivity.class).create();
        TransparentActivity activity = controller.get();
        // With FLAG_NOT_TOUCHABLE set, touches go to whatever lies beneath the overlay.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.star_1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.star_5).getVisibility());
        controller.start().resume().visible();
        // Back does not cut the animation short.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The stars appear over real time, so the test polls for the fifth. It then checks that
        // the first four stayed visible, and lastly waits for the screen to finish itself.
        Support.waitUntil("last star", () -> activity.findViewById(R.id.star_5).getVisibility() == View.VISIBLE);
        for (int id : new int[] {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        Support.waitUntil("overlay closed", activity::isFinishing);
    }
}
