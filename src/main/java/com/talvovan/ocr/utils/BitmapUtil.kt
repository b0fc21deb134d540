/*
 * Draws a 1080x1920 ARGB bitmap that is transparent except for the label text, tiled in light grey
 * in rows tilted by a -30 degree canvas rotation, for use as a watermark; the Context receiver
 * form only forwards to the two-argument function.
 */
package com.talvovan.ocr.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint

/** The receiver form ShareView calls. */
@JvmName("createMarkBitmapOf")
fun Context.createMarkBitmap(labels: List<String>): Bitmap = createMarkBitmap(this, labels)

/**
 * labels must be non-empty, since labels[0] alone sets the horizontal step between columns; every
 * label is drawn at the same point in each cell, so several labels overlap rather than sit side by
 * side.
 */
fun createMarkBitmap(context: Context, labels: List<String>): Bitmap {
    val height = 1920
    val width = 1080

    //透明的颜色
    val drawable = ColorDrawable(Color.TRANSPARENT)
    //创建一个需要旋转的图像
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawBitmap(bitmap, 0f, 0f, null)
    canvas.rotate(-30f) //旋转的角度
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    textPaint.color = Color.parseColor("#D6D6D6")
    textPaint.textSize = dip2px(context, 9f).toFloat()
    textPaint.isDither = true
    textPaint.isFilterBitmap = true
    textPaint.isAntiAlias = true


    val textXSize = textPaint.measureText(labels[0])

    val textYSize = dip2px(context, 9f).toFloat()

    val xSpace = dip2px(context, 42f).toFloat()
    val ySpace = dip2px(context, 45f).toFloat()


    var y = 0f
    while (y <= height) {
        // Columns start left of the origin because the rotation shifts lower rows rightward on
        // screen; e.g. a label measuring 100px gives a first x of -1080 + 100 = -980, then steps
        // of 100px plus xSpace until x reaches 1080.
        var x = -width + textXSize
        while (x < width) {
            for (markT in labels) {
                canvas.drawText(markT, x, y, textPaint)
            }
            x += textXSize + xSpace
        }
        y += textYSize + ySpace
    }
    drawable.draw(canvas)
    canvas.save()
    canvas.restore()
    return bitmap
}
