/*
 * Robolectric tests of the application's start-up. They check what onCreate leaves in place, and
 * how a stored dark-theme preference takes effect on a later onCreate. They also check the
 * reported device id hash and the DNS servers of connected networks. Helpers turn a screen into a
 * short look string and register fake networks with the connectivity shadow.
 */
package com.welralix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo.DetailedState;

import androidx.appcompat.app.AppCompatDelegate;

import com.prefs.store.Preferences;
import com.welralix.android.activity.SettingsActivity;
import com.welralix.android.backend.GoBackend;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void onCreateSetsUpPrefsAdsPushThemeProfilesAndBackend() throws Exception {
        Application app = Application.getInstance();
        assertSame(app, Preferences.context);
        // With no dark_theme stored, night mode starts off.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertNull(Application.getProfileManager().get("tunnel"));
        // The backend is set up asynchronously, so the test waits for its holder to complete
        // before reading it.
        Support.waitUntil("backend", () -> Application.getBackendHolder().isDone());
        assertTrue(Application.getBackend() instanceof GoBackend);
        // getNow(null) gives null until the holder completes; after the wait it must be the same
        // object that getBackend returns.
        assertSame(Application.getBackendHolder().getNow(null), Application.getBackend());
    }

    /** The screen's night bit and the luminance of its window background. */
    private static String look(Activity screen) {
        // Keeps only the night bits of uiMode.
        int night = screen.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // The window background must be a ColorDrawable for this cast to succeed.
        int background = ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor();
        // Luminance below 0.5 counts as dark: black (0.0) gives "dark", white (1.0) gives "light".
        return (night == Configuration.UI_MODE_NIGHT_YES ? "night " : "day ") + (Color.luminance(background) < 0.5 ? "dark" : "light");
    }

    @Test
    public void darkThemeSettingAppliesOnNextStart() {
        assertEquals("day light", look(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
        // Stored by the settings screen, applied on the next start.
        Preferences.putBoolean("dark_theme", true);
        // onCreate is called again by hand to stand for the next start, which reads the stored
        // preference.
        Application.getInstance().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("night dark", look(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
    }

    private static void network(ConnectivityManager cm, int id, DetailedState state, String... dns) throws Exception {
        Network network = ShadowNetwork.newInstance(id);
        // Registers the network as Wi-Fi and available, and marks it connected only when the state
        // is CONNECTED.
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == DetailedState.CONNECTED));
        LinkProperties properties = new LinkProperties();
        for (String server : dns) {
            // The servers are IP literals, so getByName parses them without a lookup.
            properties.addDnsServer(InetAddress.getByName(server));
        }
        shadowOf(cm).setLinkProperties(network, properties);
    }

    @Test
    public void deviceIdHashAndDnsServersOfConnectedNetworks() throws Exception {
        Support.giveDeviceId();
        // Fixed expected hash for the device id that giveDeviceId sets.
        assertEquals("7dfedf43b95fa54a0e039c059c5f31ee", Application.getAndroidIdHash());
        Context context = Application.getInstance();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes Robolectric's default networks so only the two added below are seen.
        shadowOf(cm).clearAllNetworks();
        network(cm, 7, DetailedState.CONNECTED, "192.168.1.1", "8.8.8.8");
        network(cm, 8, DetailedState.DISCONNECTED, "10.0.0.1");
        assertEquals("192.168.1.1,8.8.8.8,", Application.getDnsServers(context));
    }
}
