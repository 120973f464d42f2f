/*
 * On each broadcast with an action, decides whether to show KillSwitchActivity and whether tunnels
 * should be restarted; a restart means launching SplashActivity with type "start_on_boot", and it
 * happens only on BOOT_COMPLETED. On API 24 and later the flags come from one-byte files in
 * device-protected storage. Below that they come from Preferences, whose static fields
 * Application.onCreate fills. A shutdown broadcast sets switchToDeviceKeepAlive and never starts
 * the splash screen.
 */
package com.welralix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prefs.store.Preferences;
import com.crashlytics.android.Crashlytics;
import com.welralix.android.activity.KillSwitchActivity;
import com.welralix.android.activity.SplashActivity;

import java.io.FileInputStream;
import java.io.IOException;

public class BootShutdownReceiver extends BroadcastReceiver {
    private static final String TAG = "WireGuard/" + BootShutdownReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A broadcast without an action is ignored.
        if (action == null)
            return;
        boolean switchToDeviceKeepAlive = false;
        boolean startTunnels = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Settings are read from one-byte files in device protected storage
            final Context deviceContext = context.createDeviceProtectedStorageContext();
            // One buffer serves every read. Each later read first resets it to '0', because read
            // leaves the buffer unchanged on an empty file, so a '1' from the previous file would
            // otherwise carry over.
            final byte[] buffer = new byte[1];

            try {
                // A missing file raises FileNotFoundException, an IOException, which is printed;
                // the kill-switch screen is then not shown.
                FileInputStream stream = deviceContext.openFileInput("disable_connecting_without_vpn");
                stream.read(buffer, 0, 1);
                stream.close();
                if ((char) buffer[0] == '1') {
                    context.startActivity(new Intent(context, KillSwitchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Tunnels start if start_on_boot holds '1'. Otherwise both reconnect files count:
                // reconnect_on_reboot must hold '1', and only a '0' or an empty
                // reconnect_on_reboot_state cancels. For example, "0", "1", "1" gives true. If a
                // file is missing, the IOException is logged and startTunnels keeps the value
                // reached so far, so a missing state file leaves it true.
                FileInputStream stream = deviceContext.openFileInput("start_on_boot");
                stream.read(buffer, 0, 1);
                stream.close();
                if ((char) buffer[0] == '1') {
                    startTunnels = true;
                } else {
                    buffer[0] = '0';
                    stream = deviceContext.openFileInput("reconnect_on_reboot");
                    stream.read(buffer, 0, 1);
                    stream.close();
                    startTunnels = (char) buffer[0] == '1';
                    if (startTunnels) {
                        buffer[0] = '0';
                        stream = deviceContext.openFileInput("reconnect_on_reboot_state");
                        stream.read(buffer, 0, 1);
                        stream.close();
                        if ((char) buffer[0] == '0') {
                            startTunnels = false;
                        }
                    }
                }
            } catch (IOException e) {
                Crashlytics.logException(e);
            }

            switchToDeviceKeepAlive = Intent.ACTION_SHUTDOWN.equals(action);
        } else {
            if (Preferences.getBoolean("disable_connecting_without_vpn", false)) {
                context.startActivity(new Intent(context, KillSwitchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            // Unlike the file path, here every missing key reads as false, so
            // reconnect_on_reboot_state must be stored as true for a reconnect.
            startTunnels = Preferences.getBoolean("start_on_boot", false)
                || (Preferences.getBoolean("reconnect_on_reboot", false) && Preferences.getBoolean("reconnect_on_reboot_state", false));
            switchToDeviceKeepAlive = Intent.ACTION_SHUTDOWN.equals(action);
        }

        if (switchToDeviceKeepAlive) {


        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action) && startTunnels) {
            // Any action other than shutdown or BOOT_COMPLETED does nothing.
            Intent bootIntent = new Intent(context, SplashActivity.class);
            bootIntent.putExtra("type", "start_on_boot");
            bootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(bootIntent);
        }
    }
}
