/*
 * Applies the language chosen in the dialog. It stores the language on the activity, shows it as
 * the title, and logs an event whose name ends with that language.
 */
package com.talvovan.ocr

import com.talvovan.ocr.entity.LanguageData
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.ocr.weight.LanguageDialog

class LanguageResultCallback(val listener: InitViewClickListener):LanguageDialog.ResultCallback {
    override fun callback(data: LanguageData) {
        listener.activity.language = data.language
        listener.activity.tvTitle.text = listener.activity.language
        spmOnClick("shizi_xuanzeyuyan_page_click_yuyanxuanze_${listener.activity.language}")
    }
}
