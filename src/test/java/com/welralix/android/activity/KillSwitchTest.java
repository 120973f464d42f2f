/*
 * Tests the kill switch: the disable_connecting_without_vpn setting, KillSwitchActivity and the
 * KillSwitchVPN service that holds a blocking tunnel. ShadowProtect and ShadowTun replace
 * VpnService calls the host JVM cannot make; ShadowTun keeps its pipe in a static field so a test
 * can see the tun opened and closed. tunnel() builds the stored profile under
 * MainActivity.TUNNEL_NAME and can bring it UP; next() polls the shadows' queues of started
 * activities, started services or stopped services. One test switches the setting on and off from
 * SettingsActivity, the other opens the kill switch from the splash screen, waits for unlock to
 * ask consent and reopens it when the service is lost.
 */
package com.welralix.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.prefs.store.Preferences;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.Support;
import com.welralix.android.backend.KillSwitchVPN;
import com.welralix.android.vpn.VpnConnection;
import com.welralix.config.Config;
import com.welralix.crypto.VpnKeyPair;

import java.io.*;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {KillSwitchTest.ShadowTun.class, KillSwitchTest.ShadowProtect.class})
public class KillSwitchTest {
    /** The host JVM lacks the platform-only calls behind protect(DatagramSocket). */
    @Implements(VpnService.class)
    public static class ShadowProtect extends ShadowVpnService {
        @Implementation
        protected boolean protect(DatagramSocket socket) {
            // Reporting success lets the service's socket count as kept out of the tunnel.
            return true;
        }
    }

    /** A pipe for the tun device, kept to see it closed; String addresses parsed here (the platform parser is missing). */
    @Implements(VpnService.Builder.class)
    public static class ShadowTun {
        /**
         * Static, so it holds the newest pipe across builders; a test sets it to null to detect
         * the next establish().
         */
        static ParcelFileDescriptor[] pipe;
        @RealObject
        private VpnService.Builder real;

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            // The read end goes out as the tun and is also kept as pipe[0], so closing the tun
            // shows as an invalid descriptor.
            return (pipe = ParcelFileDescriptor.createPipe())[0];
        }

        @Implementation
        protected VpnService.Builder addAddress(String a, int prefix) throws IOException {
            // getByName parses a literal address without a lookup; the call is forwarded to the
            // Builder's InetAddress overload.
            return real.addAddress(InetAddress.getByName(a), prefix);
        }

        @Implementation
        protected VpnService.Builder addRoute(String a, int prefix) throws IOException {
            return real.addRoute(InetAddress.getByName(a), prefix);
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String a) throws IOException {
            return real.addDnsServer(InetAddress.getByName(a));
        }

