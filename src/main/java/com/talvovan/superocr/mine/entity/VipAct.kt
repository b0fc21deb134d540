/*
 * Groups VIP and non-VIP package lists, a nullable top package, and a tip.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class VipAct(val packages:List<PackageItem>,
    val notVipPackages: List<PackageItem>,
    val topPackages: PackageItem?,
    val tip :String) : Serializable
