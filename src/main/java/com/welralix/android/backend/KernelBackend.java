package com.welralix.android.backend;

import android.content.Context;

import com.welralix.android.Application;
import com.welralix.android.util.SettingsHelper;
import com.welralix.android.vpn.VpnConnection;
import com.welralix.android.vpn.VpnConnection.ConnectionState;
import com.welralix.config.Config;
import com.welralix.config.IpNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Kernel backend: the kernel's tunnel module driven with ip, wg and netd's ndc through the root shell.
 */
public final class KernelBackend implements VpnStateStore {
    /** netd's network for the tunnel: destroying it takes its routes, DNS servers and users away with it. */
    private static final int NET_ID = 51820;
    private final Context context;
    private final SettingsHelper shell = Application.getSettingsHelper();

    public KernelBackend(final Context context) throws IOException {
        this.context = context;
        shell.run("wg --version");
    }

    @Override
    public VpnConnection.ConnectionConfig getStatus() {
        return new VpnConnection.ConnectionConfig();
    }

    @Override
    public Set<String> listKeys() {
        try {
            final String names = shell.run("wg show interfaces").trim();
            return names.isEmpty() ? new HashSet<>() : new HashSet<>(Arrays.asList(names.split("\\s+")));
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized ConnectionState swapState(final VpnConnection connection, ConnectionState state) {
        final String name = connection.getName();
        final Set<String> running = listKeys();
        final ConnectionState original = running.contains(name) ? ConnectionState.UP : ConnectionState.DOWN;
        if (state == ConnectionState.TOGGLE)
            state = original == ConnectionState.UP ? ConnectionState.DOWN : ConnectionState.UP;
        if (state == original)
            return original;
        try {
            if (state == ConnectionState.DOWN) {
                shell.run("ndc network destroy " + NET_ID);
                shell.run("ip link del " + name);
                return state;
            }
            // One tunnel at a time: the others go down first.
            if (!running.isEmpty())
                shell.run("ndc network destroy " + NET_ID);
            for (final String other : running)
                shell.run("ip link del " + other);
            final Config config = connection.getServerProfile();
            // wg setconf reads the config without the interface's address, DNS and MTU lines.
            final File file = new File(context.getFilesDir(), name + ".wg");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(config.serialize().replaceAll("(?m)^(Address|DNS|MTU) = .*\n", "").getBytes(StandardCharsets.UTF_8));
            }
            shell.run("ip link add " + name + " type wireguard");
            shell.run("wg setconf " + name + " " + file.getAbsolutePath());
            for (final IpNetwork address : config.getInterface().getAddresses())
                shell.run("ip address add " + address + " dev " + name);
            final int mtu = config.getInterface().getMtu();
            shell.run("ip link set " + (mtu > 0 ? "mtu " + mtu + " " : "") + "up dev " + name);
            // A VPN network in netd with the peers' allowed networks routed into the tunnel and the config's DNS
            // servers, for every uid but 0, so the kernel's own sockets (the tunnel's UDP among them) stay outside.
            shell.run("ndc network create " + NET_ID + " vpn 1");
            shell.run("ndc network interface add " + NET_ID + " " + name);
            for (final Config.Peer peer : config.getPeers())
                for (final IpNetwork route : peer.getAllowedIps())
                    shell.run("ndc network route add " + NET_ID + " " + name + " " + route);
            final StringBuilder dns = new StringBuilder();
            for (final InetAddress server : config.getInterface().getDnsServers())
                dns.append(' ').append(server.getHostAddress());
            shell.run("ndc resolver setnetdns " + NET_ID + " \"\"" + dns);
            shell.run("ndc network users add " + NET_ID + " 1-99999");
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
        return state;
    }
}
