/*
 * Robolectric tests of what the app opens when boot and shutdown broadcasts arrive, driven by flag
 * files in device-protected storage. Helpers write and read those files, send a broadcast, and
 * idle the main looper so receivers run. They then take the next started activity off
 * Robolectric's queue. One test follows a boot through the splash and main screens until the
 * tunnel is up; the other changes the files step by step and checks which screen, if any, each
 * broadcast opens.
 */
package com.welralix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.prefs.store.Preferences;
import com.welralix.android.activity.*;
import com.welralix.android.vpn.VpnConnection;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.ShadowTunBuilder.class)
public class BootShutdownReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void write(String name, String value) throws IOException {
        // MODE_PRIVATE replaces the whole file, so each write leaves exactly the value's bytes.
        try (OutputStream out = app.createDeviceProtectedStorageContext().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(value.getBytes());
        }
    }

    private int read(String name) {
        try (InputStream in = app.createDeviceProtectedStorageContext().openFileInput(name)) {
            // Reads only the first byte, so "1" comes back as the code of '1'; a missing file
            // gives -1.
            return in.read();
        } catch (IOException e) {
            return -1;
        }
    }

    /** Delivers the broadcast (if any) and gives the next activity opened, if any. */
    private Intent deliver(String action) {
        if (action != null) {
            app.sendBroadcast(new Intent(action));
            // Idling the main looper lets the receivers run before the started-activity queue is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity removes the intent it returns, so each launch is seen once; null
        // when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String opened(String action) {
        Intent next = deliver(action);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void bootOpensSplashWhichConnectsStoredTunnel() throws Exception {
        Support.giveDeviceId();
        Support.server();
        Preferences.putBoolean("is_first_time", false);
        VpnConnection tunnel = KillSwitchTest.tunnel(false);
        Support.grantVpn();
        write("start_on_boot", "1");
        // With start_on_boot set to '1', boot opens the splash screen with type start_on_boot.
        Intent splash = deliver(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("start_on_boot", splash.getStringExtra("type"));

        // A fresh boot has no socket yet: Splash connects it and checks billing before it lets go.
        Application.getApiClient().pro = false;
        Application.getSocket().disconnect();
        // Waits until the socket is really closed so Splash starts without a live connection.
        Support.waitUntil("socket closed", () -> !Application.getSocket().connected());
        ActivityController<SplashActivity> opened = Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Intent[] main = new Intent[1];
        // Polls the queue; main[0] keeps the first intent found, since deliver removes it and a
        // later poll would not see it again.
        Support.waitUntil("main screen", () -> main[0] != null || (main[0] = deliver(null)) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        // The tunnel made by KillSwitchTest.tunnel is the one the main screen must bring up.
        Support.waitUntil("tunnel up", () -> tunnel.state == VpnConnection.ConnectionState.UP);
        // The main screen leaves what the next boot reads.
        Support.waitUntil("state mirrored", () -> read("reconnect_on_reboot_state") == '1');
        opened.destroy();
    }

    @Test
    public void filesDecideWhatOpens() throws Exception {
        // With no files written, boot opens nothing.
        assertNull(opened(Intent.ACTION_BOOT_COMPLETED));
        write("start_on_boot", "0");
        write("reconnect_on_reboot", "1");
        write("reconnect_on_reboot_state", "0");
        // reconnect_on_reboot alone is not enough; the stored state must also be '1'.
        assertNull(opened(Intent.ACTION_BOOT_COMPLETED));
        write("reconnect_on_reboot_state", "1");
        assertEquals(SplashActivity.class.getName(), opened(Intent.ACTION_BOOT_COMPLETED));
        // A shutdown broadcast opens nothing with the same files in place.
        assertNull(opened(Intent.ACTION_SHUTDOWN));
        write("reconnect_on_reboot", "0");
        write("disable_connecting_without_vpn", "1");
        // With reconnect off and disable_connecting_without_vpn on, boot opens the kill switch
        // screen instead.
        assertEquals(KillSwitchActivity.class.getName(), opened(Intent.ACTION_BOOT_COMPLETED));
        // No broadcast is sent and earlier calls drained the queue, so nothing is left to find.
        assertNull(opened(null));
    }
}
