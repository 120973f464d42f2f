package com.welralix.android.util;

import android.content.Context;

import java.io.IOException;
import java.util.Scanner;

/**
 * The root shell: commands run through "su -c".
 */
public final class SettingsHelper {
    public SettingsHelper(final Context context) {
    }

    /** Runs command as root and returns its output; throws when su is missing or the command fails. */
    public String run(final String command) throws IOException {
        final Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
        final String output;
        try (Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A")) {
            output = scanner.hasNext() ? scanner.next() : "";
        }
        try {
            if (process.waitFor() != 0)
                throw new IOException("Root command failed: " + command);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return output;
    }

    /** Root-access check: throws unless "id" run as root answers uid=0. */
    public void checkRootAccess() throws IOException {
        if (!run("id").contains("uid=0"))
            throw new IOException("No root access");
    }
}
