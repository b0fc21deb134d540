/*
 * Shows or hides the soft keyboard for one EditText through the InputMethodManager of its context.
 */
package com.talvovan.base.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardHelper {

    fun openKeyBoard(editText: EditText) {
        // Focus comes first so the keyboard has a focused field to serve.
        editText.requestFocus()
        manager(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyBoard(editText: EditText) {
        manager(editText).hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun manager(editText: EditText) =
        editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
