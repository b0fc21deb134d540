/*
 * Describes one purchasable package with its prices, labels and intro text, plus a selection flag.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class PackageItem(
    val id: String,
    val packageType: Int,
    val title: String,
    val month: Int,
    val money: String,
    val showMoney: String,
    val tip: String,
    val iosProductId: String,
    val moneyLabel: String,
    val buttonText: String,
    val intro: String,
    val canContract: Boolean
) : Serializable {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it. It
     * starts false.
     */
    var isSelected: Boolean = false
}
