/*
 * Shows a sample image for a certificate type code, plus a button that hands that code back to a
 * registered listener. setType stores the code and swaps the drawable. The click handler reads the
 * stored code at click time, so the listener gets whatever setType set last, or 21 if setType was
 * never called.
 */
package com.talvovan.ocr.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.talvovan.ocr.R

class ExhibitionView : RelativeLayout {
    private var type = 21
    private var listener:OnMakeItNowClickListener? = null
    private lateinit var ivExhibition : ImageView
    interface OnMakeItNowClickListener{
        fun  click(type:Int)
    }
    constructor(context: Context)
            : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_exhibition_layout, this, true)
        ivExhibition = view.findViewById(R.id.iv_exhibition)
        // Each click is reported to Tracker first; with no listener registered, the click does
        // nothing else.
        view.findViewById<TextView>(R.id.btn_makeItNow).setOnClickListener { v ->
            Tracker.onClick(v)
            listener?.let {
                it.click(type)
            }
        }
    }
    fun setType(type:Int){
        this.type = type
        // Codes outside 21 to 26 are still stored and later passed to the listener, but they leave
        // the image unchanged.
        when(type){
            21->ivExhibition.setImageResource(R.drawable.ic_id_card)
            22->ivExhibition.setImageResource(R.drawable.ic_bank_card)
            23->ivExhibition.setImageResource(R.drawable.ic_business_license)
            24->ivExhibition.setImageResource(R.drawable.ic_passport)
            25->ivExhibition.setImageResource(R.drawable.ic_driver_license)
            26->ivExhibition.setImageResource(R.drawable.ic_driving_license)
        }
    }
    fun setOnMakeItNowClickListener(listener:OnMakeItNowClickListener){
        this.listener = listener
    }
}
