/*
 * Serializable value holding a button's id, label text and a selected flag that can change.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

data class BtnEntity(
    val id: Int,
    val btnText: String,
    var isSelected: Boolean,
) : Serializable
