/*
 * Wraps one PackageItem in a result property that can be reassigned after construction.
 */
package com.talvovan.superocr.entity

import com.talvovan.superocr.mine.entity.PackageItem

import java.io.Serializable

data class VipItemResult(var result: PackageItem) : Serializable {
}
