/*
 * Handles taps on a file row's swipe menu. It closes the menu first, then logs the slide and click
 * events, with the menu index plus one in the click name. Index 0 renames, index 1 shares and any
 * other index deletes, each through the fragment with source code 1. Sharing depends on the row's
 * actionType. Types 0 and 3 write content or targetContent to a text file and share it. Types 4
 * and 5 download the office file before sharing. Type 2 and any other type go to the fragment's
 * share helpers.
 */
package com.talvovan.superocr.file

import android.text.TextUtils

import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.ShareFileUtils
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.utils.DownloadUtils
import com.talvovan.ocr.utils.SaveCallback
import com.talvovan.ocr.utils.saveText
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmOnCustomEvent
import com.talvovan.superocr.utils.spmOnSlide
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge

import java.io.File

class FileItemMenuClickListener(private val fragment: FileFragment) : OnItemMenuClickListener {

    override fun onItemClick(menuBridge: SwipeMenuBridge, position: Int) {
        menuBridge.closeMenu()
        val direction = menuBridge.direction // 左侧还是右侧菜单。
        val menuPosition = menuBridge.position// 菜单在RecyclerView的Item中的Position。
        spmOnSlide("wendang_page_slide_xiangzuohuadong");
        // For example, menuPosition 0 logs the suffix _1 and menuPosition 1 logs _2.
        spmOnClick("wendang_page_click_xiangzuohuadong_${(menuPosition + 1)}");
        when (menuPosition) {
            0 -> {
                // The second argument 1 marks the swipe menu as the source; FileMoreClickListener
                // passes 2 for the same actions.
                fragment.rename(position, 1)
                spmOnCustomEvent("wendang_page_custom_wjjcmm_1");
            }
            1 -> {
                // position is the row's position in the adapter and indexes the adapter's data
                // list directly.
                val data = fragment.adapter.data[position]
                when (data.actionType) {
                    0 -> {
                        saveText(data.content, object : SaveCallback {
                            override fun callback(file: File) {
                                ShareFileUtils.shareFile(fragment.context, file.absolutePath)
                            }
                        })
                    }
                    3 -> {
                        saveText(data.targetContent, object : SaveCallback {
                            override fun callback(file: File) {
                                ShareFileUtils.shareFile(fragment.context, file.absolutePath)
                            }
                        })
                    }
                    2 -> {
                        fragment.shareLoadCertificate(data)
                    }
                    4, 5 -> {
                        // With no officeUrl there is nothing to download, so a "file damaged"
                        // toast is shown instead.
                        if (TextUtils.isEmpty(data.officeUrl)) {
                            showToast("文件已损坏")
                        } else {
                            DownloadUtils.get()?.download(data.officeUrl,
                                object : DownloadUtils.DownloadCallback {
                                    override fun callback(path: String) {
                                        // An empty path is treated as no file, so nothing is
                                        // shared and the user gets no message.
                                        if (EmptyUtil.isNotEmpty(path)) {
                                            ShareFileUtils.shareFile(fragment.context, path)
                                        }
                                    }
                                })
                        }
                    }
                    else -> {
                        fragment.shareLoadImage(data)
                    }
                }
            }
            else -> {
                spmOnClick("wendang_page_click_bianji_shanchu_1");
                // Every menu index other than 0 and 1 ends here, so any extra menu item would also
                // delete.
                fragment.delete(position, 1)
                spmOnCustomEvent("wendang_page_custom_scwjjtc_1");
            }
        }
    }
}
