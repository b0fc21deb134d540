/*
 * Contract for translation requests. Both methods return Unit; in TranslatePresenter the results
 * reach the caller through TranslateView callbacks.
 */
package com.talvovan.ocr.mvp.persenter.impl

import java.io.File

interface TranslatePresenterImpl {

    /**
     * 图片翻译
     */
    fun imageTranslate(file: File)

    /**
     * 文本翻译
     */
    fun textTranslate(content: String, sourceLanguage: String, targetLanguage: String)

}
