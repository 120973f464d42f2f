/*
 * Checks a store that keeps each config as a name.conf file in the app's files directory.
 * listNames reports only the .conf names, without the extension. A second store over the same
 * context loads an equal config. save refuses a name that already exists, and delete and load fail
 * for a name that has been removed.
 */
package com.welralix.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.welralix.config.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileConfigStoreTest {
    /**
     * An interface section with a private key. config() appends further lines to it, so every
     * parsed config has at least this section.
     */
    private static final String IFACE = "[Interface]\nPrivateKey = dwfdEzIKpN08UxAdMmUyMz8GB5lxoQdroFr5aF10XLh=\n";

    private static Config config(String more) throws Exception {
        return Config.parse(new BufferedReader(new StringReader(IFACE + more)));
    }

    @Test
    public void savesListsLoadsAndDeletesConfigs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileConfigStore store = new FileConfigStore(context);
        Config home = config("Address = 10.0.0.2/32\n");
        store.save("home", home);
        store.save("work", config(""));
        // A file without the .conf extension in the same directory must not show up in listNames.
        new File(context.getFilesDir(), "notes.txt").createNewFile();
        assertEquals(new HashSet<>(Arrays.asList("home", "work")), store.listNames());
        // A fresh store reads from disk, so the equality shows that the saved file alone is enough
        // to rebuild the config.
        assertEquals(home, new FileConfigStore(context).load("home"));

        // Saving never overwrites.
        IOException exists = assertThrows(IOException.class, () -> store.save("home", config("")));
        assertEquals("Configuration file home.conf already exists", exists.getMessage());
        assertEquals(home, store.load("home"));

        store.delete("home");
        assertEquals(Collections.singleton("work"), store.listNames());
        IOException unknown = assertThrows(IOException.class, () -> store.delete("home"));
        assertEquals("Cannot delete configuration file home.conf", unknown.getMessage());
        // Loading a removed name throws FileNotFoundException, which is narrower than the plain
        // IOException that delete gives.
        assertThrows(FileNotFoundException.class, () -> store.load("home"));
    }
}
