package com.galveno.notisave.data

import android.content.ContentValues
import android.database.Cursor
import n8.FileManager as F

/** One saved notification: a row of FileManager's `notis` table (with its app's name). */
data class NotificationEntity(
    var notiId: Int = 0,
    var appId: Int = 0,
    var packageName: String = "",
    var appName: String = "",
    var title: String = "",
    var subTitle: String = "",
    var devTitle: String = "",
    var content: String = "",
    var notiAt: Long = 0L,
    var key: String? = null,
    var tag: String? = null,
    var sbnId: Int = 0,
    var kind: Int = 0,
    var isRead: Boolean = false,
    var isDeleted: Boolean = false,
    var iconPath: String? = null,
    var isLargeIcon: Boolean = false,
    var bgColor: Int = 0,
    var filePath: String? = null,
    var mediaType: String? = null
) : java.io.Serializable {

    /** Columns of `notis` (without `_id`) for an insert. */
    fun toValues() = ContentValues().apply {
        put(F.APP_ID, appId); put(F.PACKAGE, packageName); put(F.TITLE, title)
        put(F.SUB_TITLE, subTitle); put(F.DEV_TITLE, devTitle); put(F.CONTENT, content)
        put(F.NOTI_AT, notiAt); put(F.NOTI_KEY, key); put(F.TAG, tag); put(F.SBN_ID, sbnId)
        put(F.KIND, kind); put(F.IS_READ, isRead); put(F.IS_DELETED, isDeleted)
        put(F.ICON_PATH, iconPath); put(F.IS_LARGE_ICON, isLargeIcon); put(F.BG_COLOR, bgColor)
        put(F.FILE_PATH, filePath); put(F.MEDIA_TYPE, mediaType)
    }

    companion object {
        /** The row under the cursor of a `FileManager.NOTI_SELECT` query. */
        @JvmStatic
        fun from(c: Cursor): NotificationEntity {
            fun s(col: String) = c.getString(c.getColumnIndexOrThrow(col))
            fun i(col: String) = c.getInt(c.getColumnIndexOrThrow(col))
            return NotificationEntity(
                i(F.ID), i(F.APP_ID), s(F.PACKAGE), s(F.APP_NAME) ?: "", s(F.TITLE) ?: "",
                s(F.SUB_TITLE) ?: "", s(F.DEV_TITLE) ?: "", s(F.CONTENT) ?: "",
                c.getLong(c.getColumnIndexOrThrow(F.NOTI_AT)), s(F.NOTI_KEY), s(F.TAG), i(F.SBN_ID),
                i(F.KIND), i(F.IS_READ) == 1, i(F.IS_DELETED) == 1, s(F.ICON_PATH),
                i(F.IS_LARGE_ICON) == 1, i(F.BG_COLOR), s(F.FILE_PATH), s(F.MEDIA_TYPE)
            )
        }
    }
}

/** The app of the notification, as the screens' args carry it. */
fun NotificationEntity.toAppModel() = w8.AppItem(appId, packageName, appName)

/** The notification as the conversation screen shows it. */
fun NotificationEntity.toNotiModel() = toNotiModel(model.NotiModel())

/** The same, written into [into]: a NotiModel or one of its subtypes (NotificationData, TitleInfo). */
fun <T : model.NotiModel> NotificationEntity.toNotiModel(into: T): T = into.also {
    it.notiId = notiId; it.appId = appId; it.packageName = packageName; it.key = key
    it.title = title; it.subTitle = subTitle; it.content = content; it.devTitle = devTitle
    it.notiAt = common.DateFormatUtils.getDateFormatYYYYMMDDHHmmss(notiAt)
    it.isLargeIcon = isLargeIcon; it.backGroundColor = bgColor; it.isRead = isRead
    it.filePath = filePath; it.fileType = mediaType
}
