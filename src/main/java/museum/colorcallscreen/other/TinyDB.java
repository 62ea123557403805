/*
 * Wraps the default SharedPreferences of the context. Every TinyDB built on the same app therefore
 * reads and writes one shared store.
 */
package museum.colorcallscreen.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Lưu các setting của app trong SharedPreferences
 */
public class TinyDB {
    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get that follows sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // StartingActivity stores the chosen theme position here, read back with -1 as the
        // default.
        preferences.edit().putInt(key, value).apply();
    }

    // An empty string when the key is unset.
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // StartingActivity also uses this to map a gif URL, as key, to the path of its downloaded
        // file.
        preferences.edit().putString(key, value).apply();
    }
}
