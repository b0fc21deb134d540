/*
 * Wraps a GPUImage so that building the wrapper installs a brightness, sharpen and contrast chain
 * on it, applied in that order with each filter's default settings.
 */
package com.talvovan.ocr.utils

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter

class AIImageScaleFilter(val image: GPUImage) : GPUImageFilter() {

    init {
        image.setFilter(GPUImageFilterGroup(listOf(
            //亮度
            GPUImageBrightnessFilter(),
            //锐化
            GPUImageSharpenFilter(),
            //对比度
            GPUImageContrastFilter()
        )))
    }

    /**
     * The same object as image, so it already carries the filter group set in init.
     */
    val gpuImage = image
}
