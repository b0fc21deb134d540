/*
 * Contract for a presenter that reads and deducts trial counts per model type. It also runs
 * printed or handwritten recognition on an image URL and converts the image to Excel or Word.
 * Every method returns Unit.
 */
package com.talvovan.ocr.mvp.persenter.impl

interface CropPresenterImpl {

    fun getTrialTimes(modelType: String)

    fun trialDeduction(modelType: String)

    fun getPrintIdentify(imageUrl: String, language: String)

    fun getHandwritingIdentity(imageUrl: String)

    fun conversionExcel(imageUrl: String)

    fun conversionWord(imageUrl: String)

}
