/*
 * Drives the "应用" screen, which has a banner carousel, a vertical list of app entries and two
 * promotional dialogs (a position-7 PosDialog and a position-3 AdDialog). On every onResume it
 * asks the presenter for the ad, the app list and the banner/position data. The public methods
 * setAd, setPosTab, getAppDataSuccess, getAppDataError and getBannerError accept those results and
 * update the views. The showDialog and showAd flags, cleared by sticky EventBus messages or by the
 * VIP jump, stop dialogs from coming back. onPause stops the carousel and dismisses both dialogs,
 * and onActivityResult passes selected images on to the crop screen.
 */
package com.talvovan.superocr.tools

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.ocr.CropActivity
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_AUTO_JUMP
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_BANNER
import com.talvovan.ocr.utils.setStatusBarMode
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.superocr.R
import com.talvovan.superocr.adapter.MyBannerAdapter
import com.talvovan.superocr.base.BaseAppFragment
import com.talvovan.superocr.entity.AdBean
import com.talvovan.superocr.entity.AppData
import com.talvovan.superocr.entity.AppItemData
import com.talvovan.superocr.mine.VipActivity
import com.talvovan.superocr.tools.adapter.AppAdapter
import com.talvovan.superocr.tools.presenter.AppPresenter
import com.talvovan.superocr.tools.utils.AppRouter
import com.talvovan.superocr.utils.spmEndPage
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmStartPage
import com.talvovan.superocr.widget.AdDialog
import com.talvovan.superocr.widget.PosDialog
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The sticky subscriber onGetMessage below only receives messages while this fragment is
 * registered with EventBus.
 */
@BindEventBus
class AppFragment : BaseAppFragment<AppFragment, AppPresenter>() {
    private lateinit var bannerAdapter: MyBannerAdapter
    /**
     * The adapter is built on this same list, and onPageSelected reads it by page index, so both
     * must describe the same items.
     */
    private var bannerList: ArrayList<AppItemData> = ArrayList()

    lateinit var recyclerView: RecyclerView
    private lateinit var appAdapter: AppAdapter
    private lateinit var bottonDialog: PosDialog
    /**
     * Starts true and is cleared only by KEY_APP_BOTTON_DIALOG_CLOSE. After that, setPosTab stops
     * showing the bottom dialog for this fragment instance.
     */
    private var showDialog = true

    private lateinit var adDialog: AdDialog
    /**
     * Gates both the ad request in onResume and the handling in setAd. It is cleared by
     * KEY_APP_CENTER_DIALOG_CLOSE or once the VIP jump has been scheduled.
     */
    private var showAd = true
    private lateinit var banner: Banner<*, *>


    override fun createPresenter(): AppPresenter = AppPresenter(requireActivity())

    override fun getLayoutResId(): Int = R.layout.fragment_app

    override fun initView(view: View) {
        val title = view.findViewById<TextView>(R.id.title)
        title.text = "应用"
        recyclerView = view.findViewById(R.id.recycler)
        // banner must be assigned before initBanner runs, because initBanner configures it
        // directly.
        banner = view.findViewById(R.id.banner)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        appAdapter = AppAdapter(this)
        recyclerView.adapter = appAdapter
        initBanner()
        // Position 7 matches the "7" key that setPosTab reads to fill this dialog.
        bottonDialog = PosDialog(requireContext()).setFragment(this).setPosition(7)
        adDialog = AdDialog(requireContext()).setFragment(this).setAdPosition(3)
    }


