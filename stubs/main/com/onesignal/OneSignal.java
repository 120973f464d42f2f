// Stand-in for OneSignal 3.x: keeps tags and the opened-handler; handleNotification* are the entries a push would use.
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static final Map<String, String> tags = new ConcurrentHashMap<>();
    private static volatile Builder initialized;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * Tags stay in this process's memory; OneSignal sends them to its server.
     */
    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
    }

    /** A push arrived: starts the app's service for action com.onesignal.NotificationExtender with the payload. */
    public static void handleNotificationReceived(Context context, JSONObject additionalData) {
        Intent intent = new Intent(NotificationExtenderService.ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return;
        }
        ServiceInfo info = services.get(0).serviceInfo;
        context.startService(intent.setClassName(info.packageName, info.name)
                .putExtra(NotificationExtenderService.EXTRA_PAYLOAD, additionalData.toString()));
    }

    /** The user opened a push: hands it to the handler given at init, if any. */
    public static void handleNotificationOpened(JSONObject additionalData) {
        Builder builder = initialized;
        if (builder == null || builder.openedHandler == null) {
            return;
        }
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        builder.openedHandler.notificationOpened(result);
    }

    public static class Builder {
        NotificationOpenedHandler openedHandler;

        private Builder(Context context) {
        }

        /**
         * Ignored here; OneSignal uses it to choose how pushes show while the app is in focus.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /**
         * Only remembers this builder for handleNotificationOpened; OneSignal's init also
         * registers the device for push.
         */
        public void init() {
            initialized = this;
        }
    }
}
