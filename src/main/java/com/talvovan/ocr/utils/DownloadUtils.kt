/*
 * Downloads a URL asynchronously with OkHttp and saves the response body to a file in
 * saveFilePath, named after the URL's last path segment. The result goes to a DownloadCallback:
 * the absolute file path on success, or an empty string on a network error, a non-success status
 * or a write error. The companion holds one lazily created instance and the OkHttpClient that all
 * calls share.
 */
package com.talvovan.ocr.utils

import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

class DownloadUtils{
    companion object {
        val TAG = "DownloadUtils"
        var instance: DownloadUtils? = null
        var okHttpClient: OkHttpClient? = null
        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun get() : DownloadUtils? {
            if(instance == null){
                instance = DownloadUtils()
            }
            return instance;
        }
    }

    /**
     * Each construction replaces the companion's client, so all instances use the most recently
     * built client.
     */
    init {
        //创建OkHttpClient对象
        okHttpClient = OkHttpClient.Builder().build()
    }

    fun download(url: String, callback: DownloadCallback) : DownloadUtils{
        val request = Request.Builder().url(url).build()
        Log.e(TAG, "开始下载："+url + Date().toLocaleString())
        // enqueue returns at once, so download returns before any bytes arrive, and the callback
        // runs on an OkHttp worker thread rather than the main thread.
        okHttpClient?.newCall(request)?.enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                callback.callback("")
                Log.e(TAG,"下载失败："+e.message);
            }
            override fun onResponse(call: Call,response: Response) {
                // With no response body the callback is never invoked. The body is saved only
                // for a successful HTTP status.
                if (!response.isSuccessful) {
                    response.close()
                    Log.e(TAG, "下载失败：" + response.code)
                    callback.callback("")
                    return
                }
                response.body?.run {
                    val file = File(saveFilePath, File(url).name)
                    val stream = byteStream()
                    var len: Int
                    val buf = ByteArray(2048)
                    var fos: FileOutputStream? = null
                    try {
                        fos = FileOutputStream(file)
                        // read returns -1 at end of stream; each chunk of up to 2048 bytes is
                        // written using only the length actually read.
                        while (stream.read(buf).also { len = it } != -1) {
                            Log.e("DownloadUtils","len===="+len)
                            fos.write(buf, 0, len);
                        }
                        fos.flush()
                        // Runs after the flush, so the reported file already holds the whole body.
                        callback.callback(file.absolutePath)
                    } catch (e : Exception){
                        Log.e(TAG,"下载失败："+e.message);
                        callback.callback("")
                    } finally {
                        // Runs on success and on failure; closing the body stream also releases
                        // the response.
                        fos?.close()
                        stream.close()
                    }
                }
            }
        })
        return this
    }

    /**
     * An empty path means the download failed.
     */
    interface DownloadCallback {
        fun callback(path : String)
    }
}
