/*
 * Holds top-level helpers for masking phone numbers, reading the app's version, comparing version
 * strings, converting objects to and from JSON with Gson, and running code on coroutines. The
 * version readers all read the package info through the shared BaseApplication.context.
 * getPhoneInfo uses toJsonStr for the ABI list, and runInBack uses runInCatch, so a failing task
 * reaches its callback as null.
 */
package com.talvovan.ocr.utils

import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import com.talvovan.base.BaseApplication
import java.math.BigInteger
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 隐藏手机中间四位号码
 */
fun String.hideMidPhoneNumber(): String {
    if (TextUtils.isEmpty(this)) {
        return ""
    }
    // A string that already holds a star is treated as masked and returned unchanged.
    if (this.contains("*")) {
        return this
    }
    val count = this.length
    // Eleven characters keep three in front and four at the end, so "13812345678" becomes "138
    // **** 5678".
    if (count == 11) {
        val f = this.substring(0, 3)
        val b = this.substring(count - 4, count)
        return "$f **** $b"
    }

    // For nine characters two stars are used, so "123456789" becomes "123 ** 6789".
    if (count > 7) {
        val f = this.substring(0, 3)
        val c = getCountStart(count - 7)
        val b = this.substring(count - 4, count)
        return "$f$c$b"
    }

    // Five to seven characters keep two in front and one at the end, so "abcdef" becomes "ab **
    // f".
    if (count > 4) {
        val f = this.substring(0, 2)
        val c = getCountStart(count - 4)
        val b = this.substring(count - 1, count)
        return "$f$c$b"
    }
    if (count > 2) {
        val f = this.substring(0, 1)
        val c = getCountStart(count - 2)
        // The start and end indexes are equal, so b is always empty and "abc" becomes "a * ".
        val b = this.substring(count, count)
        return "$f$c$b"
    }
    // Strings of one or two characters reach this point and are returned unchanged.
    return this
}

/**
 * Returns count stars wrapped in spaces, or an empty string when count is 0 or less.
 */
private fun getCountStart(count: Int): String {
    var s = StringBuilder()
    for (i in 0 until count) {
        s.append("*")
    }
    if (s.isNotEmpty()) {
        s = StringBuilder(" $s ")
    }
    return s.toString()
}

fun CharSequence.isPhoneNumber(): Boolean {
    // Matches exactly eleven digits that start with 1 and whose second digit is not 0.
    val mainRegex = "^1[123456789]\\d{9}$"
    val p: Pattern = Pattern.compile(mainRegex)
    val m = p.matcher(this)
    return m.matches()
}

fun Int?.moreThanZero(): Boolean {
    if (this == null) {
        return false
    }
    if (this == 0) {
        return false
    }
    return this > 0
}

/**
 * 去掉小数末尾多余的0
 */
