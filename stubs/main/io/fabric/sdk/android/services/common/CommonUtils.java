// Stand-in for Fabric's CommonUtils (its root check only).
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class CommonUtils {
    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/system/xbin/su", "/system/bin/su", "/sbin/su"};

    /** Rooted when the build is signed with test keys or a superuser app or su binary is present. */
    public static boolean isRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
