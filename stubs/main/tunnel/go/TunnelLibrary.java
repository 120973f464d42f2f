// Stand-in for the userspace tunnel library (the native engine that runs a tunnel on a tun descriptor): it only keeps the running tunnels by handle.
package tunnel.go;

import java.util.HashMap;
import java.util.Map;

public final class TunnelLibrary {
    private static final Map<Integer, String> tunnels = new HashMap<>();
    private static int nextHandle;

    private TunnelLibrary() {
    }

    /** Returns the new tunnel's handle, or -1 for a bad descriptor or empty settings. */
    public static synchronized int turnOn(final String name, final int tunFd, final String settings) {
        if (tunFd < 0 || settings == null || settings.isEmpty())
            return -1;
        tunnels.put(nextHandle, name);
        return nextHandle++;
    }

    public static synchronized void turnOff(final int handle) {
        tunnels.remove(handle);
    }
}
