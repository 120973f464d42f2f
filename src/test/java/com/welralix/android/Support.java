package com.welralix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.welralix.R;
import com.welralix.android.backend.GoBackend;
import com.welralix.server.StandInServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

/** What the tests share: the server stand-in on loopback, waiting for other threads, a device that grants VPN consent. */
public final class Support {
    private static StandInServer server;

    private Support() {
    }

    /** The server stand-in at the address the app is set to, started once for all tests. */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = new StandInServer(Uri.parse(Application.getInstance().getString(R.string.socket_io_server)).getPort());
            server.start();
        }
        return server;
    }

    /** The server goes away; a stopped server cannot start again, so the next server() starts a new one. */
    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * Robolectric's device has no ANDROID_ID, which every real device has: give it one, and hand it to the
     * Application, which read the empty one in onCreate.
     */
    public static void giveDeviceId() {
        Settings.Secure.putString(Application.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "5ca1ab1e0ddba11");
        try {
            Field field = Application.class.getDeclaredField("androidId");
            field.setAccessible(true);
            field.set(null, Settings.Secure.getString(Application.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Connects the app's socket to the server stand-in. */
    public static void connectSocket() {
        giveDeviceId();
        server();
        if (!Application.getSocket().connected()) {
            Application.getSocket().connect();
        }
        waitUntil("socket connected", () -> Application.getSocket().connected());
    }

    /** How many handlers the app's socket holds for its connection events. */
    public static int socketHandlers() {
        int count = 0;
        for (String event : new String[] {"connect", "disconnect", "connect_error"}) {
            count += Application.getSocket().listeners(event).size();
        }
        return count;
    }

    /** Lets background threads and the main looper run until the condition holds (10 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            pass();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    public static void pass() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** VPN consent granted and the tunnel service running, as the system does after VpnService.prepare. */
    public static void grantVpn() {
        ShadowVpnService.setPrepareResult(null);
        Robolectric.buildService(GoBackend.VpnService.class).create();
    }

    /** The host has no tun device: establish() hands out one end of a pipe instead. */
    @Implements(VpnService.Builder.class)
    public static class ShadowTunBuilder {
        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            return ParcelFileDescriptor.createPipe()[0];
        }
    }
}
