/*
 * Sends a new display name to the updateName endpoint. On success it passes that same name back to
 * the view, not any value taken from the response.
 */
package com.talvovan.superocr.mine.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.showToast
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.UserEditNameActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserEditNamePresenter( val activity: UserEditNameActivity):BasePresenter<UserEditNameActivity>(){

    fun updateName(name:String){
        HttpHelper.create(UserService::class.java, Constants.BASE_URL).updateName(name)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object :RxSubscriber<BaseModel<Map<String,Any>>>(activity){
                // Any successful response counts. Unlike NumberSettingPresenter, this code does
                // not check the response code.
                override fun onSuccess(t: BaseModel<Map<String, Any>>) {
                    mView?.updateNameSuccessed(name)
                }

                override fun onFailure(msg: String?, code: Int) {
                    // A failure with no message shows nothing to the user.
                    if (msg != null) {
                        showToast(msg)
                    }
                }

            })
    }
}
