package com.talvovan.base.mvp

import java.lang.ref.WeakReference

abstract class BasePresenter<V : BaseView?> : IPresenter<V> {

    /**
     * The view is held weakly so the presenter does not keep a destroyed screen alive. Because
     * this is lateinit, reading mView or isViewAttached before onAttachView throws.
     */
    lateinit var viewRef: WeakReference<V?>

    /**
     * 获取管理的view
     *
     * @return View of the presenter
     */
    var mView: V? = null
        get() = viewRef.get()
        protected set

    /**
     * 判断view是否存在
     *
     * @return True if view is attached, otherwise False
     */
    protected val isViewAttached: Boolean
        get() = viewRef.get() != null

    /**
     * Called when the view is attached, I.e: onCreate of
     * [android.app.Activity] / [android.app.Fragment] etc.
     *
     * @param view view to attach
     */
    override fun onAttachView(view: V) {
        viewRef = WeakReference(view)
    }

    /**
     * Called when the view is detached. I.e: onDestroy of
     * [android.app.Activity] / [android.app.Fragment] etc.
     */
    override fun onDetachView() {
        // After this, mView is null and isViewAttached is false, so callers must check before
        // using the view.
        viewRef.clear()
    }

    /**
     * 处理 Activity 或 Fragment 的 onResume()
     */
    override fun onResume() {

    }

    /**
     * 处理 Activity 或 Fragment 的 onDestroy()，可用来结束协程挂起函数或线程
     */
    override fun onDestroy() {

    }





}
