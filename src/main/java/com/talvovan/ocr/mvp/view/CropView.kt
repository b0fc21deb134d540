/*
 * Callbacks for the crop screen: trial counts, recognition results, Office conversion results and
 * errors. The loading hooks come from IView.
 */
package com.talvovan.ocr.mvp.view

import com.talvovan.ocr.entity.Office
import com.talvovan.ocr.entity.TrialTimesEntity
import com.talvovan.ocr.entity.UploadResp

interface CropView: IView {

    /**
     * 获取文档试用次数成功
     */
    fun getTrialTimesSuccess(data: TrialTimesEntity)

    fun getIdentifySuccess(result: UploadResp)

    fun conversionOfficeSuccess(data: Office)

    /**
     * The message may be null.
     */
    fun onError(string: String?)

}
