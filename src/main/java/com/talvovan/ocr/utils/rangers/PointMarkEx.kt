/*
 * Event-tracking helpers that return at once when RangersManager.enable is false and otherwise run
 * the analytics call inside runInCatch.
 */
package com.talvovan.ocr.utils.rangers

import com.talvovan.ocr.utils.runInCatch

import org.json.JSONObject

/**
 * 事件埋点
 */
fun markPoint(eventId: String, params: HashMap<String, Any>? = null) {
    if (!RangersManager.enable) return
    runInCatch {
        // A null params map is sent as a null JSONObject, not as an empty one.
        RangersApi.rangesEvent(eventId, if (params == null) null else JSONObject(params))
    }
}

/**
 * 事件埋点
 */
fun markPoint(eventId: String, fillParams: (HashMap<String, Any>) -> Unit) {
    if (!RangersManager.enable) return
    val params = HashMap<String, Any>()
    fillParams.invoke(params)
    markPoint(eventId, params)
}

/**
 * 事件追踪
 */
fun settingMarkUserId(userKey: String?) {
    if (!RangersManager.enable) return
    // A null key is recorded under the literal ID be_null.
    val userId = userKey ?: "be_null"
    runInCatch {
        RangersManager.setUserUniqueID(userId)
    }
}
