/*
 * Declares how to save, list, delete and load configs addressed by name.
 */
package com.welralix.android.storage;

import com.welralix.config.Config;

import java.util.Set;

public interface ConfigStore {
    Config save(String name, Config config);

    Set<String> listNames();

    void delete(String name);

    Config load(String name);
}
