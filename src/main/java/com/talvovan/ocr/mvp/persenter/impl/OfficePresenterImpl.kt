/*
 * Contract for converting an image URL to Excel or Word. Both methods return Unit, so results must
 * come back another way.
 */
package com.talvovan.ocr.mvp.persenter.impl

interface OfficePresenterImpl {

    fun conversionExcel(imageUrl: String)

    fun conversionWord(imageUrl: String)

}
