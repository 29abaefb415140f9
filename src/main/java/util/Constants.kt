package util

import android.Manifest
import android.os.Build

/** Shared flags and enums. */
object Constants {
    /** Refresh switches set by a screen and read by the lists when they resume. */
    object AppFlags {
        @JvmField var lv0 = false
        @JvmField var lv1 = false
        @JvmField var lv2 = false
        @JvmField var category = false
        @JvmField var unread = false
    }

    enum class NotiKind { notification, message }

    enum class TabType { Unread, Group }

    /** Bottom tabs, in tab order (Notifications is tab 1: BottomNavigationFragment.hasZeroTabTag). */
    enum class Page { Message, Notice, More }

    enum class Messenger { KAKAO, TELEGRAM, LINE, WHATSAPP }

    enum class Type { FACEBOOK, GOOGLE }

    object PermissionConfig {
        @JvmStatic
        fun storagePermissions(): Array<String> = if (Build.VERSION.SDK_INT >= 33) arrayOf()
            else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
