package com.welralix.android.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.view.WindowManager;

import com.welralix.android.backend.KillSwitchVPN;

/**
 * When the device is fully unlocked the user will be prompted with the normal
 * VPN authorization alert; if the user proceeds, the kill switch VPN service is
 * started and this activity is closed.
 */
public class KillSwitchActivity extends Activity {

    /**
     * This receiver is used to prompt the VPN authentication alert when the
     * device is fully unlocked
     */
    BroadcastReceiver vpnPermissionReceiver = new BroadcastReceiver() {
        // prepare returns null when the app already holds VPN consent. In that case the result
        // path is entered directly with RESULT_OK.
        @Override
        public void onReceive(Context context, Intent intent) {

            Intent vpnPermissionIntent = VpnService.prepare(getApplicationContext());
            if (vpnPermissionIntent != null) {
                startActivityForResult(vpnPermissionIntent, 0);
            } else {
                onActivityResult(0, RESULT_OK, null);
            }
        }
    };

    /**
     * The request code is not checked. Any result other than OK leaves this invisible activity
     * open, waiting for the next unlock.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, KillSwitchVPN.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No animation, transparent bars and FLAG_NOT_TOUCHABLE keep this activity invisible and
        // let touches reach the windows behind it.
        getWindow().setWindowAnimations(0);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // This is registered before the keyguard check, so a device that is still locked prompts
        // on its next unlock.
        registerReceiver(vpnPermissionReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // If the device is already unlocked, no ACTION_USER_PRESENT will follow, so the prompt is
        // shown now.
        if (!km.isKeyguardLocked()) {
            Intent vpnPermissionIntent = VpnService.prepare(getApplicationContext());
            if (vpnPermissionIntent != null) {
                startActivityForResult(vpnPermissionIntent, 0);
            } else {
                onActivityResult(0, RESULT_OK, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate, which runs on every creation.
        unregisterReceiver(vpnPermissionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