    private fun initBanner() {
        bannerAdapter = MyBannerAdapter(requireContext(), bannerList)
        banner.apply {
            (this as Banner<Any, BannerAdapter<Any, *>>).setAdapter(bannerAdapter as BannerAdapter<Any, *>)
            setIndicator(RectangleIndicator(requireContext()))
            setIndicatorGravity(0)
            setIndicatorSelectedColor(requireContext().getColor(R.color.color_FFFFFF))
            setIndicatorNormalColor(Color.parseColor("#80ffffff"))
            setIndicatorSpace(requireContext().resources.getDimension(R.dimen.dp_4).toInt())
            val i = requireContext().resources.getDimension(R.dimen.dp_4).toInt()
            val i1 = requireContext().resources.getDimension(R.dimen.dp_10).toInt()
            // The dp_4 and dp_10 dimensions are passed as the two indicator widths.
            setIndicatorWidth(i, i1)
            setIndicatorHeight(requireContext().resources.getDimension(R.dimen.dp_3).toInt())
            setIndicatorRadius(0)
            setOnBannerListener(object : OnBannerListener<Any> {
                override fun OnBannerClick(data: Any?, position: Int) {
                    // The cast holds because bannerList is the only data source and contains only
                    // AppItemData.
                    val url: String = (data as AppItemData).url
                    // The suffix is 1-based, so the first banner logs
                    // yingyong_page_click_banner_1.
                    spmOnClick("yingyong_page_click_banner_${position + 1}")
                    markPoint("banner_click") {
                        it["current_view_name"] = "应用"
                        it["material_name"] = url
                    }
                    // The url value "apppage" posts KEY_TO_APP on the bus instead of routing
                    // through AppRouter.
                    if (url == "apppage") {
                        //如果是应用
                        EventBusUtils.post(EventMessage<Int>(EventKey.KEY_TO_APP))
                    } else {
                        AppRouter.appStart(requireActivity(), url, 2, VIP_VIEW_TYPE_BANNER)
                    }
                }
            })
            addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {

                    //记录事件
                    markPoint("banner_view") {
                        it["current_view_name"] = "应用"
                        // Looks up the selected item by the same page index used for the 1-based
                        // event name below.
                        it["material_name"] = (bannerList[position].url)
                    }
                    spmOnCustomEvent("yingyong_page_view_page_banner_${position + 1}")

                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
        }
    }

    override fun initData() {

    }


    /**
     * Runs on every return to the screen, so the list, banner and bottom dialog are refreshed each
     * time. The ad is requested only while showAd is still true.
     */
    override fun onResume() {
        super.onResume()
        if (showAd) {
            mPresenter.getAd(requireActivity())
        }
        activity?.setStatusBarMode(true, android.R.color.white)
        mPresenter.getAppData()
        mPresenter.getBanner(requireActivity())
        spmStartPage("yingyong_page")
    }

    companion object {
        @JvmStatic
        fun newInstance(): AppFragment {
            return AppFragment()
        }

        private const val REQUEST_CODE_CROP = 1000
        private const val REQUEST_CODE_VIP = 1001
    }


    /**
     * Because the subscription is sticky, a close message posted before registration still clears
     * its flag. Other codes are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onGetMessage(event: EventMessage<String>) {
        when (event.code) {
            EventKey.KEY_APP_BOTTON_DIALOG_CLOSE -> {
                showDialog = false
            }

            EventKey.KEY_APP_CENTER_DIALOG_CLOSE -> {
                showAd = false
            }
        }
    }


    fun getBannerError() {
        banner.visibility = View.GONE
    }

    /**
     * Key "9" carries banner data, and only the first AppData's applications are used, capped at
     * five. For example, 8 applications fill indices 0..4, giving 5 pages, while 3 are all kept.
     * The banner is made visible only when that first entry has applications.
     */
    fun setPosTab(data: HashMap<String, ArrayList<AppData>>) {
        if (EmptyUtil.isNotEmpty(data)) {
            val bannerData = data["9"]
            if (bannerData != null && bannerData.size > 0) {
                // Clearing first keeps repeated onResume fetches from stacking duplicate pages.
                bannerList.clear()
                if (bannerData.get(0).applications.size > 0) {
                    banner.visibility = View.VISIBLE
                    if (bannerData.get(0).applications.size < 6) {
                        bannerList.addAll(bannerData.get(0).applications)
                    } else {
                        for (index in 0..4) {
                            bannerList.add(bannerData.get(0).applications[index])
                        }
                    }

                }
                bannerAdapter.setDatas(bannerList)
                bannerAdapter.notifyDataSetChanged()
            }
            val posData = data["7"]
            // Key "7" feeds the bottom dialog: the first application's icon and url are shown each
            // time this runs while showDialog is true.
            if (posData != null && posData.size > 0) {
                val posAppData = posData.get(0)
                val applications = posAppData.applications
                if (applications != null && applications.size > 0) {
                    if (showDialog) {
                        spmOnCustomEvent("yingyong_page_view_page_xuanfuyunyingwei")

                        //记录事件
                        markPoint("float_view") {
                            it["current_view_name"] = "应用"
                            it["material_name"] = applications.get(0).url
                        }

                        bottonDialog.setUrl(applications[0].icon)
                            .setAdWebUrl(applications[0].url).show()
                    }
                }
            }
        }
    }


    /**
     * A null AdBean, or showAd being false, does nothing. With no rules, or onlyToVip false, the
     * dialog appears only if pic is non-empty. Otherwise the VIP screen opens after a 3000 ms
     * delay.
     */
    fun setAd(data: AdBean?) {
        if (data != null) {
            if (showAd) {
                if (data.rules == null || !data.rules.onlyToVip) {
                    if (EmptyUtil.isNotEmpty(data.pic)) {
                        spmOnCustomEvent("yingyong_page_custom_yunyintanchuang")
                        adDialog.setUrl(data.pic).setAdWebUrl(data.link).show()
                    }
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(3000)
                        // The fragment can be detached during the delay, so a null activity ends
                        // the coroutine without navigating.
                        val act = activity ?: return@launch
                        VipActivity.startAnim(
                            act,
                            2,
                            VIP_VIEW_TYPE_AUTO_JUMP
                        )
                    }
                    // Cleared right away, not after the delay, so a resume within those 3 seconds
                    // does not request or schedule the ad again.
                    showAd = false
                }
            }
        }
    }


    /**
     * 获取应用列表
     */
    fun getAppDataSuccess(data: ArrayList<AppData>) {
        // Replaces the whole list with the fetched entries.
        appAdapter.setNewData(data)
        appAdapter.notifyDataSetChanged()
    }

    /**
     * 获取应用列表 失败 使用默认数据
     */
    fun getAppDataError() {
        // Falls back to the presenter's local list so the screen is never left empty after a
        // failed fetch.
        appAdapter.setNewData(mPresenter.getLocalData())
        appAdapter.notifyDataSetChanged()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 30000 is handled. Its "select_result" string list goes to the crop
            // screen, and a null Intent is skipped.
            30000 -> {
                if (null != data) {
                    val result =
                        data.getStringArrayListExtra("select_result")
                    goCropActivity(result)
                }
            }
        }
    }

    private fun goCropActivity(images: ArrayList<String>) {
        val intentData = IntentData()
        intentData.secondEventType = 1
        intentData.eventType = 1
        intentData.imageUrls = images
        // The crop screen is started with event types 1, the given image list and
        // REQUEST_CODE_CROP.
        CropActivity.start(requireActivity(), intentData, 15, REQUEST_CODE_CROP)
    }

    override fun onPause() {
        super.onPause()
        // Stopping the carousel and dismissing both dialogs here means they reappear only through
        // the fetches in the next onResume.
        banner.stop()
        bottonDialog.dismiss()
        adDialog.dismiss()
        spmEndPage("yingyong_page")
    }
}
