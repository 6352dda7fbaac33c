/*
 * Static wrappers over android.util.Log for Java and Kotlin; toString turns a null message into
 * the text "null" before logging.
 */
package de.weltalor.umd.util

import android.util.Log

/** The app's log, written to android.util.Log. */
object Logger {
    @JvmStatic fun verbose(tag: String, message: String?) { Log.v(tag, message.toString()) }

    @JvmStatic fun debug(tag: String, message: String?) { Log.d(tag, message.toString()) }

    @JvmStatic fun info(tag: String, message: String?) { Log.i(tag, message.toString()) }

    /**
     * Writes at info level, exactly like info.
     */
    @JvmStatic fun log(tag: String, message: String?) { Log.i(tag, message.toString()) }

    @JvmStatic fun warn(tag: String, message: String?) { Log.w(tag, message.toString()) }

    /**
     * A null throwable is allowed; Log then writes the message with no stack trace.
     */
    @JvmStatic fun error(tag: String, message: String?, error: Throwable?) { Log.e(tag, message.toString(), error) }

    /** An operation that failed for good. */
    @JvmStatic fun failure(tag: String, message: String?, error: Throwable?) { Log.wtf(tag, message.toString(), error) }
}
