/*
 * Checks that a string is eleven digits beginning with 1.
 */
package com.talvovan.superocr.utils

import java.util.regex.Pattern

/**
 * 判断手机格式是否正确
 *
 * @param str
 * @return 正确为true，错误为false
 */
fun isPhoneNumber(str: String): Boolean {
    var isPhone = false
    // Anchored, so "12345678901" matches but "123456789012" does not.
    val expr = "^(1)\\d{10}$"
    val p = Pattern.compile(expr)
    val m = p.matcher(str)
    if (m.matches()) {
        isPhone = true
    }
    return isPhone
}
