/*
 * Runs a camera screen where the user picks a recognition mode (firstType) from a horizontal list
 * and a sub-mode (secondType), then shoots or picks an album image and passes the saved files on
 * to cropping, certificate display or back to the caller. setScanTypes and setSecondType fill the
 * two lists, and setCurrentSelected and updateUI keep buttons, overlays and list selection in step
 * with the two type fields. A shot arrives as bytes in takePictureResult, is rotated for the
 * device ROM, saved, and then routed by fromType and firstType. The images list is the shared
 * state: shots, album picks and crop results write it, and updateUI clears it. Every screen view,
 * tap and submit also sends analytics through spm calls and RangersApi events.
 */
package com.talvovan.ocr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.abs.OnMultiClickListener
import com.talvovan.ocr.adapter.ButtonAdapter
import com.talvovan.ocr.base.BaseActivity
import com.talvovan.ocr.entity.BtnEntity
import com.talvovan.ocr.entity.CertificateEntity
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.mvp.persenter.CameraPresenter
import com.talvovan.ocr.mvp.view.MVPCameraView
import com.talvovan.ocr.utils.RomUtils
import com.talvovan.ocr.utils.SaveCallback
import com.talvovan.ocr.utils.SpaceItemDecoration
import com.talvovan.ocr.utils.byteToBitmap
import com.talvovan.ocr.utils.dip2px
import com.talvovan.ocr.utils.getBitmap
import com.talvovan.ocr.utils.getScreenWidth
import com.talvovan.ocr.utils.rangers.RangersApi
import com.talvovan.ocr.utils.saveToSDCard
import com.talvovan.ocr.utils.spm.spmEndPage
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.ocr.utils.spm.spmStartPage
import com.talvovan.ocr.view.ExhibitionView
import com.talvovan.ocr.view.MCameraView
import com.talvovan.ocr.view.ScanTypeView
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.internal.OrientationHelper

import java.io.File

import org.json.JSONObject

class CameraActivity : BaseActivity(), MVPCameraView {

