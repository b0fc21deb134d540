/*
 * Shows the membership screen after payment: the user's name, avatar and expiry date, a grid of
 * privileges, and a button for annual auto-renewal. Each onResume asks the presenter for user info
 * and the meal list, and the results come back through mineInfo and mealInfo. The meals list is
 * the state they share: mealInfo fills it and the renewal button reads it. If the button is tapped
 * before any meals have arrived, it does nothing.
 */
package com.talvovan.superocr.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talvovan.base.weight.round.RoundedImageView
import com.talvovan.network.utils.ToastUtils
import com.talvovan.superocr.R
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.adapter.PrivilegeAdapter
import com.talvovan.superocr.mine.entity.Info
import com.talvovan.superocr.mine.entity.Meal
import com.talvovan.superocr.mine.entity.MealInfo
import com.talvovan.superocr.mine.entity.PrivilegeBean
import com.talvovan.superocr.mine.presenter.PaySuccessPresenter
import com.talvovan.superocr.widget.TitleBar

class PaySuccessActivity : BaseAppActivity<PaySuccessActivity, PaySuccessPresenter>() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_success
    }

    override fun createPresenter(): PaySuccessPresenter {
        return PaySuccessPresenter(this)
    }

    private val titleBar by lazy {
        findViewById<TitleBar>(R.id.titleBar)
    }

    private lateinit var rvPrivilege: RecyclerView
    private lateinit var tvName:TextView
    private lateinit var roundHead:RoundedImageView
    private lateinit var tvExpired:TextView
    private lateinit var tvOpenVip:TextView// 子包年自动续费

    private lateinit var privilegeBeans: ArrayList<PrivilegeBean>
    private lateinit var privilegeAdapter: PrivilegeAdapter

    private var meals:ArrayList<Meal> = ArrayList()// 支付机器列表

    override fun initView() {
        rvPrivilege = findViewById<RecyclerView>(R.id.rv_privilege)
        tvName = findViewById<TextView>(R.id.tv_name)// 用户名
        roundHead = findViewById<RoundedImageView>(R.id.round_head)// 用户头像
        tvExpired =  findViewById<TextView>(R.id.tv_expired)// 到期时间
        tvOpenVip = findViewById<TextView>(R.id.tv_open_vip)// 子包年自动续费

        titleBar.setBtnBackClickListener(R.drawable.icon_back_white,object :
            TitleBar.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })
        titleBar.setTitleText("续费超能会员").setTextColor(mContext.getColor(R.color.color_FFFFFF))
        tvOpenVip.setOnClickListener {
            // 包年自动续费
            if(meals.size>0){
                // Finds the last meal labelled "年度", since the loop never breaks; labels [月度, 年度,
                // 年度] give yearIndex 2.
                var yearIndex = -1
                for(i in 0 until meals.size){
                    if(meals[i].showLabel == "年度"){
                        yearIndex = i
                    }
                }
                if(yearIndex != -1){
                    // Opens ChargeActivity with the chosen annual meal under the key "meal".
                    val intent = Intent(this, ChargeActivity::class.java)
                    intent.putExtra("meal",meals[yearIndex])
                    startActivity(intent)
                }else{
                    // Meals loaded but none is annual, so a toast asks the user to try later.
                    ToastUtils.showShortToast("稍后再试")
                }
            }
        }
    }


    override fun initData() {
        // The privilege list comes from the presenter and is fixed for the life of this screen,
        // unlike the info fetched in onResume.
        privilegeBeans = mPresenter.loadPrivilege()
        privilegeAdapter = PrivilegeAdapter()
        // PrivilegeAdapter shows server privileges (icon URL and text); the local list gives the text.
        privilegeAdapter.addData(privilegeBeans.map { com.talvovan.superocr.mine.entity.Privilege("", it.tvName) })
        // Shows privileges four per row.
        rvPrivilege.layoutManager = GridLayoutManager(mContext,4)
        rvPrivilege.adapter = privilegeAdapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so profile and meals refresh, for example after
        // coming back from ChargeActivity.
        mPresenter.getMineInfo()
        mPresenter.getMeal()// 套餐机器列表
    }


    // 用户信息
    fun mineInfo(result: Info) {

        // A code of "0" means success; any other code shows the server message.
        if (result.code == "0") {
            tvName.text  = result.data.user.name
            // If there is no expiry date, the label keeps whatever text it already had.
            if(result.data.user.expiredAt!=null){
                tvExpired.text = result.data.user.expiredAt.toString()+"到期"
            }
            // An empty avatar string leaves the layout's default image in place.
            if(result.data.user.avatar.length>0){
                Glide.with(this).load(result.data.user.avatar).into(roundHead)
            }
        } else {
            ToastUtils.showShortToast(result.msg)
        }

    }

    // 套餐支付机器列表
    fun mealInfo(result: MealInfo) {

        if (result.code == "0") {
            // Clears before adding so repeated onResume fetches replace the list instead of adding
            // duplicates.
            meals.clear()
            meals.addAll(result.data)
        } else {
            ToastUtils.showShortToast(result.msg)
        }

    }

}
