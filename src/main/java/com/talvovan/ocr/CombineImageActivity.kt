/*
 * Merges several stored images into one bitmap, shows it, and on tapping the title bar's right
 * text saves it and returns the saved path to the caller. Callers launch it through start, which
 * stores the list in the companion field file. initData then reads that field, opens each entry's
 * imgUrl, merges the bitmaps and loads the result with Glide. The merged bitmap stays in the
 * bitmap field so the save handler can reach it.
 */
package com.talvovan.ocr

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.talvovan.base.utils.DateUtils
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.base.RootBaseActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.mvp.persenter.CombineImagePresenter
import com.talvovan.ocr.mvp.view.MultiPictureView
import com.talvovan.ocr.utils.SaveCallback
import com.talvovan.ocr.utils.saveToSDCard
import com.talvovan.ocr.view.CombineImage
import com.talvovan.ocr.weight.TitleBar

import java.io.File

class CombineImageActivity : RootBaseActivity(), MultiPictureView {

    lateinit var imageCombine: ImageView
    lateinit var titleBar: TitleBar
    /**
     * Null until initData merges the images; while it is null, tapping the right title text does
     * nothing.
     */
    var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_combine_image)
        mPresenter = CombineImagePresenter(this, this)
        initView()
        initData()
    }

    private var mPresenter: CombineImagePresenter? = null

    fun initView() {
        imageCombine = findViewById(R.id.image_combine)
        titleBar = findViewById(R.id.titleBar)
        DateUtils.timeStamp2Date((System.currentTimeMillis() / 1000).toString(), "yyyy-MM-dd HH:mm:ss")
        titleBar.setTitle("").setTextColor(ContextCompat.getColor(this, R.color.color_626466))
        titleBar.setBackClickListener(object : TitleBar.OnClickListener {

            override fun onClick() {
                finish()
            }
        })
        titleBar.setRightText("保存")
        titleBar.setRightTextViewListener(object : TitleBar.OnClickListener {

            override fun onClick() {
                if (bitmap != null) {
                    saveToSDCard(bitmap!!, object : SaveCallback {

                        override fun callback(file: File) {
                            // The result, toast and finish are posted with runOnUiThread so they
                            // run on the main thread after saveToSDCard reports the written file.
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    val intent = Intent()
                                    // The caller reads the saved file's absolute path from the
                                    // "url" extra of the RESULT_OK intent.
                                    intent.putExtra("url", file.getAbsolutePath())
                                    setResult(Activity.RESULT_OK, intent)
                                    showToast("保存成功")
                                    finish()
                                }
                            })
                        }
                    })
                }
            }
        })
    }

    fun initData() {
        val data = file

        val bitMaps = ArrayList<Bitmap>()
        for (i in data.indices) {
            val image = CombineImage.openImage(data[i].imgUrl)
            // Entries whose image cannot be opened (openImage returns null) are skipped, so the
            // merge may use fewer bitmaps than there are entries.
            if (image != null) {
                bitMaps.add(image)
            }
        }
        this.bitmap = CombineImage.newBitmap(this, bitMaps)
        GlideWrapper
                .with(this)
                .load(bitmap)
                .into(imageCombine)
    }

    companion object {

        /**
         * Static hand-off from start to initData: it is shared by every instance and keeps its
         * value after the activity closes.
         */
        var file: ArrayList<FileEntity> = ArrayList()

        fun start(context: Activity, data: ArrayList<FileEntity>, resuleCode: Int) {

            // With an empty list nothing is launched and file keeps whatever list it held before.
            if (EmptyUtil.isEmpty(data)) {
                return
            }
            file = data
            val intent = Intent(context, CombineImageActivity::class.java)
            context.startActivityForResult(intent, resuleCode)
        }
    }

}
