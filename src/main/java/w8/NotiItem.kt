package w8

import java.io.Serializable

/** A notification row of a list (latest notification of an app or conversation). */
class NotiItem(
    var notiId: Int? = null,
    var appId: Int = 0,
    var packageName: String? = null,
    var appName: String? = null,
    var title: String? = null,
    var content: String? = null,
    var notiAt: String? = null,
    var unreadCnt: Int = 0,
    var isChecked: Boolean = false
) : Serializable
