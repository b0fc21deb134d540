/*
 * Activity base that owns one presenter. createPresenter builds it and attaches this activity as
 * its view before the base onCreate runs, so initView and initData can already use mPresenter.
 * onResume is forwarded after the activity resumes. On destroy the view is detached before the
 * presenter's own onDestroy.
 */
package com.talvovan.base.mvp

import android.os.Bundle

import com.talvovan.base.BaseActivity

abstract class BaseMvpActivity<V : BaseView, P : BasePresenter<V>> : BaseActivity(), BaseView {
    lateinit var mPresenter: P
        protected set


    protected abstract fun createPresenter(): P

    public override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = createPresenter()
        mPresenter.onAttachView(this as V)
        super.onCreate(savedInstanceState)
    }

    public override fun onResume() {
        super.onResume()
        mPresenter.onResume()
    }

    public override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDetachView()
        mPresenter.onDestroy()
    }
}
