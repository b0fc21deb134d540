/*
 * Routes a string key from the app's entry points to a screen. The key "daoru" opens a multi-image
 * picker whose result comes back to the calling activity under REQUEST_CODE. URLs starting with
 * "http" open WebViewActivity. The fixed keys open CameraActivity with a pair of integers, or open
 * the PDF list or the VIP page, and any other key falls back to CameraActivity with 0 and 0.
 * fromType is passed on unchanged to each target that takes it, while viewType reaches only the
 * VIP page.
 */
package com.talvovan.superocr.tools.utils

import android.app.Activity
import android.content.Context

import com.donkingliang.imageselector.utils.ImageSelector
import com.talvovan.ocr.CameraActivity
import com.talvovan.ocr.PdfListActivity
import com.talvovan.superocr.WebViewActivity
import com.talvovan.superocr.mine.VipActivity

object AppRouter {

    /**
     * The picker result arrives in the caller's onActivityResult with this code, so callers must
     * compare against it to recognise the selected images.
     */
    const val REQUEST_CODE = 30000



    /**
     * entrance_name is set before routing for every url, including http and picker routes that
     * never open CameraActivity, so it keeps the last button name given.
     */
    fun appStart(activity: Activity,url:String,btnName:String, fromType: Int = 0) {
        CameraActivity.entrance_name = btnName
        appStart(activity,url,fromType)
    }

    /**
     * The picker is multi-select with at most 20 images, no camera entry and no preview; every
     * other key goes through startPage.
     */
    fun appStart(activity: Activity,url:String,fromType: Int = 0) {
        if (url == "daoru") {
            ImageSelector.builder()
                .useCamera(false)
                .setSingle(false)
                .setMaxSelectCount(20)
                .canPreview(false)
                .start(activity, REQUEST_CODE)
        } else {
            startPage(activity,url,fromType)
        }
    }

    /**
     * Behaves like the overload above but also forwards viewType, which only the "zhifuye" route
     * uses.
     */
    fun appStart(activity: Activity,url:String,fromType: Int = 0,viewType: Int = 0) {
        if (url == "daoru") {
            ImageSelector.builder()
                .useCamera(false)
                .setSingle(false)
                .setMaxSelectCount(20)
                .canPreview(false)
                .start(activity, REQUEST_CODE)
        } else {
            startPage(activity,url,fromType,viewType)
        }
    }


    /**
     * Opens the camera for a result, so the outcome returns to activity under the caller's
     * requestCode rather than REQUEST_CODE.
     */
    fun appStart(activity: Activity, fromType: Int, requestCode: Int) {
        CameraActivity.start(activity,fromType,requestCode)
    }

    /**
     * Keys match exactly and case-sensitively, and the http prefix is tested first; for example
     * "word" reaches CameraActivity.start(mContext, 4, 0, fromType) and "Word" falls to the else
     * branch with 0 and 0.
     */
    private fun startPage(mContext:Context,url:String,fromType: Int,viewType:Int = 0) {
        when {
            url.startsWith("http") -> {
                // An http URL ending in "JHH5" opens nothing here.
                if (!url.endsWith("JHH5")) {
                    WebViewActivity.start(mContext, url)
                }
            }
            url == "duozhansaomiao" -> CameraActivity.start(mContext,1,1, fromType)
            url == "danzhansaomiao" -> CameraActivity.start(mContext,1,0, fromType)
            url == "shouxieti" -> CameraActivity.start(mContext,0,1, fromType)
            url == "yinshouti" -> CameraActivity.start(mContext,0,0, fromType)
            url == "shenfenzheng" -> CameraActivity.start(mContext,2,21, fromType)
            url == "yinyezhizhao" -> CameraActivity.start(mContext,2,23, fromType)
            url == "yinhangka" -> CameraActivity.start(mContext,2,22, fromType)
            url == "huzhao" -> CameraActivity.start(mContext,2,24,fromType)
            url == "jiashizheng" -> CameraActivity.start(mContext,2,25,fromType)
            url == "xingshizheng" -> CameraActivity.start(mContext,2,26,fromType)
            url == "fanyi" -> CameraActivity.start(mContext,3,0, fromType)
            url == "word" -> CameraActivity.start(mContext,4,0, fromType)
            url == "excel" -> CameraActivity.start(mContext,5,0, fromType)
            url == "daoru" -> {

            }
            url == "daorupdf" -> PdfListActivity.start(mContext)
            // The cast throws ClassCastException for a non-Activity context; the appStart
            // overloads always pass an Activity.
            url == "zhifuye" -> VipActivity.startAnim((mContext as Activity), fromType, viewType)
            else -> CameraActivity.start(mContext,0,0, fromType)
        }
    }
}
