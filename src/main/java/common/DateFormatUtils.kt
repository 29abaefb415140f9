package common

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date strings of notifications (`notiAt`) and files. */
object DateFormatUtils {
    private const val FULL = "yyyy-MM-dd HH:mm:ss"

    /** `notiAt` in [FULL] form, or epoch milliseconds; anything else gives the epoch. */
    @JvmStatic
    fun parse(date: String?): Date {
        if (date.isNullOrBlank()) return Date(0)
        date.trim().toLongOrNull()?.let { return Date(it) }
        return try {
            SimpleDateFormat(FULL, Locale.US).parse(date.trim()) ?: Date(0)
        } catch (e: ParseException) {
            Date(0)
        }
    }

    @JvmStatic
    fun getDateFormatYYYYMMDDHHmmss(time: Long): String = SimpleDateFormat(FULL, Locale.US).format(Date(time))

    /** Short date for a file's toolbar subtitle. */
    @JvmStatic
    fun getSubTitleDate(time: Long): String = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(Date(time))
}
