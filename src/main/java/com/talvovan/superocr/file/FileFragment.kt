/*
 * Shows the user's documents in a two-column grid or a swipeable list, filtered by document type
 * and ordered by one of six sort options. onResume rebuilds the option lists and asks the
 * presenter for local rows, which arrive in setData. Logged-in VIP users then get paged cloud
 * results merged in through getCloudList, getCloudDataSuccess and resetAdapterData, and everyone
 * else sees the local rows sorted in place. Both adapters are fed the same rows in the same order,
 * and the fields myFileEntity, allFileEntity, page, currentType and currentSort are shared by the
 * loading, filtering, sorting, rename, delete and share paths. Bus messages flip dialog flags and
 * per-row cloud state.
 */
package com.talvovan.superocr.file

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.GridSpaceItemDecoration
import com.talvovan.base.utils.ShareFileUtils
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.dip2px
import com.talvovan.base.utils.showShortToast
import com.talvovan.base.utils.showToast
import com.talvovan.base.weight.dialog.CommonDialogBuilder
import com.talvovan.ocr.CertificateDisplayActivity
import com.talvovan.ocr.DisplayActivity
import com.talvovan.ocr.MultiPictureActivity
import com.talvovan.ocr.OfficeActivity
import com.talvovan.ocr.TranslateActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.CertificateEntity
import com.talvovan.ocr.entity.CloudListResp
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.utils.CloudManager
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_TOP_ICON
import com.talvovan.ocr.utils.setStatusBarMode
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.ocr.view.ShareView
import com.talvovan.network.core.LoadingDialog
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppFragment
import com.talvovan.superocr.entity.AdBean
import com.talvovan.superocr.entity.AppData
import com.talvovan.superocr.entity.AppItemData
import com.talvovan.superocr.file.activity.EditActivity
import com.talvovan.superocr.file.activity.FileSearchActivity
import com.talvovan.superocr.file.adapter.DocSortAdapter
import com.talvovan.superocr.file.adapter.DocTypeAdapter
import com.talvovan.superocr.file.adapter.FileAdapter
import com.talvovan.superocr.file.adapter.LinearLayoutAdapter
import com.talvovan.superocr.file.entity.DocEntity
import com.talvovan.superocr.file.entity.DocSortEntity
import com.talvovan.superocr.file.entity.LayoutSortEntity
import com.talvovan.superocr.file.presenter.FilePresenter
import com.talvovan.superocr.home.utils.RecentDoc
import com.talvovan.superocr.login.OneKeyLoginActivity
import com.talvovan.superocr.tools.utils.AppRouter
import com.talvovan.superocr.utils.PinyinComparator
import com.talvovan.superocr.utils.spmEndPage
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmOnCustomEvent
import com.talvovan.superocr.utils.spmStartPage
import com.talvovan.superocr.widget.AdDialog
import com.talvovan.superocr.widget.PosDialog
import com.talvovan.superocr.widget.TitleBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class FileFragment : BaseAppFragment<FileFragment, FilePresenter>(), View.OnTouchListener {
    lateinit var rootLayout: LinearLayout
    lateinit var titleBar: TitleBar
    lateinit var etKey: TextView
    lateinit var viewLine: View
    lateinit var btnScan: TextView
    lateinit var recyclerView: SwipeRecyclerView
    lateinit var smartRefresh: SmartRefreshLayout
    lateinit var gridSpaceItemDecoration: GridSpaceItemDecoration
    private lateinit var bottonDialog: PosDialog
    private lateinit var adDialog: AdDialog
    lateinit var imageSort: ImageView
    lateinit var imageLayout: ImageView
    lateinit var imageEdite: ImageView
    lateinit var tvSelectDocType: TextView
    lateinit var emptyLayout: LinearLayout
    lateinit var ivArrow: ImageView
    /**
     * Type filter entries, rebuilt in onResume; docChoose indexes this list with the same position
     * the docsAdapter click reports, so both must keep the same order.
     */
    var docs: ArrayList<DocEntity> = ArrayList()
    var docSortEntity: ArrayList<DocSortEntity> = ArrayList()
    /**
     * Rows of the current result: local rows plus merged cloud rows. The sort helpers reorder this
     * list in place, and the rename, delete and cloud-state paths update it alongside the
     * adapters.
     */
    var myFileEntity: ArrayList<FileEntity> = ArrayList()
    /**
     * Snapshot of myFileEntity, refilled after every load; the type filter in docChoose and
     * getFiles reads only this list.
     */
    var allFileEntity: ArrayList<FileEntity> = ArrayList()
    /**
     * Type of the selected LayoutSortEntity: 0 shows the grid adapter, and any other value shows
     * the list adapter with swipe menus.
     */
    var currentLayout: Int = 0
    /**
     * Id of the chosen sort option, 0 to 5; sort() orders local rows by it and getCloudList turns
     * it into a server order and field.
     */
    var currentSort: Int = 0
    /**
     * Grid adapter. linearLayoutAdapter holds the same rows in the same order, which is why a
     * single position is used on both in rename and the swipe menu.
     */
    var adapter: FileAdapter = FileAdapter(0)
    var layoutSortEntity: ArrayList<LayoutSortEntity> = ArrayList()
    /**
     * 10000 selects every document type; any other value is compared with FileEntity.actionType.
     */
    var currentType = 10000
    /**
     * One-based cloud page. It is reset to 1 in onResume and on pull-to-refresh, and raised by
     * load-more; resetAdapterData replaces the list on page 1 and appends on later pages.
     */
    var page = 1
    private val pageSize = 10
    /**
     * Set only by pull-to-refresh, so the next setData resets isCloud to 0 on every local row
     * before auto-sync runs; setData clears it again.
     */
    var reCloud = false
    private val docsAdapter = DocTypeAdapter()
    private val docSortAdapter = DocSortAdapter()
    var linearLayoutAdapter: LinearLayoutAdapter = LinearLayoutAdapter(0)
    lateinit var ivVipFile: ImageView
    /**
     * Cleared by KEY_FILE_BOTTON_DIALOG_CLOSE; once false, setPosTab no longer shows bottonDialog.
     */
    private var showDialog = true
    /**
     * Set in setPosTab together with making ivVipFile visible; the ivVipFile click reads its url.
     */
    private lateinit var topBtn: AppItemData
    /**
     * Turned off by the VIP-only ad path in setAd or by KEY_FILE_CENTER_DIALOG_CLOSE; while false,
     * onResume skips getAd and setAd shows nothing.
     */
    private var showAd = true


    /**
     * Only logged-in VIP users page through the cloud; for anyone else the local list is complete,
     * so the footer is closed with no more data.
     */
    private val mLoadMoreListener: OnLoadMoreListener = OnLoadMoreListener {
        if (SpHelper["login_state", false] as Boolean && SpHelper["isVip", false] as Boolean) {
            // The next page is requested; because page is now above 1, resetAdapterData appends
            // its rows instead of replacing the list.
            page++
            getCloudList(page)
        } else {
            smartRefresh.finishLoadMoreWithNoMoreData()
        }
    }
    /**
     * Refresh starts again from page 1 with the trimmed search text, and reCloud makes setData
     * reset the cloud flags of the reloaded rows.
     */
    private val mOnRefreshListener: OnRefreshListener = OnRefreshListener {
        page = 1
        reCloud = true
        mPresenter.getData(etKey.text.toString().trim())
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_file
    }

    override fun createPresenter(): FilePresenter {
        return FilePresenter()
    }

    /**
     * Binds views and wires every click, swipe, item and refresh listener; rows themselves arrive
     * later, from the presenter calls made in onResume.
     */
    override fun initView(view: View) {
        rootLayout = view.findViewById(R.id.rootLayout)
        titleBar = view.findViewById(R.id.titleBar)
        etKey = view.findViewById(R.id.et_key)
        viewLine = view.findViewById(R.id.view_line)
        btnScan = view.findViewById(R.id.tv_scan_input)
        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefresh = view.findViewById(R.id.smart_refresh)
        ivArrow = view.findViewById(R.id.iv_arrow)
        // The 6dp spacing for two columns is kept in a field so the layout toggle and setData can
        // remove it for the list and add it back for the grid.
        gridSpaceItemDecoration = GridSpaceItemDecoration(dip2px(mContext!!, 6f).toInt(), 2)
        recyclerView.addItemDecoration(gridSpaceItemDecoration)
        // The list's own load-more hook does nothing; paging is driven by smartRefresh's listener
        // set at the end of this method.
        recyclerView.setLoadMoreListener { }
        imageSort = view.findViewById(R.id.image_sort)
        imageLayout = view.findViewById(R.id.image_layout)
        imageEdite = view.findViewById(R.id.image_edite)
        tvSelectDocType = view.findViewById(R.id.tv_select_doc_type)
        emptyLayout = view.findViewById(R.id.ll_empty)
        ivVipFile = view.findViewById(R.id.iv_vip_file)

        titleBar.setLeftText("所有文档")
        ivVipFile.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // "apppage" posts KEY_TO_APP on the bus, and any other url goes to AppRouter.
                // topBtn must already be set by setPosTab, or reading it throws.
                val url = topBtn.url
                spmOnClick("wendang_page_click_sousuoyunyingwei")
                if (url == "apppage"){
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_TO_APP))
                }else{
                    AppRouter.appStart(requireActivity(),url,4, VIP_VIEW_TYPE_TOP_ICON)

                }
            }
        })
        bottonDialog = PosDialog(requireContext()).setFragment(this@FileFragment).setPosition(6)
        adDialog = AdDialog(requireContext()).setFragment(this@FileFragment).setAdPosition(2)

        //编辑功能
        imageEdite.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                hideSoftKeySpan()
                spmOnClick("wendang_page_click_bianji")
                // Opens EditActivity with the grid adapter's current rows and the type of the
                // selected layout entry; with exactly one selected entry it starts once.
                for (i in 0 until layoutSortEntity.size) {
                    if (layoutSortEntity[i].isSelect) {
                        EditActivity.start(mContext!!, adapter.data as ArrayList<FileEntity>, layoutSortEntity[i].type)
                    }
                }
            }
        })

        btnScan.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Logged-out users go to login, logged-in users without VIP get a toast, and VIP
                // users get KEY_TO_SCAN posted on the bus.
                if (SpHelper["login_state", false] as Boolean) {
                    if (SpHelper["isVip", false] as Boolean) {
                        EventBusUtils.post(EventMessage<Int>(EventKey.KEY_TO_SCAN))
                    } else {
                        showShortToast("您还不是会员")
                    }
                } else {
                    OneKeyLoginActivity.start(requireActivity(), "home")
                }
            }
        })
        //文档选择
        tvSelectDocType.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                hideSoftKeySpan()
                // The type popup drops down under viewLine, not under the tapped text.
                showPopupWindow(viewLine)
            }
        })
        //文档排序
        imageSort.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                hideSoftKeySpan()
                // The sort popup is shown at the bottom of the window, anchored on imageSort's
                // window.
                showPopupDocSort(imageSort)
                spmOnClick("wendang_page_click_paixu")
            }
        })
        //布局切换
        imageLayout.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                hideSoftKeySpan()
                var selectId = 0
                for (i in 0 until layoutSortEntity.size) {
                    // Every entry's selection is flipped. With two entries of which one is
                    // selected, this swaps which one is selected, and the next loop applies it.
                    layoutSortEntity[i].isSelect = !layoutSortEntity[i].isSelect
                }
                for (i in 0 until layoutSortEntity.size) {
                    if (layoutSortEntity[i].isSelect) {
                        selectId=layoutSortEntity[i].type
                        currentLayout=selectId
                        imageLayout.setImageResource(layoutSortEntity[i].id); //表中存的图片的ID
                    }
                }
                // Same switch as in setData. The grid decoration is added only when none is
                // present, so repeated toggles don't stack spacing, and swipe menus are enabled
                // only for the list.
                if (selectId==0) {
                    spmOnClick("wendang_page_click_suoluetu")
                    val mLayoutManager = GridLayoutManager(context, 2)
                    if (recyclerView.itemDecorationCount == 0) {
                        recyclerView.addItemDecoration(gridSpaceItemDecoration)
                    }
                    recyclerView.layoutManager=mLayoutManager
                    recyclerView.adapter=adapter
                    recyclerView.isSwipeItemMenuEnabled=false
                }else{
                    spmOnClick("wendang_page_click_liebiaotu")
                    recyclerView.removeItemDecoration(gridSpaceItemDecoration)
                    val mLayoutManager = LinearLayoutManager(mContext)
                    recyclerView.layoutManager=mLayoutManager
                    recyclerView.adapter=linearLayoutAdapter
                    recyclerView.isSwipeItemMenuEnabled=true

                }



            }
        })
        etKey.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // The search field is not typed into here: a tap opens FileSearchActivity with the
                // current myFileEntity rows.
                spmOnClick("wendang_page_click_sousuokuang")
                FileSearchActivity.start(mContext!!, myFileEntity)
            }
        })


        // Works together with onTouch, which hides the keyboard on ACTION_DOWN.
        rootLayout.setOnTouchListener(this)
        setSideslipMenu()
        // The grid's "more" opens MoreDialog: rename, share (证件照按合成图分享，其余按原图分享), delete
        adapter.setOnMoreClickListener(FileMoreClickListener(this))
        // Both adapters open the tapped row through onItemToJump, which downloads missing images
        // before navigating.
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                onItemToJump(adapter.data[position] as FileEntity)
            }
        })
        linearLayoutAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                onItemToJump(adapter.data[position] as FileEntity)
            }
        })
        // Classic footer and header give the load-more and refresh indicators that the two
        // listeners finish through getCloudDataComplete.
        smartRefresh.setRefreshFooter(ClassicsFooter(mContext!!))
        smartRefresh.setRefreshHeader(ClassicsHeader(mContext!!))
        smartRefresh.setOnLoadMoreListener(mLoadMoreListener)
        smartRefresh.setOnRefreshListener(mOnRefreshListener)
        recyclerView.setHasFixedSize(true);
    }

    fun setAd(data: AdBean?) {
        // Nothing is shown for a null ad or once showAd is false.
        if (data != null) {
            if (showAd) {
                // A VIP-only ad checks login and VIP on a background coroutine and shows on the
                // main thread. showAd is cleared whether or not it was shown, so no later call
                // shows any ad.
                if (data.rules != null && data.rules.onlyToVip) {
                    GlobalScope.launch {
                        if (SpHelper["login_state", false] as Boolean && SpHelper["isVip", false] as Boolean) {
                            withContext(Dispatchers.Main) {
                                adDialog.setUrl(data.pic).setAdWebUrl(data.link).show()
                            }
                        }
                    }
                    showAd = false
                    return
                }
                // A general ad needs a non-empty picture; showAd stays true here, so a later call
                // can show it again.
                if (EmptyUtil.isNotEmpty(data.pic)) {
                    spmOnCustomEvent("wendang_page_custom_yunyintanchuang")
                    adDialog.setUrl(data.pic).setAdWebUrl(data.link).show()

                }
            }
        }
    }

    fun setPosTab(data: HashMap<String, ArrayList<AppData>>) {
        if (EmptyUtil.isNotEmpty(data)) {
            // Key "10" supplies the top button: the first application of the first group becomes
            // topBtn, and its icon is loaded into ivVipFile, which is made visible.
            val array = data[10.toString()]
            if (array != null && array.size > 0) {
                val applications: List<AppItemData>? = array[0].applications
                if (applications != null && applications.size > 0) {
                    topBtn = applications[0]
                    ivVipFile.visibility = View.VISIBLE
                    // Typed Any so Glide receives either the remote icon or, when that is empty,
                    // localIcon; the error drawable covers a failed load.
                    val any:Any=
                        if (EmptyUtil.isNotEmpty(topBtn.icon)) {
                            topBtn.icon
                        } else {
                            topBtn.localIcon
                        }
                    val options = RequestOptions()
                    options.centerCrop()
                        .error(R.drawable.ic_vip_home)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    GlideWrapper.with(this).load(any).apply(options).into(ivVipFile)

                }
            }

            // Key "6" supplies the floating dialog, shown with the first application's icon and
            // url unless a close message has cleared showDialog.
            val array2 = data[6.toString()]
            if (array2 != null && array2.size > 0) {
                val applications: List<AppItemData>? = array2[0].applications
                if (applications != null && applications.size > 0) {
                    if (showDialog) {
                        spmOnCustomEvent("wendang_page_view_page_xuanfuyunyingwei")
                        markPoint("float_view") { }
                        bottonDialog.setUrl(applications[0].icon).setAdWebUrl(applications[0].url).show()
                    }

                }
            }

        }
    }

    /**
     * The menu is installed once but starts disabled; only the list layout turns it on, so grid
     * rows never swipe.
     */
    private fun setSideslipMenu() {
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(mItemMenuClickListener)
        recyclerView.isSwipeItemMenuEnabled = false
    }

    /**
     * Items are added as rename, share, delete, so menu positions 0, 1 and 2 in
     * mItemMenuClickListener follow this order.
     */
    private val swipeMenuCreator: SwipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(leftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, menuPosition: Int) {
            val deleteItem = SwipeMenuItem(mContext)
                .setBackgroundColor(resources.getColor(R.color.color_F54336))
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setTextSize(15)
                .setWidth(dip2px(mContext!!, 75F).toInt())
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            val renameItem = SwipeMenuItem(mContext)
                .setBackgroundColor(resources.getColor(R.color.color_9E9E9E))
                .setText("重命名")
                .setTextColor(Color.WHITE)
                .setTextSize(15)
                .setWidth(dip2px(mContext!!, 75F).toInt())
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            val shareItem = SwipeMenuItem(mContext)
                .setBackgroundColor(resources.getColor(R.color.color_FE9800))
                .setText("分享")
                .setTextColor(Color.WHITE)
                .setTextSize(15)
                .setWidth(dip2px(mContext!!, 75F).toInt())
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            swipeRightMenu.addMenuItem(renameItem)
            swipeRightMenu.addMenuItem(shareItem)
            swipeRightMenu.addMenuItem(deleteItem)
        }
    }

    /**
     * menuBridge.position is the item within the swipe menu, while position is the row; the share
     * branch reads the row from the grid adapter, which holds the same rows as the list.
     */
    var mItemMenuClickListener: OnItemMenuClickListener? = object : OnItemMenuClickListener {
        override fun onItemClick(menuBridge: SwipeMenuBridge, position: Int) {
            // The menu is closed first, so it is not left open behind the dialog or share sheet.
            menuBridge.closeMenu()
            when (menuBridge.position) {
                2 -> {
                    delete(position, 2)
                }
                0 -> {
                    rename(position, 0)
                }
                1 -> {
                    val item = adapter.data[position]
                    // actionType 2 rows are shared as one composed certificate bitmap, and all
                    // others as their separate images.
                    if (item.actionType == 2) {
                        shareLoadCertificate(item)
                    } else {
                        shareLoadImage(item)
                    }
                }
            }
        }
    }

    /**
     * Persists a locally saved row after a rename: imgUrl is rebuilt from the non-empty imageUrls,
     * joined by ";". For example, ["a", "", "b"] gives "a;b" with count 2.
     */
    private fun saveData(position: Int) {
        var builder = StringBuffer()
        val fileEntitys = ArrayList<FileEntity>()
        val data = adapter.data[position].imageUrls
        if (data != null) {
            for (i in data.indices) {
                if (EmptyUtil.isNotEmpty(data[i])) {
                    fileEntitys.add(FileEntity(data[i], "",0, 0))
                }
            }
        }
        // Only the last path is appended without the separator.
        for (i in 0 until fileEntitys.size) {
            if (i == fileEntitys.lastIndex) {
                builder.append(fileEntitys[i].imgUrl)
            } else {
                builder.append(fileEntitys[i].imgUrl)
                builder.append(";")
            }
        }
        adapter.data[position].run {
            imgUrl = builder.toString()
            count = fileEntitys.size
            // The row's update time becomes now and isCloud goes to 0 before it is saved.
            updateDate = System.currentTimeMillis()
            isCloud = 0
            ObjectBox.save(FileEntity::class.java, this)
        }

    }

    /**
     * 重命名
     * @param position Int
     */
    internal fun rename(position: Int, type: Int) {
        // Input dialog whose confirm keeps the dialog open on an empty name. The type argument
        // only tags the analytics events.
        CommonDialogBuilder(mContext)
            .withType("5")
            .withTitle("重命名")
            .withTitleBlod(true)
            .withTitleColor(resources.getColor(R.color.color_19191A))
            .withTitleSize(17f)
            .withCancleColor(resources.getColor(R.color.color_313233))
            .withCancleSize(17f)
            .withNegative("取消") { view, dialog ->
                spmOnClick("wendang_page_click_wjjcmm_quxiao_${type}")
                dialog.dismiss()
            }
            .withInputHint("请输入名称")
            .withInpputSize(16f)
            .withInputColor(resources.getColor(R.color.color_292F33))
            .withInputHintColor(resources.getColor(R.color.color_C4C7CC))
            .withInputBgColor(resources.getColor(R.color.color_F2F3F5))
            .withInputClick(View.OnTouchListener { _, _ ->
                spmOnClick("wendang_page_click_wjjcmm_shurukuang_${type}")
                false
            })
            .withConfirmColor(resources.getColor(R.color.color_18191A))
            .withConfirmSize(17f)
            .withConfirmBlod(true)
            .withPositive("确定") { view, dialog, data ->
                spmOnClick("wendang_page_click_wjjcmm_queren_${type}")
                // Null input is handled the same as an empty name.
                val title = if (data == null) "" else data as String
                if (EmptyUtil.isEmpty(title)) {
                    showToast("名称不能为空")
                }else{
                    // position indexes both adapter lists, which hold the same rows in the same
                    // order; myFileEntity holds the same row objects (maybe filtered or sorted).
                    adapter.data[position].fileName = title
                    adapter.notifyItemChanged(position)
                    linearLayoutAdapter.data[position].fileName = title
                    linearLayoutAdapter.notifyItemChanged(position)
                    // Rows not saved locally are renamed through the presenter by requestId; local
                    // rows have fileName already set and are persisted by saveData.
                    if (!adapter.data[position].isSaveLocal) {
                        mPresenter.cloudRename(adapter.data[position].requestId, title,adapter.data[position])
                    } else {
                        saveData(position)
                    }
                    hideSoftKeySpan()
                    dialog.dismiss()
                }
            }
            .show()

    }

    /**
     * Applies a confirmed rename to every row with the same requestId in both adapters and in
     * myFileEntity, then asks the presenter to reload with no search key. With no match, the
     * positions stay -1.
     */
    fun renameSuccessed(title: String, file: FileEntity) {
        var pos = -1
        var linearPosition = -1
        for (i in adapter.data.indices) {
            if (file.requestId == adapter.data[i].requestId) {
                adapter.data[i].fileName = title
                pos = i
            }
        }
        for (i in linearLayoutAdapter.data.indices) {
            if (file.requestId == linearLayoutAdapter.data[i].requestId) {
                linearLayoutAdapter.data[i].fileName = title
                linearPosition = i
            }
        }
       for (i in myFileEntity.indices) {
            if (file.requestId == myFileEntity[i].requestId) {
                myFileEntity[i].fileName = title
            }
        }
        adapter.notifyItemChanged(pos)
        linearLayoutAdapter.notifyItemChanged(linearPosition)
        mPresenter.getData(null)
    }


    /**
     * A certificate with no image paths is downloaded first; the callback receives the same row
     * with the paths that downloaded set.
     */
    internal fun shareLoadCertificate(item: FileEntity) {
        if (EmptyUtil.isEmpty(item.imageUrls)) {
            dowloadImage(item, object : DownLoadAllCallBack {
                override fun success(itemData: FileEntity) {
                    shareCertificate(itemData)
                }
            })
        } else {
            shareCertificate(item)
        }
    }

    /**
     * Copies the type, subtype, watermark and images into a CertificateEntity; null images become
     * an empty list.
     */
    internal fun shareCertificate(itemData: FileEntity) {
        val data = CertificateEntity()
        data.eventType = itemData.actionType
        data.secondEventType = itemData.secondActionType
        data.waterMark = itemData.watermark
        data.imageUrl = itemData.imageUrls ?: ArrayList()
        // The loading dialog is closed once the composed bitmap is saved and shared.
        LoadingDialog.showDialogForLoading(requireActivity())
        ShareView.createBitmap(requireActivity(), data, ShareCertificateBitmapCallback(this))
    }

    /**
     * Nothing happens when httpImage is null. Rows already holding at least as many local paths as
     * remote images share at once. For example, 3 remote images with 2 paths triggers a download
     * first.
     */
    internal fun shareLoadImage(item: FileEntity) {
        val urls = item.httpImage
        if (urls != null) {
            if (!EmptyUtil.isEmpty(item.imageUrls) && urls.size <= item.imageUrls.size) {
                shareImage(item)
            } else {
                dowloadImage(item, object : DownLoadAllCallBack {
                    override fun success(itemData: FileEntity) {
                        // downloaded passes back the same object it was given, so sharing item
                        // here uses the updated paths.
                        shareImage(item)
                    }
                })
            }
        }

    }

    internal fun shareImage(item: FileEntity) {
        // A toast is shown instead of sharing when no image path exists.
        if (item.imageUrls == null || item.imageUrls.isEmpty()) {
            showShortToast("至少1张")
        } else {
            ShareFileUtils.shareImage(mContext, item.imageUrls)
        }
    }

    /**
     * 删除
     * @param position Int
     * @param type Int
     */
    internal fun delete(position: Int, type: Int) {
        // The row is captured when the dialog opens, so confirm acts on that object even if
        // positions move meanwhile.
        val deleteData = ArrayList<FileEntity>()
        deleteData.add(adapter.data[position])
        CommonDialogBuilder(mContext)
            .withType("3")
            .withTitle("删除")
            .withTitleBlod(true)
            .withTitleColor(resources.getColor(R.color.color_19191A))
            .withTitleSize(17f)
            .withMessage("确认删除该文档吗？（删除后可在【我的】-【云同步管理】-【回收站】里内找回文件）")
            .withMessageColor(resources.getColor(R.color.color_313233))
            .withMessageSize(16f)
            .withCancleColor(resources.getColor(R.color.color_313233))
            .withCancleSize(17f)
            .withNegative("取消") { view, dialog ->
                spmOnClick("wendang_page_click_scwjjtc_quxiao_${type}")
                dialog.dismiss()
            }
            .withConfirmColor(resources.getColor(R.color.color_18191A))
            .withConfirmSize(17f)
            .withConfirmBlod(true)
            .withPositive("确定") { view, dialog ->
                spmOnClick("wendang_page_click_scwjjtc_queding_${type}")
                // isSaveLocal is read before the loop below changes any flags. Rows with isCloud 2
                // are also sent to the presenter for cloud deletion by requestId.
                val local = adapter.data[position].isSaveLocal
                if (adapter.data[position].isCloud == 2) {
                    val clodIds = ArrayList<String>()
                    for (i in deleteData.indices) {
                        clodIds.add(deleteData[i].requestId)
                    }
                    mPresenter.cloudDel(clodIds,deleteData)
                }
                // A soft delete: every captured row is flagged deleted with isCloud 0 and a fresh
                // update time, instead of being removed from storage.
                for (i in deleteData.indices) {
                    deleteData[i].isCloud = 0
                    deleteData[i].isDelete = true
                    deleteData[i].updateDate = System.currentTimeMillis()
                    // A cloud-only row (id 0) has no local record to mark.
                    if (deleteData[i].id != 0L) ObjectBox.save(FileEntity::class.java, deleteData[i])
                }
                // Local rows leave the screen at once; other rows stay until cloudDelSuccessed
                // removes them.
                if (local) {
                    linearLayoutAdapter.data.removeAll(deleteData)
                    linearLayoutAdapter.notifyDataSetChanged()
                    adapter.data.removeAll(deleteData)
                    adapter.notifyDataSetChanged()
                    myFileEntity.removeAll(deleteData)
                }
                dialog.dismiss()
            }
            .show()

    }

    /**
     * Removes the deleted rows by equality from both adapters and myFileEntity; allFileEntity is
     * not touched here.
     */
    fun cloudDelSuccessed(deleteData: java.util.ArrayList<FileEntity>) {
        linearLayoutAdapter.data.removeAll(deleteData)
        linearLayoutAdapter.notifyDataSetChanged()
        adapter.data.removeAll(deleteData)
        adapter.notifyDataSetChanged()
        myFileEntity.removeAll(deleteData)

    }


    override fun initData() {
    }

    /**
     * Each resume reloads: status bar, ad (while showAd is set), banner, and page 1. The three
     * option lists are rebuilt from the presenter, and the saved currentLayout, currentType and
     * currentSort are restored as selections.
     */
    override fun onResume() {
        super.onResume()
        activity?.let { setStatusBarMode(it, true, android.R.color.white) }
        if (showAd){
            mPresenter.getAd(requireActivity())
        }
        mPresenter.getBanner(requireActivity())
        page = 1
        layoutSortEntity.clear()
        layoutSortEntity.addAll(mPresenter.getSortLayout())
        for (i in 0 until layoutSortEntity.size) {
            if (layoutSortEntity[i].type == currentLayout) {
                layoutSortEntity[i].isSelect = true
            }
        }
        // Index 0 is cleared whenever the saved layout isn't 0, so only the restored entry stays
        // selected; the type and sort lists below do the same against 10000 and 0.
        if (currentLayout != 0) {
            layoutSortEntity[0].isSelect = false
        }
        docs.clear()
        docs.addAll(mPresenter.getDocData())
        for (i in 0 until docs.size) {
            if (docs[i].id == currentType) {
                docs[i].isSelect = true
            }
        }
        if (currentType != 10000) {
            docs[0].isSelect = false
        }
        // docs and docsAdapter are filled from the same list in the same order, which docChoose
        // relies on.
        docsAdapter.data.clear()
        docsAdapter.addData(docs)
        docSortEntity.clear()
        docSortEntity.addAll(mPresenter.getDocSortType())
        for (i in 0 until docSortEntity.size) {
            if (docSortEntity[i].id == currentSort) {
                docSortEntity[i].isSelect = true
            }
        }
        if (currentSort != 0) {
            docSortEntity[0].isSelect = false
        }
        docSortAdapter.data.clear()
        docSortAdapter.addData(docSortEntity)
        spmStartPage("wendang_page")
        // Loads local rows with no search key; the rows come back through setData.
        mPresenter.getData(null)
    }

    /**
     * True only until the first setData, which passes it to CloudManager.autoCloudMore.
     */
    var isFirst = true
    /**
     * Receives the local rows, so data must be an ArrayList for the casts below. The layout is
     * applied from layoutSortEntity, the lists are cleared, and then the VIP and non-VIP paths
     * split.
     */
    fun setData(data: List<FileEntity>) {
        if (reCloud) {
            // After a pull-to-refresh, every local row is stored with isCloud 0 before auto-sync
            // sees it.
            for (i in data.indices) {
                data[i].isCloud = 0
                ObjectBox.save(FileEntity::class.java, data[i])
            }
        }
        CloudManager.autoCloudMore(mContext,data as java.util.ArrayList<FileEntity>, isFirst)
        reCloud = false
        isFirst = false
        // The title count is the number of local rows, not counting cloud rows merged later.
        titleBar.setLeftText("所有文档(${data.size})")
        var selectId = 0
        for (i in 0 until layoutSortEntity.size) {
            if (layoutSortEntity[i].isSelect) {
                selectId=layoutSortEntity[i].type
                currentLayout=selectId
                imageLayout.setImageResource(layoutSortEntity[i].id);
            }
        }
        if (selectId==0) {
            val mLayoutManager = GridLayoutManager(context, 2)
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(gridSpaceItemDecoration)
            }
            recyclerView.layoutManager=mLayoutManager
            recyclerView.adapter=adapter
            recyclerView.isSwipeItemMenuEnabled=false
        }else{
            recyclerView.removeItemDecoration(gridSpaceItemDecoration)
            val mLayoutManager = LinearLayoutManager(mContext)
            recyclerView.layoutManager=mLayoutManager
            recyclerView.adapter=linearLayoutAdapter
            recyclerView.isSwipeItemMenuEnabled=true
        }
        // Both adapters and myFileEntity are emptied before either path refills them.
        myFileEntity.clear()
        adapter.data.clear()
        linearLayoutAdapter.data.clear()
        // Logged-in VIP users get the cloud page merged in resetAdapterData before anything is
        // shown. Everyone else sees the local rows of the current type, sorted by the current
        // sort.
        if (SpHelper["login_state", false] as Boolean && SpHelper["isVip", false] as Boolean) {
            // myFileEntity becomes the presenter's list object itself; the cloud page is merged
            // into it in resetAdapterData.
            myFileEntity = data as java.util.ArrayList<FileEntity>
            getCloudList(page)
        } else {
            // The same list object backs myFileEntity and both adapters, so the in-place sort
            // below reorders what they show.
            myFileEntity = data as java.util.ArrayList<FileEntity>
            adapter.replaceData(data)
            allFileEntity.clear()
            allFileEntity.addAll(myFileEntity)
            linearLayoutAdapter.replaceData(data)
            if (myFileEntity == null || myFileEntity!!.isEmpty()) {
                recyclerView.visibility = View.GONE
                emptyLayout.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                emptyLayout.visibility = View.GONE
                //按当前排序方式排序
                sort(currentSort)
            }
            // Closes the loading dialog and ends any running refresh or load-more.
            getCloudDataComplete()
        }
    }

    /**
     * Falls back to the rows already held. On page 1 both adapters are reset to them and the saved
     * type filter is applied again; later pages keep the current rows.
     */
    fun getCloudDataError() {
        allFileEntity.clear()
        allFileEntity.addAll(myFileEntity)
        if (page == 1) {
            adapter.setNewData(myFileEntity)
            linearLayoutAdapter.setNewData(myFileEntity)
            var index = 0
            // Finds the saved type's index, defaulting to 0 when no entry matches.
            for (i in 0 until docsAdapter.data.size) {
                if (docsAdapter.data[i].id == currentType) {
                    docsAdapter.data[i].isSelect = true
                    index = i
                }
            }
            docChoose(index)
        }
        adapter.notifyDataSetChanged()
        linearLayoutAdapter.notifyDataSetChanged()
    }

    /**
     * Converts each cloud result with FileEntity.cloud2FileEntity, then merges the page in
     * resetAdapterData.
     */
    fun getCloudDataSuccess(cloudList: CloudListResp) {
        val list = ArrayList<FileEntity>()
        cloudList.data?.run {
            // A page shorter than pageSize is treated as the last one. For example, 7 results with
            // pageSize 10 end load-more, while exactly 10 leave it open for another request. If
            // data is null, nothing is merged and the local rows show, as on an error.
            if (result.isNullOrEmpty() || this.result!!.size < pageSize) {
                smartRefresh.finishLoadMoreWithNoMoreData()
            } else {
                smartRefresh.setNoMoreData(false)
            }
            // A null result adds no rows, so only the local rows remain after the merge.
            for (i in 0 until (this.result?.size ?: 0)) {
                list.add(FileEntity.cloud2FileEntity(this.result!![i]))
            }
            resetAdapterData(list)
        } ?: getCloudDataError()

    }


    /**
     * Builds the cloud request from the current type and sort. Types 2 and 3 are swapped for the
     * server, 0, 1, 4 and 5 pass unchanged, and anything else becomes 10000.
     */
    private fun getCloudList(page: Int) {
        var type = when (currentType) {
            0 -> {
                0
            }
            1 -> {
                1
            }
            2 -> {
                3
            }
            3 -> {
                2
            }
            4 -> {
                4
            }
            5 -> {
                5
            }
            else -> {
                10000
            }
        }
        // Sort ids 0 to 5 map to an order and field; for example, currentSort 3 requests "asc" on
        // client_create_time. Any other id sends no request.
        when (currentSort) {
            0 -> {
                mPresenter.getCloudData("desc", "client_update_time", page, pageSize, type)
            }
            1 -> {
                mPresenter.getCloudData("asc", "client_update_time", page, pageSize, type)
            }
            2 -> {
                mPresenter.getCloudData("desc", "client_create_time", page, pageSize, type)
            }
            3 -> {
                mPresenter.getCloudData("asc", "client_create_time", page, pageSize, type)
            }
            4 -> {
                mPresenter.getCloudData("asc", "title_pinyin", page, pageSize, type)
            }
            5 -> {
                mPresenter.getCloudData("desc", "title_pinyin", page, pageSize, type)
            }
        }
    }

    /**
     * Merges a cloud page into myFileEntity by requestId. The newer copy wins, and on equal or
     * older cloud dates the local row stays. For example, local A at 100 against cloud A at 200
     * keeps the cloud A.
     */
    private fun resetAdapterData(list: ArrayList<FileEntity>) {
        // On page 1 the empty view depends only on the cloud page, before the merge.
        if (page == 1) {
            if (list == null || list.isEmpty()) {
                recyclerView.visibility = View.GONE
                emptyLayout.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                emptyLayout.visibility = View.GONE
            }
        }
        // newList starts as cloud rows followed by local rows, and matched duplicates are removed
        // from it below.
        val newList = ArrayList<FileEntity>()
        newList.addAll(list)
        newList.addAll(myFileEntity)
        // Iterators are used so matched rows can be removed from both lists during the walk.
        val localIt = myFileEntity.iterator()
        while (localIt.hasNext()) {
            val local = localIt.next()
            val cloudIt = list.iterator()
            while (cloudIt.hasNext()) {
                val cloud = cloudIt.next()
                if (local.requestId == cloud.requestId){
                    // A newer cloud copy replaces the local row: it is removed from myFileEntity,
                    // from storage together with its HttpImage records, and from newList.
                    if (cloud.updateDate > local.updateDate) {
                        localIt.remove()
                        local.httpImage?.run {
                            for (i in this) {
                                ObjectBox.remove(HttpImage::class.java, i)
                            }
                        }
                        ObjectBox.remove(FileEntity::class.java, local)
                        newList.remove(local)
                    } else {
                        // For multi-image rows (type 1), remote images missing locally, matched by
                        // requestId, are created, saved and added to the local row.
                        if (local.actionType == 1) {
                            val remoteImages = cloud.httpImage
                            val localIamges = local.httpImage
                            if (remoteImages != null && localIamges != null) {
                                val deleteList = ArrayList<HttpImage>()
                                val insertList = ArrayList<HttpImage>()

                                var contained = false
                                val iterator = remoteImages.iterator()
                                while (iterator.hasNext()) {
                                    val reImage = iterator.next()
                                    contained = false
                                    for (lcImage in localIamges) {
                                        if (reImage.requestId == lcImage.requestId) {
                                            contained = true
                                        }
                                    }
                                    if (!contained) {
                                        val image = HttpImage.create(
                                            reImage.imageId,
                                            reImage.imagePath,
                                            reImage.requestId,
                                            reImage.createTime,
                                            reImage.updateTime,
                                            reImage.appType,
                                            reImage.deviceId
                                        )
                                        ObjectBox.save(HttpImage::class.java, image)
                                        insertList.add(image)
                                    }
                                    contained = false
                                }
                                localIamges.removeAll(deleteList)
                                localIamges.addAll(insertList)
                                ObjectBox.remove(HttpImage::class.java, deleteList)
                                // The row is marked not saved locally, so the next open goes
                                // through dowloadImage and fetches the added pages.
                                local.isSaveLocal = false
                            }
                        }
                        // The cloud duplicate is dropped from list as well, so a later page
                        // appends only cloud rows with no local match.
                        cloudIt.remove()
                        newList.remove(cloud)
                    }

                }

            }
        }
        // Page 1 replaces the list with the merged result; later pages append the page's kept cloud
        // rows. allFileEntity is then refilled so the type filter in docChoose sees every row.
        if (page == 1) {
            myFileEntity = newList
        } else {
            // Load-more appends only the new page; newList already holds myFileEntity.
            myFileEntity.addAll(list)
        }
        allFileEntity.clear()
        allFileEntity.addAll(myFileEntity)
        if (page == 1) {
            adapter.setNewData(myFileEntity)
            linearLayoutAdapter.setNewData(myFileEntity)
            var index = 0
            for (i in 0 until docsAdapter.data.size) {
                if (docsAdapter.data[i].id == currentType) {
                    docsAdapter.data[i].isSelect = true
                    index = i
                }
            }
            docChoose(index)
        }
        adapter.notifyDataSetChanged()
        linearLayoutAdapter.notifyDataSetChanged()
    }

    /**
     * Closes the loading dialog and ends whichever of load-more and refresh is active.
     */
    fun getCloudDataComplete() {
        LoadingDialog.cancelDialogForLoading()
        if (smartRefresh.isLoading) {
            smartRefresh.finishLoadMore()
        }
        if (smartRefresh.isRefreshing) {
            smartRefresh.finishRefresh()
        }
    }

    /**
     * Records the row as a recent document, then opens the screen for its actionType, passing each
     * screen's request code unchanged.
     */
    private fun itemJump(itemData: FileEntity) {
        RecentDoc.setFileDoc(itemData)
        when (itemData.actionType) {
            0 -> {
                val intentData = IntentData()
                intentData.fromId = itemData.id
                intentData.imageUrls = itemData.imageUrls
                intentData.eventType = itemData.actionType
                intentData.name = itemData.fileName
                intentData.content = itemData.content
                intentData.secondEventType = itemData.secondActionType
                DisplayActivity.start(mContext, intentData, 42);
            }
            1 -> {
                MultiPictureActivity.start(mContext, itemData)
            }
            2 -> {
                val certificate = CertificateEntity()
                certificate.id = itemData.id
                certificate.eventType = itemData.actionType
                certificate.imageUrl = itemData.imageUrls
                certificate.waterMark = itemData.watermark
                certificate.name = itemData.fileName
                certificate.secondEventType = itemData.secondActionType
                CertificateDisplayActivity.start(mContext, certificate, 32);
            }
            3 -> {
                val intentData = IntentData()
                intentData.fromId = itemData.id
                intentData.imageUrls = itemData.imageUrls
                intentData.eventType = itemData.actionType
                intentData.name = itemData.fileName
                intentData.secondEventType = itemData.secondActionType
                intentData.content = itemData.content
                intentData.targetContent = itemData.targetContent
                intentData.languageType = itemData.language
                intentData.targetLanguage = itemData.targetLanguage
                TranslateActivity.start(mContext, intentData, 52);
            }
            4, 5 -> {
                val intentData = IntentData()
                intentData.fromId = itemData.id;
                intentData.imageUrls = itemData.imageUrls;
                intentData.eventType = itemData.actionType;
                intentData.officeUrl=itemData.officeUrl
                intentData.name=itemData.fileName
                OfficeActivity.start(mContext, intentData, 62);
            }
            else -> {
                // Unknown types open the multi-picture screen for more than one image and the
                // single display screen otherwise.
                if (itemData.imageUrls.size > 1) {
                    MultiPictureActivity.start(mContext, itemData)
                } else {
                    val intentData = IntentData()
                    intentData.fromId = itemData.id
                    intentData.imageUrls = itemData.imageUrls
                    intentData.eventType = itemData.actionType
                    intentData.name = itemData.fileName
                    intentData.content = itemData.content
                    intentData.secondEventType = itemData.secondActionType
                    DisplayActivity.start(mContext, intentData, 42);
                }
            }
        }
    }

    /**
     * Rows not saved locally download their images first and open in the callback; saved rows open
     * at once. Both branches act the same for every actionType.
     */
    private fun onItemToJump(itemData: FileEntity) {
        if (itemData.actionType == 1) {
            if (!itemData.isSaveLocal) {
                dowloadImage(itemData, object : DownLoadAllCallBack {
                    override fun success(itemData: FileEntity) {
                        itemJump(itemData)
                    }
                })
            } else {
                itemJump(itemData)
            }
            return
        }else {
            if (!itemData.isSaveLocal) {
                dowloadImage(itemData, object : DownLoadAllCallBack {
                    override fun success(itemData: FileEntity) {
                        itemJump(itemData)
                    }
                })
            } else {
                itemJump(itemData)
            }
        }
    }

    /**
     * Calls back once, after every image is either already on disk, marked deleted, or has been
     * fetched. Images that need no download are counted at once; the rest download on a background
     * coroutine and are counted on the main thread, so count has a single writer. For example, 3
     * images with 1 cached give count 1 in the loop and reach 3 after two downloads, then the
     * callback runs. With a null httpImage nothing happens and the callback never runs. With an
     * empty list the callback runs at once.
     */
    fun dowloadImage(itemData: FileEntity, callback: DownLoadAllCallBack) {
        val images = itemData.httpImage
        if (images != null) {
            var count = 0
            if (images.size == 0) {
                callback.success(itemData)
            }
            for (i in images.indices) {
                // The loading dialog is shown once, on the first image; downloaded closes it.
                if (i == 0) {
                    LoadingDialog.showDialogForLoading(activity)
                }
                if (EmptyUtil.isEmpty(images[i].filePath) && !images[i].isDelete) {
                    GlobalScope.launch {
                        val image = images[i]
                        try {
                            // The blocking get() runs on the GlobalScope coroutine, not the main
                            // thread.
                            val file = Glide.with(mContext).downloadOnly().load(image.imagePath).submit().get()
                            image.filePath = file.absolutePath
                        } catch (e: Exception) {
                            // A failed download marks the image deleted, so it still counts toward
                            // completion and downloaded skips it.
                            image.isDelete = true
                        }
                        // The image is saved with either its new file path or the deleted flag.
                        ObjectBox.save(HttpImage::class.java, image)
                        withContext(Dispatchers.Main) {
                            count++
                            if (count == images.size) {
                                downloaded(itemData, callback)
                            }
                        }
                    }
                } else {
                    count++
                    if (count == images?.size) {
                        downloaded(itemData, callback)
                    }
                }
            }
        }
    }


    /**
     * The downloaded pages become the file's images and the file is kept locally (as the
     * download listeners of this package do), so a cloud-only file opens and shares with them.
     */
    private fun downloaded(itemData: FileEntity, callback: DownLoadAllCallBack) {
        LoadingDialog.cancelDialogForLoading()
        // Keeps the paths of images that are not deleted and have a file. For example, 3 images
        // with one failed give 2 paths and imgUrl "p1;p2". With no paths the row is left
        // unchanged, but the callback still runs.
        val paths = itemData.httpImage!!.filter { !it.isDelete && EmptyUtil.isNotEmpty(it.filePath) }.map { it.filePath }
        if (paths.isNotEmpty()) {
            itemData.imageUrls = paths.toMutableList()
            itemData.imgUrl = paths.joinToString(";")
            itemData.isSaveLocal = true
            ObjectBox.save(FileEntity::class.java, itemData)
        }
        callback.success(itemData)
    }

    /**
     * Single completion callback used by dowloadImage and the share and open paths.
     */
    interface DownLoadAllCallBack {
        fun success(itemData: FileEntity)
    }

    //弹窗文档类型
    private fun showPopupWindow(v: View) {
        // A new view is inflated for each popup, so the decoration added below doesn't stack
        // across openings.
        val popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop, null, false)
        val blankView = popupWindowView.findViewById<View>(R.id.view_blank)
        // Focusable popup; closing it by any route rotates ivArrow back from -180 to 0 degrees
        // over 300 ms.
        val popupWindow = PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener(PopupWindow.OnDismissListener {
            popupWindow.dismiss()
            val animator = ivArrow.animate()
            animator.duration = 300.toLong()
            animator.rotation(0f)
            animator.start()
        })
        val recyclerView = popupWindowView.findViewById<RecyclerView>(R.id.recyclerView_doc)
        val linearLayoutManager = GridLayoutManager(mContext, 3)
        recyclerView.addItemDecoration(GridSpaceItemDecoration(dip2px(mContext!!, 10f).toInt(), 3))
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = docsAdapter

        // A tap on the blank area below the list dismisses the popup and resets the arrow.
        blankView.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                if (popupWindow.isShowing){
                    popupWindow.dismiss()
                    val animator = ivArrow.animate()
                    animator.duration = 300.toLong()
                    animator.rotation(0f)
                    animator.start()
                }

            }
        })
        // The listener is replaced on each opening so it dismisses the current popup. A tap makes
        // that entry the only selected one, stores its id as currentType, and filters with
        // docChoose.
        docsAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                for (i in 0 until docsAdapter.data.size) {
                    docsAdapter.data[i].isSelect = false
                }
                docsAdapter.data[position].isSelect = true
                currentType = docsAdapter.data[position].id
                docsAdapter.notifyDataSetChanged()
                spmOnClick("wendang_page_click_wendanshaixuan_${position+1}")
                popupWindow.dismiss()
                docChoose(position)
            }

        })
        popupWindow.showAsDropDown(v, 0, 0)
        val animator = ivArrow.animate()
        animator.duration = 300.toLong()
        animator.rotation(-180f)
        animator.start()
    }

    /**
     * Shows the rows of docs[position]'s type. 10000 shows allFileEntity itself, and any other id
     * gets a filtered copy; both adapters are refilled with the result.
     */
    private fun docChoose(position: Int) {
        tvSelectDocType.text = docs[position].name
        val files: ArrayList<FileEntity> = if (docs[position].id == 10000) {
            allFileEntity
        } else {
            getFiles(docs[position].id)
        }
        if (files == null || files.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }
        adapter.data.clear()
        adapter.addData(files)
        adapter.notifyDataSetChanged()
        linearLayoutAdapter.data.clear()
        linearLayoutAdapter.addData(files)
        linearLayoutAdapter.notifyDataSetChanged()
    }

    /**
     * Linear filter of allFileEntity on actionType that keeps the current order; it returns an
     * empty list when nothing matches.
     */
    private fun getFiles(actionType: Int): ArrayList<FileEntity> {
        var files = ArrayList<FileEntity>()
        for (i in allFileEntity.indices) {
            if (actionType == allFileEntity[i].actionType) {
                files.add(allFileEntity[i])
            }
        }
        return files
    }

    /**
     * 弹窗排序
     * @param v View
     */
    @SuppressLint("WrongConstant")
    private fun showPopupDocSort(v: View) {
        val popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_sort, null, false)
        val popupWindow = PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // The window is dimmed to 40% while the sort popup is open, and the dismiss listener
        // restores full opacity.
        backgroundAlpha(0.4f)
        val recyclerView = popupWindowView.findViewById<RecyclerView>(R.id.recyclerView_sorts)
        val cancle = popupWindowView.findViewById<TextView>(R.id.tv_cancle)
        val linearLayoutManager = LinearLayoutManager(mContext)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = docSortAdapter
        popupWindow.animationStyle = R.style.popupTopCorner
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                popupWindow.dismiss()
                backgroundAlpha(1.0f)
            }
        })
        cancle.setOnClickListener { popupWindow.dismiss() }
        // A tap makes the option the only selected one, saves its id as currentSort, and re-sorts
        // local rows; the analytics event uses the id plus one.
        docSortAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                for (i in 0 until docSortAdapter.data.size) {
                    docSortAdapter.data[i].isSelect = false
                }
                docSortAdapter.data[position].isSelect = true
                currentSort = docSortAdapter.data[position].id
                docSortAdapter.notifyDataSetChanged()
                popupWindow.dismiss()
                sort(docSortAdapter.data[position].id)
                spmOnClick("wendang_page_click_paixuanxuanze_${docSortAdapter.data[position].id+1}")
            }

        })
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }

    /**
     * 排序逻辑
     * @param id Int
     */
    private fun sort(id: Int) {
        // Ids 0 to 5 select update time (newest first or oldest first), create time (newest or
        // oldest), or pinyin (A to Z or Z to A). Most helpers reorder myFileEntity in place and
        // return it.
        val list = ArrayList<FileEntity>()
        when(id){
            0->{
                list.addAll(updateTimeSortDESC())
            }
            1->{
                list.addAll(updateTimeSortASC())
            }
            2->{
                list.addAll(createTimeSortDESC())
            }
            3->{
                list.addAll(createTimeSortASC())
            }
            4->{
                list.addAll(pingyinSortASC())
            }
            5->{
                list.addAll(pingyinSortDESC())
            }
        }
        // The chosen document type (10000 is all types) still holds after sorting.
        if (currentType != 10000) {
            list.retainAll { it.actionType == currentType }
        }
        // Both adapters get the same sorted list, keeping positions aligned for rename and the
        // swipe menu.
        adapter.replaceData(list)
        linearLayoutAdapter.replaceData(list)
        adapter.notifyDataSetChanged()
        linearLayoutAdapter.notifyDataSetChanged()

    }

    /**
     * 升序
     * @return MutableList<FileEntity>
     */
    private fun updateTimeSortASC(): MutableList<FileEntity> {
        // In-place bubble sort of myFileEntity by updateDate, ascending; only a strictly greater
        // date swaps, so equal dates keep their order. For example, [3,1,2] becomes [1,2,3] in the
        // first pass.
        var list = myFileEntity
        for (i in list.indices) {
            for (j in 0 until (list.size - i - 1)) {
                if (list[j].updateDate > list[j + 1].updateDate) {
                    val temp = list[j + 1]
                    list[j + 1] = list[j]
                    list[j] = temp
                }
            }
        }
        return list
    }

    /***
     * 降序
     * @return MutableList<FileEntity>
     */
    private fun updateTimeSortDESC(): MutableList<FileEntity> {
        // Same bubble sort with the comparison reversed: a strictly smaller updateDate moves
        // right, so the newest rows come first.
        var list = myFileEntity
        for (i in list.indices) {
            for (j in 0 until (list.size - i - 1)) {
                if (list[j].updateDate < list[j + 1].updateDate) {
                    val temp = list[j + 1]
                    list[j + 1] = list[j]
                    list[j] = temp
                }
            }
        }
        return list
    }

    /**
     * 拍摄日期升序
     * @return MutableList<FileEntity>
     */
    private fun createTimeSortASC(): MutableList<FileEntity> {
        // Bubble sort on createDate, ascending and in place, using the same swap rule as
        // updateTimeSortASC.
        var list = myFileEntity
        for (i in list.indices) {
            for (j in 0 until (list.size - i - 1)) {
                if (list[j].createDate > list[j + 1].createDate) {
                    val temp = list[j + 1]
                    list[j + 1] = list[j]
                    list[j] = temp
                }
            }
        }
        return list
    }

    /**
     * 拍摄日期降序
     * @return MutableList<FileEntity>
     */
    private fun createTimeSortDESC(): MutableList<FileEntity> {
        // Bubble sort on createDate, newest first and in place.
        var list = myFileEntity
        for (i in list.indices) {
            for (j in 0 until (list.size - i - 1)) {
                if (list[j].createDate < list[j + 1].createDate) {
                    val temp = list[j + 1]
                    list[j + 1] = list[j]
                    list[j] = temp
                }
            }
        }
        return list
    }

    /**
     * 升序
     * @return MutableList<FileEntity>
     */
    private fun pingyinSortASC(): MutableList<FileEntity> {
        // Collections.sort is stable and sorts myFileEntity itself with PinyinComparator.
        var list = myFileEntity
        Collections.sort(list, PinyinComparator())
        return list
    }

    /**
     * 降序
     * @return MutableList<FileEntity>
     */
    private fun pingyinSortDESC(): MutableList<FileEntity> {
        // Reverses the ascending result into a new list, so [a,b,c] becomes [c,b,a], while
        // myFileEntity keeps the ascending order.
        var list = pingyinSortASC()
        var sortList = ArrayList<FileEntity>()
        for (i in list.indices) {
            sortList.add(list[list.size - i - 1])
        }
        return sortList
    }

    private fun backgroundAlpha(bgalpha: Float) {
        val lp = activity!!.window.attributes
        // Window alpha ranges from 0 (transparent) to 1 (opaque); the sort popup uses 0.4 and
        // restores 1.0.
        lp.alpha = bgalpha; //0.0-1.0
        activity!!.window.attributes = lp;
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            hideSoftKeySpan()
        }
        // Returning false leaves the touch unconsumed, so child views still get it.
        return false
    }

    companion object {
        private const val REQUEST_CODE_VIP = 1001
        @JvmStatic
        fun newInstance() = FileFragment()
    }

    /**
     * Sticky subscription on the main thread, so a matching event posted before this fragment
     * registered is still delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onGetMessage(event: EventMessage<String>) {
        when (event.code) {
            EventKey.KEY_FILE_BOTTON_DIALOG_CLOSE -> {
                showDialog = false
            }
            EventKey.KEY_CLOUDING -> {
                // KEY_CLOUDING marks the row with the given requestId as state 1, and KEY_CLOUDED
                // as state 2.
                refreshCloudState(1, event.data as String)
            }
            EventKey.KEY_CLOUDED -> {
                refreshCloudState(2, event.data as String)
            }
            EventKey.KEY_FILE_CENTER_DIALOG_CLOSE -> {
                showAd = false
            }
        }
    }

    /**
     * Sets isCloud on every row whose requestId matches, in myFileEntity and in both adapters, and
     * redraws only the changed positions.
     */
    private fun refreshCloudState(state: Int, requestId: String) {
        for (i in myFileEntity.indices) {
            if (myFileEntity[i].requestId.equals(requestId)) {
                myFileEntity[i].isCloud = state
            }
        }
        for (i in adapter.data.indices) {
            if (adapter.data[i].requestId.equals(requestId)) {
                adapter.data[i].isCloud = state
                adapter.notifyItemChanged(i)
            }
        }
        for (i in linearLayoutAdapter.data.indices) {
            if (linearLayoutAdapter.data[i].requestId.equals(requestId)) {
                linearLayoutAdapter.data[i].isCloud = state
                linearLayoutAdapter.notifyItemChanged(i)
            }
        }
    }

    private fun hideSoftKeySpan() {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no view the token is null, so there is no window to hide the keyboard from.
        imm.hideSoftInputFromWindow(view?.windowToken, 0) //隐藏键盘

    }

    override fun onPause() {
        super.onPause()
        // Both dialogs are dismissed and the analytics page ends; onResume starts it again and
        // reloads everything.
        bottonDialog.dismiss()
        adDialog.dismiss()
        spmEndPage("wendang_page")

    }
}
