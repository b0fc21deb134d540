package com.talvovan.ocr.utils

import android.os.Build

/** Which vendor ROM the device runs, from the build's manufacturer. */
object RomUtils {
    fun isMiui(): Boolean = maker("xiaomi")
    fun isSansung(): Boolean = maker("samsung")
    fun isEmui(): Boolean = maker("huawei")

    private fun maker(name: String) = Build.MANUFACTURER.equals(name, ignoreCase = true)
}
