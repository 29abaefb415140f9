package n8;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galveno.notisave.data.NotificationEntity;

import java.io.File;
import java.util.ArrayList;

import w8.AppItem;
import w8.CategoryInfo;

/**
 * The app's database ("notisave.db"), one helper per process. Values always go in as bind args.
 *
 * notis – one saved notification (NotificationEntity; query with NOTI_SELECT, which joins app_name):
 *   _id (notiId), app_id (apps._id), package_name, title, sub_title ("" when the app sent none),
 *   dev_title (conversation key: sub_title if set, else title), content, noti_at (ms),
 *   noti_key / tag / sbn_id (from the StatusBarNotification), kind (Constants.NotiKind ordinal:
 *   0 notification, 1 message of a chat), is_read, is_deleted (1 = deleted and waiting for undo,
 *   excluded by every query here; purgeDeleted() removes them), icon_path (saved large icon),
 *   is_large_icon, bg_color (notification colour), file_path + media_type (chat media, MediaType name).
 * apps – the app list (w8.AppItem): _id (appId), package_name (unique), app_name,
 *   is_save (1 = save its notifications, Settings "apps to save"), is_show (1 = shown in the lists,
 *   "block notifications" hides), is_deleted (1 = uninstalled), updated_at (ms of last notification).
 * categories – the groups (w8.CategoryInfo): _id (categoryId), name, kind (NotiKind ordinal), position.
 * category_apps – group membership: category_id, app_id (primary key of both).
 * search_history – keyword (unique), searched_at (ms).
 */
public class FileManager extends SQLiteOpenHelper {
    public static final String DB_NAME = "notisave.db";
    public static final String T_NOTIS = "notis", T_APPS = "apps", T_CATEGORIES = "categories",
            T_CATEGORY_APPS = "category_apps", T_HISTORY = "search_history";
    public static final String ID = "_id", APP_ID = "app_id", PACKAGE = "package_name", APP_NAME = "app_name",
            TITLE = "title", SUB_TITLE = "sub_title", DEV_TITLE = "dev_title", CONTENT = "content",
            NOTI_AT = "noti_at", NOTI_KEY = "noti_key", TAG = "tag", SBN_ID = "sbn_id", KIND = "kind",
            IS_READ = "is_read", IS_DELETED = "is_deleted", ICON_PATH = "icon_path",
            IS_LARGE_ICON = "is_large_icon", BG_COLOR = "bg_color", FILE_PATH = "file_path",
            MEDIA_TYPE = "media_type", IS_SAVE = "is_save", IS_SHOW = "is_show", UPDATED_AT = "updated_at",
            NAME = "name", POSITION = "position", CATEGORY_ID = "category_id", KEYWORD = "keyword",
            SEARCHED_AT = "searched_at";
    /** Saved, not deleted notifications with their app's name; append " WHERE n.… AND …" or use notis(). */
    public static final String NOTI_SELECT = "SELECT n.*, a.app_name FROM notis n JOIN apps a ON a._id = n.app_id";
    private static final String LIVE = " WHERE n.is_deleted = 0";

    private static FileManager instance;

    public static synchronized FileManager getInstance(Context context) {
        if (instance == null) instance = new FileManager(context.getApplicationContext());
        return instance;
    }

