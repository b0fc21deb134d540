/*
 * Pairs a message with a code, where the code is held as a String rather than an Int.
 */
package com.talvovan.superocr.mine.entity

data class CommonData(
    var msg:String,
    var code:String
)
