/*
 * Contract for listing the PDFs under a directory and filtering a list by name. Both methods
 * return an ArrayList of PdfList directly.
 */
package com.talvovan.ocr.mvp.persenter.impl

import com.talvovan.ocr.entity.PdfList

interface PdfListPresenterImpl {

    fun getPdf(dir: String): ArrayList<PdfList>

    fun searchByName(name: String, list: ArrayList<PdfList>): ArrayList<PdfList>

}
