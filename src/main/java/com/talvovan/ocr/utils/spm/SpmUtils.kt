/*
 * Thin top-level wrappers that forward page, permission, click, slide, custom, login, register and
 * payment events to one shared ProjectXNPlusAPI reference. Overloads without params or a source
 * page pass null in their place. The account helpers first store the user id on XNPlusConfigApi,
 * then send the event with an empty map.
 */
package com.talvovan.ocr.utils.spm

import com.quatatec.plus.statistic.plus.XNPlusConfigApi
import com.talvovan.superocr.api.ProjectXNPlusAPI
import com.quatatec.plus.statistic.utils.XNPermissionType

import java.util.HashMap

/**
 * Read once when this file's functions are first used; every wrapper below calls through this same
 * reference.
 */
private val api = ProjectXNPlusAPI.getInstance()

fun spmStartPage(currentPage: String) {
    api.onViewPageStart(currentPage)
}

fun spmEndPage(currentPage: String, sourcePageId: String?, params: HashMap<String, Any>?) {
    api.onViewPageEnd(currentPage, sourcePageId, params)
}

fun spmEndPage(currentPage: String) {
    api.onViewPageEnd(currentPage, null, null)
}

fun spmEndPage(currentPage: String, sourcePageId: String?) {
    api.onViewPageEnd(currentPage, sourcePageId, null)
}

fun spmAuthorization(params: HashMap<String, Any>) {
    api.onGrand(params)
}

fun spmAuthorization(permission: XNPermissionType, isGrand: Boolean) {
    api.onGrand(permission, isGrand)
}

fun spmAuthorization(permission: XNPermissionType, isGrand: Boolean, params: HashMap<String, Any>?) {
    api.onGrand(permission, isGrand, params)
}

fun spmOnClick(code: String, params: HashMap<String, Any>?) {
    api.onClick(code, params)
}

fun spmOnClick(code: String) {
    api.onClick(code, null)
}

fun spmOnSlide(code: String, params: HashMap<String, Any>?) {
    api.onSlide(code, params)
}

fun spmOnSlide(code: String) {
    api.onSlide(code, null)
}

fun spmOnCustomEvent(code: String, params: HashMap<String, Any>?) {
    api.onCustom(code, params)

}

fun spmOnCustomEvent(code: String) {
    api.onCustom(code, null)

}

/**
 * 登录
 * @param userId 用户id
 */
fun spmLogin(userId: String) {
    // Set before onLogin, so the config already holds the new id when the event is sent.
    XNPlusConfigApi.getInstance().userId = userId
    api.onLogin(HashMap())
}
/**
 * 注册
 * @param userId 用户id
 */
fun spmRegister(userId: String) {
    XNPlusConfigApi.getInstance().userId = userId
    api.onRegister(HashMap())
}

/**
 * 购买成功的用户id
 */
fun spmPaySuccess(userId: String, amount: Float) {

    XNPlusConfigApi.getInstance().userId = userId
    // amount is forwarded unchanged, and no extra params are attached.
    api.onPaySuccess(amount, hashMapOf())
}
