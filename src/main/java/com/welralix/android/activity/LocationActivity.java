/*
 * Shows where the device appears to be: coordinates, country, city and IP taken from stored
 * preferences, plus a map of those coordinates in a WebView. Which stored set is shown depends on
 * the VPN connection read once in onCreate: the user's own values when there is none or it is
 * DOWN, the last server's values otherwise. Users not marked pro also get a native ad, loaded by
 * adLoader, drawn into adContainer by showNativeAd, and retried through adRetryHandler after
 * failures; onDestroy clears any pending retry. Two of the rows respond in two steps: the first
 * tap shows a hint toast and a later tap acts.
 */
package com.welralix.android.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.backend.GoBackend;
import com.welralix.android.vpn.VpnConnection;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prefs.store.Preferences;

import java.util.Locale;

public class LocationActivity extends AppCompatActivity {
    TextView latitudeView;
    TextView longitudeView;

    TextView countryView;
    TextView cityView;
    TextView ipView;
    TextView protectStatusView;
    TextView adsTrackerStatusView;

    LinearLayout adContainer;
    AdLoader adLoader;
    double longitude;
    double latitude;
    String mapUrl;
    WebView mapWebView;
    /**
     * Runs ad retries on the main thread; its queue is cleared in onDestroy.
     */
    private final Handler adRetryHandler = new Handler();
    /**
     * Counts taps on the status row; after the first tap, every later tap goes back.
     */
    int backPressCount = 0;
    /**
     * Shared by both branches of onAdsTrackerClick and never reset, so once one hint toast has
     * shown, every later tap navigates.
     */
    int adClickCount = 0;
    private FirebaseAnalytics analytics;

