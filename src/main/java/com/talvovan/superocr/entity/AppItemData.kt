/*
 * Serializable entry for one recommended app with icon, url and id; localIcon is the only mutable
 * field and defaults to 0.
 */
package com.talvovan.superocr.entity

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AppItemData(
    val effectDesc: String,
    val icon: String,
    var localIcon: Int = 0,
    val url: String,
    val id: Int
    ) : Serializable {
    override fun toString(): String {
        return "AppItemData(effectDesc=$effectDesc, icon=$icon, localIcon=$localIcon, url=$url" + "" + id + ""
    }
}
