/*
 * Shows one membership package's price and title, lets the user pick a payment method, and starts
 * an Alipay payment, a WeChat payment or a WeChat sign-up depending on the choice and the package.
 * The package comes either as a serialized extra or as an id that the presenter resolves and hands
 * back through setMeal. The presenter replies through aliPay, wechatPay and wechatSignUpPay, and
 * later outcomes arrive as event messages in onEvent. Every exit path calls finish, most after
 * setting either RESULT_OK or PAY_ERROR_CODE for the caller that started this screen for a result.
 */
package com.talvovan.superocr.mine

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.donkingliang.imageselector.utils.MD5Utils
import com.talvovan.base.entity.EventMessage
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.superocr.utils.ChannelUtil
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.getAndroidId
import com.talvovan.base.utils.getIMEI
import com.talvovan.base.utils.showShortToast
import com.talvovan.base.utils.showToast
import com.talvovan.superocr.R
import com.talvovan.superocr.api.ProjectXNPlusAPI
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.entity.VipItemResp
import com.talvovan.superocr.mine.adapter.PayMethodAdpter
import com.talvovan.superocr.mine.entity.PackageItem
import com.talvovan.superocr.mine.entity.PayInfo
import com.talvovan.superocr.mine.entity.PayMethod
import com.talvovan.superocr.mine.entity.WeixinPayInfo
import com.talvovan.superocr.mine.presenter.ChargePresenter
import com.talvovan.superocr.utils.getBuildVersion
import com.talvovan.superocr.utils.getPhoneModel
import com.talvovan.superocr.utils.getVersion
import com.talvovan.superocr.utils.spmEndPage
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmStartPage
import com.talvovan.superocr.widget.TitleBar
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.commonsdk.statistics.common.DeviceConfig
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@BindEventBus
class ChargeActivity : BaseAppActivity<ChargeActivity, ChargePresenter>() {
    /**
     * Bound in initView; initData attaches the adapter to it, so initView has to run first.
     */
    lateinit var payList: RecyclerView
    /**
     * The same list is handed to the adapter, so toggling iselect here changes what the rows show
     * after notifyDataSetChanged.
     */
    lateinit var payMethods: ArrayList<PayMethod>
    lateinit var tvPrice: TextView
    lateinit var tvHint: TextView
    lateinit var payMethodAdapter: PayMethodAdpter
    /**
     * Set from the "meal" extra in initData or later by setMeal; the pay button reads its id and
     * canContract.
     */
    lateinit var meal: PackageItem
    // Result code returned when the payment fails or is cancelled
    val PAY_ERROR_CODE = 2000

    override fun createPresenter(): ChargePresenter {
        return ChargePresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_charge
    }

    /**
     * Code 1 closes with RESULT_OK, -2 closes with PAY_ERROR_CODE, and -1 closes without setting a
     * result; any other code is ignored here.
     */
    override fun <T> onEvent(event: EventMessage<T>) {
        super.onEvent(event)
        when (event.code) {
            1 -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            -1 -> finish()
            -2 -> {
                setResult(PAY_ERROR_CODE)
                finish()
            }
        }
    }

