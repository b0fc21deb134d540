/*
 * Camera view callbacks that receive the scan-type and second-type button lists, plus the IView
 * loading hooks.
 */
package com.talvovan.ocr.mvp.view

import com.talvovan.ocr.entity.BtnEntity

interface MVPCameraView: IView {

    fun setScanTypes(data: List<BtnEntity>)

    fun setSecondType(data: List<BtnEntity>)

}
