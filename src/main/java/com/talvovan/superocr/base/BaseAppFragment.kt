package com.talvovan.superocr.base

import com.talvovan.base.mvp.BaseMvpFragment
import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.mvp.BaseView

/** The tabs' base: the app's twin of BaseAppActivity for fragments. */
abstract class BaseAppFragment<V : BaseView, P : BasePresenter<V>> : BaseMvpFragment<V, P>()
