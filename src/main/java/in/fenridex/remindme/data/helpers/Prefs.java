/*
 * Static access to two SharedPreferences stores: a private app file used by every put and get
 * except getDefaultBoolean, which reads the app's default preferences. Both are opened when the
 * class loads, so the application context must be ready before Prefs is first touched.
 */
package in.fenridex.remindme.data.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import in.fenridex.remindme.LApplication;

public class Prefs {

    private static SharedPreferences appPrefs = LApplication.getAppContext().getSharedPreferences("in.fenridex.remindme", Context.MODE_PRIVATE);
    private static SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(LApplication.getAppContext());

    // Custom setters
    public static void putInt(String key, int value) {
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putInt(key, value);
        // apply() changes the in-memory map at once and writes to disk in the background, so a get
        // right after sees the new value.
        prefsEditor.apply();
    }
    public static void putString(String key, String value) {
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }

    // Custom Getters
    public static int getInt(String key, int defaultValue) {
        // The default is returned only when the key is absent; a key stored under another type
        // throws ClassCastException.
        return appPrefs.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return appPrefs.getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return appPrefs.getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return appPrefs.getBoolean(key, defaultValue);
    }

    // Reads from the default shared preferences.
    public static boolean getDefaultBoolean(String key, boolean defaultValue) {
        // No method here writes this store; its values are set elsewhere.
        return defaultPrefs.getBoolean(key, defaultValue);
    }
}
