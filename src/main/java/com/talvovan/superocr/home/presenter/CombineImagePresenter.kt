/*
 * Presenter for CombineImageActivity that adds nothing to BasePresenter.
 */
package com.talvovan.superocr.home.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.superocr.home.activity.CombineImageActivity

class CombineImagePresenter : BasePresenter<CombineImageActivity>()
