/*
 * Measures and clears the app's cache. getCacheSize sums the internal cache directory and, when
 * external storage is mounted, the external cache directory, then formats the byte count with
 * getFormatSize. clearAllCache deletes those same directories recursively. Only when external
 * storage is mounted does it also delete the two named webview databases. getFolderSize and
 * deleteDir walk directory trees depth first.
 */
package com.talvovan.base.utils

import android.content.Context
import android.os.Environment

import java.io.File
import java.io.FileInputStream
import java.math.BigDecimal

/**
 * 缓存大小工具类，获取缓存大小、清除所有缓存等方法
 */
object CacheDataUtil {
    /**
     * 获取缓存大小
     */
    fun getCacheSize(context: Context): String {
        var cacheSize: Long
        val cacheFile = context.cacheDir
        val file = File(cacheFile.toURI())
        cacheSize = getFolderSize(file)
        // Both branches format the same running total. The mounted branch first adds the external
        // cache, skipping it when externalCacheDir is null.
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // 通过sd卡应用包名获取缓存目录
            context.externalCacheDir?.let {
                val externalCacheDir = it
                cacheSize += getFolderSize(externalCacheDir)
            }
            getFormatSize(cacheSize)
        } else {
            getFormatSize(cacheSize)
        }
    }

    /**
     * 清除全部缓存
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // The results of deleteDir are ignored, so a partial deletion goes unreported.
            deleteDir(context.externalCacheDir)
            context.deleteDatabase("webview.db")
            context.deleteDatabase("webviewCache.db")
        }
    }

    // 获取文件
    // Context.getExternalFilesDir() --> SDCard/Android/data/你的应用的包名/files/ 目录，一般放一些长时间保存的数据
    // Context.getExternalCacheDir() --> SDCard/Android/data/你的应用包名/cache/目录，一般存放临时缓存数据
    fun getFolderSize(file: File): Long {
        var size: Long = 0
        val fileList = file.listFiles()
        // A null list (not a directory, or unreadable) or an empty one adds 0.
        if (!(null == fileList || fileList.isEmpty())) {
            for (i in fileList.indices) {
                // 如果下面还有文件
                if (fileList[i].isDirectory) {
                    // Recurses so that nested files count; directory entries themselves add no
                    // bytes.
                    size = size + getFolderSize(fileList[i])
                } else {
                    size += fileList[i].length()
                }
            }
        }
        return size
    }

    /**
     * 获取指定文件大小
     *
     * @throws Exception
     */
    fun getFileSize(file: File): Long {
        var size: Long = 0
        if (file.exists()) {
            // Takes the stream's available() count as the size. A missing file shows a toast and
            // yields 0.
            FileInputStream(file).use { fis ->
                size = fis.available().toLong()
            }
        } else {
            "文件不存在".showToast()
        }
        return size
    }

    // 缓存计算数据大小转换格式
    fun getFormatSize(size: Long): String {
        // Integer division drops the sub-kilobyte remainder before converting, e.g. 1536 bytes
        // becomes 1 KB.
        val kiloByte = (size / 1024).toDouble()
        var megaByte = kiloByte / 1024
        var gigaByte = megaByte / 1024
        // Anything under 1 GB is shown in MB with two decimals, e.g. 524288 bytes → 512 KB → 0.5
        // MB → "0.50MB". There is no KB or byte unit.
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toString())
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
        }
        val teraBytes = gigaByte / 1024
        // Under 1 TB is shown in GB, otherwise in TB, each rounded half up to two places.
        if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte.toString())
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
        }
        val result4 = BigDecimal.valueOf(teraBytes)
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
    }

    // 清除缓存目录
    private fun deleteDir(dir: File?): Boolean {
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                // Stops at the first failed child and returns false, leaving the remaining entries
                // in place.
                if (!success) {
                    return false
                }
            }
            return dir.delete()
        } else return if (dir != null) {
            // A plain file is deleted directly; a null dir returns false.
            dir.delete()
        } else {
            false
        }
    }
}
