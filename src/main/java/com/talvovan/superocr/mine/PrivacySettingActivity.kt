/*
 * Shows one switch each for storage, camera, phone state and coarse location, reflecting whether
 * that permission is granted. The switches act only as indicators and shortcuts. Their state is
 * reread from the system on every resume. A user's tap on any of them opens the system settings
 * page instead of changing anything here.
 */
package com.talvovan.superocr.mine

import android.Manifest
import android.widget.CompoundButton
import android.widget.Switch
import com.bytedance.applog.tracker.Tracker
import com.talvovan.base.BaseActivity
import com.talvovan.ocr.utils.gotoSetting
import com.talvovan.ocr.utils.isHavePermissions
import com.talvovan.ocr.utils.setStatusBarColor
import com.talvovan.superocr.R
import com.talvovan.superocr.widget.TitleBar
import android.view.View

class PrivacySettingActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {
    override fun getLayoutResId(): Int {
        // Sets the status bar colour as a side effect before returning the layout.
        setStatusBarColor(this, R.color.color_FFFFFF)
        return R.layout.activity_privacy_setting
    }

    private val titleBar: TitleBar by lazy { findViewById(R.id.title) }
    private val switchStorage: Switch by lazy { findViewById(R.id.switch_storage_permission) }
    private val switchCamera: Switch by lazy { findViewById(R.id.switch_camera_permission) }
    private val switchTel: Switch by lazy { findViewById(R.id.switch_tel_permission) }
    private val switchLocation: Switch by lazy { findViewById(R.id.switch_location_permission) }

    override fun initView() {
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        titleBar.setTitleText("隐私设置")
        titleBar.setTitleTextStyle(R.color.color_19191A, 17)
        switchStorage.setOnCheckedChangeListener(this)
        switchCamera.setOnCheckedChangeListener(this)
        switchTel.setOnCheckedChangeListener(this)
        switchLocation.setOnCheckedChangeListener(this)

    }

    override fun initData() {

    }

    /**
     * Rechecks on each resume so the switches match whatever the user changed in system settings.
     */
    override fun onResume() {
        super.onResume()
        val storage = isHavePermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val camera = isHavePermissions(this, Manifest.permission.CAMERA)
        val phone = isHavePermissions(this, Manifest.permission.READ_PHONE_STATE)
        val location = isHavePermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)

        // These programmatic changes fire onCheckedChanged, but isPressed is false for them, so
        // they do not open settings.
        switchStorage.isChecked=storage
        switchCamera.isChecked=camera
        switchTel.isChecked=phone
        switchLocation.isChecked=location
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Every change is forwarded to the tracker, including the programmatic ones from onResume.
        Tracker.onCheckedChanged(buttonView, isChecked)
        // Only a change made by the user's touch leads to the settings page.
        if (buttonView.isPressed) {
            gotoSetting(this)
        }
    }
}
