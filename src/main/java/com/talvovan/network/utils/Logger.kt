/*
 * Writes error logs and pretty-prints JSON. Text starting with '[' is parsed as a JSONArray, and
 * anything else as a JSONObject.
 */
package com.talvovan.network.utils

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

object Logger {

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun formatJson(json: String): String =
        if (json.startsWith("[")) JSONArray(json).toString(2) else JSONObject(json).toString(2)
}