    /**
     * Does nothing while ad blocking is on. Otherwise the first tap shows a hint, and later taps
     * open ProfileActivity with an ads_clicks analytics event for users who are not pro, or
     * SettingsActivity for pro users.
     */
    private void onAdsTrackerClick(View view) {
        if (Preferences.getBoolean("block_ads", false)) {
            return;
        }

        if (!Application.getApiClient().pro) {
            if (adClickCount > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "ads_tracker");

                analytics.logEvent("ads_clicks", bundle);

                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                return;
            }

            // The trial length is read from Remote Config each time the hint is shown.
            Toast.makeText(getApplicationContext(), "This feature is only for VIP users, try it now with " +
                    FirebaseRemoteConfig.getInstance().getString("free_trail_period") + " FREE Trail" +
                    "\n" + "click again to see offers", Toast.LENGTH_LONG).show();

            adClickCount++;
        } else {
            if (adClickCount > 0) {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return;
            }

            Toast.makeText(getApplicationContext(), "You can enable this feature from Settings" + "\n" +
                    "click again to open Settings", Toast.LENGTH_LONG).show();
            adClickCount++;
        }
    }

    private void copyIpToClipboard(VpnConnection connection, View view) {
        // Copying happens only with no connection or a connection not in state UP. The connection is
        // the one captured in onCreate, but its state is read at tap time.
        if (connection == null || connection.state != VpnConnection.ConnectionState.UP) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Both the clip label and its text are the IP currently shown in ipView.
            ClipData clip = ClipData.newPlainText(ipView.getText(), ipView.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Copied to Clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the small unified layout from one loaded ad and appends it to adContainer. Nothing is
     * added while adLoader still reports that it is loading.
     */
    private void showNativeAd(UnifiedNativeAd ad) {
        if (adLoader != null && adLoader.isLoading()) {
            return;
        }

        // Inflated without a parent; addView at the end attaches it.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified_small, null);
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));


        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // Each asset view is registered with the ad view before setNativeAd, so the ad view knows
        // which views show which asset.
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

        // Optional assets are hidden when missing.
        if (ad.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }

        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);

            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Price is hidden when it is empty as well as when it is null.
        if (ad.getPrice() == null || ad.getPrice().isEmpty()) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(ad.getPrice());
        }
        if (ad.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(ad.getStore());
        }
        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called after every asset is filled and registered, so the ad is bound to the final
        // views.
        adView.setNativeAd(ad);
        // The video callback only runs the default onVideoEnd.
        VideoController videoController = ad.getVideoController();
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
        // Views already in the container are kept, so each loaded ad adds one more view.
        adContainer.addView(adView);
    }

    /**
     * The first tap shows a hint and counts it; any later tap runs onBackPressed with its slide
     * animation.
     */
    private void onBackClick(View view) {
        if (backPressCount > 0) {
            onBackPressed();
            return;
        }

        Toast.makeText(getApplicationContext(), "Go back and connect to VPN" + "\n" +
                "click again to go back", Toast.LENGTH_SHORT).show();

        backPressCount++;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the slide animation replaces the default closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        analytics = FirebaseAnalytics.getInstance(this);
        // Read once here, so the labels below reflect the connection state at creation.
        VpnConnection connection = Application.getProfileManager().currentConnection;

        latitudeView = findViewById(R.id.lat_textview);
        longitudeView = findViewById(R.id.lon_textview);
        countryView = findViewById(R.id.country_textview);
        cityView = findViewById(R.id.city_textview);
        ipView = findViewById(R.id.ip_textview);
        protectStatusView = findViewById(R.id.protect_status_textview);
        adsTrackerStatusView = findViewById(R.id.ads_tracker_status_textview);
        adContainer = findViewById(R.id.main_ad_placeholder);
        // With no connection or state DOWN, the user's own stored location is shown. Any other state
        // shows the last server's values. A missing coordinate parses from "0" to 0.0. Stored text
        // that is not a number makes parseDouble throw.
        if (connection == null || connection.state == VpnConnection.ConnectionState.DOWN) {
            latitude = Double.parseDouble(Preferences.getString("user_lat", "0"));
            longitude = Double.parseDouble(Preferences.getString("user_lon", "0"));
            countryView.setText(Preferences.getString("user_country", ""));
            cityView.setText(Preferences.getString("user_city", ""));
            ipView.setText(Preferences.getString("user_ip", ""));
            protectStatusView.setText("NO, Your IP is Exposed");
            // Only the exposed case gets a click listener on the status row.
            protectStatusView.setOnClickListener(v -> onBackClick(v));
        } else {
            latitude = Double.parseDouble(Preferences.getString("last_server_lat", "0"));
            longitude = Double.parseDouble(Preferences.getString("last_server_lon", "0"));
            countryView.setText(Preferences.getString("last_country_name", ""));
            cityView.setText(Preferences.getString("last_city_name", ""));
            ipView.setText(Preferences.getString("last_ip", ""));
            protectStatusView.setText("Yes");
        }

        // String concatenation uses Double.toString, so 0 shows as 0.0 and very small values such
        // as 0.0001 show in exponent form as 1.0E-4.
        latitudeView.setText(latitude + "");
        longitudeView.setText(longitude + "");

        adsTrackerStatusView.setText(Preferences.getBoolean("block_ads", false) ? "Yes" : "NO");
        // The label is set only at creation, so it does not change after a return from Settings.
        adsTrackerStatusView.setOnClickListener(this::onAdsTrackerClick);

        // Locale.ENGLISH keeps a dot as the decimal separator, and %f writes six decimals, so
        // 51.5074 becomes 51.507400.
        mapUrl = String.format(Locale.ENGLISH, "http://maps.google.com/?q=%f,%f", latitude, longitude);
        mapWebView = findViewById(R.id.map_webview);
        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.setWebViewClient(new WebViewClient());
        mapWebView.loadUrl(mapUrl);

        // Built for every user, but loadAd is called below only for users who are not pro, so
        // showNativeAd and the retry listener run only for them.
        adLoader = new AdLoader.Builder(this, GoBackend.getLocationNative())
                .forUnifiedNativeAd(this::showNativeAd)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The retry repeats every 5000 ms for as long as loading keeps failing,
                        // until the screen is destroyed.
                        if (!isDestroyed())
                            adRetryHandler.postDelayed(() -> this.loadAd(), 5000);
                    }

                    // Reuses adLoader and therefore this same listener, so another failure
                    // schedules the next retry.
                    private void loadAd() {
                        adLoader.loadAd(new AdRequest.Builder()
                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                .build());
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

        // The pro flag is read once, at creation.
        if (!Application.getApiClient().pro)
            adLoader.loadAd(new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build());

        ipView.setOnClickListener(v -> copyIpToClipboard(connection, v));

    }

    @Override
    protected void onDestroy() {
        // Drops any pending retry so loadAd is not called after the activity is gone; the
        // isDestroyed check above only stops new retries being scheduled.
        adRetryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
