/*
 * Cancels a repeating broadcast alarm by rebuilding the PendingIntent it was set with. The match
 * is by action, this package and request code 0. One instance, holding the application context,
 * serves the whole process.
 */
package manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** Cancels the app's repeating broadcast alarms by their action. */
public class NotiAlarmManager {
    private static NotiAlarmManager instance;
    private final Context context;

    private NotiAlarmManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NotiAlarmManager getInstance(Context context) {
        if (instance == null) instance = new NotiAlarmManager(context);
        return instance;
    }

    public void unRegisterAlarm(String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // FLAG_NO_CREATE gives null instead of making a new PendingIntent, so an action with no
        // alarm set does nothing.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            // The PendingIntent is cancelled as well, so a later lookup with FLAG_NO_CREATE finds
            // nothing.
            pending.cancel();
        }
    }
}
