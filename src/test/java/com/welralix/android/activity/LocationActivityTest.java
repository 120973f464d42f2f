/*
 * Tests LocationActivity for a free user with stored places. With no tunnel up it shows the user's
 * own place and exposed IP, lets the IP be copied, shows the ad placeholder and closes on the
 * second tap of the protect status. With a tunnel UP it shows the last server's place and copies
 * nothing. The ads-tracker status first explains with a toast, then opens ProfileActivity or
 * SettingsActivity, or does nothing when blocking is on. The @Before writes user_* and last_*
 * preferences, open() builds a new screen and runs the looper once, and ShadowTunBuilder lets a
 * tunnel reach UP without a tun device.
 */
package com.welralix.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prefs.store.Preferences;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.Support;
import com.welralix.android.vpn.VpnConnection;
import com.welralix.config.Config;
import com.welralix.crypto.VpnKeyPair;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = Support.ShadowTunBuilder.class)
public class LocationActivityTest {
    private LocationActivity location;

    @Before
    public void freeUserWithStoredPlaces() {
        // Reset for every test; the ads-tracker test turns it on partway.
        Application.getApiClient().pro = false;
        Support.giveDeviceId();
        String[] places = {"user_lat", "51.5", "user_lon", "-0.12", "user_country", "United Kingdom", "user_city", "London",
                "user_ip", "203.0.113.7", "last_server_lat", "50.11", "last_server_lon", "8.68", "last_country_name", "Germany",
                "last_city_name", "Frankfurt", "last_ip", "198.51.100.20"};
        // Key and value pairs, so the step is 2 and the array needs an even length.
        for (int i = 0; i < places.length; i += 2) {
            Preferences.putString(places[i], places[i + 1]);
        }
    }

    private void open() {
        location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // One pass lets work the screen posted during setup run before its views are read.
        Support.pass();
    }

    private String text(int id) {
        return ((TextView) location.findViewById(id)).getText().toString();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) location.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when nothing was copied, else the first item's text.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void disconnectedShowsOwnPlaceCopiesIpAndShowsAd() {
        open();
        assertEquals("London", text(R.id.city_textview));
        assertEquals("51.5", text(R.id.lat_textview));
        assertEquals("-0.12", text(R.id.lon_textview));
        assertEquals("NO, Your IP is Exposed", text(R.id.protect_status_textview));
        // Coordinates go out with six decimals: "51.5" becomes 51.500000 and "-0.12" becomes
        // -0.120000.
        assertEquals("http://maps.google.com/?q=51.500000,-0.120000",
                shadowOf(location.<android.webkit.WebView>findViewById(R.id.map_webview)).getLastLoadedUrl());

        location.findViewById(R.id.ip_textview).performClick();
        assertEquals("203.0.113.7", clipboard());
        assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast());

        LinearLayout ad = location.findViewById(R.id.main_ad_placeholder);
        // Exactly one ad view is placed in the placeholder, with its price hidden.
        assertEquals(1, ad.getChildCount());
        assertEquals("Your ad here", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.GONE, ad.findViewById(R.id.ad_price).getVisibility());

        // The first tap leaves the screen open; only the second finishes it.
        location.findViewById(R.id.protect_status_textview).performClick();
        assertFalse(location.isFinishing());
        location.findViewById(R.id.protect_status_textview).performClick();
        assertTrue(location.isFinishing());
    }

    @Test
    public void connectedShowsLastServerAndDoesNotCopy() throws Exception {
        String text = "[Interface]\nPrivateKey = " + new VpnKeyPair().privateKey.asString() + "\nAddress = 10.8.0.2/32\n[Peer]\nPublicKey = "
                + new VpnKeyPair().publicKey.asString() + "\nEndpoint = 127.0.0.1:51820\n";
        // The profile has no AllowedIPs line; only its UP state matters here.
        VpnConnection c = Application.getProfileManager().create("t", Config.parse(new BufferedReader(new StringReader(text))));
        Support.grantVpn();
        c.changeState(VpnConnection.ConnectionState.UP);
        Support.waitUntil("tunnel up", () -> c.state == VpnConnection.ConnectionState.UP);
        open();
        assertEquals("Frankfurt", text(R.id.city_textview));
        assertEquals("50.11", text(R.id.lat_textview));
        location.findViewById(R.id.ip_textview).performClick();
        // While connected, tapping the IP copies nothing.
        assertNull(clipboard());
        location.findViewById(R.id.protect_status_textview).performClick();
        // While connected, a tap on the protect status does not close the screen.
        assertFalse(location.isFinishing());
    }

    /** Taps the ads-tracker status; the class name of the screen it opened, or null. */
    private String tapTracker() {
        location.findViewById(R.id.ads_tracker_status_textview).performClick();
        // Polling removes the intent, so each tap is judged on its own start.
        Intent next = shadowOf(location).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void adsTrackerTapsExplainThenOpenProfileOrSettings() {
        open();
        // A free user's first tap only shows a toast; the second opens ProfileActivity.
        assertNull(tapTracker());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This feature is only for VIP users, try it now with 3 Days FREE Trail"));
        assertEquals(ProfileActivity.class.getName(), tapTracker());

        Application.getApiClient().pro = true;
        // A new screen is opened so it reads the pro flag just set.
        open();
        assertNull(tapTracker());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You can enable this feature from Settings"));
        assertEquals(SettingsActivity.class.getName(), tapTracker());

        // Blocking already on: the status says so and taps do nothing.
        Preferences.putBoolean("block_ads", true);
        open();
        assertEquals("Yes", text(R.id.ads_tracker_status_textview));
        // Baseline count, so the two taps below are shown to add no toast.
        int toasts = ShadowToast.shownToastCount();
        assertNull(tapTracker());
        assertNull(tapTracker());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
