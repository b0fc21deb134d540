package com.talvovan.superocr.mine

import android.view.View
import android.widget.PopupWindow
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.superocr.abs.OnMultiClickListener
import kotlin.jvm.internal.Ref

class PopupCloseClickListener(private val popupWindow: Ref.ObjectRef<PopupWindow?>): OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        markPoint("vip_detail_click") {
            it.put("button_click", "关闭")
        }

        // The close is logged first. The ref must hold the popup by now, or this throws.
        popupWindow.element!!.dismiss()
    }

}
