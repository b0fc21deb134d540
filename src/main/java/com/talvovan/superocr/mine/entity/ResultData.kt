/*
 * Holds seven reassignable strings; none is nullable, so every field needs a value.
 */
package com.talvovan.superocr.mine.entity

data class ResultData(
    var appId: String,
    var partnerId: String,
    var prepayId: String,
    var packageValue: String,
    var timeStamp: String,
    var nonceStr: String,
    var sign: String
)
