/*
 * Pager adapter that shows each image path with one colour filter shared by all pages, and writes
 * that filter back into the files. instantiateItem loads the bitmap for a page and renders it
 * through createGPUBitmap using selectedIndex. setEditColor changes the index and, because
 * getItemPosition returns POSITION_NONE, every page is rebuilt with the new filter. getSaveUrls
 * applies the same filter to every file and reports the joined paths once all saves have called
 * back.
 */
package com.talvovan.ocr.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.talvovan.ocr.R
import com.talvovan.ocr.utils.SaveCallback
import com.talvovan.ocr.utils.getBitmap
import com.talvovan.ocr.utils.getGPUImage
import com.talvovan.ocr.utils.saveBitmap
import java.io.File

class ColorEditAdapter(
    private val context: Context,
    private val imageUrl: List<String>
) :
    PagerAdapter() {


    /**
     * Holds only the preview of the page instantiated most recently, and is reassigned each time a
     * page is created.
     */
    private lateinit var ivPreview: ImageView

    /**
     * Index of the filter applied to every page; 0, or any value outside 1 to 5, shows the image
     * unfiltered.
     */
    private var selectedIndex = 0

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }


    override fun getCount(): Int {
        return imageUrl.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // 定义布局
        val view: View =
            LayoutInflater.from(container.context).inflate(R.layout.item_color_edit, null)
        ivPreview= view.findViewById(R.id.iv_preview)
        container.addView(view)

        val bitmap =  getBitmap(imageUrl[position])

        if (bitmap!=null){
            // Must run after ivPreview is set above, because setImage draws into whichever preview
            // was assigned last.
            setImage(selectedIndex,bitmap)
        }

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    private fun setImage(
        type: Int,
        bitmap: Bitmap
    ){
        //处理图片
        var filterBitmap: Bitmap = createGPUBitmap(type, bitmap)

        ivPreview.setImageBitmap(filterBitmap)
    }


    /**
     * Makes notifyDataSetChanged destroy and recreate every page, so a new filter index reaches
     * pages already on screen.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }


    /**
     * 图片滤镜处理
     */
    private fun createGPUBitmap(type: Int, bitmap: Bitmap): Bitmap {
        // Maps the index to filter names for getGPUImage; for example, 4 applies "enhance" and
        // then "sharpen".
        return when (type) {
            1 -> context.getGPUImage(bitmap,"ai")
            2 -> context.getGPUImage(bitmap,"gray")
            3 -> context.getGPUImage(bitmap,"enhance")
            4 -> context.getGPUImage(bitmap,"enhance","sharpen")
            5 -> context.getGPUImage(bitmap,"ink")
            else -> bitmap
        }
    }



    fun setEditColor(index: Int) {
        selectedIndex= index
        notifyDataSetChanged()
    }

    /**
     * Joins the paths with ";" but adds none after the last one, so ["a", "b"] gives "a;b". Each
     * file is overwritten with its filtered bitmap. If a bitmap fails to load, its file is skipped
     * and count never reaches the list size, so successed is not called.
     */
    fun getSaveUrls(callback: SaveAllCallback): String {
        val urls = StringBuilder()

        var count =0
        for ((index,url)in imageUrl.withIndex()){
            if (index!=imageUrl.size-1){
                urls.append(url).append(";")
            }else{
                urls.append(url)
            }
            val bitmap = getBitmap(url)
            if (bitmap!=null){
                val gpuBitmap = createGPUBitmap(selectedIndex,bitmap)
                saveBitmap(File(url),gpuBitmap,object :SaveCallback{
                    override fun callback(file: File) {
                        count++
                        if (count == imageUrl.size){
                            callback.successed(urls.toString())

                        }
                    }
                })
            }
        }
        return  urls.toString()
    }

    interface SaveAllCallback {
        fun successed(url: String)
    }
}
