/*
 * Wraps one SharedPreferences file with a single cached editor. Primitive values are stored under
 * their own type and any other object is stored as its toString. init must run first, because
 * until then sp and editor are null, writes do nothing and reads return empty results.
 */
package com.talvovan.superocr.utils

import android.content.Context
import android.content.SharedPreferences

object SpHelper {

    private var sp: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private const val FILE_NAME = "orc_sp"

    fun init(mContext: Context) {
        sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_APPEND)
        // The same editor is reused for every write, and each write commits synchronously.
        editor = sp?.edit()
    }

    /**
     * Types that aren't handled are stored as text. For example, a Double 1.5 is saved as the
     * string "1.5" and has to be read back as a String.
     */
    fun put(key: String, obj: Any) {
        editor?.run {
            when (obj) {
                is String -> putString(key, obj)
                is Int -> putInt(key, obj)
                is Boolean -> putBoolean(key, obj)
                is Float-> putFloat(key, obj)
                is Long -> putLong(key, obj)
                else -> putString(key, obj.toString())
            }
            commit()
        }
    }

    /**
     * Returns "" both when the key is missing and when init hasn't run.
     */
    operator fun get(key: String): String {
        var res: String? = ""
        sp?.let {
            res = it.getString(key, "")
        }
        return res ?: ""
    }

    /**
     * The runtime type of defaultObj chooses the getter, so a default of 0 reads an Int. Before
     * init, this returns "" whatever default is passed.
     */
    operator fun get(key: String, defaultObj: Any): Any? {
        var res: Any? = ""
        sp?.let {
            when (defaultObj) {
                is String -> res = it.getString(key, defaultObj) ?: ""
                is Int -> res = it.getInt(key, defaultObj)
                is Boolean -> res =  it.getBoolean(key, defaultObj)
                is Float-> res = it.getFloat(key, defaultObj)
                is Long -> res = it.getLong(key, defaultObj)
                else -> res = it.getString(key, null) ?: ""
            }
        }
        return res
    }

    fun remove(key: String) {
        editor?.run {
            remove(key)
            commit()
        }
    }

    fun clear() {
        editor?.run {
            clear()
            commit()
        }
    }

    /**
     * Returns false until init has run.
     */
    fun contain(key: String): Boolean {
        return sp?.contains(key) ?: false
    }

    /**
     * Returns null until init has run.
     */
    fun getAll(): Map<String, *>? {
        return sp?.all
    }
}
