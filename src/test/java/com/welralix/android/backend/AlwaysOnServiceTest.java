/*
 * Starts the foreground notification service with title, content and action extras and checks the
 * notification it shows. It then fires the notification's action intents to take a tunnel from
 * KillSwitchTest.tunnel down and up, or to dismiss it. show() creates the service on its first
 * call and afterwards hands a new intent to the same instance. A second notification in a test
 * therefore comes from the service that showed the first.
 */
package com.welralix.android.backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prefs.store.Preferences;
import com.welralix.R;
import com.welralix.android.Support;
import com.welralix.android.activity.KillSwitchTest;
import com.welralix.android.vpn.VpnConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.ShadowTunBuilder.class)
public class AlwaysOnServiceTest {
    /**
     * Null until the first show() call in a test.
     */
    private ServiceController<AlwaysOnService> service;

    /** Starts the service as the main screen does and gives the notification it shows. */
    private Notification show(String title, int action) {
        Intent intent = new Intent().putExtra("title", title).putExtra("content", "details").putExtra("action", action);
        service = service == null ? Robolectric.buildService(AlwaysOnService.class, intent).create() : service.withIntent(intent);
        // The last foreground notification is read from the service's shadow after startCommand
        // runs with flags 0 and start id 1.
        return shadowOf(service.startCommand(0, 1).get()).getLastForegroundNotification();
    }

    @Test
    public void notificationActionsDisconnectConnectAndDismiss() throws Exception {
        VpnConnection c = KillSwitchTest.tunnel(true);
        Notification n = show("Connected to Frankfurt", AlwaysOnService.NotificationAction.CONNECTED);
        assertEquals("Connected to Frankfurt", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("details", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A CONNECTED action gives the connected colour, with Disconnect as the first action and
        // Dismiss as the second.
        assertEquals(service.get().getColor(R.color.notification_connected_color), n.color);
        assertEquals("Disconnect", n.actions[0].title);
        assertEquals("Dismiss", n.actions[1].title);
        // Sending the pending intent changes the tunnel state away from the test thread, so the
        // test polls for DOWN.
        n.actions[0].actionIntent.send();
        Support.waitUntil("tunnel down", () -> c.state == VpnConnection.ConnectionState.DOWN);

        n = show("Disconnected", AlwaysOnService.NotificationAction.DISCONNECTED);
        assertEquals(service.get().getColor(R.color.notification_disconnected_color), n.color);
        assertEquals("Connect", n.actions[0].title);
        n.actions[0].actionIntent.send();
        Support.waitUntil("tunnel up", () -> c.state == VpnConnection.ConnectionState.UP);

        // Dismiss is the second action. It stops the service and its foreground state, but leaves
        // the tunnel that the Connect action just brought up.
        n.actions[1].actionIntent.send();
        Support.pass();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(VpnConnection.ConnectionState.UP, c.state);
        service.destroy();
    }

    @Test
    public void hiddenNotificationLeavesTunnelUp() throws Exception {
        // With notifications turned off, the service stops itself without posting anything, and
        // the tunnel is left UP.
        Preferences.putBoolean("no_vpn_notification", true);
        VpnConnection c = KillSwitchTest.tunnel(true);
        show("Connected to Frankfurt", AlwaysOnService.NotificationAction.CONNECTED);
        Support.pass();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf((NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertEquals(VpnConnection.ConnectionState.UP, c.state);
    }
}
