/*
 * Shows a screen for confirming the current phone number with a verification code before moving on
 * to rebinding a new number. The presenter fetches and checks the code and reports back through
 * getCodeSuccess and verificationSuccess. A 60-second CountDownTimer owns the resend button's text
 * and enabled state, and isCounting mirrors whether it is still running so onResume can restore
 * the button. initData must run before any click handler, because the handlers read the lateinit
 * phone field.
 */
package com.talvovan.superocr.mine

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.showToast
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.presenter.GetCodePresenter
import com.talvovan.superocr.widget.TitleBar

class GetCodeActivity : BaseAppActivity<GetCodeActivity, GetCodePresenter>() {
    companion object {
        private const val KEY = "mobile"
        /**
         * Passes the number to show and verify under the extra key "mobile", which initData reads
         * back.
         */
        fun start(context: Context, mobile: String) {
            val intent = Intent(context, GetCodeActivity::class.java)
            intent.putExtra(KEY, mobile)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): GetCodePresenter = GetCodePresenter(this)

    override fun getLayoutResId() = R.layout.activity_get_code
    /**
     * Set once in initData from the launching intent.
     */
    private lateinit var phone: String
    private val titleBar: TitleBar by lazy { findViewById(R.id.title) }
    private val ivHead: ImageView by lazy { findViewById(R.id.iv_head) }
    private val tvPhoneNumber: TextView by lazy { findViewById(R.id.tv_phone_number) }
    private val etCode: EditText by lazy { findViewById(R.id.et_code) }
    private val btnCode: TextView by lazy { findViewById(R.id.btn_getCode) }
    private val btnNext: TextView by lazy { findViewById(R.id.btn_next) }

    private val future = 60000L//总时长,60秒
    private val countDownInter = 1000L//间隔时间
    /**
     * True from a send until the timer finishes, is cancelled, or verification succeeds; onResume
     * uses it to decide whether the resend button is enabled.
     */
    private var isCounting = false
    val countDownTimer: CountDownTimer = object : CountDownTimer(future, countDownInter) {
        override fun onTick(l: Long) {
            // Remaining milliseconds are floored to whole seconds, so a remaining 59400 ms shows
            // as 59.
            val s = (l / 1000).toInt()
            btnCode.text = "${s}s后重发"
            // Releases the button at the last tick without waiting for onFinish; this path only
            // runs when exactly one interval is left.
            if (l == countDownInter){
                isCounting = false
                btnCode.isEnabled=true
                cancel()
            }
        }

        override fun onFinish() {
            btnCode.text = "重新获取"
            isCounting = false
            btnCode.isEnabled=true
            cancel()
        }
    }

    override fun initView() {
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        titleBar.setTitleText("换绑手机号")
        titleBar.setTitleTextStyle(R.color.color_19191A, 17)
        btnCode.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // The timer starts and the button locks before the request goes out, so repeated
                // taps cannot send several codes.
                if (phone.isNotEmpty()){
                    countDownTimer.start()
                    isCounting = true
                    btnCode.isEnabled=false
                    mPresenter.getCode()
                }else{
                    showToast("手机号码错误")
                }
            }
        })

        btnNext.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                val code = etCode.text.toString().trim()
                if (code.isNotEmpty()){
                    mPresenter.verificationOldMobile(code)
                }else{
                    showToast("请输入正确验证码")
                }
            }
        })


        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    // Next is enabled and fully opaque only at exactly six characters; any other
                    // length dims it to 0.4 and disables it.
                    if (it.length == 6){
                        btnNext.alpha=1F
                        btnNext.isEnabled=true
                    }else{
                        btnNext.alpha=0.4F
                        btnNext.isEnabled=false
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun initData() {
        val headUrl = SpHelper.get("avatar", "") as String
        // A missing extra becomes the text "null" through toString, which is not empty.
        phone = intent?.getStringExtra(KEY).toString()
        GlideWrapper.with(this).load(headUrl).placeholder(R.drawable.ic_head_square)
            .error(R.drawable.ic_head_square).into(ivHead)

        if (phone.isNotEmpty()){
            if (phone.length>=11){
                // Indices 3 to 5 become five asterisks, so "13812345678" shows as "138*****45678";
                // a number shorter than 11 characters leaves the text view as it was.
                tvPhoneNumber.text=phone.replaceRange(3,6,"*****")
            }
        }

    }


    override fun onResume() {
        super.onResume()
        // Keeps resend locked if the countdown is still running after the screen returns; Next is
        // enabled regardless of the code length until the text changes again.
        btnCode.isEnabled=!isCounting
        btnNext.isEnabled=true
    }

    fun getCodeSuccess(){

    }

    fun verificationSuccess(sessionId: String){
        // An empty session id is ignored, leaving the timer and screen as they are.
        if (sessionId.isNotEmpty()){
            countDownTimer.cancel()
            isCounting = false
            btnCode.text = "重新获取"
            ChangeBindActivity.start(this,sessionId)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from writing to the button after the activity is gone.
        countDownTimer.cancel()
    }
}
