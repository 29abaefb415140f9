/*
 * Backs the Lv1 title list with reads and writes on the database that FileManager opens for one
 * app's notifications. loadNotiInfos runs a grouped count query and then fetches the highest-_id
 * row of each dev_title through fileManager.notis, pairing each row with its count. deleteTitles
 * flags each given title as deleted. export writes a tab-separated text file under the cache
 * directory and reports progress as a percentage. Each method takes the app id and needs only the
 * constructor to have run.
 */
package com.galveno.notisave.presentation.lv1;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galveno.notisave.data.NotificationEntity;
import com.galveno.notisave.data.NotificationEntityKt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cb.AppUtils;
import common.DateFormatUtils;
import export.ExportCallback;
import model.NotiModel;
import model.NotiInfo;
import model.TitleInfo;
import n8.FileManager;

/** One app's saved notifications for Lv1: title rows, deletion of titles, export to a text file. */
public class DetailDataSource {
    /**
     * Appended to a WHERE clause; both placeholders take the same LIKE pattern, so a row passes
     * when its title or its content contains the keyword.
     */
    private static final String MATCH = " AND (title LIKE ? OR content LIKE ?)";
    private final Context context;
    private final FileManager fileManager;

    public DetailDataSource(Activity activity) {
        // Keeps the application context rather than the activity, so this object holds no
        // reference to the activity itself.
        context = activity.getApplicationContext();
        fileManager = FileManager.getInstance(context);
    }

    /** The newest notification of each title (with the keyword, if any), newest title first. */
    public ArrayList<NotiInfo> loadNotiInfos(int appId, String keyword) {
        // A null or empty keyword gives "%%", which LIKE matches for any non-null text, so every
        // title is kept; "pay" becomes "%pay%".
        String k = "%" + (keyword == null ? "" : keyword) + "%";
        String[] args = {String.valueOf(appId), k, k};
        // The count query and the id subquery share this clause, so both see the same rows and the
        // args fit both: app id first, then the pattern twice.
        String group = "FROM notis WHERE is_deleted=0 AND app_id=?" + MATCH + " GROUP BY dev_title";
        HashMap<String, Integer> counts = new HashMap<>();
        try (Cursor c = fileManager.getReadableDatabase().rawQuery("SELECT dev_title, COUNT(*) " + group, args)) {
            while (c.moveToNext()) counts.put(c.getString(0), c.getInt(1));
        }
        ArrayList<NotiInfo> list = new ArrayList<>();
        // MAX(_id) picks the most recently inserted row of each dev_title, so the list gets one
        // row per title.
        for (NotificationEntity e : fileManager.notis(" AND n._id IN (SELECT MAX(_id) " + group + ")", args, null, 0, 0)) {
            TitleInfo t = NotificationEntityKt.toNotiModel(e, new TitleInfo());
            // A title missing from the counts map shows 0 instead of failing on unboxing.
            Integer count = counts.get(e.getDevTitle());
            t.count = count == null ? 0 : count;
            // View type 0 marks a title row; NotiAdapter.setCheckedAll only touches rows of this
            // type.
            list.add(new NotiInfo(0, t));
        }
        return list;
    }

    /** Deletes every notification of the given titles of the app. */
    public void deleteTitles(int appId, List<NotiModel> titles) {
        // One call per title; flagged rows drop out of loadNotiInfos because it reads only
        // is_deleted=0.
        for (NotiModel t : titles) fileManager.setAppNotisDeleted(appId, t.devTitle, true);
    }

    /** Writes the app's notifications, oldest first, one per line; returns the file's Uri. */
    public Uri export(int appId, String appName, ExportCallback callback) throws IOException {
        // Sorted by notification time, with _id breaking ties between equal times.
        ArrayList<NotificationEntity> notis = fileManager.notis(" AND n.app_id=?",
                new String[]{String.valueOf(appId)}, "n.noti_at, n._id", 0, 0);
        File dir = new File(context.getCacheDir(), "export");
        // The result is not checked; if the folder cannot be made, FileWriter throws an
        // IOException to the caller.
        dir.mkdirs();
        // Every character other than a word character, dot or hyphen becomes an underscore: "My
        // App!" gives "My_App_.txt". Exporting the same app again overwrites the file.
        File file = new File(dir, appName.replaceAll("[^\\w.-]", "_") + ".txt");
        try (Writer w = new FileWriter(file)) {
            for (int i = 0; i < notis.size(); i++) {
                NotificationEntity e = notis.get(i);
                // Newlines in the content become spaces so each notification stays on exactly one
                // line.
                w.write(DateFormatUtils.getDateFormatYYYYMMDDHHmmss(e.getNotiAt()) + "\t" + e.getTitle()
                        + "\t" + e.getContent().replace('\n', ' ') + "\n");
                // Progress is computed after each line: with 3 notifications it reports 33, 66,
                // then 100. With none, the loop never runs, so there is no division by zero and
                // the file is empty.
                if (callback != null) callback.onProgress((i + 1) * 100 / notis.size());
            }
        }
        // Runs after the writer has closed, so the Uri points at a fully written file.
        return AppUtils.getUri(context, file.getPath());
    }
}
