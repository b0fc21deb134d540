/*
 * Backs the pay-success screen: two methods request user info and meal data from UserService and
 * pass each result to the attached view, while a third builds a local list of privilege entries.
 * Each request is subscribed on the IO scheduler and observed on the Android main thread, so the
 * view callbacks run on the UI thread. The activity given to the constructor is handed to every
 * RxSubscriber, and results go through mView. If no view is attached, a successful response is
 * silently dropped.
 */
package com.talvovan.superocr.mine.presenter

import android.graphics.drawable.Drawable

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.network.api.NetConfig
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.R
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.mine.PaySuccessActivity
import com.talvovan.superocr.mine.entity.Info
import com.talvovan.superocr.mine.entity.MealInfo
import com.talvovan.superocr.mine.entity.PrivilegeBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PaySuccessPresenter(
    val activity: PaySuccessActivity
) : BasePresenter<PaySuccessActivity>() {

    fun getMineInfo(){
        HttpHelper.create(UserService::class.java, "https://api.example").getMineInfo()
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<Info>(activity) {
                override fun onSuccess(t: Info) {
                    mView?.mineInfo(t)
                }
                // Failures are ignored, so the view gets no callback and keeps whatever it showed
                // before.
                override fun onFailure(msg: String, code: Int) {}
            })
    }
    /**
     * Builds a new list on each call, pairing icons and labels by index. The loop runs over
     * drawables.indices, so any icon added without a label at the same index throws
     * ArrayIndexOutOfBoundsException.
     */
    fun loadPrivilege(): ArrayList<PrivilegeBean> {
        val list = ArrayList<PrivilegeBean>()
        val group = arrayOf("尊享会员标识","拍照识字","拍照翻译","拍照扫描","高精度识别","敬请期待")
        // Icons are loaded through NetConfig.context, so that context must be set before this
        // method runs.
        val drawables: Array<Drawable > = arrayOf(
            NetConfig.context.resources.getDrawable(R.drawable.icon_vip_flag)  ,
            NetConfig.context.resources.getDrawable(R.drawable.icon_vip_chat)  ,
            NetConfig.context.resources.getDrawable(R.drawable.icon_vip_translate)  ,
            NetConfig.context.resources.getDrawable(R.drawable.icon_vip_swipe)  ,
            NetConfig.context.resources.getDrawable(R.drawable.icon_vip_recognition)  ,
            NetConfig.context.resources.getDrawable(R.drawable.icon_vip_more)
        )
        for (i in drawables.indices) {
            val drawable: Drawable = drawables[i]
            val buffer = group[i]
            list.add(PrivilegeBean(drawable, buffer))
        }
        return list
    }
    fun getMeal() {
        // Uses the same threading as getMineInfo, and the response reaches the view through
        // mView?.mealInfo.
        HttpHelper.create(UserService::class.java, "https://api.example").getMeal("1")
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<MealInfo>(activity) {
                override fun onSuccess(t: MealInfo) {
                    mView?.mealInfo(t)
                }

                // An error leaves the view without meal data, and no retry is made.
                override fun onFailure(msg: String, code: Int) {

                }
            })
    }
}
