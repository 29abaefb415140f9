package w8

import java.io.Serializable

/** A WhatsApp status image or video file. */
class WhatsAppMedia(
    val filePath: String,
    val fileName: String,
    val lastModifyDate: Long,
    val fileType: String,
    var isSaved: Boolean = false,
    val isGif: Boolean = false,
    /** 3 = opened in another app. */
    val viewType: Int = 0
) : Serializable
