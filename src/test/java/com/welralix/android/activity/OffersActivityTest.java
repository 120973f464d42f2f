/*
 * Checks OffersActivity for a free user with a connected socket. It covers how plan tiles
 * highlight and start billing, how a missing subscription clears stored purchase fields, how the
 * trial tile hides after a purchase, and how the connection banner follows the socket. open builds
 * a fresh activity each time and calls Support.pass before any assertion reads it.
 */
package com.welralix.android.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.prefs.store.Preferences;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.Support;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {
    private OffersActivity offers;

    @Before
    public void freeUser() {
        Application.getApiClient().pro = false;
        Support.connectSocket();
    }

    private void open() {
        offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        Support.pass();
    }

    private String text(int id) {
        return ((TextView) offers.findViewById(id)).getText().toString();
    }

    @Test
    public void planTilesHighlightOneAtATimeAndEachStartsBilling() {
        open();
        // The colour of an unselected label; the chosen tile's label turns white instead.
        int blue = offers.getResources().getColor(R.color.blue_end);
        int[] tiles = {R.id.monthly_plan, R.id.three_months_plan, R.id.six_months_plan, R.id.yearly_plan, R.id.three_days_trail_plan};
        int[] texts = {R.id.monthly_plan_text, R.id.three_months_plan_text, R.id.six_months_plan_text, R.id.yearly_plan_text};
        // For each tile exactly one of the four labels is white: tile i highlights label i, and
        // the fifth tile, i = 4, maps through Math.min to label 3.
        for (int i = 0; i < tiles.length; i++) {
            offers.findViewById(tiles[i]).performClick();
            int selected = Math.min(i, 3); // the trial tile takes the yearly plan
            for (int j = 0; j < texts.length; j++) {
                TextView label = offers.findViewById(texts[j]);
                assertEquals(tiles[i] + "/" + j, j == selected ? Color.WHITE : blue, label.getCurrentTextColor());
            }
            // Each tap shows a loading dialog before the billing flow runs.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            Support.pass();
            // The flow ran and ended without a purchase: the dialog closes and no tile stays chosen.
            assertFalse(loading.isShowing());
            assertEquals(blue, ((TextView) offers.findViewById(texts[selected])).getCurrentTextColor());
        }
        // No tile press, all five included, makes the user pro.
        assertFalse(Application.getApiClient().pro);
    }

    @Test
    public void noSubscriptionClearsPurchaseAndTrialHidesAfterPurchase() {
        // Purchase fields set before opening are cleared once the screen finds no subscription,
        // and the trial tile stays visible while has_purchased is unset.
        Application.getApiClient().productId = "3_month";
        Application.getApiClient().purchaseToken = "stale";
        Application.getApiClient().autoRenewing = true;
        open();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Application.getApiClient().productId);
        assertNull(Application.getApiClient().purchaseToken);
        assertFalse(Application.getApiClient().autoRenewing);
        assertEquals(View.VISIBLE, offers.findViewById(R.id.three_days_trail_plan).getVisibility());

        // With has_purchased set, a fresh screen hides the trial tile as INVISIBLE, not GONE.
        Preferences.putBoolean("has_purchased", true);
        open();
        assertEquals(View.INVISIBLE, offers.findViewById(R.id.three_days_trail_plan).getVisibility());
    }

    @Test
    public void connectionBannerFollowsSocket() {
        open();
        View banner = offers.findViewById(R.id.error_message_container);
        assertEquals(View.GONE, banner.getVisibility());
        // Dropping the socket shows the banner with the retry message and stores is_connected as
        // false.
        Application.getSocket().disconnect();
        Support.waitUntil("disconnected banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Disconnected from server, retrying.", text(R.id.error_message));
        assertFalse(Preferences.getBoolean("is_connected", true));

        // A screen opened while the server is away shows the banner at once.
        open();
        assertEquals(View.VISIBLE, offers.findViewById(R.id.error_message_container).getVisibility());

        // Reconnecting changes the message to Connected. and stores is_connected as true before
        // both banners hide.
        Support.connectSocket();
        Support.waitUntil("connected text", () -> text(R.id.error_message).equals("Connected."));
        assertTrue(Preferences.getBoolean("is_connected", false));
        // Both screens heard the reconnect.
        Support.waitUntil("banner hidden", () -> banner.getVisibility() == View.GONE
                && offers.findViewById(R.id.error_message_container).getVisibility() == View.GONE);
    }
}
