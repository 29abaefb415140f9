package com.galveno.notisave.presentation.lv0.notice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.galveno.notisave.R;
import com.galveno.notisave.data.NotificationEntity;
import com.galveno.notisave.data.NotificationEntityKt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import cb.AppUtils;
import common.DateFormatUtils;
import export.ExportCallback;
import ia.AppsResult;
import manager.AppPackageManager;
import n8.FileManager;
import util.Constants;
import w8.AppItem;
import w8.CategoryInfo;
import w8.NotiItem;
import w8.NotificationData;

/** Data of the Notifications tab, read from and written to FileManager. */
public class NotiStore {
    /** An empty group shows its apps as icons up to this many, else as a count line. */
    private static final int MAX_ICONS = 10;
    private final Context context;
    private final FileManager fileManager;

    public NotiStore(Activity activity) {
        context = activity.getApplicationContext();
        fileManager = FileManager.getInstance(context);
    }

    public String getString(int resId, Object... args) {
        return context.getString(resId, args);
    }

    /** The Unread tab, then the notification groups. */
    public ArrayList<CategoryInfo> loadCategories() {
        ArrayList<CategoryInfo> list = new ArrayList<>();
        list.add(new CategoryInfo(Constants.TabType.Unread.ordinal(), getString(R.string.tab_unread)));
        list.addAll(fileManager.getCategories(Constants.NotiKind.notification.ordinal()));
        return list;
    }

    /**
     * The newest notification of each app of the category, newest app first: up to count rows
     * after the row of lastAppId (0 = from the top), or only appId's row when appId > 0.
     */
    public ArrayList<NotiItem> loadNotis(int categoryId, int lastAppId, int appId, int count) {
        ArrayList<NotiItem> rows = new ArrayList<>();
        boolean started = lastAppId <= 0;
        boolean unread = categoryId == Constants.TabType.Unread.ordinal();
        for (NotificationEntity e : fileManager.getLatestByApp(categoryId, unread, 0, 0)) {
            if (!started) {
                started = e.getAppId() == lastAppId;
            } else if (appId <= 0 || e.getAppId() == appId) {
                rows.add(new NotiItem(e.getNotiId(), e.getAppId(), e.getPackageName(), e.getAppName(), e.getTitle(),
                        e.getContent(), DateFormatUtils.getDateFormatYYYYMMDDHHmmss(e.getNotiAt()),
                        fileManager.getUnreadCount(e.getAppId(), -1), false));
                if (rows.size() == count) break;
            }
        }
        return rows;
    }

    /** The saved notification behind a row, as the conversation screen takes it; null if gone. */
    public NotificationData getNotificationData(int notiId) {
        NotificationEntity e = fileManager.getNoti(notiId);
        return e == null ? null : NotificationEntityKt.toNotiModel(e, new NotificationData());
    }

    public int getUnreadCount() {
        return fileManager.getUnreadCount(0, -1);
    }

    /** appId 0 marks every notification read. */
    public void markRead(int appId) {
        fileManager.markRead(appId, null, -1);
    }

    /** Flags the rows' apps' notifications deleted, or back (undo). */
    public void setDeleted(List<NotiItem> items, boolean deleted) {
        for (NotiItem item : items) fileManager.setAppNotisDeleted(item.getAppId(), null, deleted);
    }

    public void purgeDeleted() {
        fileManager.purgeDeleted();
    }

    public void setAppShow(int appId, boolean show) {
        fileManager.setAppShow(appId, show);
    }

    public void setAppSave(int appId, boolean save) {
        fileManager.setAppSave(appId, save);
    }

    /** The apps of a group: their icons when there are 1 to MAX_ICONS, else their count. */
    public AppsResult loadApps(int categoryId) {
        ArrayList<AppItem> apps = fileManager.getCategoryApps(categoryId);
        if (apps.isEmpty() || apps.size() > MAX_ICONS) {
            return new AppsResult(null, getString(R.string.main_apps_count, apps.size()));
        }
        ArrayList<Drawable> icons = new ArrayList<>();
        AppPackageManager packages = AppPackageManager.getInstance(context);
        for (AppItem app : apps) icons.add(packages.getAppIconOrDefault(app.packageName));
        return new AppsResult(icons, null);
    }

    /** Writes the app's notifications, oldest first, to a text file and returns its Uri. */
    public Uri export(int appId, String appTitle, ExportCallback callback) throws IOException {
        List<NotificationEntity> notis = fileManager.getAppNotis(appId, 0, 0);
        File dir = new File(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(), "export");
        dir.mkdirs();
        File file = new File(dir, String.valueOf(appTitle).replaceAll("[^\\w.-]", "_") + ".txt");
        try (Writer out = new FileWriter(file)) {
            for (int i = notis.size() - 1; i >= 0; i--) {
                NotificationEntity e = notis.get(i);
                out.write(DateFormatUtils.getDateFormatYYYYMMDDHHmmss(e.getNotiAt()) + "\t" + e.getTitle() + "\t" + e.getContent() + "\n");
                callback.onProgress((notis.size() - i) * 100 / notis.size());
            }
        }
        return AppUtils.getUri(context, file.getPath());
    }
}
