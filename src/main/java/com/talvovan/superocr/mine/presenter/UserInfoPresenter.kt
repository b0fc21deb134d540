/*
 * Sends user-profile requests through UserService, running them on the IO scheduler and handling
 * replies on the Android main thread. updateSexOrBirthday builds a partial update body from
 * whichever fields were given and only shows a toast on success. getMineInfo opens a loading
 * dialog before the request and closes it on both the success and failure paths. Only a reply with
 * code "0" is passed on to the view.
 */
package com.talvovan.superocr.mine.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.showToast
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.network.core.LoadingDialog
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.UserInfoActivity
import com.talvovan.superocr.mine.entity.Info
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserInfoPresenter(val activity: UserInfoActivity) : BasePresenter<UserInfoActivity>() {

    /**
     * Only the fields the caller supplied are sent. For example, (1, "") sends {sex=1}, and (-1,
     * "") sends an empty map.
     */
    fun updateSexOrBirthday(sex: Int, birthday: String) {
        val hashMap = HashMap<String, Any>()
        // -1 is the marker for "sex not given", so it is never sent as a value.
        if (sex != -1)
            hashMap["sex"] = sex
        if (EmptyUtil.isNotEmpty(birthday))
            hashMap["birthday"] = birthday

        // If HttpHelper.create returns null, the safe calls skip the whole chain and no request or
        // toast happens.
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)?.updateSexOrBirthday(hashMap)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<BaseModel<Map<String, Any>>>(activity) {
                override fun onSuccess(t: BaseModel<Map<String, Any>>) {
                    "修改成功".showToast()
                }

                // A failure is ignored, so the user sees no message and the view is not told.
                override fun onFailure(msg: String?, code: Int) {

                }

            })

    }

    fun getMineInfo() {
        LoadingDialog.showDialogForLoading(activity)
        if (activity == null) return
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)?.getMineInfo()
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<Info>(activity, false) {
                override fun onSuccess(t: Info) {
                    LoadingDialog.cancelDialogForLoading()
                    // code is compared with the string "0". For any other value the dialog is
                    // already closed but the view gets nothing.
                    if (t.code == "0") {
                        mView?.mineInfo(t)
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    LoadingDialog.cancelDialogForLoading()
                }

            })

    }
}
