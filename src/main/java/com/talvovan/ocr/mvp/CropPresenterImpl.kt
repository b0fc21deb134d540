/*
 * Crop presenter operations: trial count lookup and print or handwriting recognition.
 */
package com.talvovan.ocr.mvp

interface CropPresenterImpl {
    fun getTrialTimes(modelType: String)
    fun getHandwritingIdentity(imageUrl: String)
    fun getPrintIdentify(imageUrl: String, language: String)
}
