package com.talvovan.base.mvp

/**
 * 封装绑定接口
 * 此接口定义绑定规范
 */
interface IPresenter<in V> {

    /** view与presenter绑定时调用 */
    fun onAttachView(view:V)

    /** 生命周期绑定（当acitivty执行onResume时调用） */
    fun onResume()

    /** 生命周期绑定（当acitivty执行onDestroy时调用） */
    fun onDestroy()

    /** 当view detach 后此时触发 */
    fun onDetachView()
}
