/*
 * Lists servers fetched over the app's socket and connects to one. Connecting asks for VPN
 * consent, requests a config for that server, adds the locally stored private key, and saves the
 * result through the profile manager as the single tunnel TUNNEL_NAME before bringing it UP. The
 * list begins with a "smart" entry that resolves to the least loaded allowed server, and free
 * users get an ad slot after every SERVERS_PER_AD servers. One VpnConnection is watched at a time,
 * and each of its property changes reaches onStateChanged on the UI thread, which records
 * connection time and reboot state and updates the AlwaysOnService notification. shownState holds
 * the last state handled, so repeated callbacks do nothing.
 */
package com.welralix.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.Observable;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.prefs.store.Preferences;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.adapter.ServerAdapter;
import com.welralix.android.backend.AlwaysOnService;
import com.welralix.android.backend.GoBackend;
import com.welralix.android.util.ErrorMessages;
import com.welralix.android.vpn.ServerConfig;
import com.welralix.android.vpn.VpnConnection;
import com.welralix.config.Config;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.socket.client.Ack;
import java9.util.concurrent.CompletionStage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: the server list, connect and disconnect, and the way to every other screen.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The one tunnel name used here: it is looked up at start and overwritten with each new
     * server's config, so every server shares one stored tunnel.
     */
    static final String TUNNEL_NAME = "tunnel";
    /**
     * Request code that lets onActivityResult tell the VPN consent result apart from other
     * results.
     */
    private static final int REQUEST_VPN = 1;
    /** A free user sees one ad slot after every this many servers. */
    private static final int SERVERS_PER_AD = 4;

    /**
     * Backs the adapter, so a click position indexes straight into it; besides real servers it
     * holds the smart entry at position 0 and the ad-slot placeholders.
     */
    private final List<ServerConfig> servers = new ArrayList<>();
    private final List<UnifiedNativeAd> ads = new ArrayList<>();
    /**
     * Only real servers from the last list are keys, so bestServer never picks the smart entry or
     * an ad slot; the value is the id sent as server_id.
     */
    private final Map<ServerConfig, String> serverIds = new HashMap<>();
    private ServerAdapter adapter;
    private TextView statusView;
    private Button connectButton;
    /**
     * The server waiting on the consent dialog; onActivityResult clears it after every result.
     */
    private ServerConfig pendingServer;
    /**
     * The connection whose state callback is registered; null until a stored tunnel exists or a
     * config has been created.
     */
    private VpnConnection observed;
    /**
     * The last state onStateChanged acted on; because it starts at DOWN, a DOWN callback with
     * nothing shown as UP does no bookkeeping.
     */
    private VpnConnection.ConnectionState shownState = VpnConnection.ConnectionState.DOWN;

    private final Observable.OnPropertyChangedCallback stateCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Whatever thread raises the change, onStateChanged touches views, so it is posted to
            // the UI thread.
            runOnUiThread(MainActivity.this::onStateChanged);
        }
    };

    // com.deltavpn.DISCONNECT_ACTION comes from the push extender after it forced the tunnel down.
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only re-reads the observed connection; when its state matches shownState nothing
            // changes.
            onStateChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusView = findViewById(R.id.status_textview);
        connectButton = findViewById(R.id.connect_button);
        ListView listView = findViewById(R.id.servers_listview);
        adapter = new ServerAdapter(this, servers, ads, ServerAdapter.TYPE_TINY);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onServerClick(servers.get(position)));
        connectButton.setOnClickListener(v -> onConnectClick());
        findViewById(R.id.profile_button).setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));
        findViewById(R.id.location_button).setOnClickListener(v -> startActivity(new Intent(this, LocationActivity.class)));
        findViewById(R.id.faq_button).setOnClickListener(v -> startActivity(new Intent(this, FAQActivity.class)));
        findViewById(R.id.live_chat_button).setOnClickListener(v -> startActivity(new Intent(this, LiveChatActivity.class)
                .putExtra("url", getString(R.string.live_chat_url))));
        findViewById(R.id.settings_button).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        registerReceiver(refreshReceiver, new IntentFilter("com.deltavpn.DISCONNECT_ACTION"));

        // A tunnel stored from an earlier run is watched at once, and shownState takes its state
        // directly, so opening the screen writes no timing or notification bookkeeping.
        VpnConnection stored = Application.getProfileManager().get(TUNNEL_NAME);
        if (stored != null) {
            observe(stored);
            shownState = stored.state;
        }
        updateStateViews();
        loadServers();
        // Ads load only for free users, matching the ad slots that showServers inserts.
        if (!Application.getApiClient().pro) {
            loadAds();
        }
        // The gesture hint is shown once, the first time this screen opens.
        if (!Preferences.getBoolean("gesture_hint_shown", false)) {
            Preferences.putBoolean("gesture_hint_shown", true);
            startActivity(new Intent(this, TransparentActivity.class));
        }
        // When launched with type "start_on_boot" and a stored tunnel, the tunnel is brought UP
        // with no consent check here; any failure is shown through changeState.
        if (stored != null && "start_on_boot".equals(getIntent().getStringExtra("type"))) {
            changeState(stored, VpnConnection.ConnectionState.UP);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the callback keeps the connection from calling back into a destroyed activity.
        unregisterReceiver(refreshReceiver);
        if (observed != null) {
            observed.removeOnPropertyChangedCallback(stateCallback);
        }
        super.onDestroy();
    }

    /**
     * The ack's first argument is cast to a JSONArray of server rows and rendered on the UI
     * thread, since the ack arrives off it.
     */
    private void loadServers() {
        JSONObject request = new JSONObject();
        try {
            request.put("device_id", Application.getAndroidId());
        } catch (JSONException e) {
            // A JSON failure becomes an unchecked exception rather than a request sent without the
            // device id.
            throw new IllegalStateException(e);
        }
        Application.getSocket().emit(getString(R.string.get_servers), request, (Ack) args -> runOnUiThread(() -> showServers((JSONArray) args[0])));
    }

    /**
     * Rebuilds the list from scratch on each answer. For example, a free user with 10 rows gets
     * smart, servers 1–4, an ad slot, servers 5–8, an ad slot, then servers 9–10: 13 entries in
     * all.
     */
    private void showServers(JSONArray rows) {
        servers.clear();
        serverIds.clear();
        ServerConfig smart = new ServerConfig();
        smart.country = "smart";
        smart.name = getString(R.string.main_smart_name);
        smart.city = getString(R.string.main_smart_city);
        servers.add(smart);
        boolean free = !Application.getApiClient().pro;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            ServerConfig server = new ServerConfig();
            server.country = row.optString("country");
            server.name = row.optString("name");
            server.city = row.optString("city");
            server.load = row.optInt("load");
            server.capacity = row.optInt("capacity");
            // The row's "pro" flag is kept in autoConnect; onServerClick and bestServer treat such
            // servers as pro-only.
            server.autoConnect = row.optBoolean("pro");
            server.torrent = row.optBoolean("torrent");
            server.latitude = row.optDouble("latitude");
            server.longitude = row.optDouble("longitude");
            server.enabled = true;
            serverIds.put(server, row.optString("id"));
            servers.add(server);
            // i + 1 counts the real servers added so far, so a slot follows the 4th, 8th, 12th and
            // so on; pro users get none.
            if (free && (i + 1) % SERVERS_PER_AD == 0) {
                ServerConfig slot = new ServerConfig();
                slot.adSlot = true;
                servers.add(slot);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void loadAds() {
        AdLoader adLoader = new AdLoader.Builder(this, GoBackend.getLocationNative())
                .forUnifiedNativeAd(ad -> {
                    ads.add(ad);
                    adapter.notifyDataSetChanged();
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void onServerClick(ServerConfig server) {
        // Ad-slot placeholders carry no server, so clicks on them are ignored.
        if (server.adSlot) {
            return;
        }
        if ("smart".equals(server.country)) {
            server = bestServer();
        }
        // A free user who picks a pro-only server is sent to OffersActivity instead of connecting.
        if (server.autoConnect && !Application.getApiClient().pro) {
            startActivity(new Intent(this, OffersActivity.class));
            return;
        }
        connect(server);
    }

    /** The least loaded server this user may use. */
    private ServerConfig bestServer() {
        ServerConfig best = null;
        for (ServerConfig server : serverIds.keySet()) {
            // Compares load/capacity ratios by cross-multiplying, with no division. With best (10,
            // 20) and server (30, 100), 30*20 = 600 < 10*100 = 1000, so the 0.3-loaded server
            // replaces the 0.5-loaded one. Ties keep the server met first in the map's order.
            if ((!server.autoConnect || Application.getApiClient().pro)
                    && (best == null || server.load * best.capacity < best.load * server.capacity)) {
                best = server;
            }
        }
        return best;
    }

    private void onConnectClick() {
        // Only UP counts as connected; any other state of the observed tunnel is treated as down
        // and brought UP.
        if (observed != null && observed.state == VpnConnection.ConnectionState.UP) {
            changeState(observed, VpnConnection.ConnectionState.DOWN);
        } else if (observed != null) {
            changeState(observed, VpnConnection.ConnectionState.UP);
        } else {
            statusView.setText(R.string.main_no_server);
        }
    }

    private void connect(ServerConfig server) {
        // prepare returns an Intent while consent is still needed; the server is parked and
        // connect runs again from onActivityResult once consent is granted.
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            pendingServer = server;
            startActivityForResult(consent, REQUEST_VPN);
            return;
        }
        // Past this point consent is granted; the server's names and coordinates go to Preferences
        // for the status text and other screens.
        Preferences.putBoolean("has_vpn_permission", true);
        Preferences.putString("last_country_name", server.name);
        Preferences.putString("last_city_name", server.city);
        Preferences.putString("last_server_lat", String.valueOf(server.latitude));
        Preferences.putString("last_server_lon", String.valueOf(server.longitude));
        // is_pro_server goes to the Application preferences, a separate store from Preferences.
        Application.getPreferences().edit().putBoolean("is_pro_server", server.autoConnect).apply();
        adapter.notifyDataSetChanged();
        statusView.setText(getString(R.string.main_state_connecting, server.city));
        JSONObject request = new JSONObject();
        try {
            request.put("device_id", Application.getAndroidId());
            // Only the public key is sent; the private key stays on the device and is added in
            // onConfig.
            request.put("public_key", Preferences.getString("public_key", ""));
            request.put("server_id", serverIds.get(server));
            request.put("block_ads", Preferences.getBoolean("block_ads", false));
            // port is put last, so a vpn_port that does not parse as an int leaves every other
            // field set and just sends no port; the default "0" sends port 0.
            request.put("port", Integer.parseInt(Preferences.getString("vpn_port", "0")));
        } catch (JSONException | NumberFormatException e) {
            request.remove("port");
        }
        Application.getSocket().emit(getString(R.string.get_config), request, (Ack) args -> runOnUiThread(() -> onConfig((JSONObject) args[0])));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries only on consent; on refusal pendingServer is still cleared, so the choice is
        // dropped.
        if (requestCode == REQUEST_VPN && resultCode == RESULT_OK && pendingServer != null) {
            connect(pendingServer);
        }
        pendingServer = null;
    }

    /**
     * A false status shows the server's message and changes nothing stored.
     */
    private void onConfig(JSONObject answer) {
        if (!answer.optBoolean("status")) {
            statusView.setText(answer.optString("message"));
            return;
        }
        // The server never sees the private key: it is added to the interface section here.
        String text = answer.optString("config").replace("[Interface]",
                "[Interface]\nPrivateKey = " + Preferences.getString("private_key", ""));
        try {
            // replace touches every "[Interface]" header; Config.parse rejects the text if no
            // PrivateKey ends up in it.
            Config config = Config.parse(new BufferedReader(new StringReader(text)));
            // create overwrites the stored config and returns the same VpnConnection object when
            // one exists, so observe keeps a single callback.
            VpnConnection connection = Application.getProfileManager().create(TUNNEL_NAME, config);
            observe(connection);
            // A running tunnel keeps its old config until it goes DOWN and UP again.
            if (connection.state == VpnConnection.ConnectionState.UP) {
                // thenRun runs only after DOWN completes normally; if DOWN fails, UP is not tried.
                changeState(connection, VpnConnection.ConnectionState.DOWN).thenRun(() -> changeState(connection, VpnConnection.ConnectionState.UP));
            } else {
                changeState(connection, VpnConnection.ConnectionState.UP);
            }
        } catch (Exception e) {
            // Parse and storage errors end here; state-change errors are shown by changeState
            // instead.
            statusView.setText(ErrorMessages.getErrorMessage(e));
        }
    }

    /** A state change that fails leaves the state as it was and shows why. */
    private CompletionStage<VpnConnection.ConnectionState> changeState(VpnConnection connection, VpnConnection.ConnectionState state) {
        // whenComplete passes the original outcome through, so the returned stage still fails and
        // chains built on it, like the DOWN-then-UP in onConfig, stop.
        return connection.changeState(state).whenComplete((result, error) -> {
            if (error != null) {
                runOnUiThread(() -> statusView.setText(ErrorMessages.getErrorMessage(error)));
            }
        });
    }

    private void observe(VpnConnection connection) {
        // An identity check: observing the same connection again adds no second callback.
        if (observed != connection) {
            if (observed != null) {
                observed.removeOnPropertyChangedCallback(stateCallback);
            }
            observed = connection;
            connection.addOnPropertyChangedCallback(stateCallback);
        }
    }

    /** Keeps what other screens and the boot receiver read in step with the tunnel's state. */
    private void onStateChanged() {
        // With no connection, the state counts as DOWN.
        VpnConnection.ConnectionState state = observed == null ? VpnConnection.ConnectionState.DOWN : observed.state;
        // Returning on an unchanged state keeps repeated callbacks from adding time twice or
        // restarting the notification.
        if (state == shownState) {
            return;
        }
        shownState = state;
        boolean up = state == VpnConnection.ConnectionState.UP;
        if (up) {
            Preferences.putLong("vpn_start_time", System.currentTimeMillis());
            // last_ip is the host of the first peer's endpoint, so this needs a config with a peer
            // that has an Endpoint.
            Preferences.putString("last_ip", observed.getServerProfile().getPeers().get(0).getEndpoint().getHost());
        } else {
            // Any non-UP state closes a session. For example, start 1000, now 61000 and
            // vpn_all_time 5000 give 65000; start is then reset to 0, so a later DOWN adds
            // nothing.
            long start = Preferences.getLong("vpn_start_time");
            if (start > 0) {
                Preferences.putLong("vpn_all_time", Preferences.getLong("vpn_all_time") + System.currentTimeMillis() - start);
            }
            Preferences.putLong("vpn_start_time", 0L);
        }
        // The flag goes to Preferences and, on Android N and later, to a one-byte file ('1' or
        // '0') in device-protected storage, which can be read before the user unlocks the device.
        Preferences.putBoolean("reconnect_on_reboot_state", up);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try (FileOutputStream output = createDeviceProtectedStorageContext().openFileOutput("reconnect_on_reboot_state", Context.MODE_PRIVATE)) {
                output.write(up ? '1' : '0');
            } catch (IOException e) {
                // A failed write is logged, and the rest of the update still runs.
                com.crashlytics.android.Crashlytics.logException(e);
            }
        }
        // The service gets the title, body and action for UP or DOWN; the UP title uses the city
        // stored by connect.
        startService(new Intent(this, AlwaysOnService.class)
                .putExtra("title", up ? getString(R.string.main_state_up, Preferences.getString("last_city_name", "")) : getString(R.string.main_state_down))
                .putExtra("content", getString(up ? R.string.main_notification_connected : R.string.main_notification_disconnected))
                .putExtra("action", up ? AlwaysOnService.NotificationAction.CONNECTED : AlwaysOnService.NotificationAction.DISCONNECTED));
        updateStateViews();
    }

    private void updateStateViews() {
        // Reads shownState, not the connection, so the views match what was last handled.
        boolean up = shownState == VpnConnection.ConnectionState.UP;
        statusView.setText(up ? getString(R.string.main_state_up, Preferences.getString("last_city_name", "")) : getString(R.string.main_state_down));
        connectButton.setText(up ? R.string.main_disconnect : R.string.main_connect);
    }
}
