/*
 * Walks the intro slides of MainIntroActivity by pressing buttons found through their labels. It
 * checks that the subscribe button shows only on the last slide, and that leaving the intro clears
 * the first-time flag and opens SplashActivity.
 */
package com.welralix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prefs.store.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainIntroActivityTest {
    /**
     * Depth-first search of the view tree for the first Button whose text equals the label. It
     * returns null when none matches, which the slide loop uses to tell that Done is not shown
     * yet.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void sixSlidesSubscribeOnLastThenPastItOpensSplash() {
        MainIntroActivity intro = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
        View root = intro.getWindow().getDecorView();
        int slides = 1;
        // slides starts at 1 for the opening slide and grows with each Next press until a Done
        // button exists, so five presses give 6.
        for (; button(root, "Done") == null; slides++) {
            assertEquals(View.INVISIBLE, button(root, "Subscribe NOW").getVisibility());
            button(root, "Next").performClick();
        }
        assertEquals(6, slides);
        Button subscribe = button(root, "Subscribe NOW");
        assertEquals(View.VISIBLE, subscribe.getVisibility());

        // The log is cleared so that entry 0 under the analytics tag is the event from this click:
        // an ads_clicks event of type intro.
        ShadowLog.clear();
        subscribe.performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.matches("event ads_clicks Bundle\\[\\{type=intro}]"));
        // Subscribing opens ProfileActivity but leaves the intro open and the first-time flag
        // still true.
        assertFalse(intro.isFinishing());
        assertTrue(Preferences.getBoolean("is_first_time", true));

        button(root, "Done").performClick();
        assertFalse(Preferences.getBoolean("is_first_time", true));
        assertEquals(SplashActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

}
