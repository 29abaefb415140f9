/*
 * Writes log lines to android.util.Log under one shared tag, or under the caller's tag when one is
 * given. A null message is logged as the text "null".
 */
package logging

import android.util.Log

/** App-wide logger over android.util.Log. */
object Logger {
    private const val TAG = "Notisave"

    @JvmStatic fun i(msg: String?) { Log.i(TAG, msg.toString()) }

    /**
     * Uses the default locale, and throws when the format does not match its arguments.
     */
    @JvmStatic fun i(format: String, vararg args: Any?) { Log.i(TAG, String.format(format, *args)) }

    @JvmStatic fun d(msg: String?) { Log.d(TAG, msg.toString()) }

    @JvmStatic fun LOGI(tag: String?, msg: String?) { Log.i(tag ?: TAG, msg.toString()) }

    @JvmStatic fun LOGW(tag: String?, msg: String?) { Log.w(tag ?: TAG, msg.toString()) }

    @JvmStatic fun tag(tag: String) = Tagged(tag)

    class Tagged(private val tag: String) {
        fun i(msg: String?) { Log.i(tag, msg.toString()) }
    }
}
