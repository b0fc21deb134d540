/*
 * Shows the avatar whose URL came in the launch intent and lets the user replace it with a photo
 * taken by camera or picked from the gallery. Tapping the change text requests storage and camera
 * permissions, and a granted permission opens a bottom popup. Each choice in the popup launches
 * ImageSelector with single selection and cropping. The chosen path returns through
 * onActivityResult and goes to the presenter's uploadAvatar, and uploadAvatarSuccessed later
 * reloads the image and shows a toast. Both the title-bar back button and the hardware back key
 * finish with RESULT_OK and an empty intent.
 */
package com.talvovan.superocr.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.donkingliang.imageselector.utils.ImageSelector
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.utils.gotoSetting
import com.talvovan.ocr.weight.PermissionDialog
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.presenter.UpdataAvatarPresenter
import com.talvovan.superocr.widget.TitleBar
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import java.io.File

/*
    描    述：修改头像
 */
class UpdateAvatarActivity : BaseAppActivity<UpdateAvatarActivity, UpdataAvatarPresenter>(){
    /**
     * Takes an Activity because it uses startActivityForResult, so the caller gets this screen's
     * result under its own requestCode.
     */
    companion object {
        /**
         * Used for both the camera and the gallery launches; onActivityResult matches on it to
         * find the selected image.
         */
        private const val REQUEST_CODE_SELECT_ALBUM = 1000
        fun start(context: Activity, url: String, requestCode: Int) {
            val intent = Intent(context, UpdateAvatarActivity::class.java).apply {
                // Read back under the same "url" key in initData.
                putExtra("url", url)

            }
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Holds the most recently built popup, and showPopupAvatar replaces it each time it builds a
     * new one.
     */
    private var avatarPopupWindow: PopupWindow? = null
    /**
     * Created on first need in showDialog and reused after that.
     */
    private var dialog: PermissionDialog? = null

    /**
     * These lookups resolve on first access, so they must not be touched before the layout is set.
     */
    private val titleBar: TitleBar by lazy { findViewById<TitleBar>(R.id.titleBar) }
    private val ivHead: ImageView by lazy { findViewById<ImageView>(R.id.userHead) }
    private val tvChangeHead: TextView by lazy { findViewById<TextView>(R.id.tv_update) }

    override fun createPresenter(): UpdataAvatarPresenter {
        return UpdataAvatarPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_update_avatar
    }

    override fun initView() {
        setCenterTitleBold(titleBar.getTitleTextView())
        titleBar.setTitleText("头像")
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener{
            override fun onClick(view: View) {
                val resultIntent = Intent()
                setResult(RESULT_OK, resultIntent)
                finish()
            }
        })
        tvChangeHead.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                requestPermissions()
            }

        })
    }

    /**
     * Gives the hardware back key the same RESULT_OK exit as the title bar. Returning true
     * consumes the event, so the default back handling does not also run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            val resultIntent = Intent()
            setResult(RESULT_OK, resultIntent)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initData() {
        // The default head drawable shows while loading and replaces the image if loading fails.
        GlideWrapper.with(mContext)
            .load(intent.getStringExtra("url"))
            .error(R.drawable.ic_default_head_portrait)
            .placeholder(R.drawable.ic_default_head_portrait)
            .into(ivHead)
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private fun backgroundAlpha(bgalpha: Float) {
        // Dims the whole activity window: showPopupAvatar passes 0.4 while the popup is open, and
        // the dismiss listener passes 1 to restore it.
        val lp = window.attributes
        lp.alpha = bgalpha //0.0~1.0
        window.attributes = lp
    }

    private fun showPopupAvatar(v: View) {
        // requestEach emits once per permission, so two grants call this method twice. This check
        // stops the second call from stacking another popup over the first.
        if (avatarPopupWindow?.isShowing == true) return
        val popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_user_avatar, null, false)
        // A focusable popup takes touches and key events. Together with isOutsideTouchable, a tap
        // outside the popup closes it.
        avatarPopupWindow = PopupWindow(popupWindowView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        backgroundAlpha(0.4F)
        val cancle = popupWindowView.findViewById<TextView>(R.id.tv_cancle)
        val camera = popupWindowView.findViewById<TextView>(R.id.tv_camare)
        val photo = popupWindowView.findViewById<TextView>(R.id.tv_photo)
        avatarPopupWindow?.animationStyle = R.style.popupTopCorner
        avatarPopupWindow?.isOutsideTouchable = true
        // Runs however the popup closes (cancel, an outside tap or either choice), so the window's
        // alpha always returns to 1.
        avatarPopupWindow?.setOnDismissListener {
            avatarPopupWindow?.dismiss()
            backgroundAlpha(1.toFloat())
        }
        cancle.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                avatarPopupWindow?.dismiss()
            }
        })
        camera.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Dismissing first clears the dimming through the dismiss listener before the
                // selector screen opens.
                avatarPopupWindow?.dismiss()
                //拍照
                ImageSelector.builder()
                    // 开启相机功能（注：开启该功能需包含android.permission.CAMERA和android.permission.WRITE_EXTERNAL_STORAGE权限！）
                    .useCamera(true)
                    // 是否只显示拍照
                    .onlyTakePhoto(true)
                    .setSingle(true)
                    // 只有开启单选才有的功能，是否裁剪
                    .setCrop(true)
                    // 设置是否可以预览图片
                    .canPreview(true)
                    .start(this@UpdateAvatarActivity, REQUEST_CODE_SELECT_ALBUM)
            }
        })
        photo.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                avatarPopupWindow?.dismiss()
                // Same setup as the camera choice but without onlyTakePhoto, so the picker lists
                // existing images and still offers the camera.
                ImageSelector.builder()
                    // 开启相机功能（注：开启该功能需包含android.permission.CAMERA和android.permission.WRITE_EXTERNAL_STORAGE权限！）
                    .useCamera(true)
                    // 是否单选
                    .setSingle(true)
                    // 只有开启单选才有的功能，是否裁剪
                    .setCrop(true)
                    .setSingle(true)
                    // 设置是否可以预览图片
                    .canPreview(true)
                    .start(this@UpdateAvatarActivity, REQUEST_CODE_SELECT_ALBUM)
            }
        })
        // Anchored on v only to get its window, and placed at the bottom edge with no offset.
        avatarPopupWindow?.showAtLocation(v, Gravity.BOTTOM, 0, 0)


    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first returned path is uploaded.
        if (requestCode == REQUEST_CODE_SELECT_ALBUM && data != null) {
            val result = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
            if (result.size > 0) {
                val imagePath = result[0]
                mPresenter.uploadAvatar(File(imagePath))
            }
        }
    }

    private fun requestPermissions() {
        val rxPermissions = RxPermissions(this)
        // Emits one Permission per requested name, in the order listed, and the when below handles
        // each emission on its own.
        rxPermissions.requestEach(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).subscribe(object : Consumer<Permission> {
            override fun accept(permission: Permission) {
                when {
                    // Always true pre-M
                    permission.granted -> {
                        // ivHead serves only as the anchor for the popup's window.
                        showPopupAvatar(ivHead)
                    }
                    // A denial the user can still be asked about again shows nothing, so the next
                    // tap requests once more.
                    permission.shouldShowRequestPermissionRationale -> {
                        // Denied permission without ask never again
                    }
                    // 用户拒绝了权限
                    else -> {
                        // Reached when the permission is neither granted nor eligible for a
                        // rationale.
                        showDialog()
                    }
                }
            }
        })
    }

    private fun showDialog() {
        // Built once with both buttons; later denials reuse the same instance.
        if (dialog == null) {
            dialog = PermissionDialog(this)
                .setNegativeButton(object : PermissionDialog.OnClickListener {
                    override fun onClick(dialog: PermissionDialog) {
                        dialog.dismiss()
                    }
                }).setPositiveButton(object : PermissionDialog.OnClickListener {
                    override fun onClick(dialog: PermissionDialog) {
                        // Calls gotoSetting with this activity, then closes the dialog.
                        gotoSetting(this@UpdateAvatarActivity)
                        dialog.dismiss()
                    }
                })
        }
        // Both permissions can fall into the else branch, so this check keeps the second call from
        // showing the dialog again.
        if (dialog?.isShowing == false) {
            dialog?.show()
        }
    }

    /**
     * Public, so it can be called from outside this class. It loads the new path into ivHead
     * without placeholder or error drawables, then shows the success toast.
     */
    fun uploadAvatarSuccessed(path: String){
        GlideWrapper.with(mContext).load(path).into(ivHead)
        showToast("修改成功")
    }

}
