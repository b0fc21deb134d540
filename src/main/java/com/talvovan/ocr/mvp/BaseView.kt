/*
 * View contract for toggling a loading indicator around background work.
 */
package com.talvovan.ocr.mvp

interface BaseView {
    fun showLoading()

    fun hideLoading()
}
