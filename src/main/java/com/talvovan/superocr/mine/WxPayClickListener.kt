/*
 * Click handler for the second of two payment check boxes. It always checks its own box and
 * unchecks the other, so only one stays selected. It then records a detail-click event and an spm
 * click.
 */
package com.talvovan.superocr.mine

import android.view.View
import android.widget.CheckBox
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.utils.spmOnClick

class WxPayClickListener(private val wxCheckBox: CheckBox, private val aliCheckBox: CheckBox): OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        wxCheckBox.isChecked = true
        aliCheckBox.isChecked = !wxCheckBox.isChecked
        if (wxCheckBox.isChecked) {
            markPoint("vip_detail_click") {
                it.put("button_click", "微信")
            }
            spmOnClick("huiyuan_dingdanzhifu_page_click_1")
        }
    }

}
