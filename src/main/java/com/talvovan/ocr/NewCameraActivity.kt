/*
 * Runs a camera screen that previews and shoots through CameraXView, lets the user pick a mode
 * from a horizontal button row, and passes shot or album images on to the crop page or the
 * certificate display page. The presenter supplies the two button lists through setScanTypes and
 * setSecondType. firstType holds the chosen mode and secondType the sub-option or certificate id,
 * and together they decide where each image goes. The images list is the shared state: shots and
 * album picks are appended to it, a crop result replaces it, and updateUI empties it when the mode
 * changes or a page returns cancelled. When started with fromType "multi", the mode controls are
 * hidden and the first shot or album pick is handed back to the caller as a "url" extra.
 */
package com.talvovan.ocr

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.core.ImageCapture
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bytedance.applog.tracker.Tracker
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.abs.OnMultiClickListener
import com.talvovan.ocr.adapter.ButtonAdapter
import com.talvovan.ocr.base.BaseActivity
import com.talvovan.ocr.entity.BtnEntity
import com.talvovan.ocr.entity.CertificateEntity
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.entity.LanguageData
import com.talvovan.ocr.mvp.persenter.CameraPresenter
import com.talvovan.ocr.mvp.view.MVPCameraView
import com.talvovan.ocr.utils.CameraXView
import com.talvovan.ocr.utils.SaveCallback
import com.talvovan.ocr.utils.SpaceItemDecoration
import com.talvovan.ocr.utils.dip2px
import com.talvovan.ocr.utils.getBitmap
import com.talvovan.ocr.utils.getScreenWidth
import com.talvovan.ocr.utils.gotoSetting
import com.talvovan.ocr.utils.isHavePermissions
import com.talvovan.ocr.utils.saveBitmap
import com.talvovan.ocr.utils.saveToSDCard
import com.talvovan.ocr.utils.spm.spmEndPage
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.ocr.utils.spm.spmStartPage
import com.talvovan.ocr.view.ExhibitionView
import com.talvovan.ocr.view.ScanTypeView
import com.talvovan.ocr.weight.LanguageDialog
import com.talvovan.ocr.weight.PermissionDialog
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.io.File

/**
 * Implements MVPCameraView so the presenter can push the button lists in. Save callbacks that may
 * arrive off the UI thread are wrapped in runOnUiThread before they touch the views or images.
 */
class NewCameraActivity : BaseActivity(), MVPCameraView {

    /**
     * Set when the permission dialog sends the user to system settings. The next onResume clears
     * it and runs setPermissions again, so the camera starts if access was granted there.
     */
    private var isSetting = false
    /**
     * One-shot flag, set by a crop result and by an album pick in mode 2. The onResume that
     * follows onActivityResult then skips updateUI and keeps the images just gathered.
     */
    private var keepStateOnResume = false

