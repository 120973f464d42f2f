/*
 * Tests LiveChatActivity's WebView screen: it closes when the intent has no extras, loads the url
 * extra, hides its loading dialog when the page finishes, sends file choosers through
 * startActivityForResult and hands the pick back, and shows a toast for a link no app opens.
 * ShadowFileChooserParams stands in for parseResult on a host without a WebView provider, and
 * Params is a small image chooser passed to onShowFileChooser.
 */
package com.welralix.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welralix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveChatActivityTest.ShadowFileChooserParams.class)
public class LiveChatActivityTest {
    /**
     * Passed as the url extra and expected back unchanged as the loaded URL.
     */
    private static final String URL = "https://chat.example/room?id=7";

    /** The host has no WebView provider: parseResult reads a single pick as the platform does. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent intent) {
            // Only RESULT_OK with a data URI gives a one-element array; a cancel, a null intent or
            // missing data give null.
            return resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null ? new Uri[] {intent.getData()} : null;
        }
    }

    private static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        /**
         * The other getters return fixed values; only an ACTION_GET_CONTENT intent for images is
         * built.
         */
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }

    private static LiveChatActivity open(Intent intent) {
        return Robolectric.buildActivity(LiveChatActivity.class, intent).setup().get();
    }

    @Test
    public void withoutExtrasClosesAndLeavesNoDialog() {
        assertTrue(open(new Intent()).isFinishing());
        // The activity is expected to have made a dialog and dismissed it before finishing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadsUrlAndHandsFileChooserResultBack() {
        LiveChatActivity activity = open(new Intent().putExtra("url", URL));
        WebView web = activity.findViewById(R.id.live_chat_webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // The dialog created on load is taken as the loading dialog; onPageFinished is called by
        // hand.
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertFalse(loading.isShowing());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        // Each callback collects its answers in a list, so the number of answers can be checked.
        assertTrue(chrome.onShowFileChooser(web, first::add, new Params()));
        // A second pick before the first was answered: the first gets null.
        assertTrue(chrome.onShowFileChooser(web, second::add, new Params()));
        assertEquals(1, first.size());
        assertNull(first.get(0));
        // The first poll drops one recorded request; the second is the one answered below.
        shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The activity's file chooser request code.
        assertEquals(100, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/1");
        // The result goes through the shadowed parseResult, which turns the picked URI into a
        // one-element array for the second callback.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, second.get(0));

        // A link that no installed app opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        // True means the WebView must not load the link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nohandler://page"));
        assertEquals("Cannot Open Link", ShadowToast.getTextOfLatestToast());
    }
}
