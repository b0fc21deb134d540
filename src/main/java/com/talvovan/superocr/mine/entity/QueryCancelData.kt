/*
 * Carries a success flag, a modifiable error-message list and two strings.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class QueryCancelData(
    val success: Boolean,
    val errorMsgs: MutableList<String>,
    val qq: String,
    val qqKey: String
) : Serializable
