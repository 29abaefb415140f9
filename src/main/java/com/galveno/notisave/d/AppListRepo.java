package com.galveno.notisave.d;

import android.content.Context;

import manager.AppPackageManager;
import n8.FileManager;

/** The saved app list as AppReceiver keeps it in step with installs and removals. */
public class AppListRepo {
    private final FileManager fileManager;
    private final AppPackageManager packages;

    private AppListRepo(Context context) {
        fileManager = FileManager.getInstance(context);
        packages = AppPackageManager.getInstance(context);
    }

    /** A light handle over the application context (the database itself is FileManager's single instance). */
    public static AppListRepo getInstance(Context context) {
        return new AppListRepo(context.getApplicationContext());
    }

    /** Adds the package (or refreshes its name) with the given deleted flag. */
    public void addAppInfo(String packageName, boolean deleted) {
        fileManager.addApp(packageName, packages.getAppName(packageName));
        if (deleted) fileManager.setAppDeleted(packageName, true);
    }

    /** Marks the package uninstalled; its saved notifications stay. */
    public void setDeleteFlagApp(String packageName) {
        fileManager.setAppDeleted(packageName, true);
    }

    /** Whether notifications of the package are saved. */
    public boolean isExistNoti(String packageName) {
        int appId = fileManager.getAppId(packageName);
        return appId > 0 && !fileManager.getAppNotis(appId, 1, 0).isEmpty();
    }
}
