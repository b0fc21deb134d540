/*
 * Runs the membership purchase screen. It loads privileges, recommendations and packages through
 * VipPresenter, prices the chosen package against the user's coupon, and sends the order to Alipay
 * or WeChat. The presenter reports back through the public callback methods here, so the flow is
 * view to presenter to callback to views. onResume reloads VIP data, and that reload asks for
 * coupons only when the stored login flag is set; the coupon pricing depends on the package that
 * the reload preselected. Payment outcomes, retention events and back presses share the firstBack,
 * isBackRetain and isPayRetain state, which decides whether an ad dialog appears or the screen
 * closes.
 */
package com.talvovan.superocr.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.donkingliang.imageselector.utils.MD5Utils
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.superocr.utils.ChannelUtil
import com.talvovan.base.utils.EmptyUtil.isEmpty
import com.talvovan.base.utils.EmptyUtil.isNotEmpty
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.getAndroidId
import com.talvovan.base.utils.getIMEI
import com.talvovan.base.utils.showShortToast
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_AUTO_JUMP
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_BANNER
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_BOTTOM_DIALOG
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_CLOUD_OPEN
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_DIALOG
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_NEXT
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_RECYCLER_OPEN
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_TOP_ICON
import com.talvovan.ocr.utils.noZero
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.ocr.utils.save2Point
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.superocr.R
import com.talvovan.superocr.WebViewActivity
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.api.ProjectXNPlusAPI
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.entity.AdBean
import com.talvovan.superocr.entity.AppDataResp
import com.talvovan.superocr.entity.AppItemData
import com.talvovan.superocr.entity.DiscountEntity
import com.talvovan.superocr.entity.VipItemResp
import com.talvovan.superocr.global.EvnConfig
import com.talvovan.superocr.login.OneKeyLoginActivity
import com.talvovan.superocr.mine.adapter.MealAdapter
import com.talvovan.superocr.mine.adapter.PrivilegeAdapter
import com.talvovan.superocr.mine.adapter.RecommendAdapter
import com.talvovan.superocr.mine.entity.PackageItem
import com.talvovan.superocr.mine.entity.PayInfo
import com.talvovan.superocr.mine.entity.VipEntity
import com.talvovan.superocr.mine.entity.WeixinPayInfo
import com.talvovan.superocr.mine.presenter.VipPresenter
import com.talvovan.superocr.tools.utils.AppRouter
import com.talvovan.superocr.utils.getBuildVersion
import com.talvovan.superocr.utils.getPhoneModel
import com.talvovan.superocr.utils.getVersion
import com.talvovan.superocr.utils.spmEndPage
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmStartPage
import com.talvovan.superocr.widget.TitleBar
import com.talvovan.superocr.widget.VipAdDialog
import com.talvovan.superocr.widget.VipFinishDialog
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.commonsdk.statistics.common.DeviceConfig

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The BindEventBus marker goes with the onEvent override below. That override receives the WeChat
 * payment outcomes and the two retention events, so it is the way results reach this screen from
 * outside.
 */
@BindEventBus
class VipActivity : BaseAppActivity<VipActivity, VipPresenter>() {
    /**
     * Each view is looked up on first access and then cached by the lazy delegate. The non-private
     * views can be read by code outside this class, such as the listener and adapter classes that
     * are given this activity.
     */
    private val titleBar by lazy { findViewById<TitleBar>(R.id.title_bar) }
    private val llPrivilege by lazy { findViewById<LinearLayout>(R.id.ll_vip_privilege) }
    private val rvPrivilege by lazy { findViewById<RecyclerView>(R.id.rv_privilege) }
    private val llRecommended by lazy { findViewById<LinearLayout>(R.id.ll_recommended_users) }
    private val rvRecommend by lazy { findViewById<RecyclerView>(R.id.rv_recommend_user) }
    val rvSetMeal by lazy { findViewById<RecyclerView>(R.id.rv_setMeal) }
    val btnOpenVipNow by lazy { findViewById<TextView>(R.id.btn_open_vip_now) }
    private val tvVipPrivilege by lazy { findViewById<TextView>(R.id.tv_vip_privilege) }
    val tvMealHint by lazy { findViewById<TextView>(R.id.meal_int) }
    private val ivBanner by lazy { findViewById<ImageView>(R.id.banner) }
    val tvDiscount by lazy { findViewById<TextView>(R.id.tv_discount) }
    val tvDiscounHint by lazy { findViewById<TextView>(R.id.tv_discount_hint) }
    val tvPrice by lazy { findViewById<TextView>(R.id.tv_current_price) }
    val cbAgreement by lazy { findViewById<TextView>(R.id.cb_agreement) }
    /**
     * These adapters are assigned in initView, and getVipDataSuccess writes into them. initView
     * must therefore have run before any VIP data is delivered.
     */
    private lateinit var privilegeAdapter: PrivilegeAdapter
    lateinit var mealAdapter: MealAdapter
    private lateinit var recommendAdapter: RecommendAdapter

