/*
 * Shows a screen listing common problems loaded through CommonProblemPresenter, which is built
 * with this activity. initView binds the title bar and list and sets up the adapter. initData asks
 * the presenter for the problems. getSuccessProblem fills problemList, attaches the adapter and a
 * vertical layout manager, or shows the server message as a toast when code is not 0.
 * getSuccessProblem uses the lateinit views and adapter, so initView must run before it.
 */
package com.talvovan.superocr.mine

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.showShortToast
import com.talvovan.superocr.R
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.adapter.ProblemAdapter
import com.talvovan.superocr.mine.entity.CommomProblemEntity
import com.talvovan.superocr.mine.entity.ProblemBean
import com.talvovan.superocr.mine.presenter.CommonProblemPresenter
import com.talvovan.superocr.widget.TitleBar

class CommonProblemActivity : BaseAppActivity<CommonProblemActivity, CommonProblemPresenter>() {

    /**
     * Rows from the latest successful response; cleared before each refill so old rows are
     * dropped.
     */
    val problemList = ArrayList<ProblemBean>()
    lateinit var tvTitle: TitleBar
    lateinit var listProblem: RecyclerView
    lateinit var adapter : ProblemAdapter

    override fun createPresenter(): CommonProblemPresenter {
        return CommonProblemPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_common_problem
    }

    override fun initView() {
        tvTitle = findViewById(R.id.titleBar)
        listProblem = findViewById(R.id.list_problem)
        adapter = ProblemAdapter()
        tvTitle.setTitleText(resources.getString(R.string.common_problem)).setTextColor(resources.getColor(R.color.color_19191A))
        setCenterTitleBold(tvTitle.getTitleTextView())
        // The back button closes the screen with finish().
        tvTitle.setBtnBackClickListener(object : TitleBar.OnClickListener{
            override fun onClick(view: View) {
                finish()
            }

        })

        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // Taps on a row's child view toggle that row's isSelect and redraw the list. This
                // relies on adapter positions lining up with problemList indexes.
                problemList[position].isSelect = !problemList[position].isSelect
                this@CommonProblemActivity.adapter.notifyDataSetChanged()
            }

        })
    }

    override fun initData() {
        mPresenter.getCommonProblem()
    }

    fun setData(data: MutableList<CommomProblemEntity>) {

    }

    fun getSuccessProblem(result: CommomProblemEntity) {
        // Code 0 is the only case that changes the list; any other code leaves it as it was.
        if(result.code == 0){
            problemList.clear()
            problemList.addAll(result.data)
            adapter.addData(problemList)
            var layoutManager = LinearLayoutManager(mContext)
            listProblem.layoutManager = layoutManager
            listProblem.adapter = adapter
            adapter.notifyDataSetChanged()
        }else{
            showShortToast(result.msg)
        }
    }


}
