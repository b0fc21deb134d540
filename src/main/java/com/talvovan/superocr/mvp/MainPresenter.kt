/*
 * Asks the update service whether a newer build exists for the installed version name and passes
 * the reply to the attached view. The request runs on an io thread and the reply comes back on the
 * main thread. A failed check is dropped without telling the view.
 */
package com.talvovan.superocr.mvp

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.MainActivity
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.entity.UpdataInfo
import com.talvovan.superocr.utils.getVersion
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainPresenter(val activity: MainActivity) : BasePresenter<MainActivity>() {


    // 检查更新
    fun upgrade() {
        activity?.also {
            val versionName = it.getVersion().toString()
            // The version name is sent as a string; the reply reaches the view only if one is
            // attached to mView at that moment.
            HttpHelper.create(UserService::class.java, Constants.BASE_YUN_URL).upgrade(versionName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RxSubscriber<UpdataInfo>(it, false) {
                    override fun onSuccess(t: UpdataInfo) {
                        mView?.upgrade(t)
                    }

                    // Left empty, so a failed check makes no call on the view and shows nothing.
                    override fun onFailure(msg: String?, code: Int) {
                    }

                })
        }
    }

}
