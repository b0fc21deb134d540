/*
 * Drives the charge screen's payment flow. Each request method builds a UserService client through
 * HttpHelper, runs the call on the IO scheduler and hands the result to the bound view on the main
 * thread. Alipay orders, WeChat orders and WeChat signing go to BASE_URL, while package details
 * come from BASE_YUN_URL. Results reach the view only through mView, and every onFailure handler
 * is empty, so a failed request leaves the view unchanged.
 */
package com.talvovan.superocr.mine.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.R
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.entity.VipItemResp
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.ChargeActivity
import com.talvovan.superocr.mine.entity.PayInfo
import com.talvovan.superocr.mine.entity.PayMethod
import com.talvovan.superocr.mine.entity.SignEntity
import com.talvovan.superocr.mine.entity.WeixinPayInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap

class ChargePresenter(val activity: ChargeActivity) : BasePresenter<ChargeActivity>() {

    /**
     * 支付宝支付
     */
    fun subPay(hashMap: HashMap<String, String>) {
        // Because of the ?. chain, if HttpHelper.create returns null then no request is sent and
        // the view gets no callback.
        val observable = HttpHelper.create(UserService::class.java, Constants.BASE_URL)?.submitPay(hashMap)
        observable?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<PayInfo>(activity) {
                override fun onSuccess(t: PayInfo) {
                    // The PayInfo goes to the view without a response-code check, unlike
                    // getWeChatSign and getVipPackItem.
                    mView?.aliPay(t)
                }

                override fun onFailure(msg: String, code: Int) {
                }
            })
    }

    /**
     * 请求后台参数支付
     */
    fun subWexinPay(hashMap: HashMap<String, String>) {
        // Here subscribeOn is attached before observeOn, but the effect matches subPay: the
        // network work runs on IO and the callbacks run on the main thread.
        val observable = HttpHelper.create(UserService::class.java, Constants.BASE_URL)?.subWexinPay(hashMap)?.subscribeOn(Schedulers.io())
        observable?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<WeixinPayInfo>(activity) {
                override fun onSuccess(t: WeixinPayInfo) {
                    mView?.wechatPay(t)
                }

                override fun onFailure(msg: String, code: Int) {
                }
            })
    }

    /**
     * 获取签约信息
     */
    fun getWeChatSign(packageId: String) {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)?.getWeChatSign(packageId, "")?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<SignEntity>(activity) {
                override fun onSuccess(t: SignEntity) {
                    // Both conditions must hold. A reply with code 0 but an empty
                    // pre_entrustweb_id never reaches the view.
                    if (t.code == 0 && EmptyUtil.isNotEmpty(t.data.pre_entrustweb_id)) {
                        mView?.wechatSignUpPay(t.data.pre_entrustweb_id)
                    }
                }

                override fun onFailure(msg: String, code: Int) {
                }
            })
    }

    /**
     * Builds a new list on each call. Index 0 is Alipay with its flag set to true, and index 1 is
     * WeChat with false.
     */
    fun getPayMethod(): ArrayList<PayMethod> {
        val arrayList = ArrayList<PayMethod>()
        arrayList.add(PayMethod(R.drawable.icon_zhifubao, "支付宝支付", true))
        arrayList.add(PayMethod(R.drawable.icon_weixin, "微信支付", false))
        return arrayList
    }

    /**
     * 获取套餐详情
     */
    fun getVipPackItem(id: Int) {
        HttpHelper.create(UserService::class.java, Constants.BASE_YUN_URL)?.getVipPackage(id)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<VipItemResp>(activity) {
                override fun onSuccess(t: VipItemResp) {
                    // Any nonzero code is dropped without notifying the view.
                    if (t.code == 0) {
                        mView?.setMeal(t)
                    }
                }

                override fun onFailure(msg: String, code: Int) {

                }
            })
    }
}