    /**
     * Intent extra keys for the two start helpers, and request codes that onActivityResult uses to
     * tell results apart.
     */
    companion object {

        private const val FIRST_TYPE = "first_type"
        private const val SECOND_TYPE = "second_type"
        private const val FROM_TYPE = "fromType"

        /**
         * Shared across all instances; newParams copies it into every analytics event, and
         * setPageRF also sends it as take_cat.
         */
        var entrance_name: String = ""

        private const val REQUEST_CODE_SELECT_ALBUM = 1000
        private const val REQUEST_CODE_SELECT_LANGUAGE = 1001
        private const val REQUEST_CODE_CROP = 1002


        /**
         * Sets only fromType, so setScanTypes later reads firstType and secondType as 0. With
         * fromType 3, an album pick or a shot comes back to the caller as a "url" result.
         */
        fun start(context: Activity, fromType: Int, requestCode: Int) {
            val intent = Intent(context, CameraActivity::class.java)
            intent.putExtra(FROM_TYPE, fromType)
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Opens the screen on a given mode and sub-mode; no result is returned to the caller.
         */
        fun start(
            context: Context, firstType: Int, secondType: Int, fromType: Int
        ) {
            val intent = Intent(context, CameraActivity::class.java)
            intent.putExtra(FIRST_TYPE, firstType)
            intent.putExtra(SECOND_TYPE, secondType)
            intent.putExtra(FROM_TYPE, fromType)
            context.startActivity(intent)
        }
    }

    /**
     * Each view is looked up on first access, so none may be touched before setContentView runs in
     * onCreate.
     */
    private val btnClose: ImageView by lazy { findViewById<ImageView>(R.id.iv_close) }
    internal val tvTitle: TextView by lazy { findViewById<TextView>(R.id.tv_title) }
    private val btnFlashLamp: CheckBox by lazy { findViewById<CheckBox>(R.id.cb_flash_lamp) }
    private val llTextStyle: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_textStyle) }
    private val btnPrint: CheckedTextView by lazy { findViewById<CheckedTextView>(R.id.btn_print) }
    private val btnHandwriting: CheckedTextView by lazy { findViewById<CheckedTextView>(R.id.btn_handwriting) }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val btnPhoto: Button by lazy { findViewById<Button>(R.id.btn_photo) }
    private val btnAlbum: ImageView by lazy { findViewById<ImageView>(R.id.iv_album) }
    internal val ivPreview: ImageView by lazy { findViewById<ImageView>(R.id.iv_preview) }
    internal val tvCount: TextView by lazy { findViewById<TextView>(R.id.tv_count) }
    private val rlCertificate: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.rl_certificate) }
    private val rvCertificate: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_certificate) }
    private val exhibitionView: ExhibitionView by lazy { findViewById<ExhibitionView>(R.id.exhibitionView) }
    internal val scanTypeView: ScanTypeView by lazy { findViewById<ScanTypeView>(R.id.scanTypeView) }
    private val llBottom: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_bottom) }
    private val mCameraView: CameraView by lazy { findViewById<CameraView>(R.id.camera) }
    /**
     * Set in onCreate and used for dp conversion and Glide loads.
     */
    private lateinit var mContext: Context
    private var mPresenter: CameraPresenter? = null
    private lateinit var mCamera: MCameraView
    /**
     * Holds the first-level mode entries; secondTypeAdapter holds the certificate types shown in
     * rvCertificate.
     */
    private var btnAdapter: ButtonAdapter = ButtonAdapter()
    private var secondTypeAdapter: ButtonAdapter = ButtonAdapter()
    /**
     * Starts equal to the title text set in initView; a REQUEST_CODE_SELECT_LANGUAGE result
     * replaces both. It goes to Crop, and into analytics only when firstType is Code.EVENT_WORD.
     */
    internal var language: String = "中英混合"
    /**
     * Id of the selected mode entry. In this file 2 selects certificate scanning, which crops
     * shots to the on-screen frame and uses the certificate flow.
     */
    internal var firstType: Int = 0 //一级菜单
    /**
     * 0 or 1 follow the two toggle buttons (print/handwriting, or single/multiple); values 21 to
     * 26 pick a certificate type when firstType is 2.
     */
    internal var secondType: Int = 0 //二级菜单菜单
    /**
     * Last device orientation from the orientation callback; it is read only by the EMUI rotation
     * path.
     */
    private var angle: Int = 0
    /**
     * fromTypeToString maps 0 to 3 to entry screens; 3 sends the chosen or shot image back to the
     * caller instead of opening Crop.
     */
    internal var fromType: Int = 0 //表示从哪个界面进来
    private var mOrientationHelper: OrientationHelper? = null
    /**
     * Paths handed to Crop and to certificate display. updateUI, a mode change, the guide's
     * confirm button and a crop result all reset it.
     */
    internal val images = arrayListOf<String>()
    /**
     * Holds a saved shot only until the branches in takePictureResult move it into images.
     */
    internal val photoImages = arrayListOf<String>()
    /**
     * Adapter position of the mode list to center; setScanTypes derives it from the starting
     * firstType, and onWindowFocusChanged centers it.
     */
    private var firstPosition: Int = 4

    /**
     * Order matters: lazy views need the layout, fromType must be read before initView because
     * showFileData checks it, and mCamera must exist before initView registers the shot listener
     * on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        spmStartPage("paizhao_page")
        mContext = this
        mPresenter = CameraPresenter(this).apply {
            initData()
        }
        intent?.let {
            fromType = it.getIntExtra(FROM_TYPE, 0)
        }
        mCamera = MCameraView(this, this, mCameraView)
        // The helper reports device rotation into angle from now on, so the EMUI path rotates by
        // the current angle; onDestroy disables it.
        mOrientationHelper = OrientationHelper(this, orientationHelper).apply {
            enable()
        }
        initView()
        mCamera.setPermissions()
        mCamera.startCamera()
        // Sends the take_view event once per creation.
        setPageRF()
    }

    override fun onResume() {
        super.onResume()
        // Forwards the lifecycle call to the camera wrapper.
        mCamera.onResume()
        if (fromType == 3) {
        }
    }


    private fun initView() {

        // Bold text mirrors the checked state; every toggle handler below repeats this pairing
        // after changing isChecked.
        btnPrint.paint.isFakeBoldText = btnPrint.isChecked
        //关闭
        btnClose.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                spmOnClick("paizhao_page_click_guanbi")
                clickRF("返回")
                finish()
            }
        })
        //语言选择
        tvTitle.setOnClickListener(InitViewClickListener(this))
        // Set to the same default as language so the two agree until a language result arrives.
        tvTitle.text = "中英混合"
        //闪光灯
        btnFlashLamp.setOnClickListener {
            val flashType: Int
            // Checked maps to Flash.ON and event suffix 1, unchecked to Flash.OFF and suffix 2.
            if (btnFlashLamp.isChecked) {
                flashType = 1
                mCameraView.flash = Flash.ON
            } else {
                flashType = 2
                mCameraView.flash = Flash.OFF
            }
            spmOnClick("paizhao_page_click_shanguangdeng_$flashType")
        }
        //印刷体
        btnPrint.setOnClickListener {
            // Runs before secondType changes, so updateUI clears images using the old sub-mode. In
            // scan plus handwriting mode it first shows the placeholder preview, which the lines
            // below then hide again.
            updateUI(true)
            btnPrint.isChecked = true
            btnHandwriting.isChecked = false
            btnPrint.paint.isFakeBoldText = btnPrint.isChecked
            btnHandwriting.paint.isFakeBoldText = btnHandwriting.isChecked
            secondType = 0
            btnAlbum.visibility = View.VISIBLE
            ivPreview.visibility = View.INVISIBLE
            if (firstType == Code.EVENT_WORD) {
                spmOnClick("paizhao_page_click_zititiaozheng_1")
            } else {
                spmOnClick("saomiao_page_click_1")
            }
        }
        //手写体
        btnHandwriting.setOnClickListener {
            // In modes other than Code.EVENT_WORD and Code.EVENT_SCAN this sets secondType to 1
            // but leaves the album button and preview visibility as they were.
            updateUI(true)
            btnPrint.isChecked = false
            btnHandwriting.isChecked = true
            btnPrint.paint.isFakeBoldText = btnPrint.isChecked
            btnHandwriting.paint.isFakeBoldText = btnHandwriting.isChecked
            secondType = 1
            if (firstType == Code.EVENT_WORD) {
                btnAlbum.visibility = View.VISIBLE
                ivPreview.visibility = View.INVISIBLE
                spmOnClick("paizhao_page_click_zititiaozheng_2")
            } else if (firstType == Code.EVENT_SCAN) {
                // In multi-shot scan mode the preview thumbnail takes the album button's place;
                // its tap opens Crop with all collected shots.
                btnAlbum.visibility = View.INVISIBLE
                ivPreview.visibility = View.VISIBLE
                ivPreview.setImageResource(R.drawable.ic_default_img)
                spmOnClick("saomiao_page_click_2")
            }
        }
        //预览
        ivPreview.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // Nothing happens with no collected images, and only scan mode with secondType 1
                // opens Crop, with type 0.
                if (images.size == 0) {
                    return
                }
                if (firstType == Code.EVENT_SCAN && secondType == 1) {
                    goCropActivity(0)
                }
            }
        })
        //拍照按钮
        btnPhoto.setOnClickListener {
            // Taps are ignored while the certificate guide overlay is shown or a capture is still
            // running.
            if (exhibitionView.visibility == View.VISIBLE) {
                return@setOnClickListener
            }
            if (mCameraView.isTakingPicture) {
                return@setOnClickListener
            }
            btnPhoto.isEnabled = false
            // Scan mode stops at 20 collected images; the 21st tap only shows a toast. On every
            // path that gets past this check the button ends up enabled again.
            if (firstType == Code.EVENT_SCAN && images.size >= 20) {
                showToast("超出多张拍摄上线")
                btnPhoto.isEnabled = true
                return@setOnClickListener
            }
            btnPhoto.isEnabled = true
            // The picture comes back asynchronously through the TakePictureListener set at the end
            // of initView.
            mCamera.takePicture()

            // Event suffix: 4 sends 6, 5 sends 5, others send firstType + 1, so firstType 2 sends
            // "paishe_3".
            when (firstType) {
                4 -> {
                    spmOnClick("paizhao_page_click_paishe_6")
                }
                5 -> {
                    spmOnClick("paizhao_page_click_paishe_5")
                }
                else -> {
                    spmOnClick("paizhao_page_click_paishe_${1 + firstType}")
                }
            }
        }

        //选择相册
        btnAlbum.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // Blocked while the certificate guide is up, like the photo button.
                if (exhibitionView.visibility == View.VISIBLE) {
                    return
                }
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                // The picker starts only if some activity can handle ACTION_PICK for images; the
                // analytics below are sent either way.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, REQUEST_CODE_SELECT_ALBUM)
                }
                clickRF("选择外部文件")
                spmOnClick("paizhao_page_click_xuanzexiangce")
            }
        })

        showFileData()
        // Confirming the guide hides it, restores full alpha, adopts the chosen certificate type,
        // empties images so a new capture starts clean, and shows the frame that cropBitmap
        // measures.
        exhibitionView.setOnMakeItNowClickListener(object :
            ExhibitionView.OnMakeItNowClickListener {
            override fun click(type: Int) {
                scanTypeView.visibility = View.VISIBLE
                exhibitionView.visibility = View.GONE
                setBottomAlpha(1F)
                secondType = type
                images.clear()
                scanTypeView.setType(type, 0)
                spmOnClick("zhengjian_tanchuan_page_click_lijizhizuo")
            }
        })
        mCamera.setOnTakePictureListener(object : MCameraView.TakePictureListener {
            override fun onResult(data: ByteArray) {
                takePictureResult(data)
            }
        })
        // Starts the seconds counter reported as take_totaltime; onStop cancels it.
        countDownTimer.start()
    }

    private var countTime = 0

    /**
     * A 24-hour countdown ticking once a second, used only to count elapsed seconds in countTime;
     * onFinish does nothing.
     */
    private val countDownTimer = object : CountDownTimer(24 * 60 * 60 * 1000L, 1000) {
        override fun onTick(until: Long) {
            countTime++
        }

        override fun onFinish() {}
    }

    /**
     * Sets up the horizontal mode list with 14dp spacing, handles taps on it, then applies the
     * mode from the intent and scrolls to that entry.
     */
    override fun setScanTypes(data: List<BtnEntity>) {
        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(SpaceItemDecoration(dip2px(mContext, 14F).toInt()))
        btnAdapter.addData(data)
        recyclerView.adapter = btnAdapter
        btnAdapter.setOnItemChildClickListener { adapter, view, position ->

            if (data[position].id == -1) return@setOnItemChildClickListener

            // The tapped entry is centered and any certificate state is dropped before the new
            // mode's branch runs.
            moveToCenter(view)
            setBottomAlpha(1F)
            secondType = 0
            exhibitionView.visibility = View.GONE
            firstType = data[position].id
            when (firstType) {
                0 -> {
                    btnPrint.text = "印刷体"
                    btnHandwriting.text = "手写体"
                    btnAlbum.visibility = View.VISIBLE
                    tvTitle.visibility = View.VISIBLE
                    llTextStyle.visibility = View.VISIBLE
                    rlCertificate.visibility = View.GONE
                    scanTypeView.visibility = View.GONE
                }
                1 -> {
                    btnPrint.text = "单张"
                    btnHandwriting.text = "多张"
                    tvTitle.visibility = View.GONE
                    llTextStyle.visibility = View.VISIBLE
                    rlCertificate.visibility = View.GONE
                    scanTypeView.visibility = View.GONE
                }
                2 -> {
                    tvTitle.visibility = View.GONE
                    btnAlbum.visibility = View.VISIBLE
                    llTextStyle.visibility = View.GONE
                    scanTypeView.visibility = View.GONE
                    rlCertificate.visibility = View.VISIBLE
                    exhibitionView.visibility = View.VISIBLE
                    // Certificate mode starts on type 21 with its guide shown and the bottom
                    // controls dimmed to 0.6.
                    secondType = 21
                    exhibitionView.setType(21)
                    spmOnCustomEvent("zhengjian_tanchuan_page_custom_yindao")

                    setBottomAlpha(0.6F)
                }
                3 -> {
                    tvTitle.visibility = View.VISIBLE
                    llTextStyle.visibility = View.GONE
                    btnAlbum.visibility = View.VISIBLE
                    scanTypeView.visibility = View.GONE
                    scanTypeView.visibility = View.GONE
                }
                else -> {
                    tvTitle.visibility = View.GONE
                    btnAlbum.visibility = View.VISIBLE
                    llTextStyle.visibility = View.GONE
                    scanTypeView.visibility = View.GONE
                    rlCertificate.visibility = View.GONE
                    scanTypeView.visibility = View.GONE
                }
            }
            // updateUI then clears images and recomputes several visibilities set above: the text
            // style row shows only for Code.EVENT_WORD or Code.EVENT_SCAN, and the certificate row
            // only for firstType 2.
            updateUI(false)
            // Every mode change resets the toggles to the first button, with the second drawn at
            // 0.8 alpha.
            btnPrint.isChecked = true
            btnPrint.alpha = 1F
            btnHandwriting.isChecked = false
            btnHandwriting.alpha = 0.8F
            btnPrint.paint.isFakeBoldText = btnPrint.isChecked
            btnHandwriting.paint.isFakeBoldText = btnHandwriting.isChecked
            
            // 遍历列表设置所有选项的选中状态
            for (i in data.indices) {
                // Selection here follows the tapped position, while setCurrentSelected and
                // updateUI select by id.
                data[i].isSelected = i == position
            }
            btnAdapter.notifyDataSetChanged()

            setSpm(firstType)
        }

        // Defaults to 0 when the extras are absent, as with the start overload that passes only
        // fromType.
        firstType = intent.getIntExtra(FIRST_TYPE, 0)
        secondType = intent.getIntExtra(SECOND_TYPE, 0)

        setCurrentSelected()

        //默认居中
        firstPosition = when (firstType) {
            0 -> 4
            1 -> 5
            2 -> 6
            3 -> 7
            5 -> 3
            4 -> 2
            else -> firstPosition
        }

        // This only brings the entry into view; onWindowFocusChanged centers it once the list is
        // laid out.
        recyclerView.scrollToPosition(firstPosition)
    }


    /**
     * Applies the starting firstType and secondType to both lists and to the controls, mirroring
     * the tap handler. The else branch covers every mode other than 0, 1 and 2, so mode 3 and
     * modes 4 and 5 get the same layout here.
     */
    private fun setCurrentSelected() {
        btnAdapter.data.forEachIndexed { index, btnEntity ->
            btnEntity.isSelected = false
            if (btnEntity.id == firstType) {
                btnEntity.isSelected = true
            }
        }
        btnAdapter.notifyDataSetChanged()


        when (firstType) {
            0 -> {
                btnPrint.text = "印刷体"
                btnHandwriting.text = "手写体"
                btnAlbum.visibility = View.VISIBLE
                tvTitle.visibility = View.VISIBLE
                llTextStyle.visibility = View.VISIBLE
                rlCertificate.visibility = View.GONE
                scanTypeView.visibility = View.GONE
                setBottomAlpha(1F)
            }
            1 -> {
                btnPrint.text = "单张"
                btnHandwriting.text = "多张"
                tvTitle.visibility = View.GONE
                llTextStyle.visibility = View.VISIBLE
                rlCertificate.visibility = View.GONE
                scanTypeView.visibility = View.GONE
                setBottomAlpha(1F)

            }
            2 -> {
                tvTitle.visibility = View.GONE
                btnAlbum.visibility = View.VISIBLE
                llTextStyle.visibility = View.GONE
                scanTypeView.visibility = View.GONE
                rlCertificate.visibility = View.VISIBLE
                exhibitionView.visibility = View.VISIBLE

                setBottomAlpha(0.6F)
            }
            else -> {

                tvTitle.visibility = View.VISIBLE
                llTextStyle.visibility = View.GONE
                btnAlbum.visibility = View.VISIBLE
                scanTypeView.visibility = View.GONE
                rlCertificate.visibility = View.GONE
                scanTypeView.visibility = View.GONE

                setBottomAlpha(1F)
            }
        }


        // If the certificate list has not been filled yet this marks nothing; setSecondType then
        // marks secondType itself.
        secondTypeAdapter.data.forEachIndexed { index, certificateEntity ->
            secondTypeAdapter.data[index].isSelected = false
            if (secondTypeAdapter.data[index].id == secondType) {
                secondTypeAdapter.data[index].isSelected = true
            }
        }
        secondTypeAdapter.notifyDataSetChanged()

        // Called for every secondType, including 0 and 1.
        exhibitionView.setType(secondType)
        // Only 0 and 1 set the toggles; certificate types leave them as they are.
        if (secondType == 0) {
            btnPrint.isChecked = true
            btnHandwriting.isChecked = false
            btnPrint.paint.isFakeBoldText = btnPrint.isChecked
            btnHandwriting.paint.isFakeBoldText = btnHandwriting.isChecked
            btnAlbum.visibility = View.VISIBLE
            ivPreview.visibility = View.INVISIBLE


        } else if (secondType == 1) {
            btnPrint.isChecked = false
            btnHandwriting.isChecked = true
            btnPrint.paint.isFakeBoldText = btnPrint.isChecked
            btnHandwriting.paint.isFakeBoldText = btnHandwriting.isChecked
            if (firstType == Code.EVENT_WORD) {
                btnAlbum.visibility = View.VISIBLE
                ivPreview.visibility = View.INVISIBLE
            } else if (firstType == Code.EVENT_SCAN) {
                btnAlbum.visibility = View.INVISIBLE
                ivPreview.visibility = View.VISIBLE
                ivPreview.setImageResource(R.drawable.ic_default_img)
            }
        }

    }


    /**
     * Runs on each focus gain. findViewByPosition returns null while the entry is not laid out or
     * off screen, and then nothing moves. firstPosition is set only from the starting mode, so
     * this centers that entry.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            val childAt = (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(
                firstPosition
            )
            if (childAt != null) moveToCenter(childAt)
        }
    }

    /**
     * Fills the certificate list with 8dp spacing and marks the current secondType. A tap selects
     * that type and shows its guide with the controls dimmed.
     */
    override fun setSecondType(data: List<BtnEntity>) {
        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rvCertificate.layoutManager = layoutManager
        rvCertificate.addItemDecoration(SpaceItemDecoration(dip2px(mContext, 8F).toInt()))
        secondTypeAdapter.addData(data)

        data.forEachIndexed { index, certificateEntity ->
            data[index].isSelected = false
            if (data[index].id == secondType) {
                data[index].isSelected = true
            }
        }

        secondTypeAdapter.notifyDataSetChanged()
        rvCertificate.adapter = secondTypeAdapter
        secondTypeAdapter.setOnItemChildClickListener { adapter, view, position ->

            // 遍历列表设置所有选项的选中状态
            for (i in data.indices) {
                data[i].isSelected = i == position
            }
            
            // The scan frame stays hidden until the guide's confirm button shows it.
            secondType = data[position].id
            secondTypeAdapter.notifyDataSetChanged()
            exhibitionView.visibility = View.VISIBLE

            setBottomAlpha(0.6F)

            scanTypeView.visibility = View.GONE
            exhibitionView.setType(secondType)

            spmOnCustomEvent("zhengjian_tanchuan_page_custom_yindao")

            // The suffix is the id minus 20, e.g. type 23 sends "_3".
            spmOnClick("zhengjian_page_click_xuanzezhegnjian_" + (data[position].id - 20))
        }
    }

    /**
     * Only keeps the latest device orientation for rotatingBitmapByOrientation; display offset
     * changes are ignored.
     */
    private val orientationHelper = object : OrientationHelper.Callback {
        override fun onDeviceOrientationChanged(deviceOrientation: Int) {
            angle = deviceOrientation
        }

        override fun onDisplayOffsetChanged() {}
    }

    /**
     * Sends the mode-selection click event; types outside 0 to 5 send nothing.
     */
    private fun setSpm(type: Int) {
        when (type) {
            0 -> {
                //拍照识字
                spmOnClick("paizhao_page_click_paizhaoshizi")
            }
            1 -> {
                //拍照扫描
                spmOnClick("paizhao_page_click_paizhaosaomiao")
            }
            2 -> {
                //证件扫描
                spmOnClick("paizhao_page_click_zhengjiansaomiao")
            }
            3 -> {
                //拍照翻译
                spmOnClick("paizhao_page_click__paizhaofanyi")
            }
            4 -> {
                //图片转word
                spmOnClick("paizhao_page_click_tupiantoword")
            }
            5 -> {
                //excel识别
                spmOnClick("paizhao_page_click_excelshibie")
            }
        }
    }

    private fun showFileData() {
        // The multi-image list entry hides mode and text-style choices. INVISIBLE keeps the mode
        // list's space in the layout.
        if (fromType == 3) {
            tvTitle.visibility = View.GONE
            llTextStyle.visibility = View.GONE
            recyclerView.visibility = View.INVISIBLE
            btnAlbum.visibility = View.VISIBLE
        }
    }

    /**
     * Scrolls the list so the item's center meets the screen center. With a 1080px screen and a
     * 200px item at x = 700, scrollToX = 700 - (540 - 100) = 260, which moves the item's left edge
     * to 440 and its center to 540.
     */
    private fun moveToCenter(childAt: View) {
        val itemWidth = childAt.width
        val screenWidth = getScreenWidth(this)
        val ints = IntArray(2)
        childAt.getLocationOnScreen(ints)
        val scrollX = ints[0]
        val scrollToX = scrollX - (screenWidth / 2 - itemWidth / 2)
        recyclerView.smoothScrollBy(scrollToX, 0)
    }


    private fun takePictureResult(data: ByteArray?) {
        // Null bytes or bytes that do not decode to a bitmap drop the shot silently.
        if (data == null) return
        var bitmap = byteToBitmap(data) ?: return

        // MIUI and Samsung get a fixed 90° turn, EMUI turns by the tracked device angle, and other
        // ROMs keep the decoded bitmap as is.
        bitmap = if (RomUtils.isMiui()) {
            rotatingBitmap(90F, bitmap)
        } else if (RomUtils.isSansung()) {
            rotatingBitmap(90F, bitmap)
        } else if (RomUtils.isEmui()) {
            rotatingBitmapByOrientation(bitmap)
        } else {
            bitmap
        }

        if (firstType != 2) {
            saveToSDCard(bitmap, object : SaveCallback {
                override fun callback(file: File) {
                    // A shot for the multi-page list (fromType 3) and a scan shot go on
                    // through TakePictureUploadCallback, on the UI thread: the page goes back
                    // under "url", a single scan goes to Crop, a multi-page scan to the preview.
                    if (fromType == 3 || firstType == Code.EVENT_SCAN) {
                        TakePictureUploadCallback(this@CameraActivity, data).callback(file)
                        return
                    }

                    // Every other saved shot is collected here first. The branches below move
                    // these paths into images and then empty this list.
                    photoImages.add(file.absolutePath)

                    if (firstType == Code.EVENT_WORD ||
                        firstType == Code.EVENT_IMG_TO_WORD ||
                        firstType == Code.EVENT_TRANSLATE ||
                        firstType == Code.EVENT_EXCEL
                    ) {
                        // Crop opens with the shot, moved here from photoImages.
                        images.addAll(photoImages)
                        photoImages.clear()
                        // Code.F_PRINT opens Crop as Code.CLICK_PREVIEW, any other sub-mode as
                        // Code.CLICK_TAKE_PHOTO.
                        if (secondType == Code.F_PRINT) {
                            clickRF("确定")
                            goCropActivity(Code.CLICK_PREVIEW)
                            return
                        }
                        clickRF("确定")
                        goCropActivity(Code.CLICK_TAKE_PHOTO)
                    } else if (firstType == Code.EVENT_SCAN) {
                        //多张拍摄识别
                        images.clear()
                        images.addAll(photoImages)
                        photoImages.clear()
                        clickRF("确定")
                        tvCount.text = images.size.toString()
                        Glide.with(mContext).load(images[images.size - 1])
                            .placeholder(R.drawable.glide_placeholder_img).into(ivPreview)
                    } else if (firstType == Code.EVENT_MULTIPLE) {
                        // photoImages holds only this shot, so images ends with one path and
                        // tvCount shows 1; the preview loads that last path.
                        images.clear()
                        images.addAll(photoImages)
                        photoImages.clear()
                        clickRF("确定")
                        tvCount.text = images.size.toString()
                        Glide.with(mContext).load(images[images.size - 1]).into(ivPreview)
                    }
                }
            })
        } else {
            //证件扫描 需要裁剪
            // TakePictureSaveCallback waits for the back side of types 21, 25 and 26.
            saveToSDCard(cropBitmap(bitmap), TakePictureSaveCallback(this, data))
        }
    }

    /**
     * Handles album picks, language choice and crop results. Any cancelled result of the three
     * then resets the screen through updateUI(true).
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SELECT_ALBUM -> {
                //选择外部跳转的
                if (data != null && data.data != null) {
                    val uri = data.data
                    val cursor: Cursor? = contentResolver.query(uri!!, null, null, null, null)
                    var imgPath: String? = null
                    // Without a cursor, a row or the path column, the URI's own path is used.
                    if (cursor == null) {
                        imgPath = uri.path
                    } else {
                        val idx: Int = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                        imgPath = if (cursor.moveToFirst() && idx >= 0) cursor.getString(idx) else uri.path
                    }
                    cursor?.close()
                    // For the multi-image list entry the raw path goes straight back to the caller
                    // and no copy is saved.
                    if (fromType == 3) {
                        val intent = Intent()
                        intent.putExtra("url", imgPath)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        return
                    }
                    if (firstType == 2) {
                        chooseID(imgPath)
                        return
                    }
                    // Other modes save a copy and add it to images without clearing them, then
                    // open Crop as type 1.
                    getBitmap(imgPath)?.let { bitmap ->
                        saveToSDCard(bitmap, object : SaveCallback {
                            override fun callback(file: File) {
                                images.add(file.absolutePath)
                                goCropActivity(1)
                            }
                        })
                    }
                }
                selectedImageRF()
            }
            REQUEST_CODE_SELECT_LANGUAGE -> {
                data?.let {
                    // The "type" extra replaces both the language used for Crop and analytics and
                    // the title text.
                    it.getStringExtra("type")?.let { type ->
                        language = type
                        tvTitle.text = language
                    }
                }
            }
            REQUEST_CODE_CROP -> {
                // The paths returned under "urls" replace images; the preview shows the first path
                // and the counter the list size.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val extras = data.extras
                    extras?.let { bundle ->
                        val strings = bundle.getStringArrayList("urls")
                        strings?.let {
                            images.clear()
                            images.addAll(it)
                            Glide.with(this@CameraActivity).load(images[0]).into(ivPreview)
                            tvCount.text = images.size.toString()
                        }
                    }
                }
            }
        }
        // Resets images and the controls and scrolls the mode list to position 3.
        if (resultCode == Activity.RESULT_CANCELED) {
            updateUI(true)
        }

    }


    /**
     * Saves the album image, decodes the copy at a quarter of its size on each side (inSampleSize
     * 4 turns 4000x3000 into 1000x750), saves that too, then passes the first, full-size file to
     * ChooseIdSaveCallback. The preview shows a quarter-size decode on the UI thread.
     */
    private fun chooseID(imgUrl: String?) {
        getBitmap(imgUrl)?.let {
            saveToSDCard(it, object : SaveCallback {
                override fun callback(file: File) {
                    val newOption = BitmapFactory.Options().apply {
                        inSampleSize = 4
                        inJustDecodeBounds = false
                    }
                    BitmapFactory.decodeFile(file.absolutePath, newOption)?.also { bitmap1 ->
                        saveToSDCard(bitmap1, object : SaveCallback {
                            override fun callback(it: File) {
                                // ChooseIdSaveCallback keeps the first side of types 21,
                                // 25 and 26 and opens the display with both.
                                ChooseIdSaveCallback(this@CameraActivity).callback(file)
                                runOnUiThread {
                                ivPreview.visibility = View.VISIBLE
                                ivPreview.setImageBitmap(
                                    BitmapFactory.decodeFile(
                                        file.absolutePath,
                                        BitmapFactory.Options().apply {
                                            inSampleSize = 4
                                        })
                                )
                                }
                            }
                        })
                    }
                }
            })
        }
    }

    /**
     * Sends the current types and collected images to the certificate display screen.
     */
    internal fun goCertificateDisplayActivity() {
        val certificateEntity = CertificateEntity(firstType, secondType, images)

        // The save callbacks call this from an IO thread.
        runOnUiThread { CertificateDisplayActivity.start(this, certificateEntity, 30, 5000) }
    }

    /**
     * 跳转到裁剪页面
     */
    internal fun goCropActivity(type: Int) {
        val intentData = IntentData().apply {
            fromType = type
            languageType = language
            secondEventType = secondType
            eventType = firstType
            imageUrls = images
        }
        
        //跳转到裁剪 (the save callbacks call this from an IO thread)
        runOnUiThread { CropActivity.start(this, intentData, 10, REQUEST_CODE_CROP) }
    }

    /**
     * The bottom controls go to 0.6 while a certificate guide covers the screen and back to 1
     * otherwise.
     */
    private fun setBottomAlpha(value: Float) {
        ivPreview.alpha = value
        btnPhoto.alpha = value
        btnAlbum.alpha = value
    }

    /**
     * Resets capture state for the current types: it empties images, hides preview and counter
     * unless in multi-shot scan, re-enables shooting, reselects both lists by id and brings back
     * the certificate row and guide in mode 2. isShowNext only scrolls to position 3, without
     * centering.
     */
    private fun updateUI(isShowNext: Boolean) {
        images.clear()
        ivPreview.visibility = View.INVISIBLE
        tvCount.visibility = View.INVISIBLE
        if (firstType == Code.EVENT_SCAN && secondType == 1) {
            ivPreview.visibility = View.VISIBLE
            ivPreview.setImageDrawable(
                ContextCompat.getDrawable(
                    this@CameraActivity, R.drawable.ic_default_img
                )
            )
        }
        btnPhoto.isEnabled = true
        if (firstType == Code.EVENT_WORD || firstType == Code.EVENT_SCAN) {
            llTextStyle.visibility = View.VISIBLE
        } else {
            llTextStyle.visibility = View.GONE
        }

        rlCertificate.visibility = View.GONE
        btnAdapter.data.forEachIndexed { index, btnEntity ->
            btnEntity.isSelected = btnEntity.id == firstType
        }
        btnAdapter.notifyDataSetChanged()

        secondTypeAdapter.data.forEachIndexed { index, certificateEntity ->
            certificateEntity.isSelected = certificateEntity.id == secondType
        }
        secondTypeAdapter.notifyDataSetChanged()

        if (firstType == 2) {
            rlCertificate.visibility = View.VISIBLE
            exhibitionView.visibility = View.VISIBLE
            setBottomAlpha(0.6F)

            scanTypeView.visibility = View.GONE
            exhibitionView.setType(secondType)
        }

        if (isShowNext) {
            recyclerView.scrollToPosition(3)
        }
    }

    private fun cropBitmap(bitmap: Bitmap): Bitmap {
        // Business licences (23) use the second frame view, all other types the first; its
        // position is read in window coordinates.
        return if (secondType == 23) {
            val location = IntArray(2)
            scanTypeView.ivStyle2.getLocationInWindow(location)
            createBitmap(bitmap, location, scanTypeView.ivStyle2)

        } else {
            val location = IntArray(2)
            scanTypeView.ivStyle.getLocationInWindow(location)
            createBitmap(bitmap, location, scanTypeView.ivStyle)
        }

    }

    /**
     * Maps the frame from screen space into bitmap space in proportion. The preview area is the
     * camera view's width by the screen height minus the bottom bar. With a 3000x4000 bitmap,
     * width 1080, height 1920 and a 900x570 frame at (90, 600): width 2500, height 1187, x 250, y
     * 1250. Bitmap.createBitmap throws if the mapped rectangle falls outside the bitmap.
     */
    private fun createBitmap(
        bitmap: Bitmap, location: IntArray, view: ImageView
    ): Bitmap {
        val width = mCameraView.width
        val height = getScreenHeight() - llBottom.height
        val viewWidth = view.measuredWidth
        val viewHeight = view.measuredHeight
        val finalWidth = viewWidth * bitmap.width / width
        val finalHeight = viewHeight * bitmap.height / height

        val finalX = bitmap.width * location[0] / width
        val finalY = bitmap.height * location[1] / height
        return Bitmap.createBitmap(bitmap, finalX, finalY, finalWidth, finalHeight)
    }

    private fun getScreenWidth(): Int = resources.displayMetrics.widthPixels
    /**
     * createBitmap subtracts the bottom bar height from this to get the preview height.
     */
    private fun getScreenHeight(): Int = resources.displayMetrics.heightPixels


    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    /**
     * Closes the page analytics, stops orientation updates and releases the camera.
     */
    override fun onDestroy() {
        super.onDestroy()
        spmEndPage("paizhao_page")
        mOrientationHelper?.disable()
        mCamera.onDestroy()

    }

    /**
     * 旋转图片
     */
    private fun rotatingBitmap(angle: Float, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)

        val b =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (b != bitmap) {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        return b
    }


    /**
     * Rotates against the device angle, e.g. 90 gives -90°. Unlike rotatingBitmap, the source is
     * not recycled.
     */
    private fun rotatingBitmapByOrientation(bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.setRotate(-angle.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }


    override fun onStop() {
        super.onStop()
        // Stops the seconds counter, so later takePhotoRF calls report the count reached by this
        // point.
        countDownTimer.cancel()
    }

    /**
     * Base fields for every analytics event: the entry screen as text and the shared
     * entrance_name.
     */
    private fun newParams(): JSONObject {
        val params = JSONObject()
        params.put("take_entrance", fromTypeToString())
        params.put("entrance_name", Companion.entrance_name)
        return params
    }

    /**
     * The page view reports entrance_name as take_cat, while click and submit events report
     * actionType().
     */
    private fun setPageRF() {
        try {
            val params = newParams()
            params.put("take_cat", Companion.entrance_name)
            RangersApi.rangesEvent("take_view", params)
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Unknown values fall back to the last label.
     */
    private fun fromTypeToString(): String {
        return when(fromType) {
            0 -> "拍照"
            1-> "首页"
            2-> "应用页"
            3-> "多图列表页"
            else-> "拍照页"
        }
    }

    /**
     * Public so that other code can send a button click with the current mode label.
     */
    fun clickRF(buttonClick: String) {
        try {
            val params = newParams()
            params.put("take_cat", actionType())
            params.put("button_click", buttonClick)
            RangersApi.rangesEvent("take_click", params)
        } catch (e: Throwable) {
            throw e
        }
    }

    fun takePhotoRF() {
        try {
            // Treats Flash ordinal 1 as flash on; the flash button sets Flash.ON or Flash.OFF.
            val isOpenFlash = mCameraView.flash.ordinal == 1
            val params = newParams()
            params.put("take_cat", actionType())
            params.put("is_flash", isOpenFlash)
            if (firstType == Code.EVENT_WORD) {
                params.put("language_origin", language)
            }
            // doc_number and take_totaltime hold the image count and seconds counted at the time
            // of the call.
            params.put("doc_number", images.size)
            params.put("take_totaltime", countTime)
            RangersApi.rangesEvent("take_submit", params)
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Sent for every album result, including cancelled ones; doc_number is the images count at
     * that moment.
     */
    private fun selectedImageRF() {
        try {
            val params = newParams()
            params.put("take_cat", actionType())
            if (firstType == Code.EVENT_WORD) {
                params.put("language_origin", language)
            }
            params.put("doc_number", images.size)
            RangersApi.rangesEvent("external_file_select", params)

        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Mode 2 defaults to the ID card label and secondType 21 to 26 refines it. A mode outside 0 to
     * 5 gives an empty string.
     */
    private fun actionType(): String {
        var type = ""
        when (firstType) {
            0 -> type = "拍照识字"
            1 -> {
                type = if (secondType == 0) "单张扫描" else "多张扫描"
            }
            2 -> {
                type = "身份证扫描"
                when(secondType) {
                    21 -> type = "身份证扫描"
                    22 -> type = "银行卡扫描"
                    23 -> type = "营业执照扫描"
                    24 -> type = "护照扫描"
                    25 -> type = "驾驶证扫描"
                    26 -> type = "行驶证扫描"
                }
            }
            3 -> type = "拍照翻译"
            4 -> type = "图片转word"
            5 -> type = "Excel识别"
        }
        return type
    }
}
