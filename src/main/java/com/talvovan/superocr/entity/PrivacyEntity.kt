/*
 * Wraps a non-null PrivacyObj together with an integer code and a msg string.
 */
package com.talvovan.superocr.entity

import java.io.Serializable

data class PrivacyEntity(val code: Int, val msg: String, val data: PrivacyObj): Serializable{
}