    private var data: VipEntity? = null
    override fun getLayoutResId(): Int = R.layout.activity_vip

    override fun createPresenter(): VipPresenter {
        return VipPresenter(this)
    }

    /**
     * viewMark must run early because it reads the launch extras into vipEntrance and
     * entranceType, and every later order and analytics event uses them. setCb fills the agreement
     * note once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(this, R.color.white)
        viewMark()
        setCb()
    }

    /**
     * Turns the short agreement note into a link. In the ten-character text the span runs from
     * index 2 to 10, which covers the two brackets and the six characters between them. Only the
     * bracketed title is drawn blue, without underline, and a tap opens EvnConfig.USER_AUTO_PAY.
     * The span does not receive taps without LinkMovementMethod.
     */
    private fun setCb() {
        val content = "详见《自动续费协议》"
        val spannableString = SpannableString(content)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = EvnConfig.USER_AUTO_PAY
                WebViewActivity.start(this@VipActivity,url,"自动续费协议")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#007AFF")
                ds.isUnderlineText = false
            }
        }, 2, 2 + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        cbAgreement.text = spannableString
        cbAgreement.movementMethod = LinkMovementMethod.getInstance()
    }
    /**
     * Both retention flags start false and are only ever set to true, by the VIP_FINISH_BUY_EVENT
     * and VIP_BUY_EVENT events. Once set, they stay set for this activity and are reported by
     * getParams and submitMark.
     */
    private var isBackRetain = false
    private var isPayRetain = false

    /**
     * The hardware back key is always consumed and behaves like the title-bar back button. While
     * firstBack is true, it asks the presenter for the position-5 ad instead of leaving. After
     * getAdComplete(5) clears the flag, the next press finishes. Other keys fall through to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (firstBack) {
                mPresenter.getAd(5)
            } else {
                finish()
            }

            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Wires views and listeners once. The meal list, coupon texts and banner image are filled
     * later by presenter callbacks.
     */
    override fun initView() {
        titleBar.setBtnBackClickListener(R.drawable.ic_back, object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                markPoint("vip_click", initViewClickMark)
                if (firstBack) {
                    mPresenter.getAd(5)
                } else {
                    finish()
                }
            }
        })
        titleBar.setTitleText("升级为高级会员")
        titleBar.setTitleTextStyle(R.color.color_19191A, 17)
        // The exchange entry appears only when the stored hasCode flag is true.
        // exchangeCodeSuccessed hides it again.
        val hasCode = SpHelper.get("hasCode", false) as Boolean
        if (hasCode) {
            titleBar.setRightTextVisibility(true)
            titleBar.setRightText("福利兑换")
            titleBar.setRightTextOnClickListener(ExchangeCodeListener(this@VipActivity))
        }
        tvDiscount.setOnClickListener(DiscountClickListener(this@VipActivity))
        privilegeAdapter = PrivilegeAdapter()
        rvPrivilege.layoutManager = GridLayoutManager(this, 4)
        rvPrivilege.adapter = privilegeAdapter
        recommendAdapter = RecommendAdapter()
        rvRecommend.layoutManager = LinearLayoutManager(this)
        rvRecommend.adapter = recommendAdapter

        // Packages scroll horizontally. MealAdapter is given this activity, and taps on child
        // views go to MealChildClickListener, which also holds the activity.
        mealAdapter = MealAdapter(this@VipActivity)
        val manager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        rvSetMeal.layoutManager = manager
        rvSetMeal.adapter = mealAdapter
        // The banner opens topBanner's url only after getAppDataSuccessed has stored an item.
        // While the fallback image is shown, topBanner stays null and taps do nothing.
        ivBanner.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                topBanner?.let {
                    AppRouter.appStart(this@VipActivity, it.url, 1)
                }
            }
        })
        mealAdapter.setOnItemChildClickListener(MealChildClickListener(this@VipActivity))
        // Scans every package and keeps the last one flagged isSelected. With none selected, a
        // toast asks for a choice instead of opening the order sheet.
        btnOpenVipNow.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val mealList = mealAdapter.data
                var item: PackageItem? = null
                for (i in mealList.indices) {
                    if (mealList[i].isSelected) {
                        item = mealList[i]
                    }
                }

                if (item == null) {
                    showToast("请选择套餐")
                } else {
                    markPoint("vip_click", MealMarkLambda(item))
                    showPopupDocSort(btnOpenVipNow, item)
                }
            }
        })
    }


    /**
     * VIP state here is the flag stored under isVip, which defaults to false. payVipSuccessed and
     * a RESULT_OK for REQUEST_CODE are the places in this class that set it.
     */
    private fun isVip(): Boolean {
        return SpHelper.get("isVip", false) as Boolean
    }

    /**
     * Dims the whole activity window through its alpha. showPopupDocSort passes 0.4 when the order
     * sheet opens, and the sheet's dismiss listener restores 1.
     */
    private fun backgroundAlpha(bgalpha: Float) {
        val lp: WindowManager.LayoutParams = getWindow().getAttributes()
        lp.alpha = bgalpha //0.0-1.0
        window.setAttributes(lp)
    }

    /**
     * Builds and shows the order sheet for one package. It is a focusable, full-width popup placed
     * at the bottom of the screen, showing the package name and price, the coupon line, the amount
     * to pay and a WeChat or Alipay choice. It reads currentDiscount as setDiscountList last left
     * it rather than working out coupons for meal. It is opened both by the buy button and by
     * setMeal.
     */
    private fun showPopupDocSort(v: View, meal: PackageItem) {
        val popupView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_order_info, null, false)
        backgroundAlpha(0.4f)
        val sort = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupView.measure(0, 0)
        val cancle = popupView.findViewById<TextView>(R.id.tv_close)
        val packageName = popupView.findViewById<TextView>(R.id.tv_package_name)
        val popCbAgree = popupView.findViewById<TextView>(R.id.pop_cb_agreement)
        val packagePrice = popupView.findViewById<TextView>(R.id.tv_package_price)
        val discountName = popupView.findViewById<TextView>(R.id.discount_name)
        val discountPrice = popupView.findViewById<TextView>(R.id.discount_price)
        val lastPrice = popupView.findViewById<TextView>(R.id.last_price)
        val popPrice = popupView.findViewById<TextView>(R.id.tv_pop_price)
        val popDiscountHint = popupView.findViewById<TextView>(R.id.tv_pop_discount_hint)
        val popBuyNow = popupView.findViewById<TextView>(R.id.btn_pop_buy_now)
        val llWxPay = popupView.findViewById<LinearLayout>(R.id.ll_wx_pay)
        val llAliPay = popupView.findViewById<LinearLayout>(R.id.ll_ali_pay)
        val wxCheckBox = popupView.findViewById<CheckBox>(R.id.wx_checkbox)
        val aliCheckBox = popupView.findViewById<CheckBox>(R.id.ali_checkbox)
        sort.animationStyle = R.style.popupTopCorner
        sort.isOutsideTouchable = true
        // Same link treatment as setCb. Here four characters come before the bracketed title, so
        // the span runs from 4 to 12.
        val content = "我已阅读《自动续费协议》，知晓并同意会员到期后将自动续费，可以随时取消。"
        val spannableString = SpannableString(content)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = EvnConfig.USER_AUTO_PAY
                WebViewActivity.start(this@VipActivity,url,"自动续费协议")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#007AFF")
                ds.isUnderlineText = false
            }
        }, 4, 4 + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        popCbAgree.text = spannableString
        popCbAgree.movementMethod = LinkMovementMethod.getInstance()
        // The agreement line is shown only for packageType 1, the same type that submitMark
        // reports as is_continue.
        if (meal.packageType == 1) popCbAgree.visibility = View.VISIBLE else popCbAgree.visibility = View.GONE
        packageName.text = meal.title
        packagePrice.text = "${meal.money}元"
        // The deduction follows the same rules as setDiscountList. For a package whose money is
        // 30: prize_give_1 takes off 0 and leaves 30.0. prize_price_1 takes off money minus 1,
        // which is 29, leaving 1.0. Any other tab takes off prizeMoney, so a 5 leaves 25.0.
        // Without a coupon, the deduction stays 0.
        var disPrice = 0f
        if (isNotEmpty(currentDiscount)) {
            currentDiscount?.let {
                when (it.prizeTab) {
                    "prize_give_1" -> {
                        disPrice = 0f
                        popDiscountHint.text = "共减0元"
                    }
                    "prize_price_1" -> {
                        disPrice = meal.money.toFloat() - 1
                        popDiscountHint.text = "共减${disPrice.toString()}元"
                    }
                    else -> {
                        disPrice = it.prizeMoney.toFloat()
                        popDiscountHint.text = "共减${noZero(it.prizeMoney)}元"
                    }
                }
                discountName.text = it.prizeTitle
                discountPrice.text = "-¥${save2Point(disPrice.toString())}"
            }
        } else {
            discountName.text = "暂无优惠券"
            discountPrice.text = "-¥0.00"
            popDiscountHint.text = "共减0元"
        }
        // Both price fields show the same difference as a plain Float string, such as 25.0. Only
        // the deduction line goes through save2Point.
        lastPrice.text = "${(meal.money.toFloat() - disPrice)}"


        popPrice.text = "${(meal.money.toFloat() - disPrice)}"

        // However the sheet closes, full window alpha comes back, pairing with the
        // backgroundAlpha(0.4f) call above.
        sort.setOnDismissListener { backgroundAlpha(1f); sort.dismiss() }
        cancle.setOnClickListener(PopupCloseListener(sort))
        llWxPay.setOnClickListener(WxPayClickListener(wxCheckBox, aliCheckBox))
        llAliPay.setOnClickListener(AliPayClickListener(aliCheckBox, wxCheckBox))
        popBuyNow.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // A purchase needs the stored login flag. When the flag is false, isLogin starts
                // the one-key login for LOGIN_REQUEST_CODE and nothing is ordered.
                // onActivityResult reloads VIP data once the flag is set.
                if (!isLogin()) {
                    return
                }
                markPoint("vip_detail_click", PopupBuyMark)
                // This block is analytics only. packageType 1 packages log the even-numbered click
                // ids and other packages log the odd ones, for 1, 3 and 12 months. Any other month
                // count logs no per-package id, while the kaitongVIP click is always sent.
                if (meal.packageType==1){
                    when (meal.month){
                        1 -> {
                            spmOnClick("huiyuan_page_click_goumaihuiyuan_2")
                        }
                        3 -> {
                            spmOnClick("huiyuan_page_click_goumaihuiyuan_4")
                        }
                        12 -> {
                            spmOnClick("huiyuan_page_click_goumaihuiyuan_6")
                        }
                    }
                }else{
                    when (meal.month){
                        1 -> {
                            spmOnClick("huiyuan_page_click_goumaihuiyuan_1")
                        }
                        3 -> {
                            spmOnClick("huiyuan_page_click_goumaihuiyuan_3")
                        }
                        12 -> {
                            spmOnClick("huiyuan_page_click_goumaihuiyuan_5")
                        }
                    }
                }
                spmOnClick("huiyuan_page_click_kaitongVIP")
                // WeChat is the default. Only a checked Alipay box switches type to 1, and the
                // same value picks the pay_method text in submitMark.
                var type = 0
                if (aliCheckBox.isChecked) {
                    type = 1
                }

                // Alipay route: the order body goes to subPay. With a coupon, the package id comes
                // from the coupon's prizePackage instead of meal. aliPay is the method here that
                // starts the Alipay SDK with a PayInfo reply.
                if (type==1){
                    submitMark(1,meal)
                    if (isNotEmpty(currentDiscount)) {
                        currentDiscount?.let {
                            mPresenter.subPay(getParams(it.prizePackage.id))
                        }
                    } else {
                        mPresenter.subPay(getParams(meal.id))
                    }
                }else{
                    // WeChat route: packages with canContract go through getWeChatSign, passing
                    // the coupon's prizeId or an empty string. Other packages go through
                    // subWexinPay. A coupon whose prizePackage or id is null sends an empty
                    // package id. Nothing is sent when meal has no id.
                    submitMark(0,meal)
                    if (isNotEmpty(meal) && isNotEmpty(meal.id)) {
                        if (meal.canContract) {
                            if (isNotEmpty(currentDiscount)) {
                                currentDiscount?.let {
                                    val id = currentDiscount?.prizePackage?.id
                                    mPresenter.getWeChatSign(id ?: "", it.prizeId)
                                }
                            } else {
                                mPresenter.getWeChatSign(meal.id, "")
                            }
                        } else {
                            if (isNotEmpty(currentDiscount)) {
                                currentDiscount?.let {
                                    val id = currentDiscount?.prizePackage?.id
                                    mPresenter.subWexinPay(getParams(id ?: ""))
                                }
                            } else {
                                mPresenter.subWexinPay(getParams(meal.id))
                            }
                        }
                    }
                }
               // The sheet closes as soon as the request is handed to the presenter. Payment
               // outcomes appear later as toasts, not in this popup.
               sort.dismiss()
            }
        })
        markPoint("vip_detail_view", PopupViewMark(meal))

        sort.showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Builds the order body for subPay and subWexinPay. The IMEI value goes out twice: MD5-hashed
     * under imei and raw under imei_original. The uuid appears under both uuid and NDPlus_uuid.
     * The retention flags become "1" or "0", upload_time is the current epoch milliseconds, and
     * prizeId is added only while a coupon is selected.
     */
    private fun getParams(packageId: String): HashMap<String, String> {
        val map = hashMapOf<String, String>()
        map["packageId"] = packageId
        map["uuid"] = ProjectXNPlusAPI.getInstance().uuid
        map["imei"] = MD5Utils.md5(getIMEI(this))
        map["android_id"] = getAndroidId(this)
        map["oaid"] = DeviceConfig.getOaid(this)
        map["os_system"] = "1"
        map["message_id"] = "1"
        map["os_version"] = getBuildVersion()
        map["phone_model"] = getPhoneModel()
        map["market_name"] = ChannelUtil.getChannel(mContext)
        map["imei_original"] = getIMEI(this)
        map["upload_time"] = System.currentTimeMillis().toString()
        map["product_name"] = "3011"
        map["app_id"] = "301101"
        map["app_version"] = getVersion(this).toString()
        map["NDPlus_uuid"] = ProjectXNPlusAPI.getInstance().uuid
        map["vip_entrance"] = vipEntrance
        map["entrance_type"] = entranceType
        map["is_back_retain"] = if (isBackRetain) "1" else "0"
        map["is_pay_retain"] = if (isPayRetain) "1" else "0"
        if(isNotEmpty(currentDiscount)){
            map["prizeId"] = currentDiscount!!.prizeId
        }
        return map
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs in a coroutine off the main thread, and
     * aliPayResult later returns to it with runOnUiThread. A code other than "0" skips payment and
     * shows the server message.
     */
    fun aliPay(result: PayInfo) {
        if (result.code == "0") {
            GlobalScope.launch {
                val payTask = PayTask(this@VipActivity)
                val authResult = payTask.payV2(result.data.result, true)
                Log.i("msp", authResult.toString())
                aliPayResult(authResult)
            }
        } else {
            showToast(result.msg)
        }
    }

    /**
     * Stops on a code other than "0" or when WeChat is not installed. Otherwise it copies the
     * seven signed order fields from the reply into a PayReq unchanged and sends it. This method
     * only sends the request; onEvent reacts to the WX_PAY_* event codes.
     */
    fun wechatPay(result: WeixinPayInfo) {
        if (result.code != "0") {
            showShortToast(result.msg)
            return
        }
        val api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER")
        if (!api.isWXAppInstalled) {
            showShortToast("未安装微信")
            return
        }
        val req = PayReq()
        req.appId = result.data.result.appId
        req.partnerId = result.data.result.partnerId
        req.prepayId = result.data.result.prepayId
        req.packageValue = result.data.result.packageValue
        req.nonceStr = result.data.result.nonceStr
        req.timeStamp = result.data.result.timeStamp
        req.sign = result.data.result.sign
        api.sendReq(req)
    }

    /**
     * Used by the contract route in place of a PayReq. The signId is passed as pre_entrustweb_id
     * in a business-webview request, after the same install check as wechatPay.
     */
    fun wechatSignUpPay(signId: String) {
        val api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER")
        if (!api.isWXAppInstalled) {
            showShortToast("未安装微信")
            return
        }
        val req = WXOpenBusinessWebview.Req()
        req.businessType = 12
        val queryInfo = hashMapOf<String, String>()
        queryInfo["pre_entrustweb_id"] = signId
        req.queryInfo = queryInfo
        api.sendReq(req)
    }

    /**
     * WeChat failure and cancel both lead to payVipError, which may bring up a retention ad.
     * Success stores the VIP flag and reloads. The two retention events carry an Int that is
     * passed to getVipPackItem, and the matching retention flag is set first so the next order
     * reports it.
     */
    override fun <T> onEvent(event: EventMessage<T>) {
        super.onEvent(event)
        when (event.code) {
            EventKey.WX_PAY_ERROR -> {
                showToast("支付失败")
                payVipError()
            }
            EventKey.WX_PAY_CANCLE -> {
                showToast("支付取消")
                payVipError()
            }
            EventKey.WX_PAY_SUCCESSED -> {
                showToast("支付成功")
                payVipSuccessed()
            }
            EventKey.VIP_FINISH_BUY_EVENT -> {
                isBackRetain = true
                mPresenter.getVipPackItem(event.data as Int)
            }
            EventKey.VIP_BUY_EVENT -> {
                isPayRetain = true
                mPresenter.getVipPackItem(event.data as Int)
            }
        }
    }

    /**
     * Only resultStatus "9000" counts as paid; every other status is handled as a failure. Both
     * branches touch the UI, so they hop to the main thread from the coroutine started in aliPay.
     */
    private fun aliPayResult(result: Map<String, String>) {
        val payResult = PayResult(result)
        if (payResult.resultStatus == "9000") {
            runOnUiThread {
                showToast("支付成功")
                payVipSuccessed()
            }
        } else {
            runOnUiThread {
                showToast("支付失败")
                payVipError()
            }
        }
    }

    /**
     * Stores the VIP flag locally before reloading. That way isVip, onResume and payVipError
     * already see the new state.
     */
    fun payVipSuccessed() {
        SpHelper.put("isVip", true)
        mPresenter.getVipData()
    }

    /**
     * The position-1 ad, which setAd shows as a VipAdDialog, is requested only for users not
     * stored as VIP.
     */
    fun payVipError() {
        if (!isVip()) {
            mPresenter.getAd(1)
        }
    }

    /**
     * Request code checked in onActivityResult. A RESULT_OK for it marks the user as VIP and
     * reloads.
     */
    private val REQUEST_CODE = 6000
    /**
     * VIP data is fetched again on every resume, so coming back from login, payment or the
     * agreement page refreshes the screen. The page-start name depends on the VIP flag at this
     * moment, and onPause picks its end name the same way.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.getVipData()
        if (isVip()) {
            spmStartPage("huiyuan2_page")
        } else {
            spmStartPage("huiyuan_page")
        }
    }

    /**
     * For the login request the result code is ignored. The stored login_state flag alone decides
     * whether VIP data is reloaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    SpHelper.put("isVip", true)
                    mPresenter.getVipData()
                }
            }
            LOGIN_REQUEST_CODE ->{
                val isLogin = SpHelper.get("login_state",false) as Boolean
                if (isLogin) {
                    mPresenter.getVipData()
                }
            }
        }
    }

    /**
     * The first application of the first result becomes topBanner, and its icon is loaded. An
     * empty result list or application list falls back to the bundled banner image. A null data
     * leaves the banner unchanged.
     */
    fun getAppDataSuccessed(result: AppDataResp) {
        result.data?.let {
            if (isNotEmpty(it.result)){
                if (isNotEmpty(it.result[0].applications)){
                    topBanner = it.result[0].applications[0]
                    GlideWrapper.with(this).load(topBanner?.icon).into(ivBanner)
                }else{
                    GlideWrapper.with(this).load(R.drawable.banner).into(ivBanner)
                }
            }else{
                GlideWrapper.with(this).load(R.drawable.banner).into(ivBanner)
            }
        }
    }

    fun getAppDataError() {
        GlideWrapper.with(this).load(R.drawable.banner).into(ivBanner)
    }

    /**
     * After a code is redeemed, the exchange entry is hidden and VIP data is reloaded to reflect
     * the redemption.
     */
    fun exchangeCodeSuccessed() {
        titleBar.setRightTextVisibility(false)
        mPresenter.getVipData()
    }

    /**
     * Coupon state. discountData maps a package id to its coupons, currentDiscountList holds those
     * for currentPackageItem, and currentDiscount is the first of them or null. currentPackageItem
     * is public and lateinit, so readers here check isInitialized before using it.
     */
    var currentDiscount: DiscountEntity? = null
    private var discountData: HashMap<String, ArrayList<DiscountEntity>> = hashMapOf()
    var currentDiscountList: ArrayList<DiscountEntity> = arrayListOf()
    lateinit var currentPackageItem: PackageItem
    /**
     * Keeps the whole map so that setDiscountList can run again for another package without a new
     * request.
     */
    fun setDiscount(map: HashMap<String, ArrayList<DiscountEntity>>) {
        discountData = map
        setDiscountList()
    }

    /**
     * Recomputes the coupon line and the price for currentPackageItem. The state is reset first,
     * so a package without coupons never keeps the previous package's coupon. Only the first
     * coupon in the list is applied, with the three prizeTab rules used by the order sheet. If the
     * id maps to an empty list, the hint and coupon texts stay as they were while the price falls
     * back to the full amount.
     */
    fun setDiscountList() {
        currentDiscountList.clear()
        currentDiscount = null
        // No package came back, so there is nothing to price.
        if (!::currentPackageItem.isInitialized) return
        var discountPrice = 0f
        if (isNotEmpty(currentPackageItem.id) && discountData.containsKey(currentPackageItem.id)) {
            discountData[currentPackageItem.id]?.let {
                currentDiscountList.addAll(it)
                if (isNotEmpty(currentDiscountList)) {
                    when (currentDiscountList[0].prizeTab) {
                        "prize_give_1" -> {
                            discountPrice = 0f
                            tvDiscounHint.text = "共减0元"
                        }
                        "prize_price_1" -> {
                            discountPrice = currentPackageItem.money.toFloat() - 1
                            tvDiscounHint.text = "共减${discountPrice.toString()}元"
                        }
                        else -> {
                            discountPrice = currentDiscountList[0].prizeMoney.toFloat()
                            tvDiscounHint.text = "共减${noZero(currentDiscountList[0].prizeMoney)}元"
                        }
                    }

                    tvDiscount.text = currentDiscountList[0].prizeTitle
                    currentDiscount = currentDiscountList[0]
                }
            }
        } else {
            tvDiscounHint.text = "共减0元"
            tvDiscount.text = "暂无优惠券"
        }
        // For example, money 30 with a prizeMoney of 5 displays 25.0.
        tvPrice.text = "${(currentPackageItem.money.toFloat() - discountPrice)}"
    }


    private var topBanner: AppItemData? = null

    /**
     * firstBack stays true until getAdComplete(5) runs. Until then, every back press asks for the
     * position-5 ad again.
     */
    private var firstBack = true
    /**
     * Position 1 is the ad after a failed or cancelled payment, and position 5 is the ad on
     * leaving. Either dialog needs both a picture and a vip package, and it is given that
     * package's id. For position 5, a missing ad closes the activity at once, so the first back
     * still leaves when there is nothing to show.
     */
    fun setAd(data: AdBean?, position: Int) {
        if (position == 1) {
            data?.let {
                if (isNotEmpty(it.pic) && it.vip != null) {
                    markPoint("vip_popup_view", AdPopupMark)
                    VipAdDialog(this).setUrl(it.pic).setPackItemId(it.vip.id).show()
                    spmOnCustomEvent("huiyuan_page_custom_lanjietanchuang")
                }
            }

        } else if (position == 5) {
            if (data == null || isEmpty(data.pic) || data.vip == null) {
                finish()
            }

            data?.let {
                if (isNotEmpty(it.pic) && it.vip != null) {
                    spmOnCustomEvent("huiyuan_page_custom_lanjietanchuang2")
                    markPoint("vip_popup_view", AdFinishMark)
                    VipFinishDialog(this).setUrl(it.pic).setPackItemId(it.vip.id).show()
                }
            }
        }
    }

    /**
     * Only position 5 changes state here. After it, back presses finish without asking for an ad
     * again.
     */
    fun getAdComplete(position: Int) {
        if (position == 5) {
            firstBack = false
        }
    }

    /**
     * The first load fetches only the banner data. VIP content comes from onResume.
     */
    override fun initData() {
        mPresenter.getAppData()
    }

    /**
     * Opens the order sheet for the package in the reply, anchored like the buy button. A null
     * data does nothing.
     */
    fun setMeal(t: VipItemResp) {
        t.data?.let {
            showPopupDocSort(btnOpenVipNow, it.result)
        }
    }

    /**
     * Refreshes the screen from a VIP payload. Privileges and recommendations are hidden when
     * empty and otherwise replaced. The meal list is cleared, then filled with notVipPackages when
     * the stored flag says VIP and that list is non-empty, and with packages otherwise. The first
     * entry is preselected and becomes currentPackageItem, which then drives the agreement note,
     * the button text and the hint.
     */
    fun getVipDataSuccess(data: VipEntity) {
        this.data = data
        if (isEmpty(data.interests)) {
            llPrivilege.visibility = View.GONE
        } else {
            // The number shown is the count of interests minus one. For example, 5 interests fill
            // the placeholder with 4.
            tvVipPrivilege.text = String.format(resources.getString(R.string.vip_privilege), data.interests.size - 1)
            llPrivilege.visibility = View.VISIBLE
            // Each resume fetches the content again: the rows are replaced, not added.
            privilegeAdapter.data.clear()
            privilegeAdapter.addData(data.interests)
            privilegeAdapter.notifyDataSetChanged()
        }
        if (isEmpty(data.recommends)) {
            llRecommended.visibility = View.GONE
        } else {
            llRecommended.visibility = View.VISIBLE
            recommendAdapter.data.clear()
            recommendAdapter.addData(data.recommends)
            recommendAdapter.notifyDataSetChanged()
        }
        mealAdapter.data.clear()
        mealAdapter.notifyDataSetChanged()
        // Both branches require packages to be non-empty, even when notVipPackages is the list
        // that gets shown.
        if (data.vip?.packages != null && data.vip.packages.isNotEmpty()) {
            if (isVip() && isNotEmpty(data.vip.notVipPackages)) {
                data.vip.notVipPackages[0].isSelected = true
                currentPackageItem = data.vip.notVipPackages[0]
                if (currentPackageItem.packageType == 1) {
                    cbAgreement.visibility = View.VISIBLE
                } else {
                    cbAgreement.visibility = View.GONE
                }
                if (isEmpty(data.vip.notVipPackages[0].buttonText)) {
                    btnOpenVipNow.text = resources.getString(R.string.open_vip_member)
                } else {
                    btnOpenVipNow.text = data.vip.notVipPackages[0].buttonText
                }
                if (isNotEmpty(data.vip.notVipPackages[0].intro)){
                    tvMealHint.visibility = View.VISIBLE
                }else{
                    tvMealHint.visibility = View.GONE
                }
                tvMealHint.text = if (isNotEmpty(data.vip.notVipPackages[0].intro))data.vip.notVipPackages[0].intro else ""
                // MealAdapter's layout mode follows the count: 1 package gives type 0, 2 give type
                // 1, and 3 or more give type 2.
                when (data.vip.notVipPackages.size) {
                    1 -> {
                        mealAdapter.type = 0
                    }
                    2 -> {
                        mealAdapter.type = 1
                    }
                    else -> mealAdapter.type = 2
                }
                mealAdapter.addData(data.vip.notVipPackages)
                mealAdapter.notifyDataSetChanged()
            } else if (isNotEmpty(data.vip.packages)) {
                data.vip.packages[0].isSelected = true
                currentPackageItem = data.vip.packages[0]
                if (currentPackageItem.packageType == 1) {
                    cbAgreement.visibility = View.VISIBLE
                } else {
                    cbAgreement.visibility = View.GONE
                }
                if (isEmpty(data.vip.packages[0].buttonText)) {
                    btnOpenVipNow.text = resources.getString(R.string.open_vip_member)
                } else {
                    btnOpenVipNow.text = data.vip.packages[0].buttonText
                }
                if (isNotEmpty(data.vip.packages[0].intro)){
                    tvMealHint.visibility = View.VISIBLE
                }else{
                    tvMealHint.visibility = View.GONE
                }
                tvMealHint.text = if (isNotEmpty(data.vip.packages[0].intro))data.vip.packages[0].intro else ""
                when (data.vip.packages.size) {
                    1 -> {
                        mealAdapter.type = 0
                    }
                    2 -> {
                        mealAdapter.type = 1
                    }
                    else -> mealAdapter.type = 2
                }
                mealAdapter.addData(data.vip.packages)
                mealAdapter.notifyDataSetChanged()
            }
        }
        // Coupons are requested only when logged in. Otherwise the price is the full amount, for
        // example money 30 shown as 30.0, and it is left untouched when no package was chosen.
        val isLogin = SpHelper.get("login_state",false) as Boolean
        if (isLogin){
            mPresenter.getDiscount()
        }else{
            tvDiscounHint.text = "共减0元"
            tvDiscount.text = "暂无优惠券"
            if (::currentPackageItem.isInitialized) tvPrice.text = currentPackageItem.money.toFloat().toString()
        }

    }

    /**
     * This check has a side effect. When the stored flag is false, it launches the one-key login
     * for a result and returns false, so callers simply stop.
     */
    private fun isLogin(): Boolean {
        val isLogin = SpHelper.get("login_state", false) as Boolean
        if (!isLogin) {
            OneKeyLoginActivity.start(this, "vip", LOGIN_REQUEST_CODE)
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Ends the same analytics page that onResume started, chosen by the current VIP flag.
     */
    override fun onPause() {
        super.onPause()
        if (isVip()){
            spmEndPage("huiyuan2_page")
        }else{
            spmEndPage("huiyuan_page")
        }
    }

    /**
     * 提交订单
     */
    private fun submitMark(type: Int, meal: PackageItem){
        // Order-submit analytics carrying the package terms, pay method and retention flags. type
        // 1 means Alipay and anything else means WeChat, matching the sheet's type value.
        markPoint("vip_order_submit"){
            it.put("vip_entrance",vipEntrance)
            it.put("entrance_type",entranceType)
            it.put("goods_name",meal.title)
            it.put("is_continue",meal.packageType == 1)
            it.put("goods_term",meal.month)
            it.put("goods_price", meal.money)
            it.put("is_back_retain",isBackRetain)
            it.put("is_pay_retain",isPayRetain)
            it.put("pay_method",if (type == 1)"支付宝" else "微信")
        }
    }

    /**
     * Entrance labels that viewMark fills from the launch extras. getParams and submitMark send
     * them with every order, and unknown codes leave them as empty strings.
     */
    private var vipEntrance = ""
    private var entranceType = ""
    /**
     * Maps the FROM_PAGE and VIEW_TYPE extras, which both default to 0, to entrance labels and
     * logs the page view. The extras put in by startAnim are the ones read here.
     */
    private fun viewMark(){
        val fromId= intent.getIntExtra("FROM_PAGE",0)
        val viewType= intent.getIntExtra("VIEW_TYPE",0)
        vipEntrance = when(fromId){
            6 -> "裁剪页"
            4 -> "文件页"
            5 -> "我的"
            1 -> "首页"
            2 -> "应用页"
            else -> ""
        }
        entranceType = when(viewType){
            VIP_VIEW_TYPE_TOP_ICON -> "右上角运营位"
            VIP_VIEW_TYPE_BANNER -> "banner"
            VIP_VIEW_TYPE_DIALOG -> "弹框"
            VIP_VIEW_TYPE_BOTTOM_DIALOG -> "悬浮框"
            VIP_VIEW_TYPE_AUTO_JUMP -> "3秒后跳转"
            VIP_VIEW_TYPE_NEXT -> "下一步"
            VIP_VIEW_TYPE_CLOUD_OPEN -> "立即上传云端"
            VIP_VIEW_TYPE_RECYCLER_OPEN -> "恢复文件"
            else -> ""
        }

        markPoint("vip_view"){
            it.put("entrance_type",entranceType)
            it.put("vip_entrance",vipEntrance)
        }
    }

    companion object{
        private const val LOGIN_REQUEST_CODE = 10000
        private const val KEY_DATA_ID = "meal_id"
        /**
         * Launch helper: puts in the page and view-type codes that viewMark reads, then applies
         * the slide animation. The caller must be an Activity because overridePendingTransition is
         * called on it.
         */
        fun startAnim(context: Activity,page: Int,fromType: Int) {
            val intent = Intent(context, VipActivity::class.java)
            intent.putExtra("FROM_PAGE", page)
            intent.putExtra("VIEW_TYPE", fromType)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.translate_dialog_in, R.anim.translate_dialog_out)
        }
    }
}
