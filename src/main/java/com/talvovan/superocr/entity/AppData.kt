/*
 * Serializable recommendation category holding its app entries; @Keep stops shrinking from
 * removing or renaming it.
 */
package com.talvovan.superocr.entity

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AppData(
    val category: String,
    val applications: ArrayList<AppItemData>,
) : Serializable {
    override fun toString(): String {
        return "AppData(category=$category, applications=$applications)"
    }
}
