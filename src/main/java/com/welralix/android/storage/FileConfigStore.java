/*
 * Keeps each Config as a file named name plus ".conf" in the app's private files directory, and
 * builds the set of names from that directory's listing. @SneakyThrows lets IOExceptions leave the
 * interface methods unchecked. save refuses to overwrite an existing file, and load rebuilds a
 * Config through Config.parse.
 */
package com.welralix.android.storage;

import android.content.Context;

import java9.util.stream.Stream;
import java9.util.stream.Collectors;

import com.welralix.R;
import com.welralix.config.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import lombok.SneakyThrows;

public final class FileConfigStore implements ConfigStore {
    private static final String TAG = "WireGuard/" + FileConfigStore.class.getSimpleName();

    private final Context context;

    public FileConfigStore(final Context context) {
        this.context = context;
    }

    private File getConfigFile(final String name) {
        return new File(context.getFilesDir(), name + ".conf");
    }

    private static String stripConfExtension(final String fileName) {
        // The last five characters are the length of ".conf", so "home.conf" becomes "home". Only
        // names that passed isConfigFile reach this method.
        return fileName.substring(0, fileName.length() - 5);
    }

    private static boolean isConfigFile(final String fileName) {
        return fileName.endsWith(".conf");
    }

    @Override
    @SneakyThrows
    public final Config save(final String name, final Config config) {
        final File file = getConfigFile(name);
        // createNewFile returns false when the file already exists, so save never replaces a
        // config; to change one, delete it first.
        if (!file.createNewFile()) {
            throw new IOException(context.getString(R.string.config_file_exists_error, file.getName()));
        }
        try (final FileOutputStream stream = new FileOutputStream(file, false)) {
            stream.write(config.serialize().getBytes(StandardCharsets.UTF_8));
        }
        return config;
    }

    @Override
    public final Set<String> listNames() {
        // Files without the ".conf" ending are ignored, and because the result is a set each name
        // appears once.
        return Stream.of(context.fileList()).filter(FileConfigStore::isConfigFile).map(FileConfigStore::stripConfExtension).collect(Collectors.toSet());
    }

    @Override
    @SneakyThrows
    public final void delete(final String name) {
        final File file = getConfigFile(name);
        // delete returns false when the file is missing or cannot be removed, and that becomes an
        // IOException.
        if (!file.delete())
            throw new IOException(context.getString(R.string.config_delete_error, file.getName()));
    }

    @Override
    @SneakyThrows
    public final Config load(final String name) {
        try (final FileInputStream stream = new FileInputStream(getConfigFile(name))) {
            // A missing file makes FileInputStream throw FileNotFoundException, which leaves this
            // method unchecked.
            return Config.parse(new BufferedReader(new InputStreamReader(stream)));
        }
    }
}
