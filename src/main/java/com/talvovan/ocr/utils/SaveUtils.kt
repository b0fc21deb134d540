/*
 * Turns image sources into bitmaps and writes bitmaps, raw bytes and text to storage. Decoding
 * first reads only the bounds, through resolveUri or a bounds-only decodeFile. It then picks a
 * sample size from those bounds and decodes again with it; decodeUri and getBitmap both follow
 * that order. The writers run on Dispatchers.IO in GlobalScope, return at once and report the
 * written File through SaveCallback on that background thread. getSavePath and saveFilePath supply
 * timestamped names under the app's external Pictures directory.
 */
package com.talvovan.ocr.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Log

import com.talvovan.ocr.service.OcrService

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Read on each use from OcrService.context (the app's context of the time). If
 * getExternalFilesDir returns null, File(null, name) is a relative path.
 */
val saveFilePath: File?
    get() = OcrService.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

/**
 * 将字节数组转换为bitmap
 *
 * @param byteString
 * @return
 */
fun byteToBitmap(byteString: ByteArray): Bitmap? {
    // Empty input returns null without calling the decoder; bytes that cannot be decoded also give
    // null from decodeByteArray.
    if (byteString.isEmpty()) return null
    return BitmapFactory.decodeByteArray(byteString, 0, byteString.size)
}


/**
 * Picks a divisor so the longer side comes out near 1000 px: the larger dimension divided by 1000,
 * floored, and never below 1. Only the larger side is used, so which field feeds which local does
 * not change the result. Example: 3000×2000 gives 3, and 1900×800 gives 1.
 */
fun calculateSampleSize(options: BitmapFactory.Options): Int {
    val originalWidth = options.outHeight
    val originalHeight = options.outWidth
    val weight = 1000

    //初始化一个采样率
    var sampleSize = 1
    //如果宽或高大于1000，则计算实际的采样率
    if (originalWidth > weight || originalHeight > weight) {
        sampleSize = if (originalWidth > originalHeight) {
            originalWidth / weight
        } else {
            originalHeight / weight
        }
    }
    if (sampleSize < 1)
        sampleSize = 1
    return sampleSize      //返回采样率
}

/**
 * 通过uri获取bitmap
 *
 * @param uri
 * @param maxWidth
 * @param maxHeight
 * @return
 */
fun decodeUri(context: Context, uri: Uri?, maxWidth: Int, maxHeight: Int): Bitmap? {
    var b: Bitmap? = null
    val opts = BitmapFactory.Options()
    opts.inJustDecodeBounds = true
    //inJustDecodeBounds为true，只获取图片大小
    resolveUri(context, uri, opts)

    // Raises scale until each side, divided by it, is at most 1.4 times its limit. Example: width
    // 4000 with maxWidth 1000 exceeds 1400 at scale 1 and at scale 2 (2000), but not at scale 3
    // (1333), so scale is 3. With positive limits, a bounds pass that read nothing leaves scale at
    // 1.
    var scale = 1
    while (true) {
        if (opts.outWidth / scale > maxWidth && opts.outWidth / scale > maxWidth * 1.4) {
            scale++
        } else if (opts.outHeight / scale > maxHeight && opts.outHeight / scale > maxHeight * 1.4) {
            scale++
        } else {
            break
        }
    }

    opts.inSampleSize = scale
    opts.inJustDecodeBounds = false
    //设置颜色模式
    opts.inPreferredConfig = Bitmap.Config.RGB_565
    try {
        // Opens the URI a second time because the bounds pass already closed its stream; any
        // throwable leaves b null.
        b = resolveUriForBitmap(context, uri, opts)
    } catch (ex: Throwable) {
        ex.printStackTrace()
    }

    return b
}

/** The receiver form NewCameraActivity calls. */
@JvmName("getBitmapOf")
fun String?.getBitmap(): Bitmap? = getBitmap(this)

/**
 * Decodes a file path in two passes: bounds only, then a downsampled decode using
 * calculateSampleSize. A null or empty path returns null before the file system is touched, and
 * exceptions are printed and give null.
 */
fun getBitmap(url: String?): Bitmap? {
    if (url == null || url.isEmpty()) {
        return null
    }
    var image: Bitmap? = null
    try {
        //options只解析出outWidth,outHeight
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        //第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.decodeFile(url, options)
        options.inJustDecodeBounds = false
        // Must come after the bounds pass has filled outWidth and outHeight; inJustDecodeBounds is
        // cleared first so the second call returns pixels.
        options.inSampleSize = calculateSampleSize(options)
        //第二次解析将inJustDecodeBounds设置为false,解析图片
        image = BitmapFactory.decodeFile(url, options)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return image
}

/**
 * The aspect ratio is not kept: any input is stretched to exactly 375×543, and the stored bytes
 * are PNG whatever the path's extension. Write failures are only printed.
 */
fun getBitmap2(url: String): Bitmap {
    val image = BitmapFactory.decodeFile(url)
    //缩放后覆盖原文件，返回的是未缩放的原图
    try {
        FileOutputStream(File(url)).use { fos ->
        Bitmap.createScaledBitmap(image, 375, 543, true).compress(Bitmap.CompressFormat.PNG, 100, fos)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return image
}


/**
 * Builds ocr_<millis>.jpg under saveFilePath, so two calls in the same millisecond yield the same
 * File.
 */
fun getSavePath(): File {
    val path = "ocr_" + System.currentTimeMillis() + ".jpg"
    return File(saveFilePath, path)
}


/**
 * 通过Uri 解析图片信息到options
 *
 * @param context
 * @param uri
 * @param options
 */
fun resolveUri(
    context: Context,
    uri: Uri?,
    options: BitmapFactory.Options?
) {
    if (uri == null) return
    // Only content: and file: URIs are read. Other schemes, a failed open or a null stream just
    // log and leave options untouched. When the caller has set inJustDecodeBounds, as decodeUri
    // does, the decode only fills outWidth and outHeight.
    val scheme = uri.scheme
    if (ContentResolver.SCHEME_CONTENT == scheme ||
        ContentResolver.SCHEME_FILE == scheme) {
        var stream: InputStream? = null
        try {
            stream = context.contentResolver.openInputStream(uri!!)
        } catch (e: Exception) {
            Log.w("resolveUri", "Unable to open content: $uri", e)
            return
        }

        // openInputStream may return null, and then there is nothing to decode.
        if (stream == null) return
        try {
            BitmapFactory.decodeStream(stream, null, options)
        } catch (e: Exception) {
            Log.w("resolveUri", "Unable to open content: $uri", e)
        } finally {
            try {
                // Closed in finally so the stream is released whether decoding succeeded or threw.
                stream.close()
            } catch (ex: IOException) {
                Log.w("resolveUri", "Unable to close content: $uri", ex)
            }
        }
    } else if (ContentResolver.SCHEME_ANDROID_RESOURCE == scheme) {
        Log.w("resolveUri", "Unable to close content: $uri")
    } else {
        Log.w("resolveUri", "Unable to close content: $uri")
    }
}

/**
 * 通过Uri 获取bitmap
 *
 * @param context
 * @param uri
 * @param options
 */
fun resolveUriForBitmap(
    context: Context,
    uri: Uri?,
    options: BitmapFactory.Options?
): Bitmap? {
    if (uri == null) return null

    val scheme = uri.scheme
    var b: Bitmap? = null
    // Uses the same scheme rules as resolveUri but returns the decoded bitmap. Open or decode
    // failures are logged and give null, and so do other schemes.
    if (ContentResolver.SCHEME_CONTENT == scheme ||
        ContentResolver.SCHEME_FILE == scheme) {
        var stream: InputStream? = null
        try {
            stream = context.contentResolver.openInputStream(uri!!)
            b = BitmapFactory.decodeStream(stream, null, options)
        } catch (e: Exception) {
            Log.w("resolveUriForBitmap", "Unable to open content: $uri", e)
        } finally {
            if (stream != null) {
                try {
                    stream.close()
                } catch (ex: IOException) {
                    Log.w("resolveUriForBitmap", "Unable to close content: $uri", ex)
                }
            }
        }
    } else if (ContentResolver.SCHEME_ANDROID_RESOURCE == scheme) {
        Log.w("resolveUriForBitmap", "Unable to close content: $uri")
    } else {
        Log.w("resolveUriForBitmap", "Unable to close content: $uri")
    }
    return b
}


fun saveBitmap(file: File, bitmap: Bitmap, callback: SaveCallback?) {
    // Returns at once. The write happens on an IO thread and the callback runs there too, so UI
    // work in the callback needs a switch to the main thread.
    GlobalScope.launch(Dispatchers.IO) {
        // Creates missing parent directories; a File with no parent skips this because mkdirs is
        // reached through ?.
        if (file.parentFile == null || !file.parentFile.exists()) {
            file.parentFile?.mkdirs()
        }
        var bos: BufferedOutputStream? = null
        try {
            file.createNewFile()
            bos = BufferedOutputStream(FileOutputStream(file))
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bos?.flush()
                bos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Reached even after an IOException, so the callback alone does not prove the file holds a
        // valid image.
        callback?.callback(file)
    }
}

fun saveText(str: String, callback: SaveCallback) {
    GlobalScope.launch(Dispatchers.IO) {
        // Writes under the external storage root in an ocr folder rather than under saveFilePath,
        // with a timestamped .txt name.
        val fileDir = Environment.getExternalStorageDirectory().absolutePath
        val myFilePath = fileDir + "/ocr/ocr_" + System.currentTimeMillis() + ".txt"
        val file = File(myFilePath)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }

        try {
            // use closes the writer, and so flushes the text, even when write throws.
            FileWriter(myFilePath).use { fw ->
            fw.flush()
            fw.write(str)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The failure stays inside the coroutine, so the caller never sees it and callback is skipped.
            return@launch

        }

        callback.callback(file)
    }

}

/**
 * 保存字节数据
 * @param data
 * @param callback
 */
fun saveToSDCard(data: ByteArray, callback: SaveCallback) {
    // Empty data is rejected on the caller's thread before any coroutine starts.
    if (data.isEmpty()) {
        throw IllegalArgumentException("dataArray cannot be  null")
    }
    GlobalScope.launch(Dispatchers.IO) {
        val file = getSavePath()
        var bos: BufferedOutputStream? = null
        try {
            bos = BufferedOutputStream(FileOutputStream(file))
            bos.write(data)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed open or write returns before the callback, unlike saveBitmap; the finally
            // block still closes the stream.
            return@launch
        } finally {
            try {
                bos?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
        callback.callback(file)
    }
}

/** The receiver form DisplayActivity and NewCameraActivity call. */
@JvmName("saveBitmapToSDCard")
fun Bitmap.saveToSDCard(callback: SaveCallback) = saveToSDCard(this, callback)

fun saveToSDCard(bitmap: Bitmap?, callback: SaveCallback) {
    // A null bitmap throws here on the caller's thread. Otherwise the write goes to saveBitmap
    // with a fresh timestamped path, so that function's callback and threading rules apply.
    if (bitmap == null) {
        throw IllegalArgumentException("bitmap cannot be  null")
    }
    saveBitmap(getSavePath(), bitmap, callback)
}
