/*
 * View that receives the converted Office result on success, plus the IView loading hooks.
 */
package com.talvovan.ocr.mvp.view

import com.talvovan.ocr.entity.Office

interface OfficeView: IView {

    /**
     * 转换office成功
     */
    fun conversionOfficeSuccess(data: Office)

}
