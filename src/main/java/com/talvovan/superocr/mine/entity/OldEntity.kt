/*
 * Has the same code, msg and data shape as NumberEntity, but carries a Result.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class OldEntity(val code: Int,val msg:String,val data:Result): Serializable
