/*
 * Bundles msg and code strings with a DataObjPhone payload; unlike Info, it does not implement
 * Serializable.
 */
package com.talvovan.superocr.mine.entity

data class LoginDataPhone(
    var msg: String,
    var code: String,
    var data: DataObjPhone
)
