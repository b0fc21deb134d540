package com.talvovan.superocr.utils

import com.talvovan.superocr.api.ProjectXNPlusAPI
import com.quatatec.plus.statistic.plus.XNPlusConfigApi
import com.quatatec.plus.statistic.utils.XNPermissionType
import java.util.HashMap

/**
 * One instance, fetched when this file is first used, carries every report below.
 */
private val api: ProjectXNPlusAPI = ProjectXNPlusAPI.getInstance()

/**
 * 页面浏览埋点：页面启动
 * 建议调用地方：BaseActivity --> onStart();
 * @param currentPage 当前页面
 */
fun spmStartPage(currentPage: String) {
    api.onViewPageStart(currentPage)
}

/**
 * 页面浏览埋点：页面结束
 * 建议调用地方：BaseActivity --> onStop();
 * @param currentPage 当前页面
 * @param sourcePageId 来源页面
 * @param params 携带参数,可为空
 */
fun spmEndPage(currentPage: String, sourcePageId: String?, params: HashMap<String, Any>?) {
    api.onViewPageEnd(currentPage, sourcePageId, params)
}

/**
 * 页面浏览埋点：页面结束
 * 建议调用地方：BaseActivity --> onStop();
 * @param currentPage 当前页面
 */
fun spmEndPage(currentPage: String) {
    // The shorter overloads pass null for the source page and params they do not take.
    api.onViewPageEnd(currentPage, null, null)
}

/**
 * 页面浏览埋点：页面结束
 * 建议调用地方：BaseActivity --> onStop();
 * @param currentPage 当前页面
 * @param sourcePageId 来源页面
 */
fun spmEndPage(currentPage: String, sourcePageId: String?) {
    api.onViewPageEnd(currentPage, sourcePageId, null)
}

/**
 * 授权上报接口
 *
 * 调用时机：
 * 应用与手机授权状态发生变化时调用，比如登录后，首次占用手机权限时弹窗，系统通通知权限弹窗，系统定位开启或关闭
 *
 * 备注：
 * 将父级级参数中所有权限的授权状态都进行传入，获得记录完整权限信息，来达到统一管理的作用。
 * @param params 权限授权状态参数
 */
fun spmAuthorization(params: HashMap<String, Any>) {
    // The map goes through unchanged; no permission state is added or checked here.
    api.onGrand(params)
}

/**
 * 授权上报接口
 *
 * 调用时机：
 * 与手机授权状态发生变化时调用，比如登录后，首次占用手机权限时弹窗，系统通通知权限弹窗，系统定位开启或关闭
 * @param permission 权限参数 此参数参照XNPermissionType类参数属性
 * @param isGrand 是否授权
 */
fun spmAuthorization(permission: XNPermissionType, isGrand: Boolean) {
    api.onGrand(permission, isGrand)
}

/**
 * 授权上报接口
 *
 * 调用时机：
 * 与手机授权状态发生变化时调用，比如登录后，首次占用手机权限时弹窗，系统通通知权限弹窗，系统定位开启或关闭
 * @param permission 权限参数 此参数参照XNPermissionType类参数属性
 * @param isGrand 是否授权
 * @param params 携带参数
 */
fun spmAuthorization(permission: XNPermissionType, isGrand: Boolean, params: HashMap<String, Any>?) {
    api.onGrand(permission, isGrand, params)
}

/**
 * 点击事件埋点：手动点击
 * 建议调用地方：控件的 onClick 方法
 * @param code 事件码
 * @param params 携带参数
 */
fun spmOnClick(code: String, params: HashMap<String, Any>?) {
    // params may be null; the overload without params passes null the same way.
    api.onClick(code, params)
}

/**
 * 点击事件埋点：手动点击
 * 建议调用地方：控件的 onClick 方法
 * @param code 事件码
 */
fun spmOnClick(code: String) {
    api.onClick(code, null)
}

/**
 * 滑动事件埋点：页面滑动
 * 建议调用地方：ListView/ScrollView/WebView的 onScrollChanged 方法
 * @param code 事件码
 * @param params 携带参数
 */
fun spmOnSlide(code: String, params: HashMap<String, Any>?) {
    api.onSlide(code, params)
}

/**
 * 滑动事件埋点：页面滑动
 * 建议调用地方：ListView/ScrollView/WebView的 onScrollChanged 方法
 * @param code 事件码
 */
fun spmOnSlide(code: String) {
    api.onSlide(code, null)
}

/**
 * 自定义事件埋点：自定义事件埋点
 * 建议调用地方：可结合代码逻辑来判断，自定义埋点事件上报
 * @param code 事件码
 * @param params 携带参数
 */
fun spmOnCustomEvent(code: String, params: HashMap<String, Any>?) {
    api.onCustom(code, params)
}

/**
 * 自定义事件埋点：自定义事件埋点
 * 建议调用地方：可结合代码逻辑来判断，自定义埋点事件上报
 * @param code 事件码
 */
fun spmOnCustomEvent(code: String) {
    api.onCustom(code, null)
}

/**
 * 登录上报接口
 * 调用时机：
 * 用户登录成功时上报
 */
fun spmLogin(userId: String) {
    // The user id is set before the event is reported, the same order used in spmRegister and
    // spmPaySuccess. The event itself carries an empty map.
    XNPlusConfigApi.getInstance().setUserId(userId)
    api.onLogin(HashMap<String,Any>())
}

/**
 * 注册上报接口
 * 调用时机：
 * 用户注册成功时上报
 */
fun spmRegister(userId: String) {
    XNPlusConfigApi.getInstance().setUserId(userId)
    api.onRegister(HashMap<String,Any>())
}

/**
 * 支付上报接口
 *
 * 调用时机：
 * 用户购买成功后上报
 */
fun spmPaySuccess(userId: String, amount:Float) {
    XNPlusConfigApi.getInstance().setUserId(userId)
    // amount is passed as given; zero or negative values are not checked here.
    api.onPaySuccess(amount, HashMap<String,Any>())
}
