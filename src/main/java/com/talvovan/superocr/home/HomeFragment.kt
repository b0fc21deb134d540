/*
 * Runs the home screen: a banner carousel, two fixed shortcut tiles and a grid of more shortcuts,
 * a top-right icon, and the recent-files list. It also decides whether a notification prompt, a
 * promotional popup or a membership-expiry popup appears. Requests go out through mPresenter, and
 * the public setters (setHomeBtn, setPosTab, setFileData, setAd, setNoticeCount, getBannerError)
 * are the entry points that put results into adapters and views. initView wires clicks and
 * dialogs, initData builds the two lists, and onResume refreshes files and banner every time the
 * page shows. The showDialog and showAd flags, cleared by bus events or popup rules, stop the
 * floating dialog and ad popup for the rest of this instance's life.
 */
package com.talvovan.superocr.home

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.base.utils.DateUtils
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.GridSpaceItemDecoration2
import com.talvovan.base.utils.NotificationUtils
import com.talvovan.base.utils.PushHelper
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.dip2px
import com.talvovan.ocr.CertificateDisplayActivity
import com.talvovan.ocr.CropActivity
import com.talvovan.ocr.DisplayActivity
import com.talvovan.ocr.MultiPictureActivity
import com.talvovan.ocr.OfficeActivity
import com.talvovan.ocr.TranslateActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.CertificateEntity
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_BANNER
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_TOP_ICON
import com.talvovan.ocr.utils.setStatusBarMode
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.adapter.MyBannerAdapter
import com.talvovan.superocr.base.BaseAppFragment
import com.talvovan.superocr.entity.AppData
import com.talvovan.superocr.entity.AppItemData
import com.talvovan.superocr.entity.NoticePopCountResp
import com.talvovan.superocr.entity.PopupData
import com.talvovan.superocr.file.activity.FileSearchActivity
import com.talvovan.superocr.file.adapter.LinearLayoutAdapter
import com.talvovan.superocr.file.presenter.FilePresenter
import com.talvovan.superocr.home.adapter.BtnAdapter
import com.talvovan.superocr.home.entity.BtnBean
import com.talvovan.superocr.home.entity.ResultBean
import com.talvovan.superocr.home.presenter.HomePresenter
import com.talvovan.superocr.tools.utils.AppRouter
import com.talvovan.superocr.utils.spmEndPage
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmStartPage
import com.talvovan.superocr.widget.AdDialog
import com.talvovan.superocr.widget.NoticeDialog
import com.talvovan.superocr.widget.NoticeHowOpenDialog
import com.talvovan.superocr.widget.PosDialog
import com.talvovan.superocr.widget.VipTimeDialog
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class HomeFragment : BaseAppFragment<HomeFragment, HomePresenter>() {
    /**
     * Floating dialog built in initView and filled by setPosTab from the "5" entry while
     * showDialog is true; onPause dismisses it.
     */
    private lateinit var bottonDialog: PosDialog
    private lateinit var docAdapter: LinearLayoutAdapter
    /**
     * Full home button list from setHomeBtn. Indexes 0 and 1 feed the fixed tiles and their
     * clicks; the rest go to the grid. Tapping btn_1 or btn_2 relies on setHomeBtn having filled
     * it.
     */
    private var btnList = ArrayList<BtnBean>()
    private lateinit var bannerAdapter: MyBannerAdapter
    /**
     * Same list instance the banner adapter was built with in initBanner; setPosTab clears and
     * refills it and then notifies the adapter.
     */
    var bannerList = ArrayList<AppItemData>()
    private lateinit var adDialog: AdDialog
    /**
     * Stays true until KEY_HOME_BOTTON_DIALOG_CLOSE arrives; after that setPosTab no longer shows
     * the floating dialog.
     */
    private var showDialog = true
    /**
     * Gates every getAd request and the promo branch of setAd. Cleared by
     * KEY_HOME_CENTER_DIALOG_CLOSE or by a popup whose rules say onlyToVip; nothing sets it back
     * to true.
     */
    private var showAd = true

    /**
     * One listener shared by five views and dispatched on view id, so a new clickable view needs
     * both a branch here and a setOnClickListener in initView.
     */
    private val clickListener = object : OnMultiClickListener() {
        override fun onMultiClick(v: View?) {
            when (v?.id) {
                R.id.btn_1 -> {
                    val btn = btnList[0]

                    // The tile's url is appended to the event name, so each target gets its own
                    // click event.
                    spmOnClick("shouye_page_click_yunyingwei_1_" + btn.url)

                    AppRouter.appStart(requireActivity(), btn.url, btn.effectDesc, 1)
                }
                R.id.btn_2 -> {
                    val btn = btnList[1]
                    spmOnClick("shouye_page_click_yunyingwei_2_" + btn.url)


                    // "apppage" is a sentinel url: instead of routing through AppRouter,
                    // KEY_TO_APP is posted on the event bus for whatever listens to it.
                    if (btn.url == "apppage")
                        EventBusUtils.post(EventMessage<Int>(EventKey.KEY_TO_APP))
                    else
                        AppRouter.appStart(requireActivity(), btn.url, btn.effectDesc, 1)
                }
                R.id.iv_vip_home -> {
                    val btn = topBtn

                    // With no top button, or a blank url, the tap does nothing, and no click event
                    // is logged because the return comes before spmOnClick.
                    val url = btn?.url ?: ""
                    if (TextUtils.isEmpty(url))
                        return

                    spmOnClick("shouye_page_click_sousuoyunyingwei")


                    if (url == "apppage")
                        EventBusUtils.post(EventMessage<Int>(EventKey.KEY_TO_APP))
                    else
                        AppRouter.appStart(
                            requireActivity(),
                            url,
                            1,
                            VIP_VIEW_TYPE_TOP_ICON
                        )

                }
                // 搜索
                R.id.btn_key -> {
                    // Passes this user's files, prepared as the File tab prepares them.
                    val list = FilePresenter().loadData(null)
                    FileSearchActivity.start(requireActivity(), list)
                }

                // Only posts KEY_TO_FILE; this fragment opens nothing itself for this view.
                R.id.btn_more -> {
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_TO_FILE))
                }
            }
        }
    }

    private lateinit var rvBtn: RecyclerView
    private lateinit var rvDoc: RecyclerView
    private lateinit var rlEmpty: RelativeLayout
    private lateinit var btnAdapter: BtnAdapter
    private lateinit var banner: Banner<AppItemData, MyBannerAdapter>
    private lateinit var tvBtnName1: TextView
    private lateinit var tvBtnName2: TextView
    private lateinit var ivBtnIcon1: ImageView
    private lateinit var ivBtnIcon2: ImageView
    private lateinit var llBtns: LinearLayout
    /**
     * First application of the first homeTopRight group, or null when either list is empty (see
     * setHomeBtn).
     */
    private var topBtn: BtnBean? = null


    override fun getLayoutResId(): Int {
        return R.layout.fragment_home
    }

    /**
     * The click wiring uses requireView(), so this must run once the fragment's view exists. The
     * safe calls skip any id missing from the layout. The banner is configured before the dialogs
     * are created, and the notice-count request goes last; its result reaches setNoticeCount.
     */
    override fun initView(view: View) {
        tvBtnName1 = view.findViewById<TextView>(R.id.tv_btn_name_1)
        ivBtnIcon1 = view.findViewById<ImageView>(R.id.iv_btn_icon_1)
        tvBtnName2 = view.findViewById<TextView>(R.id.tv_btn_name_2)
        ivBtnIcon2 = view.findViewById<ImageView>(R.id.iv_btn_icon_2)
        llBtns = view.findViewById<LinearLayout>(R.id.ll_btns)
        rvBtn = view.findViewById<RecyclerView>(R.id.rv_btn)
        rvDoc = view.findViewById<RecyclerView>(R.id.rv_doc)
        rlEmpty = view.findViewById<RelativeLayout>(R.id.rl_empty)
        banner = view.findViewById<Banner<AppItemData, MyBannerAdapter>>(R.id.banner)

        requireView().findViewById<ImageView>(R.id.iv_vip_home)?.setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.btn_key)?.setOnClickListener(clickListener)
        requireView().findViewById<RelativeLayout>(R.id.btn_1)?.setOnClickListener(clickListener)
        requireView().findViewById<RelativeLayout>(R.id.btn_2)?.setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.btn_more)?.setOnClickListener(clickListener)

        initBanner()
        // 5 is also the key setPosTab reads to fill this dialog.
        bottonDialog = PosDialog(requireContext()).setFragment(this).setPosition(5)
        adDialog = AdDialog(requireContext()).setFragment(this).setAdPosition(0)
        mPresenter.getNoticePopCount(requireActivity())
    }

    /**
     * pop_times is the number of times the notification prompt may appear per day. If data is null
     * it is treated as 0, so only the ad path remains. Example with pop_times 2: the prompt was
     * shown once today, so the stored count of 1 is below 2, the prompt appears and the count
     * becomes 2. On the next call 2 > 2 fails and an ad is requested instead.
     */
    fun setNoticeCount(result: NoticePopCountResp) {
        var count = 0
        if (result.data != null) {
            count = result.data!!.pop_times
        }

        // Push already enabled and permitted: onResume requests the ad in this state, so here
        // neither the prompt nor the ad is requested.
        if ((SpHelper.get("sp_key_push", false) as Boolean) && NotificationUtils.canShowNotification(
                requireActivity()
            )
        )
            return

        // A stored time of 0 means the prompt has never been recorded, so it is handled like a
        // showing earlier today.
        if (SpHelper.get("sp_key_push_time", 0L) as Long == 0L) {
            if (count > SpHelper.get("sp_key_push_count", 0) as Int) {
                showNoticePop()
            } else {
                if (showAd)
                    mPresenter.getAd(requireActivity())
            }
        } else {
            if (DateUtils.isToday(SpHelper.get("sp_key_push_time", 0L) as Long)) {
                if (count > SpHelper.get("sp_key_push_count", 0) as Int) {
                    showNoticePop()
                } else {
                    if (showAd)
                        mPresenter.getAd(requireActivity())
                }
            } else {
                // Last shown on an earlier day: shown while the cap allows any showing, and the
                // daily count restarts at 1.
                if (count > 0) {
                    NoticeDialog(requireActivity()).setActivity(requireActivity()).show()
                    SpHelper.put("sp_key_push_count", 1)
                    SpHelper.put("sp_key_push_time", System.currentTimeMillis())
                } else {
                    if (showAd)
                        mPresenter.getAd(requireActivity())
                }
            }
        }
    }

    /**
     * Increments the day's count and stamps the time; the earlier-day branch above resets the
     * count to 1 instead of incrementing it.
     */
    private fun showNoticePop() {
        NoticeDialog(requireActivity()).setActivity(requireActivity()).show()
        SpHelper.put("sp_key_push_count", (SpHelper.get("sp_key_push_count", 0) as Int) + 1)
        SpHelper.put("sp_key_push_time", System.currentTimeMillis())
    }

    /**
     * The adapter holds bannerList itself, so setPosTab only mutates that list and notifies; it
     * never replaces the adapter.
     */
    private fun initBanner() {
        bannerAdapter = MyBannerAdapter(requireContext(), bannerList)
        banner.setAdapter(bannerAdapter)
        banner.setIndicator(RectangleIndicator(requireContext()))
        banner.setIndicatorGravity(IndicatorConfig.Direction.LEFT)
        banner.setIndicatorSelectedColor(requireContext().getColor(R.color.color_FFFFFF))
        banner.setIndicatorNormalColor(Color.parseColor("#80ffffff"))
        banner.setIndicatorSpace(requireContext().resources.getDimension(R.dimen.dp_4).toInt())
        banner.setIndicatorWidth(
            requireContext().resources.getDimension(R.dimen.dp_4).toInt(),
            requireContext().resources.getDimension(R.dimen.dp_10).toInt()
        )
        banner.setIndicatorHeight(requireContext().resources.getDimension(R.dimen.dp_3).toInt())
        banner.setIndicatorRadius(0)
        banner.setOnBannerListener(object : OnBannerListener<AppItemData> {
            override fun OnBannerClick(data: AppItemData?, position: Int) {
                val url = (data as AppItemData).url

                // position + 1 makes the event suffix 1-based, e.g. the first slide logs "_1".
                spmOnClick("shouye_page_click_banner_" + (position + 1))
                markPoint("banner_click") { it["url"] = url }

                if (url == "apppage")
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_TO_APP))
                else
                    AppRouter.appStart(requireActivity(), url, 1, VIP_VIEW_TYPE_BANNER)
            }
        })
        banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Buttons sit in a four-column grid with 9dp spacing and only child-view clicks wired
     * (itemClick). Document rows open through itemJump. The final getHomeBtn request is what fills
     * the grid via setHomeBtn.
     */
    override fun initData() {
        val manager = GridLayoutManager(mContext, 4)

        rvBtn.layoutManager = manager
        rvBtn.addItemDecoration(GridSpaceItemDecoration2(dip2px(mContext, 9f).toInt()))
        btnAdapter = BtnAdapter(requireContext())
        rvBtn.adapter = btnAdapter
        btnAdapter.setOnItemChildClickListener(itemClick)

        docAdapter = LinearLayoutAdapter(0)
        rvDoc.adapter = docAdapter
        docAdapter.setIsTrash(true)
        docAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // The cast assumes the adapter data holds only FileEntity rows, as setFileData
                // supplies.
                itemJump(adapter.data[position] as FileEntity)
            }

        })

        mPresenter.getHomeBtn(requireActivity())
    }

    /**
     * The grid shows btnList from index 2 on, so grid position 0 is the third operating slot.
     * Adding 3 keeps event numbers continuous after btn_1 and btn_2, e.g. position 0 logs "_3_"
     * plus the url.
     */
    private val itemClick = object : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
            val item = adapter.data[position] as BtnBean
            val url = item.url

            // Matches the "apppage" entry that setHomeBtn appends last, which gets its own event
            // name.
            if (url == "apppage") {
                spmOnClick("shouye_page_click_quanbuanniu")

                EventBusUtils.post(EventMessage<Int>(EventKey.KEY_TO_APP))
            } else {
                spmOnClick("shouye_page_click_yunyingwei_" + (position + 3) + "_" + url)

                AppRouter.appStart(
                    requireActivity(),
                    url, item.effectDesc, 1
                )
            }

        }
    }

    // 更改状态栏颜色
    override fun onResume() {
        // Runs on every return to the page, so the file list and banner data are refetched each
        // time and banner autoplay resumes after onPause stopped it.
        super.onResume()
        setStatusBarMode(requireActivity(), true, R.color.color_E6EAF0)

        // The complement of the early return in setNoticeCount: with push enabled and permitted,
        // the ad request happens here instead.
        if (SpHelper.get("sp_key_push", false) as Boolean && NotificationUtils.canShowNotification(
                requireActivity()
            )
        ) {
            if (showAd)
                mPresenter.getAd(requireActivity())
        }

        mPresenter.getFileData()
        banner.start()
        mPresenter.getBanner(requireActivity())

        spmStartPage("shouye_page")
    }

    /**
     * On empty data only visibility changes; the adapter keeps its previous rows, hidden behind
     * the empty view.
     */
    fun setFileData(data: List<FileEntity>) {

        if (EmptyUtil.isEmpty(data)) {
            rlEmpty.visibility = View.VISIBLE
            rvDoc.visibility = View.GONE
        } else {
            rlEmpty.visibility = View.GONE
            rvDoc.visibility = View.VISIBLE

            docAdapter.setNewData(data)
            // Called after setNewData so the list redraws with the new rows.
            docAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Hides the banner; a later setPosTab with applications in its first group makes it visible
     * again.
     */
    fun getBannerError() {
        banner.visibility = View.GONE
    }

    /**
     * A promo popup with a picture takes priority, and the expiry popup is only considered when it
     * is absent or has no picture. showAd is checked only in the promo branch, so the expiry popup
     * can still show after showAd was cleared.
     */
    fun setAd(data: PopupData?) {
        if (data == null)
            return

        if (data.popup != null && !EmptyUtil.isEmpty(data.popup.pic)) {
            val popup = data.popup!!

            if (!showAd)
                return

            // A VIP-only popup is not shown, and clearing showAd stops all later ad requests from
            // this fragment.
            if (popup.rules != null && popup.rules.onlyToVip) {
                GlobalScope.launch { }
                showAd = false
            } else
                if (EmptyUtil.isNotEmpty(popup.pic)) {

                    spmOnCustomEvent("shouye_page_custom_yunyintanchuang")

                    adDialog.setUrl(popup.pic).setAdWebUrl(popup.link)
                        .show()
                }
        } else {
            if (data.vipDeadLinePop != null && EmptyUtil.isNotEmpty(data.vipDeadLinePop?.pic)) {
                val vipPop = data.vipDeadLinePop

                vipPop?.apply {
                    VipTimeDialog(requireActivity())
                        .setButtonText(button)
                        .setTitle(title)
                        .setDes(describe)
                        .setImageUrl(pic)
                        .setIconList(apps)
                        .show()
                }
            }
        }
    }

    /**
     * Two keyed slots are read from the map: "8" drives the banner and "5" drives the floating
     * dialog. Only the first AppData group of each key is used.
     */
    fun setPosTab(data: HashMap<String, ArrayList<AppData>>) {
        if (EmptyUtil.isNotEmpty(data)) {
            data[8.toString()]?.let {
                if (it.size > 0) {
                    bannerList.clear()
                    if (it[0].applications.size > 0) {
                        banner.visibility = View.VISIBLE

                        // The banner is capped at five slides: 4 applications add all 4, 7
                        // applications add only indexes 0 to 4.
                        if (it[0].applications.size < 6) {
                            bannerList.addAll(it[0].applications)
                        } else {
                            for (i in 0 until 5) {
                                bannerList.add(it[0].applications[i])
                            }
                        }

                    }

                    // Runs even when the first group had no applications; the banner then gets an
                    // empty list, while its visibility is left as before.
                    bannerAdapter.setDatas(bannerList)
                    bannerAdapter.notifyDataSetChanged()
                }
            }

            data[5.toString()]?.let {
                if (it.size > 0) {
                    val list = it[0].applications
                    if (list != null && list.size > 0) {
                        // Checked on every setPosTab call, so the dialog can reappear until a
                        // close event clears showDialog.
                        if (showDialog) {
                            spmOnCustomEvent("shouye_page_view_page_xuanfuyunyingwei")
                            markPoint("float_view") { it["url"] = list[0].url }
                            bottonDialog.setUrl(list[0].icon)
                                .setAdWebUrl(list[0].url)
                                .show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires data.home to be non-empty with at least one application in its first group;
     * otherwise btnList[1] below is out of range. Example: 6 applications give a btnList of 7,
     * where tiles take entries 0 and 1 and the grid gets the other 4 plus the appended entry.
     */
    fun setHomeBtn(data: ResultBean) {
        btnList.clear()
        btnList.addAll(data.home[0].applications)

        // Always appended last, with url "apppage" and a local icon, so its grid tap posts
        // KEY_TO_APP through itemClick.
        btnList.add(BtnBean(5, "更多功能", "", "apppage", R.drawable.ic_more_home))

        // getOrNull keeps missing groups from throwing; a null topBtn makes iv_vip_home taps
        // return early.
        topBtn = data.homeTopRight.getOrNull(0)?.applications?.getOrNull(0)

        llBtns.visibility = View.VISIBLE
        // Visibility follows homeTopRight itself, so a group with no applications still shows the
        // icon while topBtn stays null.
        if (EmptyUtil.isEmpty(data.homeTopRight)) {
            requireView().findViewById<ImageView>(R.id.iv_vip_home).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_vip_home).visibility = View.VISIBLE
            val topUrl = topBtn?.let {
                // A remote icon is preferred, with localIcon as the fallback when the icon string
                // is empty.
                if (EmptyUtil.isNotEmpty(it.icon)) it.icon else it.localIcon
            }

            val options = RequestOptions()
            options.centerCrop()
            options.error(R.drawable.ic_vip_home)
            options.priority(Priority.HIGH)
            options.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            GlideWrapper.with(this).load(topUrl)
                .apply(options)
                .into(requireView().findViewById<ImageView>(R.id.iv_vip_home))
        }

        // Each tile loads its remote icon when one is given and otherwise the local drawable
        // resource; only tile 1 sets placeholder and error images.
        tvBtnName1.text = btnList[0].effectDesc
        if (!TextUtils.isEmpty(btnList[0].icon))
            GlideWrapper.with(this).load(btnList[0].icon)
                .error(R.drawable.ic_file_flag).placeholder(R.drawable.ic_file_flag)
                .into(ivBtnIcon1)
        else
            ivBtnIcon1.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    btnList[0].localIcon
                )
            )

        tvBtnName2.text = btnList[1].effectDesc
        if (!TextUtils.isEmpty(btnList[1].icon))
            GlideWrapper.with(this).load(btnList[1].icon)
                .into(ivBtnIcon2)
        else
            ivBtnIcon2.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    btnList[1].localIcon
                )
            )

        // Works on a copy so btnList keeps all entries for the btn_1 and btn_2 click lookups;
        // dropping the first two leaves only the grid's items.
        val newBtnList = ArrayList<BtnBean>()
        newBtnList.addAll(btnList)
        for (i in 0 until 2) {
            newBtnList.removeAt(0)
        }
        // addData appends to what the adapter already holds rather than replacing it.
        btnAdapter.addData(newBtnList)
        btnAdapter.notifyDataSetChanged()
    }

    /**
     * 30000 carries picked image paths on to cropping. 50000 and 50001 recheck notification
     * permission after returning: if it is granted, the push flag is stored, push is opened and an
     * ad is requested. Only 50000 shows the how-to-open dialog while permission is still denied.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            30000 -> {
                data?.let {
                    val images = ArrayList<String>()

                    if (EmptyUtil.isNotEmpty(it.getStringArrayListExtra("select_result")))
                        // When "select_result" is missing or empty, goCropActivity still runs,
                        // with an empty list.
                        images.addAll(it.getStringArrayListExtra("select_result") as ArrayList<String>)
                    goCropActivity(images)
                }
            }

            50000 -> {
                if (NotificationUtils.canShowNotification(requireContext())) {
                    SpHelper.put("sp_key_push", true)
                    PushHelper.openPush(requireActivity())

                    if (showAd)
                        mPresenter.getAd(requireActivity())
                } else {
                    NoticeHowOpenDialog(requireActivity()).setActivity(requireActivity())
                        .show()
                }
            }

            50001 -> {

                if (NotificationUtils.canShowNotification(requireContext())) {
                    SpHelper.put("sp_key_push", true)
                    PushHelper.openPush(requireActivity())

                    if (showAd)
                        mPresenter.getAd(requireActivity())
                }
            }
        }
    }

    /**
     * Both event types are set to 1 for picked images; the crop screen is started with 14 and
     * REQUEST_CODE_CROP.
     */
    private fun goCropActivity(images: ArrayList<String>) {
        IntentData().apply {
            secondEventType = 1
            eventType = 1
            imageUrls = images
        }.apply { CropActivity.start(requireActivity(), this, 14, REQUEST_CODE_CROP) }
    }

    /**
     * Sticky delivery means a close event posted before this fragment subscribed still reaches it,
     * so the flags reflect dialogs closed earlier.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onGetMessage(event: EventMessage<String>) {
        when (event.code) {
            EventKey.KEY_HOME_BOTTON_DIALOG_CLOSE -> {
                showDialog = false
            }

            // Chains the popups: once the notice prompt closes, the ad is fetched, unless showAd
            // was cleared.
            EventKey.KEY_NOTICE_DIALOG_CLOSE -> {
                if (showAd)
                    mPresenter.getAd(requireActivity())
            }

            EventKey.KEY_HOME_CENTER_DIALOG_CLOSE -> {
                showAd = false
            }
        }
    }

    /**
     * Routes a file by actionType: 0 to DisplayActivity, 1 to the multi-picture view, 2 to
     * certificate display, 3 to translation, and 4 or 5 to the office viewer. Any other value goes
     * to the multi-picture view when it has more than one image, and otherwise is handled like 0.
     */
    private fun itemJump(itemData: FileEntity) {
        when (itemData.actionType) {
            0 -> {
                IntentData().apply {
                    fromId = itemData.id
                    imageUrls = itemData.imageUrls
                    eventType = itemData.actionType
                    name = itemData.fileName
                    content = itemData.content
                    secondEventType = itemData.secondActionType
                }.apply { DisplayActivity.start(mContext, this, 41) }
            }

            1 -> {
                MultiPictureActivity.start(mContext, itemData)
            }

            2 -> {
                // Certificates use CertificateEntity rather than IntentData and carry the
                // watermark, but no content.
                CertificateEntity().apply {
                    id = itemData.id
                    eventType = itemData.actionType
                    imageUrl = itemData.imageUrls
                    waterMark = itemData.watermark
                    name = itemData.fileName
                    secondEventType = itemData.secondActionType
                }.apply { CertificateDisplayActivity.start(mContext, this, 31) }
            }

            3 -> {
                IntentData().apply {
                    fromId = itemData.id
                    imageUrls = itemData.imageUrls
                    eventType = itemData.actionType
                    name = itemData.fileName
                    secondEventType = itemData.secondActionType

                    content = itemData.content

                    // Translation rows also carry target text and both language fields, which no
                    // other branch sets.
                    targetContent = itemData.targetContent
                    languageType = itemData.language
                    targetLanguage = itemData.targetLanguage

                }.apply { TranslateActivity.start(mContext, this, 51) }
            }

            4, 5 -> {
                IntentData().apply {
                    fromId = itemData.id
                    imageUrls = itemData.imageUrls
                    eventType = itemData.actionType
                    officeUrl = itemData.officeUrl
                    name = itemData.fileName
                }.apply { OfficeActivity.start(mContext, this, 61) }
            }

            else -> {
                if (itemData.imageUrls.size > 1) {
                    MultiPictureActivity.start(mContext, itemData)
                } else {
                    IntentData().apply {
                        fromId = itemData.id
                        imageUrls = itemData.imageUrls
                        eventType = itemData.actionType
                        name = itemData.fileName
                        content = itemData.content
                        secondEventType = itemData.secondActionType
                    }.apply { DisplayActivity.start(mContext, this, 41) }
                }
            }
        }
    }

    override fun createPresenter(): HomePresenter {
        return HomePresenter()
    }

    /**
     * Undoes onResume: the banner stops and both dialogs are dismissed so they don't stay over
     * another page. showDialog and showAd are left unchanged.
     */
    override fun onPause() {
        super.onPause()
        banner.stop()
        bottonDialog.dismiss()
        adDialog.dismiss()

        spmEndPage("shouye_page")
    }

    companion object {
        private const val REQUEST_CODE_CROP = 0x0003E8
        private const val REQUEST_CODE_VIP = 0x0003E9

        @JvmStatic
        fun newInstance() = HomeFragment()
    }
}
