package data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Event tracker kept on the device: each event goes to the log and bumps a counter in a local
 * SharedPreferences file. Nothing is sent anywhere.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics instance;
    private final SharedPreferences counters;

    private Analytics(Context context) {
        counters = context.getSharedPreferences("analytics_events", Context.MODE_PRIVATE);
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) instance = new Analytics(context.getApplicationContext());
        return instance;
    }

    public void sendView(String screen) { record("view", screen); }

    public void sendTitleView(String name) { record("title_view", name); }

    public void sendClick(String name, String tag, String action) { record(action, tag + "/" + name); }

    public void sendOneParameter(String key, String value) { record(key, value); }

    public void sendTwoParameter(String key, String value1, String value2) { record(key, value1 + "/" + value2); }

    /** Number of times an event of this key and value was recorded. */
    public int getCount(String key, String value) { return counters.getInt(key + ":" + value, 0); }

    private void record(String key, String value) {
        Log.i(TAG, key + " " + value);
        String name = key + ":" + value;
        counters.edit().putInt(name, counters.getInt(name, 0) + 1).apply();
    }
}
