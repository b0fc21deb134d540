/*
 * Holds one mutable result string. Unlike most entities here, it is not Serializable.
 */
package com.talvovan.superocr.mine.entity

data class PayData(var result:String)
