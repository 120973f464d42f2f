/*
 * Checks SettingsActivity's preferences by calling their change and click listeners directly,
 * starting as a pro user with a fresh key pair. change imitates a tap, letting the listener refuse
 * a value before it is stored. mirror reads the one-byte copies that the start-on-boot and
 * reconnect-on-reboot switches write to device-protected storage. signature rebuilds the summary
 * shown for the key-pair preference.
 */
package com.welralix.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.*;

import com.prefs.store.Preferences;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.Support;
import com.welralix.android.vpn.VpnConnection;
import com.welralix.crypto.VpnKeyPair;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void keys() {
        Application.getApiClient().pro = true;
        VpnKeyPair keys = new VpnKeyPair();
        Preferences.putString("private_key", keys.privateKey.asString());
        Preferences.putString("public_key", keys.publicKey.asString());
    }

    /**
     * Builds a fresh activity and refreshes the fragment field that change and click use; the key
     * only picks which preference is returned.
     */
    private Preference open(String key) {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings);
        return fragment.findPreference(key);
    }

    /** As a tap does: the change listener may refuse the value, else it is stored. */
    private boolean change(String key, Object value) {
        Preference p = fragment.findPreference(key);
        if (p.getOnPreferenceChangeListener() != null && !p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) {
            return false;
        }
        // List preferences take a string value; every other key passed here is treated as a
        // two-state preference holding a Boolean.
        if (p instanceof ListPreference) {
            ((ListPreference) p).setValue((String) value);
        } else {
            ((TwoStatePreference) p).setChecked((Boolean) value);
        }
        return true;
    }

    /**
     * Calls the click listener directly and reads the summary afterwards, so any update the
     * listener makes to it is seen.
     */
    private String click(String key) {
        Preference p = fragment.findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return String.valueOf(p.getSummary());
    }

    /** The one-byte mirror file, or null when there is none. */
    private String mirror(String name) {
        // FileNotFoundException is an IOException, so a file that was never written reads as null.
        try (FileInputStream in = activity.createDeviceProtectedStorageContext().openFileInput(name)) {
            return new String(in.readAllBytes());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    @Test
    public void portSummaryAndBootSwitchesMirrored() {
        Preference port = open("vpn_port");
        // Port 0 shows as Automatic, like the default, while any other value such as 53 becomes
        // the summary itself.
        assertEquals("Automatic", port.getSummary());
        change("vpn_port", "53");
        assertEquals("53", port.getSummary());
        change("vpn_port", "0");
        assertEquals("Automatic", port.getSummary());

        // Without has_vpn_permission, start on boot is refused with a toast, nothing is stored and
        // no mirror file exists; once the permission is set, the switch is accepted and mirrored
        // as 1.
        assertFalse(change("start_on_boot", true));
        assertEquals("Please connect to VPN First", ShadowToast.getTextOfLatestToast());
        assertFalse(Preferences.getBoolean("start_on_boot", false));
        assertNull(mirror("start_on_boot"));
        Preferences.putBoolean("has_vpn_permission", true);
        assertTrue(change("start_on_boot", true));
        assertEquals("1", mirror("start_on_boot"));
        // Reconnect on reboot is mirrored both ways: 1 for on, 0 for off.
        change("reconnect_on_reboot", true);
        assertEquals("1", mirror("reconnect_on_reboot"));
        change("reconnect_on_reboot", false);
        assertEquals("0", mirror("reconnect_on_reboot"));
    }

    @Test
    public void vipOptionsOnlyForProAndLinks() {
        // For a free user the three VIP options are disabled, and their stored true values are
        // reset to false when the screen opens.
        Application.getApiClient().pro = false;
        Preferences.putBoolean("block_ads", true);
        Preferences.putBoolean("disable_connecting_without_vpn", true);
        // open(null) is used only to build the screen; its return value is ignored.
        open(null);
        for (String key : new String[] {"block_ads", "disable_connecting_without_vpn", "generate_pair_key"}) {
            assertFalse(key, fragment.findPreference(key).isEnabled());
        }
        assertFalse(Preferences.getBoolean("block_ads", true) || Preferences.getBoolean("disable_connecting_without_vpn", true));
        Application.getApiClient().pro = true;
        // Back as pro, a reopened screen enables the options, and turning on ad blocking warns
        // that the change takes effect on the next connection.
        assertTrue(open("disable_connecting_without_vpn").isEnabled());
        assertTrue(change("block_ads", true));
        assertTrue(Preferences.getBoolean("block_ads", false));
        assertEquals("any changes will take effect next time you connect to VPN", ShadowToast.getTextOfLatestToast());

        // Each link preference starts an activity: the two URLs from resources, and
        // ProfileActivity for removing ads.
        click("privacy_policy");
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(activity).getNextStartedActivity().getDataString());
        click("term_of_service");
        assertEquals(activity.getString(R.string.tos_url), shadowOf(activity).getNextStartedActivity().getDataString());
        click("disable_ads");
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotatedScreenKeepsWorking() {
        // recreate rebuilds the activity as a rotation does, so the fragment is looked up again
        // before its listeners are used.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings);
        assertFalse(change("start_on_boot", true));
        assertEquals("Please connect to VPN First", ShadowToast.getTextOfLatestToast());
        change("reconnect_on_reboot", true);
        assertEquals("1", mirror("reconnect_on_reboot"));
    }

    private static String signature(String key) throws Exception {
        // MD5 of the private key text, read as a positive BigInteger and zero-padded by %032x to
        // 32 hex digits.
        return "Signature : " + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getBytes())));
    }

    @Test
    @Config(shadows = Support.ShadowTunBuilder.class)
    public void newKeyPairRefusedWhileConnected() throws Exception {
        // While the tunnel is up, new keys are refused: the click leaves the summary and the
        // stored private key unchanged and shows a toast.
        VpnConnection c = KillSwitchTest.tunnel(true);
        String key = Preferences.getString("private_key", ""), pub = Preferences.getString("public_key", "");
        assertEquals(signature(key), open("generate_pair_key").getSummary());
        assertEquals(signature(key), click("generate_pair_key"));
        assertEquals("Please Disconnect VPN First", ShadowToast.getTextOfLatestToast());
        assertEquals(key, Preferences.getString("private_key", ""));

        // Once the tunnel is down, a click stores a new pair and shows the new key's signature,
        // which a reopened screen also shows.
        c.changeState(VpnConnection.ConnectionState.DOWN);
        Support.waitUntil("tunnel down", () -> c.state == VpnConnection.ConnectionState.DOWN);
        String shown = click("generate_pair_key");
        assertNotEquals(key, Preferences.getString("private_key", ""));
        assertNotEquals(pub, Preferences.getString("public_key", ""));
        assertEquals(signature(Preferences.getString("private_key", "")), shown);
        assertEquals(shown, open("generate_pair_key").getSummary());
    }
}
