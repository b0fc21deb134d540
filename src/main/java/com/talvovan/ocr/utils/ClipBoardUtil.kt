/*
 * Reads and clears the system clipboard through the application context, returning or writing
 * plain text only.
 */
package com.talvovan.ocr.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.talvovan.base.BaseApplication

object ClipBoardUtil {

    /**
     * Returns the first clip item's text, or an empty string when there is no clip or the item's
     * text is missing or empty.
     */
    fun paste(): String {
        var cmb: ClipboardManager =
                BaseApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (cmb.hasPrimaryClip() && cmb.primaryClip?.itemCount!! > 0) {
            var pasteStr: String = cmb.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
            if (TextUtils.isEmpty(pasteStr)) {
                return ""
            }
            return pasteStr
        }
        return ""
    }

    fun clear() {
        val cmb =
                BaseApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        try {
            cmb.primaryClip?.let {
                cmb.setPrimaryClip(it)
            }
            // Overwrites the clipboard with an empty plain-text clip, so a later paste() returns
            // an empty string; any exception is printed, not thrown.
            cmb.setPrimaryClip(ClipData.newPlainText("", ""))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
