/*
 * Thin wrappers over AppLog for A/B config lookup, event reporting and header info, each skipped
 * when RangersManager.enable is false.
 */
package com.talvovan.ocr.utils.rangers

import com.bytedance.applog.AppLog
import com.talvovan.base.utils.SpHelper

import org.json.JSONObject

object RangersApi {
    /**
     * Returns null rather than def when analytics is disabled.
     */
    fun <T> rangesABConfig(key: String, def: T): T? {
        if (!RangersManager.enable) return null
        return AppLog.getAbConfig(key, def)
    }

    fun rangesEvent(eventId: String, params: JSONObject? = null) {
        if (!RangersManager.enable) return
        AppLog.onEventV3(eventId, params)
    }

    fun setHeader(){
        val params = HashMap<String, Any>()
        // The is_vip header comes from the persisted isVip flag, with false if it is unset.
        params["is_vip"]=SpHelper.get("isVip", false)
        RangersManager.setHeader(params)
    }
}
