/*
 * Shows the account page: it binds the profile, VIP and menu views and sends each menu tap to its
 * screen, or to one-key login when the stored login flag is false. It also logs analytics events
 * for taps. Data flows through MinePresenter: onResume asks for the ad, the user info and, when
 * logged out, the VIP data, and results come back in setAd, mineInfo and getVipDataSuccess.
 * mineInfo caches the user in SpHelper before calling setInfo, so setInfo and the click handlers
 * read login state and profile fields from SpHelper rather than from the response. The showAd flag
 * is cleared by a sticky bus event or by an only-VIP ad, and once cleared it stops further ad
 * requests.
 */
package com.talvovan.superocr.mine

import android.content.Intent
import android.content.pm.PackageInfo
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.weight.round.RoundedImageView
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_AUTO_JUMP
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_BANNER
import com.talvovan.ocr.utils.setStatusBarMode
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppFragment
import com.talvovan.superocr.entity.AdBean
import com.talvovan.superocr.login.OneKeyLoginActivity
import com.talvovan.superocr.mine.entity.Info
import com.talvovan.superocr.mine.entity.UserBean
import com.talvovan.superocr.mine.entity.VipEntity
import com.talvovan.superocr.mine.presenter.MinePresenter
import com.talvovan.superocr.utils.spmEndPage
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmStartPage
import com.talvovan.superocr.widget.AdDialog
import com.talvovan.superocr.widget.TitleBar

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.jvm.JvmStatic

