/*
 * Pairs an integer code and a message string with one nested Sign; all three are serializable.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class SignEntity(val code: Int, val msg: String, val data: Sign) : Serializable {
}
