/*
 * Process-wide holder for a Context; call init before reading context, or the lateinit read
 * throws.
 */
package com.talvovan.network.api

import android.annotation.SuppressLint
import android.content.Context

object NetConfig {

    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }
}
