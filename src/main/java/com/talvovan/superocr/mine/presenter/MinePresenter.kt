/*
 * Presenter for the "mine" fragment that loads profile info, VIP data and an ad and hands each
 * result to MyFragment through mView. The host activity may be null, so getMineInfo and getVipData
 * return at once in that case; getAd takes its own Activity instead. Every request subscribes on
 * the IO scheduler and observes on the main thread. Profile failures are ignored, VIP problems are
 * shown as a toast, and ad failures pass null to setAd.
 */
package com.talvovan.superocr.mine.presenter

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.showToast
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.entity.AdEntity
import com.talvovan.superocr.entity.PopupData
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.MyFragment
import com.talvovan.superocr.mine.entity.Info
import com.talvovan.superocr.mine.entity.VipResult
import com.talvovan.superocr.utils.ChannelUtil
import com.talvovan.superocr.utils.getVersion
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MinePresenter(val activity: FragmentActivity?) : BasePresenter<MyFragment>() {
    fun getMineInfo() {
        // Without an activity there is no context for the RxSubscriber, so the request is not made
        // at all.
        if (activity == null) return
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)
            .getMineInfo()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<Info>(activity, false) {
                override fun onSuccess(t: Info) {
                    mView?.mineInfo(t)
                }

                // A failure is ignored, so the view keeps whatever info it showed before.
                override fun onFailure(msg: String?, code: Int) {

                }
            })
    }

    fun getVipData() {
        if (activity == null) return
        // Version and channel come from the activity and are sent to Constants.BASE_YUN_URL, not
        // to the BASE_URL used by the other two requests.
        val version = getVersion(activity!!).toString()
        val channel = ChannelUtil.getChannel(activity)
        val call = HttpHelper.create(UserService::class.java, Constants.BASE_YUN_URL)
            .getVipData("YOUR_APP_ID", "android", version, channel)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
        call?.subscribe(object : RxSubscriber<VipResult>(activity!!, false) {
            override fun onSuccess(t: VipResult) {
                // A response counts as success only when code is 0; any other code shows the
                // server's msg as a toast and leaves the view unchanged, even though the request
                // itself completed.
                if (t.code == 0) {
                    mView?.getVipDataSuccess(t.data)
                } else {
                    showToast(t.msg)
                }
            }

            override fun onFailure(msg: String?, code: Int) {
                // A null message becomes an empty string before it is shown.
                showToast(msg ?: "")
            }
        })
    }

    fun getAd(content: Activity) {
        // Requests the ad with the fixed argument 4, using the passed Activity for the subscriber.
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)
            .getAd(4)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<AdEntity>(content, false) {
                override fun onSuccess(t: AdEntity) {
                    // data must be a PopupData for the cast to succeed, and only its popup field
                    // reaches the view.
                    mView?.setAd((t.data as PopupData).popup)
                }

                override fun onFailure(msg: String?, code: Int) {
                    // null tells the view there is no ad to show.
                    mView?.setAd(null)
                }

            })
    }
}
