/*
 * Base MVP activity that creates its presenter in onCreate and attaches itself as the view. It
 * detaches the view in onDestroy before the superclass teardown.
 */
package com.talvovan.ocr.mvp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talvovan.ocr.mvp.persenter.BasePresenter

/**
 * MVP -Activity
 */
abstract class BaseActivity<V,T : BasePresenter<V>> : AppCompatActivity() {

    protected lateinit var mPresenter:T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter=createPresenter()
        // The cast is unchecked, so the subclass itself must implement V.
        mPresenter.attachView(this as V)
    }

    protected abstract fun createPresenter():T

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }
}
