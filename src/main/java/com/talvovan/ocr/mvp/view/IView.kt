/*
 * Base view contract with loading show and hide hooks, extended by CropView, MVPCameraView and
 * OfficeView.
 */
package com.talvovan.ocr.mvp.view

interface IView {

    fun showLoading()

    fun hideLoading()

}
