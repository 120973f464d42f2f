// Stand-in for OneSignal 3.x's NotificationExtenderService: hands a received push to onNotificationProcessing.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {
    static final String ACTION = "com.onesignal.NotificationExtender";
    /** Intent extras: the push's additional data as JSON text, and its collapse id. */
    public static final String EXTRA_PAYLOAD = "json_payload", EXTRA_COLLAPSE_ID = "collapse_key";

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        String json = intent.getStringExtra(EXTRA_PAYLOAD);
        try {
            result.payload.additionalData = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            Log.w("OneSignal", "bad push payload", e);
        }
        result.payload.collapseId = intent.getStringExtra(EXTRA_COLLAPSE_ID);
        // The result is ignored here; in OneSignal 3.x returning false lets the SDK show the
        // notification, while this stub shows none.
        onNotificationProcessing(result);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
