/*
 * Represents one named VPN tunnel as an observable object and hands its state changes to the
 * ProfileManager that created it. changeState is the entry point: a real change goes to the
 * controller's setState, and a change to DOWN first adds the tun0 byte count to the stored
 * total_traffic preference. The package-private setters let the controller update the server
 * profile, state and config and notify bound observers. Leaving UP also clears the config. While
 * the server profile is null, each read asks the controller to load it.
 */
package com.welralix.android.vpn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

import androidx.databinding.BaseObservable;

import com.crashlytics.android.Crashlytics;
import com.welralix.config.Config;
import com.welralix.android.util.PriorityLogger;
import com.welralix.util.Displayable;
import com.prefs.store.Preferences;

public final class VpnConnection extends BaseObservable implements Displayable {
    /**
     * Names must be 1 to 15 characters drawn from letters, digits and _ = + . -; for example "wg0"
     * passes, while "" or a 16-character name fails.
     */
    private static final Pattern VALID_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9_=+.-]{1,15}");

    final ProfileManager controller;
    private String name;
    public ConnectionState state;
    public ConnectionConfig config;
    Config serverProfile;

    VpnConnection(final ProfileManager controller, final String name, final Config serverProfile, final ConnectionState state) {
        this.controller = controller;
        this.name = name;
        this.serverProfile = serverProfile;
        this.state = state;
    }


    /**
     * Joins the file's lines without newlines after a leading "0". An empty or unreadable file
     * therefore gives "0", and a file holding "1234" gives "01234"; both parse as numbers.
     */
    private static String readFile(String filePath) {
        String currentLine;
        StringBuilder output = new StringBuilder("0");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filePath))));
            while ((currentLine = reader.readLine()) != null) {
                output.append(currentLine);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toString();
    }

    public static boolean isInvalidName(final CharSequence name) {
        return !VALID_NAME_PATTERN.matcher(name).matches();
    }

    // received plus sent bytes of tun0, from ifconfig or else from sysfs statistics
    private static long getTotalTraffic() {
        long rx = 0;
        long tx = 0;
        try {
            Process process = Runtime.getRuntime().exec("ifconfig tun0");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            StringBuilder log = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                log.append(line).append("\n");
            }
            reader.close();
            process.destroy();

            // Empty ifconfig output leaves both counts at zero and does not try sysfs.
            if(!log.toString().isEmpty()){
                // The first match of "bytes" followed by a colon or space and digits is taken as
                // received bytes, the second as sent; output with "RX bytes:1500" and then "TX
                // bytes:700" totals 2200.
                Pattern pattern = Pattern.compile("bytes(:| )([0-9]{1,})", Pattern.MULTILINE);
                Matcher match = pattern.matcher(log.toString());
                match.find();
                rx = Long.parseLong(match.group(2));
                match.find();
                tx = Long.parseLong(match.group(2));
            }

        } catch (IOException | NumberFormatException | IllegalStateException e) {
            // A failed command, a missing match (group then throws IllegalStateException) or an
            // unparsable number falls back to the sysfs counters.
            rx = Long.parseLong(readFile("/sys/class/net/tun0/statistics/rx_bytes"));
            tx = Long.parseLong(readFile("/sys/class/net/tun0/statistics/tx_bytes"));
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return rx + tx;
    }


    public enum ConnectionState {
        DOWN, TOGGLE, UP;

        public static ConnectionState fromBoolean(final boolean up) {
            return up ? UP : DOWN;
        }
    }

    public static final class ConnectionConfig extends BaseObservable {

    }

    final Config setServerProfile(final Config serverProfile) {
        this.serverProfile = serverProfile;
        notifyPropertyChanged(3);
        return serverProfile;
    }

    final ConnectionState setState(final ConnectionState state) {
        // Any state other than UP, including TOGGLE, drops the config before the state is set.
        if (state != ConnectionState.UP)
            setConfig(null);
        this.state = state;
        notifyPropertyChanged(2);
        return state;
    }

    final ConnectionConfig setConfig(final ConnectionConfig config) {
        this.config = config;
        notifyPropertyChanged(5);
        return config;
    }

    @Override
    public final Object getDisplayName() {
        return name;
    }

    public final CompletionStage<Void> disconnect() {
        return controller.disconnect(this);
    }

    public final CompletionStage<ConnectionState> changeState(final ConnectionState connectionState) {
        // Adds the current tun0 byte total to the stored running total, once per change to DOWN:
        // a DOWN request while already DOWN adds nothing.
        if (connectionState == ConnectionState.DOWN && connectionState != state)
            Preferences.putLong("total_traffic", (getTotalTraffic() + Preferences.getLong("total_traffic")));
        // A request for the current state skips the controller and completes at once with that
        // state.
        if (connectionState != state)
            return controller.setState(this, connectionState);
        else
            return CompletableFuture.completedFuture(state);
    }

    public final Config getServerProfile() {
        // While the profile is null, each call starts a load through the controller, logs any
        // failure with PriorityLogger.ERROR, and still returns null at once.
        if (serverProfile == null)
            controller.loadServerProfile(this).whenComplete(PriorityLogger.ERROR);
        return serverProfile;
    }

    public final String getName() {
        return name;
    }
}
