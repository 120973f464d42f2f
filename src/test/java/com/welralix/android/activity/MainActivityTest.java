/*
 * Drives the server list screen under Robolectric with a shadowed tunnel builder. The tests check
 * what a tap on a server row does to the tunnel, to stored preferences, to the foreground service
 * notification and to the status line. Every test starts as a free user with a connected socket,
 * VPN permission granted and a stored key pair, then waits for the list to load. Rows are found by
 * city through position and tapped through tap, and the tunnel is then read back from the profile
 * manager under MainActivity.TUNNEL_NAME.
 */
package com.welralix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.Support;
import com.welralix.android.backend.AlwaysOnService;
import com.welralix.android.vpn.ServerConfig;
import com.welralix.android.vpn.VpnConnection;
import com.prefs.store.Preferences;
import com.welralix.crypto.VpnKeyPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.ShadowTunBuilder.class)
public class MainActivityTest {
    private MainActivity activity;
    private ListView list;

    /**
     * The activity is built only after the pro flag, socket, VPN grant and keys are in place, so
     * it starts up with all of them.
     */
    @Before
    public void openMainScreen() {
        Application.getApiClient().pro = false;
        Support.connectSocket();
        Support.grantVpn();
        // Splash makes the key pair on first run.
        VpnKeyPair keys = new VpnKeyPair();
        Preferences.putString("private_key", keys.privateKey.asString());
        Preferences.putString("public_key", keys.publicKey.asString());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.servers_listview);
        // The wait is for more than one row because row 0 is the smart row, so a count above one
        // means at least one real server has arrived.
        Support.waitUntil("server list", () -> list.getAdapter().getCount() > 1);
    }

    /**
     * Linear scan of the adapter for the first row whose city matches; an absent city throws an
     * AssertionError carrying the city name, so the failing test names it.
     */
    private int position(String city) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (city.equals(((ServerConfig) list.getAdapter().getItem(i)).city)) {
                return i;
            }
        }
        throw new AssertionError(city);
    }

    /**
     * Builds the row view afresh through the adapter with a null convertView, then sends an item
     * click using the position as both position and id.
     */
    private void tap(String city) {
        int position = position(city);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * For a free user the first row is the smart row, the first activity the screen starts is
     * TransparentActivity, and at least one row must be flagged as an ad slot.
     */
    @Test
    public void listsServersWithSmartRowAndAdSlotForFreeUser() {
        assertEquals("smart", ((ServerConfig) list.getAdapter().getItem(0)).country);
        assertEquals(TransparentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        boolean adSlot = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            adSlot |= ((ServerConfig) list.getAdapter().getItem(i)).adSlot;
        }
        assertTrue(adSlot);
    }

    @Test
    public void tapConnectsAndSecondTapDisconnects() {
        tap("Frankfurt");
        // The null check must come first, because until the tap has started a connection the
        // profile manager has nothing under the tunnel name.
        Support.waitUntil("tunnel up", () -> Application.getProfileManager().get(MainActivity.TUNNEL_NAME) != null
                && Application.getProfileManager().get(MainActivity.TUNNEL_NAME).state == VpnConnection.ConnectionState.UP);
        // Kept so the later wait can watch this same object go DOWN.
        VpnConnection connection = Application.getProfileManager().get(MainActivity.TUNNEL_NAME);
        // A successful connect records the city, a start time above zero, a non-empty last IP and
        // the reconnect-on-reboot flag.
        assertEquals("Frankfurt", Preferences.getString("last_city_name", ""));
        assertTrue(Preferences.getLong("vpn_start_time") > 0);
        assertFalse(Preferences.getString("last_ip", "").isEmpty());
        assertTrue(Preferences.getBoolean("reconnect_on_reboot_state", false));
        Intent notification;
        // Other services may have been started first; the loop skips them until it reaches the
        // AlwaysOnService intent, whose action extra must be CONNECTED.
        do {
            notification = shadowOf(activity).getNextStartedService();
        } while (!AlwaysOnService.class.getName().equals(notification.getComponent().getClassName()));
        assertEquals(AlwaysOnService.NotificationAction.CONNECTED, notification.getIntExtra("action", 0));
        assertEquals("Connected to Frankfurt", ((TextView) activity.findViewById(R.id.status_textview)).getText().toString());

        activity.findViewById(R.id.connect_button).performClick();
        Support.waitUntil("tunnel down", () -> connection.state == VpnConnection.ConnectionState.DOWN);
        Support.pass();
        // Disconnecting resets the start time to 0, leaves the accumulated all-time counter
        // non-negative and clears the reconnect flag.
        assertEquals(0, Preferences.getLong("vpn_start_time"));
        assertTrue(Preferences.getLong("vpn_all_time") >= 0);
        assertFalse(Preferences.getBoolean("reconnect_on_reboot_state", true));
    }

    /**
     * A port string that is not a number must not stop the connection, and with ad blocking on,
     * the tunnel's first DNS server is 10.8.0.1.
     */
    @Test
    public void blockAdsSurvivesBadPortAndSecondServerTakesOverRunningTunnel() {
        Preferences.putString("vpn_port", "not a port");
        Preferences.putBoolean("block_ads", true);
        tap("Frankfurt");
        Support.waitUntil("tunnel up", () -> Application.getProfileManager().get(MainActivity.TUNNEL_NAME) != null
                && Application.getProfileManager().get(MainActivity.TUNNEL_NAME).state == VpnConnection.ConnectionState.UP);
        VpnConnection connection = Application.getProfileManager().get(MainActivity.TUNNEL_NAME);
        assertEquals("10.8.0.1", connection.getServerProfile().getInterface().getDnsServers().get(0).getHostAddress());
        assertEquals("198.51.100.20", Preferences.getString("last_ip", ""));

        // Tapping a second server while a tunnel is up switches it over. The wait is on last_ip
        // changing to London's address, and the connection fetched earlier must still be UP
        // afterwards, so the running tunnel is kept rather than taken down.
        tap("London");
        Support.waitUntil("London's tunnel", () -> "203.0.113.30".equals(Preferences.getString("last_ip", "")));
        Support.pass();
        assertEquals(VpnConnection.ConnectionState.UP, connection.state);
        assertEquals("Connected to London", ((TextView) activity.findViewById(R.id.status_textview)).getText().toString());
        Intent notification = null;
        // Drains every started service and keeps the last one, which must be the notification
        // titled for London.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            notification = i;
        }
        assertEquals("Connected to London", notification.getStringExtra("title"));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Start on boot is refused before any connection and accepted after one, and ProfileActivity
     * and LocationActivity built while the tunnel is up both report it.
     */
    @Test
    public void connectionShowsOnProfileLocationAndSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.preference.Preference startOnBoot = ((android.preference.PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings)).findPreference("start_on_boot");
        assertFalse("start on boot needs a first connection", startOnBoot.getOnPreferenceChangeListener().onPreferenceChange(startOnBoot, true));

        tap("Frankfurt");
        Support.waitUntil("tunnel up", () -> Application.getProfileManager().get(MainActivity.TUNNEL_NAME) != null
                && Application.getProfileManager().get(MainActivity.TUNNEL_NAME).state == VpnConnection.ConnectionState.UP);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("CONNECTED", text(profile, R.id.vpn_status_textview));
        assertEquals(android.view.View.VISIBLE, profile.findViewById(R.id.vpn_active_duration_row).getVisibility());
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertEquals("Frankfurt", text(location, R.id.city_textview));
        assertEquals("Yes", text(location, R.id.protect_status_textview));
        assertTrue(startOnBoot.getOnPreferenceChangeListener().onPreferenceChange(startOnBoot, true));

        // Moving the stored start time back by 90,000 ms makes the session at least a minute and a
        // half long, so after the disconnect the profile shows 2 secured minutes.
        Preferences.putLong("vpn_start_time", Preferences.getLong("vpn_start_time") - 90_000L);
        activity.findViewById(R.id.connect_button).performClick();
        Support.waitUntil("tunnel down", () -> Application.getProfileManager().get(MainActivity.TUNNEL_NAME).state == VpnConnection.ConnectionState.DOWN);
        Support.pass();
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("DISCONNECT", text(profile, R.id.vpn_status_textview));
        assertEquals("2", text(profile, R.id.secured_minutes_textview));
    }

    /**
     * A free user tapping Amsterdam gets OffersActivity among the started activities and no
     * started service, so no tunnel begins.
     */
    @Test
    public void proServerOpensOffersForFreeUser() {
        tap("Amsterdam");
        Intent next;
        // The loop stops at OffersActivity or when no started activity is left; in the second case
        // next is null and assertNotNull fails.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !OffersActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        assertEquals(null, shadowOf(activity).getNextStartedService());
    }
}
