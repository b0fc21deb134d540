package com.talvovan.ocr.mvp.persenter

import com.talvovan.ocr.entity.BtnEntity
import com.talvovan.ocr.mvp.persenter.impl.CameraPresenterImpl
import com.talvovan.ocr.mvp.view.MVPCameraView

/**
 * Gets its view through the constructor instead of extending BasePresenter, so there is no attach
 * or detach step.
 */
class CameraPresenter(private val view:MVPCameraView) :CameraPresenterImpl{


    /**
     * Pushes the scan-mode list first, then the document-type list, to the view.
     */
    fun initData(){
        view.setScanTypes(getScanTypes())
        view.setSecondType(getSecondTypes())
    }



    /**
     * Four entries share id -1, two at each end of the list. The entry with id 0 is the only one
     * passed true.
     */
    override fun getScanTypes(): MutableList<BtnEntity> {
        return arrayListOf(
            BtnEntity(-1, "占位占位", false),
            BtnEntity(-1, "占位占位", false),
            BtnEntity(4, "图片转Word", false),
            BtnEntity(5, "Excel识别", false),
            BtnEntity(0, "拍照识字", true),
            BtnEntity(1, "拍照扫描", false),
            BtnEntity(2, "证件扫描", false),
            BtnEntity(3, "拍摄翻译", false),
            BtnEntity(-1, "占位占位", false),
            BtnEntity(-1, "占位占位", false)
        )
    }

    /**
     * Six document types with ids 21 to 26. Only the first, id 21, is passed true.
     */
    override fun getSecondTypes(): MutableList<BtnEntity> {
        return arrayListOf(
            BtnEntity(21, "身份证", true),
            BtnEntity(22, "银行卡", false),
            BtnEntity(23, "营业执照", false),
            BtnEntity(24, "护照", false),
            BtnEntity(25, "驾驶证", false),
            BtnEntity(26, "行驶证", false)
        )
    }


}
