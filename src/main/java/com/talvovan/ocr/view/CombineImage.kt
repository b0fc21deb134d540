/*
 * Decodes page images and draws them top to bottom on one white canvas, scaling each to the widest
 * width.
 */
package com.talvovan.ocr.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color

/** Stitches pages into one long image, each scaled to the widest page. */
object CombineImage {

    fun openImage(path: String?): Bitmap? = if (path.isNullOrEmpty()) null else BitmapFactory.decodeFile(path)

    fun newBitmap(context: Context, list: ArrayList<Bitmap>): Bitmap {
        val width = list.maxOfOrNull { it.width } ?: 1
        // Keeps each aspect ratio using integer division. For example, a width of 1000 and a
        // 500x800 page give a height of 1600.
        val heights = list.map { it.height * width / it.width }
        // coerceAtLeast(1) and the width fallback of 1 let an empty list still yield a 1x1 white
        // bitmap.
        val result = Bitmap.createBitmap(width, heights.sum().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        var top = 0
        list.forEachIndexed { i, bitmap ->
            canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, width, heights[i], true), 0f, top.toFloat(), null)
            top += heights[i]
        }
        return result
    }
}
