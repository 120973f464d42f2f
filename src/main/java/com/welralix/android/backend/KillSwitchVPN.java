/*
 * Holds a VPN interface that takes in all IPv4 traffic of every app except this one, and nothing
 * in this code reads packets from it. Each start command spawns a worker thread that builds and
 * establishes the interface and then waits until it is interrupted. onDestroy interrupts the
 * worker and, when a preference is set, opens KillSwitchActivity. The interface descriptor is
 * static, so closeTunnel can release it without a service instance.
 */
package com.welralix.android.backend;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.crashlytics.android.Crashlytics;
import com.welralix.R;
import com.welralix.android.activity.KillSwitchActivity;
import com.welralix.android.activity.SplashActivity;
import com.prefs.store.Preferences;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

public class KillSwitchVPN extends VpnService {
    /**
     * The builder is created once per service instance and is shared by every runTunnel call.
     */
    VpnService.Builder builder = new VpnService.Builder();
    private Thread worker;
    private static ParcelFileDescriptor tunnelFd;

    /**
     * An IOException on close is printed and is not rethrown.
     */
    static public void closeTunnel() {
        if (tunnelFd != null) {
            try {
                tunnelFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void runTunnel() {
        try {
            String destIp = "127.0.0.1";
            int destPort = 8087;

            builder
                    .setSession("WelraLix KillSwitch")
                    .setConfigureIntent(PendingIntent.getActivity(this,
                            0, new Intent(this,
                                    SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0))
                    .addAddress("192.168.0.1", 24)
                    .addDnsServer("192.168.0.1")
                    .addDisallowedApplication(this.getPackageName())
                    .addRoute("0.0.0.0", 0);

            // The interface of an earlier start is released once this one stands.
            ParcelFileDescriptor previous = tunnelFd;
            // establish returns null when the app has not been prepared for VPN use.
            tunnelFd = builder.establish();
            if (previous != null) previous.close();


            try (DatagramChannel tunnel = DatagramChannel.open()) {
                tunnel.connect(new InetSocketAddress(destIp, destPort));
                // protect makes this socket bypass the VPN, so the loopback UDP channel does not
                // loop back into the interface.
                protect(tunnel.socket());

                // Hold the blocking tunnel open until the thread is interrupted
                while (true) {
                    // sleep throws InterruptedException on interrupt; the catch below ends the
                    // thread, and the channel is closed on the way out.
                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure ends the worker after it is printed and reported to Crashlytics, and
            // that includes the interrupt.
            Crashlytics.logException(e);
        }
    }

    /**
     * The disable_connecting_without_vpn preference decides whether KillSwitchActivity is shown
     * once the service stops.
     */
    public void onDestroy() {
        if (worker != null) worker.interrupt();
        if (Preferences.getBoolean("disable_connecting_without_vpn", false)) {
            Intent intent = new Intent(this, KillSwitchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start replaces the worker of the last one.
        if (worker != null) worker.interrupt();
        worker = new Thread(this::runTunnel, "MyVpnRunnable");
        worker.start();

        AlwaysOnService.showNotification(this, getString(R.string.kill_switch_is_on).toUpperCase(), getString(R.string.kill_switch_notification_body), AlwaysOnService.NotificationAction.KILL_SWITCH);

        // START_STICKY asks the system to recreate the service after it is killed. The recreation
        // calls onStartCommand again, and that starts a fresh worker.
        return Service.START_STICKY;
    }
}
