/*
 * Shows the account screen of a VPN client: plan type, renewal state, device count, connection
 * time, traffic totals, available countries and subscription offers, and runs purchases through
 * the Play Billing library. onCreate binds the views and fills them from Preferences, the shared
 * API client and Firebase Remote Config. It then starts three asynchronous sources: socket
 * requests whose acks are routed to the UI thread with runOnUiThread, socket connect and
 * disconnect listeners that drive a status banner, and a BillingClient whose setup callback loads
 * prices into the four offer cards. Tapping an offer card launches a billing flow; each purchase
 * update is reported to the server, and a positive ack marks the client pro, may acknowledge the
 * purchase and refreshes the subscription details. onResume starts a once-a-second connection
 * timer and enables or greys out offer cards by the current product, while onPause and onDestroy
 * stop the timer, the socket listeners and the billing connection.
 */
package com.welralix.android.activity;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.socket.emitter.Emitter;

import com.prefs.store.Preferences;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.crashlytics.android.Crashlytics;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.adapter.CountryAdapter;
import com.welralix.android.vpn.VpnConnection;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onesignal.OneSignal;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are views looked up once in onCreate; the rest hold timers, billing data and socket
 * listeners that later callbacks share, so onCreate must run its lookups before any callback can
 * fire.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Both are replaced on every onResume and the runnable reposts itself each second; onPause
     * removes it through these fields, so they must still point to the pair that was posted.
     */
    Handler tickHandler;
    Runnable tickRunnable;
    /**
     * Epoch milliseconds read from the "vpn_start_time" preference; onResume treats a value of
     * zero or less as no running connection and starts no timer.
     */
    long vpnStartTime;
    /**
     * The field is swapped for a fresh dialog whenever the current one is dismissed, so code must
     * read this field each time rather than keep its own reference.
     */
    ProgressDialog progressDialog;
    /**
     * Refilled with all four SKUs before the price query in onBillingSetupFinished, and cleared to
     * the single chosen SKU by each plan-selection method.
     */
    List<String> skuList;
    CountryAdapter countryAdapter;
    /**
     * The same list instance is handed to CountryAdapter, so adding to it and then calling
     * notifyDataSetChanged is how new countries reach the grid.
     */
    List<String> countryCodes;
    FirebaseAnalytics analytics;
    /**
     * Formats an elapsed duration as a time of day; callers set the zone to GMT first so the
     * epoch-based Date is not shifted by the local offset.
     */
    SimpleDateFormat durationFormat;
    /**
     * Filled by the SKU query callback, one per plan, and passed to setSkuDetails when that plan's
     * card is tapped; each is null until the query has returned its SKU.
     */
    SkuDetails monthlyDetails;
    SkuDetails threeMonthDetails;
    SkuDetails sixMonthDetails;
    SkuDetails yearDetails;

    /**
     * Built and connected in onCreate and ended in onDestroy; the plan-selection methods check
     * isReady before launching a flow.
     */
    private BillingClient billingClient;
    /**
     * Runs the delayed hide of the connection banner; updateConnectionUi clears all of its pending
     * callbacks when the link drops.
     */
    private final Handler bannerHandler = new Handler();
    /**
     * Kept as fields because onDestroy must pass these same instances to off to unregister them
     * from the socket.
     */
    private final Emitter.Listener connectListener = args -> ProfileActivity.this.onConnected(args),
            disconnectListener = args -> ProfileActivity.this.onDisconnected(args);

    TextView noteType;
    TextView note;
    TextView subscriptionTypeTextView;
    TextView nextBillingCycleTextView;
    TextView autoRenewStatusTextView;
    TextView activeDevicesTextView;
    TextView vpnStatusTextView;
    TextView vpnActiveDurationTextView;
    TextView limitationTextView;
    TextView securedTrafficTextView;
    TextView securedMinutesTextView;
    TextView freeTrialHeadTextView;
    TextView decimalPrice1;
    TextView point1;
    TextView totalPrice1;
    TextView decimalPriceThreeMonths;
    TextView pointThreeMonths;
    TextView totalPrice2;
    TextView decimalPriceSixMonths;
    TextView pointSixMonths;
    TextView totalPrice3;
    TextView decimalPriceYear;
    TextView pointYear;
    TextView totalPrice4;
    TextView errorMessage;
    Button confirmEmailButton;
    Button upgradeDowngradeButton;
    EditText emailEditText;
    TableRow upgradeDowngradeRow;
    TableRow vpnActiveDurationRow;
    TableRow autoRenewRow;
    TableRow emailRow;
    RelativeLayout topStickyNote;
    RelativeLayout freePlan;
    RelativeLayout monthlyPlan;
    RelativeLayout threeMonthsPlan;
    RelativeLayout sixMonthsPlan;
    RelativeLayout yearPlan;
    LinearLayout threeDaysTrialButton;
    LinearLayout errorMessageContainer;
    HorizontalScrollView offersScrollView;
    ScrollView scrollView;
    ProgressBar errorProgressBar;
    GridView countryGridView;

    // Kinds of message shown in the sticky note at the top of the screen
    static final class NoteType {

        /**
         * Values passed to showNote to pick the label and background colour; any other int keeps
         * whatever label and colour the note already had.
         */
        public static final int WARNING = 1;
        public static final int ERROR = 2;
        public static final int INFO = 3;

        protected NoteType() {
        }
    }

    /**
     * Builds the whole screen in one pass; order matters where later steps use earlier fields, for
     * example the adapter observer reads countryGridView and scrollView, and the billing callbacks
     * read the plan views and progressDialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The light navigation bar flag is applied only from API 26 (Android O) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        this.analytics = FirebaseAnalytics.getInstance(this);
        // The dialog is not cancelable, so only code that calls dismiss can close it; the billing
        // and purchase callbacks and the plan-selection methods do this.
        this.progressDialog = new ProgressDialog(this, R.style.ProgressBarDialogStyle);
        this.progressDialog.setMessage("Loading. Please wait...");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setProgressStyle(R.style.Theme_AppCompat_Light);
        this.progressDialog.setCancelable(false);
        // After each dismissal a new dialog with identical settings replaces the field and gets
        // this same listener, so the next show() works on a fresh instance that behaves the same
        // way when it is dismissed.
        this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                progressDialog = new ProgressDialog(ProfileActivity.this, R.style.ProgressBarDialogStyle);
                progressDialog.setMessage("Loading. Please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(R.style.Theme_AppCompat_Light);
                progressDialog.setCancelable(false);
                progressDialog.setOnDismissListener(this);
            }
        });
        this.skuList = new ArrayList<>();
        this.vpnStartTime = Preferences.getLong("vpn_start_time");
        this.durationFormat = new SimpleDateFormat("HH:mm:ss");
        this.topStickyNote = findViewById(R.id.top_sticky_note);
        this.noteType = findViewById(R.id.note_type);
        this.note = findViewById(R.id.note);
        this.scrollView = findViewById(R.id.scroll_view);
        this.subscriptionTypeTextView = findViewById(R.id.subscription_type_textview);
        this.nextBillingCycleTextView = findViewById(R.id.next_billing_cycle_textview);
        this.autoRenewStatusTextView = findViewById(R.id.auto_renew_status_textview);
        this.activeDevicesTextView = findViewById(R.id.active_devices_textview);
        this.vpnStatusTextView = findViewById(R.id.vpn_status_textview);
        this.vpnActiveDurationTextView = findViewById(R.id.vpn_active_duration_textview);
        this.limitationTextView = findViewById(R.id.limitation_textview);
        this.securedTrafficTextView = findViewById(R.id.secured_traffic_textview);
        this.securedMinutesTextView = findViewById(R.id.secured_minutes_textview);
        this.vpnActiveDurationRow = findViewById(R.id.vpn_active_duration_row);
        this.autoRenewRow = findViewById(R.id.auto_renew_row);
        this.upgradeDowngradeRow = findViewById(R.id.upgrade_downgrade_row);
        this.upgradeDowngradeButton = findViewById(R.id.upgrade_downgrade_button);
        this.offersScrollView = findViewById(R.id.offers_scrollview);
        this.freePlan = findViewById(R.id.free_plan);
        this.monthlyPlan = findViewById(R.id.monthly_plan);
        this.threeMonthsPlan = findViewById(R.id.three_months_plan);
        this.sixMonthsPlan = findViewById(R.id.six_months_plan);
        this.yearPlan = findViewById(R.id.year_plan);
        this.decimalPrice1 = findViewById(R.id.decimal_price1);
        this.point1 = findViewById(R.id.point1);
        this.totalPrice1 = findViewById(R.id.total_price1);
        this.decimalPriceThreeMonths = findViewById(R.id.decimal_price_three_months);
        this.pointThreeMonths = findViewById(R.id.point_three_months);
        this.totalPrice2 = findViewById(R.id.total_price2);
        this.decimalPriceSixMonths = findViewById(R.id.decimal_price_six_months);
        this.pointSixMonths = findViewById(R.id.point_six_months);
        this.totalPrice3 = findViewById(R.id.total_price3);
        this.decimalPriceYear = findViewById(R.id.decimal_price_year);
        this.pointYear = findViewById(R.id.point_year);
        this.totalPrice4 = findViewById(R.id.total_price4);
        this.emailRow = findViewById(R.id.email_row);
        this.emailEditText = findViewById(R.id.email_edittext);
        this.confirmEmailButton = findViewById(R.id.confirm_email_button);
        this.threeDaysTrialButton = findViewById(R.id.three_days_trial_button);
        this.errorMessageContainer = findViewById(R.id.error_message_container);
        this.errorProgressBar = findViewById(R.id.error_progress_bar);
        this.errorMessage = findViewById(R.id.error_message);
        this.countryGridView = findViewById(R.id.country_gridview);
        this.freeTrialHeadTextView = findViewById(R.id.free_trail_button_head_textview);
        this.countryCodes = new ArrayList<>();
        this.countryAdapter = new CountryAdapter(this, this.countryCodes);
        this.countryGridView.setAdapter(this.countryAdapter);
        this.countryGridView.setOnItemClickListener((parent, view, position, id) -> ProfileActivity.this.onCountryClicked(parent, view, position, id));
        // Runs each time the adapter is notified, which onCountriesReceived triggers through
        // refreshCountryGrid.
        this.countryAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public final void onChanged() {
                super.onChanged();
                // Resize the grid so that all countries fit inside the outer scroll view
                View view = countryAdapter.getView(0, null, countryGridView);
                // Measuring with zero specs lets the first item report its natural height, which
                // is then used as the height of every row.
                view.measure(0, 0);
                // Rows are counted for six columns: for 20 codes fullRows is 3, and with items 100
                // px tall, 10 px spacing and 8 px padding top and bottom the height is 100 * (3 +
                // 2) + 10 * 3 + 16 = 546 px.
                int fullRows = countryCodes.size() / 6;
                int gridHeight = ((view.getMeasuredHeight() * (fullRows + 2)) + (countryGridView.getVerticalSpacing() * fullRows) + countryGridView.getPaddingTop() + countryGridView.getPaddingBottom());
                // The scroll position is saved before the height change and scrolled back to
                // afterwards, so resizing the grid does not move the page.
                int scrollY = scrollView.getScrollY();
                ViewGroup.LayoutParams layoutParams = countryGridView.getLayoutParams();
                layoutParams.height = gridHeight;
                countryGridView.setLayoutParams(layoutParams);
                scrollView.smoothScrollTo(0, scrollY);
                scrollView.requestFocus();
            }
        });
        // The pro flag on the shared API client decides most of what follows; the billing setup
        // callback applies the same labels again when it finishes.
        this.subscriptionTypeTextView.setText(Application.getApiClient().pro ? "VIP" : "FREE");
        VpnConnection vpnConnection = Application.getProfileManager().currentConnection;
        // Only a connection in the UP state counts as connected; a null connection or any other
        // state shows the disconnected label and hides the duration row.
        if (vpnConnection == null || vpnConnection.state != VpnConnection.ConnectionState.UP) {
            this.vpnStatusTextView.setText("DISCONNECT");
            this.vpnActiveDurationRow.setVisibility(View.GONE);
        } else {
            this.vpnStatusTextView.setText("CONNECTED");
            // Example: a start 3,725,000 ms ago gives Date(3725000), which formats in GMT as
            // 01:02:05.
            long elapsedMillis = System.currentTimeMillis() - this.vpnStartTime;
            this.durationFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            this.vpnActiveDurationTextView.setText(this.durationFormat.format(new Date(elapsedMillis)));
        }
        if (Application.getApiClient().pro) {
            // "0 / 6" is a placeholder until fetchTotalDevices gets its reply, which
            // showActiveDevices writes over.
            this.activeDevicesTextView.setText("0 / 6");
            this.offersScrollView.setVisibility(View.GONE);
            if (Application.getApiClient().autoRenewing) {
                this.autoRenewStatusTextView.setText("Enable");
            } else {
                this.autoRenewStatusTextView.setText("Disable");
                showNote(NoteType.WARNING, "Auto Renew is Disabled, Click to Enable it to avoid service interruption");
                // With auto-renew off, tapping the note opens the store subscription page for the
                // saved SKU, and tapping the status text forwards to the note through
                // performClick, so both lead to the same place.
                this.topStickyNote.setOnClickListener(view -> ProfileActivity.this.openSubscriptionManagement3(view));
                this.autoRenewStatusTextView.setOnClickListener(view -> ProfileActivity.this.onNoteClicked2(view));
            }
            this.autoRenewRow.setVisibility(View.VISIBLE);
            fetchTotalDevices();
            this.nextBillingCycleTextView.setText("loading ...");
        } else {
            this.autoRenewRow.setVisibility(View.GONE);
            this.nextBillingCycleTextView.setText("Forever FREE");
            // Free accounts count only this device: 1 / 1 when its connection is UP, otherwise 0 /
            // 1.
            this.activeDevicesTextView.setText((vpnConnection != null && vpnConnection.state == VpnConnection.ConnectionState.UP ? 1 : 0) + " / 1");
        }
        // The Remote Config value "free_time_limit" is shown as delivered, with no parsing or
        // range check.
        this.limitationTextView.setText(Application.getApiClient().pro ? "UNLIMITED" : FirebaseRemoteConfig.getInstance().getString("free_time_limit") + " Hour Per Connection");
        // The "free_trail_period" value from Remote Config is inserted into the string resource's
        // format pattern using a fixed English locale.
        this.freeTrialHeadTextView.setText(String.format(Locale.ENGLISH, getString(R.string.get_3_days_free_trial_profile), FirebaseRemoteConfig.getInstance().getString("free_trail_period")));
        // "vpn_all_time" is treated as milliseconds and rounded up to whole minutes: 90,500 ms is
        // about 1.51 minutes and shows as 2.
        this.securedMinutesTextView.setText(String.valueOf((int) Math.ceil(Preferences.getLong("vpn_all_time") / 1000.0d / 60.0d)));
        long totalTraffic = Preferences.getLong("total_traffic");
        String trafficText;
        // Values of zero or less skip the logarithm step, because log10 of 0 is negative infinity.
        if (totalTraffic <= 0) {
            trafficText = "0";
        } else {
            // Human readable size with 1024 based units
            String[] units = {"B", "KB", "MB", "GB", "TB"};
            double bytes = totalTraffic;
            // The index is the whole part of log base 1024: 1,572,864 bytes gives about 2.05, so
            // index 2, and 1,572,864 / 1024² = 1.5 shows as "1.5 MB", with at most one decimal.
            int unitIndex = (int) (Math.log10(bytes) / Math.log10(1024.0d));
            trafficText = new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024.0d, unitIndex)) + " " + units[unitIndex];
        }
        this.securedTrafficTextView.setText(trafficText);
        final Handler handler = new Handler();
        // Moves the offers row 30 px right every 5 ms until it cannot scroll further, so the user
        // sees every plan go by; it starts 300 ms after onCreate and again from startTrialScroll.
        final Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                ProfileActivity.this.offersScrollView.smoothScrollBy(30, 0);
                if (ProfileActivity.this.offersScrollView.canScrollHorizontally(1)) {
                    handler.postDelayed(this, 5);
                } else {
                    // At the right end no further post is made, and removeCallbacks also drops any
                    // copy still queued on this handler.
                    handler.removeCallbacks(this);
                }
            }
        };
        handler.postDelayed(runnable, 300);
        // The year card starts with the thick border, marking it as the selected plan before any
        // tap.
        this.yearPlan.setBackgroundResource(R.drawable.outter_border);
        this.monthlyPlan.setOnClickListener(view -> ProfileActivity.this.select1MonthPlan(view));
        this.threeMonthsPlan.setOnClickListener(view -> ProfileActivity.this.select3MonthPlan(view));
        this.sixMonthsPlan.setOnClickListener(view -> ProfileActivity.this.select6MonthPlan(view));
        this.yearPlan.setOnClickListener(view -> ProfileActivity.this.selectYearPlan(view));
        // Countries are requested with no payload; the ack passes the JSON array to
        // onCountriesReceived.
        Application.getSocket().emit(getString(R.string.get_available_countries), null, args -> ProfileActivity.this.onCountriesReceived(args));
        // The "is_connected" preference defaults to true, so the disconnected banner appears at
        // start only when onDisconnected stored false earlier.
        if (!Preferences.getBoolean("is_connected", true)) {
            setConnectionStatus(false);
        }
        // These registrations are paired with the off calls in onDestroy, which use the same
        // listener fields.
        Application.getSocket().on("connect", connectListener);
        Application.getSocket().on("disconnect", disconnectListener);
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        // Every purchase update from any billing flow launched here goes to onPurchasesUpdated2.
        builder.setListener((billingResult, purchases) -> ProfileActivity.this.onPurchasesUpdated2(billingResult, purchases));
        this.billingClient = builder.build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public final void onBillingServiceDisconnected() {
                // Reconnects with this same listener, so a successful reconnection runs
                // onBillingSetupFinished again and repeats the price query and the label refresh.
                billingClient.startConnection(this);
            }

            @Override
            public final void onBillingSetupFinished(BillingResult billingResult) {
                // When the client is not ready nothing happens: prices stay unset and the progress
                // dialog is left as it was.
                if (billingClient.isReady()) {
                    skuList.clear();
                    skuList.add("1_month");
                    skuList.add("3_month");
                    skuList.add("6_month");
                    skuList.add("12_month");
                    // All four plan SKUs are queried in one "subs" request; the callback passes
                    // both the setup result and the query result to onSkuDetails.
                    SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
                    paramsBuilder.setSkusList(skuList).setType("subs");
                    billingClient.querySkuDetailsAsync(paramsBuilder.build(), (billingResult2, list) -> {
                        onSkuDetails(billingResult, billingResult2, list);
                    });
                    // Applies the same pro labels and auto-renew handling as onCreate; both
                    // branches close the progress dialog if it is showing.
                    if (Application.getApiClient().pro) {
                        subscriptionTypeTextView.setText("VIP");
                        limitationTextView.setText("UNLIMITED");
                        if (Application.getApiClient().autoRenewing) {
                            autoRenewStatusTextView.setText("Enable");
                        } else {
                            autoRenewStatusTextView.setText("Disable");
                            showNote(NoteType.WARNING, "Auto Renew is Disabled, Click to Enable it to avoid service interruption");
                            topStickyNote.setOnClickListener(view -> openSubscriptions(view));
                            autoRenewStatusTextView.setOnClickListener(view -> clickStickyNote(view));
                        }
                        // 0 and 8 are the values of View.VISIBLE and View.GONE, so the row is
                        // shown for pro users and removed for free users.
                        autoRenewRow.setVisibility(0);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        autoRenewRow.setVisibility(8);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }

            // Fills the four offer cards: each card shows a per-month price split into a whole
            // part with the currency symbol and two-digit cents, plus the text from c() as the
            // full price.
            private void onSkuDetails(BillingResult billingResult, BillingResult skuBillingResult, List<SkuDetails> skuDetailsList) {
                String currencySymbol;
                // Returns with no card filled when billingResult.a is nonzero or the list is null.
                if (billingResult.a != 0 || skuDetailsList == null) {
                    return;
                }
                String centsPrefix = "";
                if (skuDetailsList.size() > 0) {
                    // One currency symbol, taken from the first entry's "price_currency_code", is
                    // used for all four cards; an empty list leaves it empty.
                    currencySymbol = Currency.getInstance(skuDetailsList.get(0).a.optString("price_currency_code")).getSymbol();
                } else {
                    currencySymbol = "";
                }
                // Each plan shows its price per month split into whole units and cents
                for (SkuDetails skuDetails : skuDetailsList) {
                    // Reset for each item so a zero prefix set for one plan does not carry into
                    // the next.
                    centsPrefix = "";
                    String sku = skuDetails.a();
                    // Unknown SKUs match no case and are ignored.
                    switch (sku) {
                        case "1_month":
                            monthlyDetails = skuDetails;
                            // The value is divided by 1,000,000 to get a price in whole currency.
                            // The cents come from the micros in whole numbers, truncated; a float's
                            // fraction can fall just short (9.99 would show as 9.98).
                            float monthlyPrice = ((float) skuDetails.d()) / 1000000.0f;
                            // Example: d() = 4,990,000 gives 4,990,000 / 10,000 = 499 and 499 %
                            // 100 = 99 cents, while the whole part is (int) 4.99 = 4, so the card
                            // shows the symbol with "4" and "99".
                            int cents = (int) (skuDetails.d() / 10000 % 100);
                            // Single-digit cents get a leading zero: d() = 5,050,000 gives 505 %
                            // 100 = 5, shown as "05".
                            if (cents < 10 && cents >= 0) {
                                centsPrefix = "0";
                            }
                            decimalPrice1.setText(currencySymbol + ((int) monthlyPrice));
                            point1.setText(centsPrefix + cents);
                            totalPrice1.setText(skuDetails.c());
                            break;
                        case "3_month":
                            threeMonthDetails = skuDetails;
                            float threeMonthPrice = ((float) skuDetails.d()) / 1000000.0f;
                            float threeMonthPerMonth = threeMonthPrice / 3.0f;
                            // The total is divided by 3 in whole numbers before the cents step:
                            // 12,990,000 / 3 = 4,330,000, / 10,000 = 433, % 100 = 33, and the
                            // whole part is (int) (12.99 / 3) = 4.
                            int cents2 = (int) (skuDetails.d() / 3 / 10000 % 100);
                            if (cents2 < 10 && cents2 >= 0) {
                                centsPrefix = "0";
                            }
                            decimalPriceThreeMonths.setText(currencySymbol + ((int) threeMonthPerMonth));
                            pointThreeMonths.setText(centsPrefix + cents2);
                            totalPrice2.setText(skuDetails.c());
                            break;
                        case "6_month":
                            sixMonthDetails = skuDetails;
                            float sixMonthPrice = ((float) skuDetails.d()) / 1000000.0f;
                            float sixMonthPerMonth = sixMonthPrice / 6.0f;
                            // Same steps over six months: 29,990,000 / 6 = 4,998,333, / 10,000 =
                            // 499, % 100 = 99, and the whole part is (int) (29.99 / 6) = (int)
                            // 4.998 = 4.
                            int cents3 = (int) (skuDetails.d() / 6 / 10000 % 100);
                            if (cents3 < 10 && cents3 >= 0) {
                                centsPrefix = "0";
                            }
                            decimalPriceSixMonths.setText(currencySymbol + ((int) sixMonthPerMonth));
                            pointSixMonths.setText(centsPrefix + cents3);
                            totalPrice3.setText(skuDetails.c());
                            break;
                        case "12_month":
                            yearDetails = skuDetails;
                            float yearPrice = ((float) skuDetails.d()) / 1000000.0f;
                            float yearPerMonth = yearPrice / 12.0f;
                            // Over twelve months: 47,990,000 / 12 = 3,999,166, / 10,000 = 399, %
                            // 100 = 99, and the whole part is (int) (47.99 / 12) = (int) 3.999 =
                            // 3, shown as "3" and "99".
                            int cents4 = (int) (skuDetails.d() / 12 / 10000 % 100);
                            if (cents4 < 10 && cents4 >= 0) {
                                centsPrefix = "0";
                            }
                            decimalPriceYear.setText(currencySymbol + ((int) yearPerMonth));
                            pointYear.setText(centsPrefix + cents4);
                            totalPrice4.setText(skuDetails.c());
                            break;
                    }
                }
            }

            // Set as the note's click action when onBillingSetupFinished finds auto-renew
            // disabled.
            private void openSubscriptions(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", Preferences.getString("sku", ""), ProfileActivity.this.getPackageName())));
                // The URL carries the SKU stored under "sku" and this app's package name.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ProfileActivity.this.startActivity(intent);
            }

            // Lets the status text reuse whatever click listener the note holds at the time of the
            // tap.
            private void clickStickyNote(View view) {
                topStickyNote.performClick();
            }
        });
        // The trial button restarts the offer auto-scroll and taps the year card, which highlights
        // it and runs the year purchase steps in selectYearPlan.
        this.threeDaysTrialButton.setOnClickListener(view -> ProfileActivity.this.startTrialScroll(handler, runnable, view));
        // Hidden for pro users and for anyone with a stored "has_purchased" flag.
        if (Application.getApiClient().pro || Preferences.getBoolean("has_purchased", false)) {
            this.threeDaysTrialButton.setVisibility(8);
        }
        this.upgradeDowngradeButton.setOnClickListener(view -> ProfileActivity.this.toggleOffers(view));
        this.confirmEmailButton.setOnClickListener(view -> ProfileActivity.this.onConfirmEmailClicked(view));
        String str2 = Preferences.getString("email", "");
        // The email is shown locked with an "Edit" button only for pro users with a saved email;
        // onConfirmEmailClicked turns the field back into edit mode.
        if (Application.getApiClient().pro && !str2.isEmpty()) {
            this.emailEditText.setText(str2);
            this.emailEditText.setEnabled(false);
            this.emailEditText.setTextColor(getResources().getColor(R.color.gray_500));
            this.confirmEmailButton.setText("Edit");
            this.emailRow.setVisibility(0);
        }
    }

    /**
     * Stops the duration tick while the screen is not in front; onResume creates and posts a new
     * one.
     */
    @Override
    public void onPause() {
        if (this.tickHandler != null) {
            this.tickHandler.removeCallbacks(this.tickRunnable);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so the timer uses the start time stored at that moment rather
        // than the one read in onCreate.
        this.vpnStartTime = Preferences.getLong("vpn_start_time");
        this.tickHandler = new Handler();
        this.tickRunnable = () -> ProfileActivity.this.updateVpnDuration();
        // The first tick comes one second after resume; updateVpnDuration then reposts itself
        // every second.
        if (this.vpnStartTime > 0) {
            this.tickHandler.postDelayed(this.tickRunnable, 1000L);
        } else {
            this.tickHandler.removeCallbacks(this.tickRunnable);
            this.vpnStatusTextView.setText("DISCONNECT");
            this.vpnActiveDurationRow.setVisibility(View.GONE);
            if (Application.getApiClient().pro) {
                fetchTotalDevices();
            } else {
                this.activeDevicesTextView.setText("0 / 1");
            }
        }
        // Free users get no upgrade row, a greyed-out free card and no subscription lookup, since
        // the method returns here.
        if (!Application.getApiClient().pro) {
            this.upgradeDowngradeRow.setVisibility(View.GONE);
            disablePlan(this.freePlan);
            return;
        }
        // The reply arrives through onDetailsResponse and is shown by showSubscriptionDetails.
        fetchSubscriptionDetails();
        this.upgradeDowngradeRow.setVisibility(View.VISIBLE);
        // Only "1_month", "3_month" and "6_month" are tested here. "12_month" and any other value
        // fall to the default branch, which disables the year plan.
        // The plan the user already has cannot be selected again
        switch (Application.getApiClient().productId) {
            case "1_month":
                disablePlan(this.monthlyPlan);
                enablePlan(this.threeMonthsPlan);
                enablePlan(this.sixMonthsPlan);
                enablePlan(this.yearPlan);
                return;
            case "3_month":
                enablePlan(this.monthlyPlan);
                disablePlan(this.threeMonthsPlan);
                enablePlan(this.sixMonthsPlan);
                enablePlan(this.yearPlan);
                return;
            case "6_month":
                enablePlan(this.monthlyPlan);
                enablePlan(this.threeMonthsPlan);
                disablePlan(this.sixMonthsPlan);
                enablePlan(this.yearPlan);
                return;
            default:
                enablePlan(this.monthlyPlan);
                enablePlan(this.threeMonthsPlan);
                enablePlan(this.sixMonthsPlan);
                disablePlan(this.yearPlan);
                return;
        }
    }

    /**
     * Sets the label and background colour by type, then the text, and makes the note visible;
     * callers set the note's click action themselves.
     */
    private void showNote(int type, String noteText) {
        switch (type) {
            case NoteType.WARNING:
                this.noteType.setText("Warning!");
                this.topStickyNote.setBackgroundColor(getResources().getColor(R.color.warning_background));
                break;
            case NoteType.ERROR:
                this.noteType.setText("Error!");
                this.topStickyNote.setBackgroundColor(getResources().getColor(R.color.error_background));
                break;
            case NoteType.INFO:
                this.noteType.setText("Info!");
                this.topStickyNote.setBackgroundColor(getResources().getColor(R.color.info_background));
                break;
        }
        this.note.setText(noteText);
        this.topStickyNote.setVisibility(View.VISIBLE);
    }

    private void startTrialScroll(Handler scrollHandler, Runnable scrollRunnable, View view) {
        // Uses the same handler and runnable as the auto-scroll in onCreate, so posting again
        // restarts the scroll after 300 ms even when it had already stopped.
        scrollHandler.postDelayed(scrollRunnable, 300);
        this.yearPlan.performClick();
    }

    /**
     * Set as the note's click action for the grace-period error shown by showSubscriptionDetails.
     */
    private void openSubscriptionManagement(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", Preferences.getString("sku", ""), getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows the country name for the tapped code in the device's default language; for example
     * "DE" shows "Germany" under an English locale.
     */
    private void onCountryClicked(AdapterView<?> parent, View view, int pos, long id) {
        String countryCode = countryCodes.get(pos);
        Toast.makeText(getApplicationContext(), new Locale("", countryCode).getDisplayCountry(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Greys the card and stops clicks, focus and the enabled state; enablePlan reverses each of
     * these four settings.
     */
    private void disablePlan(RelativeLayout plan) {
        plan.setClickable(false);
        plan.setFocusable(false);
        plan.setEnabled(false);
        plan.setBackgroundColor(getResources().getColor(R.color.gray_200));
    }

    /**
     * For each purchase, copies its values into the shared API client, saves c() under "sku" for
     * the store links, and reports it to the server with the device id; each ack goes to
     * onPurchaseConfirmed together with its own purchase.
     */
    private void onPurchasesUpdated2(BillingResult result, List<Purchase> purchases) {
        if (purchases != null) {
            Iterator<Purchase> it = purchases.iterator();
            while (it.hasNext()) {
                Purchase purchase = it.next();
                Application.getApiClient().purchaseData = purchase.a;
                Application.getApiClient().signature = purchase.b;
                Application.getApiClient().productId = purchase.c();
                Application.getApiClient().purchaseToken = purchase.e();
                Application.getApiClient().orderId = purchase.a();
                Application.getApiClient().purchaseTime = purchase.d();
                Application.getApiClient().autoRenewing = purchase.h();
                Preferences.putString("sku", purchase.c());
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("device_id", Application.getAndroidId());
                    jSONObject.put("payment_payload", purchase.a);
                    jSONObject.put("signature", purchase.b);
                } catch (JSONException e2) {
                    Crashlytics.logException(e2);
                }
                Application.getSocket().emit(getString(R.string.new_subscription), jSONObject, (io.socket.client.Ack) args -> ProfileActivity.this.onPurchaseConfirmed(purchase, args));
            }
        } else if (this.progressDialog.isShowing() && !isFinishing()) {
            this.progressDialog.dismiss();
        }
    }

    private void onPurchaseConfirmed(Purchase purchase, Object[] args) {
        // The server ack's first argument is read as a Boolean; true means the server accepted the
        // purchase.
        boolean booleanValue = ((Boolean) args[0]).booleanValue();
        if (booleanValue) {
            Application.getApiClient().pro = true;
            OneSignal.sendTag("user_type", "pro");
            // View changes go through runOnUiThread because this runs as a socket ack; the pro
            // flag and the OneSignal tag are set on the calling thread.
            runOnUiThread(() -> {
                this.subscriptionTypeTextView.setText("VIP");
                this.limitationTextView.setText("UNLIMITED");
                this.autoRenewRow.setVisibility(0);
                this.autoRenewStatusTextView.setText("Enable");
                this.offersScrollView.setVisibility(View.GONE);
                fetchTotalDevices();
            });
        }
        // The purchase is acknowledged only when g() is false and the server confirmed it; the
        // dialog is closed first, and the result goes to logSubscriptionInfo.
        if (!purchase.g() && booleanValue) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
            builder.setPurchaseToken(purchase.e());
            this.billingClient.acknowledgePurchase(builder.build(), billingResult -> logSubscriptionInfo(billingResult));
        }
        // Runs whatever the ack said, so the billing cycle and renewal rows refresh either way.
        fetchSubscriptionDetails();
    }

    /**
     * The format and date are captured when the subscription details arrived, so the toast shows
     * that expiry even if the text has changed since.
     */
    private void showExpiryDate(SimpleDateFormat simpleDateFormat, Date date, View view) {
        Toast.makeText(getApplicationContext(), "Expires on : " + simpleDateFormat.format(date), Toast.LENGTH_SHORT).show();
    }

    private void showSubscriptionDetails(JSONObject jSONObject) {
        this.emailRow.setVisibility(View.VISIBLE);
        try {
            // expire_time is epoch milliseconds, and the remaining time is its difference from
            // now.
            long j2 = jSONObject.getLong("expire_time");
            long currentTimeMillis = j2 - System.currentTimeMillis();
            long days = TimeUnit.MILLISECONDS.toDays(currentTimeMillis);
            long hours = TimeUnit.MILLISECONDS.toHours(currentTimeMillis);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(currentTimeMillis);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis);
            String str;
            // Picks the largest unit that is at least one: 2.5 days left shows "2 Days", 90
            // minutes shows "1 Hours", 45 s shows "45 Seconds"; 500 ms past expiry truncates to 0
            // and shows "0 Seconds", while further past gives "unknown".
            if (days >= 1) {
                str = ((int) Math.floor(days)) + " Days";
            } else if (hours >= 1) {
                str = ((int) Math.floor(hours)) + " Hours";
            } else if (minutes >= 1) {
                str = ((int) Math.floor(minutes)) + " Minutes";
            } else if (seconds >= 0) {
                str = ((int) Math.floor(seconds)) + " Seconds";
            } else {
                str = "unknown";
            }
            // Each getter throws when its key is missing or has the wrong type, which skips
            // everything below through the catch.
            boolean z = jSONObject.getBoolean("auto_renew");
            String string = jSONObject.getString("status");
            String string2 = jSONObject.getString("email");
            jSONObject.getBoolean("is_confirmed");
            // The email is saved before the early return, so the preference follows the server
            // value even when no subscription is shown.
            Preferences.putString("email", string2);
            // Zero expiry, no auto-renew and an empty status mean no subscription: the method
            // returns, leaving the billing text and note as they were.
            if (j2 == 0 && !z && string.isEmpty()) {
                return;
            }
            // A server email locks the field and offers "Edit"; an empty one leaves it editable
            // with "Save".
            if (!string2.isEmpty()) {
                this.emailEditText.setText(string2);
                this.emailEditText.setEnabled(false);
                this.emailEditText.setTextColor(getResources().getColor(R.color.gray_500));
                this.confirmEmailButton.setText("Edit");
            } else {
                this.emailEditText.setEnabled(true);
                this.emailEditText.setTextColor(getResources().getColor(R.color.blue_end));
                this.confirmEmailButton.setText("Save");
            }
            // The same text shown on screen is stored under "cache_time_til_expire".
            Preferences.putString("cache_time_til_expire", str);
            this.nextBillingCycleTextView.setText(str);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(j2);
            // The default zone makes the expiry toast show local time.
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            this.nextBillingCycleTextView.setOnClickListener(view -> ProfileActivity.this.showExpiryDate(simpleDateFormat, date, view));
            // With auto-renew off the warning note and its links are set up and the method
            // returns, so the grace-period check is not made.
            if (!z) {
                this.autoRenewStatusTextView.setText("Disable");
                showNote(NoteType.WARNING, "Auto Renew is Disabled, Click to Enable it to avoid service interruption");
                this.topStickyNote.setOnClickListener(view -> ProfileActivity.this.openSubscriptionManagement2((View) view));
                this.autoRenewStatusTextView.setOnClickListener(view -> ProfileActivity.this.onNoteClicked((View) view));
                return;
            }
            this.autoRenewStatusTextView.setText("Enable");
            // Clearing the listener stops the status text from opening the note once auto-renew is
            // on.
            this.autoRenewStatusTextView.setOnClickListener(null);
            // A grace-period status shows an error note that opens the store page; any other
            // status hides the note, which also removes an earlier warning.
            if (string.equals("SUBSCRIPTION_IN_GRACE_PERIOD")) {
                showNote(NoteType.ERROR, "To prevent disruptions to your account, Click this message to navigate to the Google Play subscription settings to fix your payment on Google Play");
                this.topStickyNote.setOnClickListener(view -> ProfileActivity.this.openSubscriptionManagement((View) view));
                return;
            }
            this.topStickyNote.setVisibility(View.GONE);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    private void setConnectionStatus(boolean status) {
        // runOnUiThread runs the update at once on the UI thread and posts it from any other, so
        // socket callbacks can call this.
        runOnUiThread(() -> ProfileActivity.this.updateConnectionUi(status));
    }

    private void onDetailsResponse(Object[] args) {
        // The ack's first argument is read as a JSONObject and shown on the UI thread.
        JSONObject details = (JSONObject) args[0];
        runOnUiThread(() -> ProfileActivity.this.showSubscriptionDetails(details));
    }

    private void onNoteClicked(View view) {
        this.topStickyNote.performClick();
    }

    /**
     * On success the field's current text is saved as the email; the server's message is shown as
     * a toast either way.
     */
    private void onEmailUpdateResult(JSONObject result) {
        try {
            boolean success = result.getBoolean("status");
            String message = result.getString("message");
            if (success) {
                Preferences.putString("email", this.emailEditText.getText().toString());
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateConnectionUi(boolean connected) {
        if (connected) {
            // The connected branch does not change visibility, so "Connected." only appears over a
            // banner a disconnect already showed; hideErrorBar removes it one second later.
            this.errorProgressBar.setVisibility(View.GONE);
            this.errorMessageContainer.setBackgroundColor(getResources().getColor(R.color.notification_connected_color));
            this.errorMessage.setText("Connected.");
            bannerHandler.postDelayed(() -> ProfileActivity.this.hideErrorBar(), 1000L);
            return;
        }
        // A hide still pending from an earlier connect must not take this bar away.
        bannerHandler.removeCallbacksAndMessages(null);
        // A disconnect makes the banner visible with a spinner and keeps it until a connect
        // schedules its hide.
        this.errorMessageContainer.setVisibility(View.VISIBLE);
        this.errorProgressBar.setVisibility(View.VISIBLE);
        this.errorMessageContainer.setBackgroundColor(getResources().getColor(R.color.notification_disconnected_color));
        this.errorMessage.setText("Disconnected from server, retrying.");
    }

    private void onDevicesResponse(Object[] args) {
        // The device count is written on the UI thread because this runs as a socket ack.
        runOnUiThread(() -> ProfileActivity.this.showActiveDevices(args));
    }

    /**
     * Set as the note's click action when showSubscriptionDetails finds auto-renew disabled.
     */
    private void openSubscriptionManagement2(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", Preferences.getString("sku", ""), getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void scrollToPlan(RelativeLayout plan) {
        // Example: a 1080 px window and a 400 px card give an offset of 340; with the card at x =
        // 1200 and scrollX 0, the target is 1200 - 340 = 860, leaving the card 340 px from the
        // left edge, centred in the window.
        int sideOffset = (getWindow().getDecorView().getWidth() - plan.getWidth()) / 2;
        int targetX = this.offersScrollView.getScrollX() > plan.getX() + plan.getWidth()
                ? ((int) plan.getX()) + sideOffset
                : ((int) plan.getX()) - sideOffset;
        ObjectAnimator.ofInt(this.offersScrollView, "scrollX", targetX).setDuration(300L).start();
    }

    private void showActiveDevices(Object[] args) {
        // The ack's first argument is read as an Integer; the limit shown after it is fixed at 6.
        int deviceCount = (Integer) args[0];
        this.activeDevicesTextView.setText(deviceCount + " / 6");
    }

    /**
     * Restores clicks, focus, the enabled state and a white background.
     */
    private void enablePlan(RelativeLayout plan) {
        plan.setClickable(true);
        plan.setFocusable(true);
        plan.setEnabled(true);
        plan.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    private void onEmailResponse(Object[] args) {
        // The reply is handled on the UI thread because onEmailUpdateResult touches views and
        // shows a toast.
        JSONObject result = (JSONObject) args[0];
        runOnUiThread(() -> ProfileActivity.this.onEmailUpdateResult(result));
    }

    /**
     * Works in two modes keyed on whether the field is enabled: a locked field is opened for
     * editing, an open field is validated and sent.
     */
    private void onConfirmEmailClicked(View view) {
        if (!this.emailEditText.isEnabled()) {
            this.confirmEmailButton.setText("Save");
            this.emailEditText.setEnabled(true);
            this.emailEditText.setTextColor(getResources().getColor(R.color.blue_end));
            this.emailEditText.setSelection(this.emailEditText.getText().length());
            this.emailEditText.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.emailEditText, InputMethodManager.SHOW_IMPLICIT);
            return;
        }
        if (!Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE).matcher(this.emailEditText.getText().toString()).matches() && !this.emailEditText.getText().toString().isEmpty()) {
            Toast.makeText(this, "Invalid Email", Toast.LENGTH_SHORT).show();
            return;
        }
        // The field is locked and the button set back to "Edit" before the server replies.
        this.confirmEmailButton.setText("Edit");
        this.emailEditText.setEnabled(false);
        this.emailEditText.setTextColor(getResources().getColor(R.color.gray_500));
        JSONObject request = new JSONObject();
        try {
            request.put("device_id", Application.getAndroidId());
            request.put("token", Application.getApiClient().purchaseToken);
            request.put("email", this.emailEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request carries the device id, the current purchase token and the typed email; the
        // reply goes to onEmailResponse.
        Application.getSocket().emit(getString(R.string.update_email), request, (io.socket.client.Ack) args -> ProfileActivity.this.onEmailResponse(args));
    }

    private void onDisconnected(Object[] args) {
        // Stored so the next onCreate shows the disconnected banner at once.
        Preferences.putBoolean("is_connected", false);
        setConnectionStatus(false);
    }

    /**
     * Receives the result of acknowledgePurchase from onPurchaseConfirmed; it removes the stored
     * "subscription_info" entry.
     */
    private static void logSubscriptionInfo(BillingResult billingResult) {
        Preferences.remove("subscription_info");
        StringBuilder sb = new StringBuilder();
        sb.append(billingResult.a);
        sb.append(" : ");
        sb.append(billingResult.b);
    }

    private void toggleOffers(View view) {
        // Each tap switches the offers row between shown and gone.
        this.offersScrollView.setVisibility(this.offersScrollView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void onConnected(Object[] args) {
        // Stored so the next onCreate does not show the disconnected banner.
        Preferences.putBoolean("is_connected", true);
        setConnectionStatus(true);
    }

    /**
     * Highlights the year card, thins the others and scrolls to it, then runs the same purchase
     * steps as the other plan methods with yearDetails.
     */
    private void selectYearPlan(View view) {
        this.monthlyPlan.setBackgroundResource(R.drawable.outter_border_thin);
        this.sixMonthsPlan.setBackgroundResource(R.drawable.outter_border_thin);
        this.threeMonthsPlan.setBackgroundResource(R.drawable.outter_border_thin);
        this.yearPlan.setBackgroundResource(R.drawable.outter_border);
        scrollToPlan(this.yearPlan);
        // When CommonUtils.isRooted(this) returns true, the purchase is refused with a toast before any network or
        // billing step.
        if (CommonUtils.isRooted(this)) {
            Toast.makeText(getApplicationContext(), "Rooted devices are not allowed to subscribe", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a network, Wi-Fi settings are opened, falling back to wireless settings when no
        // activity handles that; the toast shows in every case and no billing step runs.
        if (!Application.isNetworkConnected(this)) {
            try {
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            } catch (ActivityNotFoundException e2) {
                Crashlytics.logException(e2);
                try {
                    startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                } catch (ActivityNotFoundException e3) {
                    Crashlytics.logException(e3);
                }
            }
            Toast.makeText(getApplicationContext(), "Connect to Internet first", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown only if not already showing, and the purchase callbacks close it
            // later.
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
            this.skuList.clear();
            this.skuList.add("12_month");
            // If billingClient.isReady() is false, the dialog shown just above is closed again and an
            // error toast is shown.
            if (this.billingClient.isReady()) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                // The account id is the value from Application.getAndroidIdHash, so purchases from
                // this device carry the same id.
                builder.setAccountId(Application.getAndroidIdHash());
                builder.setSkuDetails(this.yearDetails);
                // A pro user's current product id and purchase token are named as the subscription
                // being replaced, with proration mode 2.
                if (Application.getApiClient().pro) {
                    builder.setOldSku(Application.getApiClient().productId, Application.getApiClient().purchaseToken);
                    builder.setReplaceSkusProrationMode(2);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(this.billingClient.launchBillingFlow(this, builder.build()));
            } else {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "There is a problem connecting to Google Billing Service", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same steps as selectYearPlan, with the six-month card highlighted and sixMonthDetails passed
     * to the billing flow.
     */
    private void select6MonthPlan(View view) {
        this.monthlyPlan.setBackgroundResource(R.drawable.outter_border_thin);
        this.threeMonthsPlan.setBackgroundResource(R.drawable.outter_border_thin);
        this.sixMonthsPlan.setBackgroundResource(R.drawable.outter_border);
        this.yearPlan.setBackgroundResource(R.drawable.outter_border_thin);
        scrollToPlan(this.sixMonthsPlan);
        // A rooted device is refused before any network or billing step, as in the other plan
        // methods.
        if (CommonUtils.isRooted(this)) {
            Toast.makeText(getApplicationContext(), "Rooted devices are not allowed to subscribe", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Application.isNetworkConnected(this)) {
            try {
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            } catch (ActivityNotFoundException e2) {
                Crashlytics.logException(e2);
                try {
                    startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                } catch (ActivityNotFoundException e3) {
                    Crashlytics.logException(e3);
                }
            }
            Toast.makeText(getApplicationContext(), "Connect to Internet first", Toast.LENGTH_SHORT).show();
        } else {
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
            this.skuList.clear();
            this.skuList.add("6_month");
            // When the client is not ready the dialog just shown is closed again and an error
            // toast appears.
            if (this.billingClient.isReady()) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setAccountId(Application.getAndroidIdHash());
                builder.setSkuDetails(this.sixMonthDetails);
                if (Application.getApiClient().pro) {
                    builder.setOldSku(Application.getApiClient().productId, Application.getApiClient().purchaseToken);
                    builder.setReplaceSkusProrationMode(2);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(this.billingClient.launchBillingFlow(this, builder.build()));
            } else {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "There is a problem connecting to Google Billing Service", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onCountriesReceived(Object[] args) {
        // The ack's first argument is read as an array of objects, each with a "country" string.
        JSONArray countries = (JSONArray) args[0];
        List<String> received = new ArrayList<>();
        try {
            for (int i = 0; i < countries.length(); i++) {
                String countryCode = countries.getJSONObject(i).getString("country");
                // Only codes of exactly two characters are kept: "US" is kept and "USA" dropped; a
                // parse error stops the loop, but codes kept before it are still added.
                if (countryCode.length() == 2) {
                    received.add(countryCode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // The codes are added and the adapter is notified on the UI thread, where the grid reads
        // them. This triggers the observer in onCreate that resizes the grid.
        runOnUiThread(() -> {
            ProfileActivity.this.countryCodes.addAll(received);
            ProfileActivity.this.refreshCountryGrid();
        });
    }

    /**
     * Same steps as selectYearPlan, with the three-month card highlighted and threeMonthDetails
     * passed to the billing flow.
     */
    private void select3MonthPlan(View view) {
        this.monthlyPlan.setBackgroundResource(R.drawable.outter_border_thin);
        this.threeMonthsPlan.setBackgroundResource(R.drawable.outter_border);
        this.sixMonthsPlan.setBackgroundResource(R.drawable.outter_border_thin);
        this.yearPlan.setBackgroundResource(R.drawable.outter_border_thin);
        scrollToPlan(this.threeMonthsPlan);
        if (CommonUtils.isRooted(this)) {
            Toast.makeText(getApplicationContext(), "Rooted devices are not allowed to subscribe", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Application.isNetworkConnected(this)) {
            try {
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            } catch (ActivityNotFoundException e2) {
                Crashlytics.logException(e2);
                try {
                    startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                } catch (ActivityNotFoundException e3) {
                    Crashlytics.logException(e3);
                }
            }
            Toast.makeText(getApplicationContext(), "Connect to Internet first", Toast.LENGTH_SHORT).show();
        } else {
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
            this.skuList.clear();
            this.skuList.add("3_month");
            if (this.billingClient.isReady()) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setAccountId(Application.getAndroidIdHash());
                builder.setSkuDetails(this.threeMonthDetails);
                if (Application.getApiClient().pro) {
                    builder.setOldSku(Application.getApiClient().productId, Application.getApiClient().purchaseToken);
                    builder.setReplaceSkusProrationMode(2);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(this.billingClient.launchBillingFlow(this, builder.build()));
            } else {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "There is a problem connecting to Google Billing Service", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server for the active device count with the device id and purchase token; the reply
     * reaches showActiveDevices through onDevicesResponse.
     */
    private void fetchTotalDevices() {
        JSONObject request = new JSONObject();
        try {
            request.put("device_id", Application.getAndroidId());
            request.put("token", Application.getApiClient().purchaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Application.getSocket().emit(getString(R.string.get_total_devices), request, (io.socket.client.Ack) args -> ProfileActivity.this.onDevicesResponse(args));
    }

    /**
     * Same steps as selectYearPlan, with the monthly card highlighted and monthlyDetails passed to
     * the billing flow.
     */
    private void select1MonthPlan(View view) {
        this.monthlyPlan.setBackgroundResource(R.drawable.outter_border);
        this.threeMonthsPlan.setBackgroundResource(R.drawable.outter_border_thin);
        this.sixMonthsPlan.setBackgroundResource(R.drawable.outter_border_thin);
        this.yearPlan.setBackgroundResource(R.drawable.outter_border_thin);
        scrollToPlan(this.monthlyPlan);
        if (CommonUtils.isRooted(this)) {
            Toast.makeText(getApplicationContext(), "Rooted devices are not allowed to subscribe", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Application.isNetworkConnected(this)) {
            try {
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            } catch (ActivityNotFoundException e2) {
                Crashlytics.logException(e2);
                try {
                    startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                } catch (ActivityNotFoundException e3) {
                    Crashlytics.logException(e3);
                }
            }
            Toast.makeText(getApplicationContext(), "Connect to Internet first", Toast.LENGTH_SHORT).show();
        } else {
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
            this.skuList.clear();
            this.skuList.add("1_month");
            if (this.billingClient.isReady()) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setAccountId(Application.getAndroidIdHash());
                builder.setSkuDetails(this.monthlyDetails);
                if (Application.getApiClient().pro) {
                    builder.setOldSku(Application.getApiClient().productId, Application.getApiClient().purchaseToken);
                    builder.setReplaceSkusProrationMode(2);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(this.billingClient.launchBillingFlow(this, builder.build()));
            } else {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "There is a problem connecting to Google Billing Service", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server for subscription details with the device id and purchase token; called from
     * onResume for pro users and after each purchase ack.
     */
    private void fetchSubscriptionDetails() {
        JSONObject request = new JSONObject();
        try {
            request.put("device_id", Application.getAndroidId());
            request.put("token", Application.getApiClient().purchaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Application.getSocket().emit(getString(R.string.get_subscription_details), request, (io.socket.client.Ack) args -> ProfileActivity.this.onDetailsResponse(args));
    }

    /**
     * Lets the auto-renew text set up in onCreate reuse the note's click listener.
     */
    private void onNoteClicked2(View view) {
        this.topStickyNote.performClick();
    }

    /**
     * Run one second after a connect by the bannerHandler post in updateConnectionUi.
     */
    private void hideErrorBar() {
        this.errorMessageContainer.setVisibility(View.GONE);
    }

    /**
     * Set as the note's click action in onCreate when auto-renew is disabled.
     */
    private void openSubscriptionManagement3(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", Preferences.getString("sku", ""), getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void updateVpnDuration() {
        // Each tick recomputes from the stored start time, so a late tick never adds drift.
        long elapsedMillis = System.currentTimeMillis() - this.vpnStartTime;
        this.durationFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.vpnActiveDurationTextView.setText(this.durationFormat.format(new Date(elapsedMillis)));
        // The repost keeps the one-second loop running until onPause removes it.
        this.tickHandler.postDelayed(this.tickRunnable, 1000L);
    }

    private void refreshCountryGrid() {
        // Notifying the adapter fires the observer set in onCreate, which resizes the grid.
        this.countryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Uses the same listener instances registered in onCreate, so these exact listeners are
        // removed.
        Application.getSocket().off("connect", connectListener);
        Application.getSocket().off("disconnect", disconnectListener);
        // Ends the billing connection opened in onCreate before the activity is torn down.
        this.billingClient.endConnection();
        super.onDestroy();
    }
}
