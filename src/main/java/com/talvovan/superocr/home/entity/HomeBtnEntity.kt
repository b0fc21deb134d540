/*
 * Top-level response wrapper: a status code, message, and nested Result.
 */
package com.talvovan.superocr.home.entity

import java.io.Serializable

data class HomeBtnEntity(
        val code: Int,
        val msg: String,
        val data: Result
) : Serializable
