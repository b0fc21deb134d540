/*
 * Bundles a UserBean with a token; isNewUser is false whenever it is omitted at construction.
 */
package com.talvovan.superocr.mine.entity

data class DataObjPhone(
    var user: UserBean,
    var token: String,
    var isNewUser:Boolean = false
)
