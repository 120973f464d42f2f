/*
 * Drives the splash screen under Robolectric and checks what it shows and which screen it starts
 * next in five cases: a later run whose socket drops, leaving and returning while waiting, the
 * first-run privacy dialog, the kill-switch setting, and being offline. Each test opens screens
 * through open(), which records the controller so that destroyOpened destroys it after the test.
 * started() drains the shadow's queue of started intents, so each call counts only what was
 * started since the previous call. idle() moves the main looper's clock forward and then calls
 * Support.pass, so delayed posts get to run.
 */
package com.welralix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.prefs.store.Preferences;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.Support;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// Same sandbox as MainActivityTest, so both share one server stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.ShadowTunBuilder.class)
public class SplashActivityTest {
    /**
     * Each test starts from a client that is not pro and with Application.enabled off. Tests that
     * need it on set it themselves after this runs.
     */
    @Before
    public void setUp() {
        Application.getApiClient().pro = false;
        Application.enabled = false;
        Support.giveDeviceId();
        Support.server();
    }

    /** Robolectric leaves a finished screen undestroyed, so its socket handlers would outlive the test. */
    private final List<ActivityController<SplashActivity>> opened = new ArrayList<>();

    @After
    public void destroyOpened() {
        // JUnit builds a new test instance for each test method, so this list only holds the
        // screens opened by the test that just ran.
        opened.forEach(ActivityController::destroy);
    }

    private SplashActivity open() {
        // setup() takes the activity through create, start, resume and visible, so its layout and
        // start-up work already exist when open() returns.
        opened.add(Robolectric.buildActivity(SplashActivity.class).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** How many of the activities started since the last call are of that type. */
    private static int started(SplashActivity activity, Class<?> type) {
        int count = 0;
        // getNextStartedActivity removes the intent it returns, so the loop empties the queue.
        // Intents without an explicit component, such as a settings action, are consumed but never
        // counted. For example, a Wi-Fi settings intent followed by MainActivity gives 1 for
        // MainActivity, and a second call then gives 0.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            count += next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        return count;
    }

    private static void idle(long ms) {
        // idleFor runs every main-looper task that falls due within the given span. A span of 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Support.pass();
    }

    @Test
    public void laterRunShowsBannerCountsLaunchKeepsKeyAndOpensMain() {
        // The first-run test does not set this flag and gets the privacy dialog, so setting it to
        // false keeps the dialog from appearing here.
        Preferences.putBoolean("is_first_time", false);
        // The socket starts out down, so the test can see the banner change to the connected text.
        Application.getSocket().disconnect();
        SplashActivity splash = open();
        TextView banner = splash.findViewById(R.id.error_message);
        Support.waitUntil("connected banner", () -> "Connected.".contentEquals(banner.getText()));
        // A second after the connected text appears, the banner container must be hidden again.
        idle(1000);
        assertEquals(View.GONE, splash.findViewById(R.id.error_message_container).getVisibility());
        // The key pair appears after a delay, so the test polls for it. The key is saved here to
        // check that the next launch keeps it.
        Support.waitUntil("key pair", () -> !Preferences.getString("private_key", "").isEmpty());
        String key = Preferences.getString("private_key", "");
        assertEquals(1, Preferences.getInt("launch_times"));

        // Dropping the socket while the splash is still waiting brings back the retry banner.
        // Reconnecting and letting 3 s pass lets the splash go on to the main screen.
        Application.getSocket().disconnect();
        Support.waitUntil("retry banner", () -> "Disconnected from server, retrying.".contentEquals(banner.getText()));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.error_message_container).getVisibility());
        Support.connectSocket();
        idle(3000);
        Support.waitUntil("main screen", splash::isFinishing);
        // Exactly one MainActivity start, even though the socket dropped and came back.
        assertEquals(1, started(splash, MainActivity.class));

        // A second launch raises launch_times from 1 to 2 and must not replace the key stored by
        // the first launch.
        open();
        assertEquals(2, Preferences.getInt("launch_times"));
        Support.pass();
        assertEquals(key, Preferences.getString("private_key", ""));
    }

    @Test
    public void leavingAndReturningWhileWaitingOpensMainOnce() throws Exception {
        Support.connectSocket();
        Preferences.putBoolean("is_first_time", false);
        // The handler count is taken before the screen exists, so the last assertion can show that
        // destroying the screen removed every handler it added.
        int handlers = Support.socketHandlers();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(3000);
        // Pausing and resuming while waiting must not start the main screen. With
        // Application.enabled still off, nothing has been started after the further 1.5 s either.
        controller.pause().resume();
        idle(1500);
        assertEquals(0, started(controller.get(), MainActivity.class));
        // Billing and the server answer while the user is away: nothing opens in the background.
        controller.pause();
        Application.enabled = true;
        // The launch polls on a timer thread, in real time.
        Thread.sleep(1500);
        // Runs whatever the timer thread posted to the main looper while the test slept. Because
        // the screen is paused, this still starts nothing.
        idle(0);
        assertEquals(0, started(controller.get(), MainActivity.class));
        controller.resume();
        Support.waitUntil("main screen", controller.get()::isFinishing);
        // Another 1.5 s after finishing, the count is exactly one, so any pending timer poll adds
        // no second start.
        idle(1500);
        assertEquals(1, started(controller.get(), MainActivity.class));
        controller.pause().stop().destroy();
        assertEquals(handlers, Support.socketHandlers());
    }

    @Test
    public void firstRunAsksPrivacyAcceptOpensIntroCancelCloses() {
        // The is_first_time flag is left unset, so this launch shows the privacy dialog.
        Application.enabled = true;
        Support.connectSocket();
        SplashActivity splash = open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5000);
        // Accepting on a first run leads to the intro, not the main screen.
        assertEquals(1, started(splash, MainIntroActivity.class));
        assertEquals(0, started(splash, MainActivity.class));

        // The acceptance from the first half is cleared, so the next launch asks again.
        Preferences.putBoolean("netKhirrPoliciesAccepted", false);
        SplashActivity declined = open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(declined.isFinishing());
    }

    @Test
    public void killSwitchScreenOnlyWithSettingOn() {
        Support.connectSocket();
        // The first launch runs with the setting unset, so no kill-switch screen is expected. The
        // second launch, with the setting on, starts exactly one.
        assertEquals(0, started(open(), KillSwitchActivity.class));
        Preferences.putBoolean("disable_connecting_without_vpn", true);
        assertEquals(1, started(open(), KillSwitchActivity.class));

    }

    @Test
    public void offlineWifiButtonAndContactUsReport() {
        // A null active network is what the splash treats as being offline here. With it, the
        // Wi-Fi button is shown.
        shadowOf((ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = open();
        View wifi = splash.findViewById(R.id.enable_wifi_button);
        assertEquals(View.VISIBLE, wifi.getVisibility());
        wifi.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        splash.findViewById(R.id.contact_us_button).performClick();
        // Contact us starts a wrapper intent that carries the mail intent in EXTRA_INTENT, so the
        // mail intent is read from there.
        Intent mail = shadowOf(splash).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each report line must end in a newline, so a value that is cut short or runs into the
        // next line fails. The connection type is Unknown because there is no active network.
        // Launch time is 1 because this is the test's first launch.
        for (String line : new String[] {"Connection Type - Unknown", "VPN Status - Disconnected", "Launch Time - 1", "Device ID - 5ca1ab1e0ddba11"}) {
            assertTrue(body, body.contains(line + "\n"));
        }
    }
}
