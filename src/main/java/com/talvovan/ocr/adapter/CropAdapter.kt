/*
 * Pager adapter for cropping a list of image files, one RCropImageView per page. Each crop view is
 * tagged with its position and kept in views, one per position, so that save can crop every page
 * and write the result back to the path at that index. setPrimaryItem points ivCrop and the cached
 * bitmap at the page being shown. The CropView operations (auto detection, rotating) act only on
 * that page, so they need setPrimaryItem to have run first, or the lateinit ivCrop is not yet set.
 */
package com.talvovan.ocr.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.talvovan.ocr.R
import com.talvovan.ocr.impl.CropView
import com.talvovan.ocr.utils.SaveCallback
import com.talvovan.ocr.utils.getBitmap
import com.talvovan.ocr.utils.saveBitmap
import com.talvovan.ocr.weight.RCropImageView
import me.pqpo.smartcropperlib.SmartCropper
import java.io.File

class CropAdapter(private var context: Context, list: List<String>) : PagerAdapter(), CropView {

    private var imageUrls: List<String> = list
    private lateinit var ivCrop: RCropImageView
    private var mPosition = 0
    /**
     * Crop views for every page instantiated so far, at most one per position; pages never shown
     * are absent and are not saved.
     */
    private val views = ArrayList<RCropImageView>()

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }


    override fun getCount(): Int {
        return imageUrls.size
    }

    fun setPosition(position: Int) {
        this.mPosition = position

    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // 定义布局
        val view: View = LayoutInflater.from(container.context).inflate(R.layout.item_viewpager, null)
        val cropImageView: RCropImageView = view.findViewById(R.id.cropImageView)

        // The tag is the index into imageUrls. addView uses it to replace stale views, and save
        // uses it to pick the file to overwrite.
        cropImageView.tag = position

        addView(cropImageView)

        val bitmap = getBitmap(imageUrls[position])


        if (bitmap!=null){
            cropImageView.setImageToCrop(bitmap)
        }

        container.addView(view)
        return view
    }

    /**
     * Keyed by the position tag: a later view for a position replaces the one kept for it.
     */
    private fun addView(mView: RCropImageView) {
        var flag = false
        for (i in views.indices) {
            if (mView.tag == views[i].tag) {
                views[i] = mView
                flag = true
            }
        }
        if (!flag) views.add(mView)

    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }


    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // Takes the crop view from the page shown at this position.
        ivCrop = (obj as View).findViewById(R.id.cropImageView)
        // Caches the current page's bitmap; automaticRecognition and the turn methods read this
        // cache.
        bitmap = getBitmap()
    }

    /**
     * With auto enabled, SmartCropper scans the cached bitmap to place the crop corners. Otherwise
     * the crop area is reset to the whole image. If the cache is null, auto mode only toggles
     * scanning.
     */
    override fun automaticRecognition(isAutomatic: Boolean) {
        if (isAutomatic) {
            ivCrop.setAutoScanEnable(true)
            bitmap?.let {
                ivCrop.setCropPoints(SmartCropper.scan(it))
            }
        } else {
            ivCrop.setAutoScanEnable(false)
            ivCrop.setFullImgCrop()

        }
        ivCrop.refreshDrawableState()
    }

    /**
     * Rotates the bitmap cached at setPrimaryItem, not the image currently shown; the cache is not
     * updated here.
     */
    override fun turnRight() {
        val matrix = Matrix()
        matrix.setRotate(90F)
        turnImage(matrix)
    }

    override fun turnLeft() {
        val matrix = Matrix()
        matrix.setRotate(-90F)
        turnImage(matrix)
    }

    private var bitmap: Bitmap? = null
    override fun save(callback: SaveAllCallback) {
        // Counts both skipped pages and finished saves, so successed fires once every kept view is
        // accounted for.
        var count = 0
        for (view in views) {

            // A page whose crop area is not convex keeps its image uncropped and still counts
            // towards the callback.
            if (!view.canRightCrop()) {
                if (++count == views.size) callback.successed()
                continue
            }
            val crop = view.crop()
            val matrix = Matrix()
            // Applies the view's own rotation, in degrees, to the cropped bitmap before it is
            // saved.
            matrix.setRotate(view.rotation)

            val mBitmap = Bitmap.createBitmap(crop, 0, 0, crop.width, crop.height, matrix, true)
            Log.e("lg", "裁剪后bitmap ===" + crop.width + " " + crop.height)
            // Overwrites the source file at the view's tagged position with the cropped result.
            val file1 = File(imageUrls[view.tag as Int])
            saveBitmap(file1,mBitmap,callback = object : SaveCallback {
                override fun callback(file: File) {
                    count++

                    if (count == views.size){
                        callback.successed()
                    }
                }
            })
        }
    }

    /**
     * Copies the displayed BitmapDrawable through createBitmap with an identity matrix. For any
     * other drawable, or if an exception is thrown, it returns the previously cached bitmap, which
     * may be null.
     */
    private fun getBitmap(): Bitmap? {
        return try {
            val drawable = ivCrop.drawable
            if (drawable is BitmapDrawable) {
                var bitmap = drawable.bitmap
                val matrix = Matrix()
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                bitmap
            } else {
                bitmap
            }
        } catch (e: Exception) {
            e.printStackTrace()
            bitmap
        }
    }

    private fun turnImage(matrix: Matrix) {
        bitmap?.let {
            val bmp = Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true)
            ivCrop.setImageToCrop(bmp)
        }


    }


    interface SaveAllCallback {
        fun successed()
    }

}
