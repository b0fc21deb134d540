/*
 * Finds files whose names end with a given suffix under a directory tree. scanDirFiles walks the
 * tree breadth-first with a queue and returns absolute paths. getRootFiles runs one scanDirFiles
 * per top-level subdirectory in parallel coroutines, passes each result to a ReadCallBack, and
 * then signals completion.
 */
package com.talvovan.base.utils

import java.io.File
import java.util.LinkedList
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

object FileUtils {

    /**
     * onNext arrives once per scanned top-level subdirectory, possibly from several threads at
     * once, and onComplete follows once every scan has finished.
     */
    interface ReadCallBack {
        fun onNext(list: ArrayList<String>)
        fun onComplete()
    }

    fun scanDirFiles(dir: String, fileType: String): ArrayList<String> {
        val pdfList: ArrayList<String> = ArrayList()
        val list: LinkedList<File> = LinkedList()
        val fi = File(dir)
        val file: Array<File>? = fi.listFiles()
        if (EmptyUtil.isNotEmpty(file)) {
            // A child is queued only if it is a directory with length() above zero and no leading
            // dot; every other entry, including a skipped directory, is just tested against the
            // suffix.
            for (i in file!!.indices) {
                //如果当前是文件夹，进入递归扫描文件夹中的文件
                if ((file[i].isDirectory && file[i].length() > 0) && !file[i].name.startsWith(".")) {
                    list.add(file[i])
                } else {
                    //如果当前文件是指定的文件，直接添加到list集合中
                    if (file[i].name.endsWith(fileType)) {
                        if (!pdfList.contains(file[i].name))
                            pdfList.add(file[i].absolutePath)
                    }
                }
            }
            while (EmptyUtil.isNotEmpty(list)) {
                // Taking from the head while adding at the tail gives breadth-first order without
                // recursion.
                val tmp = list.removeFirst()//首个目录
                if (tmp.isDirectory) {
                    // A directory that cannot be listed yields null from listFiles and is skipped
                    // rather than ending the scan.
                    val files = tmp.listFiles() ?: continue
                    for (i in files.indices) {
                        if ((files[i].isDirectory && files[i].length() > 0) && !files[i].name.startsWith(
                                "."
                            )
                        ) {
                            list.add(files[i])
                        } else {
                            if (files[i].name.endsWith(fileType)) {
                                if (!pdfList.contains(files[i].name))
                                    pdfList.add(files[i].absolutePath)
                            }
                        }
                    }
                } else {
                    if (tmp.name.endsWith(fileType)) {
                        if (!pdfList.contains(tmp.name))
                            pdfList.add(tmp.absolutePath)
                    }
                }
            }
        }
        return pdfList
    }

    /**
     * Files lying directly in dir are never reported, and each qualifying subdirectory gets its
     * own async scan; with no qualifying subdirectory, onComplete is called without any onNext.
     */
    fun getRootFiles(dir: String, fileType: String, callback: ReadCallBack) {
        val file: Array<File>?
        val fi = File(dir)
        file = fi.listFiles()
        GlobalScope.launch {
            val allList = ArrayList<Deferred<Any>>()
            if (file != null) {
                for (i in file.indices) {
                    if ((file[i].isDirectory && file[i].length() > 0) && !file[i].name.startsWith(".")
                    ) {
                        val a1 = async() {
                            callback.onNext(scanDirFiles(file[i].absolutePath, fileType))
                        }
                        allList.add(a1)
                    }
                }
            }
            // onComplete runs only after all children end; if any scan throws, awaitAll fails and
            // onComplete is not reached.
            allList.awaitAll()
            callback.onComplete()
        }
    }

    fun getLastModify(file: File): Long = file.lastModified()

    fun getFileSize(file: File): String = CacheDataUtil.getFormatSize(CacheDataUtil.getFileSize(file))

}
