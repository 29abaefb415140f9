/*
 * Updates the app list kept by AppListRepo on a background thread when packages are added, removed
 * or replaced. The action sets two flags, and a broadcast not marked as part of an update raises
 * both, so a value of 2 picks out a full removal (flag the app deleted, then call isExistNoti) or
 * a fresh install (add its info). A replace adds the app info straight away.
 */
package com.galveno.notisave.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galveno.notisave.d.AppListRepo;
import logging.Logger;

public class AppReceiver extends BroadcastReceiver {

    /**
     * Counts broadcasts handled by this receiver instance and is read only in the log message.
     */
    public int cnt = 0;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Work runs on a new thread so onReceive returns at once and the calls to AppListRepo happen
        // off the main thread.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each flag is 1 only for its matching action. The later increment makes it 2 when
                // the broadcast is not an update: ACTION_PACKAGE_REMOVED without EXTRA_REPLACING
                // gives removeVal 1+1=2.
                int removeVal = 0;
                int addVal = 0;

                Uri uri = intent.getData();
                cnt++;

                if (uri != null) {
                    Logger.LOGW("AppReceiver", "onReceive start " + cnt);

                    // For a package: URI this is the bare package name.
                    String packagename = uri.getSchemeSpecificPart();

                    String action = intent.getAction();

                    if (action != null) {
                        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                            addVal = 1;
                            removeVal = 0;
                            Logger.LOGW("AppReceiver", "Package ADD: " + packagename + " / 0 / 0");
                        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                            addVal = 0;
                            removeVal = 1;
                            Logger.LOGW("AppReceiver", "Package Removed: " + packagename + " / " + removeVal + " / " + addVal);
                        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                            addVal = 0;
                            removeVal = 0;
                            Logger.LOGW("AppReceiver", "Package REPLACED: " + packagename + " / " + removeVal + " / " + addVal);
                            // Replace broadcasts refresh the app info here, because both flags
                            // stay 0 and reach at most 1 below.
                            AppListRepo.getInstance(context).addAppInfo(packagename, false);
                        }

                        // Only act when this broadcast is not part of a package update
                        if ((intent.getExtras() != null) && (intent.getExtras().containsKey(Intent.EXTRA_REPLACING)) && (intent.getExtras().getBoolean(Intent.EXTRA_REPLACING, false))) {
                        } else {
                            removeVal++;
                            addVal++;
                            Logger.LOGW("AppReceiver", "Package REPLACE--->>: " + packagename + " / " + removeVal + " / " + addVal);

                            // At most one flag is 1 before the increment, so at most one branch
                            // runs; any other action leaves both at 1 and does nothing.
                            if (removeVal == 2) {
                                Logger.LOGW("AppReceiver", "Completely Package Removed: " + packagename + " / " + removeVal + " / " + addVal);
                                AppListRepo.getInstance(context).setDeleteFlagApp(packagename);
                                AppListRepo.getInstance(context).isExistNoti(packagename);
                            } else if (addVal == 2) {
                                Logger.LOGW("AppReceiver", "Completely Package Add: " + packagename + " / " + removeVal + " / " + addVal);
                                AppListRepo.getInstance(context).addAppInfo(packagename, false);
                            }
                        }
                    }
                }
            }
        });
        th.start();
    }
}
