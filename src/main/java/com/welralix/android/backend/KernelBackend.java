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
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Kernel backend: the kernel's tunnel module driven with ip and wg through the root shell.
 */
public final class KernelBackend implements VpnStateStore {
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
                shell.run("ip link del " + name);
                return state;
            }
            // One tunnel at a time: the others go down first.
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
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
        return state;
    }
}
