/*
 * Shows a non-cancelable DialogSelector over a list of DiscountEntity items and passes the chosen
 * item back through OnHelperSelectorListener. Callers chain create, setSelectorData and
 * setSelectorListener, then call showSelectorDialog, which reads the stored list and listener at
 * that moment.
 */
package com.talvovan.superocr.utils

import android.content.Context
import com.talvovan.superocr.entity.DiscountEntity
import com.talvovan.superocr.widget.DialogSelector

class DialogHelper private constructor(private val context: Context) {
    companion object {
        private val TAG = DialogHelper::class.java.simpleName

        fun create(context: Context): DialogHelper {
            return DialogHelper(context)
        }
    }

    /**
     * Replaced on every showSelectorDialog call; the callbacks dismiss whichever instance this
     * field holds when they run.
     */
    private var mDialogSelector: DialogSelector? = null
    private var discounts: ArrayList<DiscountEntity> = ArrayList()

    private var onSelectorListener: OnHelperSelectorListener? = null

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it appear in the next
     * dialog shown.
     */
    fun setSelectorData(contactTreeList: ArrayList<DiscountEntity>): DialogHelper {
        discounts = contactTreeList
        return this
    }

    fun setSelectorListener(onSelectorListener: OnHelperSelectorListener?): DialogHelper {
        this.onSelectorListener = onSelectorListener
        return this
    }

    fun showSelectorDialog() {
        //显示数据
        mDialogSelector = DialogSelector(context, discounts, object : DialogSelector.OnSelectorListener {
            override fun getSelectorData(trees: DiscountEntity?) {
                mDialogSelector?.dismiss()
                if (onSelectorListener != null) onSelectorListener!!.getSelectorPosition(trees)
            }

            // Cancelling only closes the dialog; the helper listener is not told.
            override fun cancel() {
                mDialogSelector?.dismiss()
            }
        })
        mDialogSelector?.setCancelable(false)
        mDialogSelector?.show()
    }


    interface OnHelperSelectorListener {
        fun getSelectorPosition(trees: DiscountEntity?)
    }

}
