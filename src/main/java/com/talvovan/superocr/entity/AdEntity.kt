package com.talvovan.superocr.entity

import com.talvovan.ocr.entity.BaseModel
import java.io.Serializable

/**
 * 广告页实体类
 */
class AdEntity: BaseModel<PopupData>(),Serializable{
}
