/*
 * Serializable wrapper for the app category list, defaulting to an empty mutable list.
 */
package com.talvovan.superocr.entity

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AppResult(
    var result: ArrayList<AppData> = arrayListOf()
) : Serializable {
    override fun toString(): String {
        return "AppResult(result=$result)"
    }
}
