/*
 * Callbacks CropPresenter invokes with trial times, recognition results or an error message, plus
 * loading.
 */
package com.talvovan.ocr.mvp

import com.talvovan.ocr.entity.TrialTimesEntity
import com.talvovan.ocr.entity.UploadResp

interface CropView : BaseView {
    fun getTrialTimesSuccess(data: TrialTimesEntity)

    fun getIdentifySuccess(data: UploadResp)

    fun onError(errorMsg: String?)
}
