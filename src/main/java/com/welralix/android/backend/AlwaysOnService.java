/*
 * Runs a started service that keeps a foreground status notification for the VPN connection and
 * turns its buttons into connection state changes. onStartCommand reads a title, content and
 * action code from the starting intent and passes them to showNotification. showNotification
 * builds the notification, tints it by the action code and adds Connect or Disconnect plus Dismiss
 * buttons. Those buttons fire package-scoped broadcasts, and the three receivers registered in
 * onCreate turn them into changeState calls on the current connection or into stopping the
 * service. The no_vpn_notification preference suppresses the notification and makes the disconnect
 * broadcast dismiss it instead.
 */
package com.welralix.android.backend;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.activity.SplashActivity;
import com.welralix.android.vpn.VpnConnection;
import com.prefs.store.Preferences;

public final class AlwaysOnService extends Service {
    private final static String TAG = "WireGuard/" + GoBackend.class.getSimpleName();
    BroadcastReceiver disconnectReceiver;
    BroadcastReceiver connectReceiver;
    BroadcastReceiver dismissReceiver;
    /**
     * The service can only be started, not bound, so bind attempts get no interface.
     */
    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    // indicate what notification to show to the user
    public static final class NotificationAction {
        /**
         * Codes passed as the "action" extra and to showNotification; they choose the tint and
         * which buttons appear.
         */
        public static final int
                CONNECTED = 1,
                DISCONNECTED = 2,
                KILL_SWITCH = 3;
        private static final int[] VALUES = {CONNECTED, DISCONNECTED, KILL_SWITCH};

        /**
         * Returns a copy, so callers can change the array without altering VALUES.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected NotificationAction() {
        }
    }

    /**
     * Shows or replaces the notification with id 2 and makes the service foreground with it. Any
     * code other than the three constants keeps the connected tint and gets the same buttons as
     * DISCONNECTED (Connect and Dismiss), since only CONNECTED chooses Disconnect.
     */
    public static void showNotification(final Service service, final String title, final String content,
                                        final int notificationAction) {
        final NotificationManager notificationManager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating a channel whose id already
        // exists does not add a second one, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel("com.deltavpn.always_on", "Connection Status", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        final Intent notificationIntent = new Intent(service, SplashActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens SplashActivity, clearing any activities above an existing
        // instance.
        final PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent, 0);

        int color = R.color.notification_connected_color;
        switch (notificationAction) {
            case NotificationAction.CONNECTED:
                break;
            case NotificationAction.KILL_SWITCH:
                color = R.color.notification_switch_kill_color;
                break;
            case NotificationAction.DISCONNECTED:
                color = R.color.notification_disconnected_color;
                break;
            default:
        }
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, "com.deltavpn.always_on");
        notificationBuilder.setOngoing(true);
        notificationBuilder
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(title)
                .setContentText(content);
        // ongoing service notification, tinted by the connection state
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setColorized(true);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setColor(service.getResources().getColor(color));
        // The connect, disconnect and dismiss actions reach the receivers registered in onCreate.
        if (notificationAction != NotificationAction.KILL_SWITCH) {
            final boolean connected = notificationAction == NotificationAction.CONNECTED;
            notificationBuilder.addAction(0, connected ? "Disconnect" : "Connect",
                    actionIntent(service, connected ? "com.deltavpn.DISCONNECT_ACTION_FOR_NOTIFICATION" : "com.deltavpn.CONNECT_ACTION_FOR_NOTIFICATION"));
            notificationBuilder.addAction(0, "Dismiss", actionIntent(service, "com.deltavpn.DISMISS_ACTION_FOR_NOTIFICATION"));
        }

        final Notification notification = notificationBuilder.build();
        // startForeground and notify share id 2, so each call replaces the one notification rather
        // than adding another.
        service.startForeground(2, notification);
        notificationManager.notify(2, notification);
    }

    private static PendingIntent actionIntent(final Service service, final String action) {
        // The request code comes from the action string and the intent is limited to this app's
        // package, so each button gets its own PendingIntent and only this app's receivers get the
        // broadcast.
        return PendingIntent.getBroadcast(service, action.hashCode(), new Intent(action).setPackage(service.getPackageName()), 0);
    }

    /**
     * The receiver looks up the connection that is current when the broadcast arrives; if there is
     * none, the broadcast does nothing.
     */
    private static BroadcastReceiver stateReceiver(final VpnConnection.ConnectionState state) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final VpnConnection connection = Application.getProfileManager().currentConnection;
                if (connection != null)
                    connection.changeState(state);
            }
        };
    }

    private BroadcastReceiver dismissReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Removes the foreground notification before stopping, so dismissing also takes it
                // off screen.
                stopForeground(true);
                stopSelf();
            }
        };
    }

    /**
     * Shows the status notification that the starting intent describes, unless it is set to be hidden.
     */
    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A missing "action" extra counts as CONNECTED; a missing title or content is passed on as
        // null.
        if (intent != null && !Preferences.getBoolean("no_vpn_notification", false))
            showNotification(this, intent.getStringExtra("title"), intent.getStringExtra("content"),
                    intent.getIntExtra("action", NotificationAction.CONNECTED));
        // START_NOT_STICKY keeps the system from recreating the service after it is killed unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // With "Hide the VPN notification" on, the broadcast sent below only takes the notification away.
        disconnectReceiver = Preferences.getBoolean("no_vpn_notification", false) ? dismissReceiver() : stateReceiver(VpnConnection.ConnectionState.DOWN);
        connectReceiver = stateReceiver(VpnConnection.ConnectionState.UP);
        dismissReceiver = dismissReceiver();
        // onCreate runs before the first onStartCommand, so the first notification's buttons
        // already have listeners.
        registerReceiver(disconnectReceiver, new IntentFilter("com.deltavpn.DISCONNECT_ACTION_FOR_NOTIFICATION"));
        registerReceiver(connectReceiver, new IntentFilter("com.deltavpn.CONNECT_ACTION_FOR_NOTIFICATION"));
        registerReceiver(dismissReceiver, new IntentFilter("com.deltavpn.DISMISS_ACTION_FOR_NOTIFICATION"));

        if(Preferences.getBoolean("no_vpn_notification", false)){
            Intent disconnectIntent = new Intent("com.deltavpn.DISCONNECT_ACTION_FOR_NOTIFICATION");
            disconnectIntent.setPackage(getPackageName());
            sendBroadcast(disconnectIntent);
        }

    }

    @Override
    public final void onDestroy() {
        unregisterReceiver(disconnectReceiver);
        unregisterReceiver(connectReceiver);
        unregisterReceiver(dismissReceiver);

        super.onDestroy();
    }
}
