package com.talvovan.superocr.home.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.superocr.home.activity.SinglePictureActivity

/**
 * 单张图片处理逻辑
 */
class SinglePicturePresenter : BasePresenter<SinglePictureActivity>() {
}
