/*
 * Sends a user feedback report as one multipart request. The text fields and device details are
 * wrapped as plain-text RequestBody parts in a map, and each attached file becomes a form part
 * named file[]. The call runs on the IO scheduler, and the CommonData reply reaches the view on
 * the main thread. Success and failure are both logged under the OCR tag.
 */
package com.talvovan.superocr.mine.presenter

import android.util.Log
import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.NetStateUtils
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.FeedBackActivity
import com.talvovan.superocr.mine.entity.CommonData
import com.talvovan.superocr.utils.getBuildVersion
import com.talvovan.superocr.utils.getPhoneModel
import com.talvovan.superocr.utils.getVersionCode
import com.talvovan.superocr.utils.RxPartMapUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class FeedBackPresenter(val activity: FeedBackActivity) : BasePresenter<FeedBackActivity>() {

    fun submitFeedBack(content: String, mobile: String, file: List<File>) {
        // Every case where isWifiConnected is false is reported as "4G".
        val netWork = if (NetStateUtils.isWifiConnected(activity)) {
            "WIFI"
        } else {
            "4G"
        }
        // The map keys become the multipart field names, and each value is a text body built by
        // RxPartMapUtils.
        val params = HashMap<String, RequestBody>()
        params["content"] = RxPartMapUtils.toRequestBodyOfText(content)
        params["contactNumber"] = RxPartMapUtils.toRequestBodyOfText(mobile)
        params["os"] = RxPartMapUtils.toRequestBodyOfText("android")
        params["osVersion"] = RxPartMapUtils.toRequestBodyOfText(getBuildVersion())
        params["modelType"] = RxPartMapUtils.toRequestBodyOfText(getPhoneModel())
        params["appVersion"] = RxPartMapUtils.toRequestBodyOfText(getVersionCode(activity))
        params["network"] = RxPartMapUtils.toRequestBodyOfText(netWork)
        // The array is sized to the file count and the loop fills every index. An empty list gives
        // an empty array, so no file parts are sent.
        val filePart = arrayOfNulls<MultipartBody.Part>(file.size)
        for (index in file.indices) // 获取文件
        {
            val requestFile = RxPartMapUtils.toRequestBodyOfFile(file[index])
            // All files share the part name file[]. Each file's own name is sent as its filename.
            filePart[index] = MultipartBody.Part.createFormData("file[]", file[index].name, requestFile)
        }

        // requireNoNulls turns Array<Part?> into Array<Part> and would throw on a null slot. The
        // loop above leaves no null slots because it writes every index.
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)?.feedBack(params, filePart.requireNoNulls())?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : RxSubscriber<CommonData>(activity) {
                override fun onSuccess(t: CommonData) {
                    mView?.submitSuccess(t)
                    Log.e("OCR", "code" + t.msg)
                }

                override fun onFailure(msg: String, code: Int) {
                    // On failure only the code is logged, and the view is not notified.
                    Log.e("OCR", "code$code")
                }
            })
    }
}
