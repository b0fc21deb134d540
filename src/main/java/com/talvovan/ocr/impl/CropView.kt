/*
 * Defines what a crop view offers: switching automatic recognition on or off, saving through a
 * callback, and rotating 90° either way.
 */
package com.talvovan.ocr.impl

import com.talvovan.ocr.adapter.CropAdapter

interface CropView {
    /**
     * 裁剪框开启or关闭自动识别模式
     */
    fun automaticRecognition(isAutomatic:Boolean)

    /**
     * 保存当前图片
     */
    fun save(callback: CropAdapter.SaveAllCallback)

    /**
     * 裁剪框向左90°旋转
     */
    fun turnLeft()

    /**
     * 裁剪框向右90°旋转
     */
    fun turnRight()
}
