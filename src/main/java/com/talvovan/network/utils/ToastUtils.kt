/*
 * Builds toasts whose view is a padded, centered TextView with white 14sp text, created on the
 * context held by NetConfig; both public methods share createToast and differ only in duration.
 */
package com.talvovan.network.utils

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

import com.talvovan.network.R
import com.talvovan.network.api.NetConfig

object ToastUtils {

    fun showToast(str: String) {
        createToast(str).apply {
            setDuration(Toast.LENGTH_LONG)
            show()
        }
    }

    fun showShortToast(str: String) {
        createToast(str).apply {
            setDuration(Toast.LENGTH_SHORT)
            show()
        }
    }


    /**
     * Each call makes a new Toast and TextView, so repeated calls produce separate toasts rather
     * than reusing one.
     */
    private fun createToast(content: String): Toast {
        val mToast = Toast(NetConfig.context)
        val toastTv = TextView(NetConfig.context)
        with(toastTv) {
            setPadding(40, 20, 40, 20)
            setBackgroundResource(R.drawable.shape_toast_bg)
            textSize = 14f
            setTextColor(Color.parseColor("#FFFFFF"))
            gravity = (Gravity.CENTER)
        }
        mToast.apply {
            view = toastTv
            toastTv.text = content

        }
        return mToast

    }
}