    /**
     * Views are looked up lazily on first use, so none may be touched before setContentView has
     * run in onCreate.
     */
    private val btnClose by lazy { findViewById<ImageView>(R.id.iv_close) }
    private val tvTitle by lazy { findViewById<TextView>(R.id.tv_title) }
    private val btnFlashLamp by lazy { findViewById<CheckBox>(R.id.cb_flash_lamp) }
    private val llTextStyle by lazy { findViewById<LinearLayout>(R.id.ll_textStyle) }
    private val btnPrint by lazy { findViewById<CheckedTextView>(R.id.btn_print) }
    private val btnHandwriting by lazy { findViewById<CheckedTextView>(R.id.btn_handwriting) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val btnPhoto by lazy { findViewById<Button>(R.id.btn_photo) }
    private val btnAlbum by lazy { findViewById<ImageView>(R.id.iv_album) }
    private val ivPreview by lazy { findViewById<ImageView>(R.id.iv_preview) }
    private val tvCount by lazy { findViewById<TextView>(R.id.tv_count) }
    private val rlCertificate by lazy { findViewById<RelativeLayout>(R.id.rl_certificate) }
    private val rvCertificate by lazy { findViewById<RecyclerView>(R.id.rv_certificate) }
    private val exhibitionView by lazy { findViewById<ExhibitionView>(R.id.exhibitionView) }
    private val scanTypeView by lazy { findViewById<ScanTypeView>(R.id.scanTypeView) }
    private val previewView by lazy { findViewById<PreviewView>(R.id.previewView) }
    private val llBottom by lazy { findViewById<LinearLayout>(R.id.ll_bottom) }
    /**
     * Assigned in onCreate. onResume, the permission callbacks and onDestroy all use it, so it
     * must be set before any of them run.
     */
    private lateinit var cameraX: CameraXView

    private var mPresenter: CameraPresenter? = null

    /**
     * This screen shows no loading indicator, so both view callbacks do nothing.
     */
    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /**
     * Id of the selected mode button. Ids 0 and 1 get the two sub-option buttons, 2 opens the
     * certificate row and guide, and any other id gets a plain layout with the album button.
     */
    private var firstType = 0
    private lateinit var mContext: Context
    /**
     * Holds 0 or 1 for the two llTextStyle buttons. In mode 2 it instead holds the id of the
     * chosen certificate button, which cropBitmap and the save callbacks compare with 21, 23, 25
     * and 26.
     */
    private var secondType = 0
    /**
     * Shown in the title and copied into IntentData.languageType by goCropActivity. The language
     * dialog or a REQUEST_CODE_SELECT_LANGUAGE result changes it.
     */
    private var language = "中英混合"
    /**
     * Empty for a normal start. FROM_MULTI switches the screen to return a single path to its
     * caller.
     */
    private var fromType = ""
    /**
     * Absolute paths of the images gathered for the current mode. They are passed to the crop and
     * certificate pages and emptied by updateUI.
     */
    private val images = ArrayList<String>()
    /**
     * Only chooseID appends to this list, so it gathers the saved copies of album picks made in
     * mode 2.
     */
    private val photoImages = ArrayList<String>()


    /**
     * The request codes tell the results apart in onActivityResult. FROM_TYPE is the extra key
     * read in onCreate.
     */
    companion object {
        private const val Tag = "NewCameraActivity"
        private const val REQUEST_CODE_SELECT_ALBUM = 1000
        private const val REQUEST_CODE_SELECT_LANGUAGE = 1001
        private const val REQUEST_CODE_CROP = 1002
        private const val REQUEST_CODE_SELECT_ALBUM2 = 1003

        private const val FROM_TYPE = "fromType"
        private const val FROM_MULTI = "multi"

        // Opens the screen in normal mode; no result is expected back.
        fun start(context: Context) {
            val intent = Intent(context, NewCameraActivity::class.java)
            context.startActivity(intent)
        }

        // With fromType "multi" the screen finishes after one shot or album pick and returns its
        // path as the "url" extra with RESULT_OK under requestCode.
        fun start(context: Activity, fromType: String,requestCode: Int) {
            val intent = Intent(context, NewCameraActivity::class.java)
            intent.putExtra(FROM_TYPE, fromType)
            context.startActivityForResult(intent,requestCode)
        }
    }

    /**
     * fromType must be read before initView, because showFileData inside it hides the mode
     * controls for multi mode. The camera starts only after all handlers are wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_camera)
        spmStartPage("paizhao_page")
        mContext = this
        mPresenter = CameraPresenter(this).apply {
            initData()
        }
        cameraX = CameraXView(this, this, previewView)

        fromType = intent?.getStringExtra(FROM_TYPE) ?: ""
        initView()
        setPermissions()
    }

    override fun onResume() {
        super.onResume()
        // This runs before the multi-mode return below, so the permission check after a visit to
        // settings happens in every mode.
        if (isSetting) {
            isSetting = false
            setPermissions()
        }
        // In multi mode the state is kept. Otherwise a resume runs updateUI, unless a result has
        // just set the images; updateUI clears images and hides the preview and count.
        if (EmptyUtil.isNotEmpty(fromType) && fromType == FROM_MULTI) {
            return
        }
        if (keepStateOnResume) {
            keepStateOnResume = false
            return
        }
        updateUI()
    }

    /**
     * Starts the camera only when both storage and camera permissions are held. Otherwise
     * requestPermissions decides between starting the camera, finishing and showing the settings
     * dialog.
     */
    private fun setPermissions() {
        if (isHavePermission()) {
            cameraX.startCamera()
        } else {
            requestPermissions()
        }
    }


    /**
     * Wires every control. The handlers read firstType, secondType and images when they are
     * clicked, so they follow whatever mode the row has selected since.
     */
    private fun initView() {

        btnClose.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                spmOnClick("paizhao_page_click_guanbi")
                finish()
            }
        })

        tvTitle.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {

                spmOnClick("paizhao_page_click_yuzhongqiehuan")
                // The choice only changes the field and the title. It takes effect when
                // goCropActivity copies language into the IntentData for the next crop.
                LanguageDialog.newInstance(this@NewCameraActivity, object : LanguageDialog.ResultCallback {
                    override fun callback(data: LanguageData) {
                        language = data.language
                        tvTitle.text = language
                        spmOnClick("shizi_xuanzeyuyan_page_click_yuyanxuanze_" + language)
                    }

                })

            }
        })
        tvTitle.text = language
        // A CheckBox flips its checked state before its click listener runs, so isChecked here is
        // the new state. Checked turns the flash on and logs suffix 1; unchecked turns it off and
        // logs suffix 2.
        btnFlashLamp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Tracker.onClick(view)
                var flashType: Int
                if (btnFlashLamp.isChecked) {
                    cameraX.setFlashMode(ImageCapture.FLASH_MODE_ON)
                    flashType = 1
                } else {
                    cameraX.setFlashMode(ImageCapture.FLASH_MODE_OFF)
                    flashType = 2
                }
                spmOnClick("paizhao_page_click_shanguangdeng_" + flashType)
            }
        })

        // updateUI runs first, so switching option always drops the images gathered under the old
        // one. The first option is then selected with secondType 0, and the album button returns
        // in place of the preview.
        btnPrint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Tracker.onClick(view)
                updateUI()
                btnPrint.isChecked = true
                btnHandwriting.isChecked = false
                secondType = 0
                btnAlbum.visibility = VISIBLE
                ivPreview.visibility = INVISIBLE
                if (firstType == 0) {
                    spmOnClick("paizhao_page_click_zititiaozheng_1")
                } else {
                    spmOnClick("saomiao_page_click_1")
                }
            }
        })

        // In mode 1 the second option swaps the album button for the preview thumbnail, which
        // starts on a default image and later shows the last shot. For modes other than 0 and 1,
        // only the checked states and secondType change.
        btnHandwriting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Tracker.onClick(view)
                updateUI()
                btnPrint.isChecked = false
                btnHandwriting.isChecked = true
                secondType = 1

                if (firstType == 0) {
                    btnAlbum.visibility = VISIBLE
                    ivPreview.visibility = INVISIBLE
                    spmOnClick("paizhao_page_click_zititiaozheng_2")
                } else if (firstType == 1) {
                    btnAlbum.visibility = INVISIBLE
                    ivPreview.visibility = VISIBLE
                    ivPreview.setImageResource(R.drawable.ic_default_img)
                    spmOnClick("saomiao_page_click_2")
                }
            }
        })

        // Only mode 1 with the second option opens the crop page from the thumbnail, passing every
        // image gathered so far. With no images the tap does nothing.
        ivPreview.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                if (images.size == 0) {
                    return
                }
                when (firstType) {
                    1 -> {
                        //多页
                        if (secondType == 1) {
                            goCropActivity(0)
                        }
                    }
                }

            }
        })

        // Ignored while the certificate guide covers the screen. The button stays disabled from
        // here until takePictureResult re-enables it, so a second shot cannot start while one is
        // in flight.
        btnPhoto.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Tracker.onClick(view)

                if (exhibitionView.visibility == VISIBLE) {
                    return
                }
                btnPhoto.isEnabled = false
                // Mode 1 holds at most 20 images. With 20 already gathered, the shot is refused
                // and the button is re-enabled at once.
                if (firstType == 1 && images.size >= 20) {
                    showToast("超出多张拍摄上线")
                    btnPhoto.isEnabled = true
                    return
                }
                cameraX.takePicture(takePictureResult)
                // The event suffix is the mode plus one, so a shot in mode 0 logs suffix 1.
                spmOnClick("paizhao_page_click_paishe_" + (firstType + 1))
            }
        })

        // The picker starts only if some activity can handle ACTION_PICK for images. The click
        // event is logged either way.
        btnAlbum.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                if (exhibitionView.visibility == VISIBLE) {
                    return
                }
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, REQUEST_CODE_SELECT_ALBUM)
                }
                spmOnClick("paizhao_page_click_xuanzexiangce")
            }
        })
        // In multi mode this hides the title, the sub-options and the mode row, and keeps the
        // album button visible.
        showFileData()
        // The guide's button hides the guide, shows the scan frame for the chosen type and empties
        // images, so a certificate starts from its first image. setType gets 0 here and gets 1
        // once that first image is in.
        exhibitionView.setOnMakeItNowClickListener(object : ExhibitionView.OnMakeItNowClickListener {
            override fun click(type: Int) {
                scanTypeView.visibility = VISIBLE
                exhibitionView.visibility = GONE
                setBottomAlpha(1f)
                secondType = type
                images.clear()
                scanTypeView.setType(type, 0)
                spmOnClick("zhengjian_tanchuan_page_click_lijizhizuo")
            }

        })
    }

    /**
     * 0.6 dims the bottom controls while the certificate guide is up; 1 restores them.
     */
    private fun setBottomAlpha(alpha: Float) {
        ivPreview.alpha = alpha
        btnPhoto.alpha = alpha
        btnAlbum.alpha = alpha
    }

    /**
     * Builds the mode row. Each tap resets the screen through updateUI, lays out the controls for
     * the new mode and selects the first sub-option.
     */
    override fun setScanTypes(data: List<BtnEntity>) {
        val btnAdapter = ButtonAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        // Items are spaced 14 dp apart, converted to pixels for this display.
        val dividerWidth = dip2px(mContext, 14f).toInt()
        recyclerView.addItemDecoration(
            SpaceItemDecoration(
                dividerWidth
            )
        )

        with(btnAdapter) {
            this.addData(data)
        }
        recyclerView.adapter = btnAdapter
        btnAdapter.setOnItemChildClickListener { adapter, itemView, position ->
            if (data[position].id == -1) return@setOnItemChildClickListener
            // Entries with id -1 have already returned above. updateUI still sees the old
            // firstType, so the llTextStyle visibility it sets is overwritten by the branch below.
            updateUI()
            moveToCenter(itemView)
            setBottomAlpha(1f)
            exhibitionView.visibility = GONE
            firstType = data[position].id
            // Mode 2 opens the certificate row and its guide at once and dims the bottom controls.
            // Modes 0 and 1 relabel the two sub-option buttons.
            when (firstType) {
                0 -> {
                    btnPrint.text = "印刷体"
                    btnHandwriting.text = "手写体"
                    btnAlbum.visibility = VISIBLE
                    tvTitle.visibility = VISIBLE
                    llTextStyle.visibility = VISIBLE
                    rlCertificate.visibility = GONE
                    scanTypeView.visibility = GONE
                }
                1 -> {
                    btnPrint.text = "单张"
                    btnHandwriting.text = "多张"
                    tvTitle.visibility = GONE
                    llTextStyle.visibility = VISIBLE
                    rlCertificate.visibility = GONE
                    scanTypeView.visibility = GONE
                }
                2 -> {
                    tvTitle.visibility = GONE
                    btnAlbum.visibility = VISIBLE
                    llTextStyle.visibility = GONE
                    scanTypeView.visibility = GONE
                    rlCertificate.visibility = VISIBLE
                    exhibitionView.visibility = VISIBLE
                    spmOnCustomEvent("zhengjian_tanchuan_page_custom_yindao")
                    setBottomAlpha(0.6f)
                }
                else -> {
                    tvTitle.visibility = GONE
                    btnAlbum.visibility = VISIBLE
                    llTextStyle.visibility = GONE
                    rlCertificate.visibility = GONE
                    scanTypeView.visibility = GONE
                }
            }
            // Every mode switch starts on the first sub-option, and the second button is drawn at
            // 0.8 alpha.
            secondType = 0
            btnPrint.apply {
                isChecked = true
                alpha = 1f
            }
            btnHandwriting.apply {
                isChecked = false
                // 设置手写体按钮先默认百分八十的透明度
                alpha = 0.8f
            }
            // Marks only the tapped entry as selected; notifyDataSetChanged then redraws the whole
            // row.
            repeat(data.size) {
                data[it].isSelected = it == position
            }
            btnAdapter.notifyDataSetChanged()
            setSpm(firstType)
        }
        if (recyclerView.visibility == VISIBLE) {
            recyclerView.smoothScrollToPosition(6)
        }
    }

    /**
     * Builds the certificate row shown in mode 2. A tap stores the button id in secondType and
     * shows the guide for it. The scan frame stays hidden until the guide's button is pressed.
     */
    override fun setSecondType(data: List<BtnEntity>) {
        val secondTypeAdapter = ButtonAdapter()
        rvCertificate.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        // Items in this row are spaced 8 dp apart.
        val dividerWidth = dip2px(mContext, 8f).toInt()
        rvCertificate.addItemDecoration(
            SpaceItemDecoration(
                dividerWidth
            )
        )
        secondTypeAdapter.addData(data)
        rvCertificate.adapter = secondTypeAdapter
        secondTypeAdapter.setOnItemChildClickListener { adapter, view, position ->
            repeat(data.size) {
                data[it].isSelected = it == position
            }
            secondType = data[position].id
            secondTypeAdapter.notifyDataSetChanged()
            exhibitionView.visibility = VISIBLE
            setBottomAlpha(0.6f)
            scanTypeView.visibility = GONE
            exhibitionView.setType(secondType)
            spmOnCustomEvent("zhengjian_tanchuan_page_custom_yindao")
            // The suffix is the id minus 20, so the button with id 21 logs suffix 1.
            spmOnClick("zhengjian_page_click_xuanzezhegnjian_" + (data[position].id - 20))
        }
    }

    /**
     * 基础服务接口下标：
     * 0	拍照识字
     * 1	拍照扫描
     * 2	证件扫描
     * 3	拍照翻译
     * 4	图片转Word
     * 5	Excel识别
     */
    private fun setSpm(type: Int) {
        // Types outside 0 to 5 log no event.
        when (type) {
            0 -> {
                spmOnClick("paizhao_page_click_paizhaoshizi")
            }
            1 -> {
                spmOnClick("paizhao_page_click_paizhaosaomiao")
            }
            2 -> {
                spmOnClick("paizhao_page_click_zhengjiansaomiao")
            }
            3 -> {
                spmOnClick("paizhao_page_click__paizhaofanyi")
            }
            4 -> {
                spmOnClick("paizhao_page_click_tupiantoword")
            }
            5 -> {
                spmOnClick("paizhao_page_click_excelshibie")
            }
        }
    }

    /**
     * Only multi mode changes anything here. The mode row is made INVISIBLE rather than GONE.
     */
    private fun showFileData() {
        if (fromType.isNotEmpty() && fromType == FROM_MULTI) {
            tvTitle.visibility = GONE
            llTextStyle.visibility = GONE
            recyclerView.visibility = INVISIBLE
            btnAlbum.visibility = VISIBLE
        }

    }

    /**
     * The row scrolls so the tapped item's center meets the screen's center. Example: an item 200
     * px wide at x 700 on a 1080 px screen gives 700 - (540 - 100) = 260, so the row scrolls 260
     * px to the left.
     */
    private fun moveToCenter(itemView: View) {
        //计算要移动的距离
        val itemWidth = itemView.width
        val screenWidth: Int = getScreenWidth(this)
        val location = IntArray(2)
        itemView.getLocationOnScreen(location)
        val scrollWidth = location[0] - (screenWidth / 2 - itemWidth / 2)
        recyclerView.smoothScrollBy(scrollWidth, 0)
    }

    /**
     * Receives the file of each shot. In multi mode it returns the path at once. Otherwise it
     * appends the path to images and routes by mode: mode 2 crops to the on-screen frame, mode 1
     * with the second option keeps shooting, and every other case opens the crop page.
     */
    private val takePictureResult = object : CameraXView.OnTakePictureListener {
        override fun onSuccess(file: File) {
            when {
                fromType == FROM_MULTI -> {
                    val data = Intent()
                    data.putExtra("url", file.absolutePath)
                    setResult(RESULT_OK, data)
                    finish()
                }
                else -> {
                    images.add(file.absolutePath)
                    when (firstType) {
                        2 -> {
                            cropPicture(file)
                        }
                        1 -> {
                            when (secondType) {
                                //多页
                                1 -> {
                                    // The thumbnail shows the newest shot, and the count shows how
                                    // many are gathered; for example, after three shots it reads
                                    // 3.
                                    Glide.with(this@NewCameraActivity).load(file).into(ivPreview)

                                    if (images.size > 0) {
                                        tvCount.visibility = VISIBLE
                                        tvCount.text = "${images.size}"
                                    }
                                }

                                else -> {
                                    // Mode 1 with the first option crops each shot on its own,
                                    // passing fromType 0 for a camera shot.
                                    goCropActivity(0)
                                }
                            }
                        }
                        else -> {
                            goCropActivity(0)
                        }
                    }
                    // Re-enables the shutter in every non-multi outcome.
                    btnPhoto.isEnabled = true
                }
            }
        }

        // Drops the path if onSuccess had already added it; a path not in the list leaves images
        // unchanged.
        override fun onError(msg: String, file: File) {
            images.remove(file.absolutePath)
            btnPhoto.isEnabled = true
        }

    }

    /**
     * Decodes the shot, cuts out the part under the scan frame and hands the cut bitmap and the
     * same file to saveBitmap. If decoding gives null, nothing more happens and the path stays in
     * images.
     */
    private fun cropPicture(file: File) {
        file.absolutePath.getBitmap()?.let {
            Log.e("lg", "width ==${it.width} height ===${it.height}")
            val cropBitmap = cropBitmap(it)
            saveBitmap(file, cropBitmap, object : SaveCallback {
                override fun callback(file: File) {
                    runOnUiThread {
                        when (secondType) {
                            // For ids 21, 25 and 26, the first image switches the frame to its
                            // second view and the user stays here; the second image opens the
                            // display page. Every other id opens it after one image.
                            21, 25, 26 -> {
                                if (images.size == 1) {
                                    scanTypeView.setType(secondType, 1)
                                } else {
                                    goCertificateDisplayActivity()
                                }
                            }
                            else -> goCertificateDisplayActivity()
                        }
                    }
                }
            })
        }
    }


    /**
     * Handles album picks, the language choice and crop results, then resets the screen for any
     * cancelled result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Runs only when a Uri came back; resultCode is not checked in this branch.
            REQUEST_CODE_SELECT_ALBUM -> {
                val selectedUri: Uri? = data?.data
                if (selectedUri != null) {
                    val selectedImage: String?
                    val filePathColumn: Array<String> = arrayOf(MediaStore.Images.Media.DATA)
                    // The file path is read from the DATA column of the picked row. When the query
                    // returns no cursor, no row or no such column, the Uri path is used instead.
                    val c: Cursor? = contentResolver.query(selectedUri, null, null, null, null)
                    if (c != null && c.moveToFirst() && c.getColumnIndex(filePathColumn[0]) >= 0) {
                        val columnIndex: Int = c.getColumnIndex(filePathColumn[0])
                        selectedImage = c.getString(columnIndex)
                    } else {
                        selectedImage = selectedUri.path
                    }
                    c?.close()
                    val imgUrl: String? = selectedImage
                    // In multi mode the picked path goes straight back to the caller with no copy
                    // or crop.
                    if (fromType == FROM_MULTI) {
                        val intent = Intent()
                        intent.putExtra("url", imgUrl)
                        setResult(RESULT_OK, intent)
                        finish()
                        return
                    }
                    // Mode 2 keeps its state across the coming onResume and treats the pick like a
                    // certificate shot, but without cropping to the frame.
                    when (firstType) {
                        2 -> {
                            keepStateOnResume = true
                            chooseID(imgUrl)
                            return
                        }
                        else -> {
                            // Other modes decode the pick, save a copy, add that copy's path and
                            // open the crop page with fromType 1, which marks an album source.
                            val bitmap = selectedImage.getBitmap()
                            bitmap?.saveToSDCard(object : SaveCallback {
                                override fun callback(file: File) = runOnUiThread {
                                    images.add(file.absolutePath)
                                    goCropActivity(1)
                                }
                            })
                        }
                    }
                }
            }
            // Takes the "type" extra as the new language; a missing extra leaves it unchanged.
            REQUEST_CODE_SELECT_LANGUAGE -> {
                data?.let {
                    val str = it.getStringExtra("type")
                    if (str != null) {
                        language = str
                        tvTitle.text = language
                    }
                }
            }

            // The crop page returns the final path list as "urls". It replaces images, shows the
            // first path as the thumbnail and the list size as the count, and keepStateOnResume
            // keeps them through the next onResume.
            REQUEST_CODE_CROP -> {
                if (resultCode == RESULT_OK) {
                    data?.let {
                        data.extras?.let { it ->
                            val urls = it.getStringArrayList("urls")
                            urls?.let {
                                keepStateOnResume = true
                                images.clear()
                                images.addAll(urls)
                                Glide.with(this).load(urls[0]).into(ivPreview)
                                tvCount.text = "${urls.size}"
                            }
                        }

                    }
                }
            }
        }
        /*返回取消时 更新UI*/
        if (resultCode == RESULT_CANCELED) {
            // Applies to every request code, so backing out of the picker, the crop page or any
            // other result clears images and the preview.
            updateUI()
        }
    }

    /**
     * Saves a copy of the picked image and adds its path to both lists. It then follows the same
     * one- or two-image rule as cropPicture to decide between the frame's second view and the
     * display page.
     */
    private fun chooseID(imgUrl: String?) {
        val bitmap = imgUrl.getBitmap()
        bitmap?.saveToSDCard(object : SaveCallback {
            // The callback comes on an IO thread; the views and the next page need the UI thread.
            override fun callback(file: File) = runOnUiThread {
                photoImages.add(file.absolutePath)
                images.add(file.absolutePath)
                when (secondType) {
                    21, 25, 26 -> {
                        if (images.size == 1) {
                            scanTypeView.setType(secondType, 1)
                        } else {
                            goCertificateDisplayActivity()
                        }
                    }
                    else -> goCertificateDisplayActivity()
                }
            }
        })
    }

    /**
     * Sends the mode, the certificate id and the images list to the display page; the number 30 is
     * passed as it stands.
     */
    private fun goCertificateDisplayActivity() {
        val data = CertificateEntity(firstType, secondType, images)
        CertificateDisplayActivity.start(this, data, 30)
    }

    /**
     * At the call sites, type is 0 for a camera shot or the preview tap and 1 for an album pick.
     * It is copied into IntentData with the language, both type fields and the image list.
     */
    private fun goCropActivity(type: Int) {
        val intentData = IntentData()
        intentData.fromType = type
        intentData.languageType = language
        intentData.secondEventType = secondType
        intentData.eventType = firstType
        intentData.imageUrls = images
        // The album's save callback calls this from an IO thread.
        runOnUiThread { CropActivity.start(this, intentData, 10, REQUEST_CODE_CROP) }
    }

    /**
     * Resets to an empty shot state: clears images, hides the thumbnail and count and re-enables
     * the shutter. llTextStyle follows the current firstType, shown only for modes 0 and 1.
     */
    private fun updateUI() {
        images.clear()
        ivPreview.visibility = INVISIBLE
        tvCount.visibility = INVISIBLE
        btnPhoto.isEnabled = true
        when (firstType) {
            0, 1 -> llTextStyle.visibility = VISIBLE
            else -> llTextStyle.visibility = GONE
        }
    }

    /**
     * Id 23 uses the frame view ivStyle2, and every other id uses ivStyle. The frame's window
     * position and measured size give the area to cut.
     */
    private fun cropBitmap(bitmap: Bitmap): Bitmap {
        val bitmap: Bitmap = when (secondType) {
            23 -> {
                val location = IntArray(2)
                scanTypeView.ivStyle2.getLocationInWindow(location)
                createBitmap(bitmap, location, scanTypeView.ivStyle2)
            }
            else -> {
                val location = IntArray(2)
                scanTypeView.ivStyle.getLocationInWindow(location)
                createBitmap(bitmap, location, scanTypeView.ivStyle)
            }
        }
        return bitmap
    }

    /**
     * Maps the frame from screen pixels to bitmap pixels. The preview area is previewView's width
     * by the screen height less the bottom bar. Example: a 3000x4000 bitmap, a 1080x1920 area, a
     * frame at (108, 384) sized 864x1152 gives x 300, y 800 and a 2400x2400 cut.
     */
    private fun createBitmap(bitmap: Bitmap, location: IntArray, view: ImageView): Bitmap {
        val parentWidth = previewView.width
        val parentHeight = getScreenHeight() - llBottom.height
        Log.e("lg", "parentWidth===$parentWidth parentHeight====$parentHeight")
        val viewWidth = view.measuredWidth
        val viewHeight = view.measuredHeight
        Log.e("lg", "location[0]==${location[0]}  location[1]==${location[1]}")
        // Each value is multiplied before it is divided, so integer division drops only the final
        // fraction.
        val x = bitmap.width * location[0] / parentWidth
        val y = bitmap.height * location[1] / parentHeight
        Log.e("lg", "bitmapWidth===${bitmap.width} bitmapHeight====${bitmap.height}")
        Log.e("lg", "x===$x y====$y")
        val width = bitmap.width * viewWidth / parentWidth
        val height = bitmap.height * viewHeight / parentHeight
        Log.e("lg", "width===$width height====$height")
        // 创建的bitmap必须小于原图
        return Bitmap.createBitmap(bitmap, x, y, width, height)
    }

    /**
     * Width in pixels from the resources' display metrics.
     */
    private fun getScreenWidth(): Int {
        return this.resources.displayMetrics.widthPixels
    }

    /**
     * Height in pixels from the resources' display metrics, used by createBitmap for the preview
     * area.
     */
    private fun getScreenHeight(): Int {
        return this.resources.displayMetrics.heightPixels
    }

    /**
     * requestEach emits one result per permission, storage first and then camera.
     */
    private fun requestPermissions() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .subscribe(object : Consumer<Permission> {
                override fun accept(t: Permission?) {
                    // The camera starts on the camera result only if both permissions are held by
                    // then. A plain denial, where the rationale may still be shown, finishes the
                    // screen. A denial without rationale opens the settings dialog.
                    if (t!!.granted) {
                        if (t.name == Manifest.permission.CAMERA && isHavePermission()) {
                            cameraX.startCamera()
                        }
                    } else if (t.shouldShowRequestPermissionRationale) {
                        finish()
                    } else {
                        showDialog()
                    }
                }
            })
    }

    /**
     * Built once on first use and reused afterwards. The show check stops a second denial in the
     * same request from opening it twice.
     */
    private var dialog: PermissionDialog? = null
    private fun showDialog() {
        if (dialog == null)
            // The negative button closes the screen. The positive button opens system settings and
            // sets isSetting, so onResume repeats the permission check on return.
            dialog = PermissionDialog(this).setNegativeButton(object : PermissionDialog.OnClickListener {
                override fun onClick(dialog: PermissionDialog) {
                    dialog.dismiss()
                    finish()
                }
            }).setPositiveButton(object : PermissionDialog.OnClickListener {
                override fun onClick(dialog: PermissionDialog) {
                    gotoSetting(this@NewCameraActivity)
                    isSetting = true
                    dialog.dismiss()
                }
            })
        if (dialog != null && !dialog!!.isShowing)
            dialog!!.show()
    }

    /**
     * True only when both storage and camera permissions are granted.
     */
    private fun isHavePermission(): Boolean {
        return isHavePermissions(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    }

    /**
     * The camera is released before the activity's own teardown; the page-end event is logged
     * last.
     */
    override fun onDestroy() {
        cameraX.onDestroy()
        super.onDestroy()
        spmEndPage("paizhao_page")
    }
}
