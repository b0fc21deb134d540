/*
 * Title bar handler that logs two spm events, then shows a code-entry dialog. The dialog's button
 * passes the typed text to the activity presenter's exchangeCode.
 */
package com.talvovan.superocr.mine

import android.view.View
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.widget.CodeDialog
import com.talvovan.superocr.widget.TitleBar

internal class ExchangeCodeListener(private val activity: VipActivity): TitleBar.OnClickListener {

    override fun onClick(view: View) {
        spmOnClick("huiyuan_page_click_fuliduihuan")
        spmOnCustomEvent("huiyuan_page_click_duihuantanchuang")
        val dialog = CodeDialog(activity).setBtnOnClickListener(object : CodeDialog.OnClickListener {
            override fun onClick(text: String) {
                // The typed text is forwarded as is, with no check here.
                activity.mPresenter.exchangeCode(text)
            }
        })
        dialog.show()
    }

}
