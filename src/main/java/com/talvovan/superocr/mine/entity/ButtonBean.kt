/*
 * Mutable holder for a date, price and description, plus discount and selection flags.
 */
package com.talvovan.superocr.mine.entity

data class ButtonBean(
    var date:String,
    var price:String,
    var des:String,
    var isDiscount: Boolean,
    var isSelect: Boolean
)
