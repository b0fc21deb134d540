/*
 * Handles the VIP screen's network work. App data, VIP data and package items come from
 * BASE_YUN_URL; ads, redeem codes, payment orders, WeChat signing and discounts come from
 * BASE_URL. Each method builds a UserService through HttpHelper, subscribes on the IO scheduler
 * and observes on the main thread, then hands results to the nullable view mView. All handlers
 * except subPay and subWexinPay require code 0 before calling the view. The methods share only the
 * activity and view, so they can be called in any order.
 */
package com.talvovan.superocr.mine.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.showToast
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.entity.AdEntity
import com.talvovan.superocr.entity.AppDataResp
import com.talvovan.superocr.entity.DiscountRespEntity
import com.talvovan.superocr.entity.PopupData
import com.talvovan.superocr.entity.VipItemResp
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.VipActivity
import com.talvovan.superocr.mine.entity.PayInfo
import com.talvovan.superocr.mine.entity.SignEntity
import com.talvovan.superocr.mine.entity.VipResult
import com.talvovan.superocr.mine.entity.WeixinPayInfo
import com.talvovan.superocr.utils.ChannelUtil
import com.talvovan.superocr.utils.getVersion
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VipPresenter(val activity: VipActivity) : BasePresenter<VipActivity>() {
    /**
     * Sends the app id, platform "android", the app version as text and the fixed value 4. On code
     * 0 the whole response goes to the view. A non-zero code only toasts t.msg, while a transport
     * failure toasts and also calls getAppDataError.
     */
    fun getAppData() {
        HttpHelper.create(
            UserService::class.java,
            Constants.BASE_YUN_URL
        )?.getAppData("YOUR_APP_ID", "android", getVersion(activity).toString(), 4)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<AppDataResp>(activity, false) {
                override fun onSuccess(t: AppDataResp) {
                    if (t.code == 0) {
                        mView?.getAppDataSuccessed(t)
                    } else
                        t.msg.showToast()
                }

                override fun onFailure(msg: String?, code: Int) {
                    (msg ?: "").showToast()
                    mView?.getAppDataError()

                }

            })
    }

    //获取Vip相关信息
    fun getVipData() {
        // Also sends the channel from ChannelUtil. Only t.data reaches the view, and failures only
        // toast without telling the view.
        HttpHelper.create(
            UserService::class.java,
            Constants.BASE_YUN_URL
        )?.getVipData(
            "YOUR_APP_ID",
            "android",
            getVersion(activity).toString(),
            ChannelUtil.getChannel(activity)
        )
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<VipResult>(activity, false) {
                override fun onSuccess(t: VipResult) {
                    if (t.code == 0) {
                        mView?.getVipDataSuccess(t.data)
                    } else {
                        t.msg.showToast()
                    }

                }

                override fun onFailure(msg: String?, code: Int) {
                    (msg ?: "").showToast()
                }

            })
    }

    /**
     * position is sent with the request and also passed back to setAd and getAdComplete, so one
     * view can handle replies for several positions.
     */
    fun getAd(position: Int) {
        HttpHelper.create(
            UserService::class.java,
            Constants.BASE_URL
        )?.getAd(position)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<AdEntity>(activity) {
                override fun onSuccess(t: AdEntity) {
                    if (t.code == 0) {
                        mView?.setAd((t.data as PopupData).popup, position)
                    }
                }

                override fun onFailure(msg: String?, code: Int) {

                }

                // Runs on normal completion whether or not code was 0, so getAdComplete fires even
                // when setAd was skipped. super.onComplete is called first so the base
                // subscriber's own completion work still happens.
                override fun onComplete() {
                    super.onComplete()
                    mView?.getAdComplete(position)
                }

            })
    }

    /**
     * The server message is toasted for every reply that arrives. Only code 0 also notifies the
     * view.
     */
    fun exchangeCode(code: String) {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)?.exchangeCode(code)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<BaseModel<Map<String, Any>>>(activity) {
                override fun onSuccess(t: BaseModel<Map<String, Any>>) {
                    t.msg.showToast()
                    if (t.code == 0) {
                        mView?.exchangeCodeSuccessed()
                    }
                }

                override fun onFailure(msg: String?, code: Int) {

                }

            })
    }


    /**
     * The map is sent exactly as the caller built it. Any reply that is delivered goes to aliPay
     * with no check on its code.
     */
    fun subPay(hashMap: HashMap<String, String>) {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)?.submitPay(hashMap)?.subscribeOn(
            Schedulers.io()
        )?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<PayInfo>(activity) {
                override fun onSuccess(t: PayInfo) {
                    mView?.aliPay(t)
                }

                override fun onFailure(msg: String?, code: Int) {

                }

            })
    }

    /**
     * Works like subPay, but uses the subWexinPay endpoint and hands every delivered reply to
     * wechatPay.
     */
    fun subWexinPay(hashMap: HashMap<String, String>) {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)?.subWexinPay(hashMap)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<WeixinPayInfo>(activity) {
                override fun onSuccess(t: WeixinPayInfo) {
                    mView?.wechatPay(t)
                }

                override fun onFailure(msg: String?, code: Int) {
                }

            })
    }

    fun getWeChatSign(packageId: String, prizeId: String) {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)?.getWeChatSign(packageId, prizeId)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<SignEntity>(activity) {
                override fun onSuccess(t: SignEntity) {
                    // The view is called only when code is 0 and pre_entrustweb_id is non-empty.
                    // Any other reply is dropped with no message.
                    if (t.code==0 && EmptyUtil.isNotEmpty(t.data.pre_entrustweb_id)){
                        mView?.wechatSignUpPay(t.data.pre_entrustweb_id)
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                }

            })
    }

    //获取VIP套餐项
    fun getVipPackItem(id: Int) {
        // id selects which package to fetch. The request goes to BASE_YUN_URL, the same host as
        // getAppData and getVipData.
        HttpHelper.create(UserService::class.java, Constants.BASE_YUN_URL)?.getVipPackage(id)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<VipItemResp>(activity) {
                override fun onSuccess(t: VipItemResp) {
                    if (t.code==0){
                        mView?.setMeal(t)
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                }

            })
    }
    /**
     * The discount comes from the getLottery endpoint and uses the same threading as the other
     * calls.
     */
    fun getDiscount(){
        HttpHelper.create(UserService::class.java,Constants.BASE_URL)?.getLottery()
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object:RxSubscriber<BaseModel<DiscountRespEntity>>(activity){
                override fun onSuccess(t: BaseModel<DiscountRespEntity>) {
                    if (t.code==0){
                       // data can be null even when code is 0. let skips the view in that case,
                       // and only data.result is passed to setDiscount.
                       t.data?.let {it ->
                           mView?.setDiscount(it.result)
                       }
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                }

                // Adds nothing beyond the base completion handling.
                override fun onComplete() {
                    super.onComplete()

                }

            })
    }
}
