/*
 * Keeps a nullable view reference that attachView sets and detachView clears. Both view and
 * checkViewAttach throw while no view is attached.
 */
package com.talvovan.ocr.mvp.persenter

abstract class BasePresenter<V> {

    private var attachedView: V? = null

    val view: V
        get() {
            return attachedView!!
        }

    fun attachView(view: V) {
        attachedView = view
    }

    fun detachView() {
        attachedView = null
    }

    /**
     * 检查视图是否存活
     */
    fun checkViewAttach() {
        if (!isAttachView()) {
            throw RuntimeException("请求数据前请先调用 attachView(MvpView) 方法与View建立连接")
        }
    }

    private fun isAttachView():Boolean {
        return attachedView != null
    }
}
