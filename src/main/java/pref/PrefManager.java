/*
 * Wraps one private SharedPreferences file in a lazily built singleton shared by the whole
 * process, with typed load and save pairs keyed by caller-chosen strings. Every save goes through
 * apply(), so the disk write finishes later while reads from the same instance see the new value
 * at once.
 */
package pref;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/** The app's SharedPreferences store. */
public class PrefManager {
    private static final String NAME = "notisave_pref";
    private static PrefManager instance;
    private final SharedPreferences prefs;

    private PrefManager(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** A null context returns the instance made earlier with a real one. */
    public static synchronized PrefManager getInstance(@Nullable Context context) {
        if (instance == null) {
            if (context == null) throw new IllegalStateException("PrefManager needs a Context first");
            // The application context is stored instead of the caller's, so an activity passed in
            // is not held by the static instance.
            instance = new PrefManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isEnabled(String key, boolean def) { return prefs.getBoolean(key, def); }

    public void saveBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

    public String loadStringValue(String key, String def) {
        String value = prefs.getString(key, def);
        // A stored null, or a null default for a missing key, comes back as an empty string, so
        // this method never returns null.
        return value == null ? "" : value;
    }

    public void saveStringValue(String key, String value) { prefs.edit().putString(key, value).apply(); }

    public int loadIntValue(String key, int def) { return prefs.getInt(key, def); }

    public void saveIntValue(String key, int value) { prefs.edit().putInt(key, value).apply(); }

    public long loadLongValue(String key, long def) { return prefs.getLong(key, def); }

    public void saveLongValue(String key, long value) { prefs.edit().putLong(key, value).apply(); }
}
