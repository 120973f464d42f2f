/*
 * Holds the process-wide services and small device helpers that the rest of the app reaches
 * through static getters. The constructor stores a weak reference to the instance, and every
 * static getter for an instance field goes through getInstance, so those getters only work once
 * onCreate has filled the fields. onCreate sets up the Preferences store, ads, push notifications,
 * a serial task runner, the settings and prefs helpers, the night-mode choice and the profile
 * manager, and loads tunnels. It then picks the VPN backend on the task runner and completes
 * backendHolder with it. The other static methods read screen insets, network state and DNS
 * servers, or lazily create the shared client and socket.
 */
package com.welralix.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;

import io.socket.client.Socket;

import java9.util.concurrent.CompletableFuture;

import com.prefs.store.Preferences;
import com.crashlytics.android.Crashlytics;
import com.welralix.R;
import com.welralix.android.activity.ProfileActivity;
import com.welralix.android.backend.GoBackend;
import com.welralix.android.backend.KernelBackend;
import com.welralix.android.backend.VpnStateStore;
import com.welralix.android.storage.FileConfigStore;
import com.welralix.android.util.AsyncRunner;
import com.welralix.android.util.SettingsHelper;
import com.welralix.android.util.PrefsHelper;
import com.welralix.android.vpn.PurchaseInfo;
import com.welralix.android.vpn.ProfileManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.util.Hex;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

public class Application extends android.app.Application {

    /**
     * Set in the constructor and read by getInstance, which every instance getter below calls.
     */
    private static WeakReference<Application> instance;

    /**
     * Completed once, at the end of onCreate, with the backend that getBackend picks on the task
     * runner. getBackend also synchronizes on it, so it serves as that method's lock as well as a
     * value callers can wait on.
     */
    private final CompletableFuture<VpnStateStore> backendHolder = new CompletableFuture<>();
    /**
     * Created on first use by getApiClient; the method is synchronized on the class, so concurrent
     * first calls share one instance.
     */
    private static PurchaseInfo apiClient;
    public static boolean enabled = false;
    private static Socket socket;
    /**
     * Read from Settings.Secure in onCreate and null until then. getAndroidIdHash calls getBytes
     * on it, so that method must only run after onCreate.
     */
    private static String androidId;

    /**
     * Looks up the platform dimension by name; getIdentifier returns 0 when no such resource
     * exists, and the height is then 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static synchronized PurchaseInfo getApiClient() {
        if (apiClient == null) {
            apiClient = new PurchaseInfo();
        }
        return apiClient;
    }

    /**
     * Passed to MobileAds.initialize as its completion callback; the status is not used.
     */
    private static void onAdsInitialized(com.google.android.gms.ads.initialization.InitializationStatus status) {
    }

    /**
     * Routes a tapped notification by the "activity" value in its additional data: "offerActivity"
     * opens ProfileActivity and "googleplay_subscriptions" opens the Play subscriptions page for
     * the stored sku and this package. Any other value does nothing. A missing payload, data map
     * or key raises JSONException or NullPointerException, which is logged to Crashlytics.
     * NEW_TASK is required because the application context, not an activity, starts these screens.
     */
    private void handleNotificationOpened(OSNotificationOpenResult event) {
        try {
            String messageType = event.notification.payload.additionalData.get("activity").toString();
            switch (messageType) {
                case "offerActivity":
                    Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case "googleplay_subscriptions":
                    // An unset "sku" preference yields an empty sku= parameter in the link.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", Preferences.getString("sku", ""), getPackageName())));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                    break;
            }
        } catch (JSONException | NullPointerException e) {
            Crashlytics.logException(e);
        }
    }

    public Application() {
        instance = new WeakReference<>(this);
    }

