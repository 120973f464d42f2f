/*
 * Shows the splash screen while it connects the app-wide Socket.IO socket and works out whether
 * the user holds a subscription. onCreate counts the launch, registers socket listeners that drive
 * a connected/disconnected banner, starts the socket, and on a background thread builds the
 * billing client, applies remote config and creates a stored key pair. When the socket connects, a
 * billing connection queries active subscriptions and purchase history and asks the server for
 * details over the socket; the replies set the pro fields and Application.enabled. A delayed
 * launch runnable starts a timer that polls until Application.enabled is true and the socket is
 * connected, then opens MainActivity. First runs show a privacy dialog instead of the delayed
 * launch.
 */
package com.welralix.android.activity;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import net.khirr.android.privacypolicy.PrivacyPolicyDialog;

import io.socket.emitter.Emitter;

import io.fabric.sdk.android.services.common.CommonUtils;

import com.prefs.store.Preferences;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.crashlytics.android.Crashlytics;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.backend.GoBackend;
import com.welralix.android.vpn.VpnConnection;
import com.welralix.crypto.VpnKeyPair;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.onesignal.OneSignal;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * View references found in onCreate; socket callbacks touch them only through runOnUiThread,
     * which queues the work behind the running onCreate.
     */
    TextView vpnTextView;
    TextView exaTextView;
    LinearLayout contactUsView;
    ProgressBar progressBar;
    View thirdCircle;
    FrameLayout upperConnectButton;
    ImageView statusCheckMark;
    LinearLayout errorMessageContainer;
    ProgressBar errorProgressBar;
    TextView errorMessage;
    /**
     * Main-thread handler that holds launchRunnable, so onPause, onResume and the billing callback
     * can cancel or re-post the delayed launch.
     */
    Handler handler;
    /**
     * Points to tryStartMain; one instance is kept so removeCallbacks matches what postDelayed
     * queued.
     */
    Runnable launchRunnable;
    Button contactUsButton;
    Button enableWifiButton;
    /**
     * Built in onCreate and loaded only for non-pro users; the launch timer shows it.
     */
    InterstitialAd interstitialAd;
    /**
     * Extras of the launching intent, forwarded to MainActivity and read for the "type" key.
     */
    Bundle intentExtras;
    /**
     * Built on the background thread in initBillingAndConfig before the connect listener that
     * calls queryPurchases is registered, so queryPurchases sees it set.
     */
    private BillingClient billingClient;
    /**
     * Text of the last connect_error argument; it goes into the support email and the exception
     * logged by checkEndpoint.
     */
    String lastError = "";
    /**
     * True when the launch extras carry type "start_on_boot"; lets billing setup cancel the
     * pending delayed launch and start polling at once.
     */
    boolean startedOnBoot = false;
    /**
     * Set after the first probe, so later connect errors skip checkEndpoint's network request and
     * logging.
     */
    boolean endpointChecked = false;
    /**
     * Timer of the most recent startMainWhenReady call; cancelled by the next call and by onPause.
     */
    private Timer launchTimer;
    /**
     * Holds pending hideErrorMessage callbacks so a disconnect can clear them before showing its
     * banner.
     */
    private final Handler bannerHandler = new Handler();
    /**
     * Kept in fields so onDestroy passes the same listener instances to off(); a fresh method
     * reference would be a different object.
     */
    private final Emitter.Listener connectErrorListener = this::onConnectError, connectListener = this::onConnect,
            disconnectedListener = this::onDisconnected, connectedListener = this::onConnected;

    /**
     * Tries the Wi-Fi settings screen, then the wider wireless settings screen, then falls back to
     * a toast; each missing activity is logged to Crashlytics.
     */
    private void openWifiSettings(View view) {
        try {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            try {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            } catch (ActivityNotFoundException e2) {
                Crashlytics.logException(e2);
                Toast.makeText(getApplicationContext(), "Start WiFi Manually", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registered as the purchases-updated listener when the BillingClient is built in
     * initBillingAndConfig.
     */
    private static void handlePurchases(BillingResult billingResult, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
        }
    }

    /**
     * Gathers memory, network, VPN and stored values into a plain-text body and opens an email
     * chooser. Connection Type is "Unknown" unless there is an active network that is connected or
     * connecting; VPN Status reads the state field of the connection captured in onCreate at the
     * moment of the click.
     */
    private void sendErrorReport(VpnConnection vpnConnection, View view) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        Runtime runtime = Runtime.getRuntime();
        // The active network may be null when the device is offline; the body handles that case.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String emailBody = "\n\n" +"-------------------------------" +"\n" +
                "App Version - 1.0.2" +"\n" +
                "OS Version - " + Build.VERSION.RELEASE +"\n" +
                "API Level - " + Build.VERSION.SDK_INT +"\n" +
                "Device Model - " + Build.MODEL +"\n" +
                "Device Manufacturer - " + Build.MANUFACTURER +"\n" +
                "Available Memory - " + memoryInfo.availMem +"\n" +
                "Total Memory - " + memoryInfo.totalMem +"\n" +
                "Runtime Max Memory - " + runtime.maxMemory() +"\n" +
                "Runtime Total Memory - " + runtime.totalMemory() +"\n" +
                "Runtime Free Memory - " + runtime.freeMemory() +"\n" +
                "Connection Type - " + (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() ? activeNetworkInfo.getTypeName() : "Unknown") +"\n" +
                "Locale - " + getResources().getConfiguration().locale +"\n" +
                "VPN Status - " + (vpnConnection != null && vpnConnection.state == VpnConnection.ConnectionState.UP ? "Connected" : "Disconnected") +"\n" +
                "Launch Time - " + Preferences.getInt("launch_times") +"\n" +
                "User IP - " + Preferences.getString("user_ip", "") +"\n" +
                "Last Error - " + lastError +"\n" +
                "Device ID - " + Application.getAndroidId() +"\n" +
                "Is Rooted - " + CommonUtils.isRooted(this) +"\n";

        // The message/rfc822 type makes the chooser offer mail apps, with the report prefilled as
        // the body.
        new ShareCompat.IntentBuilder(this)
                .setType("message/rfc822")
                .addEmailTo("support@company.example")
                .setSubject("the application won't start")
                .setText(emailBody)
                .setChooserTitle("Choose an Email client")
                .startChooser();
    }

    /**
     * Socket events arrive on the socket's own thread, so the banner update is posted to the UI
     * thread.
     */
    private void updateConnectionState(boolean connected) {
        runOnUiThread(() -> showConnectionState(connected));
    }

    /**
     * Runs on each "connect" event, and each one opens a fresh billing connection and repeats the
     * purchase queries.
     */
    private void onConnected(Object[] args) {
        runOnUiThread(this::queryPurchases);
    }

    /**
     * On connect it hides the spinner, switches to the connected colour and hides the banner one
     * second later. It does not make the container visible, so the "Connected." text is only seen
     * if a disconnect banner was already showing.
     */
    private void showConnectionState(boolean connected) {

        if (connected) {
            errorProgressBar.setVisibility(View.GONE);
            errorMessageContainer.setBackgroundColor(getResources().getColor(R.color.notification_connected_color));
            errorMessage.setText("Connected.");
            // Posted on bannerHandler rather than a new Handler so the disconnect branch can
            // cancel it.
            bannerHandler.postDelayed(this::hideErrorMessage, 1000);
        } else {
            // A hide still pending from an earlier connect must not take this banner away.
            bannerHandler.removeCallbacksAndMessages(null);
            errorMessageContainer.setVisibility(View.VISIBLE);
            errorProgressBar.setVisibility(View.VISIBLE);
            errorMessageContainer.setBackgroundColor(getResources().getColor(R.color.notification_disconnected_color));
            errorMessage.setText("Disconnected from server, retrying.");
        }
    }

    private void onDisconnected(Object[] args) {
        updateConnectionState(false);
    }

    private void onConnect(Object[] args) {
        updateConnectionState(true);
    }

    private void onConnectError(Object[] args) {
        // Expects connect_error to deliver at least one argument; its string form is kept for
        // reports.
        lastError = args[0].toString();
        updateConnectionState(false);
        // These Crashlytics keys are set before the probe thread starts, so the exception that
        // checkEndpoint logs carries them.
        Crashlytics.setUserIdentifier(Application.getAndroidId());
        Crashlytics.setBool("is_rooted", CommonUtils.isRooted(this));
        Crashlytics.setBool("is_connected_to_internet", Application.isNetworkConnected(this));
        Crashlytics.setString("dns_servers", Application.getDnsServers(this));
        // The HEAD probe blocks, so it runs on its own thread; every error starts one, but
        // checkEndpoint returns early once the flag is set.
        new Thread(this::checkEndpoint).start();
    }

    private void hideErrorMessage() {
        errorMessageContainer.setVisibility(View.GONE);
    }

    /**
     * Runs 15 s after onCreate; the contact view slides in only when the device has a network but
     * the socket is still not connected.
     */
    private void showContactUs() {

        if (!Application.getSocket().connected() && Application.isNetworkConnected(this)) {
            expand(contactUsView);
        }
    }

    /**
     * Runs 4 s after onCreate; the progress bar slides in if the socket is down or launch is not
     * yet enabled.
     */
    private void showProgressBar() {

        if (!Application.getSocket().connected() || !Application.enabled) {
            expand(progressBar);
        }
    }

    /**
     * Body of launchRunnable; an IllegalArgumentException from scheduling the timer is logged
     * instead of crashing the activity.
     */
    private void tryStartMain() {
        try {
            startMainWhenReady();
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Runs on a background thread started in onCreate. The billing client is built before the
     * connect listener is added, because that listener calls queryPurchases, which uses
     * billingClient.
     */
    private void initBillingAndConfig() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(SplashActivity::handlePurchases).build();
        Application.getSocket().on("connect", connectedListener);

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // 12 * 60 = 720 seconds.
        long minimumFetchInteval = 12 * 60L; // 12 minutes

        FirebaseRemoteConfigSettings configSetting = configSettings.setMinimumFetchIntervalInSeconds(minimumFetchInteval).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSetting);
        // The fetch completes asynchronously; nothing here waits for its result.
        mFirebaseRemoteConfig.fetchAndActivate();

        // A key pair is generated only when no private key is stored, so later launches keep the
        // same pair; both halves are saved together.
        if (Preferences.getString("private_key", "").length() == 0) {
            VpnKeyPair vpnKeyPair = new VpnKeyPair();
            Preferences.putString("private_key", vpnKeyPair.privateKey.asString());
            Preferences.putString("public_key", vpnKeyPair.publicKey.asString());
        }
    }

    /**
     * Opens a billing connection. When the client is ready it checks active subscriptions and
     * purchase history and sends each to the server for details; when it is not ready it sets
     * Application.enabled so launch is not held up. A boot start then skips the delayed launch and
     * polls at once, provided launch is already enabled.
     */
    private void queryPurchases() {

        billingClient.startConnection(new BillingClientStateListener() {
            @Override public final void onBillingSetupFinished(BillingResult billingResult) {
                new StringBuilder().append(billingResult.b).append(" : ").append(billingResult.a);
                if (billingClient.isReady()) {
                    List<Purchase> result = billingClient.queryPurchases("subs").getPurchasesList();
                    // has_purchased is written once for each active subscription; each one gets
                    // its own server request.
                    if (result != null && result.size() != 0) {
                        for (Purchase purchase : result) {
                            Preferences.putBoolean("has_purchased", true);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("device_id", Application.getAndroidId());
                                jsonObject.put("token", purchase.e());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // The Ack is passed as the last emit argument, so the server's reply
                            // reaches handleSubscriptionDetails together with the purchase it
                            // belongs to.
                            Application.getSocket().emit(getString(R.string.get_subscription_details), new Object[]{jsonObject, (io.socket.client.Ack) args -> handleSubscriptionDetails(purchase, args)});
                        }
                    }
                    // The history query runs whether or not active subscriptions were found.
                    billingClient.queryPurchaseHistoryAsync("subs", (billingResult2, list) -> onPurchasesUpdated(billingResult2, list));
                } else {
                    Application.enabled = true;
                }
                // If enabled is still false here, the delayed launch posted by onCreate is left in
                // place and does the polling.
                if (startedOnBoot && Application.enabled) {
                    handler.removeCallbacks(launchRunnable);
                    startMainWhenReady();
                }
            }

            @Override
            public final void onBillingServiceDisconnected() {
                // Restarts with the same listener, so a later successful setup repeats all queries
                // above.
                billingClient.startConnection(this);
            }


            // Skips the history if an earlier reply already made the user pro. An empty or null
            // history enables launch at once. Otherwise it sends the newest record for server
            // details, and that reply sets enabled.
            private void onPurchasesUpdated(BillingResult billingResult, List<PurchaseHistoryRecord> purchases) {
                if (Application.getApiClient().pro) {
                    return;
                }
                long latestPurchaseTime;
                PurchaseHistoryRecord latestPurchase;
                if (purchases != null && purchases.size() != 0) {
                    Preferences.putBoolean("has_purchased", true);
                    latestPurchase = null;
                    // Seeded from the first record, and >= is used, so latestPurchase is set at
                    // least on the first pass; ties go to the later record. For b() values 5, 9, 9
                    // the third record is chosen.
                    latestPurchaseTime = purchases.get(0).b();
                    for (PurchaseHistoryRecord purchase : purchases) {
                        if (purchase.b() >= latestPurchaseTime) {
                            latestPurchaseTime = purchase.b();
                            latestPurchase = purchase;
                        }
                    }
                    if (latestPurchase != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("device_id", Application.getAndroidId());
                            jsonObject.put("token", latestPurchase.c());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Checked again because a reply for an active purchase may have set pro
                        // while the history was being scanned.
                        if (Application.getApiClient().pro) {
                            return;
                        }
                        PurchaseHistoryRecord p = latestPurchase;
                        Application.getSocket().emit(getString(R.string.get_subscription_details), new Object[]{jsonObject, (io.socket.client.Ack) args -> handlePurchaseDetails(p, args)});
                        return;
                    }
                    return;
                }
                Application.enabled = true;
            }

            // Server response for the latest purchase history record
            private void handlePurchaseDetails(PurchaseHistoryRecord p, Object[] args) {
                // Ignores the reply if pro was already set by another reply, leaving the earlier
                // purchase fields in place.
                if (Application.getApiClient().pro) {
                    return;
                }
                // Expects the server's first Ack argument to be a JSONObject with expire_time,
                // status and auto_renew. A missing key throws JSONException, skipping the pro
                // update.
                JSONObject data = (JSONObject) args[0];
                try {
                    long expireTime = data.getLong("expire_time");
                    String status = data.getString("status");
                    boolean autoRenew = data.getBoolean("auto_renew");
                    // Only these two statuses grant pro and tag the user; any other status removes
                    // the user_type tag.
                    if (status.equals("SUBSCRIPTION_PURCHASED") || status.equals("SUBSCRIPTION_IN_GRACE_PERIOD")) {
                        Application.getApiClient().pro = true;
                        Application.getApiClient().purchaseToken = p.c();
                        Application.getApiClient().productId = p.a();
                        Application.getApiClient().purchaseTime = p.b();
                        Application.getApiClient().purchaseData = p.a;
                        Application.getApiClient().autoRenewing = autoRenew;
                        Preferences.putString("sku", p.a());
                        OneSignal.sendTag("user_type", "pro");
                        runOnUiThread(SplashActivity::onSubscriptionActivated);
                    } else {
                        OneSignal.deleteTag("user_type");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a parse error as well, so a bad reply still lets launch go ahead.
                Application.enabled = true;
            }

            // Server response for an active purchase
            private void handleSubscriptionDetails(Purchase p, Object[] args) {
                // Unlike the history handler it does not check pro first, so with several active
                // subscriptions the last reply to arrive sets the purchase fields.
                JSONObject data = (JSONObject) args[0];
                try {
                    long expireTime = data.getLong("expire_time");
                    String status = data.getString("status");
                    boolean autoRenew = data.getBoolean("auto_renew");
                    if (status.equals("SUBSCRIPTION_PURCHASED") || status.equals("SUBSCRIPTION_IN_GRACE_PERIOD")) {
                        Application.getApiClient().pro = true;
                        Application.getApiClient().purchaseToken = p.e();
                        Application.getApiClient().productId = p.c();
                        Application.getApiClient().purchaseTime = p.d();
                        Application.getApiClient().purchaseData = p.b;
                        Application.getApiClient().autoRenewing = autoRenew;
                        Preferences.putString("sku", p.c());
                        OneSignal.sendTag("user_type", "pro");
                        runOnUiThread(SplashActivity::onSubscriptionActivatedFromDetails);
                    } else {
                        OneSignal.deleteTag("user_type");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set after both success and parse failure, so the launch poll can finish either
                // way.
                Application.enabled = true;
            }

        });
    }

    private static void onSubscriptionActivated() {
    }

    private static void onSubscriptionActivatedFromDetails() {

    }

    /**
     * Sends a HEAD request to the socket server URL and records the response code and headers, an
     * unknown-host flag, or the error message in Crashlytics. It then logs an exception carrying
     * lastError. Being synchronized, concurrent error threads run it one at a time, and the flag
     * limits it to one run per activity.
     */
    private synchronized void checkEndpoint() {
        if (endpointChecked) return;
        try {
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(GoBackend.getSocketIOServer())
                    .method("HEAD", null)
                    .build();
            Response response = httpClient.newCall(request).execute();
            Crashlytics.setInt("endpoint_response_code", response.code());
            Crashlytics.setString("endpoint_response_header", response.headers().toString());
        } catch (UnknownHostException e) {
            Crashlytics.setBool("endpoint_unknown_host", true);
        } catch (Exception e) {
            Crashlytics.log(e.getMessage());
        }
        // Logged whatever the probe outcome, after the keys above are set.
        Crashlytics.logException(new io.socket.client.SocketIOException(lastError));
        endpointChecked = true;
    }

    /**
     * Started on its own thread from onCreate. The response body is stored as user_ip for the
     * support email; on failure the stored value is left as it was.
     */
    private static void fetchUserIp() {

        try {
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("https://api.ipify.org/")
                    .method("GET", null)
                    .build();
            Response response = httpClient.newCall(request).execute();
            String ip = response.body().string();
            Preferences.putString("user_ip", ip);
            Crashlytics.setString("user_ip", ip);
        } catch (UnknownHostException e) {
            Crashlytics.setBool("ipify_unknown_host", true);
        } catch (Exception e) {
            Crashlytics.log(e.getMessage());
        }

    }

    /**
     * Measures the view at its parent's exact width with unbounded height to find its natural
     * height. It then grows the view from 0 to that height, switching to WRAP_CONTENT on the last
     * frame so later content changes can still resize it. The view must have a laid-out parent for
     * the width to be meaningful.
     */
    public void expand(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Duration grows with height: a 200 px view animates over 500 ms.
        animation.setDuration(targetHeight + 300);
        view.startAnimation(animation);
    }

    /**
     * Polls every 1000 ms on a Timer thread, starting at once, until Application.enabled is true and
     * the socket is connected. It then opens MainActivity, passing on the launch extras, and
     * cancels its task so the launch happens only once. Each call replaces the Timer of the last
     * one, and onPause cancels it.
     */
    final void startMainWhenReady() {
        // Cancelling the previous Timer keeps polls from two calls from both launching
        // MainActivity.
        if (launchTimer != null) launchTimer.cancel();
        launchTimer = new Timer();
        launchTimer.scheduleAtFixedRate(new TimerTask() {
            // Posted to the UI thread by run(), because the timer callback runs on the Timer's own
            // thread.
            private void showInterstitialIfReady() {
                if (interstitialAd.a.a() && !Application.getApiClient().pro) {
                    interstitialAd.a.c();
                }
            }
            @Override
            public final void run() {
                 // A finishing activity, for example after the privacy dialog is cancelled, stops
                 // polling without launching.
                 if (isFinishing()) cancel(); else if (Application.enabled && Application.getSocket().connected()) {
                    runOnUiThread(this::showInterstitialIfReady);
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    if (intentExtras != null) {
                        intent.putExtras(intentExtras);
                    }
                    startActivity(intent);
                    // Closes this activity and those below it with the same affinity, so Back from
                    // MainActivity does not return to the splash.
                    finishAffinity();
                    cancel();
                }
            }

        }, 0, 1000);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Read once; the kill-switch check and the support email both use this object.
        VpnConnection vpnConnection = Application.getProfileManager().currentConnection;
        intentExtras = getIntent().getExtras();

        // The stored count appears as Launch Time in the support email.
        Preferences.putInt("launch_times", Preferences.getInt("launch_times") + 1);

        // With the preference on and no VPN up, the kill-switch screen opens on top, while this
        // activity continues its setup.
        if (Preferences.getBoolean("disable_connecting_without_vpn", false)) {
            if (vpnConnection == null || vpnConnection.state == VpnConnection.ConnectionState.DOWN) {
                startActivity(new Intent(this, KillSwitchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        // Blocking network calls are not allowed on the main thread, so the IP lookup gets its own
        // thread.
        new Thread(SplashActivity::fetchUserIp).start();


        // These handlers are attached before connect() is called below, so they are already in place for
        // that attempt.
        Application.getSocket().on("connect_error", connectErrorListener);
        Application.getSocket().on("connect", connectListener);
        Application.getSocket().on("disconnect", disconnectedListener);
        // An already connected socket is reused, not reconnected.
        if (!Application.getSocket().connected()) {
            Application.getSocket().connect();
        }

        // The billing client, remote config and key pair are set up off the main thread.
        new Thread(this::initBillingAndConfig).start();

        getWindow().getDecorView().getRootView().setBackgroundColor(getResources().getColor(R.color.status_bar_connected));
        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_connected));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.blue_start));

        errorMessageContainer = findViewById(R.id.error_message_container);
        errorProgressBar = findViewById(R.id.error_progress_bar);
        errorMessage = findViewById(R.id.error_message);
        upperConnectButton = findViewById(R.id.upper_connect_button);
        thirdCircle = findViewById(R.id.third_circle);
        statusCheckMark = findViewById(R.id.status_check_mark);
        exaTextView = findViewById(R.id.exa_textview);
        vpnTextView = findViewById(R.id.vpn_textview);
        progressBar = findViewById(R.id.progress_bar);
        contactUsView = findViewById(R.id.contact_us_view);
        contactUsButton = findViewById(R.id.contact_us_button);
        enableWifiButton = findViewById(R.id.enable_wifi_button);
        // nextInt(1, 9) yields 1 to 8, choosing one of eight numbered font assets for both title
        // views.
        int randomNum = ThreadLocalRandom.current().nextInt(1, 9);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/" + randomNum + ".ttf");
        exaTextView.setTypeface(typeFace);
        vpnTextView.setTypeface(typeFace);
        Animation animationBlink = AnimationUtils.loadAnimation(this, R.anim.fade_in_twice);
        Animation animationFade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        exaTextView.setAnimation(animationBlink);
        // The title text changes 400 ms after the blink starts and again 800 ms later; when the
        // blink ends, the second title begins its fade, so the two animate in sequence.
        animationBlink.setAnimationListener(new Animation.AnimationListener() {
            private void showFirstTitle() {
                exaTextView.setText("EXa");
                new Handler().postDelayed(this::showSecondTitle, 800);
            }

            private void showSecondTitle() {
                exaTextView.setText("Exa");
            }

            @Override
            public final void onAnimationStart(Animation animation) {
                new Handler().postDelayed(this::showFirstTitle, 400);
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                vpnTextView.setAnimation(animationFade);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(GoBackend.getSplashInterstitial());
        // Pro status known now skips the ad load; the show step checks pro again in case a billing
        // reply sets it later.
        if (!Application.getApiClient().pro) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        // getString defaults to "" here, so extras without a "type" leave startedOnBoot false.
        if (intentExtras != null) {
            startedOnBoot = intentExtras.getString("type", "").equals("start_on_boot");
        }


        launchRunnable = this::tryStartMain;
        handler = new Handler();


        // First runs show the privacy dialog instead of the timed launch; accepting opens the
        // intro screen, and cancelling finishes this activity.
        if (Preferences.getBoolean("is_first_time", true)) {

            PrivacyPolicyDialog privacyDialog = new PrivacyPolicyDialog(this, getString(R.string.tos_url), getString(R.string.privacy_policy_url));

            privacyDialog.addPoliceLine("This application do not track VIP users or identify them by any chance.");
            privacyDialog.addPoliceLine("This application uses a unique user identifier of FREE users for advertising purposes, it is shared with third-party companies.");
            privacyDialog.addPoliceLine("This application sends error reports, installation to Firebase to analyze it to improve the performance of this application.");
            privacyDialog.addPoliceLine("All details about the use of data are available in our Privacy Policy, as well as all Terms of Service links below.");
            privacyDialog.setAcceptButtonColor(getResources().getColor(R.color.accent));

            privacyDialog.setOnClickListener(new PrivacyPolicyDialog.OnClickListener() {
                @Override
                public void onAccept(boolean isFirstTime) {
                    startActivity(new Intent(SplashActivity.this, MainIntroActivity.class));
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });

            privacyDialog.show();

        } else {
            // The 3 s delay lets the title animation play before polling starts.
            handler.postDelayed(launchRunnable, 3000);
        }


        // @formatter:off
        new Handler().postDelayed(this::showProgressBar, 4000);
        // The contact view is checked at 15 s and the progress bar at 4 s, both after onCreate.
        new Handler().postDelayed(this::showContactUs, 15000);
        // The lambda captures the connection read in onCreate for the VPN Status line.
        contactUsButton.setOnClickListener(v -> sendErrorReport(vpnConnection, v));
        enableWifiButton.setOnClickListener(this::openWifiSettings);
        // @formatter:on

    }

    @Override
    public void onPause() {
        // Both the pending delayed launch and a running poll are stopped while this activity is
        // not in the foreground.
        handler.removeCallbacks(launchRunnable);
        if (launchTimer != null) launchTimer.cancel();

        if (!Application.isNetworkConnected(this)) {
            enableWifiButton.setVisibility(View.GONE);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


        if (!Preferences.getBoolean("is_first_time", true)) {

            // Runnables posted with postDelayed are queued as messages with what 0, so this is
            // true while the launch posted by onCreate is still pending; on first start it
            // prevents a second post. After onPause removed it, the launch is re-posted with a 1.5
            // s delay.
            if (!handler.hasMessages(0)) handler.postDelayed(launchRunnable, 1500);
        }


        // Offers the Wi-Fi settings shortcut when there is no network.
        if (!Application.isNetworkConnected(this)) {
            enableWifiButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The socket is shared across the app, so all four listeners are removed; otherwise it
        // would keep calling into this destroyed activity.
        Application.getSocket().off("connect_error", connectErrorListener);
        Application.getSocket().off("connect", connectListener);
        Application.getSocket().off("disconnect", disconnectedListener);
        Application.getSocket().off("connect", connectedListener);
        super.onDestroy();
    }
}
