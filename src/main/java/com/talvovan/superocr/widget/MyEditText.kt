/*
 * An EditText that tells a registered OnMenuClick listener about paste actions from its text
 * context menu. Every paste goes through onTextContextMenuItem, so the framework inserts the text
 * before the listener is called. Menu items that route to onMenuItemClick are reported to Tracker
 * and then follow the same path.
 */
package com.talvovan.superocr.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.MenuItem

import androidx.appcompat.widget.AppCompatEditText

import com.bytedance.applog.tracker.Tracker

class MyEditText : AppCompatEditText, MenuItem.OnMenuItemClickListener {
    private var onKeyClick: OnMenuClick? = null
    private lateinit var mContext: Context

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        mContext = context
    }

    fun setOnKeyClick(menuClick: OnMenuClick) {
        this.onKeyClick = menuClick
    }

    override fun onCreateContextMenu(menu: ContextMenu) {
        super.onCreateContextMenu(menu)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        Tracker.onMenuItemClick(item)
        // Sends the item's id through the same handler the framework uses, so paste detection
        // works for these items too.
        return onTextContextMenuItem(item.itemId)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // The superclass runs first, so the pasted text is already in the field when the listener
        // fires. Its result is returned unchanged, and the callback fires whether or not the paste
        // was consumed.
        var consumed = super.onTextContextMenuItem(id)
        when (id) {
            android.R.id.paste -> {
                onTextPaste()
            }
        }
        return consumed
    }

    /**
     * Notifies the listener that text was pasted.
     */
    fun onTextPaste() {
        onKeyClick?.onParseClick()
    }

    /**
     * 点击listener 方法
     */
    interface OnMenuClick {
        fun onParseClick()
    }
}
