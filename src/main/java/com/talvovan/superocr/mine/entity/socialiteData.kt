/*
 * Immutable record of three strings; being Serializable, Java serialization can write it as one
 * object.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class socialiteData(
    val qq: String,
    val wechat: String,
    val apple: String
) : Serializable {

}
