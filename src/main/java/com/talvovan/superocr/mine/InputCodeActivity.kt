/*
 * Runs the screen where a user types a six-character SMS code split across six one-character
 * boxes, then logs in with it. Focus moves forward through the boxes by toggling `isFocusable`
 * from one `TextWatcher` shared by all six boxes, and `onKeyDown` walks it back on delete. A
 * 60-second `CountDownTimer` controls when the resend label can be clicked. Resend results reach
 * `onSuccess`, and login results reach `loginSuccess`, which stores the session and leaves the
 * screen after one second.
 */
package com.talvovan.superocr.mine

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.talvovan.base.utils.KeyboardHelper
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.showShortToast
import com.talvovan.ocr.service.OcrService
import com.talvovan.ocr.utils.ClipBoardUtil
import com.talvovan.ocr.utils.CloudManager
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.ocr.utils.rangers.settingMarkUserId
import com.talvovan.superocr.MainActivity
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.entity.CommonData
import com.talvovan.superocr.mine.entity.LoginDataPhone
import com.talvovan.superocr.mine.presenter.InputCodePresenter
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.widget.MyEditText
import com.talvovan.superocr.widget.TitleBar
import com.orhanobut.logger.Logger
import java.util.Timer
import java.util.TimerTask

class InputCodeActivity : BaseAppActivity<InputCodeActivity, InputCodePresenter>() {
    /**
     * Created and started in `initView`, and started again by `onSuccess` after a successful
     * resend. Because it is `lateinit`, `onDestroy` checks `isInitialized` before cancelling it.
     */
    lateinit var countDownTimer: CountDownTimer
    /**
     * Set from the intent in `initData`, then sent both to `getCode` on resend and to
     * `loginByMobile`.
     */
    var phone = ""
    private var fromType: String? = null
    /**
     * Uses the string "null" rather than Kotlin null to mean absent. `initData` maps a missing
     * extra to that same string.
     */
    var socialUnionId = "null"
    /**
     * Governs delete on an empty sixth box. When it is true, a DEL only clears the box and sets it
     * to false. When it is false, a DEL steps back to box five and resets it to true. So an empty
     * sixth box needs two deletes before focus leaves it.
     */
    private var sixthBackspaceFlag = true
    /**
     * `etOne` is the only `MyEditText`, so it alone gets the paste hook. All the lazy views
     * resolve on first access, which must come after the layout is set.
     */
    val etOne: MyEditText by lazy { findViewById<MyEditText>(R.id.et_one) }
    val etTwo: EditText by lazy { findViewById<EditText>(com.talvovan.superocr.R.id.et_two) }
    val etThree: EditText by lazy { findViewById<EditText>(com.talvovan.superocr.R.id.et_three) }
    val etFour: EditText by lazy { findViewById<EditText>(com.talvovan.superocr.R.id.et_four) }
    val etFive: EditText by lazy { findViewById<EditText>(com.talvovan.superocr.R.id.et_five) }
    val etSix: EditText by lazy { findViewById<EditText>(com.talvovan.superocr.R.id.et_six) }
    val titleBar: TitleBar by lazy { findViewById<TitleBar>(R.id.title_bar) }
    val tvPhone: TextView by lazy { findViewById<TextView>(R.id.tv_phone) }
    val tvTime: TextView by lazy { findViewById<TextView>(R.id.tv_time) }
    val tvSend: TextView by lazy { findViewById<TextView>(R.id.tv_send) }
    val tvCode: TextView by lazy { findViewById<TextView>(R.id.tv_code) }

    override fun createPresenter(): InputCodePresenter {
        return InputCodePresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_input_code
    }