    override fun initView() {
        // Lazy lookups: each view is found once, when .value is first read below.
        val titleBar = lazy {
            findViewById<TitleBar>(R.id.charge_titlebar)
        }
        val tvPay = lazy {
            findViewById<TextView>(R.id.tv_pay)
        }
        tvPrice = findViewById(R.id.tv_price)
        payList = findViewById(R.id.pay_list)
        tvHint = findViewById(R.id.tv_hint)
        // Scrolling is turned off so the short method list stays static inside the page layout.
        val linearLayoutManager = object : LinearLayoutManager(this, VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        payList.layoutManager = linearLayoutManager
        titleBar.value.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                spmOnClick("huiyuan_page_click_fanhui")
                setResult(PAY_ERROR_CODE)
                finish()
            }
        })
        setCenterTitleBold(titleBar.value.setTitleText("支付订单"))?.setTextColor(getColor(R.color.color_000000))
        // The chosen method is the last entry whose iselect flag is set; its display name, not its
        // index, decides the payment route.
        tvPay.value.setOnClickListener {
            var type = -1
            for (i in payMethods.indices) {
                if (payMethods[i].iselect) {
                    type = i
                }
            }
            if (payMethods[type].payName.equals("支付宝支付")) {
                if (EmptyUtil.isNotEmpty(meal) && EmptyUtil.isNotEmpty(meal.id)) {
                    mPresenter.subPay(getParams(meal.id))
                }
            } else if (payMethods[type].payName.equals("微信支付")) {
                if (EmptyUtil.isNotEmpty(meal) && EmptyUtil.isNotEmpty(meal.id)) {
                    // A contract-capable package goes through the signing flow, which ends in
                    // wechatSignUpPay; otherwise a normal WeChat order is created and returned to
                    // wechatPay.
                    if (meal.canContract) {
                        mPresenter.getWeChatSign(meal.id)
                    } else {
                        mPresenter.subWexinPay(getParams(meal.id))
                    }
                }

            }
            spmOnClick("huiyuan_dingdanzhifu_page_click_querenzhifu")
        }
        spmStartPage("huiyuan_dingdanzhifu_page")
    }

    /**
     * Builds the order request body: the package id plus device identifiers, OS and app details
     * and a millisecond timestamp. The same uuid goes into both uuid and NDPlus_uuid, and the IMEI
     * is sent both MD5-hashed and raw.
     */
    private fun getParams(packId: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["packageId"] = packId
        params["uuid"] = ProjectXNPlusAPI.getInstance().uuid
        //MD5加密后的imei编码
        params["imei"] = MD5Utils.md5(getIMEI(this))
        params["android_id"] = getAndroidId(this)
        params["oaid"] = DeviceConfig.getOaid(this)

        params["os_system"] = "1"
        params["message_id"] = "1"
        // 版本
        params["os_version"] = getBuildVersion()
        //手机型号
        params["phone_model"] = getPhoneModel()
        //渠道名称
        params["market_name"] = ChannelUtil.getChannel(mContext)
        //IMEI码
        params["imei_original"] = getIMEI(this)
        //发送日志时间
        params["upload_time"] = System.currentTimeMillis().toString()

        params["product_name"] = "3011"
        params["app_id"] = "301101"
        params["app_version"] = getVersion(this).toString()
        params["NDPlus_uuid"] = ProjectXNPlusAPI.getInstance().uuid
        return params
    }

    /**
     * Back counts as a cancelled payment: the caller receives PAY_ERROR_CODE, and returning true
     * stops the default back handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode === KeyEvent.KEYCODE_BACK && event != null
            && event.action == KeyEvent.ACTION_DOWN) {
            setResult(PAY_ERROR_CODE)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initData() {
        payMethodAdapter = PayMethodAdpter()
        payMethods = mPresenter.getPayMethod()
        payMethodAdapter.addData(payMethods)
        payList.adapter = payMethodAdapter
        intent.getSerializableExtra("meal")?.let { it1 ->
            meal = it1 as PackageItem
            tvPrice.text = meal.money
            tvHint.text = meal.title
        }
        // 0 is the default when no "meal_id" extra exists, so a real id makes the presenter fetch
        // the package, which then arrives in setMeal.
        if (intent.getIntExtra("meal_id", 0) != 0) {
            mPresenter.getVipPackItem(intent.getIntExtra("meal_id", 0))
        }

        // Keeps exactly one method selected: every flag is cleared and only the tapped position is
        // set; tapping index 1 logs the "_1" click event and index 0 logs "_2".
        payMethodAdapter.setOnItemChildClickListener { _, _, position ->
            for (i in payMethods.indices) {
                payMethods[i].iselect = false
                if (i == position) {
                    payMethods[i].iselect = true
                    if (i == 1) {
                        spmOnClick("huiyuan_dingdanzhifu_page_click_1")
                    } else if (i == 0) {
                        spmOnClick("huiyuan_dingdanzhifu_page_click_2")
                    }
                }
            }
            payMethodAdapter.notifyDataSetChanged()
        }


    }

    /**
     * A code of "0" means the server signed the order; its signed string goes to the Alipay SDK,
     * and any other code only shows the server message.
     */
    fun aliPay(result: PayInfo) {
        if (result.code == "0") {
            // payV2 blocks until the user leaves the Alipay flow, so it runs on a background
            // coroutine, and aliPayResult moves back to the UI thread.
            GlobalScope.launch {
                var alipay = PayTask(this@ChargeActivity)
                // 调用支付接口获取支付结果
                var result = alipay.payV2(result.data.result, true)
                Log.i("msp", result.toString())
                aliPayResult(result)
            }
        } else {
            showToast(result.msg)
        }
    }

    /**
     * Callback for the id-based start; a null data field leaves meal and the labels unchanged.
     */
    fun setMeal(t: VipItemResp) {
        t.data?.let { it1 ->
            meal = it1.result
            tvPrice.text = meal.money
            tvHint.text = meal.title
        }
    }

    /**
     * Only resultStatus "9000" counts as success; any other status, cancel included, shows the
     * failure dialog. Either dialog finishes the activity when dismissed, with RESULT_OK or
     * PAY_ERROR_CODE.
     */
    private fun aliPayResult(result: Map<String, String>) {
        var payResult = PayResult(result)
        var resultStatus = payResult.resultStatus
        if (resultStatus.equals("9000")) {
            runOnUiThread {
                showAlert(this, "支付成功", DialogInterface.OnDismissListener {
                    setResult(Activity.RESULT_OK)
                    finish()
                })
            }
        } else {
            runOnUiThread {
                showAlert(this, "支付失败", DialogInterface.OnDismissListener {
                    setResult(PAY_ERROR_CODE)
                    finish()
                })
            }
        }
    }

    /**
     * Copies the server's signed prepay fields into a PayReq one to one and hands it to the WeChat
     * app; the outcome does not return here but through onEvent.
     */
    fun wechatPay(result: WeixinPayInfo) {
        if (result.code != "0") {
            showShortToast(result.msg)
            return
        }
        var api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            showShortToast("未安装微信")
            return
        }

        // The fields must match what the server signed, so none are recomputed here.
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
     * 签约 拉起微信页面
     */
    fun wechatSignUpPay(signId: String) {
        var api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            showShortToast("未安装微信")
            return
        }

        // Opens the WeChat business webview with the pre-entrust id from the server so the user
        // can sign the contract.
        var req = WXOpenBusinessWebview.Req()
        req.businessType = 12
        val queryInfo = java.util.HashMap<String, String>()
        queryInfo.put("pre_entrustweb_id", signId)
        req.queryInfo = queryInfo
        api.sendReq(req)
    }


    private fun showAlert(ctx: Context?, info: String) {
        showAlert(ctx, info, null)
    }

    /**
     * Skips the dialog once the activity is finishing or destroyed; in that case the dismiss
     * listener never runs, so result and finish are not set by it.
     */
    fun showAlert(ctx: Context?, info: String, onDismiss: DialogInterface.OnDismissListener?) {
        if (!isFinishing && !isDestroyed) {
            AlertDialog.Builder(ctx!!)
                .setMessage(info)
                .setPositiveButton("确认", null)
                .setOnDismissListener(onDismiss)
                .show()
        }
    }

    /**
     * Two entry points: one passes the whole package, the other only its id; both expect a result
     * back through onActivityResult.
     */
    companion object {
        fun start(context: Activity, data: PackageItem, requestCode: Int) {
            val params = Intent(context, ChargeActivity::class.java)
            params.putExtra(KEY_DATA, data)
            context.startActivityForResult(params, requestCode)
        }

        /**
         * Must match the "meal" key read in initData.
         */
        private val KEY_DATA = "meal"

        fun start(context: Activity, id: Int, requestCode: Int) {
            val params = Intent(context, ChargeActivity::class.java)
            params.putExtra(KEY_DATA_ID, id)
            context.startActivityForResult(params, requestCode)
        }

        /**
         * Must match the "meal_id" key read in initData, where 0 means absent.
         */
        private val KEY_DATA_ID = "meal_id"

    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the page tracking opened by spmStartPage in initView.
        spmEndPage("huiyuan_dingdanzhifu_page")

    }
}
