package data;

import android.content.Context;

import com.galveno.notisave.data.NotificationEntity;

import n8.FileManager;

/** Where caught notifications are saved: the app list and the notifications of FileManager. */
public class NotiRepository {
    private final FileManager fileManager;

    private NotiRepository(Context context) {
        fileManager = FileManager.getInstance(context);
    }

    /** A light handle over the application context (the database itself is FileManager's single instance). */
    public static NotiRepository getInstance(Context context) {
        return new NotiRepository(context.getApplicationContext());
    }

    /**
     * Saves a posted notification and keeps its app in the app list. Returns the notiId, or -1 when
     * the user chose not to save the app or the same notification is saved already.
     */
    public int save(NotificationEntity noti, String appName) {
        if (!fileManager.isAppSave(noti.getPackageName())) return -1;
        noti.setAppId(fileManager.addApp(noti.getPackageName(), appName));
        return fileManager.insertNoti(noti);
    }

    /** Attaches the chat media file found for a saved notification. */
    public void attachFile(int notiId, String path, String mediaType) {
        fileManager.updateNotiFile(notiId, path, mediaType);
    }

    public NotificationEntity getNoti(int notiId) {
        return fileManager.getNoti(notiId);
    }

    public NotificationEntity getNotiByKey(String key) {
        return fileManager.getNotiByKey(key);
    }

    /** Unread notifications of all apps. */
    public int getUnreadCount() {
        return fileManager.getUnreadCount(0, -1);
    }
}
