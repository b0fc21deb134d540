/*
 * Shows the user's profile (avatar, nickname, sex and birthday) and lets each field be edited.
 * initView links each row to an action: a child screen for nickname or avatar, a bottom popup for
 * sex, or a date picker for birthday. initData asks the presenter for the profile, and mineInfo
 * writes a result into the views. Sex and birthday changes update their labels at once and are
 * sent through updateSexOrBirthday. Nickname and avatar screens return through onActivityResult,
 * which reloads the whole profile.
 */
package com.talvovan.superocr.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.talvovan.base.utils.DateUtils
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.weight.round.RoundedImageView
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.entity.Info
import com.talvovan.superocr.mine.presenter.UserInfoPresenter
import com.talvovan.superocr.widget.TitleBar

import java.util.Calendar

/**
 * @Description: 用户信息页
 */
class UserInfoActivity : BaseAppActivity<UserInfoActivity, UserInfoPresenter>() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }

    /**
     * Each view is looked up once, on first access, and then reused, so none may be read before
     * the activity's layout is in place.
     */
    private val titleBar: TitleBar by lazy { findViewById(R.id.titleBar) }
    private val ivHead: RoundedImageView by lazy { findViewById(R.id.iv_head_portrait) }
    private val tvChangeHead: TextView by lazy { findViewById(R.id.tv_change_head) }
    private val tvUserName: TextView by lazy { findViewById(R.id.tv_user_name) }
    private val tvIsReview: TextView by lazy { findViewById(R.id.is_review) }
    private val tvUserSex: TextView by lazy { findViewById(R.id.tv_user_sex) }
    private val tvUserBirthday: TextView by lazy { findViewById(R.id.tv_user_birthday) }
    private val llUserName: LinearLayout by lazy { findViewById(R.id.ll_user_name) }
    private val llUserSex: LinearLayout by lazy { findViewById(R.id.ll_user_sex) }
    private val llUserBirthday: LinearLayout by lazy { findViewById(R.id.ll_user_birthday) }
    private val llAvatar: LinearLayout by lazy { findViewById(R.id.ll_avatar) }

    /**
     * Stays empty until mineInfo runs, and holds whichever avatar URL mineInfo last displayed,
     * pending or approved.
     */
    private var avatarUrl = ""

    override fun createPresenter(): UserInfoPresenter {
        return UserInfoPresenter(this)
    }

    override fun getLayoutResId(): Int = R.layout.activity_user_info

    override fun initView() {
        setCenterTitleBold(titleBar.getTitleTextView())
        titleBar.setTitleText("用户信息")
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        // 昵称
        llUserName.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Passes the nickname now on screen, and request code 101, which onActivityResult
                // checks for before reloading.
                UserEditNameActivity.start(
                    this@UserInfoActivity,
                    tvUserName.text.toString(),
                    101
                )
            }
        })
        // 性别
        llUserSex.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                showPopupSex(llUserSex)
            }
        })
        // 生日
        llUserBirthday.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                showTimePicker()
            }
        })
        // 用户头像
        llAvatar.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Request code 102 is the avatar counterpart of 101 in onActivityResult.
                UpdateAvatarActivity.start(this@UserInfoActivity, avatarUrl, 102)
            }
        })
    }

    override fun initData() {
        // onActivityResult makes this same call again after a successful nickname or avatar edit.
        mPresenter.getMineInfo()
    }

    /**
     * [backgroundAlpha] 设置添加屏幕的背景透明度
     */
    private fun backgroundAlpha(bgalpha: Float) {
        // The window's layout params are changed and then assigned back, which is what makes the
        // window apply the new alpha; this dims the whole activity behind the sex popup.
        val lp: WindowManager.LayoutParams = window.attributes
        lp.alpha = bgalpha
        window.attributes = lp
    }

    /**
     * [showTimePicker]
     * @desc 显示选择出生年月页面
     */
    private fun showTimePicker() {
        // Starts the picker on the birthday already shown, e.g. "1990-05-12" parsed as yyyy-MM-dd.
        // If the label is empty or shows the unselected placeholder that mineInfo sets, it starts
        // on the current date instead.
        var currentDate = if (EmptyUtil.isNotEmpty(tvUserBirthday.text.toString())) {
            if (tvUserBirthday.text.toString() != resources.getString(R.string.unselected)) {
                DateUtils.stringToCalendar(tvUserBirthday.text.toString(), "yyyy-MM-dd")
            } else {
                Calendar.getInstance()
            }
        } else {
            Calendar.getInstance()
        }

        var pvTime1 = TimePickerBuilder(this,
            OnTimeSelectListener { date, v ->
                tvUserBirthday.text = DateUtils.dateToString(date, "yyyy-MM-dd")
                // The label changes before the presenter call. The birthday path passes -1 as the
                // sex, while the sex path passes an empty birthday string.
                mPresenter.updateSexOrBirthday(-1, DateUtils.dateToString(date, "yyyy-MM-dd"))

            })
            .setDate(currentDate)
            .setCancelColor(getColor(R.color.color_313233))
            .setSubmitColor(getColor(R.color.color_313233))
            .setTitleBgColor(getColor(R.color.color_FFFFFF))
            .build()

        // A new picker is built on every click, so its starting date always follows the current
        // label.
        pvTime1.show()
    }

    /**
     * [showPopupSex] 性别选择弹框
     */
    private fun showPopupSex(v: View) {
        val popupWindowView: View =
            LayoutInflater.from(mContext).inflate(R.layout.layout_pop_user_sex, null, false)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the last argument makes the
        // popup focusable.
        val popupWindow: PopupWindow = PopupWindow(popupWindowView, -1, -2, true)
        // Dimming happens before the popup shows. The dismiss listener restores it.
        backgroundAlpha(0.4f)

        val cancle: TextView = popupWindowView.findViewById(R.id.tv_cancle)
        val man: TextView = popupWindowView.findViewById(R.id.tv_sex_man)
        val woman: TextView = popupWindowView.findViewById(R.id.tv_sex_woman)
        val secret: TextView = popupWindowView.findViewById(R.id.tv_sex_secret)

        popupWindow.animationStyle = R.style.popupTopCorner
        // A touch outside closes the popup through the same dismiss listener, so the dimming is
        // undone there as well.
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                popupWindow.dismiss()
                // Runs on every way the popup closes (cancel, picking an option, or an outside
                // touch), so the window never stays dimmed.
                backgroundAlpha(1f)
            }
        })


        cancle.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                popupWindow.dismiss()
            }
        })

        var sexClickListener = object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Each option view's tag, as text, picks the label, using the same 0/1/2 mapping
                // as mineInfo. A tag outside these values leaves the label unchanged.
                when(v?.tag.toString()){
                    "0" -> tvUserSex.text = "保密"
                    "1" -> tvUserSex.text = "男"
                    "2" -> tvUserSex.text ="女"
                }
                popupWindow.dismiss()
                // Sends the tag as a number together with an empty birthday; for example, tag "1"
                // sends 1.
                mPresenter.updateSexOrBirthday(v?.tag.toString().toInt(),"")
            }
        }

        // One listener serves all three options and tells them apart only by their tags.
        man.setOnClickListener(sexClickListener)
        woman.setOnClickListener(sexClickListener)
        secret.setOnClickListener(sexClickListener)

        // The anchor view only provides the window; the popup sits at the bottom of the screen
        // with no offset.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful returns from the two child screens reload the profile, so a cancelled
        // edit leaves the page as it was.
        if ((requestCode == 101 || requestCode == 102) && resultCode == Activity.RESULT_OK) {
            mPresenter.getMineInfo()
        }
    }

    /**
     * [mineInfo] 个人信息返回
     */
    fun mineInfo(result: Info) {
        var user = result.data.user
        // If the result has no user, every view keeps what it showed before.
        if (user != null) {
            // A non-empty avatar text under green takes priority over the plain avatar. When it is
            // used, the change-head label reads as under review, and avatarUrl is set to this
            // pending image.
            if (EmptyUtil.isNotEmpty(user.green.avatar) && EmptyUtil.isNotEmpty(user.green.avatar!!.text)
            ) {
                GlideWrapper.with(this).load(user.green.avatar!!.text)
                    .apply(
                        RequestOptions.bitmapTransform(CircleCrop())
                    )
                    .error(R.drawable.ic_default_head_portrait)
                    .placeholder(R.drawable.ic_default_head_portrait)
                    .into(ivHead)
                avatarUrl = user.green.avatar!!.text
                tvChangeHead.text = resources.getString(R.string.is_review)
            } else {
                GlideWrapper.with(this).load(user.avatar)
                    .apply(
                        RequestOptions.bitmapTransform(CircleCrop())
                    )
                    .error(R.drawable.ic_default_head_portrait)
                    .placeholder(R.drawable.ic_default_head_portrait)
                    .into(ivHead)
                avatarUrl = user.avatar
                tvChangeHead.text = resources.getString(R.string.user_head_change)
            }
            // The same priority applies to the name: the green text is shown and the review marker
            // becomes visible; otherwise the plain name is shown and the marker is hidden.
            if (EmptyUtil.isNotEmpty(user.green.name) && EmptyUtil.isNotEmpty(user.green.name!!.text)
            ) {
                tvUserName.text = user.green.name!!.text
                tvIsReview.visibility = View.VISIBLE
            } else {
                tvUserName.text = user.name
                tvIsReview.visibility = View.GONE
            }
            // A sex value other than 0, 1 or 2 leaves the previous label in place.
            when (user.sex) {
                0 -> tvUserSex.text = "保密"
                1 -> tvUserSex.text = "男"
                2 -> tvUserSex.text = "女"
            }
            // An empty birthday shows the unselected placeholder, which showTimePicker reads as
            // meaning it should start on today's date.
            if (EmptyUtil.isNotEmpty(user.birthday)) {
                tvUserBirthday.text = user.birthday
            } else {
                tvUserBirthday.text = resources.getString(R.string.unselected)
            }
        }
    }
}
