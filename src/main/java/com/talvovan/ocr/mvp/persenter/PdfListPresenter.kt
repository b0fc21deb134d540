/*
 * Scans a directory for pdf files and wraps each one in a PdfList entry, then filters such a list
 * by file name. Both methods work synchronously on local files and return their results directly.
 */
package com.talvovan.ocr.mvp.persenter

import android.content.Context
import com.talvovan.base.utils.FileUtils
import com.talvovan.ocr.entity.PdfList
import com.talvovan.ocr.mvp.persenter.impl.PdfListPresenterImpl
import com.talvovan.ocr.mvp.view.PdfListView
import java.io.File

class PdfListPresenter(
    private val context: Context,
    private val view: PdfListView
): PdfListPresenterImpl{


    /**
     * Each entry's path is the scanned string itself, and createdTime is FileUtils.getLastModify
     * divided by 1000. The entries keep the order in which scanDirFiles returned the files.
     */
    override fun getPdf(dir: String): ArrayList<PdfList> {
        val list = ArrayList<PdfList>()
        val pdfFiles = FileUtils.scanDirFiles(dir,"pdf")
        for (i in pdfFiles.indices){
            val file = File(pdfFiles[i])
            val pdfList = PdfList(name = file.name, size = FileUtils.getFileSize(file), path = pdfFiles[i], createdTime = FileUtils.getLastModify(file)/1000)
            list.add(pdfList)
        }
        return list
    }

    /**
     * Keeps the entries whose name contains the query, case-sensitively and in input order. An
     * empty query matches every entry, and the input list is not changed.
     */
    override fun searchByName(name: String, list: ArrayList<PdfList>): ArrayList<PdfList> {
        val resultList = ArrayList<PdfList>()
        list.forEach {
            if (it.name.contains(name)){
                resultList.add(it)
            }
        }
        return resultList
    }
}
