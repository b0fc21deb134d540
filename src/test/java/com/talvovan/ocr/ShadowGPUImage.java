/*
 * Robolectric shadow for GPUImage. Setting a filter only records it, and the "filtered" bitmap is
 * the input bitmap returned unchanged.
 */
package com.talvovan.ocr;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** GPUImage needs OpenGL, which Robolectric lacks: the filter chosen is recorded and the picture passed on. */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    /**
     * Static, so it is shared by every GPUImage instance and readable from ScanTest after the
     * screen applies a filter.
     */
    static GPUImageFilter lastFilter;
    private Bitmap image;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        lastFilter = filter;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
