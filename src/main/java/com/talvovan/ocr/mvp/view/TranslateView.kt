/*
 * Callbacks used by TranslatePresenter: a nullable result for image or text translation, or
 * requestFiled when a request fails.
 */
package com.talvovan.ocr.mvp.view

import com.talvovan.ocr.entity.TranslateEntity

interface TranslateView {

    fun setImageTranslate(data: TranslateEntity?)

    fun setTextTranslate(data: TranslateEntity?)

    fun requestFiled()

}
