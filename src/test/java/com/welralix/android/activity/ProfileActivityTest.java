/*
 * Exercises ProfileActivity against a test billing store and a test server from Support. It covers
 * what a free user and a VIP see, how plan taps are refused or start billing, and when a purchase
 * turns the user VIP. Each test starts from a free, auto-renewing client with a connected socket,
 * and the store's purchases are cleared after each test. A purchase counts only once storeHolds
 * has put it in the store and Support.server holds a subscription for the same token; vip sets
 * that up directly and waits for the details to load.
 */
package com.welralix.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prefs.store.Preferences;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.Support;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private ProfileActivity profile;

    @Before
    public void freeUser() {
        Application.getApiClient().pro = false;
        Application.getApiClient().autoRenewing = true;
        Support.connectSocket();
    }

    @After
    public void emptyStore() {
        // Purchases added through storeHolds would otherwise still be in the store when the next
        // test's billing flow runs.
        BillingClient.clearPurchasesForTest();
    }

    /** As if the user had paid in the store: a purchase of that sku under a fresh token. */
    static String storeHolds(String sku) throws Exception {
        // nanoTime keeps each token distinct, so a server subscription added for one call never
        // matches another.
        String token = "bought-" + System.nanoTime();
        BillingClient.addPurchaseForTest(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":1,\"autoRenewing\":true}", "signature"));
        return token;
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private void open() {
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Support.pass();
    }

    /** A VIP with a subscription the store confirmed under its own token. */
    private void vip(String token, long expiresIn, String status, boolean autoRenew) {
        Application.getApiClient().pro = true;
        Application.getApiClient().productId = "1_month";
        // The nanoTime suffix gives each call its own token, so vip can be called twice in one
        // test without the second call reading the first one's record.
        Application.getApiClient().purchaseToken = token + System.nanoTime();
        Support.server().addSubscription(Application.getApiClient().purchaseToken, System.currentTimeMillis() + expiresIn, status, autoRenew);
        open();
        // The next billing text reads loading ... until the subscription details arrive.
        Support.waitUntil("details", () -> !text(R.id.next_billing_cycle_textview).equals("loading ..."));
    }

    @Test
    public void freeUserSeesUsageCountriesAndMonthlyPrices() {
        // 1,572,864 bytes is 1.5 × 1,048,576, shown as 1.5 MB.
        Preferences.putLong("total_traffic", 1_572_864L);
        open();
        assertEquals("FREE", text(R.id.subscription_type_textview));
        assertEquals("DISCONNECT", text(R.id.vpn_status_textview));
        assertEquals("0", text(R.id.secured_minutes_textview));
        assertEquals("1.5 MB", text(R.id.secured_traffic_textview));
        assertEquals("1 Hour Per Connection", text(R.id.limitation_textview));
        assertEquals("0 / 1", text(R.id.active_devices_textview));
        GridView grid = profile.findViewById(R.id.country_gridview);
        // Countries arrive after the screen opens; six are expected, with US first.
        Support.waitUntil("countries", () -> grid.getAdapter().getCount() == 6);
        assertEquals("US", grid.getAdapter().getItem(0));
        // Store prices 9.99, 23.99, 35.99 and 41.40, each shown per month.
        int[] ids = {R.id.decimal_price1, R.id.point1, R.id.total_price1, R.id.decimal_price_three_months, R.id.point_three_months,
                R.id.total_price2, R.id.decimal_price_six_months, R.id.point_six_months, R.id.total_price3, R.id.decimal_price_year,
                R.id.point_year, R.id.total_price4};
        // Each plan shows the dollars and cents of its monthly price, then the total. Cents are
        // cut, not rounded: 23.99 / 3 = 7.996 shows 7 99 and 35.99 / 6 = 5.998 shows 5 99, while
        // 41.40 / 12 comes to exactly 3.45.
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(text(id)).append(' ');
        }
        assertEquals("$9 99 $9.99 $7 99 $23.99 $5 99 $35.99 $3 45 $41.40 ", shown.toString());
    }

    @Test
    public void closedScreenKeepsNoSocketHandlers() {
        // Counts socket handlers before a create-and-destroy cycle; an equal count afterwards
        // means the screen removed every handler it registered.
        int handlers = Support.socketHandlers();
        Robolectric.buildActivity(ProfileActivity.class).setup().destroy();
        assertEquals(handlers, Support.socketHandlers());
    }

    @Test
    public void planTapRefusedWhenRootedOrOfflineElseStartsBilling() {
        open();
        // The test-keys build tag makes the device count as rooted: the tap gives a toast and no
        // billing dialog.
        ShadowBuild.setTags("test-keys");
        profile.findViewById(R.id.monthly_plan).performClick();
        assertEquals("Rooted devices are not allowed to subscribe", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ShadowBuild.setTags("release-keys");
        ConnectivityManager cm = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the tap opens Wi-Fi settings and shows a toast, again without a
        // dialog; the saved NetworkInfo is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        profile.findViewById(R.id.three_months_plan).performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(profile).getNextStartedActivity().getAction());
        assertEquals("Connect to Internet first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(cm).setActiveNetworkInfo(network);
        profile.findViewById(R.id.three_days_trial_button).performClick();
        // Only this tap, made with a release build and a network, reaches the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Support.pass();
        // With no store the flow ends without a purchase, which closes the dialog.
        assertFalse(loading.isShowing());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void buyingAPlanMakesVipOnlyWhenStoreAndServerConfirmIt() throws Exception {
        open();
        // With an empty store the billing flow finds nothing bought, and the user stays FREE.
        profile.findViewById(R.id.monthly_plan).performClick();
        Support.pass();
        assertEquals("FREE", text(R.id.subscription_type_textview));

        // Paid in the store, but the server was never told: it refuses, and details are asked again.
        String token = storeHolds("1_month");
        profile.findViewById(R.id.monthly_plan).performClick();
        // The email row turning visible marks the server's answer, which here leaves the user
        // FREE.
        Support.waitUntil("server answered", () -> profile.findViewById(R.id.email_row).getVisibility() == View.VISIBLE);
        assertEquals("FREE", text(R.id.subscription_type_textview));
        assertFalse(Application.getApiClient().pro);

        // Thirty days ahead is 30 × 86,400,000 ms. With the server and the store now holding the
        // same token, the next tap makes the user VIP and hides the offers.
        Support.server().addSubscription(token, System.currentTimeMillis() + 30 * 86_400_000L, "SUBSCRIPTION_STATE_ACTIVE", true);
        profile.findViewById(R.id.monthly_plan).performClick();
        Support.waitUntil("VIP", () -> text(R.id.subscription_type_textview).equals("VIP"));
        assertTrue(Application.getApiClient().pro);
        assertEquals(View.GONE, profile.findViewById(R.id.offers_scrollview).getVisibility());

        // Offers hands its confirmed purchase on for acknowledgement, which closes its dialog.
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        Support.pass();
        // A six-month purchase confirmed with a one-day expiry; after the tap, the client's
        // purchaseToken becomes this token.
        String offersToken = storeHolds("6_month");
        Support.server().addSubscription(offersToken, System.currentTimeMillis() + 86_400_000L, "SUBSCRIPTION_STATE_ACTIVE", true);
        offers.findViewById(R.id.six_months_plan).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        Support.waitUntil("acknowledged", () -> !loading.isShowing());
        assertEquals(offersToken, Application.getApiClient().purchaseToken);
    }

    @Test
    public void vipSeesSubscriptionDevicesAndSavesEmail() {
        // An expiry 3 days and 1 hour ahead shows as 3 Days, and a VIP counts 1 of 6 devices,
        // against 0 / 1 for a free user.
        vip("active-", 3 * 86_400_000L + 3_600_000L, "SUBSCRIPTION_STATE_ACTIVE", true);
        Support.waitUntil("devices", () -> text(R.id.active_devices_textview).equals("1 / 6"));
        assertEquals("VIP", text(R.id.subscription_type_textview));
        assertEquals("3 Days", text(R.id.next_billing_cycle_textview));
        assertEquals("Enable", text(R.id.auto_renew_status_textview));
        // The plan held now, 1_month, is disabled while a longer plan stays enabled.
        assertFalse(profile.findViewById(R.id.monthly_plan).isEnabled());
        assertTrue(profile.findViewById(R.id.year_plan).isEnabled());

        EditText email = profile.findViewById(R.id.email_edittext);
        // An address without @ is refused with a toast and the field stays editable. A valid one
        // locks the field, relabels the button Edit, and ends up stored after the Email updated
        // toast.
        email.setText("me at example.com");
        profile.findViewById(R.id.confirm_email_button).performClick();
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        assertTrue(email.isEnabled());
        email.setText("me@example.com");
        profile.findViewById(R.id.confirm_email_button).performClick();
        assertFalse(email.isEnabled());
        assertEquals("Edit", text(R.id.confirm_email_button));
        Support.waitUntil("email saved", () -> "Email updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("me@example.com", Preferences.getString("email", ""));
    }

    @Test
    public void subscriptionNotesForRenewOffGraceAndUnknownToken() {
        // 5,400,000 ms is an hour and a half, shown in whole hours as 1 Hours; with auto-renew
        // off, the status reads Disable and the note is a Warning.
        vip("renew-off-", 5_400_000L, "SUBSCRIPTION_STATE_ACTIVE", false);
        assertEquals("1 Hours", text(R.id.next_billing_cycle_textview));
        assertEquals("Disable", text(R.id.auto_renew_status_textview));
        assertEquals("Warning!", text(R.id.note_type));

        // A subscription in its grace period gives an Error note instead.
        vip("grace-", 86_400_000L, "SUBSCRIPTION_IN_GRACE_PERIOD", true);
        assertEquals("Error!", text(R.id.note_type));

        // A token the store never confirmed gets the empty record: the screen stays as it was.
        Application.getApiClient().purchaseToken = "unknown-" + System.nanoTime();
        open();
        Support.waitUntil("details", () -> profile.findViewById(R.id.email_row).getVisibility() == View.VISIBLE);
        assertEquals("loading ...", text(R.id.next_billing_cycle_textview));
        assertEquals(View.GONE, profile.findViewById(R.id.top_sticky_note).getVisibility());
    }
}
