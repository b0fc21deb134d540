/*
 * Declares no members of its own and only binds BaseModel's type argument to NoticePopCount.
 */
package com.talvovan.superocr.entity

import com.talvovan.ocr.entity.BaseModel

class NoticePopCountResp : BaseModel<NoticePopCount>() {
}
