// Stand-in for OneSignal 3.x's OSNotificationPayload (the fields the app reads).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
    public String collapseId;
}
