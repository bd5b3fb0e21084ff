/*
 * Stand-in for Firebase Remote Config, which no registry reached here serves: a fetch reads the properties file
 * (key=value lines) that the system property remoteconfig.file names; a missing or unreadable file is a failed fetch.
 */
package com.google.firebase.remoteconfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {

    public interface OnCompleteListener {
        void onComplete(boolean isSuccess);
    }

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final ExecutorService fetcher = Executors.newSingleThreadExecutor();

    private volatile Properties values = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Fetches in the background and activates what it read. */
    public void fetchAndActivate(OnCompleteListener listener) {
        fetcher.execute(() -> {
            Properties fetched = new Properties();
            try (Reader in = new InputStreamReader(
                    new FileInputStream(System.getProperty("remoteconfig.file", "")), StandardCharsets.UTF_8)) {
                fetched.load(in);
            } catch (IOException e) {
                listener.onComplete(false);
                return;
            }
            values = fetched;
            listener.onComplete(true);
        });
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.getProperty(key));
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(values.getProperty(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(values.getProperty(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
