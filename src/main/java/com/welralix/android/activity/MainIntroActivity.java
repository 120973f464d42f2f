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
     * Set in onCreate before any slide is built, so it is non-null by the time the subscribe
     * button on the last slide can be tapped.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Open profile activity and log the click
     */
    private void onSubscribeClicked(View view) {

        // The intro is not finished here, so leaving the profile screen returns to the same slide.
        startActivity(new Intent(MainIntroActivity.this, ProfileActivity.class));

        Bundle params = new Bundle();
        params.putString("type", "intro");
        // Every tap logs one "ads_clicks" event whose "type" is "intro".
        firebaseAnalytics.logEvent("ads_clicks", params);

    }

    /**
     * Back closes the intro directly. is_first_time is written only when the pager reaches
     * position 6, so leaving this way keeps its current value.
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

        o = true;
        super.onCreate(savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The window starts in the first slide's color, so the background and bars match before
        // any page change happens.
        getWindow().getDecorView().getRootView().setBackgroundColor(getResources().getColor(R.color.blue_start));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.blue_start));
        getWindow().setStatusBarColor(getResources().getColor(R.color.blue_start));

        m.setVisibility(View.INVISIBLE);

        l.a(new FadeableViewPager.d_2() {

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

             * @param i Position of view pager
             */
            @Override
            public final void a(final int i) {

                super.a(i);
                // Six slides are added below, at positions 0 to 5. Position 5 is the prices slide
                // that carries the subscribe button.
                if (i == 5) {

                    MainIntroActivity.this.a(true);

                    // The color reset runs 300 ms after the page change rather than at once.
                    // Several quick swipes queue several resets, and each one sets the same color.
                    new Handler().postDelayed(this::restoreBlueTheme, 300);
                } else if (i == 6) {
                    // Position 6 lies one past the last slide. Only this path clears
                    // is_first_time, before handing over to the splash screen and closing the
                    // intro.
                    Preferences.putBoolean("is_first_time", false);
                    startActivity(new Intent(MainIntroActivity.this, SplashActivity.class));
                    finish();
                } else {
                    MainIntroActivity.this.a(false);
                    new Handler().postDelayed(this::resetBlueTheme, 300);
                }

            }

        });

        /**
         * Subscribe call-to-action button

         */
        p = 2;
        q = "Subscribe NOW";
        r_2 = 0;

        super.i();

        /*
          Slide show for first launch
         */

        SimpleSlide.Builder rocketSlide = new SimpleSlide.Builder().a("Blazing-Fast VPN").b("Enjoy the power of our servers with unlimited-bandwidth built for high speed");
        // Every slide uses blue_start for both colors, matching the window color set above, so the
        // delayed resets keep one color throughout.
        rocketSlide.h = R.drawable.ic_rocket;
        rocketSlide.a = R.color.blue_start;
        rocketSlide.c = R.color.blue_start;
        a(rocketSlide.a().b());

        SimpleSlide.Builder privacySlide = new SimpleSlide.Builder().a("Protect Your Privacy").b("Harborline helps you to be totally anonymous online\nTrust the millions who trusts us");
        privacySlide.h = R.drawable.ic_incognito;
        privacySlide.a = R.color.blue_start;
        privacySlide.c = R.color.blue_start;
        a(privacySlide.a().b());

        SimpleSlide.Builder noLogsSlide = new SimpleSlide.Builder().a("Zero-Logging VPN Service").b("Pay for true online privacy that you can trust. Harborline promises to never track, store, or sell your data");
        noLogsSlide.h = R.drawable.ic_no_eye;
        noLogsSlide.a = R.color.blue_start;
        noLogsSlide.c = R.color.blue_start;
        a(noLogsSlide.a().b());

        SimpleSlide.Builder serversSlide = new SimpleSlide.Builder().a("2500+ servers locations").b("Choose from over 2500 VPN servers across 90 countries & 200 cities all over the world");
        serversSlide.h = R.drawable.ic_connect;
        serversSlide.a = R.color.blue_start;
        serversSlide.c = R.color.blue_start;
        a(serversSlide.a().b());

        SimpleSlide.Builder devicesSlide = new SimpleSlide.Builder().a("Feel safe on every device").b("Secure up to 6 devices simultaneously with single Harborline Subscription");
        devicesSlide.h = R.drawable.ic_security;
        devicesSlide.a = R.color.blue_start;
        devicesSlide.c = R.color.blue_start;
        a(devicesSlide.a().b());

        // The trial period is read from remote config once, when this slide is built. A later
        // fetch does not change the text already shown.
        SimpleSlide.Builder pricesSlide = new SimpleSlide.Builder().a("Unbeatable Prices").b("Become VIP for as low as $3.45 per month with " + FirebaseRemoteConfig.getInstance().getString("free_trail_period") + " FREE Trial");
        pricesSlide.h = R.drawable.ic_save_money;
        pricesSlide.a = R.color.blue_start;
        pricesSlide.c = R.color.blue_start;
        SimpleSlide.Builder subscribeSlide = pricesSlide.a();
        subscribeSlide.m = "Subscribe NOW";
        subscribeSlide.n = 0;
        // A tap opens the profile screen and logs the click. It does not advance or end the intro.
        subscribeSlide.o = this::onSubscribeClicked;
        a(subscribeSlide.b());

    }

}
