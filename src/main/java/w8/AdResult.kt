package w8

/**
 * Outcome of an ad load: Success with its data, or Error with the SDK's error code and message.
 */
sealed class AdResult<out T> {
    data class Success<out T>(val data: T) : AdResult<T>()
    data class Error(val code: Int, val message: String?) : AdResult<Nothing>()
}
