/*
 * Pairs a mobile string with a socialiteData value, both read-only.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class NumberResult(val mobile:String,val socialites:socialiteData):Serializable
