/*
 * Shows the subscription plans, connects a Play Billing client and lets the user buy one plan.
 * Tapping a plan highlights it, shows the loading dialog and, if the client is ready, queries that
 * one SKU. The matching details callback then launches the purchase flow. Finished purchases
 * arrive in onPurchasesQueried, which caches them on the shared API client and sends each to the
 * server over the socket. acknowledgePurchase acknowledges a purchase once the server's reply
 * allows it, and billing setup refreshes the cached subscription fields. Socket connect and
 * disconnect events drive a status banner, and their listeners are removed in onDestroy.
 */
package com.welralix.android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.onesignal.OneSignal;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers activity
 */
public class OffersActivity extends AppCompatActivity {

    /**
     * Built in onCreate with onPurchasesQueried as its purchase listener; the plan clicks and
     * acknowledgePurchase all use this one client.
     */
    private BillingClient billingClient;
    /**
     * Created with the activity on the main thread; it holds the pending banner hide, and
     * updateConnectionStatus clears every callback it holds when a disconnect arrives.
     */
    private final Handler bannerHandler = new Handler();
    /**
     * Kept as fields so onDestroy passes off() the same instances that onCreate passed to on();
     * method references created again would be different objects.
     */
    private final Emitter.Listener connectListener = this::onConnectEvent, disconnectListener = this::onDisconnectEvent;
    /**
     * One shared list: each plan click clears it and adds a single SKU id, so every query carries
     * exactly one id.
     */
    List<String> skus;
    /**
     * The dismiss listener replaces this field with a new dialog, so after any dismiss it points
     * to a different object.
     */
    ProgressDialog loadingDialog;
    TextView errorMessage;
    LinearLayout errorMessageContainer;
    ProgressBar errorProgressBar;
    /**
     * threeDaysTrialPlan has no SKU of its own; its click forwards to yearlyPlan.
     */
    RelativeLayout monthlyPlan, threeMonthsPlan, sixMonthsPlan, yearlyPlan, threeDaysTrialPlan;
    TextView monthlyPlanText, monthlyPlanPrice;
    TextView threeMonthsPlanText, threeMonthsPlanPrice, threeMonthsPlanSaving;
    TextView sixMonthsPlanText, sixMonthsPlanPrice, sixMonthsPlanSaving;
    TextView yearlyPlanText, yearlyPlanPrice, yearlyPlanSaving;

    /**
     * Launch offers activity
     * @param savedInstanceState handle saving and restore instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offers);

        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);

        // Not cancelable, so back cannot close it; it goes away only through the dismiss calls in
        // setup, acknowledgePurchase and onPurchasesQueried.
        loadingDialog = new ProgressDialog(this, R.style.ProgressBarDialogStyle);
        loadingDialog.setMessage("Loading. Please wait...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setProgressStyle(R.style.Theme_AppCompat_Light);
        loadingDialog.setCancelable(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // After every dismiss a new dialog with the same settings and this same listener
                // takes the field's place, so the next show() uses a fresh instance and the chain
                // carries on.
                loadingDialog = new ProgressDialog(OffersActivity.this, R.style.ProgressBarDialogStyle);
                loadingDialog.setMessage("Loading. Please wait...");
                loadingDialog.setIndeterminate(true);
                loadingDialog.setProgressStyle(R.style.Theme_AppCompat_Light);
                loadingDialog.setCancelable(false);
                loadingDialog.setOnDismissListener(this);

            }
        });
        errorMessageContainer = findViewById(R.id.error_message_container);
        errorProgressBar = findViewById(R.id.error_progress_bar);
        errorMessage = findViewById(R.id.error_message);
        // Shown while billing connects; on the setup path it is dismissed only once the client
        // reports ready.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        skus = new ArrayList<>();
        // Pending purchases are enabled on the builder before build(), and the listener receives
        // the purchase updates from every flow this client launches.
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this::onPurchasesQueried);
        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener() {

            /**
             * Fires when billing service disconnects, connects again
             */
            @Override
            public final void onBillingServiceDisconnected() {

                // Each disconnect restarts the connection with this same listener, with no delay
                // and no retry limit.
                billingClient.startConnection(this);

            }

