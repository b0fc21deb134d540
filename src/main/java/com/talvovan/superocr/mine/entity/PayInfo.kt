/*
 * Holds msg, code and PayData. Here code is a String, not an Int as in NumberEntity.
 */
package com.talvovan.superocr.mine.entity

data class PayInfo(var msg:String,var code:String,var data:PayData)
