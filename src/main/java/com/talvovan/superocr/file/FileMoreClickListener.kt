/*
 * Opens the "more" dialog for a file row and wires up its rename, share and delete actions. Rename
 * and delete call the fragment with source code 2, then dismiss the dialog and log their events.
 * Share chooses a route by actionType: types 0 and 3 write text to a file, 2 and unlisted types
 * use the fragment's helpers, and 4 and 5 download the office file. The event for opening the
 * dialog is logged after the listeners are attached.
 */
package com.talvovan.superocr.file

import android.text.TextUtils

import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.ShareFileUtils
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.utils.DownloadUtils
import com.talvovan.ocr.utils.SaveCallback
import com.talvovan.ocr.utils.saveText
import com.talvovan.superocr.file.adapter.FileAdapter
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmOnCustomEvent
import com.talvovan.superocr.widget.MoreDialog

import java.io.File

class FileMoreClickListener(val fragment: FileFragment) : FileAdapter.OnMoreClickListener {

    override fun onClick(position: Int, item: FileEntity) {
        // All three listeners capture position and item, so they act on the row as it was when the
        // dialog opened.
        MoreDialog.newInstance(fragment.mContext)
            .setRenameOnClickListener(object : MoreDialog.OnItemClickListener {
                override fun onClick(dialog: MoreDialog) {
                    fragment.rename(position, 2)
                    dialog.dismiss()
                    spmOnClick("wendang_page_click_gengduogongneng_1")
                    spmOnCustomEvent("wendang_page_custom_wjjcmm_2")
                }
            }).setShareOnClickListener(object : MoreDialog.OnItemClickListener {
                override fun onClick(dialog: MoreDialog) {
                    // The routing matches the swipe menu's share branch, type for type.
                    when (item.actionType) {
                        0 -> {
                            saveText(item.content, object : SaveCallback {
                                override fun callback(file: File) {
                                    ShareFileUtils.shareFile(fragment.context, file.absolutePath)
                                }
                            })
                        }
                        2 -> {
                            fragment.shareLoadCertificate(item)
                        }
                        3 -> {
                            saveText(item.targetContent, object : SaveCallback {
                                override fun callback(file: File) {
                                    ShareFileUtils.shareFile(fragment.context, file.absolutePath)
                                }
                            })
                        }
                        4, 5 -> {
                            // A missing officeUrl shows the "file damaged" toast instead of
                            // starting a download.
                            if (TextUtils.isEmpty(item.officeUrl)) {
                                showToast("文件已损坏")
                            } else {
                                DownloadUtils.get()?.download(item.officeUrl,
                                    object : DownloadUtils.DownloadCallback {
                                        override fun callback(path: String) {
                                            if (EmptyUtil.isNotEmpty(path)) {
                                                // The share is posted to the activity's UI thread
                                                // from the download callback; requireActivity throws
                                                // if the fragment is no longer attached at that
                                                // point.
                                                fragment.requireActivity().runOnUiThread {
                                                    ShareFileUtils.shareFile(fragment.context, path)
                                                }
                                            }
                                        }
                                    })
                            }

                        }
                        else -> {
                            fragment.shareLoadImage(item)
                        }
                    }
                    // The dialog closes as soon as a share route has been started; the download
                    // route finishes later, in its callback.
                    dialog.dismiss()
                    spmOnClick("wendang_page_click_gengduogongneng_2")
                }
            }).setDeleteOnClickListener(object : MoreDialog.OnItemClickListener {
                override fun onClick(dialog: MoreDialog) {
                    // Source code 2 tells the fragment that the delete came from the more dialog
                    // rather than the swipe menu.
                    fragment.delete(position, 2)
                    dialog.dismiss()
                    spmOnClick("wendang_page_click_gengduogongneng_3")
                    spmOnCustomEvent("wendang_page_custom_scwjjtc_2")
                }
            })
        // The dialog-open event is logged on every call, whichever action the user then picks.
        spmOnClick("wendang_page_click_gengduogongneng");
    }

}
