/*
 * Loads the home screen's data for a HomeFragment view: feature buttons, recent documents,
 * tab-position banners, an ad popup and a notice count. Each network method builds a UserService
 * through HttpHelper, runs the request on the io scheduler and delivers the result on the main
 * thread. Results go to the view through the nullable mView, so they are dropped silently when no
 * view is attached. When button loading gets a non-zero code or fails, it falls back to locally
 * built button groups. The methods share no state and can be called in any order.
 */
package com.talvovan.superocr.home.presenter

import android.app.Activity
import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.showToast
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.R
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.entity.AdEntity
import com.talvovan.superocr.entity.NoticePopCountResp
import com.talvovan.superocr.entity.PopupData
import com.talvovan.superocr.entity.PosTabResp
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.home.HomeFragment
import com.talvovan.superocr.home.entity.BtnBean
import com.talvovan.superocr.home.entity.BtnGroup
import com.talvovan.superocr.home.entity.HomeBtnEntity
import com.talvovan.superocr.home.entity.ResultBean
import com.talvovan.superocr.home.utils.RecentDoc
import com.talvovan.superocr.utils.getVersion
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomePresenter : BasePresenter<HomeFragment>() {

    /**
     * The activity supplies both the app version sent with the request and the context passed to
     * RxSubscriber.
     */
    fun getHomeBtn(content: Activity) {
        val version = getVersion(content).toString()
        HttpHelper.create(UserService::class.java, Constants.BASE_YUN_URL)
            .getHomeBtn("YOUR_APP_ID", "android", version)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<HomeBtnEntity>(content, false) {
                override fun onSuccess(t: HomeBtnEntity) {
                    // Only code 0 counts as success, and only then is the server result used,
                    // after its missing parts are patched.
                    if (t.code == 0) {
                        val result = t.data.result
                        // fall back to the built-in buttons when the server sends none, also when its
                        // first group is empty (setHomeBtn reads that group's first entries)
                        if (EmptyUtil.isEmpty(result.home) || EmptyUtil.isEmpty(result.home[0].applications)) {
                            result.home = getHomeBtn()
                        }
                        // The top-right list is checked separately from the home list, so server
                        // home buttons can be combined with the local vip entry.
                        if (EmptyUtil.isEmpty(result.homeTopRight)) {
                            result.homeTopRight = getRightTop()
                        }
                        mView?.setHomeBtn(result)
                    } else {
                        // On a non-zero code the whole server result is discarded and the full
                        // local set is shown.
                        mView?.setHomeBtn(getLocalData())
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    mView?.setHomeBtn(getLocalData())
                }

            })
    }

    /**
     * Builds the five built-in feature buttons as one group with an empty title. The ids 0 to 4
     * follow insertion order, and each call returns a new list.
     */
    private fun getHomeBtn(): MutableList<BtnGroup> {
        var content: MutableList<BtnBean> = ArrayList()
        content.add(BtnBean(0, "拍照识字", "", "yinshouti", R.drawable.ic_literacy))
        content.add(BtnBean(1, "表格识别", "", "excel", R.drawable.ic_excel))
        content.add(BtnBean(2, "批量扫描", "", "duozhansaomiao", R.drawable.ic_batch_scan))
        content.add(BtnBean(3, "证件扫描", "", "shenfenzheng", R.drawable.ic_certificate))
        content.add(BtnBean(4, "拍照翻译", "", "fanyi", R.drawable.ic_translation))
        var fourBtn = mutableListOf<BtnGroup>()
        fourBtn.add(BtnGroup("", content))
        return fourBtn
    }

    /**
     * Builds a single group holding the one vip entry.
     */
    private fun getRightTop(): MutableList<BtnGroup> {
        var top = mutableListOf<BtnBean>()
        top.add(BtnBean(0, "vip", "", "zhifuye", R.drawable.ic_vip_home))
        val topRight = mutableListOf<BtnGroup>()
        topRight.add(BtnGroup("", top))
        return topRight
    }

    /**
     * Complete offline result used by both fallback paths of getHomeBtn.
     */
    fun getLocalData(): ResultBean {
        return ResultBean(getHomeBtn(), getRightTop())
    }

    /**
     * Runs synchronously on the calling thread, because RecentDoc reads local storage directly.
     */
    fun getFileData() {
        val list = RecentDoc.getFileDocs()
        mView?.setFileData(list)
    }

    fun getBanner(content: Activity) {
        var tabList = ArrayList<Int>().apply {
            add(5)
            add(8)
        }
        // Positions 5 and 8 are sent as a map whose single key, tabPosJson, holds the list.
        var data = hashMapOf<String, ArrayList<Int>>(Pair("tabPosJson", tabList))
        HttpHelper.create(UserService::class.java, Constants.BASE_YUN_URL)
            .getTabPos("YOUR_APP_ID", data)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<PosTabResp>(content, false) {
                override fun onSuccess(t: PosTabResp) {
                    if (t.code == 0) {
                        // A code 0 response with null data triggers no callback at all, neither
                        // setPosTab nor getBannerError.
                        t.data?.let {
                            val result = it.result
                            mView?.setPosTab(result)
                        }
                    } else {
                        mView?.getBannerError()
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    mView?.getBannerError()
                    // The failure path is the only one that shows a toast, and it shows one only
                    // when the message is non-null.
                    msg?.showToast()
                }

            })

    }

    fun getAd(content: Activity) {
        // Unlike the button and banner calls, this request goes to BASE_URL and is made with the
        // argument 0.
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)
            .getAd(0)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<AdEntity>(content, false) {
                override fun onSuccess(t: AdEntity) {
                    // The data is cast to a nullable PopupData, so a missing popup reaches the
                    // view as null, the same value a failed request sends.
                    mView?.setAd(t.data as PopupData?)
                }

                override fun onFailure(msg: String?, code: Int) {
                    mView?.setAd(null)
                }

            })
    }

    fun getNoticePopCount(content: Activity) {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)
            .getNoticePopCount()
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<NoticePopCountResp>(content, false) {
                override fun onSuccess(t: NoticePopCountResp) {
                    mView?.setNoticeCount(t)
                }

                // Failures are ignored, so the view keeps whatever count it had before.
                override fun onFailure(msg: String?, code: Int) {
                }

            })
    }
}
