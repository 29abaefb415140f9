package settings;

import android.content.Context;

/** The app's settings, one instance; handed to the conversation screen's presenter. */
public class SettingsStore {
    private static SettingsStore instance;

    private SettingsStore() {
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) instance = new SettingsStore();
        return instance;
    }
}
