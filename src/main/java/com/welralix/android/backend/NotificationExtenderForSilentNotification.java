/*
 * Intercepts OneSignal pushes before they are displayed. A disconnect_notice push is hidden when
 * the connection is already DOWN. A push whose extra data carries a type forces the connection
 * state to DOWN and broadcasts a disconnect action within this package. For disconnect_free it
 * also sets auto_disconnect and marks the API session inactive. Returning true suppresses the
 * notification, and false lets it show.
 */
package com.welralix.android.backend;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.welralix.android.Application;
import com.welralix.android.vpn.VpnConnection;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.prefs.store.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationExtenderForSilentNotification extends NotificationExtenderService {
    @Override
    public final boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        JSONObject data = null;
        try {
            data = receivedResult.payload.additionalData;

            if ("disconnect_notice".equals(receivedResult.payload.collapseId)) {
                if (Application.getProfileManager().currentConnection.state == VpnConnection.ConnectionState.DOWN) {
                    return true;
                }
            }
            if (data != null && data.has("type")) {
                if (data.getString("type").equals("disconnect_free")) {
                    Preferences.putBoolean("auto_disconnect", true);
                    Application.getApiClient().sessionActive = false;
                } else if (data.getString("type").equals("disconnect_limit")) {
                }
                Application.getProfileManager().currentConnection.changeState(VpnConnection.ConnectionState.DOWN);
                Intent intent = new Intent("com.deltavpn.DISCONNECT_ACTION").setPackage(getPackageName());
                sendBroadcast(intent);
            }
        } catch (JSONException | NullPointerException e) {
            Crashlytics.logException(e);
        }
        return false;
    }
}
