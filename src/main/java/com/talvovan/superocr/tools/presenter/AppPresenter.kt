/*
 * Loads the tools screen's content for AppFragment: the category list, the banner slots and a
 * popup ad. Each is one request subscribed on an io thread and observed on the main thread, with
 * results passed to mView. getAppData falls back to the fixed list from getLocalData whenever the
 * reply is unusable or the call fails. getBanner reports problems through getBannerError, and
 * getAd passes null to setAd.
 */
package com.talvovan.superocr.tools.presenter

import android.annotation.SuppressLint
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.showToast
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.R
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.entity.AdEntity
import com.talvovan.superocr.entity.AppData
import com.talvovan.superocr.entity.AppDataResp
import com.talvovan.superocr.entity.AppItemData
import com.talvovan.superocr.entity.AppResult
import com.talvovan.superocr.entity.PopupData
import com.talvovan.superocr.entity.PosTabResp
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.tools.AppFragment
import com.talvovan.superocr.utils.getVersion
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppPresenter(val activity: FragmentActivity?) : BasePresenter<AppFragment>() {


    // 获取App列表数据
    @SuppressLint("CheckResult")
    fun getAppData() {
        // The presenter must be built with a non-null activity before this is called, or the !!
        // throws.
        val version = activity!!.getVersion().toString()
        HttpHelper.create(UserService::class.java, Constants.BASE_YUN_URL)
            .getAppData("YOUR_APP_ID", "android", version, 2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<AppDataResp>(activity, false) {
                override fun onSuccess(t: AppDataResp) {
                    // Only code 0 with a non-empty result is used; code 0 with an empty list, any
                    // other code, or a null result all send the local list instead.
                    if (t.code == 0 && t.data?.result != null && t.data?.result?.size != 0) {
                        mView?.getAppDataSuccess((t.data as AppResult).result)
                    } else {
                        mView?.getAppDataSuccess(getLocalData())
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    // A failed request also gets the local list, so the screen is never left
                    // without categories.
                    mView?.getAppDataSuccess(getLocalData())
                }

            })
    }


    /**
     * Builds the list in this order: text recognition (6 entries), certificate scans (6), photo
     * translation (2), document import (2). Both translation entries share the route string
     * "fanyi" and differ only in their final argument.
     */
    fun getLocalData(): ArrayList<AppData> {
        val list = ArrayList<AppData>()
        // 文本识别
        val list1 = ArrayList<AppItemData>()
        list1.add(AppItemData("印刷体识别", "", R.drawable.ic_print_text, "yinshouti", 0))
        list1.add(AppItemData("单张图片扫描", "", R.drawable.ic_single_scan, "danzhansaomiao", 2))
        list1.add(AppItemData("Excel识别", "", R.drawable.ic_excel_identify, "excel", 14))
        list1.add(AppItemData("图片转Word", "", R.drawable.ic_img_to_word, "word", 13))
        list1.add(AppItemData("手写体识别", "", R.drawable.ic_handwriting_text, "shouxieti", 1))
        list1.add(AppItemData("多张图片扫描", "", R.drawable.ic_multiple_scans, "duozhansaomiao", 3))
        // 证件扫描
        val list2 = ArrayList<AppItemData>()
        list2.add(AppItemData("身份证扫描", "", R.drawable.ic_id_scan, "shenfenzheng", 4))
        list2.add(AppItemData("银行号扫描", "", R.drawable.ic_bank_card_scan, "yinhangka", 5))
        list2.add(AppItemData("营业执照扫描", "", R.drawable.ic_banking_license_scan, "yinyezhizhao", 6))
        list2.add(AppItemData("护照扫描", "", R.drawable.ic_passport_scan, "huzhao", 7))
        list2.add(AppItemData("驾驶证扫描", "", R.drawable.ic_driver_s_license_scan, "jiashizheng", 8))
        list2.add(AppItemData("行驶证扫描", "", R.drawable.ic_driving_permit_scan, "xingshizheng", 9))
        // 拍照翻译
        val list3 = ArrayList<AppItemData>()
        list3.add(AppItemData("文档翻译", "", R.drawable.ic_document_translation, "fanyi", 10))
        list3.add(AppItemData("中英互译", "", R.drawable.ic_ch_en_translation, "fanyi", 15))
        // 文档导入
        val list4 = ArrayList<AppItemData>()
        list4.add(AppItemData("导入图片扫描", "", R.drawable.ic_app_11, "daoru", 11))
        list4.add(AppItemData("导入PDF扫描", "", R.drawable.ic_app_12, "daorupdf", 12))
        list.add(AppData("文字识别", list1))
        list.add(AppData("证件扫描", list2))
        list.add(AppData("拍照翻译", list3))
        list.add(AppData("文档导入", list4))
        return list
    }

    @SuppressLint("CheckResult")
    fun getBanner(content: Activity) {
        // Slot ids 7 and 9 are sent as one list under the key "tabPosJson".
        val list = ArrayList<Int>().also {
            it.add(7)
            it.add(9)
        }
        val request = HashMap<String, ArrayList<Int>>()
        request["tabPosJson"] = list

        HttpHelper.create(UserService::class.java, Constants.BASE_YUN_URL)
            .getTabPos("YOUR_APP_ID", request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<PosTabResp>(content, false) {
                override fun onSuccess(t: PosTabResp) {
                    // If the code is 0 but data is null, the view gets neither setPosTab nor
                    // getBannerError.
                    if (t.code == 0) {
                        t.data?.also {
                            val bean = it.result
                            mView?.setPosTab(bean)
                        }
                    } else {
                        mView?.getBannerError()
                    }
                }

                // Only a failed request shows its message as a toast; a reply with a nonzero code
                // just calls getBannerError.
                override fun onFailure(msg: String?, code: Int) {
                    mView?.getBannerError()
                    msg?.showToast()
                }

            })
    }


    fun getAd(content: Activity) {
        // Unlike the other requests, this one goes to BASE_URL rather than BASE_YUN_URL.
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)
            .getAd(3)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<AdEntity>(content, false) {
                override fun onSuccess(t: AdEntity) {
                    // A reply without data leads to setAd(null), the same call a failed request
                    // makes.
                    mView?.setAd((t.data as PopupData?)?.popup)
                }

                override fun onFailure(msg: String?, code: Int) {
                    mView?.setAd(null)
                }

            })
    }


}
