/*
 * Wraps a ConfigData with an integer code and a message; it is Serializable because ConfigData is
 * too.
 */
package com.talvovan.superocr.mine.entity

data class ConfigEntity(
    val code: Int,
    val msg: String,
    val data: ConfigData
): java.io.Serializable
