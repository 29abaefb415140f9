package model

import java.io.Serializable

/** End notice shown by MainFragment; [version] is what "don't show again" stores. */
class NoticeEndInfo(
    val imageUrl: String?,
    val title: String?,
    val content: String?,
    val calledActionText: String?,
    val linkUrl: String?,
    val isDoNotShowAgainFlag: Boolean,
    val version: Int
) : Serializable
