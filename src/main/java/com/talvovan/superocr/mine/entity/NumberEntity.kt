/*
 * Holds a response code and msg around a NumberResult payload, and the class implements
 * Serializable.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class NumberEntity(val code: Int,val msg:String,val data:NumberResult): Serializable
