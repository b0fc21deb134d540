package com.talvovan.superocr.entity

import androidx.annotation.Keep
import com.talvovan.ocr.entity.BaseModel

/**
 * 应用推荐
 */
@Keep
class AppDataResp : BaseModel<AppResult>()
