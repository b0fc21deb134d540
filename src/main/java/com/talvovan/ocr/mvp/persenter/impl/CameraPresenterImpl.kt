/*
 * Contract for a presenter that supplies two button lists of BtnEntity: the scan types and the
 * second types.
 */
package com.talvovan.ocr.mvp.persenter.impl

import com.talvovan.ocr.entity.BtnEntity

interface CameraPresenterImpl {

    fun getScanTypes(): List<BtnEntity>

    fun getSecondTypes(): List<BtnEntity>
}
