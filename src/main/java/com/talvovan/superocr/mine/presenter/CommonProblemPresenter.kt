/*
 * Fetches the common-problem list from the backend on the IO scheduler and passes the parsed
 * entity to the view on the main thread. Both outcomes are logged under the OCR tag, but only
 * success reaches the view.
 */
package com.talvovan.superocr.mine.presenter

import android.util.Log
import com.talvovan.base.mvp.BasePresenter
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.CommonProblemActivity
import com.talvovan.superocr.mine.entity.CommomProblemEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CommonProblemPresenter(val activity: CommonProblemActivity) : BasePresenter<CommonProblemActivity>() {

    /**
     * 获取常见问题
     */
    fun getCommonProblem() {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)?.getCommonProblem()?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : RxSubscriber<CommomProblemEntity>(activity) {
                override fun onSuccess(t: CommomProblemEntity) {
                    // The view is updated before the log line, so the log runs after setData-style
                    // handling in the view.
                    mView?.getSuccessProblem(t)
                    Log.e("OCR", "code" + t.msg)
                }

                override fun onFailure(msg: String, code: Int) {
                    // Only the error code is logged. The msg is discarded and the view gets no
                    // callback.
                    Log.e("OCR", "code$code")
                }
            })
    }
}
