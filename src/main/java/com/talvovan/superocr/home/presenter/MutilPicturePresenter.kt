package com.talvovan.superocr.home.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.superocr.home.activity.MultiPictureActivity

/**
 * 多张图片处理。Presneter
 */
class MutilPicturePresenter : BasePresenter<MultiPictureActivity>() {
}
