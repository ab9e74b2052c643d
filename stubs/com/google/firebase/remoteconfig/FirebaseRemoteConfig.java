// A plain stand-in for Firebase Remote Config's FirebaseRemoteConfig, written for this project
// (there is no Firebase and no network here). It keeps the defaults it is given, and
// fetchAndActivate() activates the values of a local java.util.Properties file whose path is named
// by the Java system property "remoteconfig.file": when that is unset or the file is missing there
// is nothing new and the Task's result is false; the result is true when values were activated.
// Getters look in the activated values, then the defaults, then give "" / 0 / false, like Firebase.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    /** The Java system property naming the local properties file that fetchAndActivate reads. */
    private static final String FILE_PROPERTY = "remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    /**
     * Stored and never read, so minimumFetchIntervalInSeconds has no effect and every
     * fetchAndActivate rereads the file; Firebase serves cached values until that interval has
     * passed.
     */
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    /**
     * No FirebaseApp is needed here; the real getInstance throws IllegalStateException when the
     * default FirebaseApp has not been initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Replaces the defaults; each value is kept as its string form (34 becomes "34"). */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> newDefaults) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : newDefaults.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Reads the file named by -Dremoteconfig.file and activates its values. The result is true
     * when they differ from the values already active, false when there is no file or nothing
     * new; a file that cannot be read gives a failed Task, as a failed fetch does.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        // This runs at once on the calling thread and returns an already completed Task;
        // Firebase's fetch goes over the network and completes later.
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return Tasks.forResult(false);
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException | IllegalArgumentException e) {
            return Tasks.forException(new IOException("Cannot read remote config file " + path, e));
        }
        Map<String, String> fetched = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            fetched.put(key, properties.getProperty(key));
        }
        if (fetched.equals(activated)) {
            return Tasks.forResult(false);
        }
        activated.clear();
        activated.putAll(fetched);
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = activated.get(key);
        if (value != null) {
            return value;
        }
        value = defaults.get(key);
        return value != null ? value : "";
    }

    /** A value that is no whole number is skipped, as Firebase does, falling back to 0. */
    public synchronized long getLong(String key) {
        Long value = parseLong(activated.get(key));
        if (value == null) {
            value = parseLong(defaults.get(key));
        }
        return value != null ? value : 0L;
    }

    /** Firebase's spellings: 1/true/t/yes/y/on are true, 0/false/f/no/n/off/"" are false. */
    public synchronized boolean getBoolean(String key) {
        Boolean value = parseBoolean(activated.get(key));
        if (value == null) {
            value = parseBoolean(defaults.get(key));
        }
        return value != null && value;
    }

    private static Long parseLong(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Boolean parseBoolean(String value) {
        if (value == null) {
            return null;
        }
        switch (value.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return Boolean.TRUE;
            case "0": case "false": case "f": case "no": case "n": case "off": case "":
                return Boolean.FALSE;
            default:
                return null;
        }
    }
}