    /**
     * Returns 0 when hasNavigationBar says there is no bar, even if the dimension resource exists.
     */
    public static int getNavigationBarHeight(Context context) {
        if (!hasNavigationBar(context)) {
            return 0;
        }
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getAndroidId() {
        return androidId;
    }

    /**
     * Hashes the ID's bytes in the default charset with MD5 and returns the 16-byte digest as 32
     * lowercase hex characters, or null if MD5 is unavailable.
     */
    public static String getAndroidIdHash() {
        String androidIdMd5;
        try {
            androidIdMd5 = Hex.bytesToStringLowercase(MessageDigest.getInstance("MD5").digest(androidId.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            androidIdMd5 = null;
        }
        return androidIdMd5;
    }

    /**
     * Uses only the active network; with none active the result is false, and a network that is
     * still connecting already counts as true.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Builds the socket once, under the class lock. It uses its own manager (forceNew), the
     * websocket transport only, a 10 s timeout, and reconnection retried every 1000 ms up to 9999
     * times. If the server URI fails to parse, the error is logged and null is returned, and
     * because socket stays null the next call tries again.
     */
    public static synchronized Socket getSocket() {
        if (socket == null) {
            io.socket.client.IO.Options options = new io.socket.client.IO.Options();
            options.forceNew = true;
            options.reconnection = true;
            options.reconnectionAttempts = 9999;
            options.reconnectionDelay = 1000;
            options.timeout = 10000;
            options.transports = new String[] { "websocket" };
            try {
                socket = io.socket.client.IO.socket(GoBackend.getSocketIOServer(), options);
                // Recorded whether or not a screen is open, so the next screen's banner shows the state.
                socket.on("connect", args -> Preferences.putBoolean("is_connected", true))
                        .on("disconnect", args -> Preferences.putBoolean("is_connected", false));
            } catch (URISyntaxException e) {
                Crashlytics.logException(e);
            }
        }
        return socket;
    }

    /**
     * Appends the DNS servers of each connected network, each followed by a comma. With servers A
     * and B this gives "A,B,", including the trailing comma, and with no connected network it
     * gives an empty string.
     */
    public static String getDnsServers(Context context) {
        StringBuilder dns = new StringBuilder();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        for (Network network : networks) {
            if (connectivityManager.getNetworkInfo(network).isConnected()) {
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                List<InetAddress> addresses = linkProperties.getDnsServers();
                for (InetAddress address : addresses) {
                    dns.append(address.getHostAddress());
                    dns.append(",");
                }
            }
        }
        return dns.toString();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Below API 21 the app opens the home screen and ends its process as soon as the base
        // context is attached, so onCreate never runs there.
        if(Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            System.exit(0);
        }
    }

    public static Application getInstance() {
        return instance.get();
    }
    /**
     * Starts from the framework's config_showNavigationBar, or true if that resource is absent.
     * The system property can then override it: "1" means no bar, "0" means a bar, and any other
     * value keeps the config result. SystemProperties is reached by reflection; if that fails, the
     * trace is printed and the config result stands.
     */
    private static boolean hasNavigationBar(Context context) {
        boolean hasNavbar = true;
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0) {
            hasNavbar = context.getResources().getBoolean(resourceId);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) getMethod.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavbar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavbar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasNavbar;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read first, so that getAndroidId and getAndroidIdHash work for everything started below.
        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // These static fields are filled before anything reads preferences through Preferences,
        // which the mute setting below and BootShutdownReceiver rely on.
        Preferences.instance = new Preferences();
        Preferences.context = this;
        // Keeps a SharedPreferences that the new Preferences object already holds, and otherwise
        // uses the default preferences file.
        if (Preferences.instance.sharedPreferences == null) {
            Preferences.instance.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // Mobile Ads SDK initialization
        MobileAds.initialize(this, Application::onAdsInitialized);
        // Ads are muted unless "mute_video_ads" has been stored as false.
        MobileAds.setAppMuted(Preferences.getBoolean("mute_video_ads", true));
        // Notifications are shown as system notifications even while the app is in the foreground,
        // and tapped ones are routed to handleNotificationOpened.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).setNotificationOpenedHandler(this::handleNotificationOpened).init();
        // Built from AsyncTask's serial executor and a Handler on the main looper.
        taskRunner = new AsyncRunner(AsyncTask.SERIAL_EXECUTOR, new Handler(Looper.getMainLooper()));
        settingsHelper = new SettingsHelper(getApplicationContext());
        prefsHelper = new PrefsHelper(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Night mode is off unless "dark_theme" is stored as true.
        AppCompatDelegate.setDefaultNightMode((preferences.getBoolean("dark_theme", false)) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        profileManager = new ProfileManager(new FileConfigStore(getApplicationContext()));
        // Tunnels are loaded on the calling thread before backend selection is queued on the task
        // runner.
        profileManager.loadTunnels();
        // getBackend caches its choice, so later direct calls return the same object that
        // completes backendHolder.
        taskRunner.supplyAsync(Application::getBackend).thenAccept(backendHolder::complete);
    }

    private AsyncRunner taskRunner;

    public static AsyncRunner getTaskRunner() {
        return getInstance().taskRunner;
    }

    private VpnStateStore backend;

    /**
     * Chosen once under the backendHolder lock. The kernel backend is used only if
     * /sys/module/wireguard exists and neither settingsHelper.checkRootAccess() nor its constructor throws.
     * Otherwise GoBackend is used. Callers on the main thread block while another thread holds the
     * lock.
     */
    public static VpnStateStore getBackend() {
        final Application app = getInstance();
        synchronized (app.backendHolder) {
            if (app.backend == null) {
                VpnStateStore newBackend = null;
                if (new File("/sys/module/wireguard").exists()) {
                    try {
                        app.settingsHelper.checkRootAccess();
                        newBackend = new KernelBackend(app.getApplicationContext());
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                if (newBackend == null)
                    newBackend = new GoBackend(app.getApplicationContext());
                app.backend = newBackend;
            }
            return app.backend;
        }
    }

    public static CompletableFuture<VpnStateStore> getBackendHolder() {
        return getInstance().backendHolder;
    }

    private SettingsHelper settingsHelper;

    public static SettingsHelper getSettingsHelper() {
        return getInstance().settingsHelper;
    }

    private SharedPreferences preferences;

    public static SharedPreferences getPreferences() {
        return getInstance().preferences;
    }

    private PrefsHelper prefsHelper;

    public static PrefsHelper getPrefsHelper() {
        return getInstance().prefsHelper;
    }

    private ProfileManager profileManager;

    public static ProfileManager getProfileManager() {
        return getInstance().profileManager;
    }

    /**
     * nextInt(8) returns 0 to 7, one index for each of the eight drawables; adding a drawable to
     * the array also needs the bound raised.
     */
    public static int getRandomBackground() {
        Random rand = new Random();
        int n = rand.nextInt(8);
        int[] imageIdArray = {R.drawable.ads_background, R.drawable.ads_background2, R.drawable.ads_background3, R.drawable.ads_background4, R.drawable.ads_background5, R.drawable.ads_background6, R.drawable.ads_background7, R.drawable.ads_background8};
        return imageIdArray[n];
    }
}
