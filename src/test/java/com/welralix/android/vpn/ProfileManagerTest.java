/*
 * Creates tunnels through the application's profile manager, brings them up and down, and checks
 * which names the backend lists and what the store on disk keeps. bring() asks for a state and
 * then polls, because the state is reached asynchronously. A second manager over a new
 * FileConfigStore stands for a restart and must find the tunnel saved by the first. The second
 * test checks the name rules and that a bad name leaves nothing behind.
 */
package com.welralix.android.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welralix.android.Application;
import com.welralix.android.Support;
import com.welralix.android.storage.FileConfigStore;
import com.welralix.android.vpn.VpnConnection.ConnectionState;
import com.welralix.config.Config;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = Support.ShadowTunBuilder.class)
public class ProfileManagerTest {
    private static Config config(String address) throws Exception {
        // Every config has the same keys, peer and endpoint and differs only in its interface
        // address. Configs built from different addresses are therefore unequal, and the replace
        // check below relies on that.
        return Config.parse(new BufferedReader(new StringReader("[Interface]\nPrivateKey = dwfdEzIKpN08UxAdMmUyMz8GB5lxoQdroFr5aF10XLh=\n"
                + "Address = " + address + "\n[Peer]\nPublicKey = hSDwCYkwp1R0i33ctD73Wg2/Og0mOBr066SpjqqbTmo=\n"
                + "AllowedIPs = 0.0.0.0/0\nEndpoint = 127.0.0.1:51820\n")));
    }

    private static void bring(VpnConnection connection, ConnectionState state) {
        connection.changeState(state);
        Support.waitUntil(connection.getName() + " " + state, () -> connection.state == state);
    }

    @Test
    public void storedTunnelGoesUpAndDownAndOutlivesRestart() throws Exception {
        // VPN permission is granted before any tunnel is brought up.
        Support.grantVpn();
        ProfileManager manager = Application.getProfileManager();
        Config home = config("10.0.0.2/32");
        VpnConnection connection = manager.create("home", home);
        VpnConnection work = manager.create("work", config("10.0.1.2/32"));
        bring(connection, ConnectionState.UP);
        assertSame(connection, manager.currentConnection);
        // While home is up, the backend lists only its name.
        assertEquals(Collections.singleton("home"), Application.getBackend().listKeys());
        // One tunnel at a time: bringing another up takes this one down.
        bring(work, ConnectionState.UP);
        assertEquals(ConnectionState.DOWN, connection.state);
        assertEquals(Collections.singleton("work"), Application.getBackend().listKeys());
        bring(work, ConnectionState.DOWN);
        // Once the only running tunnel is down, the backend lists no names at all.
        assertTrue(Application.getBackend().listKeys().isEmpty());

        // A restart, as Application.onCreate does it: the stored tunnels are listed, their configs read when needed.
        ProfileManager restarted = new ProfileManager(new FileConfigStore(Application.getInstance()));
        // loadTunnels picks up the stored names. The home config is checked only after the tunnel
        // is brought up, through getServerProfile, which must equal the config saved earlier.
        restarted.loadTunnels();
        VpnConnection again = restarted.get("home");
        assertEquals(ConnectionState.DOWN, again.state);
        bring(again, ConnectionState.UP);
        assertEquals(home, again.getServerProfile());
        bring(again, ConnectionState.DOWN);
        // Creating a stored name again replaces its config.
        Config moved = config("10.0.0.3/32");
        // The first manager hands back its existing connection object for the name, and the file
        // on disk now holds the new address.
        assertSame(connection, manager.create("home", moved));
        assertEquals(moved, new FileConfigStore(Application.getInstance()).load("home"));
    }

    @Test
    public void tunnelNamesAreChecked() throws Exception {
        // From the cases below: 15 characters is allowed and 16 is not. Letters, digits and the
        // marks _ = + . - are allowed, while an empty name, a space or a slash makes a name
        // invalid.
        for (String name : Arrays.asList("wg0", "a_b=c+d.e-f", "fifteen-chars-x"))
            assertFalse(name, VpnConnection.isInvalidName(name));
        for (String name : Arrays.asList("", "sixteen-chars-xy", "my tunnel", "../home"))
            assertTrue(name, VpnConnection.isInvalidName(name));
        ProfileManager manager = Application.getProfileManager();
        // A rejected name throws before anything is registered or written, so the manager cannot
        // find it and the store lists no names.
        assertThrows(IllegalArgumentException.class, () -> manager.create("my tunnel", config("10.0.0.2/32")));
        assertNull(manager.get("my tunnel"));
        assertTrue(new FileConfigStore(Application.getInstance()).listNames().isEmpty());
    }
}
