/*
 * Small string helpers that join a list with semicolons and format decimal strings through
 * BigDecimal.
 */
package com.talvovan.ocr.utils

import com.talvovan.base.utils.EmptyUtil

import java.math.BigDecimal

/**
 * Joins items with ";" between them and none at the end: ["a","b"] gives "a;b", and an empty list
 * gives "".
 */
fun listToString(list: List<String>): String {
    val result = StringBuilder()
    for (i in list.indices) {
        if (i != list.lastIndex) {
            result.append(list[i]).append(";")
        } else {
            result.append(list[i])

        }
    }
    return result.toString()
}


fun noZero(str: String): String {
    // Non-numeric input makes BigDecimal throw NumberFormatException. stripTrailingZeros followed
    // by toPlainString turns "100.00" into "100" with no exponent.
    val bigD = BigDecimal(str)
    //去除末尾的0
    var backNum = if (EmptyUtil.isNotEmpty(bigD.stripTrailingZeros().toPlainString())) {
        bigD.stripTrailingZeros().toPlainString()
    } else "0"
    return backNum
}


fun save2Point(str: String): String {
    val bigD = BigDecimal(str)
    // Rounds half-up to two places with the default locale's decimal separator: "1.005" gives
    // "1.01".
    var tar = String.format("%.2f", bigD)
    return if (EmptyUtil.isNotEmpty(tar)) {
        String.format("%.2f", bigD)
    } else "0.00"
}
