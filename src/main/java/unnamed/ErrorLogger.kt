package unnamed

import android.util.Log

/**
 * Logs a caught exception under a tag, with an optional prefix naming the step that failed. The
 * utils argument is the helper object the callers pass along; the message goes to the error log.
 */
object ErrorLogger {
    @JvmStatic
    fun logException(e: Throwable?, prefix: String, utils: Any?, tag: String) {
        Log.e(tag, prefix + e?.message, e)
    }

    @JvmStatic
    fun logException(e: Throwable?, utils: Any?, tag: String) = logException(e, "", utils, tag)

    @JvmStatic
    fun logError(e: Throwable?, prefix: String, utils: Any?, tag: String) = logException(e, prefix, utils, tag)

    @JvmStatic
    fun logError(e: Throwable?, utils: Any?, tag: String) = logException(e, "", utils, tag)

    @JvmStatic
    fun log(e: Throwable?, prefix: String, utils: Any?, tag: String) = logException(e, prefix, utils, tag)

    @JvmStatic
    fun log(e: Throwable?, utils: Any?, tag: String) = logException(e, "", utils, tag)

    @JvmStatic
    fun report(e: Throwable?, prefix: String, utils: Any?, tag: String) = logException(e, prefix, utils, tag)

    @JvmStatic
    fun report(e: Throwable?, utils: Any?, tag: String) = logException(e, "", utils, tag)

    @JvmStatic
    fun reportWithPrefix(e: Throwable?, prefix: String, utils: Any?, tag: String) = logException(e, prefix, utils, tag)

    @JvmStatic
    fun logWithPrefix(e: Throwable?, prefix: String, utils: Any?, tag: String) = logException(e, prefix, utils, tag)

    @JvmStatic
    fun logPrefixed(e: Throwable?, prefix: String, utils: Any?, tag: String) = logException(e, prefix, utils, tag)

    @JvmStatic
    fun logPrefixedException(e: Throwable?, prefix: String, utils: Any?, tag: String) = logException(e, prefix, utils, tag)

    @JvmStatic
    fun logExceptionWithPrefix(e: Throwable?, prefix: String, utils: Any?, tag: String) = logException(e, prefix, utils, tag)
}
