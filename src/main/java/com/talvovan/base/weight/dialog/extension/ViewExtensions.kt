/*
 * Extensions that hide a view, freeing its layout space, or show it.
 */
package com.talvovan.base.weight.dialog.extension

import android.view.View

/**
 * 是否显示
 */
fun View.gone() {
    this.visibility = View.GONE
}

fun View.visible() {
    this.visibility = View.VISIBLE
}