            /**
             * Fires when billing client setup finishes
             * @param billingResult Billing result

             */
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                new StringBuilder().append(billingResult.b).append(" : ").append(billingResult.a);

                // When setup returns BILLING_UNAVAILABLE, the result's b value is shown in a toast
                // and the activity closes; any other result goes on to refresh the trial row and
                // the cached purchases.
                if (billingResult.a == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {

                    Toast.makeText(getApplicationContext(), billingResult.b, Toast.LENGTH_SHORT).show();

                    finish();

                } else {

                    // A pro user, or one whose has_purchased is true, does not see the trial row;
                    // INVISIBLE still keeps its space in the layout.
                    if (Application.getApiClient().pro || Preferences.getBoolean("has_purchased", false)) {

                        threeDaysTrialPlan.setVisibility(View.INVISIBLE);

                    }

                    if (billingClient.isReady()) {

                        // Synchronous query of the client's cached subscriptions; the list it
                        // returns decides whether the API client fields are cleared or filled.
                        List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();

                        // With no subscriptions, every cached purchase field is cleared.
                        // pro is not changed here.
                        if (purchases.size() == 0) {

                            Application.getApiClient().orderId = null;
                            Application.getApiClient().packageName = null;
                            Application.getApiClient().productId = null;
                            Application.getApiClient().purchaseToken = null;
                            Application.getApiClient().purchaseTime = 0;
                            Application.getApiClient().purchaseState = 0;
                            Application.getApiClient().signature = null;
                            Application.getApiClient().autoRenewing = false;

                        } else {

                            // Each purchase writes the same fields, so when there are several
                            // subscriptions the last one in the list wins, and any non-empty list
                            // sets pro to true.
                            for (Purchase purchase : purchases) {

                                Application.getApiClient().pro = true;
                                Application.getApiClient().orderId = purchase.a();
                                Application.getApiClient().packageName = purchase.b();
                                Application.getApiClient().productId = purchase.c();
                                Application.getApiClient().purchaseToken = purchase.e();
                                Application.getApiClient().purchaseTime = purchase.d();
                                Application.getApiClient().purchaseState = purchase.f();
                                Application.getApiClient().signature = purchase.b;
                                Application.getApiClient().autoRenewing = purchase.h();

                            }

                        }

                        // On this path, the dialog is dismissed only when billingClient.isReady() is
                        // true.
                        if (loadingDialog.isShowing()) {

                            loadingDialog.dismiss();

                        }

                    }

                }

            }

        });

        // Each plan row and its text views are cached here for the set*Selected methods, which
        // recolor them.
        monthlyPlan = findViewById(R.id.monthly_plan);
        monthlyPlanText = findViewById(R.id.monthly_plan_text);
        monthlyPlanPrice = findViewById(R.id.monthly_plan_price);
        threeMonthsPlan = findViewById(R.id.three_months_plan);
        threeMonthsPlanText = findViewById(R.id.three_months_plan_text);
        threeMonthsPlanPrice = findViewById(R.id.three_months_plan_price);
        threeMonthsPlanSaving = findViewById(R.id.three_months_plan_saving);
        sixMonthsPlan = findViewById(R.id.six_months_plan);
        sixMonthsPlanText = findViewById(R.id.six_months_plan_text);
        sixMonthsPlanPrice = findViewById(R.id.six_months_plan_price);
        sixMonthsPlanSaving = findViewById(R.id.six_months_plan_saving);
        yearlyPlan = findViewById(R.id.yearly_plan);
        yearlyPlanText = findViewById(R.id.yearly_plan_text);
        yearlyPlanPrice = findViewById(R.id.yearly_plan_price);
        yearlyPlanSaving = findViewById(R.id.yearly_plan_saving);
        threeDaysTrialPlan = findViewById(R.id.three_days_trail_plan);

        monthlyPlan.setOnClickListener(this::onMonthlyPlanClick);
        threeMonthsPlan.setOnClickListener(this::onThreeMonthsPlanClick);
        sixMonthsPlan.setOnClickListener(this::onSixMonthsPlanClick);
        yearlyPlan.setOnClickListener(this::onYearlyPlanClick);
        // The trial row gets its own handler, which only forwards the tap to the yearly row.
        threeDaysTrialPlan.setOnClickListener(this::onTrialPlanClick);

        // is_connected defaults to true, so the disconnected banner appears at start only when
        // false has been stored before.
        if (!Preferences.getBoolean("is_connected", true)) {

            postConnectionStatus(false);

        }

        /*
          Connection status events
         */
        Application.getSocket().on("connect", connectListener);
        // Both listeners reach the views only through postConnectionStatus, which posts the update
        // to the UI thread.
        Application.getSocket().on("disconnect", disconnectListener);

    }

    /**
     * Trial plan selects the yearly plan
     * @param v Trial plan
     */
    private void onTrialPlanClick(View v) {

        // A simulated tap, so the trial runs the same highlighting and 12_month query as the
        // yearly plan.
        yearlyPlan.performClick();

    }

    /**
     * Handle the result of acknowledging a purchase
     * @param queryPurchasesResult the result of BillingClient
     */
    private static void logBillingResult(BillingResult queryPurchasesResult) {

        // Runs as the acknowledge callback for any result, so every acknowledge response removes
        // subscription_info.
        Preferences.remove("subscription_info");
        new StringBuilder().append(queryPurchasesResult.a).append(" : ").append(queryPurchasesResult.b);

    }

    /**
     * Get yearly sku details
     * @param skuDetailsResult the result of BillingClient
     * @param skuDetailsList Sku information

     */
    private void onYearlySkuDetails(BillingResult skuDetailsResult, List<SkuDetails> skuDetailsList) {

        new StringBuilder().append(skuDetailsResult.a).append(" : ").append(skuDetailsResult.b);
        new StringBuilder().append(skuDetailsList != null ? skuDetailsList.size() : 0);

        // The flow starts only when the result's a value equals OK and a list is present; on any
        // other result this method does nothing.
        if (skuDetailsResult.a == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

            // One billing flow is launched for each details entry; the query asked only for the
            // 12_month id.
            for (SkuDetails skuDetails : skuDetailsList) {

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                Application.getInstance();
                billingClient.launchBillingFlow(this, builder.build());

            }

        }

    }

    /**
     * Acknowledging that user have purchased
     * @param purchase Purchase information
     * @param objects Objects to return

     */
    private void acknowledgePurchase(Purchase purchase, final Object[] objects) {

        // objects[0] is the first value of the server's socket reply, cast to Boolean; a null
        // there would throw NullPointerException on unboxing.
        boolean consume = (Boolean) objects[0];
        // Acknowledges only when purchase.g() is false and the server replied true; otherwise
        // nothing is sent and the dialog is left as it is.
        if (!purchase.g() && consume) {

            if (loadingDialog.isShowing()) {

                loadingDialog.dismiss();

            }

            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
            builder.setPurchaseToken(purchase.e());
            AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
            // The result goes to logBillingResult, which clears subscription_info.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, OffersActivity::logBillingResult);

        }

    }

    /**
     * Set monthly plan selected
     * @param enabled True if enabled, otherwise false
     */
    private void setMonthlyPlanSelected(boolean enabled) {

        // The selected row gets the active background and white text, and an unselected row goes
        // back to offers_background with blue_end text. Each click handler deselects the other
        // three rows before selecting its own, so at most one of the four looks active.
        if (enabled) {

            monthlyPlan.setBackground(getResources().getDrawable(R.drawable.offers_background_active));
            monthlyPlanText.setTextColor(getResources().getColor(android.R.color.white));
            monthlyPlanPrice.setTextColor(getResources().getColor(android.R.color.white));

        } else {

            monthlyPlan.setBackground(getResources().getDrawable(R.drawable.offers_background));
            monthlyPlanText.setTextColor(getResources().getColor(R.color.blue_end));
            monthlyPlanPrice.setTextColor(getResources().getColor(R.color.blue_end));

        }

    }

    /**
     * Fires when VPN disconnects
     * @param args Unused event arguments
     */
    private void onDisconnectEvent(Object[] args) {

        // The flag is stored before the banner update, so the next onCreate starts with the
        // disconnected banner.
        Preferences.putBoolean("is_connected", false);
        postConnectionStatus(false);

    }

    /**
     * Select yearly plan as subscription
     * @param v yearly plan
     */
    private void onYearlyPlanClick(View v) {

        setThreeMonthsPlanSelected(false);
        setMonthlyPlanSelected(false);
        setSixMonthsPlanSelected(false);
        setYearlyPlanSelected(true);

        if (!loadingDialog.isShowing()) {

            loadingDialog.show();

        }
        // Clearing first leaves the shared list holding only this SKU.
        skus.clear();
        skus.add("12_month");
        // When billingClient.isReady() is false, no query is sent.
        if (billingClient.isReady()) {

            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
            skuDetailsParams.setSkusList(skus).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(skuDetailsParams.build(), this::onYearlySkuDetails);

        }

    }

    /**
     * Get six months sku details
     * @param skuDetailsResult the result of BillingClient
     * @param skuDetailsList Sku information

     */
    private void onSixMonthSkuDetails(BillingResult skuDetailsResult, List<SkuDetails> skuDetailsList) {

        // Same steps as onYearlySkuDetails, for the query made by the six-month click with the
        // 6_month id.
        new StringBuilder().append(skuDetailsResult.a).append(" : ").append(skuDetailsResult.b);
        new StringBuilder().append(skuDetailsList != null ? skuDetailsList.size() : 0);
        if (skuDetailsResult.a == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

            for (SkuDetails skuDetails : skuDetailsList) {

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                Application.getInstance();
                billingClient.launchBillingFlow(this, builder.build());

            }

        }

    }

    /**
     * Set Three months plan selected
     * @param enabled True if enabled, otherwise false
     */
    private void setThreeMonthsPlanSelected(boolean enabled) {

        if (enabled) {

            threeMonthsPlan.setBackground(getResources().getDrawable(R.drawable.offers_background_active));
            threeMonthsPlanText.setTextColor(getResources().getColor(android.R.color.white));
            threeMonthsPlanPrice.setTextColor(getResources().getColor(android.R.color.white));
            // The saving label swaps its colors: blue_end text on the active label when selected,
            // white text on the plain label otherwise.
            threeMonthsPlanSaving.setTextColor(getResources().getColor(R.color.blue_end));
            threeMonthsPlanSaving.setBackground(getResources().getDrawable(R.drawable.saving_label_active));

        } else {

            threeMonthsPlan.setBackground(getResources().getDrawable(R.drawable.offers_background));
            threeMonthsPlanText.setTextColor(getResources().getColor(R.color.blue_end));
            threeMonthsPlanPrice.setTextColor(getResources().getColor(R.color.blue_end));
            threeMonthsPlanSaving.setTextColor(getResources().getColor(android.R.color.white));
            threeMonthsPlanSaving.setBackground(getResources().getDrawable(R.drawable.saving_label));

        }

    }

    /**
     * Fires when VPN connects
     * @param args Unused event arguments
     */
    private void onConnectEvent(Object[] args) {

        // Mirrors onDisconnectEvent: the flag is stored first, then the connected banner is
        // posted.
        Preferences.putBoolean("is_connected", true);
        postConnectionStatus(true);

    }

    /**
     * Select six months plan as subscription
     * @param v six months plan
     */
    private void onSixMonthsPlanClick(View v) {

        // The same four-row highlight pattern as the other plan clicks, ending with the six-month
        // row selected.
        setMonthlyPlanSelected(false);
        setThreeMonthsPlanSelected(false);
        setYearlyPlanSelected(false);
        setSixMonthsPlanSelected(true);

        if (!loadingDialog.isShowing()) {

            loadingDialog.show();

        }

        skus.clear();
        skus.add("6_month");

        // As in the yearly click, an unready client sends no query, and the loading dialog shown
        // above stays up.
        if (billingClient.isReady()) {

            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
            skuDetailsParams.setSkusList(skus).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(skuDetailsParams.build(), this::onSixMonthSkuDetails);

        }

    }

    /**
     * Set six months plan selected
     * @param enabled True if enabled, otherwise false
     */
    private void setSixMonthsPlanSelected(boolean enabled) {

        if (enabled) {

            sixMonthsPlan.setBackground(getResources().getDrawable(R.drawable.offers_background_active));
            sixMonthsPlanText.setTextColor(getResources().getColor(android.R.color.white));
            sixMonthsPlanPrice.setTextColor(getResources().getColor(android.R.color.white));
            sixMonthsPlanSaving.setTextColor(getResources().getColor(R.color.blue_end));
            sixMonthsPlanSaving.setBackground(getResources().getDrawable(R.drawable.saving_label_active));

        } else {

            sixMonthsPlan.setBackground(getResources().getDrawable(R.drawable.offers_background));
            sixMonthsPlanText.setTextColor(getResources().getColor(R.color.blue_end));
            sixMonthsPlanPrice.setTextColor(getResources().getColor(R.color.blue_end));
            sixMonthsPlanSaving.setTextColor(getResources().getColor(android.R.color.white));
            sixMonthsPlanSaving.setBackground(getResources().getDrawable(R.drawable.saving_label));

        }

    }

    /**
     * Get Three months sku details
     * @param skuDetailsResult the result of BillingClient
     * @param skuDetailsList Sku information

     */
    private void onThreeMonthSkuDetails(BillingResult skuDetailsResult, List<SkuDetails> skuDetailsList) {

        // Same steps as onYearlySkuDetails, for the query made by the three-month click with the
        // 3_month id.
        new StringBuilder().append(skuDetailsResult.a).append(" : ").append(skuDetailsResult.b);
        new StringBuilder().append(skuDetailsList != null ? skuDetailsList.size() : 0);
        if (skuDetailsResult.a == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

            for (SkuDetails skuDetails : skuDetailsList) {

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                Application.getInstance();
                billingClient.launchBillingFlow(this, builder.build());

            }

        }

    }

    /**
     * Select three months plan as subscription
     * @param v three month plan
     */
    private void onThreeMonthsPlanClick(View v) {

        // Three-month variant of the plan click: highlight the row, show the dialog, query
        // 3_month.
        setMonthlyPlanSelected(false);
        setSixMonthsPlanSelected(false);
        setYearlyPlanSelected(false);
        setThreeMonthsPlanSelected(true);

        if (!loadingDialog.isShowing()) {

            loadingDialog.show();

        }

        skus.clear();
        skus.add("3_month");

        if (billingClient.isReady()) {

            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
            skuDetailsParams.setSkusList(skus).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(skuDetailsParams.build(), this::onThreeMonthSkuDetails);

        }

    }

    /**
     * Set yearly plan selected
     * @param enabled True if enabled, otherwise false
     */
    private void setYearlyPlanSelected(boolean enabled) {

        if (enabled) {

            // The yearly row uses its own best_deal backgrounds, while the other rows use the
            // offers backgrounds.
            yearlyPlan.setBackground(getResources().getDrawable(R.drawable.best_deal_offer_background_active));
            yearlyPlanText.setTextColor(getResources().getColor(android.R.color.white));
            yearlyPlanPrice.setTextColor(getResources().getColor(android.R.color.white));
            yearlyPlanSaving.setTextColor(getResources().getColor(R.color.blue_end));
            yearlyPlanSaving.setBackground(getResources().getDrawable(R.drawable.saving_label_active));

        } else {

            yearlyPlan.setBackground(getResources().getDrawable(R.drawable.best_deal_offer_background));
            yearlyPlanText.setTextColor(getResources().getColor(R.color.blue_end));
            yearlyPlanPrice.setTextColor(getResources().getColor(R.color.blue_end));
            yearlyPlanSaving.setTextColor(getResources().getColor(android.R.color.white));
            yearlyPlanSaving.setBackground(getResources().getDrawable(R.drawable.saving_label));

        }

    }

    /**
     * Get monthly sku details
     * @param skuDetailsResult the result of BillingClient
     * @param skuDetailsList Sku information

     */
    private void onMonthlySkuDetails(BillingResult skuDetailsResult, List<SkuDetails> skuDetailsList) {

        // Same steps as onYearlySkuDetails, for the query made by the monthly click with the
        // 1_month id.
        new StringBuilder().append(skuDetailsResult.a).append(" : ").append(skuDetailsResult.b);
        new StringBuilder().append(skuDetailsList != null ? skuDetailsList.size() : 0);
        if (skuDetailsResult.a == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

            for (SkuDetails skuDetails : skuDetailsList) {

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                Application.getInstance();
                billingClient.launchBillingFlow(this, builder.build());

            }

        }

    }

    /**
     * Select monthly plan as subscription
     * @param v monthly plan
     */
    private void onMonthlyPlanClick(View v) {

        // Monthly variant of the plan click: highlight the row, show the dialog, query 1_month.
        setThreeMonthsPlanSelected(false);
        setSixMonthsPlanSelected(false);
        setYearlyPlanSelected(false);
        setMonthlyPlanSelected(true);

        if (!loadingDialog.isShowing()) {

            loadingDialog.show();

        }

        skus.clear();
        skus.add("1_month");
        if (billingClient.isReady()) {

            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
            skuDetailsParams.setSkusList(skus).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(skuDetailsParams.build(), this::onMonthlySkuDetails);

        }

    }

    /**
     * Handle updated purchases and send them as a new subscription
     * @param responseCode Billing result
     * @param purchases Purchase items

     */
    private void onPurchasesQueried(final BillingResult responseCode, final List<Purchase> purchases) {

        // Only the list is tested: any non-null list is processed, and a null list takes the reset
        // branch.
        if (purchases != null) {

            for (Purchase purchase : purchases) {

                // Each purchase overwrites the shared API client fields, but unlike setup this
                // path does not set pro.
                Application.getApiClient().orderId = purchase.a();
                Application.getApiClient().packageName = purchase.b();
                Application.getApiClient().productId = purchase.c();
                Application.getApiClient().purchaseToken = purchase.e();
                Application.getApiClient().purchaseTime = purchase.d();
                Application.getApiClient().purchaseState = purchase.f();
                Application.getApiClient().signature = purchase.b;
                Application.getApiClient().autoRenewing = purchase.h();

                // The user is tagged as pro and the product value is stored under sku before any
                // reply comes from the server.
                OneSignal.sendTag("user_type", "pro");
                Preferences.putString("sku", purchase.c());

                JSONObject object = new JSONObject();

                try {

                    // The server receives the device id plus purchase.a and purchase.b; on a
                    // JSONException the error is reported and the object is still sent with the
                    // fields put so far.
                    object.put("device_id", Application.getAndroidId());
                    object.put("payment_payload", purchase.a);
                    object.put("signature", purchase.b);

                } catch (JSONException e) {

                    Crashlytics.logException(e);

                }

                // Emits new_subscription with an ack callback; the lambda captures this loop's
                // purchase, so each reply acknowledges its own purchase.
                Application.getSocket().emit(getString(R.string.new_subscription), new Object[]{object, (io.socket.client.Ack) (objects) -> acknowledgePurchase(purchase, objects)});

            }

        } else {

            // With a null list the dialog is hidden and all four rows are deselected.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            setMonthlyPlanSelected(false);
            setThreeMonthsPlanSelected(false);
            setSixMonthsPlanSelected(false);
            setYearlyPlanSelected(false);

        }

    }

    /**
     * Fires when VPN connects or disconnects
     * @param connected True if connected, otherwise false
     */
    private void postConnectionStatus(final boolean connected) {

        // Callers on any thread can use this; runOnUiThread runs the update at once when already
        // on the UI thread and posts it otherwise.
        runOnUiThread(() -> updateConnectionStatus(connected));

    }

    /**
     * Fires when VPN connects or disconnects and update UI
     * @param connected True if connected, otherwise false
     */
    private void updateConnectionStatus(final boolean connected) {

        // On connect the spinner is hidden, the banner turns the connected color, and it is hidden
        // 1000 ms later. The container's visibility is not set here, so a banner that is already
        // GONE stays hidden.
        if (connected) {

            errorProgressBar.setVisibility(View.GONE);
            errorMessageContainer.setBackgroundColor(getResources().getColor(R.color.notification_connected_color));
            errorMessage.setText("Connected.");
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

    /**
     * Hide connection status message
     */
    private void hideErrorMessage() {

        // GONE takes the banner out of the layout; only a disconnect update makes it VISIBLE
        // again.
        errorMessageContainer.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        // Removes the exact instances registered in onCreate, so a destroyed activity receives no
        // more socket events.
        Application.getSocket().off("connect", connectListener);
        Application.getSocket().off("disconnect", disconnectListener);
        super.onDestroy();
    }

}
