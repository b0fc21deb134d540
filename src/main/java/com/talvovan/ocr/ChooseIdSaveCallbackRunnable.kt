/*
 * Runs on the UI thread to move scanTypeView to step 1.
 */
package com.talvovan.ocr

class ChooseIdSaveCallbackRunnable(val callback: ChooseIdSaveCallback): Runnable {
    override fun run() {
        callback.activity.scanTypeView.setType(callback.activity.secondType,1)
    }
}
