package model

import java.io.Serializable

/** Start-up notice: an image that opens a link. */
class NoticeInfo(val imageUrl: String?, val linkUrl: String?) : Serializable
