/*
 * Collects feedback text, an optional contact and up to three picked images, compresses the images
 * with Luban and passes everything to FeedBackPresenter. initView sets up the title bar, a
 * 200-character counter on the feedback field and the submit action; initData fills the image
 * strip and opens the picker. The images list and the adapter's data are kept in step by clearing
 * the adapter and re-adding the list after each change. An ImageEntity with id -1 is a placeholder
 * tile that opens the picker, and the code appends it whenever a change leaves room for more
 * images. submitSuccess receives the server's answer.
 */
package com.talvovan.superocr.mine

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.donkingliang.imageselector.utils.ImageSelector
import com.talvovan.base.utils.showShortToast
import com.talvovan.superocr.R
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.adapter.ImagesAdapter
import com.talvovan.superocr.mine.entity.CommonData
import com.talvovan.superocr.mine.entity.ImageEntity
import com.talvovan.superocr.mine.presenter.FeedBackPresenter
import com.talvovan.superocr.widget.TitleBar
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class FeedBackActivity : BaseAppActivity<FeedBackActivity, FeedBackPresenter>() {
    /**
     * Adapter for the horizontal image strip; its data is rebuilt from images after every change.
     */
    lateinit var imageAdapter: ImagesAdapter
    /**
     * Backing list of tiles: picked images carry ids 0 and up, and the placeholder carries -1.
     */
    lateinit var images: ArrayList<ImageEntity>

    private val etContact: EditText by lazy { findViewById<EditText>(R.id.et_contact) }
    val titleBar: TitleBar by lazy { findViewById<TitleBar>(R.id.titleBar) }
    val etFeedBack: EditText by lazy { findViewById<EditText>(R.id.et_feedback) }
    val tvNumber: TextView by lazy { findViewById<TextView>(R.id.tv_number) }
    val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView_image) }
    /**
     * Kept as a field so onTextChanged can detach and reattach this same watcher around its own
     * setText calls, which would otherwise call the watcher again.
     */
    lateinit var textWatcher : TextWatcher

    override fun getLayoutResId(): Int {
        return R.layout.activity_feeback
    }

    override fun createPresenter(): FeedBackPresenter {
        return FeedBackPresenter(this)
    }

    override fun initView() {
        titleBar.setTitleText(resources.getString(R.string.feedback))
            .setTextColor(resources.getColor(R.color.color_19191A))
        super.setCenterTitleBold(titleBar.getTitleTextView())
        titleBar.getTitleTextView().setTextColor(resources.getColor(R.color.color_19191A))
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Text longer than 200 characters after trimming is cut to its first 200 and the
            // cursor placed at 200. For example, pasting 250 letters leaves 200. Any other text is
            // written back unchanged with the cursor at its end.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                etFeedBack.removeTextChangedListener(textWatcher)
                var maxLength = 200
                if (s != null && s.toString().trim().length > maxLength) {
                    etFeedBack.setText(s.toString().trim().substring(0, maxLength))
                    etFeedBack.setSelection(maxLength)
                } else {
                    etFeedBack.setText(s.toString())
                    etFeedBack.setSelection(s.toString().length)
                }

                // The counter shows the trimmed length while the raw length is at most 200, so "
                // abc  " (raw 7) shows 3/200, and it shows 200/200 once the raw length exceeds
                // 200.
                if (s!!.length > 0) {
                    if (s!!.length <= maxLength) {
                        tvNumber.text = "${s.toString().trim().length}/$maxLength"
                    } else {
                        tvNumber.text = "$maxLength/$maxLength"
                    }
                } else {
                    tvNumber.text = "0/$maxLength"
                }
                etFeedBack.addTextChangedListener(textWatcher)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
        etFeedBack.addTextChangedListener(textWatcher)
        // The right-hand text of the title bar acts as the submit button.
        titleBar.setRightText("提交")
        titleBar.setRightTextOnClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                // Input of only spaces is empty once trimmed and shows the prompt instead.
                if (etFeedBack.text.toString().trim().length > 0) {
                    var files: ArrayList<File> = ArrayList()
                    var contact = etContact.text.toString()
                    // A list holding only the placeholder means no image was picked, so feedback
                    // is sent at once with an empty file list and no compression.
                    if (images.size == 1 && images[0].id == -1) {
                        mPresenter.submitFeedBack(etFeedBack.text.toString().trim(), contact, ArrayList())
                        return
                    }
                    // Every tile except the placeholder becomes a File built from its stored path.
                    for (i in images) {
                        if (i.id != -1) {
                            files.add(File(i.url))
                        }
                    }

                    var count = 0

                    var lubanFiles: ArrayList<File> = ArrayList()

                    // Each file is compressed in its own Luban job; Luban leaves files below the
                    // ignoreBy threshold as they are. The jobs share count and lubanFiles, which
                    // the callbacks below update.
                    for (i in 0 until files.size) {
                        Luban.with(this@FeedBackActivity)
                            .ignoreBy(3 * 1024)
                            .load(files[i])
                            .setCompressListener(object : OnCompressListener {
                                override fun onStart() {
                                }

                                // The submit call runs only once the completed count reaches the
                                // number of files, and files are added in callback order.
                                override fun onSuccess(file: File?) {
                                    // With three images, the third callback to finish is the one
                                    // that submits.
                                    count++
                                    lubanFiles.add(file!!)
                                    if (count == files.size) {
                                        mPresenter.submitFeedBack(
                                            etFeedBack.text.toString().trim(),
                                            contact,
                                            lubanFiles
                                        )
                                    }
                                }

                                // A file that can't be compressed is sent as it is.
                                override fun onError(e: Throwable?) {
                                    onSuccess(files[i])
                                }

                            }).launch()
                    }
                } else {
                    showShortToast("请填写内容")
                }
            }
        })
    }

    override fun initData() {
        imageAdapter = ImagesAdapter()
        images = ArrayList()
        images.add(ImageEntity(-1, ""))
        imageAdapter.addData(images)
        // Horizontal layout so the up to four tiles sit in one row.
        val layoutManager1 = LinearLayoutManager(mContext)
        layoutManager1.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager1
        recyclerView.adapter = imageAdapter
        imageAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // After deleting a tile, a placeholder is appended if the last element is not
                // already one. For example, deleting b from [a, b, c] gives [a, c, placeholder].
                if (view.getId() === R.id.image_del) {
                    images.removeAt(position)
                    if (images[images.size - 1].id != -1)
                        images.add(ImageEntity(-1, ""))
                    imageAdapter.data.clear()
                    imageAdapter.addData(images)
                    imageAdapter.notifyDataSetChanged()
                } else {
                    // Only the placeholder opens the picker. The paths already picked (id > -1)
                    // are passed as preselected, so the picker returns the whole new selection,
                    // capped at three, rather than additions.
                    if (images[position].id == -1) {
                        var selected: ArrayList<String> = ArrayList<String>()
                        for (i in images) {
                            if (i.id > -1) {
                                selected.add(i.url)
                            }
                        }
                        ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setSingle(false)  //设置是否单选
                            .setMaxSelectCount(3) // 图片的最大选择数量
                            .setSelected(selected) // 把已选的图片传入默认选中。
                            .canPreview(true) //是否可以预览图片
                            .start(this@FeedBackActivity, REQUEST_CODE) // 打开相册
                    }
                }
            }
        })
    }

    /**
     * Request code used to start the picker and checked in onActivityResult.
     */
    val REQUEST_CODE = 10000

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-empty result replaces the whole list. Ids are the result indexes 0..n-1, and a
        // placeholder follows when fewer than three images were picked. Null data or an empty
        // result keeps the previous list.
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                val result: ArrayList<String> =
                    data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
                if (result.size > 0) {
                    images.clear()
                    imageAdapter.data.clear()
                    for (i in 0 until result.size) {
                        images.add(ImageEntity(i, result[i]))
                    }
                    if (images.size < 3)
                        images.add(ImageEntity(-1, ""))
                    imageAdapter.addData(images)
                }
            }
        }
        // The adapter is refreshed after every result, including ones with other request codes.
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Called with the server result after submitting. Code "0" shows a success toast and closes
     * the screen; any other code shows the server's msg and leaves the form open for another try.
     */
    fun submitSuccess(result: CommonData) {
        if (result.code == "0") {
            showShortToast("提交成功")
            finish()
        } else {
            showShortToast(result.msg)
        }
    }
}
