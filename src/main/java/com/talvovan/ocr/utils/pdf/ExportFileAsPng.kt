package com.talvovan.ocr.utils.pdf

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileOutputStream

/**
 * Renders each page of a PDF to a PNG file in [outDir] (named `<namePrefix>_<page>.png`) with the
 * platform's PdfRenderer, off the main thread, and hands the paths back on the main thread.
 */
class ExportFileAsPng private constructor() {

    interface ExportCallback {
        fun callBack(url: ArrayList<String>)
    }

    fun startExport(activity: Activity, path: String, secure: Boolean, outDir: String?, namePrefix: String, callback: ExportCallback) {
        Thread {
            val urls = ArrayList<String>()
            try {
                val dir = File(outDir ?: activity.cacheDir.absolutePath).apply { mkdirs() }
                ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                    PdfRenderer(fd).use { renderer ->
                        for (i in 0 until renderer.pageCount) {
                            renderer.openPage(i).use { page ->
                                // 2x the page's point size gives readable text for recognition.
                                val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                                bitmap.eraseColor(Color.WHITE)
                                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                val file = File(dir, "${namePrefix}_$i.png")
                                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                                urls.add(file.absolutePath)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                urls.clear()
            }
            activity.runOnUiThread { callback.callBack(urls) }
        }.start()
    }

    companion object {
        private val instance = ExportFileAsPng()

        @JvmStatic
        fun getInstance(): ExportFileAsPng = instance
    }
}
