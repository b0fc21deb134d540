/*
 * Checks for an app update by sending the installed version, taken from getVersion, to the upgrade
 * endpoint on Constants.BASE_YUN_URL. It then reports the outcome to the view's upgrade method.
 */
package com.talvovan.superocr.mine.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.SettingActivity
import com.talvovan.superocr.mine.entity.UpdataInfo
import com.talvovan.superocr.utils.getVersion
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingPresenter(val activity: SettingActivity) : BasePresenter<SettingActivity>() {

    fun upgrade() {
        HttpHelper.create(UserService::class.java,Constants.BASE_YUN_URL)
            .upgrade(getVersion(activity).toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<UpdataInfo>(activity,false){
                override fun onSuccess(t: UpdataInfo) {
                    mView?.upgrade(t.data.result)
                }

                override fun onFailure(msg: String?, code: Int) {
                    // On a failure the view receives null, so the view's upgrade method must
                    // accept null when no result is available.
                    mView?.upgrade(null)
                }
            })

    }
}