        @Implementation
        protected VpnService.Builder addDisallowedApplication(String p) {
            // The package is ignored; the builder is returned so chained calls go on.
            return real;
        }
    }

    /** The stored tunnel, made as the main screen makes it from the server's answer; brought UP if asked. */
    public static VpnConnection tunnel(boolean up) throws Exception {
        String text = "[Interface]\nPrivateKey = " + new VpnKeyPair().privateKey.asString() + "\nAddress = 10.8.0.2/32\n\n[Peer]\nPublicKey = "
                + new VpnKeyPair().publicKey.asString() + "\nAllowedIPs = 0.0.0.0/0\nEndpoint = 127.0.0.1:51820\n";
        VpnConnection c = Application.getProfileManager().create(MainActivity.TUNNEL_NAME, Config.parse(new BufferedReader(new StringReader(text))));
        if (up) {
            // Consent and the running GoBackend.VpnService are needed before the state can change
            // to UP.
            Support.grantVpn();
            c.changeState(VpnConnection.ConnectionState.UP);
            Support.waitUntil("tunnel up", () -> c.state == VpnConnection.ConnectionState.UP);
        }
        return c;
    }

    // kind 0 polls started activities, 1 started services, 2 the application's stopped services;
    // every intent for another class is removed and lost, and null comes back once the queue is
    // empty.
    private static Intent next(Activity a, Class<?> type, int kind) {
        Intent i;
        do {
            i = kind == 0 ? shadowOf(a).getNextStartedActivity() : kind == 1 ? shadowOf(a).getNextStartedService()
                    : shadowOf(a.getApplication()).getNextStoppedService();
        } while (i != null && !type.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    @Test
    public void settingStartsAndStopsBlockingTunnel() throws Exception {
        Application.getApiClient().pro = true;
        // Brought up and down again, so a stored tunnel exists but is not running when the setting
        // is switched.
        VpnConnection c = tunnel(true);
        c.changeState(VpnConnection.ConnectionState.DOWN);
        Support.waitUntil("tunnel down", () -> c.state == VpnConnection.ConnectionState.DOWN);
        // Cleared so the wait below sees only the kill switch's own establish().
        ShadowTun.pipe = null;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchPreference pref = (SwitchPreference) ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings))
                .findPreference("disable_connecting_without_vpn");
        // The change listener is expected to start KillSwitchActivity.
        pref.setChecked(true);

        // Built from the intent the settings screen started; consent was already granted by
        // tunnel(true), so it finishes at once.
        KillSwitchActivity ks = Robolectric.buildActivity(KillSwitchActivity.class, next(settings, KillSwitchActivity.class, 0)).setup().get();
        assertTrue(ks.isFinishing());
        // The service comes from the intent the activity started; startCommand passes flags 0 and
        // start id 1.
        ServiceController<KillSwitchVPN> vpn = Robolectric.buildService(KillSwitchVPN.class, next(ks, KillSwitchVPN.class, 1)).create().startCommand(0, 1);
        Support.waitUntil("blocking tunnel", () -> ShadowTun.pipe != null);
        Notification n = shadowOf(vpn.get()).getLastForegroundNotification();
        assertEquals("KILL SWITCH IS ON", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(settings.getColor(R.color.notification_switch_kill_color), n.color);
        assertNull(n.actions);
        assertTrue(ShadowTun.pipe[0].getFileDescriptor().valid());

        pref.setChecked(false);
        // Checked with no wait: switching off must close the tun synchronously.
        assertFalse(ShadowTun.pipe[0].getFileDescriptor().valid());
        // A stop request for KillSwitchVPN is recorded on the application.
        assertNotNull(next(settings, KillSwitchVPN.class, 2));
        vpn.destroy();
        // After an asked-for stop, destroying the service does not reopen the kill switch screen.
        assertNull(next(settings, KillSwitchActivity.class, 0));
    }

    @Test
    public void opensFromSplashAndServiceLossAndAsksConsentOnUnlock() {
        // Set before the splash screen opens, so the splash screen starts the kill switch screen.
        Preferences.putBoolean("disable_connecting_without_vpn", true);
        Support.giveDeviceId();
        Support.server();
        ActivityController<SplashActivity> opened = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity splash = opened.get();
        Intent open = next(splash, KillSwitchActivity.class, 0);
        while (shadowOf(splash).getNextStartedActivityForResult() != null) {
            // only the consent prompt is looked for below
        }

        Context app = RuntimeEnvironment.getApplication();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // While locked, the screen must not ask for consent.
        shadowOf(keyguard).setKeyguardLocked(true);
        KillSwitchActivity ks = Robolectric.buildActivity(KillSwitchActivity.class, open).setup().get();
        assertNull(shadowOf(ks).getNextStartedActivityForResult());
        shadowOf(keyguard).setKeyguardLocked(false);
        // ACTION_USER_PRESENT is the unlock broadcast; the pass after it runs the screen's
        // receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Support.pass();
        ShadowActivity.IntentForResult ask = shadowOf(ks).getNextStartedActivityForResult();
        // A cancelled consent leaves the screen open and starts no service.
        shadowOf(ks).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertFalse(ks.isFinishing());
        assertNull(next(ks, KillSwitchVPN.class, 1));
        // A null prepare result means consent is already given, so the next unlock finishes the
        // screen and starts the service without asking.
        ShadowVpnService.setPrepareResult(null);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Support.pass();
        assertTrue(ks.isFinishing());
        assertNotNull(next(ks, KillSwitchVPN.class, 1));

        // A service destroyed without a stop request counts as lost and must reopen the kill
        // switch screen.
        Robolectric.buildService(KillSwitchVPN.class).create().destroy();
        assertNotNull(next(ks, KillSwitchActivity.class, 0));
        opened.destroy();
    }
}
