/*
 * Declares how to read the connection config, list keys, and swap a connection's state in exchange
 * for a ConnectionState.
 */
package com.welralix.android.backend;

import com.welralix.android.vpn.VpnConnection;

import java.util.Set;

public interface VpnStateStore {
    VpnConnection.ConnectionConfig getStatus();

    Set<String> listKeys();

    VpnConnection.ConnectionState swapState(VpnConnection connection, VpnConnection.ConnectionState state);
}
