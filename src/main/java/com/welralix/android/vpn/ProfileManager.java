package com.welralix.android.vpn;

import com.welralix.android.Application;
import com.welralix.android.storage.ConfigStore;
import com.welralix.android.vpn.VpnConnection.ConnectionState;
import com.welralix.config.Config;

import java.util.HashMap;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

/**
 * Keeps the stored tunnels as VpnConnections and changes their state through the backend.
 */
public final class ProfileManager {
    private final ConfigStore configStore;
    private final Map<String, VpnConnection> connections = new HashMap<>();
    /** The connection brought UP last; it stays set after it goes DOWN. */
    public VpnConnection currentConnection;

    public ProfileManager(final ConfigStore configStore) {
        this.configStore = configStore;
    }

    /** Lists the stored tunnels, all DOWN; their configs are loaded when first asked for. */
    public void loadTunnels() {
        for (final String name : configStore.listNames())
            connections.put(name, new VpnConnection(this, name, null, ConnectionState.DOWN));
    }

    /** The stored tunnel of that name, or null. */
    public VpnConnection get(final String name) {
        return connections.get(name);
    }

    /** Stores config under name, replacing a stored one of that name, and returns its connection. */
    public VpnConnection create(final String name, final Config config) {
        if (VpnConnection.isInvalidName(name))
            throw new IllegalArgumentException("Invalid tunnel name: " + name);
        if (configStore.listNames().contains(name))
            configStore.delete(name);
        configStore.save(name, config);
        VpnConnection connection = connections.get(name);
        if (connection == null)
            connections.put(name, connection = new VpnConnection(this, name, config, ConnectionState.DOWN));
        else
            connection.setServerProfile(config);
        return connection;
    }

    public CompletionStage<Void> disconnect(final VpnConnection connection) {
        return setState(connection, ConnectionState.DOWN).thenAccept(state -> { });
    }

    /** Swaps the state on the task runner once the backend is ready; the result lands on the main thread. */
    public CompletionStage<ConnectionState> setState(final VpnConnection connection, final ConnectionState state) {
        final CompletionStage<Config> config = connection.serverProfile != null || state == ConnectionState.DOWN
                ? CompletableFuture.completedFuture(connection.serverProfile) : loadServerProfile(connection);
        return config.thenCompose(c -> Application.getBackendHolder())
                .thenCompose(backend -> Application.getTaskRunner().supplyAsync(() -> backend.swapState(connection, state)))
                .thenApply(newState -> {
                    if (newState == ConnectionState.UP) {
                        // The backend keeps one tunnel up, so the previous one is now down.
                        if (currentConnection != null && currentConnection != connection)
                            currentConnection.setState(ConnectionState.DOWN);
                        currentConnection = connection;
                    }
                    return connection.setState(newState);
                });
    }

    public CompletionStage<Config> loadServerProfile(final VpnConnection connection) {
        return Application.getTaskRunner().supplyAsync(() -> configStore.load(connection.getName()))
                .thenApply(connection::setServerProfile);
    }
}
