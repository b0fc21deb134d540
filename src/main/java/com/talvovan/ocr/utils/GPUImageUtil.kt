/*
 * Produces a filtered copy of a bitmap from effect names given as strings. getGPUImage loads the
 * bitmap into a GPUImage and maps each name to a filter through createFilterForType. The Context
 * extension only forwards to getGPUImage.
 */
package com.talvovan.ocr.utils

import android.content.Context
import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter

/** The receiver form ColorEditAdapter calls. */
@JvmName("getGPUImageOf")
fun Context.getGPUImage(bitmap: Bitmap?, vararg flag: String): Bitmap = getGPUImage(this, bitmap, *flag)

/**
 * Each setFilter call replaces the current filter, so for the flags ("gray", "sharpen") the
 * returned bitmap has only the sharpen filter applied.
 */
fun getGPUImage(context: Context, bitmap: Bitmap?, vararg flag: String) : Bitmap {
    val gpuImage = GPUImage(context);
    gpuImage.setImage(bitmap)
    for (f in flag){
        if(f == "ai"){
            gpuImage.run { createFilterForType(f, this) }
        } else {
            gpuImage.setFilter(createFilterForType(f));
        }
    }
    // Renders the loaded image through whichever filter was set last.
    return gpuImage.bitmapWithFilterApplied;
}


/**
 * Creates a filter based on the effect name.
 * @param flag - the effect name
 * @return the filter that will apply the required effect
 */
fun createFilterForType(flag: String): GPUImageFilter {
    // Any unrecognised name falls back to a default brightness filter, so "enhance" and, for
    // example, "blur" give the same result.
    when (flag){
        "ink" -> return GPUImageMonochromeFilter()
        "ai" -> return GPUImageLookupFilter()
        "enhance" -> return GPUImageBrightnessFilter()
        "gray" -> return GPUImageGrayscaleFilter()
        "sharpen" -> return GPUImageSharpenFilter()
        else -> return GPUImageBrightnessFilter();
    }
}

/**
 * Differs from the single-argument overload only for "ai", which builds an AIImageScaleFilter from
 * the given GPUImage.
 */
fun createFilterForType(flag: String, gpuImage: GPUImage): GPUImageFilter {
    when (flag){
        "ink" -> return GPUImageMonochromeFilter()
        "ai" -> return AIImageScaleFilter(gpuImage)
        "enhance" -> return GPUImageBrightnessFilter()
        "gray" -> return GPUImageGrayscaleFilter()
        "sharpen" -> return GPUImageSharpenFilter()
        else -> return GPUImageBrightnessFilter();
    }
}
