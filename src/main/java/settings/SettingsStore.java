package settings;

import android.content.Context;

import pref.PrefManager;

/** The app's settings as the conversation screen reads them, over the app's preferences. */
public class SettingsStore {
    private static SettingsStore instance;
    private final PrefManager prefManager;

    private SettingsStore(Context context) {
        prefManager = PrefManager.getInstance(context);
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) instance = new SettingsStore(context);
        return instance;
    }
}