fun String.removeLastZero(): String {
    var src = this
    try {
        // A dot at index 0 is skipped, so ".50" stays as it is. "1.500" becomes "1.5" and "2.000"
        // becomes "2.".
        if (src.indexOf(".") > 0) {
            //正则表达
            src = src.replace("0+?$".toRegex(), "")//去掉多余的0
            // This turns "2." into "2".
            src = src.replace("[.]$".toRegex(), "")//如最后一位是.则去掉
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return src
}

fun getVersionCode(): Int {
    return try {
        val packageManager = BaseApplication.context.packageManager
        val packageInfo =
            packageManager.getPackageInfo(BaseApplication.context.packageName, 0)
        packageInfo.versionCode
    } catch (e: Throwable) {
        e.printStackTrace()
        // Any failure while reading the package info yields 1.
        1
    }
}

fun getVersion(): String {
    return try {
        //通过包管理器获得指定包名的包信息
        val manager = BaseApplication.context.packageManager
        val packageInfo =
            manager.getPackageInfo(BaseApplication.context.packageName, 0)
        "v" + packageInfo.versionName
    } catch (e: Throwable) {
        e.printStackTrace()
        "未知"
    }
}

/**
 * Unlike getVersion, there is no "v" prefix, and a failure yields null.
 */
fun getVersionPure(): String? {
    return try {
        //通过包管理器获得指定包名的包信息
        val manager = BaseApplication.context.packageManager
        val packageInfo =
            manager.getPackageInfo(BaseApplication.context.packageName, 0)
        packageInfo.versionName
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}

fun main(args: Array<String>) {
    // Prints true, because the third number, 6, is greater than 2.
    val compareVersion = compareVersion("v1.1.6", "v1.1.2")
    println(compareVersion)
}

/**
 * True only when v1 is strictly newer. The numbers between the non-digits are compared in turn,
 * and a missing one counts as 0, so "v1.2" is newer than "v1.1.6" and "v1.10" than "v1.9".
 */
fun compareVersion(v1: String, v2: String): Boolean {
    if (v1.isEmpty() || v2.isEmpty()) {
        return false
    }
    val specialJoinCharRegex = "[^0-9]+"
    val specialJoinCharPattern = Pattern.compile(specialJoinCharRegex)
    // Splitting "v1.1.6" leaves an empty first piece before the digits. The filter drops it, so
    // only ["1","1","6"] is compared.
    val digits1 = specialJoinCharPattern.split(v1).filter { it.isNotEmpty() }
    val digits2 = specialJoinCharPattern.split(v2).filter { it.isNotEmpty() }
    for (index in 0 until maxOf(digits1.size, digits2.size)) {
        // BigInteger lets segments longer than a Long still compare correctly.
        val vDig1 = BigInteger(digits1.getOrElse(index) { "0" })
        val vDig2 = BigInteger(digits2.getOrElse(index) { "0" })
        if (vDig1 != vDig2) {
            return vDig1 > vDig2
        }
    }
    return false
}

fun getPhoneInfo(): Map<String, String> {
    return mapOf(
        Pair("os-version", Build.VERSION.RELEASE),
        Pair("os-sdk-int", Build.VERSION.SDK_INT.toString()),
        Pair("os-brand", Build.BRAND),
        Pair("os-model", Build.MODEL),
        Pair("os-manufacturer", Build.MANUFACTURER),
        Pair("os-type", Build.TYPE),
        Pair("os-cpus", Build.SUPPORTED_ABIS.toJsonStr())
    )
}

fun unicodeToUTF8(src: String?): String? {
    if (src == null) {
        return null
    }
    val out = StringBuilder()
    var i = 0
    while (i < src.length) {
        val c = src[i]
        // The length check keeps all four hex digits in range. An escape with non-hex digits is
        // kept as it is.
        if (i + 6 <= src.length && c == '\\' && src[i + 1] == 'u') {
            val hex = src.substring(i + 2, i + 6)
            try {
                out.append(hex.toInt(16).toChar())
            } catch (nfe: NumberFormatException) {
                nfe.fillInStackTrace()
                out.append(src, i, i + 6)
            }
            // The index moves past all six characters whether the escape was decoded or kept.
            i += 6
        } else {
            out.append(src[i])
            i++
        }
    }
    return out.toString()
}

fun Number.formatPoint(count: Int = 2): String {
    // For example, 3.14159.formatPoint() gives "3.14". The format uses the default locale, so the
    // decimal separator can differ.
    return "%.${count}f".format(this)
}

fun Any?.toJsonStr(): String {
    if (this == null) {
        // A null value becomes an empty string, not the JSON text "null".
        return ""
    }
    return Gson().toJson(this)
}

fun <T> objFromJsonStr(str: String?, clazz: Class<T>): T? {
    if (str.isNullOrEmpty()) {
        return null
    }
    return try {
        Gson().fromJson(str, clazz)
    } catch (e: Throwable) {
        null
    }
}

fun runInMain(run: () -> Unit) {
    // The launch goes into GlobalScope, so it is tied to no lifecycle. Even when called from the
    // main thread, run executes later, not inline.
    GlobalScope.launch(Dispatchers.Main) {
        run.invoke()
    }
}

fun <R> runInCatch(run: () -> R): R? {
    return try {
        // Any Throwable is swallowed. Because of this, a null result can't be told apart from a
        // run that returned null.
        run.invoke()
    } catch (e: Throwable) {
        null
    }
}

/**执行在工作线程-执行callback在主线程**/
fun <R> runInBack(run: () -> R, callBack: ((R?) -> Unit)? = null) {
    GlobalScope.launch {
        // run executes on the Default dispatcher. The callback gets its result, or null if it
        // threw, on Main.
        val back = withContext(Dispatchers.Default) {
            runInCatch(run)
        }
        withContext(Dispatchers.Main) {
            callBack?.invoke(back)
        }
    }
}
