/*
 * Drives the app from its launcher activity to MainActivity under Robolectric and records each
 * screen on the way. start() runs a StandInServer on the port of the socket_io_server string,
 * opens the launch intent, then loops. Each tick lets time pass, presses the positive button of a
 * showing AlertDialog, follows the next started activity or, on MainIntroActivity, taps a Next or
 * Done button. Every screen reached goes through show(), which prints its visible texts and writes
 * a numbered PNG under target/screens. The server is stopped in finally whatever fails.
 */
package com.welralix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welralix.R;
import com.welralix.android.activity.MainActivity;
import com.welralix.android.activity.MainIntroActivity;
import com.welralix.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): the app under Robolectric, its host here. Starts the server stand-in on
 * loopback, launches the launcher activity through the manifest's Application, follows the app's own
 * navigation to the main screen, and prints and saves (target/screens) each screen it reaches. Not a test:
 * it asserts nothing and is excluded from `mvn test` by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Raised before each PNG is written, so file names run 01, 02, ... in the order screens were
     * shown.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Only the port of the configured server URI is used, so the app's own address reaches
        // this server on loopback.
        StandInServer server = new StandInServer(Uri.parse(app.getString(R.string.socket_io_server)).getPort());
        server.start();
        // Must come before the launch: it writes ANDROID_ID and sets the Application's androidId
        // field by reflection.
        Support.giveDeviceId();
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = open(launch);
            // At most 600 ticks of a 100 ms sleep plus 100 ms of looper time each; the loop ends
            // as soon as a MainActivity is open.
            for (int tick = 0; tick < 600 && !(activity instanceof MainActivity); tick++) {
                pass();
                // The cast assumes the latest dialog is an AlertDialog; a dismissed one reports
                // isShowing false and is skipped on later ticks.
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    show("dialog", dialog.getWindow().getDecorView());
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                // Each poll removes the intent from the shadow's queue, so every start is followed
                // once; an intent without a component is skipped because open() needs a class
                // name.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    activity = open(next);
                } else if (activity instanceof MainIntroActivity) {
                    clickNext(activity.getWindow().getDecorView());
                }
            }
            ListView list = activity.findViewById(R.id.servers_listview);
            // Waits up to 100 ticks for the server list to hold two entries; a screen without
            // servers_listview skips the wait.
            for (int tick = 0; tick < 100 && list != null && list.getAdapter().getCount() < 2; tick++) {
                pass();
            }
            show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        } finally {
            // Runs even when a step throws, so the port is freed.
            server.stop();
        }
    }

    private Activity open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible before the first
        // pass.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        pass();
        show(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    /** Lets time pass: background threads run and the main looper catches up. */
    private static void pass() throws InterruptedException {
        // The real sleep lets background threads progress; idleFor moves the paused main looper's
        // clock 100 ms and runs what falls due.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * Depth-first search that stops at the first click, so at most one button is pressed per call;
     * the label must be exactly "Next" or "Done".
     */
    private static boolean clickNext(View view) {
        if (view instanceof Button && view.isShown() && view.getVisibility() == View.VISIBLE
                && ("Next".contentEquals(((Button) view).getText()) || "Done".contentEquals(((Button) view).getText()))) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickNext(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prints the texts, then renders the tree at a fixed 480 by 854 pixels whatever the activity's
     * window size.
     */
    private void show(String name, View root) throws Exception {
        System.out.println("=== " + name + " ===");
        printText(root);
        // EXACTLY forces that size on the root regardless of its layout params; layout() then
        // places it at the origin.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 854);
        Bitmap bitmap = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example the third screen named SplashActivity becomes 03-SplashActivity.png; a
        // failed mkdirs surfaces here as an exception from FileOutputStream.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++screens, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A hidden view skips its whole subtree; buttons are TextViews, so their labels print too, and
     * empty texts are left out.
     */
    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
