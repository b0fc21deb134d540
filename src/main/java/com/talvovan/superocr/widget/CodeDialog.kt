/*
 * Shows a full-width code-entry sheet pinned to the bottom of the screen that back presses and
 * outside touches cannot cancel. The close icon and the exchange button both dismiss it, each
 * after logging its own event. The exchange button first passes the entered text to the listener
 * set through setBtnOnClickListener.
 */
package com.talvovan.superocr.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.bytedance.applog.tracker.Tracker
import com.talvovan.ocr.abs.OnMultiClickListener
import com.talvovan.superocr.R
import com.talvovan.superocr.utils.spmOnClick

class CodeDialog(context: Context) : Dialog(context, R.style.dialog) {

    private val etCode: EditText by lazy { findViewById<EditText>(R.id.et_code) }
    private val ivClose: ImageView by lazy { findViewById<ImageView>(R.id.iv_ad_close) }
    private val btnExchange: Button by lazy { findViewById<Button>(R.id.btn_exchange) }
    private var btnClickListener: OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_code_layout)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)

        ivClose.setOnClickListener {
            Tracker.onClick(it)
            spmOnClick("huiyuan_page_click_duihuantanchuang_guanbi")
            dismiss()
        }

        // Logs only on ACTION_DOWN, once per touch gesture, and returns false so the field still
        // takes focus and opens the keyboard.
        etCode.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                spmOnClick("huiyuan_page_click_duihuantanchuang_shuru")
            }
            false
        }

        btnExchange.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // The text is passed as typed and may be empty; with no listener set, the tap
                // still logs and dismisses.
                btnClickListener?.onClick(etCode.text.toString())
                spmOnClick("huiyuan_page_click_duihuantanchuang_lijiduihuan")
                dismiss()
            }
        })
    }

    /**
     * Must be called before the exchange button is tapped, and returns this for chaining.
     */
    fun setBtnOnClickListener(clickListener: OnClickListener): CodeDialog {
        this.btnClickListener = clickListener
        return this
    }


    interface OnClickListener {
        fun onClick(text: String)
    }
}
