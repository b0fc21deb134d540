/*
 * Contract for an auth page: configure it, release helper state on destroy, refresh on resume.
 */
package com.talvovan.superocr.login.umeng

interface AuthPageConfig {
    /**
     * 配置授权页面
     */
    fun configAuthPage()

    /**
     * 销毁接口, 销毁时释放对应的对象（主要是AuthHelper）
     */
    fun release()

    /**
     * checkBox状态的更新可放置于这个接口
     */
    fun onResume()
}
