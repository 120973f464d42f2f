/*
 * Feeds push payloads through OneSignal's received and opened handlers and checks their effects.
 * Silent pushes typed disconnect_limit or disconnect_free take the tunnel down and send the
 * disconnect broadcast, and each type handles auto_disconnect and the session flag in its own way.
 * An opened push with an activity key starts the matching screen, and one without a known key
 * starts none. A received push only starts a service, so receive() finds that service's intent in
 * the queue and runs the service by hand.
 */
package com.welralix.android.backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.onesignal.OneSignal;
import com.prefs.store.Preferences;
import com.welralix.android.Application;
import com.welralix.android.Support;
import com.welralix.android.activity.KillSwitchTest;
import com.welralix.android.activity.ProfileActivity;
import com.welralix.android.vpn.VpnConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.ShadowTunBuilder.class)
public class PushTest {
    /**
     * The application shadow records every started service and activity and every sent broadcast
     * for the whole test.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** A silent push delivered through the stand-in, run by the service it starts. */
    private void receive(String key, String value) throws Exception {
        OneSignal.handleNotificationReceived(RuntimeEnvironment.getApplication(), new JSONObject().put(key, value));
        Intent started;
        // getNextStartedService removes each intent it returns. The loop skips other started
        // services until it reaches the silent-notification extender, so one must have been
        // started.
        do {
            started = app.getNextStartedService();
        } while (!NotificationExtenderForSilentNotification.class.getName().equals(started.getComponent().getClassName()));
        // Nothing runs the started service by itself, so it is built from the captured intent and
        // its start command is run here.
        Robolectric.buildService(NotificationExtenderForSilentNotification.class, started).create().startCommand(0, 1);
    }

    private boolean disconnectBroadcast() {
        // The broadcast list keeps every broadcast sent in the test, so once this returns true it
        // stays true for the rest of that test.
        return app.getBroadcastIntents().stream().anyMatch(i -> "com.deltavpn.DISCONNECT_ACTION".equals(i.getAction()));
    }

    @Test
    public void typedSilentPushDisconnects() throws Exception {
        VpnConnection c = KillSwitchTest.tunnel(true);
        Application.getApiClient().sessionActive = true;
        // A push without a type must leave the tunnel up and send no broadcast.
        receive("message", "hello");
        Support.pass();
        assertEquals(VpnConnection.ConnectionState.UP, c.state);
        assertFalse(disconnectBroadcast());

        // disconnect_limit takes the tunnel down, but leaves auto_disconnect unset and the session
        // active.
        receive("type", "disconnect_limit");
        Support.waitUntil("tunnel down", () -> c.state == VpnConnection.ConnectionState.DOWN);
        assertTrue(disconnectBroadcast());
        assertFalse(Preferences.getBoolean("auto_disconnect", false));
        assertTrue(Application.getApiClient().sessionActive);

        // The tunnel is brought back up first, so the next push has something to take down.
        c.changeState(VpnConnection.ConnectionState.UP);
        Support.waitUntil("tunnel up", () -> c.state == VpnConnection.ConnectionState.UP);
        // disconnect_free also takes the tunnel down, and in addition sets auto_disconnect and
        // ends the session.
        receive("type", "disconnect_free");
        Support.waitUntil("tunnel down", () -> c.state == VpnConnection.ConnectionState.DOWN);
        assertTrue(Preferences.getBoolean("auto_disconnect", false));
        assertFalse(Application.getApiClient().sessionActive);
    }

    @Test
    public void openedPushOpensProfileOrStore() throws Exception {
        OneSignal.handleNotificationOpened(new JSONObject().put("activity", "offerActivity"));
        Intent i = app.getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), i.getComponent().getClassName());
        // The start comes from outside any activity, which on Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The stored sku and the package name become the query of the store's subscriptions
        // address.
        Preferences.putString("sku", "vip_month");
        OneSignal.handleNotificationOpened(new JSONObject().put("activity", "googleplay_subscriptions"));
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip_month&package=com.welralix", app.getNextStartedActivity().getDataString());

        // Neither a push without an activity key nor one with an unknown value starts anything, so
        // the queue is empty after both.
        OneSignal.handleNotificationOpened(new JSONObject().put("title", "no screen"));
        OneSignal.handleNotificationOpened(new JSONObject().put("activity", "unknown"));
        assertNull(app.getNextStartedActivity());
    }
}
