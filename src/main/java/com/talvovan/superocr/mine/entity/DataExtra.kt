/*
 * Holds the confirm and cancel text strings together.
 */
package com.talvovan.superocr.mine.entity

data class DataExtra(
    var confirmText:String,
    var cancelText:String
)
