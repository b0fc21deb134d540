/*
 * Formats the current time as year/month/day hour:minute, default locale.
 */
package com.talvovan.ocr.utils

import java.text.SimpleDateFormat

fun dateFormat(): String {
    val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
    return simpleDateFormat.format(System.currentTimeMillis())
}
