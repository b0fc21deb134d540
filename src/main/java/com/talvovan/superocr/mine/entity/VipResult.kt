/*
 * Carries an integer code and message alongside a non-null VipEntity payload.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class VipResult(val code :Int,
                     val msg: String,
                     val data: VipEntity) : Serializable
