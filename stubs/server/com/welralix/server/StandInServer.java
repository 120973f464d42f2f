// Stands in for the app's backend socket.io server, which is not part of this project: data.json holds its servers and articles.
package com.welralix.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.netty.channel.EventLoopGroup;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class StandInServer {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final SocketIOServer server;
    private final Map<String, Object> data;
    private final List<Map<String, Object>> servers;
    // all state is in memory and guarded by this object
    private final Map<String, Set<String>> devicesByToken = new LinkedHashMap<>();
    private final Map<String, String> emailByDevice = new LinkedHashMap<>();
    private final Map<String, Integer> addressByDevice = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> subscriptions = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public StandInServer(int port) {
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            data = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true).readValue(in, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException("data.json", e);
        }
        servers = (List<Map<String, Object>>) data.get("servers");
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setBossThreads(1);
        config.setWorkerThreads(1);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        on("get_available_countries", this::countries);
        on("get_articles", this::articles);
        on("get_subscription_details", this::subscriptionDetails);
        on("get_total_devices", this::totalDevices);
        on("update_email", this::updateEmail);
        on("new_subscription", this::newSubscription);
        on("get_servers", this::serverList);
        on("get_config", this::config);
    }

    public void start() {
        server.start();
    }

    /** SocketIOServer.stop() waits netty's 2 s quiet period twice; start both shutdowns without it first. */
    public void stop() {
        try {
            for (String name : new String[] {"bossGroup", "workerGroup"}) {
                Field f = SocketIOServer.class.getDeclaredField(name);
                f.setAccessible(true);
                EventLoopGroup g = (EventLoopGroup) f.get(server);
                if (g != null) g.shutdownGracefully(0, 1, TimeUnit.SECONDS);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.stop();
    }

    /** For tests: the store has confirmed this purchase token. */
    public synchronized void addSubscription(String token, long expireTime, String status, boolean autoRenew) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("expire_time", expireTime);
        s.put("status", status);
        s.put("auto_renew", autoRenew);
        subscriptions.put(token, s);
    }

    private interface Handler {
        Object answer(Object arg);
    }

    // each event takes one value (a JSON object arrives as a Map) and acks with one value, or with the values of an Object[]
    private void on(String event, Handler handler) {
        server.addEventListener(event, Object.class, (client, arg, ack) -> {
            Object answer;
            synchronized (this) {
                answer = handler.answer(arg);
            }
            if (!ack.isAckRequested()) return;
            if (answer instanceof Object[]) ack.sendAckData((Object[]) answer);
            else ack.sendAckData(answer);
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private Object countries(Object arg) {
        Set<String> codes = new LinkedHashSet<>();
        for (Map<String, Object> s : servers) codes.add((String) s.get("country"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String c : codes) rows.add(Map.of("country", c));
        return rows;
    }

    /** Acks (articles, last_modified): the app replaces what it stored by a non-empty list, so any change since then sends the whole set. */
    @SuppressWarnings("unchecked")
    private Object articles(Object arg) {
        long since = arg instanceof Number ? ((Number) arg).longValue() : 0;
        long latest = since;
        List<Map<String, Object>> all = (List<Map<String, Object>>) data.get("articles");
        for (Map<String, Object> a : all) latest = Math.max(latest, ((Number) a.get("modified")).longValue());
        return new Object[] {latest > since ? all : new ArrayList<>(), (int) latest};
    }

    private Object serverList(Object arg) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : servers) {
            Map<String, Object> row = new LinkedHashMap<>(s);
            row.remove("host");
            row.remove("public_key");
            rows.add(row);
        }
        return rows;
    }

    private Object subscriptionDetails(Object arg) {
        Map<String, Object> args = map(arg);
        String token = seen(args);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("expire_time", 0L);
        r.put("status", "");
        r.put("auto_renew", false);
        if (token != null && subscriptions.containsKey(token)) r.putAll(subscriptions.get(token));
        r.put("email", emailByDevice.getOrDefault(String.valueOf(args.get("device_id")), ""));
        r.put("is_confirmed", false);
        return r;
    }

    private Object totalDevices(Object arg) {
        String token = seen(map(arg));
        return token == null ? 0 : devicesByToken.get(token).size();
    }

    private Object updateEmail(Object arg) {
        Map<String, Object> args = map(arg);
        seen(args);
        Object email = args.get("email");
        Map<String, Object> r = new LinkedHashMap<>();
        boolean ok = email instanceof String && EMAIL.matcher((String) email).matches() && args.get("device_id") != null;
        if (ok) emailByDevice.put(String.valueOf(args.get("device_id")), (String) email);
        r.put("status", ok);
        r.put("message", ok ? "Email updated" : "Invalid email address");
        return r;
    }

    /** The store can't be asked here: true only for a purchase whose token a test confirmed with addSubscription. */
    private Object newSubscription(Object arg) {
        try {
            Object token = new ObjectMapper().readValue(String.valueOf(map(arg).get("payment_payload")), Map.class).get("purchaseToken");
            return token != null && subscriptions.containsKey(token.toString());
        } catch (IOException e) {
            return false;
        }
    }

    private Object config(Object arg) {
        Map<String, Object> args = map(arg);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", false);
        Map<String, Object> s = null;
        for (Map<String, Object> x : servers) {
            if (String.valueOf(x.get("id")).equals(String.valueOf(args.get("server_id")))) s = x;
        }
        Object key = args.get("public_key");
        Object device = args.get("device_id");
        int port = args.get("port") instanceof Integer ? (Integer) args.get("port") : 0;
        if (s == null) return fail(r, "Unknown server");
        if (!(key instanceof String) || !isKey((String) key)) return fail(r, "Invalid public key");
        if (device == null) return fail(r, "Missing device id");
        if (port < 0 || port > 65535) return fail(r, "Invalid port");
        Integer n = addressByDevice.get(device.toString());
        if (n == null) {
            n = addressByDevice.size() + 2;
            if (n > 254) return fail(r, "No free address");
            addressByDevice.put(device.toString(), n);
        }
        String dns = (String) data.get(Boolean.TRUE.equals(args.get("block_ads")) ? "dns_block_ads" : "dns");
        r.put("status", true);
        r.put("config", "[Interface]\nAddress = 10.8.0." + n + "/32\nDNS = " + dns + "\n\n[Peer]\nPublicKey = "
                + s.get("public_key") + "\nAllowedIPs = 0.0.0.0/0\nEndpoint = " + s.get("host") + ":"
                + (port == 0 ? 51820 : port) + "\nPersistentKeepalive = 25\n");
        return r;
    }

    private static Object fail(Map<String, Object> r, String message) {
        r.put("message", message);
        return r;
    }

    private static boolean isKey(String key) {
        try {
            return key.length() == 44 && Base64.getDecoder().decode(key).length == 32;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Records the device under its purchase token; returns the token, or null without one. */
    private String seen(Map<String, Object> args) {
        Object token = args.get("token");
        Object device = args.get("device_id");
        if (token == null) return null;
        Set<String> devices = devicesByToken.computeIfAbsent(token.toString(), t -> new LinkedHashSet<>());
        if (device != null) devices.add(device.toString());
        return token.toString();
    }
}