    override fun initView() {
        setCenterTitleBold(tvCode)
        markPoint("singin_view") {
            it.put("current_page", "验证码输入页")
        }
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                markPoint("signin_click") {
                    it.put("current_page", "验证码输入页")
                    it.put("button_click", "验证码页返回")
                }
                finish()
            }
        })
        // Starts right away. With 60000 ms and 1000 ms ticks, a tick at 59400 ms left shows 59,
        // because `millisUntilFinished / 1000` truncates.
        countDownTimer = object : CountDownTimer(60000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1000
                tvTime.setTextColor(resources.getColor(R.color.color_CCCCCC))
                tvTime.text = "${second}s后重发"
                // Clicks stay disabled during the countdown; `onFinish` re-enables them.
                tvTime.isClickable = false
            }

            override fun onFinish() {
                tvTime.setTextColor(resources.getColor(R.color.color_0099FF))
                tvTime.text = "重新发送"
                tvTime.isClickable = true
            }
        }.start()
        // Asks for a new code for `phone`. The countdown restarts only when `onSuccess` receives
        // code "0".
        tvTime.setOnClickListener {
            mPresenter.getCode(phone)
            markPoint("signin_click") {
                it.put("current_page", "验证码输入页")
                it.put("button_click", "重新发送")
            }
            spmOnClick("denglu_page_click_chongxinfasong")
        }
        // Spaces are stripped before counting, so a box holding only a space counts as empty.
        var one = etOne.text.toString().replace(" ","").length
        var two = etTwo.text.toString().replace(" ","").length
        var three = etThree.text.toString().replace(" ","").length
        var four = etFour.text.toString().replace(" ","").length
        var five = etFive.text.toString().replace(" ","").length
        var six = etSix.text.toString().replace(" ","").length
        // If every box is empty, only `etOne` can take focus. This starts the chain in which each
        // box becomes focusable only once the previous one is filled.
        if (one == 0 && two == 0 && three == 0 && four == 0 && five == 0 && six == 0){
            etOne.isFocusable = true
            etTwo.isFocusable = false
            etThree.isFocusable = false
            etFour.isFocusable = false
            etFive.isFocusable = false
            etSix.isFocusable = false
        }

        // Paste spreads the first six clipboard characters one per box. Each `setText` fires the
        // shared watcher, so focus flags shift while the boxes fill.
        etOne.setOnKeyClick(object : MyEditText.OnMenuClick {
            override fun onParseClick() {
                val copyText = ClipBoardUtil.paste()
                // only a full six-character code can be spread over the inputs
                if (copyText.length < 6) return
                etOne.setText(copyText.substring(0,1))
                etTwo.setText(copyText.substring(1,2))
                etThree.setText(copyText.substring(2,3))
                etFour.setText(copyText.substring(3,4))
                etFive.setText(copyText.substring(4,5))
                etSix.setText(copyText.substring(5,6))
                etSix.isFocusable = true
                etSix.setSelection(etSix.text.length)
            }

        })
        // A single watcher serves all six boxes and does not know which box fired it. It infers
        // the box from focus flags in `onTextChanged` and from actual focus in `afterTextChanged`.
        var codeWatcher: TextWatcher? = null
        codeWatcher = object : TextWatcher {
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                // Earlier boxes have already been made unfocusable, so the first still-focusable
                // box in order is the one being typed in, and the next one is enabled. Example:
                // with `etOne` and `etTwo` unfocusable, typing into `etThree` enables `etFour`.
                if (arg0.length == 1) {
                    if (etOne.isFocusable) {
                        etTwo.isFocusable = true
                        etTwo.isFocusableInTouchMode = true
                    } else if (etTwo.isFocusable) {
                        etThree.isFocusable = true
                        etThree.isFocusableInTouchMode = true
                    } else if (etThree.isFocusable) {
                        etFour.isFocusable = true
                        etFour.isFocusableInTouchMode = true
                    } else if (etFour.isFocusable) {
                        etFive.isFocusable = true
                        etFive.isFocusableInTouchMode = true
                    } else if (etFive.isFocusable) {
                        etSix.isFocusable = true
                        etSix.isFocusableInTouchMode = true
                    }
                } else if (arg0.length == 6) {
                    etOne.setText(arg0.subSequence(0, 1).toString())
                    etTwo.setText(arg0.subSequence(1, 2).toString())
                    etThree.setText(arg0.subSequence(2, 3).toString())
                    etFour.setText(arg0.subSequence(3, 4).toString())
                    etFive.setText(arg0.subSequence(4, 5).toString())
                    etSix.setText(arg0.subSequence(5, 6).toString())
                    etSix.isFocusable = true
                    etSix.isFocusableInTouchMode = true
                }
             }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                Logger.d("beforeTextChanged=========" + arg0)
            }

            // This runs after `onTextChanged`, so the next box is already focusable when
            // `requestFocus` moves to it. The filled box is then locked so focus cannot return to
            // it by itself.
            override fun afterTextChanged(mEditable: Editable) {
                if (mEditable.toString().length == 1) {
                    if (etOne.isFocused) {
                        etOne.isFocusable = false
                        etTwo.requestFocus()
                        // The send button stays in the lighter shade until the sixth box is
                        // filled.
                        tvSend.setBackgroundColor(resources.getColor(R.color.color_990099FF))
                    } else if (etTwo.isFocused) {
                        etTwo.isFocusable = false
                        etThree.requestFocus()
                        tvSend.setBackgroundColor(resources.getColor(R.color.color_990099FF))
                    } else if (etThree.isFocused) {
                        etThree.isFocusable = false
                        etFour.requestFocus()
                        tvSend.setBackgroundColor(resources.getColor(R.color.color_990099FF))
                    } else if (etFour.isFocused) {
                        etFour.isFocusable = false
                        etFive.requestFocus()
                        tvSend.setBackgroundColor(resources.getColor(R.color.color_990099FF))
                    } else if (etFive.isFocused) {
                        etFive.isFocusable = false
                        etSix.requestFocus()
                        tvSend.setBackgroundColor(resources.getColor(R.color.color_990099FF))
                    } else if (etSix.isFocused) {
                        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(etSix.windowToken, 0)

                        getEditNumber()
                        tvSend.setBackgroundColor(resources.getColor(R.color.color_0099FF))
                    }
                } else if (mEditable.toString().length == 6) {
                    etOne.setText(mEditable.toString().substring(0,1))
                    etTwo.setText(mEditable.toString().substring(1,2))
                    etThree.setText(mEditable.toString().substring(2,3))
                    etFour.setText(mEditable.toString().substring(3,4))
                    etFive.setText(mEditable.toString().substring(4,5))
                    etSix.setText(mEditable.toString().substring(5,6))
                    etSix.requestFocus()
                    etSix.isFocusable = true
                    etSix.setSelection(etSix.text.length)
                    val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(etSix.windowToken, 0)

                    getEditNumber()
                    tvSend.setBackgroundColor(resources.getColor(R.color.color_0099FF))
                }
            }
        }
        etOne.addTextChangedListener(codeWatcher)
        etTwo.addTextChangedListener(codeWatcher)
        etThree.addTextChangedListener(codeWatcher)
        etFour.addTextChangedListener(codeWatcher)
        etFive.addTextChangedListener(codeWatcher)
        etSix.addTextChangedListener(codeWatcher)


        // Touches on any box are only logged; see `onTouch`.
        etOne.setOnTouchListener(onTouch)
        etTwo.setOnTouchListener(onTouch)
        etThree.setOnTouchListener(onTouch)
        etFour.setOnTouchListener(onTouch)
        etFive.setOnTouchListener(onTouch)
        etSix.setOnTouchListener(onTouch)

        tvSend.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Login is attempted only when all six boxes give exactly six characters. The
                // analytics click below is recorded either way.
                if (getEditNumber().length == 6){
                    markPoint("signin_click"){
                        it.put("current_page","验证码输入页")
                        it.put("button_click","立即登录")
                    }
                    // Both branches pass `socialUnionId` through, with the "null" string going to
                    // the presenter when the intent had none.
                    if(socialUnionId=="null"){
                        mPresenter.loginByMobile(phone,getEditNumber(),"null")
                    }else{
                        mPresenter.loginByMobile(phone,getEditNumber(),socialUnionId)
                    }
                }
                spmOnClick("denglu_page_click_lijidenglu")
            }

        })

    }

    /**
     * Returns false on every event, so the box still handles the touch itself. Only `ACTION_DOWN`
     * is logged, which gives one record per tap.
     */
    private val onTouch:View.OnTouchListener = object :View.OnTouchListener{
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event != null && event.action == MotionEvent.ACTION_DOWN){
                spmOnClick("denglu_page_click_yanzhengmashuru")
                markPoint("signin_click"){
                    it.put("current_page", "验证码输入页")
                    it.put("button_click", "验证码输入框")
                }
            }
            return false
        }
    }

    /**
     * Each time the screen resumes, the keyboard is opened on `etOne`, whichever box was last
     * active.
     */
    override fun onResume() {
        super.onResume()
        KeyboardHelper.openKeyBoard(etOne)
    }

    /**
     * Cancelling before `super.onDestroy()` stops any further ticks from updating views after the
     * activity is gone.
     */
    override fun onDestroy() {
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        super.onDestroy()
    }

    override fun initData() {
        intent?.run {
            // The cast to `String` throws if the "phone" extra is missing, so callers must always
            // supply it.
            phone = getStringExtra("phone") as String
            fromType = getStringExtra("fromType")
            socialUnionId = getStringExtra("socialUnionId")?:"null"
        }
        tvPhone.text = phone
    }

    fun onSuccess(result: CommonData){
        // Only code "0" counts as success. Any other code shows the server's `msg` as a toast, and
        // the countdown is not restarted.
        if (result.code == "0"){
            countDownTimer.start()
        }else{
            showShortToast(result.msg)
        }
    }

    /**
     * The session is stored in `SpHelper` and handed to `CloudManager`, `OcrService` and
     * analytics. The try block means any exception while reading the result is only logged, and
     * the navigation below still runs.
     */
    fun loginSuccess(result: LoginDataPhone) {
        if (result.code == "0") {
            try {
                //登录成功拿信息
                SpHelper.put("mobile", result.data.user.mobile)
                SpHelper.put("login_state", true)
                SpHelper.put("mobile", result.data.user.mobile)
                SpHelper.put("token", result.data.token)
                SpHelper.put("isVip", result.data.user.isVip)
                SpHelper.put("name", result.data.user.name)
                SpHelper.put("avatar", result.data.user.avatar)
                SpHelper.put("userId", result.data.user.userId)
                CloudManager.bindUserId(result.data.user.userId)
                OcrService.setVip(result.data.user.isVip)
                OcrService.setToken(result.data.token)
                OcrService.setUserId(result.data.user.userId)
                settingMarkUserId(result.data.user.userId)
                markPoint("signin") {
                    it.put("user_unique_id", result.data.user.userId)
                    it.put("is_new_register", result.data.isNewUser)
                    it.put("login_type", "验证码输入页")
                    it.put("is_success", true)
                }
                // A separate register event is sent only for new users, in addition to the signin
                // event.
                if (result.data.isNewUser) {
                    markPoint("register") {
                        it.put("user_unique_id", result.data.user.userId)
                        it.put("login_type", "验证码输入页")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("InputCodeActivity", "登录解析异常----------" + e.message)
            }
            // A one-shot `Timer` delays leaving the screen by 1000 ms. Its task runs on the
            // timer's own thread and cancels the timer so that thread ends.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    if(fromType!=null){
                        // Flows started from "crop" or "vip" just return to the caller. Any other
                        // `fromType`, including null, opens `MainActivity` first.
                        if (fromType == "crop" || fromType == "vip") {
                            finish()
                        } else {
                            startActivity(Intent(this@InputCodeActivity, MainActivity::class.java))
                            finish()
                        }
                    }else{
                        startActivity(Intent(this@InputCodeActivity, MainActivity::class.java))
                        finish()
                    }

                }
            }, 1000)

        } else {
            showShortToast(result.msg)
        }
    }

    /**
     * 实现获取输入框的内容
     */
    fun getEditNumber(): String {
        var ctrlNumber = findViewById<MyEditText>(R.id.et_one).text.toString().trim()
        ctrlNumber += findViewById<EditText>(R.id.et_two).text.toString().trim()
        ctrlNumber += findViewById<EditText>(R.id.et_three).text.toString().trim()
        ctrlNumber += findViewById<EditText>(R.id.et_four).text.toString().trim()
        ctrlNumber += findViewById<EditText>(R.id.et_five).text.toString().trim()
        ctrlNumber += findViewById<EditText>(R.id.et_six).text.toString().trim()
        return ctrlNumber
    }

    /**
     * On DEL, the focused box among two to five is locked and the previous box is cleared and
     * refocused. Since a filled box hands focus forward, this removes the last typed character.
     * When `etOne` is focused, nothing happens. The sixth box follows the `sixthBackspaceFlag`
     * rules.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL) {// 点击的是删除的按钮
            when {
                findViewById<EditText>(R.id.et_six).isFocused -> {
                    if (etSix.text.toString() != "") {
                        etSix.text.clear()
                        etSix.requestFocus()
                        sixthBackspaceFlag = false
                    } else {// 因为特殊性，需要判断第二次删除的时候在进行操作
                        if (!sixthBackspaceFlag) {
                            etSix.clearFocus()
                            etSix.isFocusable = false
                            etFive.isFocusableInTouchMode = true
                            etFive.text.clear()
                            etFive.requestFocus()
                            sixthBackspaceFlag = true
                        } else {
                            etSix.text.clear()
                            etSix.requestFocus()
                            sixthBackspaceFlag = false
                        }
                    }
                }
                findViewById<EditText>(R.id.et_five).isFocused -> {
                    etFive.clearFocus()
                    etFive.isFocusable = false
                    etFour.isFocusableInTouchMode = true
                    etFour.text.clear()
                    etFour.requestFocus()
                }
                findViewById<EditText>(R.id.et_four).isFocused -> {
                    etFour.clearFocus()
                    etFour.isFocusable = false
                    etThree.isFocusableInTouchMode = true
                    etThree.text.clear()
                    etThree.requestFocus()
                }
                etThree.isFocused -> {
                    etThree.clearFocus()
                    etThree.isFocusable = false
                    etTwo.isFocusableInTouchMode = true
                    etTwo.text.clear()
                    etTwo.requestFocus()
                }
                etTwo.isFocused -> {
                    etTwo.clearFocus()
                    etTwo.isFocusable = false
                    etOne.isFocusableInTouchMode = true
                    etOne.text?.clear()
                    etOne.requestFocus()
                }
            }
        }
        // The back key closes the screen here. False is still returned, so the key event is
        // reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish()
        }
        return false
    }

}
