/*
 * Signs the user out by resetting the stored login, profile and VIP preferences and OcrService's
 * in-memory token, userId and vip fields.
 */
package com.talvovan.ocr.utils

import com.talvovan.base.utils.SpHelper
import com.talvovan.ocr.service.OcrService

/**
 * 用户退出
 */
fun logout() {
    SpHelper.put("login_state", false)
    SpHelper.put("token", "")
    SpHelper.put("name", "")
    SpHelper.put("userId", "")
    SpHelper.put("isVip", false)
    SpHelper.put("cloudAutoAny", false)
    SpHelper.put("expiredAt", "")
    SpHelper.put("avatar", "")
    SpHelper.put("cloudAutoWifi", true)
    OcrService.token = ""
    OcrService.userId = ""
    OcrService.vip = false
}
