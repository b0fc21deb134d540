/*
 * Pairs a message and a string-typed code with a dataObj payload.
 */
package com.talvovan.superocr.mine.entity

data class UserInfo(var msg:String,
    var code:String,var data:dataObj
    )
