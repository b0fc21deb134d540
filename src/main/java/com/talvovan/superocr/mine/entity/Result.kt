/*
 * Wraps one read-only success flag and compares instances by that flag.
 */
package com.talvovan.superocr.mine.entity

data class Result(
    val success: Boolean
)
