/*
 * Lets the user edit a nickname in a screen started for a result with the current name, which is
 * prefilled into the text field. Tapping the title bar's right-hand save text checks the input
 * locally and passes valid names to UserEditNamePresenter. updateNameSuccessed then returns
 * RESULT_OK and closes the screen. The clear icon follows the field's content through a
 * TextWatcher.
 */
package com.talvovan.superocr.mine

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.showToast
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.presenter.UserEditNamePresenter
import com.talvovan.superocr.widget.TitleBar

/**
 * 用户昵称
 */
class UserEditNameActivity : BaseAppActivity<UserEditNameActivity, UserEditNamePresenter>() {

    companion object {
        private const val USER_NAME = "user_name"
        /**
         * The current name travels under USER_NAME, and the caller gets the outcome in
         * onActivityResult with the same requestCode.
         */
        fun start(context: Activity, name: String, requestCode: Int) {
            context.startActivityForResult(Intent(context, UserEditNameActivity::class.java).putExtra(USER_NAME, name), requestCode)
        }
    }

    private val imageSearchDel: ImageView by lazy { findViewById<ImageView>(R.id.iv_search_del) }
    private val etUserName: EditText by lazy { findViewById<EditText>(R.id.et_name) }

    private val titleBar : TitleBar by lazy { findViewById<TitleBar>(R.id.title_bar_search)}


    override fun createPresenter(): UserEditNamePresenter = UserEditNamePresenter(this)

    override fun getLayoutResId(): Int = R.layout.activity_user_edit_name


    override fun initView() {
        setCenterTitleBold(titleBar.getTitleTextView())
        titleBar.setTitleText("昵称")
    titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener{
        override fun onClick(view: View) {
            finish()
        }
    })
        titleBar.setRightText("保存")
        titleBar.setRightTextOnClickListener(object : TitleBar.OnClickListener{
            override fun onClick(view: View) {
                if (EmptyUtil.isEmpty(etUserName.text.toString())){
                    "昵称不能为空！".showToast()
                    return
                }
                // The length is counted on the untrimmed text, so spaces count: "ab" passes, "a"
                // fails, and an 11-character name fails.
                if (etUserName.text.toString().length<2 || etUserName.text.toString().length>10){
                    "昵称长度不正确！".showToast()
                    return
                }
                // No result is set or finish called here; closing waits on updateNameSuccessed.
                mPresenter.updateName(etUserName.text.toString())
            }
        })

        imageSearchDel.setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                etUserName.setText("")
            }
        })

        etUserName.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Trimming means a whitespace-only field hides the clear icon, even though the
                // save check above counts those spaces.
                if (p0!=null && EmptyUtil.isNotEmpty(p0.toString().trim())){
                    imageSearchDel.visibility = View.VISIBLE
                }else{
                    imageSearchDel.visibility = View.GONE
                }
            }
        })

    }

    fun updateNameSuccessed(name:String){
        "修改成功".showToast()
        val intent = Intent()
        // The result Intent carries no extras, so the caller learns only that the update
        // succeeded, not the new name.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initData() {
        // A missing extra leaves the field empty; otherwise setText fires the watcher above, which
        // updates the clear icon.
        intent.getStringExtra(USER_NAME)?.let { etUserName.setText(it) }
    }
}
