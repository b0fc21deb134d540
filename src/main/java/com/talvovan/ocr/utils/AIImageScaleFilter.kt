package com.talvovan.ocr.utils

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter

/**
 * Applies brightness, sharpen and contrast settings to the GPUImage passed in; gpuImage returns
 * that same instance.
 */
class AIImageScaleFilter(val image: GPUImage) : GPUImageFilter() {

    init {
        //亮度
        image.setFilter(GPUImageBrightnessFilter(50.0f))
        //锐化
        image.setFilter(GPUImageSharpenFilter())
        //对比度
        image.setFilter(GPUImageContrastFilter())
    }

    val gpuImage = image
}
