/*
 * Collects a phone number and starts the verification-code step for it. Typing toggles a clear
 * button and recolours the send button, and tapping send checks the number with isPhoneNumber
 * before asking the presenter for a code. onSuccess opens InputCodeActivity with the phone number
 * and the socialUnionId extra when the response code is "0", and otherwise shows the response
 * message. Leaving through the title bar back button or the hardware back key sets
 * RESULT_CANCELED.
 */
package com.talvovan.superocr.mine

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.talvovan.base.utils.showShortToast
import com.talvovan.superocr.R
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.entity.CommonData
import com.talvovan.superocr.mine.presenter.BindPhonePresenter
import com.talvovan.superocr.utils.isPhoneNumber
import com.talvovan.superocr.widget.TitleBar

class BindPhoneActivity : BaseAppActivity<BindPhoneActivity, BindPhonePresenter>() {

    /**
     * Stays empty until initData reads the intent extra, and falls back to empty when the extra is
     * absent; it is forwarded unchanged to the code-entry screen.
     */
    private var socialUnionId: String = ""

    override fun createPresenter(): BindPhonePresenter {
        return BindPhonePresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun initView() {
        // These lazies are local to initView, so onSuccess cannot reach them and looks the phone
        // field up by id again.
        val titleBar = lazy { findViewById<TitleBar>(R.id.titlebar) }
        val etPhone = lazy { findViewById<EditText>(R.id.et_phone) }
        val tvSend = lazy { findViewById<TextView>(R.id.tv_send) }
        val imClose = lazy { findViewById<ImageView>(R.id.image_close) }

        titleBar.value.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                setResult(RESULT_CANCELED)
                finish()
            }
        })

        etPhone.value.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val integer: Int? = s?.length
                // A null Editable raises NullPointerException here instead of reaching the
                // visibility and colour checks below.
                integer ?: throw NullPointerException()


                if (integer > 0) {
                    imClose.value.visibility = View.VISIBLE
                } else {
                    imClose.value.visibility = View.GONE

                }


                // The colour depends on length alone: 11 characters gives color_0099FF and 10 or
                // 12 give color_990099FF. The send click checks with isPhoneNumber regardless of
                // colour.
                if (s?.length == 11) {
                    tvSend.value?.setBackgroundColor(resources.getColor(R.color.color_0099FF))
                } else {
                    tvSend.value?.setBackgroundColor(resources.getColor(R.color.color_990099FF))
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        imClose.value.setOnClickListener {
            etPhone.value.text.clear()
        }

        tvSend.value.setOnClickListener {
            // Numbers that fail the check never reach the presenter and only produce a toast.
            if (isPhoneNumber(etPhone.value.text.toString())) {
                mPresenter.getCode(etPhone.value.text.toString())
            }else{
                showShortToast("手机号不合法")
            }
        }
    }


    override fun initData() {
        socialUnionId = intent.getStringExtra("socialUnionId") ?:""
    }


    fun onSuccess(result: CommonData) {
        // "0" is the only code treated as success; any other value shows result.msg and keeps this
        // screen open.
        if (result.code == "0") {
            val intent = Intent(this, InputCodeActivity::class.java)
            intent.putExtra("phone",findViewById<EditText>(R.id.et_phone).text.toString())
            intent.putExtra("socialUnionId",socialUnionId)
            startActivity(intent)
        }else{
            showShortToast(result.msg)

        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed on its down event so that leaving by hardware back gives the
        // same RESULT_CANCELED as the title bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            setResult(RESULT_CANCELED)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
