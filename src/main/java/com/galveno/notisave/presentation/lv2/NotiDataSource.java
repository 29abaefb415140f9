/*
 * Reads one conversation, the notifications that share an app id and dev_title, from FileManager's
 * store for the Lv2 screen, and acts on it. It pages, searches, locates a row, marks read, deletes
 * and replies. Most queries pass the CONVERSATION clause with arguments built by args, which keeps
 * placeholders and values in step. Replies go through the reply actions NotiCatchService keeps by
 * notification key.
 */
package com.galveno.notisave.presentation.lv2;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.galveno.notisave.data.NotificationEntity;
import com.galveno.notisave.data.NotificationEntityKt;
import com.galveno.notisave.service.NotiCatchService;

import java.util.ArrayList;
import java.util.List;

import model.NotiModel;
import n8.FileManager;
import util.Constants;

/** One conversation (app + dev_title) of FileManager for Lv2, newest first, and replies to it. */
public class NotiDataSource {
    /**
     * Appended to FileManager's query; its two placeholders take the app id and the dev title, in
     * that order, from args.
     */
    private static final String CONVERSATION = " AND n.app_id=? AND n.dev_title=?";
    private final Context context;
    private final FileManager fileManager;

    public NotiDataSource(Activity activity) {
        // Only the application context is kept, so the data source doesn't hold the activity.
        context = activity.getApplicationContext();
        fileManager = FileManager.getInstance(context);
    }

    /**
     * Builds the arguments in placeholder order: app id as text, dev title, then any extras. For
     * example, (5, "x", "2") gives ["5", "x", "2"].
     */
    private static String[] args(int appId, String devTitle, String... more) {
        String[] a = new String[2 + more.length];
        a[0] = String.valueOf(appId);
        a[1] = devTitle;
        System.arraycopy(more, 0, a, 2, more.length);
        return a;
    }

    private static ArrayList<NotiModel> toModels(List<NotificationEntity> list) {
        ArrayList<NotiModel> items = new ArrayList<>();
        for (NotificationEntity e : list) items.add(NotificationEntityKt.toNotiModel(e));
        return items;
    }

    /** limit rows from offset, newest first. */
    public ArrayList<NotiModel> page(int appId, String devTitle, int offset, int limit) {
        // A limit of zero or less returns an empty list without querying.
        if (limit <= 0) return new ArrayList<>();
        return toModels(fileManager.notis(CONVERSATION, args(appId, devTitle), null, limit, offset));
    }

    /** The notifications whose title or content has the query, newest first. */
    public ArrayList<NotiModel> matches(int appId, String devTitle, String query) {
        return toModels(fileManager.getTitleNotis(appId, devTitle, query, 0, 0));
    }

    /** Offset of a notification in its conversation: how many are newer. */
    public int indexOf(int notiId) {
        // Counts the undeleted rows of the same conversation that come before the target in
        // newest-first order, with _id breaking ties on equal noti_at. For example, one row at 101
        // and one at 100 with a larger _id give 2, the offset to pass to page. An unknown id
        // counts 0.
        try (Cursor c = fileManager.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM notis a, notis t WHERE t._id=?"
                + " AND a.is_deleted=0 AND a.app_id=t.app_id AND a.dev_title=t.dev_title"
                + " AND (a.noti_at > t.noti_at OR (a.noti_at = t.noti_at AND a._id > t._id))", new String[]{String.valueOf(notiId)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** A chat conversation: its notifications came as messages. */
    public boolean isChat(int appId, String devTitle) {
        // One row of message kind settles it, so the query is limited to 1.
        return !fileManager.notis(CONVERSATION + " AND n.kind=?",
                args(appId, devTitle, String.valueOf(Constants.NotiKind.message.ordinal())), null, 1, 0).isEmpty();
    }

    public void markRead(int appId, String devTitle) {
        fileManager.markRead(appId, devTitle, -1);
    }

    public void delete(List<NotiModel> notis) {
        int[] ids = new int[notis.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = notis.get(i).notiId;
        // Rows are flagged deleted rather than removed, and indexOf's is_deleted=0 filter then
        // skips them.
        fileManager.setNotisDeleted(ids, true);
    }

    /**
     * Answers through the reply action of the newest notification of the conversation that is
     * still posted; false when none has one.
     */
    public boolean reply(int appId, String devTitle, String message) {
        // Only the 20 newest rows are scanned, newest first, and the first whose key still has a
        // stored reply action is used.
        for (NotificationEntity e : fileManager.notis(CONVERSATION, args(appId, devTitle), null, 20, 0)) {
            Notification.Action action = e.getKey() == null ? null : NotiCatchService.replyActions.get(e.getKey());
            if (action == null) continue;
            RemoteInput[] inputs = action.getRemoteInputs();
            Bundle results = new Bundle();
            // Every remote input of the action gets the same message under its own result key.
            for (RemoteInput input : inputs) results.putCharSequence(input.getResultKey(), message);
            Intent intent = new Intent();
            RemoteInput.addResultsToIntent(inputs, intent, results);
            try {
                action.actionIntent.send(context, 0, intent);
                return true;
            } catch (PendingIntent.CanceledException ex) {
                // A cancelled intent can no longer be sent, so its action is dropped from the map
                // and the loop tries the next older row.
                NotiCatchService.replyActions.remove(e.getKey());
            }
        }
        return false;
    }
}
