/*
 * Gives Java callers Kotlin's null-aware == as a static method.
 */
package de.weltalor.umd.util

object ObjectUtils {
    /** Null-safe equality: two nulls are equal, a null and a value are not. */
    @JvmStatic fun areEqual(first: Any?, second: Any?): Boolean = first == second
}
