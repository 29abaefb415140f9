/*
 * Builds and posts the app's ongoing status notification, whose text is the saved-notification
 * count from FileManager unless the caller passes its own text. Each call reads the dark and
 * lock-screen prefs again, makes sure the low-importance channel exists, and posts under one fixed
 * id, so the new notification replaces the previous one. getInstance returns a new light object
 * over the application context on every call.
 */
package com.galveno.notisave.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galveno.notisave.R;

import n8.FileManager;
import pref.PrefManager;

/** The app's own status notification (the notification bar view) that shows the saved count. */
public class NotiManager {
    public static final String DARK_WIDGET_THEME = "is_dark_widget_theme";
    public static final String SHOW_LOCK_SCREEN = "is_show_lock_screen";
    private static final String CHANNEL = "Notisave_channel";
    private static final int NORMAL_VIEW_ID = 1;
    private final Context context;

    private NotiManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotiManager getInstance(Context context) {
        return new NotiManager(context);
    }

    /** Posts the view again with the current theme and lock-screen settings; text replaces the count line. */
    public void notifyNormalView(boolean silent, String text) {
        PrefManager prefs = PrefManager.getInstance(context);
        // Channels exist only from API 26. Creating a channel that already exists keeps it, so it
        // can be requested on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // When never set, the dark option is off and lock-screen display is on. Dark colours the
        // notification near-black; otherwise it is white.
        boolean dark = prefs.isEnabled(DARK_WIDGET_THEME, false);
        // The launch intent can be null when the package has no launcher activity; tapping the
        // notification then opens nothing.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text != null ? text : String.valueOf(FileManager.getInstance(context).getNotiCount()))
                .setColor(dark ? 0xFF212121 : 0xFFFFFFFF)
                .setColorized(true)
                .setOngoing(true)
                .setOnlyAlertOnce(silent)
                .setVisibility(prefs.isEnabled(SHOW_LOCK_SCREEN, true) ? NotificationCompat.VISIBILITY_PUBLIC : NotificationCompat.VISIBILITY_SECRET)
                .setContentIntent(open == null ? null : PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        // A SecurityException while posting is caught, so the notification is not shown and the
        // caller carries on.
        try {
            NotificationManagerCompat.from(context).notify(NORMAL_VIEW_ID, builder.build());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
