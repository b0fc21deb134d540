/*
 * Pairs a head Drawable with three reassignable display strings.
 */
package com.talvovan.superocr.mine.entity

import android.graphics.drawable.Drawable

data class RecommandBean(
    var head: Drawable,
    var flagName: String,
    var name: String,
    var des: String
)
