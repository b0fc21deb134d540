/*
 * Holds one prize's id, title, money and tab strings, its PackageItem, and a mutable selection
 * flag that starts false.
 */
package com.talvovan.superocr.entity

import com.talvovan.superocr.mine.entity.PackageItem

import java.io.Serializable

data class DiscountEntity(val prizeId: String, val prizeTitle: String, val prizeMoney: String, val prizeTab: String,var isSelected: Boolean = false,val prizePackage: PackageItem) : Serializable