    private FileManager(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL UNIQUE,"
                + " app_name TEXT, is_save INTEGER DEFAULT 1, is_show INTEGER DEFAULT 1, is_deleted INTEGER DEFAULT 0,"
                + " updated_at INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE notis (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER NOT NULL,"
                + " package_name TEXT, title TEXT, sub_title TEXT, dev_title TEXT, content TEXT, noti_at INTEGER,"
                + " noti_key TEXT, tag TEXT, sbn_id INTEGER, kind INTEGER DEFAULT 0, is_read INTEGER DEFAULT 0,"
                + " is_deleted INTEGER DEFAULT 0, icon_path TEXT, is_large_icon INTEGER DEFAULT 0,"
                + " bg_color INTEGER DEFAULT 0, file_path TEXT, media_type TEXT)");
        db.execSQL("CREATE INDEX notis_app ON notis (app_id, dev_title)");
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, kind INTEGER,"
                + " position INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE category_apps (category_id INTEGER, app_id INTEGER, PRIMARY KEY (category_id, app_id))");
        db.execSQL("CREATE TABLE search_history (keyword TEXT PRIMARY KEY, searched_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Closes the database and forgets the instance; the next getInstance opens it again. */
    public static synchronized void release() {
        if (instance != null) instance.close();
        instance = null;
    }

    /** Closes the database; the instance stays, and the next call opens it again (the listener shares it). */
    public void destroy() {
        close();
    }

    /** Deletes dir/relativePath, a file or a whole folder. */
    public boolean deleteFile(String dir, String relativePath) {
        return deleteRecursive(new File(dir, relativePath));
    }

    private static boolean deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteRecursive(c);
        return f.delete();
    }

    // ---------------------------------------------------------------- apps

    /** Adds the app (or renames it and clears its deleted flag); returns its appId. */
    public synchronized int addApp(String packageName, String appName) {
        SQLiteDatabase db = getWritableDatabase();
        int id = getAppId(packageName);
        ContentValues v = new ContentValues();
        v.put(IS_DELETED, 0);
        if (appName != null) v.put(APP_NAME, appName);
        if (id > 0) {
            db.update(T_APPS, v, ID + "=?", args(id));
            return id;
        }
        v.put(PACKAGE, packageName);
        if (appName == null) v.put(APP_NAME, packageName);
        return (int) db.insert(T_APPS, null, v);
    }

    /** appId of the package, or -1. */
    public int getAppId(String packageName) {
        return intQuery("SELECT _id FROM apps WHERE package_name=?", -1, packageName);
    }

    public AppItem getApp(int appId) {
        ArrayList<AppItem> l = queryApps("WHERE a._id=?", args(appId));
        return l.isEmpty() ? null : l.get(0);
    }

    /** Installed (not deleted) apps, latest notification first, then by name; with notification and unread counts. */
    public ArrayList<AppItem> getApps() {
        return queryApps("WHERE a.is_deleted=0", null);
    }

    /** Apps that have saved notifications, newest first; shownOnly drops the hidden ones. */
    public ArrayList<AppItem> getAppsWithNotis(boolean shownOnly) {
        return queryApps("WHERE a._id IN (SELECT app_id FROM notis WHERE is_deleted=0)"
                + (shownOnly ? " AND a.is_show=1" : ""), null);
    }

    /** Apps in a category. */
    public ArrayList<AppItem> getCategoryApps(int categoryId) {
        return queryApps("WHERE a._id IN (SELECT app_id FROM category_apps WHERE category_id=?)", args(categoryId));
    }

    private ArrayList<AppItem> queryApps(String where, String[] args) {
        ArrayList<AppItem> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT a.*,"
                + " (SELECT COUNT(*) FROM notis n WHERE n.app_id=a._id AND n.is_deleted=0) AS cnt,"
                + " (SELECT COUNT(*) FROM notis n WHERE n.app_id=a._id AND n.is_deleted=0 AND n.is_read=0) AS unread"
                + " FROM apps a " + where + " ORDER BY a.updated_at DESC, a.app_name", args)) {
            while (c.moveToNext()) {
                AppItem a = new AppItem(c.getInt(c.getColumnIndexOrThrow(ID)),
                        c.getString(c.getColumnIndexOrThrow(PACKAGE)), c.getString(c.getColumnIndexOrThrow(APP_NAME)));
                a.isSave = c.getInt(c.getColumnIndexOrThrow(IS_SAVE)) == 1;
                a.isShow = c.getInt(c.getColumnIndexOrThrow(IS_SHOW)) == 1;
                a.notiCnt = c.getInt(c.getColumnIndexOrThrow("cnt"));
                a.unreadCnt = c.getInt(c.getColumnIndexOrThrow("unread"));
                long at = c.getLong(c.getColumnIndexOrThrow(UPDATED_AT));
                if (at > 0) a.lastNotiAt = common.DateFormatUtils.getDateFormatYYYYMMDDHHmmss(at);
                list.add(a);
            }
        }
        return list;
    }

    public void setAppDeleted(String packageName, boolean deleted) {
        ContentValues v = new ContentValues();
        v.put(IS_DELETED, deleted);
        getWritableDatabase().update(T_APPS, v, PACKAGE + "=?", new String[]{packageName});
    }

    /** Save flag of one app (appId > 0) or of all apps (appId 0). */
    public void setAppSave(int appId, boolean save) {
        setAppFlag(IS_SAVE, appId, save);
    }

    /** Show flag of one app (appId > 0) or of all apps (appId 0). */
    public void setAppShow(int appId, boolean show) {
        setAppFlag(IS_SHOW, appId, show);
    }

    private void setAppFlag(String column, int appId, boolean on) {
        ContentValues v = new ContentValues();
        v.put(column, on);
        getWritableDatabase().update(T_APPS, v, appId > 0 ? ID + "=?" : null, appId > 0 ? args(appId) : null);
    }

    /** False only for an app the user chose not to save; unknown apps are saved. */
    public boolean isAppSave(String packageName) {
        return intQuery("SELECT is_save FROM apps WHERE package_name=?", 1, packageName) == 1;
    }

    /** Number of installed apps, and of those with the given flag column (IS_SAVE or IS_SHOW) on. */
    public int getAppCount(String flagColumn) {
        return intQuery("SELECT COUNT(*) FROM apps WHERE is_deleted=0" + (flagColumn == null ? "" : " AND " + flagColumn + "=1"), 0);
    }

    // ---------------------------------------------------------------- notifications

    /** Saves a notification unless the same one (app, title, content, time) is saved; returns notiId or -1. */
    public synchronized int insertNoti(NotificationEntity e) {
        SQLiteDatabase db = getWritableDatabase();
        if (intQuery("SELECT COUNT(*) FROM notis WHERE app_id=? AND title=? AND content=? AND noti_at=? AND is_deleted=0", 0,
                String.valueOf(e.getAppId()), e.getTitle(), e.getContent(), String.valueOf(e.getNotiAt())) > 0) {
            return -1;
        }
        int id = (int) db.insert(T_NOTIS, null, e.toValues());
        ContentValues v = new ContentValues();
        v.put(UPDATED_AT, e.getNotiAt());
        db.update(T_APPS, v, ID + "=?", args(e.getAppId()));
        e.setNotiId(id);
        return id;
    }

    /** Attaches a chat media file to a saved notification. */
    public void updateNotiFile(int notiId, String filePath, String mediaType) {
        ContentValues v = new ContentValues();
        v.put(FILE_PATH, filePath);
        v.put(MEDIA_TYPE, mediaType);
        getWritableDatabase().update(T_NOTIS, v, ID + "=?", args(notiId));
    }

    public NotificationEntity getNoti(int notiId) {
        ArrayList<NotificationEntity> l = notis(" AND n._id=?", args(notiId), null, 1, 0);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The newest saved notification with this status-bar key, or null. */
    public NotificationEntity getNotiByKey(String key) {
        ArrayList<NotificationEntity> l = notis(" AND n.noti_key=?", new String[]{key}, null, 1, 0);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Saved notifications: `where` continues "WHERE n.is_deleted = 0" (e.g. " AND n.app_id=?"),
     * `orderBy` defaults to newest first, limit 0 = all.
     */
    public ArrayList<NotificationEntity> notis(String where, String[] args, String orderBy, int limit, int offset) {
        String sql = NOTI_SELECT + LIVE + (where == null ? "" : where)
                + " ORDER BY " + (orderBy == null ? "n.noti_at DESC, n._id DESC" : orderBy)
                + (limit > 0 ? " LIMIT " + limit + " OFFSET " + offset : "");
        ArrayList<NotificationEntity> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) list.add(NotificationEntity.from(c));
        }
        return list;
    }

    /** One app's notifications, newest first. */
    public ArrayList<NotificationEntity> getAppNotis(int appId, int limit, int offset) {
        return notis(" AND n.app_id=?", args(appId), null, limit, offset);
    }

    /** One conversation (app + dev_title), newest first; keyword filters title/content ("" or null = all). */
    public ArrayList<NotificationEntity> getTitleNotis(int appId, String devTitle, String keyword, int limit, int offset) {
        String k = keyword == null ? "" : keyword;
        return notis(" AND n.app_id=? AND n.dev_title=? AND (n.title LIKE ? OR n.content LIKE ?)",
                new String[]{String.valueOf(appId), devTitle, "%" + k + "%", "%" + k + "%"}, null, limit, offset);
    }

    /** Newest notification of each conversation of a kind (categoryId > 0: only that group's apps). */
    public ArrayList<NotificationEntity> getLatestByTitle(int kind, int categoryId, int limit, int offset) {
        return notis(" AND n._id IN (SELECT MAX(_id) FROM notis WHERE is_deleted=0 AND kind=? GROUP BY app_id, dev_title)"
                        + (categoryId > 0 ? " AND n.app_id IN (SELECT app_id FROM category_apps WHERE category_id=?)" : ""),
                categoryId > 0 ? new String[]{String.valueOf(kind), String.valueOf(categoryId)} : args(kind),
                null, limit, offset);
    }

    /** Newest notification of each shown app (categoryId > 0: only that group's apps; unreadOnly: unread ones). */
    public ArrayList<NotificationEntity> getLatestByApp(int categoryId, boolean unreadOnly, int limit, int offset) {
        String in = unreadOnly ? " AND is_read=0" : "";
        return notis(" AND n._id IN (SELECT MAX(_id) FROM notis WHERE is_deleted=0" + in + " GROUP BY app_id)"
                        + " AND n.app_id IN (SELECT _id FROM apps WHERE is_show=1)"
                        + (categoryId > 0 ? " AND n.app_id IN (SELECT app_id FROM category_apps WHERE category_id=?)" : ""),
                categoryId > 0 ? args(categoryId) : null, null, limit, offset);
    }

    /** Keyword search over title, sub-title and content. */
    public ArrayList<NotificationEntity> searchNotis(String keyword, int limit, int offset) {
        String k = "%" + keyword + "%";
        return notis(" AND (n.title LIKE ? OR n.sub_title LIKE ? OR n.content LIKE ?)", new String[]{k, k, k}, null, limit, offset);
    }

    /** Unread notifications: appId > 0 one app, kind >= 0 one kind (pass 0 / -1 for all). */
    public int getUnreadCount(int appId, int kind) {
        ArrayList<String> a = new ArrayList<>();
        return intQuery("SELECT COUNT(*) FROM notis WHERE is_deleted=0 AND is_read=0" + filter(appId, null, kind, a), 0,
                a.toArray(new String[0]));
    }

    public int getNotiCount() {
        return intQuery("SELECT COUNT(*) FROM notis WHERE is_deleted=0", 0);
    }

    /** Marks read: appId > 0 one app, devTitle != null one conversation, kind >= 0 one kind. */
    public void markRead(int appId, String devTitle, int kind) {
        ContentValues v = new ContentValues();
        v.put(IS_READ, 1);
        ArrayList<String> a = new ArrayList<>();
        getWritableDatabase().update(T_NOTIS, v, "is_read=0" + filter(appId, devTitle, kind, a), a.toArray(new String[0]));
    }

    public void markNotiRead(int notiId) {
        ContentValues v = new ContentValues();
        v.put(IS_READ, 1);
        getWritableDatabase().update(T_NOTIS, v, ID + "=?", args(notiId));
    }

    /** Sets or clears (undo) the deleted flag of notifications. */
    public void setNotisDeleted(int[] notiIds, boolean deleted) {
        ContentValues v = new ContentValues();
        v.put(IS_DELETED, deleted);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int id : notiIds) db.update(T_NOTIS, v, ID + "=?", args(id));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Sets or clears (undo) the deleted flag of one app's notifications, or of one conversation's. */
    public void setAppNotisDeleted(int appId, String devTitle, boolean deleted) {
        ContentValues v = new ContentValues();
        v.put(IS_DELETED, deleted);
        ArrayList<String> a = new ArrayList<>();
        getWritableDatabase().update(T_NOTIS, v, "1" + filter(appId, devTitle, -1, a), a.toArray(new String[0]));
    }

    /** Removes the notifications flagged deleted (the undo time is over). */
    public void purgeDeleted() {
        getWritableDatabase().delete(T_NOTIS, IS_DELETED + "=1", null);
    }

    /** Settings "initialization": every saved notification goes. */
    public void deleteAllNotis() {
        getWritableDatabase().delete(T_NOTIS, null, null);
    }

    // ---------------------------------------------------------------- categories

    public int addCategory(String name, int kind) {
        ContentValues v = new ContentValues();
        v.put(NAME, name);
        v.put(KIND, kind);
        v.put(POSITION, intQuery("SELECT COUNT(*) FROM categories WHERE kind=?", 0, String.valueOf(kind)));
        return (int) getWritableDatabase().insert(T_CATEGORIES, null, v);
    }

    public void renameCategory(int categoryId, String name) {
        ContentValues v = new ContentValues();
        v.put(NAME, name);
        getWritableDatabase().update(T_CATEGORIES, v, ID + "=?", args(categoryId));
    }

    public void deleteCategory(int categoryId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(T_CATEGORY_APPS, CATEGORY_ID + "=?", args(categoryId));
        db.delete(T_CATEGORIES, ID + "=?", args(categoryId));
    }

    /** Groups of one NotiKind, in order. */
    public ArrayList<CategoryInfo> getCategories(int kind) {
        ArrayList<CategoryInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _id, name FROM categories WHERE kind=? ORDER BY position, _id", args(kind))) {
            while (c.moveToNext()) list.add(new CategoryInfo(c.getInt(0), c.getString(1)));
        }
        return list;
    }

    /** Puts an app into a group or takes it out. */
    public void setCategoryApp(int categoryId, int appId, boolean member) {
        SQLiteDatabase db = getWritableDatabase();
        if (member) {
            ContentValues v = new ContentValues();
            v.put(CATEGORY_ID, categoryId);
            v.put(APP_ID, appId);
            db.insertWithOnConflict(T_CATEGORY_APPS, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            db.delete(T_CATEGORY_APPS, "category_id=? AND app_id=?", new String[]{String.valueOf(categoryId), String.valueOf(appId)});
        }
    }

    // ---------------------------------------------------------------- search history

    public void addSearchHistory(String keyword) {
        ContentValues v = new ContentValues();
        v.put(KEYWORD, keyword);
        v.put(SEARCHED_AT, System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(T_HISTORY, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Keywords, newest first. */
    public ArrayList<String> getSearchHistories(int limit) {
        ArrayList<String> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT keyword FROM search_history ORDER BY searched_at DESC LIMIT " + limit, null)) {
            while (c.moveToNext()) list.add(c.getString(0));
        }
        return list;
    }

    /** Deletes one keyword, or all with null. */
    public void deleteSearchHistory(String keyword) {
        getWritableDatabase().delete(T_HISTORY, keyword == null ? null : KEYWORD + "=?", keyword == null ? null : new String[]{keyword});
    }

    // ---------------------------------------------------------------- helpers

    /** " AND …" conditions on app_id (> 0), dev_title (not null) and kind (>= 0); their values go to args. */
    private static String filter(int appId, String devTitle, int kind, ArrayList<String> args) {
        StringBuilder w = new StringBuilder();
        if (appId > 0) { w.append(" AND app_id=?"); args.add(String.valueOf(appId)); }
        if (devTitle != null) { w.append(" AND dev_title=?"); args.add(devTitle); }
        if (kind >= 0) { w.append(" AND kind=?"); args.add(String.valueOf(kind)); }
        return w.toString();
    }

    private static String[] args(int value) {
        return new String[]{String.valueOf(value)};
    }

    private int intQuery(String sql, int def, String... args) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : def;
        }
    }
}
