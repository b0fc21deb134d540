/*
 * Serializable data class of string fields describing one meal entry, plus a mutable isSelect
 * flag.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class Meal(
    var id: String,
    var title: String,
    var money: String,
    var tip: String,
    var showLabel: String,
    var packageType: String,
    var iosProductId: String,
    var description: String,
    var isSelect: Boolean
) : Serializable
