/*
 * Fragment counterpart of the MVP activity base: the presenter is created and given this fragment
 * as its view before the base onCreate. On destroy it is detached and then told to finish. Unlike
 * the activity version, it forwards no onResume.
 */
package com.talvovan.base.mvp

import android.os.Bundle

import com.talvovan.base.BaseFragment

abstract class BaseMvpFragment<V : BaseView, P : BasePresenter<V>> : BaseFragment(), BaseView {
    protected lateinit var mPresenter: P
    protected abstract fun createPresenter(): P
    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = createPresenter()
        mPresenter.onAttachView(this as V)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDetachView()
        mPresenter.onDestroy()
    }
}
