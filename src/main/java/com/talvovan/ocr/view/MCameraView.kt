/*
 * Wraps a CameraView so that it opens only after the storage, audio and camera permissions are
 * held, and passes each captured photo's bytes to one listener. The host calls setPermissions,
 * which either starts the camera at once or asks for the permissions through RxPermissions. For
 * each permission answer it may start the camera, close the activity or show a dialog that leads
 * to the system settings. It also sends two analytics events that include the time measured since
 * the request began. The isSetting flag links that dialog to onResume, so the check runs again
 * when the user comes back from settings.
 */
package com.talvovan.ocr.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.talvovan.ocr.utils.CountTimer
import com.talvovan.ocr.utils.gotoSetting
import com.talvovan.ocr.utils.isHavePermissions
import com.talvovan.ocr.utils.rangers.RangersApi
import com.talvovan.ocr.utils.spm.spmAuthorization
import com.talvovan.ocr.weight.PermissionDialog
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.tbruyelle.rxpermissions2.RxPermissions
import com.quatatec.plus.statistic.utils.XNPermissionType
import org.json.JSONObject

class MCameraView(private val context: Activity,
                  private val owner: LifecycleOwner,
                  private val mCameraView: CameraView
) {
    /**
     * Stays null until setOnTakePictureListener is called, and while it is null captured photos
     * are dropped.
     */
    private var listener: TakePictureListener? = null
    /**
     * Built on first need and then reused, so repeated denials never stack up several dialogs.
     */
    private var dialog: PermissionDialog? = null
    /**
     * 是否从设置页面过来
     */
    private var isSetting = false  //是否是从设置页面过来的

    /**
     * 拍照回调时间
     */
    private var captureTime: Long = 0

    /**
     * 权限响应时间
     */
    private val timer = CountTimer(object : CountTimer.Callback{
        override fun result(second: Long) {
            time = second
        }

    })
    /**
     * Written by the timer callback and reported as answer_time in authRF. It stays 0 until the
     * timer reports its first value.
     */
    private var time = 0L

    /**
     * 启动相机
     */
    fun startCamera(){
        mCameraView.apply {
            setLifecycleOwner(owner)
            setFlash(Flash.AUTO)
            mode = Mode.PICTURE
            setPlaySounds(false) //禁用快门声音
            mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS)

            //摄像头监听-拍照
            addCameraListener(object : CameraListener(){
                override fun onPictureTaken(result: PictureResult) {
                    super.onPictureTaken(result)

                    // Only still pictures are delivered, and any capture made while video is
                    // recording is ignored.
                    if(isTakingVideo) return

                    val callbackTime = System.currentTimeMillis()
                    // captureTime is 0 only right after takePicture, so the first callback of a
                    // shot marks the start of the window. For example, callbacks at 1000, 1150 and
                    // 1300 ms: the first sets captureTime to 1000, the second (150 < 200) is
                    // skipped, and the third (300) is delivered, because captureTime is not moved.
                    if(captureTime == 0L){
                        captureTime = callbackTime
                    }else{
                        //忽略200毫秒内的重复回调
                        if(callbackTime - captureTime < 200){
                            return
                        }
                    }
                    listener?.onResult(result.data)
                }
            })
        }
    }

    /**
     * 拍照
     */
    fun takePicture(){
        // Resetting here opens a new duplicate window for this shot. Without it, every shot after
        // 200 ms would pass the check anyway.
        captureTime = 0
        mCameraView.takePicture()
    }

    /**
     * The host must forward its own onResume here, or returning from settings never triggers the
     * permission check again.
     */
    fun onResume(){
        //从设置页面返回
        if(isSetting){
            isSetting = false
            setPermissions()
        }
    }

    /**
     * The host must call this to stop the response timer when the screen goes away.
     */
    fun onDestroy(){
        timer.cancel()
    }

    /**
     * 设置权限
     */
    fun setPermissions(){
        if(isHavePermission()){
            startCamera()
        }else{
            requestPermissions()
        }
    }

    /**
     * 拍照监听
     * @param listener TakePictureListener
     */
    fun setOnTakePictureListener(listener: TakePictureListener){
        this.listener = listener
    }

    /**
     * 是否有权限
     */
    private fun isHavePermission(): Boolean {
        return isHavePermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    /**
     * 请求权限
     */
    @SuppressLint("CheckResult")
    private fun requestPermissions(){
        // Started before the request so that answer_time measures how long the user took to
        // answer.
        timer.start()
        //请求权限
        val rxPermissions = RxPermissions(context)
        // requestEach emits one result per permission, so the code below, including both analytics
        // reports, runs three times per request.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                .subscribe {
                    if(it.granted){
                        // Results arrive in request order, so CAMERA is the last one; start only
                        // once, and only when every permission is held.
                        if(it.name == Manifest.permission.CAMERA && isHavePermission()){
                            startCamera()
                        }
                    }else if(it.shouldShowRequestPermissionRationale){
                        //拒绝权限
                        context.finish()
                    }else{
                        //点击拒绝并且不再提醒
                        showDialog()
                    }

                    //相机、存储权限授权埋点
                    val params = HashMap<String, Any>()
                    // Any name without WRITE_EXTERNAL_STORAGE, including RECORD_AUDIO, is reported
                    // as the camera permission.
                    if (it.name.contains("WRITE_EXTERNAL_STORAGE")) {
                        params["permission"] = XNPermissionType.PERMISSION_WRITE_EXTERNAL_STORAGE
                    } else {
                        params["permission"] = XNPermissionType.PERMISSION_CAMERA
                    }
                    if (it.granted) {
                        params["permission_result"] = "1"
                    } else {
                        params["permission_result"] = "0"
                    }
                    spmAuthorization(params)

                    authRF(it.name, it.granted)
                }
    }

    /**
     * 显示权限提醒弹窗
     */
    private fun showDialog(){
        if (dialog == null){
            dialog = PermissionDialog(context)
                .setNegativeButton(object :PermissionDialog.OnClickListener{
                    override fun onClick(dialog: PermissionDialog) {
                        dialog.dismiss()
                        //退出
                        context.finish()
                    }

                })
                .setPositiveButton(object :PermissionDialog.OnClickListener{
                    override fun onClick(dialog: PermissionDialog) {
                        gotoSetting(context)
                        // Marks the pending return so that onResume checks the permissions again.
                        isSetting = true
                        dialog.dismiss()
                    }

                })
        }

        // The guard stops a second show() when more than one permission is permanently denied in
        // the same request.
        if (dialog != null && dialog!!.isShowing.not()){
            dialog?.show()
        }
    }

    /**
     * 上报权限埋点
     */
    private fun authRF(authority:String, isSuccess:Boolean){
        val params = JSONObject()
        params.apply {
            put("current_page", "拍照页")
            put("current_authorization", getAuthName(authority))
            put("is_success",isSuccess)
            put("answer_time",time)
        }
        RangersApi.rangesEvent("authorization",params)
    }

    /**
     * 获取权限名称
     * @param authName String
     * @return String
     */
    private fun getAuthName(authName:String):String{
        // Names without CAMERA, including RECORD_AUDIO, get the storage label.
        if (authName.contains("CAMERA")){
            return "摄像机权限"
        }
        return "存储权限"
    }

    /**
     * 拍照回调
     */
    interface TakePictureListener{
        fun onResult(data : ByteArray)
    }
}
