/*
 * Sets the purchase client to a VIP state by hand and checks three screens against it.
 * ProfileActivity shows VIP with the offers hidden and the upgrade row shown, SettingsActivity
 * enables its pro-only preferences, and LocationActivity adds no ad views.
 */
package com.welralix.android.activity;

import static org.junit.Assert.*;

import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.Support;
import com.welralix.android.vpn.PurchaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A purchase state the test sets itself (billing answers unpaid) reaches every screen that reads it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStateTest {
    @Test
    public void vipStateShowsOnProfileSettingsAndLocation() {
        Support.connectSocket();
        // The screens built below read this same client object, so fields set on it reach them.
        PurchaseInfo purchase = Application.getApiClient();
        purchase.pro = true;
        purchase.productId = "12_month";
        purchase.purchaseToken = "vip-" + System.nanoTime();
        purchase.autoRenewing = true;

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Support.pass();
        assertEquals("VIP", ((TextView) profile.findViewById(R.id.subscription_type_textview)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.offers_scrollview).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.upgrade_downgrade_row).getVisibility());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings);
        for (String key : new String[] {"block_ads", "generate_pair_key", "disable_connecting_without_vpn"}) {
            assertTrue(key, fragment.findPreference(key).isEnabled());
        }

        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        Support.pass();
        // An empty ad placeholder means no ad view was added for the VIP.
        assertEquals(0, ((LinearLayout) location.findViewById(R.id.main_ad_placeholder)).getChildCount());
        // This reset runs only when every assertion above passes, since a failing one throws
        // first.
        purchase.pro = false;
    }
}
