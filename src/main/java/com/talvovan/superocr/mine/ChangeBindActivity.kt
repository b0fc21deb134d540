/*
 * A screen for changing the bound phone number: the user types a new number, requests a
 * verification code, types the code and submits. The session id handed to start() travels as an
 * intent extra and is read back only at submit time, when it is sent with the number and code to
 * the presenter. One shared countdown timer and the isCounting flag link the code button's click,
 * the timer callbacks and onResume, so the button stays disabled for the whole 60-second wait.
 * changeSuccess opens NumberSettingActivity and closes this screen.
 */
package com.talvovan.superocr.mine

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.showToast
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.presenter.ChangeBindPresenter
import com.talvovan.superocr.utils.isPhoneNumber
import com.talvovan.superocr.widget.TitleBar

class ChangeBindActivity : BaseAppActivity<ChangeBindActivity, ChangeBindPresenter>(){
    companion object {
        private const val KEY = "sessionId"
        /**
         * Stores the session id under KEY so the bind click handler can read it back from this
         * activity's intent.
         */
        fun start(context: Context, sessionId: String) {
            val intent = Intent(context, ChangeBindActivity::class.java).apply {
                putExtra(KEY, sessionId)
            }
            context.startActivity(intent)
        }
    }
    private val titleBar by lazy { findViewById<TitleBar>(2131231631) }//换绑号码标题
    private val tvNumberHead: TextView by lazy { findViewById(R.id.tv_number_head) }//已绑定手机号提示
    private val etNumber: EditText by lazy { findViewById(R.id.et_number) }//新更换的手机号码输入框
    private val etCode: EditText by lazy { findViewById(R.id.et_code) }//验证码验证
    private val btnCode: TextView by lazy { findViewById(R.id.btn_getCode) }//获取验证码按钮
    private val btnBindNow: TextView by lazy { findViewById(R.id.btn_bind_now) }//确认绑定按钮
    /**
     * The countdown runs for 60000 ms and ticks every 1000 ms, giving about 60 visible seconds on
     * the code button.
     */
    private val future = 60 * 1000L
    private val countDownInter = 1000L
    /**
     * True from a successful code request until the countdown ends; onResume reads it so returning
     * to the screen mid-countdown does not re-enable the code button.
     */
    private var isCounting = false
    override fun createPresenter(): ChangeBindPresenter {
        return ChangeBindPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_bind
    }

    override fun initView() {
        titleBar.setBtnBackClickListener(object :TitleBar.OnClickListener{
            override fun onClick(view: View) {
                finish()
            }

        })
        titleBar.setTitleText("换绑手机号")
        titleBar.setTitleTextStyle(R.color.color_19191A,17)
        // 获取验证码
        btnCode.setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View) {
                val number  = etNumber.text.toString().trim()
                if(isPhoneNumber(number)){
                    countDownTimer.start()//注意不在这里实例化 可能在onTick过程中点击
                    isCounting = true
                    btnCode.isEnabled =false
                    mPresenter.getCode(number)
                }else{
                    showToast("请输入正确的手机号码")
                }
            }
        })
        //确认绑定
        btnBindNow.setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View) {
                val mobile = etNumber.text.toString().trim()//手机号码
                val code = etCode.text.toString().trim()//验证码
                // If the extra is absent, calling toString on the null result yields the text
                // "null" rather than a null value.
                val sessionId = intent?.getStringExtra(KEY).toString()
                // Only emptiness is checked here; the six-character rule for the code is enforced
                // by the bind button's enabled state.
                when {
                    EmptyUtil.isEmpty(mobile) -> {
                        showToast("请输入正确手机号码")
                        return
                    }
                    EmptyUtil.isEmpty(code) -> {
                        showToast("请输入正确验证码")
                        return
                    }
                }
                val map = HashMap<String, String>().apply {
                    put("mobile", mobile)
                    put("code", code)
                    put("sessionId", sessionId)
                }
                mPresenter.changeMobile(map)
            }

        })
        //验证码输入
        etCode.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    when {
                        // Exactly six characters enables the bind button; five or seven disables
                        // it again and dims it to 40% opacity.
                        s.length==6 ->{
                            btnBindNow.isEnabled =true
                            btnBindNow.alpha = 1f
                        }
                        else ->{
                            btnBindNow.isEnabled =false
                            btnBindNow.alpha = 0.4f
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    override fun initData() {

    }

    /**
     * Created along with the activity, before any view exists; the callbacks reach btnCode only
     * through its lazy delegate, so the view is looked up on the first tick.
     */
    val countDownTimer = object :CountDownTimer(future,countDownInter){
        override fun onFinish() {
            btnCode.text ="重新获取"
            btnCode.isEnabled =true
            isCounting = false
            cancel()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59999 ms remaining shows as "59s".
            val second = (millisUntilFinished/1000).toInt()
            btnCode.text ="${second}s后重发"
            // Only a remaining time of exactly 1000 ms takes this path, which re-enables the
            // button and stops the timer one tick early.
            if (millisUntilFinished == countDownInter){
                btnCode.isEnabled =true
                isCounting = false
                cancel()
            }
        }

    }

    /**
     * Runs on every resume; the code button is enabled only when no countdown is in progress,
     * and the bind button is disabled.
     */
    override fun onResume() {
        super.onResume()
        // Resets the bind button to disabled on every resume, even when six code digits are
        // already typed, until the code field changes again.
        btnBindNow.isEnabled =false
        btnBindNow.alpha = 0.4f
        btnCode.isEnabled = !isCounting
    }

    fun  changeSuccess(){
        startActivity(Intent(this, NumberSettingActivity::class.java))
        finish()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so the callbacks no longer update the button after the activity is
        // destroyed.
        countDownTimer.cancel()
    }
}
