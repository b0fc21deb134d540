/*
 * Runnable that shares the callback's item through the callback's fragment when run.
 */
package com.talvovan.superocr.file

class ShareImageRunnable(private val callback: ShareLoadImageCallback): Runnable {

    override fun run() {
        callback.fragment.shareImage(callback.item)
    }
}
