/*
 * On click, logs the click events and opens the language dialog. The selection is handed to
 * LanguageResultCallback, which gets the activity through this listener.
 */
package com.talvovan.ocr

import android.view.View

import com.talvovan.ocr.abs.OnMultiClickListener
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.ocr.weight.LanguageDialog

class InitViewClickListener(val activity: CameraActivity):OnMultiClickListener() {
    override fun onMultiClick(v: View) {
        spmOnClick("paizhao_page_click_yuzhongqiehuan")
        activity.clickRF("选择语言")
        LanguageDialog.newInstance(activity, LanguageResultCallback(this))
    }
}
