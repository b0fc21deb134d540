/*
 * Pairs a Drawable image with a name string, both reassignable.
 */
package com.talvovan.superocr.mine.entity

import android.graphics.drawable.Drawable

data class PrivilegeBean(
    var imageSrc: Drawable,
    var tvName: String
)
