/*
 * Shows a first-launch intro of six blue slides in a fullscreen IntroActivity, with a Subscribe
 * call-to-action on the last slide. onCreate sets the window colors, hides the back button and
 * attaches a page listener before adding the slides. On each page change that listener shows or
 * hides the CTA button and repaints the window blue 300 ms later. The CTA opens ProfileActivity
 * and logs an analytics event, so it relies on firebaseAnalytics having been set in onCreate.
 * Reaching page index 6 clears the first-time flag and hands over to SplashActivity.
 */
package com.welralix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.prefs.store.Preferences;
import com.welralix.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.heinrichreimersoftware.materialintro.view.FadeableViewPager;

/**
 * Main activity for displaying slide show for the first time only
 */
public class MainIntroActivity extends IntroActivity {

    /**
     * Assigned in onCreate after super.onCreate; onSubscribeClicked reads it when logging a CTA
     * click.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Open profile activity and log the click
     */
    private void onSubscribeClicked(View view) {

        // ProfileActivity is started without finishing this activity, so the intro stays below it.
        startActivity(new Intent(this, ProfileActivity.class));

        // The "intro" type value marks the ads_clicks event as coming from this screen's CTA.
        Bundle params = new Bundle();
        params.putString("type", "intro");
        firebaseAnalytics.logEvent("ads_clicks", params);

    }

    /**
     * super is not called, so back always closes the intro at once and leaves is_first_time
     * unchanged.
     */
    @Override
    public void onBackPressed() {

        finish();

    }

    /**
     * Display slide show

     * @param savedInstanceState handle saving and restore instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the value is already in place while the base class sets up
        // the activity.
        fullscreen = true;
        super.onCreate(savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // All three window areas use blue_start, the same color every slide uses for background
        // and backgroundDark, so paging shows no color change.
        getWindow().getDecorView().getRootView().setBackgroundColor(getResources().getColor(R.color.blue_start));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.blue_start));
        getWindow().setStatusBarColor(getResources().getColor(R.color.blue_start));

        // Hidden once here; nothing in this class makes it visible again.
        buttonBack.setVisibility(View.INVISIBLE);

        pager.addOnPageChangeListener(new FadeableViewPager.SimpleOnPageChangeListener() {

            /**
             * Reset background & navigation bar theme color to first slide color (Blue)

             */
            private void resetBlueTheme() {

                getWindow().getDecorView().getRootView().setBackgroundColor(getResources().getColor(R.color.blue_start));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.blue_start));

            }

            /**
             * Restore background & navigation bar theme color to first slide color (Blue)

             */
            private void restoreBlueTheme() {

                getWindow().getDecorView().getRootView().setBackgroundColor(getResources().getColor(R.color.blue_start));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.blue_start));

            }

            /**
             * Fires when the view pager position changes

             * @param position Position of view pager
             */
            @Override
            public final void onPageSelected(final int position) {

                super.onPageSelected(position);
                // Index 5 is the sixth and last slide added below, the prices slide, so the CTA is
                // visible only on that page.
                if (position == 5) {

                    MainIntroActivity.this.setButtonCtaVisible(true);

                    // A new Handler is made on each page change, so earlier delayed repaints are
                    // not cancelled; both theme methods paint the same blue, so their order does
                    // not change the result.
                    new Handler().postDelayed(this::restoreBlueTheme, 300);
                } else if (position == 6) {
                    // The first-time flag is stored before SplashActivity starts, and finish()
                    // takes the intro off the back stack.
                    Preferences.putBoolean("is_first_time", false);
                    startActivity(new Intent(MainIntroActivity.this, SplashActivity.class));
                    finish();
                } else {
                    // Every other page hides the CTA, so paging back from the last slide hides it
                    // again.
                    MainIntroActivity.this.setButtonCtaVisible(false);
                    new Handler().postDelayed(this::resetBlueTheme, 300);
                }

            }

        });

        /**
         * Subscribe call-to-action button

         */
        buttonCtaTintMode = BUTTON_CTA_TINT_MODE_TEXT;
        // The label is given as plain text with resource id 0, and updateButtonCta then applies
        // the mode and label to the button.
        buttonCtaLabel = "Subscribe NOW";
        buttonCtaLabelRes = 0;

        updateButtonCta();

        /*
          Slide show for first launch
         */

        SimpleSlide.Builder rocketSlide = new SimpleSlide.Builder().title("Blazing-Fast VPN").description("Enjoy the power of our servers with unlimited-bandwidth built for high speed");
        // Each slide gets the same setup: an image, then background and backgroundDark both set to
        // blue_start, then a() on the builder before build().
        rocketSlide.imageRes = R.drawable.ic_rocket;
        rocketSlide.background = R.color.blue_start;
        rocketSlide.backgroundDark = R.color.blue_start;
        addSlide(rocketSlide.a().build());

        SimpleSlide.Builder privacySlide = new SimpleSlide.Builder().title("Protect Your Privacy").description("Harborline helps you to be totally anonymous online\nTrust the millions who trusts us");
        privacySlide.imageRes = R.drawable.ic_incognito;
        privacySlide.background = R.color.blue_start;
        privacySlide.backgroundDark = R.color.blue_start;
        addSlide(privacySlide.a().build());

        SimpleSlide.Builder noLogsSlide = new SimpleSlide.Builder().title("Zero-Logging VPN Service").description("Pay for true online privacy that you can trust. Harborline promises to never track, store, or sell your data");
        noLogsSlide.imageRes = R.drawable.ic_no_eye;
        noLogsSlide.background = R.color.blue_start;
        noLogsSlide.backgroundDark = R.color.blue_start;
        addSlide(noLogsSlide.a().build());

        SimpleSlide.Builder serversSlide = new SimpleSlide.Builder().title("2500+ servers locations").description("Choose from over 2500 VPN servers across 90 countries & 200 cities all over the world");
        serversSlide.imageRes = R.drawable.ic_connect;
        serversSlide.background = R.color.blue_start;
        serversSlide.backgroundDark = R.color.blue_start;
        addSlide(serversSlide.a().build());

        SimpleSlide.Builder devicesSlide = new SimpleSlide.Builder().title("Feel safe on every device").description("Secure up to 6 devices simultaneously with single Harborline Subscription");
        devicesSlide.imageRes = R.drawable.ic_security;
        devicesSlide.background = R.color.blue_start;
        devicesSlide.backgroundDark = R.color.blue_start;
        addSlide(devicesSlide.a().build());

        // The trial period text comes from the remote-config key free_trail_period and is read
        // once, when this slide is built, so a later config update does not change what is shown.
        SimpleSlide.Builder pricesSlide = new SimpleSlide.Builder().title("Unbeatable Prices").description("Become VIP for as low as $3.45 per month with " + FirebaseRemoteConfig.getInstance().getString("free_trail_period") + " FREE Trial");
        pricesSlide.imageRes = R.drawable.ic_save_money;
        pricesSlide.background = R.color.blue_start;
        pricesSlide.backgroundDark = R.color.blue_start;
        SimpleSlide.Builder subscribeSlide = pricesSlide.a();
        subscribeSlide.buttonCtaLabel = "Subscribe NOW";
        subscribeSlide.buttonCtaLabelRes = 0;
        // Only this slide gets a click listener, so onSubscribeClicked can be reached only from
        // the last slide's CTA.
        subscribeSlide.buttonCtaClickListener = this::onSubscribeClicked;
        addSlide(subscribeSlide.build());

    }

}
