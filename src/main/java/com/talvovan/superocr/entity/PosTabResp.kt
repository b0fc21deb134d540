/*
 * Declares no members of its own and only binds BaseModel's type argument to PosTabResult.
 */
package com.talvovan.superocr.entity

import com.talvovan.ocr.entity.BaseModel

class PosTabResp : BaseModel<PosTabResult>(){
}
