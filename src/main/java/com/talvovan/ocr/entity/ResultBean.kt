package com.talvovan.ocr.entity

import java.io.Serializable

/**
 * A trial check: whether the user is VIP, and how many free uses of the module are left.
 */
data class ResultBean(
    val result: ResultData,
) : Serializable

data class ResultData(
    val vip: Boolean,
    val count: Int,
) : Serializable
