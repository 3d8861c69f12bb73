// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig). No
// Firebase service is reachable here: a fetch reads remote_config.properties (beside this class on the
// class path), whose values point at this machine; getString answers from the activated values, ""
// for an unknown key.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final String SETTINGS_FILE = "remote_config.properties";

    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> testValues = new HashMap<>();
    private static boolean fetchFails;

    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> fetched;
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    /** Fetches the remote values; the task fails when the settings file can't be read. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Map<String, String> values = new HashMap<>();
        synchronized (FirebaseRemoteConfig.class) {
            if (fetchFails) {
                return Tasks.forException(new IOException("remote config fetch failed"));
            }
            try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream(SETTINGS_FILE)) {
                if (in == null) {
                    return Tasks.forException(new IOException(SETTINGS_FILE + " not found"));
                }
                Properties props = new Properties();
                props.load(in);
                for (String key : props.stringPropertyNames()) {
                    values.put(key, props.getProperty(key));
                }
            } catch (IOException e) {
                return Tasks.forException(e);
            }
            values.putAll(testValues);
        }
        synchronized (this) {
            fetched = values;
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values the active ones; false when nothing new was fetched. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    /** Test hook: the next fetches answer value for key (null drops the override). */
    public static synchronized void setValueForTest(String key, String value) {
        if (value == null) {
            testValues.remove(key);
        } else {
            testValues.put(key, value);
        }
    }

    /** Test hook: while true, every fetch fails. */
    public static synchronized void setFetchFailsForTest(boolean fails) {
        fetchFails = fails;
    }
}
