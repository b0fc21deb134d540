/*
 * Opens the images of the FileEntity list passed under "data", merges them into one bitmap with
 * CombineImage, and shows the result through Glide. The bitmap field links the two steps: initData
 * fills it, and the title bar's right-hand save action reads it. Saving writes the bitmap to
 * storage and returns the saved file's absolute path under "url" with RESULT_OK before closing.
 * The title shows the current time.
 */
package com.talvovan.superocr.home.activity

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.talvovan.base.utils.GlideWrapper
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.utils.saveToSDCard
import com.talvovan.ocr.utils.showToast
import com.talvovan.superocr.R
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.home.presenter.CombineImagePresenter
import com.talvovan.superocr.utils.CombineImage
import com.talvovan.superocr.utils.DateUtil
import com.talvovan.superocr.widget.TitleBar

class CombineImageActivity : BaseAppActivity<CombineImageActivity, CombineImagePresenter>() {
    lateinit var imageCombine: ImageView
    lateinit var titleBar: TitleBar
    var bitmap: Bitmap? = null

    override fun initView() {
        imageCombine = findViewById(R.id.image_combine)
        titleBar = findViewById(R.id.titleBar)
        // The current time is passed as whole seconds in string form, so 12,345 ms becomes "12".
        val date =
            DateUtil.timeStamp2Date((System.currentTimeMillis() / 1000).toString(), "yyyy-MM-dd HH:mm:ss");
        titleBar.setTitleText(date).setTextColor(ContextCompat.getColor(this, R.color.color_626466))
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener() {
            override fun onClick(view: View) {
                finish()
            }
        })
        titleBar.setRightText("保存")
        titleBar.setRightTextOnClickListener(object : TitleBar.OnClickListener() {
            override fun onClick(view: View) {
                // Nothing happens if no bitmap was built or saveToSDCard returns null, and the
                // screen stays open with no message.
                if (bitmap != null) {
                    val file = saveToSDCard(bitmap!!);
                    if (file != null) {
                        val intent = Intent()
                        intent.putExtra("url", file.absolutePath)
                        setResult(RESULT_OK, intent)
                        showToast("保存成功")
                        finish();
                    }
                }
            }
        })
    }

    override fun createPresenter(): CombineImagePresenter {
        return CombineImagePresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_combine_image
    }

    override fun initData() {
        val list = intent.getStringArrayListExtra("data") as ArrayList<FileEntity>
        val listBitmap: ArrayList<Bitmap> = ArrayList();
        // Images are opened in list order, so the merged image follows the order of the passed
        // list.
        for (i in list.indices) {
            listBitmap.add(CombineImage.openImage(list[i].imgUrl))
        }
        // The bitmap is kept in the field so the save handler can write it later.
        bitmap = CombineImage.combineImage(listBitmap)
        GlideWrapper.with(this).load(bitmap).into(imageCombine)
    }
}
