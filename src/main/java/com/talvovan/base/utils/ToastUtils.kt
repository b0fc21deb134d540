/*
 * Both toast lengths are built from one custom layout with the text in tv_content, using
 * BaseApplication's context so no Activity is needed; the String extensions forward here.
 */
package com.talvovan.base.utils

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.talvovan.base.BaseApplication
import com.talvovan.base.R

fun showToast(str: String) {
    val toast = createToast(str)
    toast.duration = Toast.LENGTH_LONG
    toast.show()
}

fun showShortToast(str: String) {
    val toast = createToast(str)
    toast.duration = Toast.LENGTH_SHORT
    toast.show()
}

private fun createToast(content: String):Toast{
    val appContext: Context = BaseApplication.context
    val toast = Toast(appContext)
    val view = LayoutInflater.from(appContext).inflate(R.layout.toast_layout, null)
    val textView = view.findViewById<TextView>(R.id.tv_content)
    textView.text = content
    toast.view = view
    return  toast
}

/**
 * JvmName keeps this extension apart from the top-level showToast, whose JVM signature would
 * otherwise clash.
 */
@JvmName("showToastOf")
fun String.showToast() = showToast(this)

@JvmName("showShortToastOf")
fun String.showShortToast() = showShortToast(this)
