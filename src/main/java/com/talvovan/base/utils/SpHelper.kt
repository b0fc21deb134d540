/*
 * Wraps one SharedPreferences file behind a singleton: init must run first to open it and create a
 * single shared editor, and until then writes do nothing and reads return their fallback. Writes
 * choose a typed setter from the value's runtime type and commit at once; reads return strings, or
 * use the default's type to pick the getter.
 */
package com.talvovan.base.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences封装类
 */
object SpHelper { //文件名称
    private const val FILE_NAME = "orc_sp"
    /**
     * Both stay null until init, and the one editor is reused for all writes, removals and clears.
     */
    private var sp: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    fun init(context: Context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND)
        editor = sp?.edit()
    }

    /**
     * Types other than String, Int, Boolean, Float and Long are stored through toString, so a
     * Double 1.5 is saved as the string "1.5".
     */
    fun put(key: String, obj: Any) {
        if (editor == null) return
        if (obj is String) {
            editor?.putString(key, obj)
        } else if (obj is Int) {
            editor?.putInt(key, obj)
        } else if (obj is Boolean) {
            editor?.putBoolean(key, obj)
        } else if (obj is Float) {
            editor?.putFloat(key, obj)
        } else if (obj is Long) {
            editor?.putLong(key, obj)
        } else {
            editor?.putString(key, obj.toString())
        }
        // commit writes synchronously, so the value is persisted by the time put returns.
        editor?.commit()
    }

    operator fun get(key: String): String {
        return sp?.getString(key, "") ?: ""
    }
    fun getBoolean(key: String,default:Boolean): Boolean {
        return sp?.getBoolean(key, default)?:default
    }

    /**
     * The default's type picks the getter: get("n", 0) reads an Int and gives 0 when absent.
     * Before init, or when a string read yields null, the result is "" whatever the default's
     * type; any other default type is ignored and the key is read as a string.
     */
    operator fun get(key: String, defaultObj: Any): Any {
        val any = sp ?: return ""
        return when (defaultObj) {
            is String -> {
                any.getString(key, defaultObj) ?: return ""
            }
            is Int -> {
                any.getInt(key, defaultObj)
            }
            is Boolean -> {
                any.getBoolean(key, defaultObj)
            }
            is Float -> {
                any.getFloat(key, defaultObj)
            }
            is Long -> {
                any.getLong(key, defaultObj)
            }
            else -> {
                any.getString(key, null) ?: return ""
            }
        }
    }
    fun remove(key: String) {
        if (editor == null) return
        editor?.remove(key)
        editor?.commit()
    }

    fun clear() {
        if (editor == null) return
        editor?.clear()
        editor?.commit()
    }


    fun contain(key: String): Boolean {
        // Returns false before init.
        return sp?.contains(key) ?: return false
    }

    val all: Map<String?, *>? get() = sp?.all

}
