/*
 * Small helpers: a scan of installed packages for one package name, dp-to-pixel conversion in two
 * call styles, and device identifiers obtained through DeviceUtils.
 */
package com.talvovan.base.utils

import android.content.Context

/**
 * 是否安装qq
 */
fun isQQClientAvailable(context: Context): Boolean {
    val packageManager = context.packageManager
    // Flag 0 asks for basic package info. The loop returns true at the first name match, and false
    // if nothing matches or the list is null.
    val pinfo = packageManager.getInstalledPackages(0)
    if (pinfo != null) {
        for (i in pinfo.indices) {
            if (pinfo[i].packageName == "com.tencent.mobileqq") {
                return true
            }
        }
    }
    return false
}

/**
 * Multiplies by screen density without rounding: at density 2.75, 10 dp gives 27.5 px.
 */
fun dip2px(context: Context, dpValue: Float): Float = dpValue * context.resources.displayMetrics.density

/**
 * Required because this extension compiles to the same static JVM signature as the function above.
 */
@JvmName("dip2pxOf")
fun Context.dip2px(dpValue: Float): Float = dip2px(this, dpValue)

fun getAndroidId(context: Context): String = com.talvovan.network.utils.DeviceUtils().getAndroidId(context)

fun getIMEI(context: Context): String = com.talvovan.network.utils.DeviceUtils().getImei()
