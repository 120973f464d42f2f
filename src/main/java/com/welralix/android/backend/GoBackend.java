/*
 * Runs at most one tunnel through this app's own VpnService and the tunnel library. swapState
 * works out the present state by comparing the connection with current and resolves TOGGLE. For
 * UP, it turns off any running tunnel before turnOn builds a tun interface from the config and
 * hands its descriptor and serialized config to TunnelLibrary; for DOWN, it turns off and stops
 * the service. current, tun and handle are shared fields touched only under the synchronized
 * swapState and listKeys. The static future ties the service's lifecycle to the backend: onCreate
 * completes it and onDestroy replaces it.
 */
package com.welralix.android.backend;

import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.vpn.VpnConnection;
import com.welralix.android.vpn.VpnConnection.ConnectionState;
import com.welralix.config.Config;
import com.welralix.config.IpNetwork;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import tunnel.go.TunnelLibrary;

/**
 * Userspace backend: one tunnel at a time, through this app's own VpnService and the tunnel library.
 */
public final class GoBackend implements VpnStateStore {
    private static final String TAG = "WireGuard/" + GoBackend.class.getSimpleName();
    /** Completed by VpnService.onCreate and renewed by its onDestroy. */
    private static volatile CompletableFuture<VpnService> vpnService = new CompletableFuture<>();

    private final Context context;
    /**
     * The connection whose tunnel is up, or null; swapState reads this instead of asking the
     * library.
     */
    private VpnConnection current;
    private ParcelFileDescriptor tun;
    /**
     * -1 means no library tunnel; turnOff passes only non-negative handles to the library.
     */
    private int handle = -1;

    public GoBackend(final Context context) {
        this.context = context;
    }

    public static String getSocketIOServer() {
        return Application.getInstance().getString(R.string.socket_io_server);
    }

    public static String getLocationNative() {
        return Application.getInstance().getString(R.string.location_native_ad_unit);
    }

    public static String getSplashInterstitial() {
        return Application.getInstance().getString(R.string.splash_interstitial_ad_unit);
    }

    @Override
    public VpnConnection.ConnectionConfig getStatus() {
        return new VpnConnection.ConnectionConfig();
    }

    @Override
    public synchronized Set<String> listKeys() {
        return current == null ? Collections.emptySet() : Collections.singleton(current.getName());
    }

    @Override
    public synchronized ConnectionState swapState(final VpnConnection connection, ConnectionState state) {
        // Compared by identity, so another VpnConnection object with the same name counts as DOWN.
        final ConnectionState original = connection == current ? ConnectionState.UP : ConnectionState.DOWN;
        if (state == ConnectionState.TOGGLE)
            state = original == ConnectionState.UP ? ConnectionState.DOWN : ConnectionState.UP;
        if (state == original)
            return original;
        if (state == ConnectionState.UP) {
            // The running tunnel goes first, so only one tun and one handle ever exist.
            if (current != null)
                turnOff();
            turnOn(connection);
        } else {
            turnOff();
            // Stopping the service makes onDestroy replace the future, so the next turnOn waits
            // for a new onCreate.
            context.stopService(new Intent(context, VpnService.class));
        }
        return state;
    }

    private void turnOn(final VpnConnection connection) {
        final Config config = connection.getServerProfile();
        if (config == null)
            throw new IllegalStateException("No config loaded for " + connection.getName());
        // A non-null consent Intent means the user has not granted VPN permission.
        if (android.net.VpnService.prepare(context) != null)
            throw new IllegalStateException("VPN permission not granted");
        context.startService(new Intent(context, VpnService.class));
        final VpnService service;
        try {
            // Blocks the caller for up to 2 seconds for onCreate to complete the future; on
            // timeout nothing has been opened yet.
            service = vpnService.get(2, TimeUnit.SECONDS);
        } catch (final Exception e) {
            throw new IllegalStateException("VPN service did not start", e);
        }
        final android.net.VpnService.Builder builder = service.getBuilder().setSession(connection.getName());
        final Config.Interface iface = config.getInterface();
        for (final IpNetwork address : iface.getAddresses())
            builder.addAddress(address.getAddress(), address.getMask());
        for (final InetAddress dns : iface.getDnsServers())
            builder.addDnsServer(dns);
        for (final Config.Peer peer : config.getPeers())
            for (final IpNetwork route : peer.getAllowedIps())
                builder.addRoute(route.getAddress(), route.getMask());
        // An unset MTU (0) becomes 1280.
        builder.setMtu(iface.getMtu() > 0 ? iface.getMtu() : 1280).setBlocking(true);
        tun = builder.establish();
        if (tun == null)
            throw new IllegalStateException("Unable to create the tun device");
        // A negative handle means the library refused; turnOff then closes the tun so nothing
        // stays open.
        handle = TunnelLibrary.turnOn(connection.getName(), tun.getFd(), config.serialize());
        if (handle < 0) {
            turnOff();
            throw new IllegalStateException("Tunnel library refused " + connection.getName());
        }
        // current is set only after every step has worked, so a failed turnOn leaves no tunnel
        // recorded.
        current = connection;
    }

    private void turnOff() {
        // Can run with nothing up, since each step checks its own field; the library tunnel stops
        // before its tun descriptor is closed.
        if (handle >= 0)
            TunnelLibrary.turnOff(handle);
        handle = -1;
        current = null;
        if (tun != null) {
            try {
                tun.close();
            } catch (final IOException e) {
                // A close failure is only logged; tun is cleared anyway.
                Log.e(TAG, "Closing the tun device", e);
            }
            tun = null;
        }
    }

    public static class VpnService extends android.net.VpnService {
        @Override
        public void onCreate() {
            super.onCreate();
            // Wakes any turnOn waiting on the future.
            vpnService.complete(this);
        }

        @Override
        public void onDestroy() {
            // Replaced before teardown, so a later turnOn waits for the next instance rather than
            // this dying one.
            vpnService = new CompletableFuture<>();
            super.onDestroy();
        }

        /**
         * Builder is an inner class of VpnService, so it has to be created from the running
         * service instance.
         */
        android.net.VpnService.Builder getBuilder() {
            return new Builder();
        }
    }
}