@BindEventBus
class MyFragment :
    BaseAppFragment<MyFragment, MinePresenter>() {

    override fun createPresenter(): MinePresenter {
        return MinePresenter(this.activity)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_my
    }

    /**
     * Filled by setInfo from the user's storage object only for VIP users and reset to empty
     * strings otherwise; the cloud row passes both as extras to CloudManagerActivity.
     */
    var currentStorage = ""
    var maxStorage = ""
    /**
     * Built in initView with ad position 4 and dismissed in onPause, so initView must have run
     * before the first pause.
     */
    private lateinit var adDialog: AdDialog
    /**
     * Starts true and is only ever cleared. Once false, onResume no longer requests ads and setAd
     * returns at once.
     */
    private var showAd = true
    /**
     * Pending delayed jump to the VIP page, kept so a newer only-VIP ad or onDestroy can cancel
     * it.
     */
    private var vipJumpJob: Job? = null

    override fun initView(view: View) {
        // Lazy: the lookup runs on first use in the setRightImageClickListener call below, and the
        // safe call there leaves the settings button unbound when the lookup yields null.
        val titleBar by lazy { view.findViewById<TitleBar>(R.id.title_bar) }

        // Every lateinit view field is bound here, so these assignments must come before any
        // listener or presenter callback touches the views.
        ivHead = view.findViewById(R.id.iv_head_portrait)
        rlHead = view.findViewById(R.id.rl_head)
        tvUserName = view.findViewById(R.id.tv_userName)
        tvLoginTips = view.findViewById(R.id.tv_login_tips)
        rlFeedBack = view.findViewById(R.id.rl_feedback)
        rlProblem = view.findViewById(R.id.rl_problem)
        rlCloud = view.findViewById(R.id.rl_cloud)
        tvVersion = view.findViewById(R.id.tv_version)
        aboutUs = view.findViewById(R.id.about_us)
        tvVip = view.findViewById(R.id.tv_vip)
        tvOff = view.findViewById(R.id.tv_off)
        imVip = view.findViewById(R.id.iv_vip)
        tvExpire = view.findViewById(R.id.tv_expire)
        ivYear = view.findViewById(R.id.iv_year)
        adDialog = AdDialog(requireContext()).setFragment(this).setAdPosition(4)
        // Logged once per view creation with no extra properties, unlike the per-button events
        // below.
        markPoint("me_click")
        tvVersion.text = getVersionCode()
        titleBar?.setRightImageClickListener(
            R.drawable.ic_setting,
            object : TitleBar.OnClickListener {

                override fun onClick(view: View) {
                    spmOnClick("wode_page_click_shezhi")
                    // Each button event records the cached login flag, which reads false when it
                    // was never stored, plus the button's label.
                    markPoint("me_click") {
                        it.put("is_signin", SpHelper["login_state", false] as Boolean)
                        it.put("button_click", "设置")
                    }
                    startActivity(Intent(requireActivity(), SettingActivity::class.java))
                }
            })
        rlFeedBack.setOnClickListener(object : OnMultiClickListener() {

            override fun onMultiClick(v: View?) {
                spmOnClick("wode_page_click_yijianfankui")
                markPoint("me_click") {
                    it.put("is_signin", SpHelper["login_state", false] as Boolean)
                    it.put("button_click", "反馈建议")
                }
                // Feedback needs an account; logged-out users go to one-key login with the "home"
                // source instead, and no result comes back to this fragment.
                if (SpHelper["login_state", false] as Boolean) {
                    startActivity(Intent(requireActivity(), FeedBackActivity::class.java))
                } else {
                    OneKeyLoginActivity.start(requireActivity(), "home")
                }
            }
        })
        rlCloud.setOnClickListener(object : OnMultiClickListener() {

            override fun onMultiClick(v: View?) {
                spmOnClick("wode_page_click_yuntongbu")
                markPoint("me_click") {
                    it.put("is_signin", SpHelper["login_state", false] as Boolean)
                    it.put("button_click", "云同步管理")
                }
                if (SpHelper["login_state", false] as Boolean) {
                    val intent =
                        Intent(requireContext(), CloudManagerActivity::class.java)
                    // These are the values setInfo last stored; for a non-VIP user, or before any
                    // info has arrived, both are empty strings.
                    intent.putExtra("currentStorage", currentStorage)
                    intent.putExtra("maxStorage", maxStorage)
                    startActivity(intent)
                } else {
                    OneKeyLoginActivity.start(requireActivity(), "home")
                }
            }
        })
        rlProblem.setOnClickListener(object : OnMultiClickListener() {

            override fun onMultiClick(v: View?) {
                spmOnClick("wode_page_click_changjianwenti")
                markPoint("me_click") {
                    it.put("is_signin", SpHelper["login_state", false] as Boolean)
                    it.put("button_click", "常见问题")
                }
                startActivity(Intent(requireContext(), CommonProblemActivity::class.java))
            }
        })
        rlHead.setOnClickListener(object : OnMultiClickListener() {

            override fun onMultiClick(v: View?) {
                // Logged-out users open login for result with LOGIN_REQUEST_CODE so
                // onActivityResult can refresh the profile, while logged-in users go to the
                // profile page. The click is logged in both cases, after navigation starts.
                if (!(SpHelper["login_state", false] as Boolean)) {
                    markPoint("me_click") {
                        it.put("is_signin", SpHelper["login_state", false] as Boolean)
                        it.put("button_click", "立即登录")
                    }
                    OneKeyLoginActivity.start(requireActivity(), LOGIN_REQUEST_CODE)
                } else {
                    UserInfoActivity.start(requireActivity())
                }
                spmOnClick("wode_page_click_lijidenglu")
            }
        })
        aboutUs.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                spmOnClick("wode_page_click_guanyuwomen")
                markPoint("me_click") {
                    it.put("is_signin", SpHelper["login_state", false] as Boolean)
                    it.put("button_click", "关于我们")
                }
                startActivity(Intent(requireContext(), AboutUsActivity::class.java))
            }
        })
        tvOff.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {

                // Opened for result so onActivityResult refetches user info once the VIP page
                // closes. Unlike the other rows, this tap records no analytics event.
                startActivityForResult(
                    Intent(
                        requireContext(),
                        VipActivity::class.java
                    ).apply {
                        putExtra("FROM_PAGE", 5)
                        putExtra("VIEW_TYPE", VIP_VIEW_TYPE_BANNER)
                    },
                    VIP_REQUEST_CODE
                )
            }
        })
    }

    override fun initData() {
    }


    /**
     * Returns the package's versionName, not the numeric version code, or null when the fragment
     * has no context.
     */
    fun getVersionCode(): CharSequence? {
        var pi: PackageInfo? = null
        val packageName = context?.packageName
        if (packageName != null) {
            pi = context?.packageManager?.getPackageInfo(packageName, 0)
        }
        return pi?.versionName
    }


    /**
     * Sticky, so a close event posted before this fragment registered is still delivered on
     * registration; events with any other code are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onGetMessage(event: EventMessage<String>) {
        if (event.code == EventKey.KEY_MY_CENTER_DIALOG_CLOSE) {
            showAd = false
        }
    }

    /**
     * 广告数据
     * 仅限VIP的规则会延时跳转VIP页，否则 data 有[ pic] 才显示弹窗
     */
    fun setAd(data: AdBean?) {

        // Null data does nothing, and when showAd is already false nothing is shown or scheduled.
        data?.let {
            if (!showAd) {
                return
            }
            if (it.rules?.onlyToVip == true) {
                // After the 3 s delay the VIP page opens, but only if the fragment still has
                // an activity. The job is cancelled when the fragment is destroyed.
                vipJumpJob?.cancel()
                vipJumpJob = GlobalScope.launch {
                    delay(3000)
                    activity?.let { act ->
                        VipActivity.startAnim(act, 5, VIP_VIEW_TYPE_AUTO_JUMP)
                    }
                }
                // Clearing the flag means later resumes skip getAd, so the jump is not scheduled
                // again.
                showAd = false
                return
            }
            // Without a picture URL the dialog is skipped while showAd stays true, so the next
            // resume asks for the ad again.
            if (EmptyUtil.isNotEmpty(it.pic)) {
                spmOnCustomEvent("wode_page_custom_yunyintanchuang")
                adDialog.setUrl(it.pic).setAdWebUrl(it.link).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        spmStartPage("wode_page")
        // The ad is requested on every resume until showAd is cleared.
        if (showAd) {
            mPresenter.getAd(requireActivity())
        }
        activity?.let {
            setStatusBarMode(it, true, R.color.color_EFEFF0)
        }
        // Both branches fetch user info. The logged-out branch also fetches VIP data directly;
        // mineInfo ends by calling getVipData, so a logged-in user gets it after the info arrives.
        if (SpHelper["login_state", false] as Boolean) {
            mPresenter.getMineInfo()
        } else {
            mPresenter.getMineInfo()
            mPresenter.getVipData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A return from either the login or the VIP page lands here. User info is refetched only
        // if the login flag is true by then, so an abandoned login changes nothing.
        if (requestCode == LOGIN_REQUEST_CODE || requestCode == VIP_REQUEST_CODE) {
            if (SpHelper["login_state", false] as Boolean) {
                mPresenter.getMineInfo()
            }
        }
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    /**
     * A code of "0" means success: the user is written to SpHelper and the login flag set to true
     * before setInfo reads them back. On any other code SpHelper is left as it was, so setInfo
     * redraws from the previously cached user. In both cases VIP data is requested afterwards.
     */
    fun mineInfo(result: Info) {

        //网络成功
        if (result.code == "0") {
            val mine: UserBean = result.data.user
            SpHelper.put("login_state", true)
            SpHelper.put("mobile", mine.mobile)
            SpHelper.put("name", mine.name)
            SpHelper.put("avatar", mine.avatar)
            SpHelper.put("userId", mine.userId)
            //是否显示兑换码
            if (mine.powers != null) {
                // showExchangeCode is stored only when powers is present, so an earlier value
                // survives a response without powers.
                SpHelper.put("hasCode", mine.powers!!.showExchangeCode)
            }
            //是否是VIP
            SpHelper.put("isVip", mine.isVip)
            //UI更新
            setInfo(result)

        } else {
            setInfo(result)
        }
        mPresenter.getVipData()
    }

    //Vip页面信息(只获取数量)
    fun getVipDataSuccess(data: VipEntity) {
        // The number shown is interests.size - 1; for example, 8 interests shows 7, and an empty
        // list would format -1. Logged-in VIP users see it in tvVip, everyone else in tvExpire,
        // which setInfo fills with the expiry date for VIP users.
        val loginState = SpHelper["login_state", false] as Boolean
        if (loginState) {
            val vip = SpHelper["isVip", false] as Boolean
            if (vip) {
                tvVip.text = String.format(
                    resources.getString(R.string.is_vip_privilege),
                    data.interests.size - 1

                )
            } else {
                tvExpire.text = String.format(
                    resources.getString(R.string.my_vip_privilege),
                    data.interests.size - 1
                )
            }
        } else {
            tvExpire.text = String.format(
                resources.getString(R.string.my_vip_privilege),
                data.interests.size - 1
            )
        }
    }

    /**
     * Name, id and avatar come from SpHelper rather than from result, so after a failed request
     * the page shows what was cached before.
     */
    private fun setInfo(result: Info) {
        if (SpHelper["login_state", false] as Boolean) {
            tvUserName.text = SpHelper["name"] as CharSequence?
            tvLoginTips.text = "ID:" + SpHelper["userId"]
            Log.e("dev_tester", "head" + SpHelper["avatar"])
            GlideWrapper.with(requireContext())
                .load(SpHelper["avatar"])
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.drawable.ic_default_head_portrait)
                .placeholder(R.drawable.ic_default_head_portrait)
                .into(ivHead)
            // Without a user object it returns after name, id and avatar are set, leaving the VIP
            // views and storage values as they were.
            val vipBean = result.data.user ?: return
            if (vipBean.isVip) {
                //是否是VIP
                ivYear.visibility = View.VISIBLE
                imVip.visibility = View.VISIBLE
                // ivYear was just made visible; label "1" picks ic_moth, "2" picks ic_year, and
                // any other label hides it again.
                when (vipBean.vipTypeLabel) {
                    "1" -> {
                        ivYear.visibility = View.VISIBLE
                        ivYear.setImageResource(R.mipmap.ic_moth)
                    }
                    "2" -> {
                        ivYear.visibility = View.VISIBLE
                        ivYear.setImageResource(R.drawable.ic_year)
                    }
                    else -> {
                        ivYear.visibility = View.GONE
                    }
                }
                tvOff.text = "续费会员"
                tvExpire.text = vipBean.expiredAt
                // Storage values are kept only for VIP users; the else branch clears them so the
                // cloud page receives empty strings.
                currentStorage = vipBean.storage.current
                maxStorage = vipBean.storage.max
            } else {
                imVip.visibility = View.GONE
                tvOff.text = "立即开通"
                tvVip.text = "超能文字识别VIP"
                ivYear.visibility = View.GONE
                currentStorage = ""
                maxStorage = ""
            }
        } else {

            // Logged out, the avatar still loads from whatever SpHelper holds under avatar, with
            // the default head image as placeholder and error image. This branch leaves tvExpire
            // and the storage values unchanged.
            GlideWrapper.with(requireContext())
                .load(SpHelper["avatar"])
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.drawable.ic_default_head_portrait)
                .placeholder(R.drawable.ic_default_head_portrait)
                .into(ivHead)
            tvUserName.text = "立即登录"
            tvLoginTips.text = "登陆后享受更多功能"
            imVip.visibility = View.GONE
            tvOff.text = "立即开通"
            tvVip.text = "超能文字识别VIP"
            ivYear.visibility = View.GONE
        }
    }

    override fun <T : Any?> onEvent(event: EventMessage<T>) {
        super.onEvent(event)
        Log.e("OCR", "event.code===" + event.code)
        // Logout resets the same labels as the logged-out branch of setInfo but leaves the avatar
        // and storage values untouched. It then refetches VIP data so getVipDataSuccess can
        // rewrite the privilege count.
        if (event.code == EventKey.KEY_LOGIN_OUT) {
            tvUserName.text = "立即登录"
            tvLoginTips.text = "登陆后享受更多功能"
            imVip.visibility = View.GONE
            tvOff.text = "立即开通"
            tvVip.text = "超能文字识别VIP"
            ivYear.visibility = View.GONE
            mPresenter.getVipData()
        }
    }

    /**
     * Bound in initView; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ivHead: RoundedImageView
    lateinit var rlHead: RelativeLayout
    lateinit var tvUserName: TextView
    lateinit var tvLoginTips: TextView
    lateinit var rlFeedBack: RelativeLayout
    lateinit var rlProblem: RelativeLayout
    lateinit var rlCloud: RelativeLayout
    lateinit var tvVersion: TextView
    lateinit var aboutUs: RelativeLayout
    lateinit var ivYear: ImageView
    lateinit var tvVip: TextView
    lateinit var tvOff: TextView
    lateinit var imVip: ImageView
    lateinit var tvExpire: TextView

    override fun onPause() {
        super.onPause()
        // Dismissing here keeps an ad dialog from outliving the visible page; the next resume may
        // show it again if showAd is still true.
        adDialog.dismiss()
        spmEndPage("wode_page")
    }

    override fun onDestroy() {
        vipJumpJob?.cancel()
        // Nulling the field after cancelling drops the reference to the finished or cancelled job.
        vipJumpJob = null
        super.onDestroy()
    }

    companion object {
        /**
         * LOGIN_REQUEST_CODE and VIP_REQUEST_CODE both equal 10000, so onActivityResult cannot
         * tell the two returns apart and treats them alike.
         */
        private const val LOGIN_REQUEST_CODE = 10000
        private const val REQUEST_CODE_VIP = 10001
        private const val VIP_REQUEST_CODE = 10000

        @JvmStatic
        fun newInstance(): MyFragment {
            return MyFragment()
        }
    }


}
