/*
 * Holds four read-only strings and one DataExtra; forceUpgrade is stored as a string, not a
 * boolean.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class UpdataResult(
    val tip: String,
    val title: String,
    val apkLink: String,
    val forceUpgrade: String,
    val extra: DataExtra
) : Serializable {

}
