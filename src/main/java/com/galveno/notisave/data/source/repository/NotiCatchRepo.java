package com.galveno.notisave.data.source.repository;

import android.content.Context;
import android.graphics.Bitmap;

import com.galveno.notisave.data.NotificationEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import n8.FileManager;

/** Files the notification listener keeps for saved notifications: their icons and chat media. */
public class NotiCatchRepo {
    private final Context context;

    public NotiCatchRepo(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Icon of a saved notification (files/noti_icons/<notiId>.png); it may not exist. */
    public File getIconFile(int notiId) {
        return new File(new File(context.getFilesDir(), "noti_icons"), notiId + ".png");
    }

    /** Saves a notification's icon; false when it could not be written. */
    public boolean saveIcon(int notiId, Bitmap bitmap) {
        File file = getIconFile(notiId);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The chat media file attached to a saved notification, or null. */
    public String getFilePath(int notiId) {
        NotificationEntity noti = FileManager.getInstance(context).getNoti(notiId);
        return noti == null ? null : noti.getFilePath();
    }
}
