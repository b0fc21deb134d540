/*
 * Shows one FileEntity passed under "file", with its text in an editable field and its name in the
 * title bar. Tapping the title opens ActionDialog, and a new name is held only in the title bar.
 * Save copies the field text and the current title back into the same entity and stores it through
 * ObjectBox before closing. The result is that renames and edits persist only on save. Copy puts
 * the text on the clipboard, and check loads the entity's image on demand.
 */
package com.talvovan.superocr.home.activity

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.talvovan.base.utils.GlideWrapper
import com.talvovan.network.utils.ToastUtils
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.weight.ActionDialog
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.home.presenter.SinglePicturePresenter
import com.talvovan.superocr.widget.TitleBar

class SinglePictureActivity : BaseAppActivity<SinglePictureActivity, SinglePicturePresenter>() {
    /**
     * The lazy views are resolved on first access, which must come after the layout is set.
     */
    val titleBar by lazy {
        findViewById<TitleBar>(R.id.titleBar)
    }
    val imageView by lazy {
        findViewById<ImageView>(R.id.image)
    }
    val editText by lazy {
        findViewById<EditText>(R.id.et_content)
    }
    val tvCopy by lazy {
        findViewById<TextView>(R.id.tv_copy)
    }
    val tvCheck by lazy {
        findViewById<TextView>(R.id.tv_check)
    }

    override fun initView() {
        val file = (intent.getSerializableExtra("file") as FileEntity)
        Log.e("ocrdev", "file.imgUrl" + file.imgUrl);
        editText.setText(file.content)
        titleBar.setTitleText(file.fileName)
            .setTextColor(resources.getColor(R.color.color_626466))
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        titleBar.getTitleTextView().setOnClickListener {
            ActionDialog(this).setPositiveButton(object : ActionDialog.OnClickListener {
                override fun onClick(dialog: Dialog, result: String?) {
                    // ActionDialog calls this listener only with trimmed, non-empty text.
                    if (result != null) {
                        titleBar.setTitleText(result)
                    }
                    // The dialog is dismissed here because ActionDialog does not close itself on
                    // confirm.
                    dialog.dismiss()
                }
            }).show()
        }
        titleBar.setRightText("保存")
        titleBar.setRightTextOnClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                file.content = findViewById<EditText>(R.id.et_content).text.toString()
                // The name is read back from the title text, which is where a rename made in the
                // dialog is kept.
                file.fileName = titleBar.getTitleTextView().text.toString()
                ObjectBox.save(FileEntity::class.java, file)
                finish()
            }
        })
        tvCopy.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // When the field is empty, nothing is copied and no toast is shown.
                if (findViewById<EditText>(R.id.et_content).text.length > 0) {
                    copy(findViewById<EditText>(R.id.et_content).text.toString())
                    ToastUtils.showShortToast("复制成功")
                }
            }
        })
        tvCheck.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // The image stays hidden until check is pressed, and then it is loaded
                // center-cropped into the view.
                imageView!!.visibility = View.VISIBLE
                GlideWrapper.with(this@SinglePictureActivity).load(file.imgUrl).centerCrop().into(imageView!!)
            }
        })

    }

    private fun copy(data: String) {
        val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is created with a null label and carries only the plain text.
        val clipData = ClipData.newPlainText(null, data)
        cmb.setPrimaryClip(clipData)
    }

    override fun createPresenter(): SinglePicturePresenter {
        return SinglePicturePresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_single_picture
    }

    /**
     * No data loading happens here, because all setup is done in initView from the intent extra.
     */
    override fun initData() {
    }
}
