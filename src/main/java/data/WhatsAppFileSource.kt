package data

import android.content.Context
import android.os.Environment
import android.webkit.MimeTypeMap
import w8.WhatsAppMedia
import java.io.File
import java.io.IOException

/**
 * WhatsApp's status files ("WhatsApp": its .Statuses folder on external storage) and the copies
 * the app saved of them ("Notisave": <external storage>/Notisave).
 */
class WhatsAppFileSource private constructor() {

    private fun root() = Environment.getExternalStorageDirectory()

    fun getDirectory(baseDirectory: String): File =
        if (baseDirectory == SAVED) File(root(), SAVED)
        else STATUS_PATHS.map { File(root(), it) }.firstOrNull { it.isDirectory } ?: File(root(), STATUS_PATHS[0])

    /** The files of the folder, newest first; hidden ones (.nomedia) are left out. */
    fun getFiles(baseDirectory: String): ArrayList<WhatsAppMedia> {
        val saved = getDirectory(SAVED)
        return getDirectory(baseDirectory).listFiles().orEmpty()
            .filter { it.isFile && !it.name.startsWith(".") }
            .sortedByDescending { it.lastModified() }
            .mapTo(ArrayList()) { toMedia(it, baseDirectory == SAVED || File(saved, it.name).exists()) }
    }

    /** Copies the file into the saved folder and marks it saved; false when the copy failed. */
    fun save(media: WhatsAppMedia): Boolean = try {
        File(media.filePath).copyTo(File(getDirectory(SAVED), media.fileName), overwrite = true)
        media.isSaved = true
        true
    } catch (e: IOException) {
        false
    }

    private fun toMedia(file: File, saved: Boolean): WhatsAppMedia {
        val ext = file.extension.lowercase()
        val type = when (ext) {
            "jpg", "jpeg", "png", "webp", "gif" -> TYPE_IMAGE
            "mp4", "3gp", "mkv", "webm" -> TYPE_VIDEO
            else -> TYPE_OTHER
        }
        val mime = when (type) {
            TYPE_IMAGE -> "image/" + if (ext == "jpg") "jpeg" else ext
            TYPE_VIDEO -> "video/" + if (ext == "3gp") "3gpp" else ext
            else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
        }
        return WhatsAppMedia(file.path, file.name, file.lastModified(), mime, saved, ext == "gif", type)
    }

    companion object {
        const val STATUS = "WhatsApp"
        const val SAVED = "Notisave"
        /** Row kinds (WhatsAppMedia.viewType): TYPE_OTHER files open in another app. */
        const val TYPE_IMAGE = 0
        const val TYPE_VIDEO = 1
        const val TYPE_AD = 2
        const val TYPE_OTHER = 3
        private val STATUS_PATHS = listOf(
            "WhatsApp/Media/.Statuses",
            "Android/media/com.whatsapp/WhatsApp/Media/.Statuses"
        )
        private val instance = WhatsAppFileSource()

        @JvmStatic
        fun getInstance(context: Context?) = instance
    }
}
