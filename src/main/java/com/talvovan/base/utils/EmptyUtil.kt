package com.talvovan.base.utils

/**
 * Null, blank-free emptiness checks for strings, collections, maps and arrays; any other object is
 * empty only when null.
 */
object EmptyUtil {

    fun isEmpty(obj: Any?): Boolean = when (obj) {
        null -> true
        is CharSequence -> obj.isEmpty()
        is Collection<*> -> obj.isEmpty()
        is Map<*, *> -> obj.isEmpty()
        is Array<*> -> obj.isEmpty()
        is IntArray -> obj.isEmpty()
        is LongArray -> obj.isEmpty()
        else -> false
    }

    fun isNotEmpty(obj: Any?): Boolean = !isEmpty(obj)
}
